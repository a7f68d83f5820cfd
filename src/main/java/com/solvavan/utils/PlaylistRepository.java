/*
 * Keeps the app's local lists in a SQLite database: a playlists table of numbered playlists and
 * one songs table whose list column names the list a row belongs to, either a fixed name such as
 * recent or queue, or "playlist:" plus a pid. getSongs reads rows back in insertion order,
 * getRecentSongs by time. saveQueue and restoreQueue store and reload the play queue held in
 * AppConfig.
 */
package com.solvavan.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.MediaStore;

import com.solvavan.model.PlaylistEvent;
import com.solvavan.model.SongInfo;

import java.util.ArrayList;

/**
 * The local store: offline playlists and their songs, recently played songs, favourites,
 * downloads and the last play queue. Songs of every list share one table, told apart by list.
 * The boolean of getPlaylists and getRecentSongs is always "online": songs played from the server
 * (true) or from the device (false), and playlists of either kind.
 */
public class PlaylistRepository extends SQLiteOpenHelper {
    /**
     * Fixed list names in the songs table; playlist rows use playlistList(pid) instead.
     */
    public static final String RECENT = "recent", FAVOURITES = "favourites", DOWNLOADS = "downloads",
            QUEUE = "queue";

    public PlaylistRepository(Context context) {
        super(context, "musicplayer.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // songs has no key, so addSong removes an existing row itself to keep one row per song id
        // in a list.
        db.execSQL("CREATE TABLE playlists (pid INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, online INTEGER)");
        db.execSQL("CREATE TABLE songs (list TEXT, sid TEXT, title TEXT, artist TEXT, album TEXT,"
                + " duration TEXT, path TEXT, lyrics TEXT, online INTEGER, stamp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * For example pid "3" gives the list "playlist:3".
     */
    public static String playlistList(String pid) {
        return "playlist:" + pid;
    }

    /**
     * An empty name is refused (false).
     */
    public boolean addPlaylist(String name) {
        // Names are stored trimmed, and every playlist added here is marked offline (online 0).
        if (name == null || name.trim().isEmpty()) return false;
        ContentValues values = new ContentValues();
        values.put("name", name.trim());
        values.put("online", 0);
        // insert returns -1 when the row could not be written.
        return getWritableDatabase().insert("playlists", null, values) != -1;
    }

    public ArrayList<PlaylistEvent> getPlaylists(boolean online) {
        ArrayList<PlaylistEvent> playlists = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT pid, name FROM playlists WHERE online = ? ORDER BY pid",
                new String[]{online ? "1" : "0"})) {
            while (c.moveToNext())
                playlists.add(new PlaylistEvent(c.getString(0), c.getString(1), getSongs(playlistList(c.getString(0)))));
        }
        return playlists;
    }

    /**
     * Adds the song to the end of the list; a song already in it moves there.
     */
    public void addSong(String list, SongInfo song, boolean online, long stamp) {
        // Removing first both avoids duplicates and, since the new row gets a higher rowid, moves
        // the song to the end of rowid order.
        removeSong(list, song.getId());
        ContentValues values = new ContentValues();
        values.put("list", list);
        values.put("sid", song.getId());
        values.put("title", song.getTitle());
        values.put("artist", song.getArtistName());
        values.put("album", song.getAlbumName());
        values.put("duration", song.getDuration());
        values.put("path", song.getPath());
        values.put("lyrics", song.getLyricsPath());
        values.put("online", online ? 1 : 0);
        values.put("stamp", stamp);
        getWritableDatabase().insert("songs", null, values);
    }

    public void removeSong(String list, String songId) {
        getWritableDatabase().delete("songs", "list = ? AND sid = ?", new String[]{list, songId});
    }

    public boolean hasSong(String list, String songId) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM songs WHERE list = ? AND sid = ?",
                new String[]{list, songId})) {
            return c.moveToFirst();
        }
    }

    public ArrayList<SongInfo> getSongs(String list) {
        // rowid order is insertion order, so a re-added song comes last.
        return readSongs(getReadableDatabase().rawQuery("SELECT * FROM songs WHERE list = ? ORDER BY rowid",
                new String[]{list}));
    }

    public void addRecent(SongInfo song, boolean online) {
        // The current time as stamp puts the song first in getRecentSongs, and addSong drops its
        // older entry.
        addSong(RECENT, song, online, System.currentTimeMillis());
    }

    /**
     * The newest first, at most limit songs.
     */
    public ArrayList<SongInfo> getRecentSongs(boolean online, int limit) {
        // Songs with equal stamps fall back to the later insert first; online picks server or
        // device plays.
        return readSongs(getReadableDatabase().rawQuery(
                "SELECT * FROM songs WHERE list = ? AND online = ? ORDER BY stamp DESC, rowid DESC LIMIT ?",
                new String[]{RECENT, online ? "1" : "0", String.valueOf(limit)}));
    }

    /**
     * Keeps the play queue; stamp marks the playing song.
     */
    public void saveQueue(ArrayList<SongInfo> songs, int position, boolean online) {
        // The old queue is dropped whole first. addSong keeps one row per song id, so a song
        // queued twice is kept once, at its later place.
        getWritableDatabase().delete("songs", "list = ?", new String[]{QUEUE});
        // stamp 1 marks the song at position; all others get 0.
        for (int i = 0; i < songs.size(); i++) addSong(QUEUE, songs.get(i), online, i == position ? 1 : 0);
    }

    /**
     * Puts the kept queue back into AppConfig; false when there is none.
     */
    public boolean restoreQueue() {
        // Rows come in rowid order like getSongs, so a cursor position is the index of the same
        // song in playlistSongs; online is taken from the first row.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT stamp, online FROM songs WHERE list = ? ORDER BY rowid",
                new String[]{QUEUE})) {
            if (!c.moveToFirst()) return false;
            AppConfig.playlistSongs.clear();
            AppConfig.playlistSongs.addAll(getSongs(QUEUE));
            AppConfig.isOnline = c.getInt(1) == 1;
            do {
                // If no row has stamp 1, playPosition keeps its earlier value.
                if (c.getInt(0) == 1) AppConfig.playPosition = c.getPosition();
            } while (c.moveToNext());
            AppConfig.playlistType = QUEUE;
            return true;
        }
    }

    private ArrayList<SongInfo> readSongs(Cursor c) {
        ArrayList<SongInfo> songs = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                // Fields not stored in the table are filled with "" and one with "0"; lyrics are
                // set afterwards through setLyricsPath.
                SongInfo song = new SongInfo(c.getString(c.getColumnIndexOrThrow("sid")), c.getString(c.getColumnIndexOrThrow("title")),
                        "", "", c.getString(c.getColumnIndexOrThrow("album")), c.getString(c.getColumnIndexOrThrow("artist")),
                        c.getString(c.getColumnIndexOrThrow("duration")), c.getString(c.getColumnIndexOrThrow("path")),
                        "", "", "", "0", "", "");
                song.setLyricsPath(c.getString(c.getColumnIndexOrThrow("lyrics")));
                songs.add(song);
            }
        } finally {
            // The cursor is closed even if a column is missing and getColumnIndexOrThrow throws.
            c.close();
        }
        return songs;
    }

    /**
     * The device's music from MediaStore, each song's path being its file.
     */
    public static ArrayList<SongInfo> getDeviceSongs(Context context) {
        ArrayList<SongInfo> songs = new ArrayList<>();
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA};
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE)) {
            // query can return null, which yields an empty list.
            while (c != null && c.moveToNext()) {
                // MediaStore gives milliseconds; for example 215000 becomes 215 s and the text
                // "3:35".
                long seconds = c.getLong(4) / 1000;
                // Ids are "local" followed by the MediaStore row id, and the path is the file's
                // DATA column.
                songs.add(new SongInfo("local" + c.getString(0), c.getString(1), "", "", c.getString(3), c.getString(2),
                        seconds / 60 + ":" + String.format("%02d", seconds % 60), c.getString(5),
                        "", "", "", "0", "", ""));
            }
        }
        return songs;
    }
}
