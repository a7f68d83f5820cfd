/*
 * Shows a growing list of songs from the server, one page per request: onCreateView builds the
 * list and asks for the first page, and the scroll listener asks for the next one as the end
 * nears. loadSongs sends request(page) through SongListTask. Its callback appends each non-empty
 * page to songs, which the adapter wraps, so later pages only need a redraw. The page counter and
 * the loading and endReached flags are the state shared by the scroll callback and the result
 * callback, and subclasses change what is listed through request and queueTag.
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
import com.solvavan.asynctask.SongListTask;
import com.solvavan.callback.FolderListener;
import com.solvavan.callback.PositionListener;
import com.solvavan.model.EqualizerChangeEvent;
import com.solvavan.model.SongInfo;
import com.solvavan.musicplayer.PlayerService;
import com.solvavan.musicplayer.R;
import com.solvavan.utils.AppEventBus;
import com.solvavan.utils.EndlessScrollListener;
import com.solvavan.utils.NetworkListHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * The Home tab: the server's newest songs, a page at a time as it scrolls; a tap plays them.
 */
public class HomeFragment extends Fragment {
    /**
     * Protected so subclasses can build their request with it in request(page); it is set in
     * onCreateView before the first load.
     */
    protected NetworkListHelper networkHelper;
    private final ArrayList<SongInfo> songs = new ArrayList<>();
    private RecyclerView recyclerView;
    private FrameLayout emptyView;
    private CircularProgressBar progressBar;
    private FavoritesAdapter adapter;
    /**
     * Next page to ask for; it starts at 1 and grows only after a non-empty page, so a failed or
     * rejected request is retried with the same page.
     */
    private int page = 1;
    /**
     * loading blocks a second request from the scroll listener while one is out; endReached stops
     * them for good once the server returns an empty page.
     */
    private boolean loading = false, endReached = false;

    /**
     * The request for one page of this list; SearchResultsFragment asks for matching songs instead.
     */
    protected String request(int page) {
        return networkHelper.getApiRequest("latest_songs", page, "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", null);
    }

    /**
     * Tag handed to PlayerService.play; a tag different from the current queue's makes the tapped
     * list the new queue.
     */
    protected String queueTag() {
        return "home";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        networkHelper = new NetworkListHelper(getActivity());
        recyclerView = rootView.findViewById(R.id.rv_latest);
        emptyView = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.pb_latest);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int nextPage, int totalItemsCount) {
                if (!loading && !endReached) loadSongs();
            }
        });
        loadSongs();
        return rootView;
    }

    private void loadSongs() {
        // Without a network no request is made and loading stays false; the error view offers a
        // retry.
        if (!networkHelper.isNetworkAvailable()) {
            showError(getString(R.string.err_internet_not_conn));
            return;
        }
        loading = true;
        new SongListTask(new FolderListener() {
            @Override
            public void onComplete() {
                emptyView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFolderSongs(String status, String auth, String message, ArrayList<SongInfo> list) {
                // getString and the views need the fragment to be attached, so a result that
                // arrives after it left its activity is dropped.
                if (getActivity() == null) return;
                progressBar.setVisibility(View.GONE);
                loading = false;
                if (!status.equals("1")) {
                    showError(getString(R.string.err_server));
                } else if (auth.equals("-1")) {
                    networkHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                } else if (list.isEmpty()) {
                    // An empty page ends paging; the no-songs message appears only when nothing
                    // was loaded at all, so an empty third page keeps the first two on screen.
                    endReached = true;
                    if (songs.isEmpty()) showError(getString(R.string.err_no_songs_found));
                } else {
                    page++;
                    songs.addAll(list);
                    // The adapter is made once, on the first non-empty page, over the songs list
                    // itself; later pages reach it through addAll plus notifyDataSetChanged.
                    if (adapter == null) {
                        adapter = new FavoritesAdapter(getActivity(), songs, new PositionListener() {
                            @Override
                            public void onItemClicked(int position) {
                                PlayerService.play(getActivity(), songs, queueTag(), position, true);
                            }

                            @Override
                            public void onComplete() {
                            }
                        }, "online");
                        recyclerView.setAdapter(adapter);
                    } else adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        }, request(page)).execute();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events arrive only between onStart and onStop; this subscriber isn't sticky, so song
        // changes posted while stopped aren't replayed here.
        AppEventBus.getBus().register(this);
    }

    @Override
    public void onStop() {
        AppEventBus.getBus().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSongChange(EqualizerChangeEvent event) {
        // The adapter is null until the first page has arrived.
        if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void showError(String message) {
        recyclerView.setVisibility(View.GONE);
        networkHelper.showEmptyView(emptyView, message, new Runnable() {
            @Override
            public void run() {
                loadSongs();
            }
        });
    }
}
