/*
 * Shows a paged, filterable list of popular songs fetched from the network, and fills the shared
 * play queue in AppConfig when a row is tapped. onCreateView builds the list and starts the first
 * loadSongs call. Each non-empty page is appended to songs, advances page and goes through
 * showSongs, which builds the adapter once and afterwards only notifies it. The scroll listener,
 * the retry button and the filter dialog all call loadSongs again. The loading, refreshing and
 * noMoreData flags decide whether a call happens and how its result is shown. Each reply is tied
 * to the filter it was requested with, so replies that arrive after a filter change are discarded.
 */
package com.solvavan.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavan.adapter.FavoritesAdapter;
import com.solvavan.asynctask.SongListTask;
import com.solvavan.callback.ErrorListener;
import com.solvavan.callback.FolderListener;
import com.solvavan.callback.PositionListener;
import com.solvavan.model.EqualizerChangeEvent;
import com.solvavan.model.PlaylistEvent;
import com.solvavan.model.SongInfo;
import com.solvavan.musicplayer.PlayerService;
import com.solvavan.musicplayer.R;
import com.solvavan.utils.AppConfig;
import com.solvavan.utils.AppEventBus;
import com.solvavan.utils.EndlessScrollListener;
import com.solvavan.utils.NetworkListHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LatestSongsFragment extends Fragment {


    private NetworkListHelper songPlayer;
    private SearchView searchView;
    private FavoritesAdapter adapter;
    /**
     * Backing list given to the adapter; pages are added in place and the adapter is then
     * notified, and a filter change clears it.
     */
    private ArrayList<SongInfo> songs;

    private RecyclerView recyclerView;
    private FrameLayout emptyView;
    private CircularProgressBar progressBar;

    /**
     * Playlist type this list uses in AppConfig.playlistType; it starts as trending and becomes
     * trending_ plus the filter after any filter change, so the initial list and a later-chosen
     * all list count as different queues.
     */
    private String category = "trending";
    /**
     * Must be set before setEmpty runs on an empty list, because setEmpty picks its error layout
     * by comparing this text with the three error strings.
     */
    private String errorMessage;
    private String filter = "all";
    /**
     * Next page to request, starting at 1; it advances only after a non-empty page arrives and
     * goes back to 1 on a filter change.
     */
    private int page = 1;
    /**
     * Index of the checked dialog item, 0 to 4, kept in step with filter.
     */
    private int filterIndex = 0;

    /**
     * Set when a page comes back empty so the scroll listener stops asking for more; cleared by a
     * filter change.
     */
    private Boolean noMoreData = false;
    /**
     * False while the first page of a list loads and true for pages fetched by scrolling; it
     * decides whether showSongs builds or only notifies the adapter, and whether the shared queue
     * is updated.
     */
    private Boolean refreshing = false;
    /**
     * Keeps the scroll listener from starting a second request while one is outstanding; cleared
     * by a reply for the current filter or by the offline branch.
     */
    private Boolean loading = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        setHasOptionsMenu(true);

        // When the helper reports an error, the player service is started with the play action.
        songPlayer = new NetworkListHelper(getActivity(), new ErrorListener() {
            @Override
            public void onError(int what, String message) {
                Intent serviceIntent = new Intent(getActivity(), PlayerService.class);
                serviceIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(serviceIntent);
            }
        });
        songs = new ArrayList<>();

        progressBar = rootView.findViewById(R.id.pb_latest);
        recyclerView = rootView.findViewById(R.id.rv_latest);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        emptyView = rootView.findViewById(R.id.fl_empty);

        // The listener's own page and item count are ignored, and the request uses this fragment's
        // page field instead. The load is posted to the main thread's queue with no delay, so it
        // runs after the current scroll callback returns rather than inside it.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noMoreData && !loading) {
                    loading = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Marks this as a follow-up page, so the reply appends to the existing
                            // adapter instead of replacing it.
                            refreshing = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });

        loadSongs();
        return rootView;
    }

    private void loadSongs() {
        // The filter is captured now so the reply can be checked against whatever filter is in
        // force when it arrives.
        final String requestFilter = filter;
        if (songPlayer.isNetworkAvailable()) {
            new SongListTask(new FolderListener() {
                @Override
                public void onComplete() {
                    // Before the first page, with nothing shown yet, the list and empty view are
                    // hidden and the spinner shown; during later pages the current rows stay
                    // visible.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFolderSongs(String status, String unauth, String message, ArrayList<SongInfo> list) {
                    // Results are dropped when getActivity() returns null or the filter has
                    // changed since they were asked for.
                    if (getActivity() != null && requestFilter.equals(filter)) {
                        // Status 1 is a successful reply and any other status is shown as a server
                        // error. Within a success, an unauth value of -1 shows an error dialog and
                        // leaves songs and page unchanged.
                        if (status.equals("1")) {
                            if (unauth.equals("-1")) {
                                songPlayer.showErrorDialog(
                                        getString(R.string.error_unauth_access),
                                        message
                                );
                            } else if (list.size() != 0) {
                                songs.addAll(list);

                                // When this list is the one playing, the queue gets the newly loaded songs too
                                if (refreshing && AppConfig.playlistType.equals(category)) {
                                    AppConfig.playlistSongs.clear();
                                    AppConfig.playlistSongs.addAll(songs);
                                    try {
                                        // The sticky event carries empty strings and a null list,
                                        // and subscribers that register later still receive it;
                                        // any exception from posting is printed and ignored.
                                        AppEventBus.getBus().postSticky(new PlaylistEvent("", "", null));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Example: page 1 arrives with songs, page becomes 2, and the next
                                // scroll-triggered request asks for page 2.
                                page++;
                                showSongs();
                            } else {
                                // An empty page ends paging. If earlier pages are already in
                                // songs, setEmpty keeps the list visible and shows no error view;
                                // only an empty first page shows the no-data layout.
                                noMoreData = true;
                                errorMessage = getString(R.string.err_no_songs_found);
                                setEmpty();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            setEmpty();
                        }
                        // The spinner is hidden and loading is cleared for every reply that passes
                        // the filter check, whichever branch ran.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, songPlayer.getApiRequest(
                    "popular_songs",
                    page,
                    "",
                    "",
                    "",
                    filter,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    null))
                    .execute();
        } else {
            // With no network nothing is requested and page stays the same, so the retry button
            // asks for that same page again.
            errorMessage = getString(R.string.err_internet_not_conn);
            setEmpty();
            loading = false;
        }
    }

    private void showSongs() {
        // The first page builds the adapter over songs; later pages only call adapter.notifyDataSetChanged() on the
        // existing adapter.
        if (!refreshing) {
            adapter = new FavoritesAdapter(getActivity(), songs, new PositionListener() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onItemClicked(int position) {
                    // The shared queue is replaced only when its type differs from this category.
                    // A tap in the same category keeps the existing queue, which scroll loads keep
                    // in step with songs, and only the play position changes.
                    AppConfig.isOnline = true;
                    if (!AppConfig.playlistType.equals(category)) {
                        AppConfig.playlistSongs.clear();
                        AppConfig.playlistSongs.addAll(songs);
                        AppConfig.playlistType = category;
                        AppConfig.isNewPlaylist = true;
                    }
                    AppConfig.playPosition = position;
                    songPlayer.handleItemClick(position, "");
                }
            }, "online");
            recyclerView.setAdapter(adapter);
            // Here songs is non-empty, so setEmpty only shows the list and hides the empty view.
            setEmpty();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the list when songs has rows. Otherwise it rebuilds the empty view with the layout
     * that matches errorMessage, sets the message text, and wires the retry button to call
     * loadSongs with the current page and filter.
     */
    public void setEmpty() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Earlier error views are removed first, so repeated failures leave exactly one in the
            // frame.
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = null;
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                view = inflater.inflate(R.layout.layout_err_server, null);
            }

            ((TextView) view.findViewById(R.id.tv_empty_msg))
                    .setText(errorMessage);
            view.findViewById(R.id.btn_empty_try)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadSongs();
                        }
                    });

            emptyView.addView(view);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before inflating, so only this fragment's search and filter items
        // remain.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        // The filter item comes from the same menu resource and is made visible here.
        menu.findItem(R.id.menu_filter).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to the SearchView; filtering happens as the
            // text changes.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering runs only once an adapter exists and the search field is expanded; the
            // change is reported as handled either way.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_filter) {
            showFilterDialog();
        }
        // Every item, including the filter item, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void showFilterDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.ThemeDialog);
        alertDialog.setTitle(getString(R.string.filter));
        String[] items = {
                getString(R.string.all),
                getString(R.string.male),
                getString(R.string.female),
                getString(R.string.duet),
                getString(R.string.group)
        };
        // Tapping the item that is already checked does nothing and leaves the dialog open.
        alertDialog.setSingleChoiceItems(items, filterIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (filterIndex != which) {
                    // Example: choosing index 2 sets filter to female, filterIndex to 2 and
                    // category to trending_female, then reloads from page 1.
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
                        case 3:
                            filter = "duet";
                            break;
                        case 4:
                            filter = "group";
                            break;
                    }
                    filterIndex = which;
                    category = "trending_" + filter;

                    // Start over from the first page with the new filter
                    page = 1;
                    // With refreshing false the next result builds a new adapter, and with songs
                    // empty onComplete shows the spinner again.
                    refreshing = false;
                    noMoreData = false;
                    // Rows are cleared and the adapter is notified before the new request, so the
                    // old filter's rows disappear at once.
                    songs.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // A reply still in flight for the old filter is dropped by the filter check in
                    // loadSongs, so only this request fills the list.
                    loadSongs();

                    dialog.dismiss();
                }
            }
        });
        alertDialog.create().show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregistration in onStop().
        AppEventBus.getBus().register(this);
    }

    @Override
    public void onStop() {
        AppEventBus.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Sticky, so an event posted while this fragment was stopped is delivered at the next
     * registration in onStart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEqualizerChange(EqualizerChangeEvent equalizerChangeEvent) {
        try {
            // Every row is rebound after an equalizer change; any exception here is printed and
            // ignored, and the event is still removed.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removing the sticky event keeps it from being delivered again at the next registration.
        AppEventBus.getBus().removeStickyEvent(equalizerChangeEvent);
    }
}
