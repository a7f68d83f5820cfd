package com.solvavan.callback;

import com.solvavan.model.SongInfo;

import java.util.ArrayList;

/**
 * Delivers a page of songs with the answer's status, auth flag and message, plus a completion
 * signal.
 */
public interface FolderListener {
    void onFolderSongs(String status, String auth, String message, ArrayList<SongInfo> songs);
    void onComplete();
}
