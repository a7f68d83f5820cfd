package com.solvavan.callback;

/**
 * Reports a downloaded song by id, title and saved path, then completion.
 */
public interface DownloadListener {
    void onDownloaded(String songId, String title, String path);
    void onComplete();
}
