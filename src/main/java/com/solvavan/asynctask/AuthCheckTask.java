package com.solvavan.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.solvavan.callback.PlaylistListener;
import com.solvavan.utils.NetworkListHelper;

import org.json.JSONObject;

/**
 * Asks the server at start whether this user may go on; hands (status, auth, message) on.
 */
public class AuthCheckTask extends AsyncTask<String, Void, JSONObject> {
    private final PlaylistListener listener;
    private final String request;

    public AuthCheckTask(Context context, PlaylistListener listener) {
        this.listener = listener;
        this.request = new NetworkListHelper(context).getApiRequest("app_auth", 1, "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", null);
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
        listener.onSelected(answer.optString("status", "0"), answer.optString("auth", "0"), answer.optString("message"));
    }
}
