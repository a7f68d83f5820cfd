/*
 * Delivers one library load for a type: playlists, a list of EqualizerChangeEvent named
 * recentSongs, artists, and songs named folders, then a completion signal.
 */
package com.solvavan.callback;

import com.solvavan.model.ArtistInfo;
import com.solvavan.model.EqualizerChangeEvent;
import com.solvavan.model.PlaylistInfo;
import com.solvavan.model.SongInfo;

import java.util.ArrayList;

public interface LibraryListener {
    void onLibraryLoaded(String type, ArrayList<PlaylistInfo> playlists, ArrayList<EqualizerChangeEvent> recentSongs, ArrayList<ArtistInfo> artists, ArrayList<SongInfo> folders);
    void onComplete();
}
