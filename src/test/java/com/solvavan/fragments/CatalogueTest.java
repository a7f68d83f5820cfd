/*
 * Drives MainActivity's browsing screens against the server from startBackend under Robolectric.
 * Each test opens a screen by a bottom tab or a drawer item and waits for its RecyclerView to get
 * an adapter. It then reads the rows by binding every adapter position. The tests check paging,
 * filters, search, taps that open other screens, and the messages shown offline or when the server
 * fails.
 */
package com.solvavan.fragments;

import static com.solvavan.TestSupport.startBackend;
import static com.solvavan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.solvavan.model.ArtistInfo;
import com.solvavan.musicplayer.MainActivity;
import com.solvavan.musicplayer.R;
import com.solvavan.musicplayer.SongByCatActivity;
import com.solvavan.utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    private BackendServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
    }

    /**
     * Builds and shows MainActivity, then waits until the fragment tagged with the home string
     * exists, so every test starts from the home screen.
     */
    private void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.home)) != null);
    }

    /**
     * Clicks the i-th child of the space container; the tests use 2 for all songs, 3 for
     * categories and 4 for latest.
     */
    private void tab(int i) {
        ((ViewGroup) activity.findViewById(R.id.space)).getChildAt(i).performClick();
    }

    /**
     * Fragments are found by their tag, which is the title string's text. A list counts as ready
     * only once the fragment's view exists and its RecyclerView has an adapter.
     */
    private RecyclerView list(int tag, int id) throws Exception {
        String t = activity.getString(tag);
        waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(t);
            return f != null && f.getView() != null && ((RecyclerView) f.getView().findViewById(id)).getAdapter() != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag(t).getView().findViewById(id);
    }

    /**
     * Binds every adapter position into a new holder rather than reading laid-out children, so
     * off-screen rows count too. Each title is followed by a bar, and a row with no tv_row_title
     * view is written as a tilde.
     */
    private static String rows(RecyclerView rv) {
        RecyclerView.Adapter a = rv.getAdapter();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            TextView t = h.itemView.findViewById(R.id.tv_row_title);
            b.append(t == null ? "~" : t.getText()).append('|');
        }
        return b.toString();
    }

    /**
     * Keeps scrolling to the bottom until there are exactly n rows and no tilde row, that is,
     * until the whole list has arrived.
     */
    private static String scroll(RecyclerView rv, int n) throws Exception {
        waitFor(() -> {
            // Stepping back one pixel first makes each pass move the list even when it already
            // sits at its end.
            rv.scrollBy(0, -1);
            rv.scrollBy(0, 2000);
            // split drops trailing empty strings, so "A|B|" gives two parts and the length is the
            // row count.
            return rows(rv).split("\\|").length == n && !rows(rv).contains("~");
        });
        return rows(rv);
    }

    /**
     * Sends a down event and an up event 10 ms apart, 2 px inside the row's top-left corner, which
     * a gesture detector takes as a single tap.
     */
    private static void tap(RecyclerView rv, int i) throws Exception {
        rv.scrollToPosition(i);
        waitFor(() -> rv.findViewHolderForAdapterPosition(i) != null);
        View v = rv.findViewHolderForAdapterPosition(i).itemView;
        float x = v.getLeft() + 2, y = v.getTop() + 2;
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Calls the activity's drawer handler directly with the menu item, without opening the drawer.
     */
    private void nav(int id) {
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id));
    }

    /**
     * Opens the filter dialog and records every choice as "label|", then picks index which and
     * checks the dialog has closed. The labels returned are those offered before the pick.
     */
    private String filter(int which) throws Exception {
        Toolbar bar = activity.findViewById(R.id.toolbar);
        // A filter picked right after another is asked for with the first reply still under way.
        if (bar.getMenu().findItem(R.id.menu_filter) == null || !bar.getMenu().findItem(R.id.menu_filter).isVisible())
            waitFor(() -> bar.getMenu().findItem(R.id.menu_filter) != null && bar.getMenu().findItem(R.id.menu_filter).isVisible());
        bar.getMenu().performIdentifierAction(R.id.menu_filter, 0);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView lv = d.getListView();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) b.append(lv.getAdapter().getItem(i)).append('|');
        lv.performItemClick(null, which, 0);
        assertFalse(d.isShowing());
        return b.toString();
    }

    /**
     * Joins the type, id and name extras of a started intent, e.g. "Albums al12 Slow River Maps".
     */
    private static String extras(Intent i) {
        return i.getStringExtra("type") + " " + i.getStringExtra("id") + " " + i.getStringExtra("name");
    }

    private SearchView search() throws Exception {
        Toolbar bar = activity.findViewById(R.id.toolbar);
        waitFor(() -> bar.getMenu().findItem(R.id.menu_search) != null);
        bar.getMenu().findItem(R.id.menu_search).expandActionView();
        return (SearchView) bar.getMenu().findItem(R.id.menu_search).getActionView();
    }

    @Test
    public void categories() throws Exception {
        start();
        tab(3);
        RecyclerView rv = list(R.string.categories, R.id.rv_cat);
        // All twelve categories must arrive before the search below narrows them.
        assertEquals("Pop|Rock|Jazz|Blues|Folk|Electronic|Classical|Country|Soul|Reggae|Ambient|Acoustic|", scroll(rv, 12));
        search().setQuery("co", false);
        // Only Country and Acoustic contain co when case is ignored. The query is not submitted,
        // so it filters this same list.
        waitFor(() -> rows(rv).equals("Country|Acoustic|"));
        tap(rv, 1);
        Intent i = shadowOf(activity).getNextStartedActivity();
        // Acoustic is the twelfth category, so c12 shows the tapped filtered position maps to its
        // own item, not to the second item of the full list.
        assertEquals("Categories c12 Acoustic", extras(i));
        assertEquals("Acoustic: Two Lanterns|", songs(i));
    }

    /**
     * Opens SongByCatActivity with the tap's intent and returns its toolbar title, then the rows
     * of its list.
     */
    private static String songs(Intent i) throws Exception {
        SongByCatActivity a = Robolectric.buildActivity(SongByCatActivity.class, i).setup().visible().get();
        RecyclerView rv = a.findViewById(R.id.rv_latest);
        waitFor(() -> rv.getAdapter() != null);
        return ((Toolbar) a.findViewById(R.id.toolbar)).getTitle() + ": " + rows(rv);
    }

    @Test
    public void artists() throws Exception {
        start();
        nav(R.id.nav_artist);
        RecyclerView rv = list(R.string.artist, R.id.rv_cat);
        assertTrue(scroll(rv, 12).startsWith("Mara Lindqvist|Jonah Brightwater|"));
        // Picking Male first makes the Female pick come right after another filter; the second
        // call also returns the three labels offered.
        filter(1);
        assertEquals("All|Male|Female|", filter(2));
        assertEquals("Mara Lindqvist|Selene Okafor|Ivy Marchetti|Noor Castellan|Tessa Moravec|Lila Fenwick|", scroll(rv, 6));
        tap(rv, 1);
        assertEquals("Quiet Harbor Tapes|", scroll(list(R.string.albums, R.id.rv_cat), 1));
        // Opening an artist's albums keeps the artist fragment in the manager, but hidden.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.artist)).isHidden());
        activity.onBackPressed();
        search().setQuery("n p", true);
        // A submitted query is kept in AppConfig.searchText with the space written as %20.
        assertEquals("n%20p", AppConfig.searchText);
        assertEquals("Rowan Pike|", rows(list(R.string.search_artist, R.id.rv_cat)));
        activity.onBackPressed();
        search().setQuery("e", true);
        assertTrue(scroll(list(R.string.search_artist, R.id.rv_cat), 11).endsWith("|Lila Fenwick|Otto Brennan|"));
    }

    @Test
    public void latest() throws Exception {
        start();
        tab(4);
        RecyclerView rv = list(R.string.latest, R.id.rv_latest);
        assertTrue(scroll(rv, 24).startsWith("Signal Flowers|Tidewater|Apple Light|Rust Belt Sunrise|"));
        filter(3);
        // Five choices are offered here; index 4, Group, leaves four songs.
        assertEquals("All|Male|Female|Duet|Group|", filter(4));
        assertEquals("Neon Puddles|Kite String|Lighthouse Keeper|Fog Chorus|", scroll(rv, 4));
    }

    @Test
    public void albumsAndPlaylists() throws Exception {
        start();
        nav(R.id.nav_albums);
        RecyclerView rv = list(R.string.albums, R.id.rv_cat);
        assertTrue(scroll(rv, 12).endsWith("|Static Bloom|Harbor Light Rituals|Slow River Maps|"));
        tap(rv, 11);
        Intent i = shadowOf(activity).getNextStartedActivity();
        // Index 11 is the last of the twelve albums, whose id is al12.
        assertEquals("Albums al12 Slow River Maps", extras(i));
        assertEquals("Slow River Maps: Riverbend Blues|", songs(i));
        nav(R.id.nav_playlist);
        rv = list(R.string.playlist, R.id.rv_cat);
        scroll(rv, 12);
        tap(rv, 0);
        i = shadowOf(activity).getNextStartedActivity();
        assertEquals("Playlists p1 Morning Run", extras(i));
        assertEquals("Morning Run: Paper Boats|Apple Light|Barley Wind|", songs(i));
    }

    @Test
    public void allSongs() throws Exception {
        start();
        tab(2);
        RecyclerView rv = list(R.string.all_songs, R.id.rv_song_by_cat);
        rv.scrollBy(0, 2000);
        // One jump down shows only the first part loaded, ending in a tilde row; all 24 titles
        // appear only once scroll has paged to the end.
        assertTrue(rows(rv).endsWith("|Ink and Frost|Kite String|~|"));
        assertEquals("Apple Light|Barley Wind|Cedar Porch|Cobalt|Driftwood Fire|Fog Chorus|Frosted Branches|Gravel Road Hymn|"
                + "Ink and Frost|Kite String|Last Car Home|Lighthouse Keeper|Low Battery Love|Neon Puddles|Paper Boats|"
                + "Riverbend Blues|Rust Belt Sunrise|Same Tune Twice|Signal Flowers|Small Hours|Tidewater|Two Lanterns|"
                + "Violet Streetlamp|Window Seat|", scroll(rv, 24));
        search().setQuery("an", true);
        RecyclerView found = list(R.string.search, R.id.rv_latest);
        assertEquals("Cedar Porch|Cobalt|Driftwood Fire|Frosted Branches|Ink and Frost|Kite String|Last Car Home|Neon Puddles|"
                + "Riverbend Blues|Rust Belt Sunrise|Same Tune Twice|Two Lanterns|Violet Streetlamp|", scroll(found, 13));
        tap(found, 12);
        // Tapping a search result makes the thirteen results the play queue, with playPosition on
        // the tapped song.
        waitFor(() -> AppConfig.playlistSongs.size() == 13);
        assertEquals("Violet Streetlamp", AppConfig.playlistSongs.get(AppConfig.playPosition).getTitle());
        Fragment all = activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.all_songs));
        // The all-songs fragment stays hidden under the search results, and back shows it again
        // with its title restored.
        assertTrue(all.isHidden());
        activity.onBackPressed();
        waitFor(() -> all.isVisible());
        assertEquals("All Songs", activity.getSupportActionBar().getTitle());
        filter(3);
        filter(4);
        // The same two filter picks as in latest leave the same four songs, here in title order.
        assertEquals("Fog Chorus|Kite String|Lighthouse Keeper|Neon Puddles|", scroll(rv, 4));
    }

    /**
     * For each of four paged lists, the network is dropped just as the list nears its end. Once
     * the network is back, the list must still reach its full count.
     */
    @Test
    public void pagingGoesOnAfterAScrollWhileOffline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        start();
        int[] want = {0};
        // The network goes when a new list first shows its last rows, so its next page is asked for without it.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                RecyclerView rv = v.findViewById(want[0]);
                if (rv != null) rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView r, int dx, int dy) {
                        LinearLayoutManager lm = (LinearLayoutManager) r.getLayoutManager();
                        // Acts once the last visible row is within three of the loaded count: with
                        // 10 rows loaded, it waits for position 7.
                        if (lm.findLastVisibleItemPosition() + 3 < lm.getItemCount()) return;
                        // Removing itself first makes the network drop only once for this list.
                        r.removeOnScrollListener(this);
                        shadowOf(cm).setActiveNetworkInfo(null);
                    }
                });
            }
        }, false);
        // Each entry holds the tab index or drawer item id, the fragment tag string, the
        // RecyclerView id and the expected row count.
        int[][] screens = {{3, R.string.categories, R.id.rv_cat, 12}, {4, R.string.latest, R.id.rv_latest, 24},
                {R.id.nav_allsongs, R.string.all_songs, R.id.rv_song_by_cat, 24}, {R.id.nav_artist, R.string.artist, R.id.rv_cat, 12}};
        for (int[] s : screens) {
            want[0] = s[2];
            // Tab indices are small and resource ids are not, so values below 5 are taken as tabs.
            if (s[0] < 5) tab(s[0]);
            else nav(s[0]);
            RecyclerView rv = list(s[1], s[2]);
            waitFor(() -> {
                rv.scrollBy(0, 2000);
                return cm.getActiveNetworkInfo() == null;
            });
            // Idling lets the work queued while offline run before the network is restored.
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(cm).setActiveNetworkInfo(net);
            scroll(rv, s[3]);
        }
    }

    /**
     * Waits until the tagged fragment shows tv_empty_msg with exactly the message text, then
     * returns its retry button.
     */
    private View shows(int tag, int msg) throws Exception {
        String t = activity.getString(tag), m = activity.getString(msg);
        waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(t);
            TextView v = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.tv_empty_msg);
            return v != null && v.isShown() && v.getText().toString().equals(m);
        });
        return activity.getSupportFragmentManager().findFragmentByTag(t).getView().findViewById(R.id.btn_empty_try);
    }

    @Test
    public void errors() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // With no active network from the start, the first two screens open straight into the
        // not-connected message.
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        tab(4);
        shows(R.string.latest, R.string.err_internet_not_conn);
        tab(3);
        View retry = shows(R.string.categories, R.string.err_internet_not_conn);
        shadowOf(cm).setActiveNetworkInfo(net);
        // A stopped server's URL has nothing listening, so the retry gets the server error.
        BackendServer dead = BackendServer.start(0);
        dead.stop();
        AppConfig.serverUrl = dead.url();
        retry.performClick();
        retry = shows(R.string.categories, R.string.err_server);
        AppConfig.serverUrl = server.url();
        // With a reachable server but a signed-in user it does not know, the retry ends in a
        // dialog titled with the unauthorized-access string and carrying the server's text.
        AppConfig.isLoggedIn = true;
        AppConfig.currentUser = new ArtistInfo("nobody", "x", "x@y", "");
        retry.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.error_unauth_access) + ": This account is unknown. Please sign in again.",
                ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText() + ": "
                        + ((TextView) d.findViewById(android.R.id.message)).getText());
        d.dismiss();
        // Offline again, each drawer screen must show the not-connected message.
        shadowOf(cm).setActiveNetworkInfo(null);
        int[][] screens = {{R.id.nav_allsongs, R.string.all_songs}, {R.id.nav_artist, R.string.artist},
                {R.id.nav_albums, R.string.albums}, {R.id.nav_playlist, R.string.playlist}};
        for (int[] s : screens) {
            nav(s[0]);
            shows(s[1], R.string.err_internet_not_conn);
        }
    }
}
