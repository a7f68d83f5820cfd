/*
 * Gathers the app's network and UI helpers: getApiRequest builds a form-encoded body, postRequest
 * sends it to serverUrl plus "api" and turns every failure into a status "0" answer, and the
 * screens pair these with isNetworkAvailable and showEmptyView. The other methods read colours and
 * sizes from the context, build dialogs and button backgrounds, and switch the sign-in state of
 * the navigation drawer, so the context must be an Activity for handleLoginClick.
 */
package com.solvavan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.solvavan.callback.ErrorListener;
import com.solvavan.musicplayer.LoginActivity;
import com.solvavan.musicplayer.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Network, dialog and window helpers shared by the screens. Item clicks are handed to the
 * ErrorListener given to the constructor, with the clicked position.
 */
public class NetworkListHelper {
    private final Context context;
    /**
     * Set only by the two-argument constructor; handleItemClick uses it.
     */
    private ErrorListener errorListener;

    public NetworkListHelper(Context context) {
        this.context = context;
    }

    public NetworkListHelper(Context context, ErrorListener errorListener) {
        this.context = context;
        this.errorListener = errorListener;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network getActiveNetworkInfo returns null, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void showErrorDialog(String title, String message) {
        new AlertDialog.Builder(context, R.style.ThemeDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Builds the form body of one API request. Empty values are left out, and the signed-in
     * user's id goes with every request unless userId is given. No screen sends a file yet, so
     * file is not read.
     */
    public String getApiRequest(String method, int page, String id, String type, String userId,
                                String filter, String search, String name, String title,
                                String text, String extra1, String email, String password,
                                String extra2, String extra3, String extra4, String extra5,
                                File file) {
        // An explicit userId wins; otherwise the id is filled only when signed in with a current
        // user, and stays empty, and so left out, when signed out.
        if (userId.isEmpty() && AppConfig.isLoggedIn && AppConfig.currentUser != null)
            userId = AppConfig.currentUser.getName();
        String[] keys = {"id", "type", "user_id", "filter", "search", "name", "title", "text",
                "extra1", "email", "password", "extra2", "extra3", "extra4", "extra5"};
        String[] values = {id, type, userId, filter, search, name, title, text,
                extra1, email, password, extra2, extra3, extra4, extra5};
        // For example method "song_list", page 2, id "7" and type "album", signed out, give
        // "method=song_list&page=2&id=7&type=album"; page is always sent, even 0.
        StringBuilder body = new StringBuilder("method=" + encode(method) + "&page=" + page);
        // keys and values pair by index, so both arrays must keep the same order; null or empty
        // values are skipped.
        for (int i = 0; i < keys.length; i++)
            if (values[i] != null && !values[i].isEmpty())
                body.append('&').append(keys[i]).append('=').append(encode(values[i]));
        return body.toString();
    }

    private static String encode(String value) {
        try {
            // Spaces become "+" and reserved characters percent escapes; if encoding fails the raw
            // value is used.
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Posts a request built by getApiRequest to the server and returns its JSON answer. A failed
     * connection gives status "0", which the screens show as a server error.
     */
    public static JSONObject postRequest(String request) {
        try {
            // The endpoint is serverUrl followed by "api"; connecting waits up to 10 s and reading
            // up to 15 s.
            HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.serverUrl + "api").openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getBytes("UTF-8"));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, ending the loop; the whole answer is
                // buffered before decoding as UTF-8.
                for (int n; (n = in.read(buffer)) > 0; ) answer.write(buffer, 0, n);
                return new JSONObject(answer.toString("UTF-8"));
            }
        } catch (Exception e) {
            // Any failure, including an HTTP error status or an answer that is not JSON, ends here
            // with status and auth "0"; a missing exception message becomes the text "null".
            JSONObject failed = new JSONObject();
            try {
                failed.put("status", "0").put("auth", "0").put("message", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
            }
            return failed;
        }
    }

    /**
     * Fills container with the error view that matches message (no internet, server error, else
     * no data) and shows it; retry, when given, is the view's try-again button.
     */
    public void showEmptyView(FrameLayout container, String message, final Runnable retry) {
        // The layout is chosen by comparing message with the localized error strings, so callers
        // must pass exactly those strings to get the internet or server view.
        int layout = message.equals(context.getString(R.string.err_internet_not_conn)) ? R.layout.layout_err_internet
                : message.equals(context.getString(R.string.err_server)) ? R.layout.layout_err_server : R.layout.layout_err_nodata;
        // Clearing first keeps repeated calls from stacking error views.
        container.removeAllViews();
        View view = LayoutInflater.from(context).inflate(layout, container, false);
        ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(message);
        View button = view.findViewById(R.id.btn_empty_try);
        // Without retry the try-again button is hidden.
        if (retry == null) button.setVisibility(View.GONE);
        else button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry.run();
            }
        });
        container.addView(view);
        container.setVisibility(View.VISIBLE);
    }

    public void handleItemClick(int position, String text) {
        errorListener.onError(position, text);
    }

    public void applyStatusBar(Window window) {
        window.setStatusBarColor(context.getResources().getColor(R.color.colorPrimaryDark));
    }

    public void applyNavigationBar(Window window) {
        window.setNavigationBarColor(context.getResources().getColor(R.color.colorPrimaryDark));
    }

    /**
     * Signed in, this signs out and shows the signed-out drawer; else it opens LoginActivity.
     */
    public void handleLoginClick() {
        // Sign-out clears the stored flag, then the in-memory state, then turns the drawer's login
        // item back into Login and hides Profile; context must be an Activity holding nav_view.
        if (AppConfig.isLoggedIn) {
            new SessionManager(context).setLoggedIn(false);
            AppConfig.isLoggedIn = false;
            AppConfig.currentUser = null;
            Menu menu = ((NavigationView) ((Activity) context).findViewById(R.id.nav_view)).getMenu();
            menu.findItem(R.id.nav_login).setTitle(R.string.login).setIcon(R.mipmap.login);
            menu.findItem(R.id.nav_profile).setVisible(false);
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("from", "app");
            context.startActivity(intent);
        }
    }

    public Drawable createButtonBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // A pill shape: 24 dp corners with a 1 dp outline in the primary colour.
        drawable.setCornerRadius(dpToPx(24));
        drawable.setStroke(dpToPx(1), context.getResources().getColor(R.color.colorPrimary));
        return drawable;
    }

    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public int dpToPx(int dp) {
        // Rounds to the nearest pixel; for example density 2.75 turns 24 dp into 66 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
