package com.solvavan.utils;

import android.content.Context;

import com.solvavan.callback.SimpleListener;

/**
 * Restores the signed-in user kept by SessionManager at start, then tells its listener.
 */
public class SessionChecker {
    private final SessionManager sessionManager;
    private final SimpleListener listener;

    public SessionChecker(Context context, SimpleListener listener) {
        this.sessionManager = new SessionManager(context);
        this.listener = listener;
    }

    public void verifySession() {
        AppConfig.isLoggedIn = sessionManager.isLoggedIn();
        AppConfig.currentUser = AppConfig.isLoggedIn ? sessionManager.getUser() : null;
        listener.onComplete();
    }
}
