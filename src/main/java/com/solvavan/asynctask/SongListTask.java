package com.solvavan.asynctask;

import android.os.AsyncTask;

import com.solvavan.callback.FolderListener;
import com.solvavan.model.SongInfo;
import com.solvavan.utils.NetworkListHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads one page of songs and hands on (status, auth, message, songs).
 */
public class SongListTask extends AsyncTask<String, Void, JSONObject> {
    private final FolderListener listener;
    private final String request;

    public SongListTask(FolderListener listener, String request) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        listener.onComplete();
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        return NetworkListHelper.postRequest(request);
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        ArrayList<SongInfo> songs = new ArrayList<>();
        JSONArray data = answer.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject s = data.optJSONObject(i);
            // Each slot is filled with what its getter returns (see SongInfo)
            SongInfo song = new SongInfo(s.optString("id"), s.optString("title"), s.optString("artist"),
                    s.optString("album_id"), s.optString("album"), s.optString("artist"), s.optString("duration"),
                    s.optString("url"), s.optString("size"), s.optString("date_added"), "",
                    s.optString("play_count"), "", "");
            song.setLyricsPath(s.optString("lyrics"));
            songs.add(song);
        }
        listener.onFolderSongs(answer.optString("status", "0"), answer.optString("auth", "0"), answer.optString("message"), songs);
    }
}
