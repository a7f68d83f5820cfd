package com.solvavan.callback;

import com.solvavan.model.ArtistInfo;

import java.util.ArrayList;

/**
 * Delivers a page of artists with the answer's status, auth flag and message.
 */
public interface ArtistPickListener {
    void onArtistsPicked(String status, String auth, String message, ArrayList<ArtistInfo> artists);
    void onComplete();
}
