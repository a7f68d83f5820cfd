package com.solvavan.callback;

/**
 * Delivers the answer's status, auth flag and message with the user's id and name, plus a
 * completion signal.
 */
public interface TrackInfoListener {
    void onTrackInfo(String status, String auth, String message, String userId, String userName);
    void onComplete();
}
