/*
 * Shows a paged, three-column grid of artists fetched from the server, with a gender filter and a
 * search box. onCreateView wires the grid and scroll listener and then calls loadArtists. Each
 * reply either appends a page to artists and goes through bindAdapter, or sets errorMessage and
 * goes through updateEmptyState, which swaps in an error view with a retry button. The flags
 * loading, appending and endReached, together with pageNumber and filter, are shared by the scroll
 * listener, the reply callback and the filter dialog, and the dialog resets them before reloading.
 * Tapping an artist or submitting a search adds another fragment and hides this one rather than
 * removing it.
 */
package com.solvavan.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavan.adapters.ArtistAdapter;
import com.solvavan.callback.ArtistPickListener;
import com.solvavan.callback.ErrorListener;
import com.solvavan.model.ArtistInfo;
import com.solvavan.musicplayer.MainActivity;
import com.solvavan.musicplayer.R;
import com.solvavan.tasks.ArtistListTask;
import com.solvavan.utils.AppConfig;
import com.solvavan.utils.EndlessScrollListener;
import com.solvavan.utils.NetworkListHelper;
import com.solvavan.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.Serializable;
import java.util.ArrayList;

public class ArtistFragment extends Fragment {
    /**
     * Value sent as the filter argument of the artist_list request. It is kept in step with
     * filterIndex by the filter dialog: 0 is "all", 1 is "male" and 2 is "female".
     */
    private String filter = "all";
    private NetworkListHelper networkHelper;
    /**
     * pageNumber is the next page to request. It starts at 1 and is reset to 1 on a filter change.
     */
    private int pageNumber = 1, filterIndex = 0;
    private ArrayList<ArtistInfo> artists;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private String errorMessage;
    /**
     * loading blocks overlapping page requests from the scroll listener. appending chooses between
     * building a new adapter and refreshing the current one. endReached stops further scroll loads
     * after an empty page.
     */
    private Boolean endReached = false, appending = false, loading = false;
    private ArtistAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);

        networkHelper = new NetworkListHelper(getActivity(), new ErrorListener() {
            @Override
            public void onError(int pos, String msg) {
                // Opens AlbumFragment for the artist at the given position, passing it under the
                // key "item". The cast requires ArtistInfo to implement Serializable, or it throws
                // ClassCastException at this point.
                AlbumFragment albums = new AlbumFragment();
                Bundle extras = new Bundle();
                extras.putSerializable("item", (Serializable) artists.get(pos));
                albums.setArguments(extras);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Hiding instead of replacing keeps this fragment's view, list and paging state
                // alive, so popping the back stack shows the grid as it was.
                fragmentTransaction.hide(ArtistFragment.this);
                fragmentTransaction.add(R.id.fragment, albums, getString(R.string.albums));
                fragmentTransaction.addToBackStack(getString(R.string.albums));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });

        artists = new ArrayList<>();
        progressBar = rootView.findViewById(R.id.pb_cat);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        recyclerView = rootView.findViewById(R.id.rv_cat);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items that adapter.isFullSpan marks take all 3 columns, and the rest take one.
                // The grid only asks for span sizes while laying out adapter items, and
                // bindAdapter assigns adapter before attaching it.
                return adapter.isFullSpan(position) ? layoutManager.getSpanCount() : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The empty string is passed as the second argument for every tap. Only the tapped
                // position reaches the helper.
                networkHelper.handleItemClick(position, "");
            }
        }));

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int p) {
                // Both checks keep one scroll gesture from firing several requests, and stop
                // requests once the server has returned an empty page.
                if (!endReached && !loading) {
                    // Set before posting so that further onLoadMore calls made before the posted
                    // task runs are rejected.
                    loading = true;
                    // A delay of 0 still defers the load to a later turn of the main looper, so
                    // the scroll callback returns before the request starts.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Marks this load as a later page, so bindAdapter refreshes the
                            // existing adapter instead of replacing it.
                            appending = true;
                            loadArtists();
                        }
                    }, 0);
                }
            }
        });

        loadArtists();

        setHasOptionsMenu(true);
        return rootView;
    }

    private void loadArtists() {
        // Captures the filter in effect when the request is made. Together with the check in
        // onArtistsPicked, a reply that arrives after the user picked another filter is dropped.
        final String requestFilter = filter;
        if (networkHelper.isNetworkAvailable()) {
            ArtistListTask listTask = new ArtistListTask(new ArtistPickListener() {
                @Override
                public void onComplete() {
                    // Shows only the spinner while nothing is loaded yet. When a later page is
                    // loading, the grid stays visible and the progress bar is left as it is.
                    if (artists.size() == 0) {
                        artists.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onArtistsPicked(String pStatus, String pAuth, String pMsg, ArrayList<ArtistInfo> artistArrayList) {
                    // The whole reply is ignored when getActivity() returns null or the filter
                    // has changed since it was asked for.
                    if (getActivity() != null && requestFilter.equals(filter)) {
                        if (pStatus.equals("1")) {
                            // "-1" marks an unauthorised request
                            if (pAuth.equals("-1")) {
                                networkHelper.showErrorDialog(getString(R.string.error_unauth_access), pMsg);
                            } else if (artistArrayList.size() != 0) {
                                // Advances only when a page brings items. For example, after pages
                                // 1 and 2 both return artists, pageNumber is 3 and the next scroll
                                // asks for page 3.
                                pageNumber++;
                                artists.addAll(artistArrayList);
                                bindAdapter();
                            } else {
                                // An empty page ends paging for the current filter. Until
                                // showFilterDialog resets it, onLoadMore no longer requests
                                // anything.
                                endReached = true;
                                errorMessage = getString(R.string.err_no_artist_found);
                                // When earlier pages are already in artists, this keeps the grid
                                // shown. The no-data view appears only when the list is empty.
                                updateEmptyState();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        // Runs for every branch of a reply that is not dropped, including the
                        // unauthorised case, so the spinner is hidden and scroll loading is
                        // re-enabled.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, networkHelper.getApiRequest("artist_list", pageNumber, "", "", "",
                    filter, "", "", "", "", "", "", "",
                    "", "", "", "", null));
            // The same pageNumber is passed both into the request built above and as the task
            // argument.
            listTask.execute(String.valueOf(pageNumber));
        } else {
            // With no network no task is started. The no-internet view is shown if the list is
            // empty, and loading is cleared so that a later scroll can try again.
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            loading = false;
        }
    }

    /**
     * The first page, or the first page after a filter change, builds a new adapter over artists.
     * Later pages call adapter.notifyDataSetChanged() on the existing adapter.
     */
    private void bindAdapter() {
        // appending is false on the first load and after a filter change. In both cases a fresh
        // adapter is built over the same artists list.
        if (!appending) {
            adapter = new ArtistAdapter(getActivity(), artists);
            recyclerView.setAdapter(adapter);
            updateEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With items, it shows the grid and hides the empty container. Otherwise it chooses an error
     * layout by comparing errorMessage with the no-data, no-internet and server-error strings. It
     * then fills that layout with the message and a retry button.
     */
    public void updateEmptyState() {
        if (artists.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clears any error view from an earlier call, so repeated failures show one view
            // instead of a stack of them.
            emptyContainer.removeAllViews();
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = null;

            if (errorMessage.equals(getString(R.string.err_no_artist_found))) {
                emptyView = mInflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = mInflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyView = mInflater.inflate(R.layout.layout_err_server, null);
            }
            ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            // Retry calls loadArtists with pageNumber, filter and appending left as they are, so
            // it asks again for the page that failed.
            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadArtists();
                }
            });
            emptyContainer.addView(emptyView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears items already in the menu before inflating the search menu, so this fragment's
        // menu does not pile on top of another one.
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        // The filter item is shown from here, so it is visible in this fragment's menu.
        menu.findItem(R.id.menu_filter).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_filter:
                showFilterDialog();
                break;
        }
        // The filter item opens the dialog and then still falls through to the superclass. Its
        // return value is what this method returns for every item.
        return super.onOptionsItemSelected(item);
    }

    private void showFilterDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.ThemeDialog);
        alertDialog.setTitle(getString(R.string.filter));
        final String[] langList = {getString(R.string.all), getString(R.string.male), getString(R.string.female)};

        // filterIndex preselects the current choice. The list order must match the case numbers
        // below and the filter strings they set.
        alertDialog.setSingleChoiceItems(langList, filterIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tapping the choice that is already selected does nothing, and the dialog stays
                // open.
                if (filterIndex != which) {
                    switch (which) {
                        case 0:
                            filter = "all";
                            break;
                        case 1:
                            filter = "male";
                            break;
                        case 2:
                            filter = "female";
                            break;
                    }
                    filterIndex = which;
                    // Resets paging before loadArtists, because loadArtists reads pageNumber and
                    // filter when it builds the request. The cleared list and the notify call
                    // empty the old grid before the new first page arrives.
                    pageNumber = 1;
                    appending = false;
                    endReached = false;
                    artists.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    loadArtists();
                    dialog.dismiss();
                }
            }
        });
        AlertDialog filterDialog = alertDialog.create();
        // Because tapping the current choice keeps the dialog open, touching outside it is the way
        // to close it without a change.
        filterDialog.setCanceledOnTouchOutside(true);
        filterDialog.show();
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Only spaces are encoded. For example, "rock band" is stored as "rock%20band". The
            // value goes into AppConfig.searchText, and ArtistSearchFragment is created with no
            // arguments bundle.
            AppConfig.searchText = query.replace(" ", "%20");
            ArtistSearchFragment searchFragment = new ArtistSearchFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.hide(ArtistFragment.this);
            fragmentTransaction.add(R.id.fragment, searchFragment, getString(R.string.search_artist));
            fragmentTransaction.addToBackStack(getString(R.string.search_artist));
            fragmentTransaction.commit();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to the SearchView's default handling. A search starts
            // only when the query is submitted.
            return false;
        }
    };
}
