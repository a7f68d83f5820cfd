/*
 * Reads a saved song list from PlaylistRepository, under the key from list(), each time its view
 * is built, and shows it with a FavoritesAdapter in the mode that matches online(). A tap passes
 * the whole list, the key, the tapped index and online() to PlayerService.play. Between onStart
 * and onStop it listens on AppEventBus and redraws the rows on each EqualizerChangeEvent, so each
 * row's playing mark is worked out again.
 */
package com.solvavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavan.adapter.FavoritesAdapter;
import com.solvavan.callback.PositionListener;
import com.solvavan.model.EqualizerChangeEvent;
import com.solvavan.model.SongInfo;
import com.solvavan.musicplayer.PlayerService;
import com.solvavan.musicplayer.R;
import com.solvavan.utils.AppEventBus;
import com.solvavan.utils.NetworkListHelper;
import com.solvavan.utils.PlaylistRepository;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * The songs kept with the panel's favourite button; a tap plays them from the server.
 * DownloadsFragment lists the downloaded files the same way.
 */
public class FavoritesFragment extends Fragment {
    private final ArrayList<SongInfo> songs = new ArrayList<>();
    private RecyclerView recyclerView;

    protected String list() {
        return PlaylistRepository.FAVOURITES;
    }

    protected boolean online() {
        return true;
    }

    protected ArrayList<SongInfo> loadSongs() {
        return new PlaylistRepository(getActivity()).getSongs(list());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recent_songs, container, false);
        recyclerView = rootView.findViewById(R.id.rv_recent);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The field outlives the view, so it is cleared before reloading when the view is built
        // again.
        songs.clear();
        songs.addAll(loadSongs());
        if (songs.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            // A null retry action is passed, and the adapter below is still set over the empty
            // list.
            new NetworkListHelper(getActivity()).showEmptyView((FrameLayout) rootView.findViewById(R.id.fl_empty),
                    getString(R.string.err_no_songs_found), null);
        }
        recyclerView.setAdapter(new FavoritesAdapter(getActivity(), songs, new PositionListener() {
            @Override
            public void onItemClicked(int position) {
                // position is the index in songs, because FavoritesAdapter reports indexes in the
                // list it was given.
                PlayerService.play(getActivity(), songs, list(), position, online());
            }

            @Override
            public void onComplete() {
            }
        }, online() ? "online" : "offline"));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration pairs with the unregister in onStop, so no event arrives while the fragment
        // is stopped.
        AppEventBus.getBus().register(this);
    }

    @Override
    public void onStop() {
        AppEventBus.getBus().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSongChange(EqualizerChangeEvent event) {
        // The adapter was set in onCreateView, which runs before onStart registers this method.
        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
