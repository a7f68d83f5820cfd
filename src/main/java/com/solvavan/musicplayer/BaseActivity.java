/*
 * Builds the shared frame of the main screens and drives the player panel from the state in
 * AppConfig and PlayerService. onCreate only finds the views. The drawer toggle and the panel's
 * buttons are wired later, when a subclass calls playbackController.reset, while load restores the
 * saved queue for an offline start. The buttons send actions to PlayerService or act on the song
 * at AppConfig.playPosition, and the sticky EqualizerChangeEvent subscription refreshes the title,
 * artist and play label whenever the service reports a change. Subclasses supply the storage
 * permission check that downloads need.
 */
package com.solvavan.musicplayer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.solvavan.asynctask.DownloadTask;
import com.solvavan.callback.DownloadListener;
import com.solvavan.callback.ProgressListener;
import com.solvavan.fragments.LyricsBottomSheet;
import com.solvavan.lyrics.LyricsLoader;
import com.solvavan.model.EqualizerChangeEvent;
import com.solvavan.model.SongInfo;
import com.solvavan.utils.AppConfig;
import com.solvavan.utils.AppEventBus;
import com.solvavan.utils.PlaylistRepository;
import com.solvavan.utils.SessionManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Arrays;

/**
 * The frame of the main screen: toolbar as action bar, the drawer, the content frame and the
 * player panel with the playing song, play/pause, next, previous, lyrics, favourite and download.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected NavigationView navigationView;
    protected SlidingUpPanelLayout slidingPanel;
    /**
     * Holds the download progress dialog while one runs; being protected, subclasses can reach it.
     */
    protected Dialog dialog;
    /**
     * Created with the activity, but its methods use repository and the views, so they need
     * onCreate to have run first.
     */
    protected PlaybackController playbackController = new PlaybackController();
    private Toolbar toolbar;
    private PlaylistRepository repository;
    private TextView titleView, artistView;
    private Button playButton;

    /**
     * Asks for the storage permission when it is missing; true when it is granted.
     */
    public abstract Boolean checkStoragePermission();

    public class PlaybackController {
        /**
         * The offline start: brings back the queue kept by PlayerService.
         */
        public void load() {
            repository.restoreQueue();
        }

        /**
         * The online start, once the server has let this user in: drawer and panel.
         */
        public void reset() {
            setupNavigation();
            setupPlayerPanel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // Copies the saved recent-songs limit into AppConfig each time the activity is created.
        AppConfig.recentLimit = new SessionManager(this).getRecentLimit();
        repository = new PlaylistRepository(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        navigationView = findViewById(R.id.nav_view);
        slidingPanel = findViewById(R.id.sliding_layout);
    }

    public void setupNavigation() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The app name serves as both accessibility strings for opening and closing the drawer;
        // syncState shows the toggle icon to match the drawer's state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
    }

    public void setupPlayerPanel() {
        titleView = findViewById(R.id.tv_panel_title);
        artistView = findViewById(R.id.tv_panel_artist);
        playButton = findViewById(R.id.btn_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no service running there is nothing to pause, so ACTION_PLAY starts the
                // queue at AppConfig.playPosition; otherwise the service toggles pause.
                PlayerService.send(BaseActivity.this, PlayerService.instance == null
                        ? PlayerService.ACTION_PLAY : PlayerService.ACTION_TOGGLE);
            }
        });
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerService.send(BaseActivity.this, PlayerService.ACTION_NEXT);
            }
        });
        findViewById(R.id.btn_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerService.send(BaseActivity.this, PlayerService.ACTION_PREVIOUS);
            }
        });
        findViewById(R.id.btn_lyrics).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SongInfo song = currentSong();
                if (song == null) return;
                Bundle args = new Bundle();
                args.putSerializable("item", song);
                // sync is true when the string from getLyricsPath holds at least one timed line:
                // "[00:12.50]Hello" gives one timed entry, while plain lines without stamps give
                // none.
                args.putBoolean("sync", !LyricsLoader.parse(Arrays.asList(song.getLyricsPath().split("\n"))).linesByTime.isEmpty());
                LyricsBottomSheet sheet = new LyricsBottomSheet();
                sheet.setArguments(args);
                sheet.show(getSupportFragmentManager(), "lyrics");
            }
        });
        findViewById(R.id.btn_favourite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SongInfo song = currentSong();
                if (song == null) return;
                // Toggles the song in favourites: it is removed when present, otherwise added with
                // the current time and whether it came from the server.
                boolean remove = repository.hasSong(PlaylistRepository.FAVOURITES, song.getId());
                if (remove) repository.removeSong(PlaylistRepository.FAVOURITES, song.getId());
                else repository.addSong(PlaylistRepository.FAVOURITES, song, AppConfig.isOnline, System.currentTimeMillis());
                Toast.makeText(BaseActivity.this, remove ? R.string.removed_from_favourite : R.string.added_to_favourite,
                        Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
        // Shows the current song at once rather than waiting for the next change event.
        showSong();
    }

    private SongInfo currentSong() {
        // Null when the queue is empty or playPosition lies past its end, so every caller checks
        // for null before using the song.
        return AppConfig.playPosition < AppConfig.playlistSongs.size()
                ? AppConfig.playlistSongs.get(AppConfig.playPosition) : null;
    }

    private void showSong() {
        SongInfo song = currentSong();
        // Before setupPlayerPanel has run the views are null and change events are ignored.
        if (titleView == null || song == null) return;
        titleView.setText(song.getTitle());
        artistView.setText(song.getArtistName());
        // Reads the service's player directly; with no service the label says play.
        playButton.setText(PlayerService.instance != null && PlayerService.instance.isPlaying() ? R.string.pause : R.string.play);
    }

    /**
     * Saves the playing song's file from the server into the app's download folder; needs a
     * login and the storage permission, as the drawer's Downloads does.
     */
    private void download() {
        final SongInfo song = currentSong();
        // Only songs from the server can be downloaded; offline queues hold files already.
        if (song == null || !AppConfig.isOnline) return;
        if (!AppConfig.isLoggedIn) {
            // Returns after opening the login screen; the user has to tap download again once
            // logged in.
            startActivity(new Intent(this, LoginActivity.class).putExtra("from", "app"));
            return;
        }
        if (!checkStoragePermission()) return;
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle(R.string.downloading);
        progress.setMessage(song.getTitle());
        // The dialog is only shown when the task calls onComplete on its progress listener;
        // onProgress updates its message with the percentage.
        dialog = progress;
        new DownloadTask(song, getExternalFilesDir("downloads"), new ProgressListener() {
            @Override
            public void onProgress(String trackId, String title, String info, int percent) {
                progress.setMessage(title + " " + percent + "%");
            }

            @Override
            public void onComplete() {
                progress.show();
            }
        }, new DownloadListener() {
            @Override
            public void onDownloaded(String songId, String title, String path) {
                progress.dismiss();
                // A null path means the download failed; the dialog is already gone either way.
                if (path == null) {
                    Toast.makeText(BaseActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A copy of the song with the local file's path in place of the server one,
                // keeping the other fields and the lyrics, stored in downloads as offline so it
                // plays from the file.
                SongInfo file = new SongInfo(songId, title, song.getArtistId(), song.getAlbumId(), song.getAlbumName(),
                        song.getArtistName(), song.getDuration(), path, song.getSize(), song.getDateAdded(),
                        song.getBitrate(), song.getPlayCount(), song.getFormat(), song.getGenre());
                file.setLyricsPath(song.getLyricsPath());
                repository.addSong(PlaylistRepository.DOWNLOADS, file, false, System.currentTimeMillis());
                Toast.makeText(BaseActivity.this, R.string.download_complete, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
            }
        }).execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started; the subscriber is sticky, so on registering it gets the
        // last posted change at once and the panel catches up with anything played while stopped.
        AppEventBus.getBus().register(this);
    }

    @Override
    protected void onStop() {
        AppEventBus.getBus().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSongChange(EqualizerChangeEvent event) {
        showSong();
    }
}
