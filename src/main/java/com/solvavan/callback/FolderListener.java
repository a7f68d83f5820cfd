package com.solvavan.callback;

import com.solvavan.model.SongInfo;

import java.util.ArrayList;

/**
 * Delivers the files found under a folder together with its current path.
 */
public interface FolderListener {
    void onFolderSongs(String fid, String folder, String currentPath, ArrayList<SongInfo> files);
    void onComplete();
}
