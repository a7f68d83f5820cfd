/*
 * Delivers the genres selected for a playlist given by pid, name and type.
 */
package com.solvavan.callback;

import com.solvavan.model.Genre;

import java.util.ArrayList;

public interface GenreListener {
    void onGenresLoaded(String pid, String playlist, String type, ArrayList<Genre> selectedGenres);
    void onComplete();
}
