package com.solvavan.asynctask;

import android.os.AsyncTask;

import com.solvavan.callback.TrackInfoListener;
import com.solvavan.utils.NetworkListHelper;

import org.json.JSONObject;

/**
 * Sends an account request (login, register, forgot password, profile, suggestion) and hands on
 * (status, auth, message, user id, user name); the user fields are empty when the answer has none.
 */
public class LoginTask extends AsyncTask<String, Void, JSONObject> {
    private final TrackInfoListener listener;
    private final String request;

    public LoginTask(TrackInfoListener listener, String request) {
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
        JSONObject user = answer.optJSONArray("data") == null ? null : answer.optJSONArray("data").optJSONObject(0);
        listener.onTrackInfo(answer.optString("status", "0"), answer.optString("auth", "0"), answer.optString("message"),
                user == null ? "" : user.optString("id"), user == null ? "" : user.optString("name"));
    }
}
