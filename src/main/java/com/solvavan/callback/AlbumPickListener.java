package com.solvavan.callback;

import com.solvavan.model.Category;

import java.util.ArrayList;

/**
 * Delivers a page of categories, albums or playlists with the answer's status, auth flag and
 * message, plus a completion signal.
 */
public interface AlbumPickListener {
    void onComplete();
    void onAlbumsPicked(String status, String auth, String message, ArrayList<Category> albums);
}
