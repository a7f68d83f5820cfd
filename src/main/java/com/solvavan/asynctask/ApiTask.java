package com.solvavan.asynctask;

import android.os.AsyncTask;

import com.solvavan.utils.NetworkListHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts one request built by NetworkListHelper.getApiRequest off the main thread. Subclasses tell
 * their listener it started in onPreExecute and hand the answer on in onPostExecute.
 */
public abstract class ApiTask extends AsyncTask<String, Void, JSONObject> {
    private final String request;

    protected ApiTask(String request) {
        this.request = request;
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        return NetworkListHelper.postRequest(request);
    }

    protected static String status(JSONObject answer) {
        return answer.optString("status", "0");
    }

    protected static String auth(JSONObject answer) {
        return answer.optString("auth", "0");
    }

    /**
     * The answer's rows; none when the request failed.
     */
    protected static JSONArray data(JSONObject answer) {
        JSONArray data = answer.optJSONArray("data");
        return data == null ? new JSONArray() : data;
    }
}
