/*
 * Reports a track's id, title, info text and progress value, then completion.
 */
package com.solvavan.callback;

public interface ProgressListener {
    void onProgress(String trackId, String title, String info, int progress);
    void onComplete();
}
