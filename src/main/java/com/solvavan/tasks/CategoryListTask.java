package com.solvavan.tasks;

import android.os.AsyncTask;

import com.solvavan.callback.AlbumPickListener;
import com.solvavan.model.Category;
import com.solvavan.utils.NetworkListHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads one page of categories, albums or playlists and hands on (status, auth, message, list).
 */
public class CategoryListTask extends AsyncTask<String, Void, JSONObject> {
    private final AlbumPickListener listener;
    private final String request;

    public CategoryListTask(AlbumPickListener listener, String request) {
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
        ArrayList<Category> categories = new ArrayList<>();
        JSONArray data = answer.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++)
            categories.add(new Category(data.optJSONObject(i).optString("id"), data.optJSONObject(i).optString("name")));
        listener.onAlbumsPicked(answer.optString("status", "0"), answer.optString("auth", "0"), answer.optString("message"), categories);
    }
}
