package com.solvavan.tasks;

import android.os.AsyncTask;

import com.solvavan.callback.ArtistPickListener;
import com.solvavan.model.ArtistInfo;
import com.solvavan.utils.NetworkListHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads one page of artists and hands on (status, auth, message, artists).
 */
public class ArtistListTask extends AsyncTask<String, Void, JSONObject> {
    private final ArtistPickListener listener;
    private final String request;

    public ArtistListTask(ArtistPickListener listener, String request) {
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
        ArrayList<ArtistInfo> artists = new ArrayList<>();
        JSONArray data = answer.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject a = data.optJSONObject(i);
            // Slots as the getters read them: name, album count, song count, cover
            artists.add(new ArtistInfo(a.optString("name"), a.optString("albums"), a.optString("songs"), a.optString("image")));
        }
        listener.onArtistsPicked(answer.optString("status", "0"), answer.optString("auth", "0"), answer.optString("message"), artists);
    }
}
