/*
 * Fetches grid items page by page with CategoryListTask into items, a list it shares with the
 * CategoryAdapter, and opens SongByCatActivity on a tap. Subclasses override method(), listId()
 * and itemType() to change the request method, its id and the type extra. The scroll callback and
 * load() share page, loading and endReached, so at most one request is out at a time and none is
 * sent after an empty page.
 */
package com.solvavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavan.adapters.CategoryAdapter;
import com.solvavan.callback.AlbumPickListener;
import com.solvavan.model.Category;
import com.solvavan.musicplayer.R;
import com.solvavan.musicplayer.SongByCatActivity;
import com.solvavan.tasks.CategoryListTask;
import com.solvavan.utils.EndlessScrollListener;
import com.solvavan.utils.NetworkListHelper;
import com.solvavan.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * The server's albums in a grid, a page at a time as it scrolls; a tap opens SongByCatActivity with that album's songs.
 * PlaylistFragment and AlbumFragment show the playlists and an artist's albums the same way.
 */
public class AlbumsFragment extends Fragment {
    private NetworkListHelper networkHelper;
    /**
     * Shared by reference with the adapter; the only change to it is addAll in load().
     */
    private final ArrayList<Category> items = new ArrayList<>();
    private CategoryAdapter adapter;
    private RecyclerView recyclerView;
    private FrameLayout emptyView;
    private CircularProgressBar progressBar;
    /**
     * The next page to request. It grows only after a page with rows, so a retry after an error
     * requests the same page.
     */
    private int page = 1;
    private boolean loading = false, endReached = false;

    protected String method() {
        return "album_list";
    }

    /**
     * The id sent with the request; AlbumFragment sends its artist.
     */
    protected String listId() {
        return "";
    }

    /**
     * The type SongByCatActivity is opened with.
     */
    protected int itemType() {
        return R.string.albums;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);
        networkHelper = new NetworkListHelper(getActivity());
        recyclerView = rootView.findViewById(R.id.rv_cat);
        emptyView = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.pb_cat);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the adapter field when called, so it uses the adapter set after the first
                // page. With 3 columns and 9 items, position 9 (the loading row) takes all 3
                // spans.
                return adapter.isFullSpan(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int nextPage, int totalItemsCount) {
                // The listener's own page number is ignored; the page field is what gets sent.
                if (!loading && !endReached) load();
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                intent.putExtra("type", getString(itemType()));
                // getItem reads the adapter's shown list, which is what the grid displays.
                intent.putExtra("id", adapter.getItem(position).getId());
                intent.putExtra("name", adapter.getItem(position).getName());
                startActivity(intent);
            }
        }));
        load();
        return rootView;
    }

    private void load() {
        // With no network nothing is sent and loading stays false, so a later scroll can try
        // again.
        if (!networkHelper.isNetworkAvailable()) {
            showError(getString(R.string.err_internet_not_conn));
            return;
        }
        loading = true;
        new CategoryListTask(new AlbumPickListener() {
            @Override
            public void onComplete() {
                // Only the first page shows the spinner; later pages rely on the grid's loading
                // row.
                if (items.isEmpty()) progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAlbumsPicked(String status, String auth, String message, ArrayList<Category> list) {
                // A detached fragment has no activity, so the answer is dropped before any view or
                // string is touched.
                if (getActivity() == null) return;
                progressBar.setVisibility(View.GONE);
                loading = false;
                if (!status.equals("1")) {
                    showError(getString(R.string.err_server));
                } else if (auth.equals("-1")) {
                    networkHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                } else if (list.isEmpty()) {
                    endReached = true;
                    // When items are already shown, the loading row is removed instead of showing
                    // an error.
                    if (items.isEmpty()) showError(getString(R.string.err_no_cat_found));
                    else adapter.hideLoadMore();
                } else {
                    page++;
                    items.addAll(list);
                    // The adapter is created with the first page of rows; later pages only notify
                    // it.
                    if (adapter == null) {
                        adapter = new CategoryAdapter(getActivity(), items);
                        recyclerView.setAdapter(adapter);
                    } else adapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        }, networkHelper.getApiRequest(method(), page, listId(), "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", null)).execute();
    }

    private void showError(String message) {
        recyclerView.setVisibility(View.GONE);
        // The retry action calls load again with the same page.
        networkHelper.showEmptyView(emptyView, message, new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }
}
