package com.solvavan.asynctask;

import com.solvavan.callback.TrackInfoListener;

import org.json.JSONObject;

/**
 * Sends an account request (login, register, forgot password, profile, suggestion) and hands on
 * (status, auth, message, user id, user name); the user fields are empty when the answer has none.
 */
public class LoginTask extends ApiTask {
    private final TrackInfoListener listener;

    public LoginTask(TrackInfoListener listener, String request) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onComplete();
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        JSONObject user = data(answer).optJSONObject(0);
        listener.onTrackInfo(status(answer), auth(answer), answer.optString("message"),
                user == null ? "" : user.optString("id"), user == null ? "" : user.optString("name"));
    }
}
