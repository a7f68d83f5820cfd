/*
 * Delivers the EqualizerChangeEvent items selected for a playlist given by pid, name and type,
 * then completion.
 */
package com.solvavan.callback;

import com.solvavan.model.EqualizerChangeEvent;

import java.util.ArrayList;

public interface SongPickListener {
    void onSongsPicked(String pid, String playlist, String type, ArrayList<EqualizerChangeEvent> selectedSongs);
    void onComplete();
}
