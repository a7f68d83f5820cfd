package com.solvavan.callback;

/**
 * Reports a downloaded playlist by id, name and type, then completion.
 */
public interface DownloadListener {
    void onDownloaded(String pid, String playlist, String type);
    void onComplete();
}
