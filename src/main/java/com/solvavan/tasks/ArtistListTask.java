package com.solvavan.tasks;

import com.solvavan.asynctask.ApiTask;
import com.solvavan.callback.ArtistPickListener;
import com.solvavan.model.ArtistInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads one page of artists and hands on (status, auth, message, artists).
 */
public class ArtistListTask extends ApiTask {
    private final ArtistPickListener listener;

    public ArtistListTask(ArtistPickListener listener, String request) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onComplete();
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        ArrayList<ArtistInfo> artists = new ArrayList<>();
        JSONArray data = data(answer);
        for (int i = 0; i < data.length(); i++) {
            JSONObject a = data.optJSONObject(i);
            // Slots as the getters read them: name, album count, song count, cover
            artists.add(new ArtistInfo(a.optString("name"), a.optString("albums"), a.optString("songs"), a.optString("image")));
        }
        listener.onArtistsPicked(status(answer), auth(answer), answer.optString("message"), artists);
    }
}
