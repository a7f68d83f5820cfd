package com.solvavan.callback;

import com.solvavan.model.Category;

import java.util.ArrayList;

/**
 * Delivers picked albums with an id, title and genre, plus a completion signal.
 */
public interface AlbumPickListener {
    void onComplete();
    void onAlbumsPicked(String pid, String title, String genre, ArrayList<Category> albums);
}
