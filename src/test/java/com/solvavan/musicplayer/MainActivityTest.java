/*
 * Robolectric tests that drive MainActivity after TestSupport.startBackend has run, checking the
 * start-up dashboard, drawer navigation, back handling, the bottom bar, and what start-up shows
 * for a refused user and for an offline device. The shared activity field is set by start(), which
 * waits until the home fragment is registered. Fragments are then looked up through shown(), which
 * uses the tag equal to the screen's title string. The last two tests put the user and a session
 * in place before start(), so the activity has to restore that state itself.
 */
package com.solvavan.musicplayer;

import static com.solvavan.TestSupport.startBackend;
import static com.solvavan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.solvavan.fragments.AlbumsFragment;
import com.solvavan.fragments.ArtistFragment;
import com.solvavan.fragments.CategoryFragment;
import com.solvavan.fragments.DashboardFragment;
import com.solvavan.fragments.FavoritesFragment;
import com.solvavan.fragments.HomeFragment;
import com.solvavan.fragments.LatestSongsFragment;
import com.solvavan.fragments.MyPlaylistFragment;
import com.solvavan.fragments.PlaylistFragment;
import com.solvavan.fragments.RecentSongsFragment;
import com.solvavan.fragments.SongByCategoryFragment;
import com.solvavan.model.ArtistInfo;
import com.solvavan.model.SongInfo;
import com.solvavan.utils.AppConfig;
import com.solvavan.utils.PlaylistRepository;
import com.solvavan.utils.SessionManager;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by start() and read by shown(); it stays null until a test calls start().
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before every test body, so any AppConfig or session state a test seeds is written
        // after this call.
        startBackend();
    }

    private MainActivity start() throws Exception {
        // setup() runs the activity through create, start and resume, and visible() attaches its
        // window so its views can be found and clicked.
        activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Blocks until the home fragment has been added under the tag equal to the home string,
        // because every later assertion assumes that fragment transaction has run.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.home)) instanceof HomeFragment);
        return activity;
    }

    @Test
    public void startShowsDashboardWithTabsAndDrawer() throws Exception {
        start();
        ViewGroup bar = activity.findViewById(R.id.space);
        StringBuilder tabs = new StringBuilder();
        // The bar stacks its children in one row: four tabs with the centre button inserted before
        // item index (4 + 1) / 2 = 2, which gives Home, Recent, +, Categories, Latest.
        for (int i = 0; i < bar.getChildCount(); i++) tabs.append(((TextView) bar.getChildAt(i)).getText()).append('|');
        assertEquals("Home|Recent|+|Categories|Latest|", tabs.toString());
        assertEquals("Home", activity.getSupportActionBar().getTitle());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // With nobody logged in, the login item is titled Login, the profile item is hidden and
        // Home is the checked item.
        assertEquals("Login", menu.findItem(R.id.nav_login).getTitle());
        assertFalse(menu.findItem(R.id.nav_profile).isVisible());
        assertTrue(menu.findItem(R.id.nav_home).isChecked());
    }

    /**
     * Returns null when no fragment carries that title as its tag, so callers can poll with it
     * until a screen appears.
     */
    private Fragment shown(int title) {
        return activity.getSupportFragmentManager().findFragmentByTag(activity.getString(title));
    }

    @Test
    public void drawerOpensEachScreenAndBackReturns() throws Exception {
        start();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Each entry pairs a drawer item with the title string its screen is tagged and titled
        // with; kinds holds the expected fragment class at the same index.
        int[][] screens = {{R.id.nav_allsongs, R.string.all_songs}, {R.id.nav_albums, R.string.albums},
                {R.id.nav_artist, R.string.artist}, {R.id.nav_playlist, R.string.playlist},
                {R.id.nav_myplaylist, R.string.myplaylist}, {R.id.nav_favourite, R.string.favourite}};
        Class<?>[] kinds = {SongByCategoryFragment.class, AlbumsFragment.class, ArtistFragment.class,
                PlaylistFragment.class, MyPlaylistFragment.class, FavoritesFragment.class};
        for (int i = 0; i < screens.length; i++) {
            // Odd screens open over the one before: it goes, and the dashboard stays hidden.
            activity.onNavigationItemSelected(menu.findItem(screens[i][0]));
            // Copied into a local because the lambda cannot capture i, which the loop changes.
            int t = screens[i][1];
            // Waits both for the fragment to be added and for it to become visible, since a found
            // fragment may still be mid-transaction.
            waitFor(() -> shown(t) != null && shown(t).isVisible());
            Fragment screen = shown(screens[i][1]);
            assertTrue(kinds[i].isInstance(screen) && shown(R.string.dashboard).isHidden());
            // Still one entry for odd i: opening a screen over another screen does not push a
            // second back-stack entry.
            assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
            assertEquals(activity.getString(screens[i][1]), activity.getSupportActionBar().getTitle());
            // Even i opens from the dashboard. Odd i, for example i = 1 (albums over all songs),
            // then checks that all songs is gone and that one back press returns to the visible
            // dashboard titled Home.
            if (i % 2 == 0) continue;
            assertNull(shown(screens[i - 1][1]));
            activity.onBackPressed();
            waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
            assertEquals("Home", activity.getSupportActionBar().getTitle());
            assertTrue(shown(R.string.dashboard).isVisible());
        }
        // These items start activities rather than fragments. While logged out, login, suggest and
        // downloads all lead to LoginActivity. Profile is reached even though it is hidden,
        // because onNavigationItemSelected is called directly.
        int[] items = {R.id.nav_settings, R.id.nav_music_library, R.id.nav_login, R.id.nav_suggest, R.id.nav_downloads, R.id.nav_profile};
        Class<?>[] opened = {SettingActivity.class, OfflineMusicActivity.class, LoginActivity.class,
                LoginActivity.class, LoginActivity.class, ProfileActivity.class};
        for (int i = 0; i < items.length; i++) {
            activity.onNavigationItemSelected(menu.findItem(items[i]));
            // getNextStartedActivity removes the intent it returns, so each pass checks only the
            // launch made by that one item.
            assertEquals(opened[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // Selecting Home last must bring the DashboardFragment back under its tag.
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_home));
        waitFor(() -> shown(R.string.dashboard) instanceof DashboardFragment);
    }

    @Test
    public void backClosesDrawerThenAsksToExit() throws Exception {
        start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is open at once and the assertion below holds
        // without waiting.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // A one-element array so that the anonymous listener can write to it; a plain captured
        // local must stay effectively final.
        int[] state = {0};
        // Added after the drawer is open, so only state changes caused by the back press below are
        // recorded.
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                state[0] = newState;
            }
        });
        activity.onBackPressed();
        // Back with the drawer open starts an animated close (settling) and shows no dialog.
        assertEquals(DrawerLayout.STATE_SETTLING, state[0]);
        assertNull(ShadowDialog.getLatestDialog());
        drawer.closeDrawer(GravityCompat.START, false);
        // Back with the drawer closed on the home screen shows the exit confirmation instead.
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The positive button confirms, and the activity then finishes.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.isFinishing());
    }

    @Test
    public void bottomBarTabsAndCentreButton() throws Exception {
        start();
        ViewGroup bar = activity.findViewById(R.id.space);
        // Child indexes of the Recent, Categories and Latest tabs. Index 2 is the centre button,
        // and Home at index 0 is already selected, so tapping it would count as a reselect.
        int[] tabs = {1, 3, 4};
        int[] titles = {R.string.recently_played, R.string.categories, R.string.latest};
        Class<?>[] kinds = {RecentSongsFragment.class, CategoryFragment.class, LatestSongsFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            bar.getChildAt(tabs[i]).performClick();
            // Copied into a local so the lambda can capture it.
            int t = i;
            waitFor(() -> kinds[t].isInstance(shown(titles[t])));
            assertEquals(activity.getString(titles[i]), activity.getSupportActionBar().getTitle());
        }
        // The centre button opens All Songs as a screen pushed on the back stack, unlike the tabs.
        bar.getChildAt(2).performClick();
        waitFor(() -> shown(R.string.all_songs) instanceof SongByCategoryFragment);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("All Songs", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void refusedUserAtStartSeesTheServersMessage() throws Exception {
        // The user is set only while setLoggedIn stores the session and is cleared before start(),
        // so the activity sees nothing but the stored session.
        AppConfig.currentUser = new ArtistInfo("u3", "Blocked Person", "blocked@example.com", "");
        new SessionManager(RuntimeEnvironment.getApplication()).setLoggedIn(true);
        AppConfig.currentUser = null;
        start();
        // The refusal dialog appears after start() returns, so it is polled for.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.error_unauth_access),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("blocked"));
        // Once refused, the user is no longer counted as logged in.
        assertFalse(AppConfig.isLoggedIn);
    }

    @Test
    public void offlineStartRestoresTheLastQueueAndSession() throws Exception {
        ArrayList<SongInfo> queue = new ArrayList<>();
        for (String id : new String[]{"s1", "s2"})
            queue.add(new SongInfo(id, "Song " + id, "", "", "", "Singer " + id, "1:00", "/music/" + id + ".wav", "", "", "", "0", "", ""));
        // Stores a two-song queue with position 1, so the panel is expected to show the second
        // song, "Song s2".
        new PlaylistRepository(RuntimeEnvironment.getApplication()).saveQueue(queue, 1, false);
        AppConfig.currentUser = new ArtistInfo("u1", "Test User", "test@example.com", "");
        new SessionManager(RuntimeEnvironment.getApplication()).setLoggedIn(true);
        AppConfig.currentUser = null;
        // A null active network makes the device look offline, so the queue and the session have
        // to come from local storage.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        start();
        assertEquals("Song s2", ((TextView) activity.findViewById(R.id.tv_panel_title)).getText().toString());
        assertFalse(AppConfig.isOnline);
        assertTrue(AppConfig.isLoggedIn);
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // A restored session turns the login item into Logout and shows the profile item.
        assertEquals("Logout", menu.findItem(R.id.nav_login).getTitle());
        assertTrue(menu.findItem(R.id.nav_profile).isVisible());
    }
}
