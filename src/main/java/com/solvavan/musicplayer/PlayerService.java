/*
 * Keeps one MediaPlayer for the whole app and plays the queue held in AppConfig. Screens call play
 * or send, which start the service with an action. onStartCommand moves AppConfig.playPosition and
 * calls playSong, which prepares the song asynchronously and lets onPrepared start it. The static
 * instance and player let other classes check for a running service and read its state, and
 * onDestroy clears them. When a song ends, onCompletion sends ACTION_NEXT, so the queue plays on
 * and wraps to its start.
 */
package com.solvavan.musicplayer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.solvavan.model.EqualizerChangeEvent;
import com.solvavan.model.SongInfo;
import com.solvavan.utils.AppConfig;
import com.solvavan.utils.AppEventBus;
import com.solvavan.utils.PlaylistRepository;

import java.util.ArrayList;

/**
 * Plays AppConfig.playlistSongs at AppConfig.playPosition: the song's URL on the server when
 * AppConfig.isOnline, its file otherwise. Each new song is recorded as recently played, the queue
 * is kept for the next start, and an EqualizerChangeEvent tells the lists and the panel.
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public static final String ACTION_PLAY = "action.ACTION_PLAY", ACTION_STOP = "action.ACTION_STOP",
            ACTION_TOGGLE = "action.ACTION_TOGGLE", ACTION_NEXT = "action.ACTION_NEXT",
            ACTION_PREVIOUS = "action.ACTION_PREVIOUS";
    public static PlayerService instance;
    public static MediaPlayer player;
    private PlaylistRepository repository;

    public static PlayerService getInstance() {
        return instance;
    }

    /**
     * Makes songs the queue when it came from another list (tag) or holds other songs, then plays
     * the song at position.
     */
    public static void play(Context context, ArrayList<SongInfo> songs, String tag, int position, boolean online) {
        AppConfig.isOnline = online;
        // The queue is replaced only when the tag differs or the lists differ by ArrayList.equals,
        // element by element; tapping another row of the playing list just moves playPosition.
        if (!AppConfig.playlistType.equals(tag) || !AppConfig.playlistSongs.equals(songs)) {
            AppConfig.playlistSongs.clear();
            AppConfig.playlistSongs.addAll(songs);
            AppConfig.playlistType = tag;
            AppConfig.isNewPlaylist = true;
        }
        AppConfig.playPosition = position;
        send(context, ACTION_PLAY);
    }

    public static void send(Context context, String action) {
        context.startService(new Intent(context, PlayerService.class).setAction(action));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        repository = new PlaylistRepository(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent becomes "" and a null action becomes "null", so either falls through the
        // switch and does nothing.
        String action = intent == null ? "" : String.valueOf(intent.getAction());
        int size = AppConfig.playlistSongs.size();
        switch (action) {
            case ACTION_PLAY:
                playSong();
                break;
            case ACTION_NEXT:
                if (size > 0) {
                    // Wraps around: with 5 songs, next from position 4 gives 0 and previous from 0
                    // gives (0 - 1 + 5) % 5 = 4; an empty queue is left alone.
                    AppConfig.playPosition = (AppConfig.playPosition + 1) % size;
                    playSong();
                }
                break;
            case ACTION_PREVIOUS:
                if (size > 0) {
                    AppConfig.playPosition = (AppConfig.playPosition - 1 + size) % size;
                    playSong();
                }
                break;
            case ACTION_TOGGLE:
                if (player != null) {
                    if (player.isPlaying()) player.pause();
                    else player.start();
                    // Posted so the panel's play label follows the new state.
                    AppEventBus.getBus().postSticky(new EqualizerChangeEvent());
                }
                break;
            case ACTION_STOP:
                stopSelf();
                break;
        }
        // The system won't restart the service on its own after killing it.
        return START_NOT_STICKY;
    }

    private void playSong() {
        // A position past the end of the queue plays nothing and changes nothing.
        if (AppConfig.playPosition >= AppConfig.playlistSongs.size()) return;
        SongInfo song = AppConfig.playlistSongs.get(AppConfig.playPosition);
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        } else {
            // One player is reused; reset returns it to the idle state that setDataSource
            // requires.
            player.reset();
        }
        try {
            player.setDataSource(song.getPath());
            // Prepares in the background so a server URL doesn't block the main thread; onPrepared
            // starts playback.
            player.prepareAsync();
        } catch (Exception e) {
            Log.e("PlayerService", "cannot play " + song.getPath(), e);
        }
        // These steps run even when setting the source threw, so the song is still recorded as
        // recent and the queue saved.
        AppConfig.isNewPlaylist = false;
        repository.addRecent(song, AppConfig.isOnline);
        repository.saveQueue(AppConfig.playlistSongs, AppConfig.playPosition, AppConfig.isOnline);
        AppEventBus.getBus().postSticky(new EqualizerChangeEvent());
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        AppEventBus.getBus().postSticky(new EqualizerChangeEvent());
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        send(this, ACTION_NEXT);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e("PlayerService", "playback error " + what + "/" + extra);
        // Returning true marks the error handled, so MediaPlayer doesn't call onCompletion and the
        // queue doesn't advance after a failed song.
        return true;
    }

    @Override
    public void onDestroy() {
        if (player != null) player.release();
        // Clearing the statics makes the panel's play button send ACTION_PLAY again, and the
        // panel's label check sees no service.
        player = null;
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
