package com.solvavan.callback;

import com.solvavan.model.ArtistInfo;

import java.util.ArrayList;

/**
 * Delivers the picked artists along with the target playlist's id, name and type.
 */
public interface ArtistPickListener {
    void onArtistsPicked(String pid, String playlist, String type, ArrayList<ArtistInfo> selectedArtists);
    void onComplete();
}
