package com.solvavan.callback;

/**
 * Callback for a chosen playlist's id, name and type, plus a separate completion signal.
 */
public interface PlaylistListener {
    void onSelected(String pid, String playlist, String type);
    void onComplete();
}
