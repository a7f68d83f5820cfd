package com.solvavan.fragments;

import com.solvavan.model.ArtistInfo;

/**
 * The albums of the artist given as the "item" argument; a tap opens that album's songs.
 */
public class AlbumFragment extends AlbumsFragment {
    @Override
    protected String method() {
        return "artist_albums";
    }

    @Override
    protected String listId() {
        return ((ArtistInfo) getArguments().getSerializable("item")).getName();
    }
}
