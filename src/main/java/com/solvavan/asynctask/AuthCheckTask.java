/*
 * Builds an app_auth request for page 1 when constructed and hands the server's verdict to a
 * PlaylistListener.
 */
package com.solvavan.asynctask;

import android.content.Context;

import com.solvavan.callback.PlaylistListener;
import com.solvavan.utils.NetworkListHelper;
import com.solvavan.utils.SessionManager;

import org.json.JSONObject;

/**
 * Asks the server at start whether the user kept by SessionManager may go on; hands (status,
 * auth, message) on.
 */
public class AuthCheckTask extends ApiTask {
    private final PlaylistListener listener;

    public AuthCheckTask(Context context, PlaylistListener listener) {
        super(new NetworkListHelper(context).getApiRequest("app_auth", 1, "", "", userId(context), "", "",
                "", "", "", "", "", "", "", "", "", "", null));
        this.listener = listener;
    }

    /**
     * Static because it runs inside the super call, before the object exists. It sends the
     * logged-in user's name from getUser().getName(), or an empty string when nobody is logged in.
     */
    private static String userId(Context context) {
        SessionManager session = new SessionManager(context);
        return session.isLoggedIn() ? session.getUser().getName() : "";
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread and is signalled before the request is sent.
        listener.onComplete();
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        // status and auth fall back to "0" when missing, and the message falls back to an empty
        // string.
        listener.onSelected(status(answer), auth(answer), answer.optString("message"));
    }
}
