package com.solvavan.callback;

/**
 * Callback for the answer's status, auth flag and message, plus a separate completion signal.
 */
public interface PlaylistListener {
    void onSelected(String status, String auth, String message);
    void onComplete();
}
