/*
 * Robolectric tests of playback through MainActivity and PlayerService. Row taps and player
 * buttons start service intents, and serve() runs each one through a freshly built PlayerService
 * before idling the main looper. The tests then read the panel's "title|artist" text, the
 * highlighted row, the recent-songs history, the lyrics dialog and the effect of filtering on the
 * queue. setUp clears PlayerService's static player and instance, and registers a 60-second clip
 * for each of s1 to s24 so ShadowMediaPlayer can prepare them.
 */
package com.solvavan.musicplayer;

import static android.os.Looper.getMainLooper;
import static com.solvavan.TestSupport.startBackend;
import static com.solvavan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.solvavan.adapter.LyricsAdapter;
import com.solvavan.model.SongInfo;
import com.solvavan.utils.AppConfig;
import com.solvavan.utils.PlaylistRepository;

import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        startBackend();
        // Cleared so that a player or service left by an earlier test is not reused.
        PlayerService.player = null;
        PlayerService.instance = null;
        // ShadowMediaPlayer only prepares data sources it has media info for; MediaInfo(60000, 0)
        // gives a duration of 60000 ms and no preparation delay.
        for (int i = 1; i <= 24; i++)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppConfig.serverUrl + "audio/s" + i + ".wav"),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        a = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Waits until the next button has a listener, because the tests press player buttons as
        // soon as setUp returns.
        waitFor(() -> a.findViewById(R.id.btn_next).hasOnClickListeners());
    }

    private View row(int list, int i) {
        RecyclerView r = a.findViewById(list);
        // The list is measured and laid out by hand at 1000 x 3000 so view holders exist in the
        // headless test; position i gives null until it is laid out and bound.
        r.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(3000, MeasureSpec.EXACTLY));
        r.layout(0, 0, 1000, 3000);
        RecyclerView.ViewHolder h = r.findViewHolderForAdapterPosition(i);
        return h == null ? null : h.itemView;
    }

    private static String text(View v, int id) {
        // A missing view yields "", so comparisons fail instead of throwing.
        return v == null ? "" : ((TextView) v.findViewById(id)).getText().toString();
    }

    private String panel() {
        View v = a.findViewById(R.id.drawer_layout);
        return text(v, R.id.tv_panel_title) + "|" + text(v, R.id.tv_panel_artist);
    }

    private void serve() {
        // getNextStartedService removes each intent it returns, so this loop runs every pending
        // command once, in the order it was issued. The looper is then idled so that panel updates
        // posted to the main thread take place.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            Robolectric.buildService(PlayerService.class, i).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
    }

    private void tap(int list, int i) throws Exception {
        waitFor(() -> row(list, i) != null);
        row(list, i).performClick();
        serve();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        serve();
    }

    private boolean marked(int list, int i) {
        // Assumes the row background is a plain ColorDrawable; a row counts as playing when its
        // colour equals playing_row.
        ColorDrawable d = (ColorDrawable) row(list, i).getBackground();
        return d.getColor() == app.getColor(R.color.playing_row);
    }

    @Test
    public void tappedSongPlaysAndQueueWraps() throws Exception {
        tap(R.id.rv_latest, 0);
        assertEquals("Same Tune Twice|Dario Vance", panel());
        assertTrue(PlayerService.player.isPlaying());
        // Previous from the first song in the queue wraps to Rust Belt Sunrise.
        click(R.id.btn_previous);
        assertEquals("Rust Belt Sunrise|Rowan Pike", panel());
        click(R.id.btn_next);
        click(R.id.btn_next);
        assertEquals("Riverbend Blues|Otto Brennan", panel());
        // Four plays, with Same Tune Twice heard twice, give three ids newest first. The repeated
        // song appears once, in the position of its last play.
        assertEquals("s23,s24,s15", new PlaylistRepository(app).getRecentSongs(true, 9).stream()
                .map(SongInfo::getId).collect(Collectors.joining(",")));
        assertTrue(marked(R.id.rv_latest, 1));
        assertFalse(marked(R.id.rv_latest, 0));
        // Riverbend Blues is favourited first and Same Tune Twice second, so the favourites list
        // is expected with Riverbend at row 0.
        click(R.id.btn_favourite);
        click(R.id.btn_previous);
        click(R.id.btn_favourite);
        a.onNavigationItemSelected(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_favourite));
        tap(R.id.rv_recent, 0);
        assertEquals("Riverbend Blues|Otto Brennan", panel());
        assertTrue(marked(R.id.rv_recent, 0));
        assertFalse(marked(R.id.rv_recent, 1));
    }

    private LyricsAdapter lyrics(boolean sync, String title) {
        click(R.id.btn_lyrics);
        // The lyrics dialog is looked up under the tag "lyrics", and its "sync" argument tells
        // whether it follows the playback position.
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("lyrics");
        assertEquals(sync, f.getArguments().getBoolean("sync"));
        View v = f.getDialog().getWindow().getDecorView();
        assertEquals(title, text(v, R.id.tv_lyrics_song_name));
        return (LyricsAdapter) ((RecyclerView) v.findViewById(R.id.rv_lyrics)).getAdapter();
    }

    @Test
    public void lyricsFollowThePlayer() throws Exception {
        tap(R.id.rv_latest, 1);
        PlayerService.player.seekTo(7000);
        shadowOf(getMainLooper()).idle();
        LyricsAdapter l = lyrics(true, "Riverbend Blues");
        assertEquals(1, l.getCurrentLine());
        PlayerService.player.seekTo(15000);
        // After the seek, the line is updated later rather than at once, so it is polled until it
        // reaches 3.
        waitFor(() -> l.getCurrentLine() == 3);
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("lyrics")).dismiss();
        click(R.id.btn_next);
        LyricsAdapter p = lyrics(false, "Fog Chorus");
        // Unsynced lyrics report -2 as the current line and list four lines.
        assertEquals(-2, p.getCurrentLine());
        assertEquals(4, p.getItemCount());
    }

    private void filterThenTap(int list, String before, String after) throws Exception {
        // Waits for the full list of 24 songs in its unfiltered order before anything is tapped.
        waitFor(() -> before.equals(text(row(list, 1), R.id.tv_row_title))
                && ((RecyclerView) a.findViewById(list)).getAdapter().getItemCount() == 24);
        // Tapping row 0 first starts a queue in the unfiltered order, so the test shows that the
        // later tap replaces it.
        tap(list, 0);
        shadowOf(a).clickMenuItem(R.id.menu_filter);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        waitFor(() -> after.equals(text(row(list, 1), R.id.tv_row_title)));
        tap(list, 1);
        // After filtering, the tapped row 1 must be the song that plays, so the queue follows the
        // filtered order.
        assertEquals(after, panel().split("\\|")[0]);
        assertTrue(marked(list, 1));
    }

    @Test
    public void filterChangeQueuesTheFilteredList() throws Exception {
        a.onNavigationItemSelected(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_allsongs));
        filterThenTap(R.id.rv_song_by_cat, "Barley Wind", "Gravel Road Hymn");
        a.onBackPressed();
        shadowOf(getMainLooper()).idle();
        ((ViewGroup) a.findViewById(R.id.space)).getChildAt(4).performClick();
        filterThenTap(R.id.rv_latest, "Tidewater", "Rust Belt Sunrise");
    }
}
