package com.solvavan.fragments;

import com.solvavan.utils.PlaylistRepository;

/**
 * The downloaded songs; a tap plays the saved file.
 */
public class DownloadsFragment extends FavoritesFragment {
    @Override
    protected String list() {
        return PlaylistRepository.DOWNLOADS;
    }

    @Override
    protected boolean online() {
        return false;
    }
}
