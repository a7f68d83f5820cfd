package com.solvavan.callback;

/**
 * Delivers one track's id and tag fields, plus a completion signal.
 */
public interface TrackInfoListener {
    void onTrackInfo(String trackId, String trackName, String album, String artist, String genre);
    void onComplete();
}
