/*
 * Persists the session in a private preferences file named session. It holds a logged-in flag with
 * the signed-in user's three strings, and a remember flag with a saved email and password for the
 * login form. It also holds the recent-items limit. Each setter writes its keys in one edit with
 * apply, so readers in the same process see the new values at once.
 */
package com.solvavan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvavan.model.ArtistInfo;

/**
 * Keeps the login, the remembered credentials and the settings in SharedPreferences.
 */
public class SessionManager {
    private static final String LOGGED_IN = "logged_in", REMEMBER = "remember", EMAIL = "email",
            PASSWORD = "password", USER_ID = "user_id", USER_NAME = "user_name",
            USER_EMAIL = "user_email", RECENT_LIMIT = "recent_limit";
    private final SharedPreferences preferences;

    public SessionManager(Context context) {
        preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public void saveCredentials(ArtistInfo user, boolean rememberMe, String password) {
        // The value of getSongCount goes under the email key, and the remember flag is written on
        // every call, so hasSavedCredentials follows the latest call.
        preferences.edit().putBoolean(REMEMBER, rememberMe).putString(EMAIL, user.getSongCount())
                .putString(PASSWORD, password).apply();
    }

    public void setRememberMe(boolean rememberMe) {
        preferences.edit().putBoolean(REMEMBER, rememberMe).apply();
    }

    public boolean hasSavedCredentials() {
        return preferences.getBoolean(REMEMBER, false);
    }

    public String getSavedEmail() {
        return preferences.getString(EMAIL, "");
    }

    public String getSavedPassword() {
        return preferences.getString(PASSWORD, "");
    }

    /**
     * Signing in keeps AppConfig.currentUser so that the next start restores it; signing out
     * forgets the user.
     */
    public void setLoggedIn(boolean loggedIn) {
        SharedPreferences.Editor editor = preferences.edit().putBoolean(LOGGED_IN, loggedIn);
        if (loggedIn) {
            // Signing in dereferences AppConfig.currentUser, so it must be non-null first. Its
            // getName, getAlbumCount and getSongCount go under the id, name and email keys, which
            // getUser reads back in that order.
            editor.putString(USER_ID, AppConfig.currentUser.getName())
                    .putString(USER_NAME, AppConfig.currentUser.getAlbumCount())
                    .putString(USER_EMAIL, AppConfig.currentUser.getSongCount());
        } else {
            editor.remove(USER_ID).remove(USER_NAME).remove(USER_EMAIL);
        }
        editor.apply();
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean(LOGGED_IN, false);
    }

    public ArtistInfo getUser() {
        return new ArtistInfo(preferences.getString(USER_ID, ""), preferences.getString(USER_NAME, ""),
                preferences.getString(USER_EMAIL, ""), "");
    }

    public int getRecentLimit() {
        // Until setRecentLimit has been called, the current AppConfig.recentLimit is returned.
        return preferences.getInt(RECENT_LIMIT, AppConfig.recentLimit);
    }

    public void setRecentLimit(int limit) {
        preferences.edit().putInt(RECENT_LIMIT, limit).apply();
    }
}
