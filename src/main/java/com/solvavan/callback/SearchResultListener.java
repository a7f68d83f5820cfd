/*
 * Delivers results for a query as songs, artists and a list of EqualizerChangeEvent named folders,
 * then a completion signal.
 */
package com.solvavan.callback;

import com.solvavan.model.ArtistInfo;
import com.solvavan.model.EqualizerChangeEvent;
import com.solvavan.model.SongInfo;

import java.util.ArrayList;

public interface SearchResultListener {
    void onSearchResults(String query, ArrayList<SongInfo> songs, ArrayList<ArtistInfo> artists, ArrayList<EqualizerChangeEvent> folders);
    void onComplete();
}
