/*
 * Turns the answer's data rows into SongInfo objects and passes them, with status, auth and
 * message, to a FolderListener; a failed request yields an empty list.
 */
package com.solvavan.asynctask;

import com.solvavan.callback.FolderListener;
import com.solvavan.model.SongInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads one page of songs and hands on (status, auth, message, songs).
 */
public class SongListTask extends ApiTask {
    private final FolderListener listener;

    public SongListTask(FolderListener listener, String request) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onComplete();
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        ArrayList<SongInfo> songs = new ArrayList<>();
        JSONArray data = data(answer);
        for (int i = 0; i < data.length(); i++) {
            JSONObject s = data.optJSONObject(i);
            // The artist value fills two of the constructor's slots, and three slots get empty
            // strings; a missing key becomes an empty string.
            SongInfo song = new SongInfo(s.optString("id"), s.optString("title"), s.optString("artist"),
                    s.optString("album_id"), s.optString("album"), s.optString("artist"), s.optString("duration"),
                    s.optString("url"), s.optString("size"), s.optString("date_added"), "",
                    s.optString("play_count"), "", "");
            // The lyrics field is set after construction from the row's "lyrics" value.
            song.setLyricsPath(s.optString("lyrics"));
            songs.add(song);
        }
        listener.onFolderSongs(status(answer), auth(answer), answer.optString("message"), songs);
    }
}
