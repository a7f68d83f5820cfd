/*
 * Robolectric tests of the app's local-storage features: recent history, user playlists, the
 * device music library, favourites, downloads and the recent-limit setting. Media serves two fixed
 * device tracks under the "media" authority. play() fills the AppConfig queue statics and runs
 * ACTION_PLAY through a newly built PlayerService. plays() takes the next service intent the UI
 * started and checks the action, the online flag, and the path of the song at
 * AppConfig.playPosition, then returns the intent so a test can run it as well.
 */
package com.solvavan.utils;

import static android.os.Looper.getMainLooper;
import static com.solvavan.TestSupport.startBackend;
import static com.solvavan.TestSupport.waitFor;
import static com.solvavan.utils.PlaylistRepository.playlistList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.solvavan.model.*;
import com.solvavan.musicplayer.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity act;

    /**
     * Answers every query with the same two tracks. Each row has six values, and MatrixCursor
     * rejects a row whose length differs from the projection it is given.
     */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{1, "One", "Ana", "", 0, "/m/1.mp3"});
            c.addRow(new Object[]{2, "Two", "Ana", "", 0, "/m/2.mp3"});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        startBackend();
        // Registered under "media", the MediaStore authority, so the app's device-music queries
        // reach this provider.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    private SongInfo song(String id, String title) {
        return new SongInfo(id, title, "", "", "", "Art", "", AppConfig.serverUrl + "audio/" + id + ".wav", "", "", "", "0", "", "");
    }

    private static void run(Intent i) {
        // Each command gets a new service that is destroyed afterwards, so nothing is carried over
        // between commands except static and stored state.
        Robolectric.buildService(PlayerService.class, i).create().startCommand(0, 1).destroy();
    }

    /**
     * The PLAY intent carries only its action, so the queue, position and online flag are set in
     * AppConfig before it runs.
     */
    private static void play(boolean online, int pos, SongInfo... songs) {
        AppConfig.playlistSongs = new ArrayList<>(Arrays.asList(songs));
        AppConfig.playPosition = pos;
        AppConfig.isOnline = online;
        run(new Intent(PlayerService.ACTION_PLAY));
    }

    private Intent plays(String path, boolean online) {
        // Takes the next started service intent without running it; pass the result to run() when
        // playing it matters for the rest of the test.
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.ACTION_PLAY, i.getAction());
        assertEquals(online, AppConfig.isOnline);
        assertEquals(path, AppConfig.playlistSongs.get(AppConfig.playPosition).getPath());
        return i;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next activity started from `from`, checks its class and builds that activity
        // from the same intent.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    private void start() throws Exception {
        act = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Waits until the favourite button is wired, because some tests click it right after
        // start().
        waitFor(() -> act.findViewById(R.id.btn_favourite).hasOnClickListeners());
    }

    private void nav(int id) {
        act.onNavigationItemSelected(((NavigationView) act.findViewById(R.id.nav_view)).getMenu().findItem(id));
        shadowOf(getMainLooper()).idle();
    }

    private RecyclerView list() throws Exception {
        shadowOf(getMainLooper()).idle();
        // The recent, my-playlist, favourites and downloads screens all show their list under this
        // one view id.
        RecyclerView rv = act.findViewById(R.id.rv_recent);
        waitFor(() -> rv.getAdapter() != null);
        return rv;
    }

    private static View row(RecyclerView rv, int i) {
        // Lays out 480 x 2000 so holders exist; unlike PlaybackTest, a position that is not laid
        // out throws here instead of giving null.
        rv.layout(0, 0, 480, 2000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String join(int n, java.util.function.IntFunction<Object> item) {
        StringBuilder b = new StringBuilder();
        // Every item is followed by "|", so two items give "a|b|" and zero items give "".
        for (int i = 0; i < n; i++) b.append(item.apply(i)).append('|');
        return b.toString();
    }

    private static String rows(RecyclerView rv) {
        return join(rv.getAdapter().getItemCount(), i -> ((TextView) row(rv, i).findViewById(R.id.tv_row_title)).getText());
    }

    private static String pick(Activity a, View source) {
        source.performClick();
        SelectSongActivity s = next(a, SelectSongActivity.class);
        ListView lv = s.findViewById(R.id.lv_select);
        // Records the songs offered before the first one is checked and saved.
        String shown = join(lv.getCount(), lv::getItemAtPosition);
        lv.setItemChecked(0, true);
        s.findViewById(R.id.button_save).performClick();
        return shown;
    }

    @Test
    public void recentTab() throws Exception {
        // With a limit of 2, the plays of positions 0, 1, 2, 0 (Alpha, Beta, Gamma, Alpha) are
        // expected to leave only Alpha and Gamma, newest first.
        AppConfig.recentLimit = 2;
        SongInfo a = song("s1", "Alpha"), c = song("s3", "Gamma");
        start();
        ViewGroup bar = act.findViewById(R.id.space);
        bar.getChildAt(1).performClick();
        waitFor(() -> act.findViewById(R.id.tv_empty_msg) != null);
        assertEquals("No songs found", ((TextView) act.findViewById(R.id.tv_empty_msg)).getText().toString());
        for (int i : new int[]{0, 1, 2, 0}) play(true, i, a, song("s2", "Beta"), c);
        // Switching to Home and back makes the Recent tab show the plays made since it was first
        // opened.
        bar.getChildAt(0).performClick();
        bar.getChildAt(1).performClick();
        RecyclerView rv = list();
        assertEquals("Alpha|Gamma|", rows(rv));
        MenuItem m = ((Toolbar) act.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        m.expandActionView();
        ((SearchView) m.getActionView()).setQuery("gam", false);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        row(rv, 0).performClick();
        // The play is run here so that Gamma becomes the newest entry, giving Gamma|Alpha below.
        run(plays(c.getPath(), true));
        bar.getChildAt(0).performClick();
        bar.getChildAt(1).performClick();
        RecyclerView rv2 = list();
        assertEquals("Gamma|Alpha|", rows(rv2));
        row(rv2, 1).performClick();
        plays(a.getPath(), true);
    }

    private void make(String name) {
        ((Toolbar) act.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_add_playlist, 0);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) d.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(name);
        d.findViewById(android.R.id.button1).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void myPlaylists() throws Exception {
        PlaylistRepository repo = new PlaylistRepository(app);
        // Playlist "Road" holds Echo; the picker's third source lists it later.
        repo.addPlaylist("Road");
        repo.addSong(playlistList("1"), song("s5", "Echo"), false, 1);
        play(true, 0, song("s1", "Alpha"));
        // Offline plays of positions 1, 0, 1 give Two, One, Two. Together with the online Alpha,
        // the recent picker is expected to offer only Two and One, newest first.
        for (int i : new int[]{1, 0, 1}) play(false, i, song("l1", "One"), song("l2", "Two"));
        start();
        nav(R.id.nav_myplaylist);
        // A blank name must not create a playlist, so only Road and Night are listed.
        make(" ");
        make("Night");
        RecyclerView rv = list();
        assertEquals("Road|Night|", rows(rv));
        row(rv, 1).performClick();
        Activity a = next(act, Add2OfflinePlaylistActivity.class);
        // Each pick checks the first song offered, so the new playlist gains One, then Two, then
        // Echo, in that order.
        assertEquals("One - Ana|Two - Ana|", pick(a, a.findViewById(R.id.ll_local)));
        assertEquals("Two - Art|One - Art|", pick(a, a.findViewById(R.id.ll_recent)));
        assertEquals("Echo - Art|", pick(a, row(a.findViewById(R.id.rv_add_2_offplay), 0)));
        List<SongInfo> l = repo.getSongs(playlistList("2"));
        assertEquals("One|Two|Echo|", join(l.size(), i -> l.get(i).getTitle()));
    }

    @Test
    public void musicLibrary() {
        RecyclerView rv = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get().findViewById(R.id.rv_recent);
        // The library lists the provider's tracks.
        assertEquals("One|Two|", rows(rv));
        row(rv, 1).performClick();
        // Tapping the second track queues its device path and plays offline.
        plays("/m/2.mp3", false);
    }

    @Test
    public void favourites() throws Exception {
        // A song is put in the queue before start() so the favourite button has a current song to
        // act on.
        AppConfig.playlistSongs.add(song("s1", "Alpha"));
        start();
        View fav = act.findViewById(R.id.btn_favourite);
        fav.performClick();
        nav(R.id.nav_favourite);
        assertEquals("Alpha|", rows(list()));
        // A second press removes the favourite, and the list then comes back empty.
        fav.performClick();
        nav(R.id.nav_favourite);
        assertEquals("", rows(list()));
    }

    @Test
    public void downloads() throws Exception {
        AppConfig.playlistSongs.add(song("s1", "Alpha"));
        start();
        View dl = act.findViewById(R.id.btn_download);
        dl.performClick();
        // While logged out, the download button opens login rather than downloading.
        next(act, LoginActivity.class);
        AppConfig.isLoggedIn = true;
        AppConfig.currentUser = new ArtistInfo("u1", "Test User", "test@example.com", "");
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dl.performClick();
        // The download finishes asynchronously; the completion toast is the signal to wait for.
        waitFor(() -> app.getString(R.string.download_complete).equals(ShadowToast.getTextOfLatestToast()));
        nav(R.id.nav_downloads);
        RecyclerView rv = list();
        assertEquals("Alpha|", rows(rv));
        row(rv, 0).performClick();
        File f = new File(app.getExternalFilesDir("downloads"), "s1.wav");
        plays(f.getPath(), false);
        // The downloaded file is played from external storage while offline, and the test expects
        // it to be 8044 bytes.
        assertEquals(8044, f.length());
    }

    @Test
    public void settings() throws Exception {
        Activity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        EditText f = s.findViewById(R.id.et_recent_limit);
        // "0" and "99999999999" must be refused and leave the activity open; the second is larger
        // than Integer.MAX_VALUE (2147483647). "3" is accepted and finishes the activity.
        for (String text : new String[]{"0", "99999999999", "3"}) {
            f.setText(text);
            s.findViewById(R.id.button_submit).performClick();
            assertEquals(text.equals("3"), s.isFinishing());
        }
        assertEquals("This field cannot be empty", f.getError());
        // Overwritten before start() so that the assertion below shows MainActivity loading the
        // saved limit of 3.
        AppConfig.recentLimit = 20;
        start();
        assertEquals(3, AppConfig.recentLimit);
    }
}
