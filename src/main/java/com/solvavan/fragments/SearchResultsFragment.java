package com.solvavan.fragments;

import com.solvavan.utils.AppConfig;

/**
 * Songs whose title or artist matches AppConfig.searchText; a tap plays them.
 */
public class SearchResultsFragment extends HomeFragment {
    @Override
    protected String request(int page) {
        return networkHelper.getApiRequest("song_search", page, "", "", "", "", AppConfig.searchText, "", "", "", "",
                "", "", "", "", "", "", null);
    }

    @Override
    protected String queueTag() {
        return "search:" + AppConfig.searchText;
    }
}
