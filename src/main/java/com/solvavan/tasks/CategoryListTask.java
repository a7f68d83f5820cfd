/*
 * Parses the server's data array into Category objects of id and name and passes them, with
 * status, auth and message, to the AlbumPickListener.
 */
package com.solvavan.tasks;

import com.solvavan.asynctask.ApiTask;
import com.solvavan.callback.AlbumPickListener;
import com.solvavan.model.Category;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads one page of categories, albums or playlists and hands on (status, auth, message, list).
 */
public class CategoryListTask extends ApiTask {
    private final AlbumPickListener listener;

    public CategoryListTask(AlbumPickListener listener, String request) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // The listener's onComplete runs before the request is made.
        listener.onComplete();
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        ArrayList<Category> categories = new ArrayList<>();
        JSONArray data = data(answer);
        // optString gives "" for a missing id or name, so such items still appear in the list.
        for (int i = 0; i < data.length(); i++)
            categories.add(new Category(data.optJSONObject(i).optString("id"), data.optJSONObject(i).optString("name")));
        listener.onAlbumsPicked(status(answer), auth(answer), answer.optString("message"), categories);
    }
}
