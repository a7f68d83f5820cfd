package com.solvavan.fragments;

import com.solvavan.musicplayer.R;

/**
 * The server's playlists in a grid; a tap opens that playlist's songs.
 */
public class PlaylistFragment extends AlbumsFragment {
    @Override
    protected String method() {
        return "playlist_list";
    }

    @Override
    protected int itemType() {
        return R.string.playlist;
    }
}
