/*
 * Searches artists by AppConfig.searchText with ArtistListTask and appends each page to artists, a
 * list it shares with the ArtistAdapter. A tap stacks an AlbumFragment for that artist above this
 * one. page, loading and endReached keep one request out at a time and stop requests after an
 * empty page. The host must be MainActivity, because the tap handler casts the activity to set the
 * action bar's title.
 */
package com.solvavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavan.adapters.ArtistAdapter;
import com.solvavan.callback.ArtistPickListener;
import com.solvavan.model.ArtistInfo;
import com.solvavan.musicplayer.MainActivity;
import com.solvavan.musicplayer.R;
import com.solvavan.tasks.ArtistListTask;
import com.solvavan.utils.AppConfig;
import com.solvavan.utils.EndlessScrollListener;
import com.solvavan.utils.NetworkListHelper;
import com.solvavan.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Artists whose name matches AppConfig.searchText, a page at a time as it scrolls; a tap opens the artist's albums.
 */
public class ArtistSearchFragment extends Fragment {
    private NetworkListHelper networkHelper;
    private final ArrayList<ArtistInfo> artists = new ArrayList<>();
    private RecyclerView recyclerView;
    private FrameLayout emptyView;
    private CircularProgressBar progressBar;
    private ArtistAdapter adapter;
    private int page = 1;
    private boolean loading = false, endReached = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);
        networkHelper = new NetworkListHelper(getActivity());
        recyclerView = rootView.findViewById(R.id.rv_cat);
        emptyView = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.pb_cat);
        // No span lookup is set, so every cell takes one of the 3 columns.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int nextPage, int totalItemsCount) {
                // The listener's page number is ignored in favour of the page field.
                if (!loading && !endReached) load();
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AlbumFragment albums = new AlbumFragment();
                Bundle extras = new Bundle();
                // AlbumFragment.listId reads this "item" extra and sends the artist's name.
                extras.putSerializable("item", artists.get(position));
                albums.setArguments(extras);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // The search is hidden, not removed, so its loaded artists are still there when
                // the back stack pops the albums.
                transaction.hide(ArtistSearchFragment.this);
                transaction.add(R.id.fragment, albums, getString(R.string.albums));
                // Pressing back pops this transaction, removing the albums and showing the search
                // again.
                transaction.addToBackStack(getString(R.string.albums));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        }));
        load();
        return rootView;
    }

    private void load() {
        // Without network nothing is sent and loading stays false.
        if (!networkHelper.isNetworkAvailable()) {
            showError(getString(R.string.err_internet_not_conn));
            return;
        }
        loading = true;
        // searchText is read each time load runs, so each page sends the text current at that
        // moment.
        new ArtistListTask(new ArtistPickListener() {
            @Override
            public void onArtistsPicked(String status, String auth, String message, ArrayList<ArtistInfo> list) {
                // A detached fragment drops the answer before touching views or strings.
                if (getActivity() == null) return;
                progressBar.setVisibility(View.GONE);
                loading = false;
                if (!status.equals("1")) {
                    showError(getString(R.string.err_server));
                } else if (auth.equals("-1")) {
                    networkHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                } else if (list.isEmpty()) {
                    endReached = true;
                    // Later empty pages end paging silently, since this adapter has no loading row
                    // to hide.
                    if (artists.isEmpty()) showError(getString(R.string.err_no_artist_found));
                } else {
                    // Only a page with rows advances page, so after an error the same page is
                    // requested again.
                    page++;
                    artists.addAll(list);
                    if (adapter == null) {
                        adapter = new ArtistAdapter(getActivity(), artists);
                        recyclerView.setAdapter(adapter);
                    } else adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onComplete() {
                // Unlike AlbumsFragment, this runs before every page's request, so the spinner
                // shows for each page and any earlier error view is hidden.
                emptyView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }, networkHelper.getApiRequest("artist_search", page, "", "", "", "", AppConfig.searchText, "", "", "", "",
                "", "", "", "", "", "", null)).execute();
    }

    private void showError(String message) {
        recyclerView.setVisibility(View.GONE);
        // The retry action calls load with the same page.
        networkHelper.showEmptyView(emptyView, message, new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }
}
