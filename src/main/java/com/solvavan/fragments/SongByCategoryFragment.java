/*
 * Lists online songs page by page for a chosen filter (all, male, female, duet or group), with a
 * filter dialog, a search box and an empty-state view. loadSongs sends the all_songs request for
 * pageNumber and pendingFilter. Its callback either appends the page, advances pageNumber and
 * binds the adapter, or records an error for setEmpty. Scrolling near the end adds a null
 * placeholder row and loads the next page with appending set, while a new filter clears the list
 * and starts again at page one. Tapping a song copies the list into AppConfig as the playlist when
 * the playing list came from another filter, and later pages keep that copy current.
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
import androidx.fragment.app.FragmentTransaction;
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

public class SongByCategoryFragment extends Fragment {


    private RecyclerView songList;
    private FavoritesAdapter songAdapter;
    private ArrayList<SongInfo> songs;
    private NetworkListHelper networkHelper;
    private CircularProgressBar loadingBar;
    private FrameLayout emptyContainer;

    /**
     * Filter the shown list belongs to; compared with AppConfig.playlistType to tell whether the
     * player's list is this one.
     */
    private String currentFilter = "all";
    /**
     * Must hold one of the three message strings setEmpty compares before setEmpty runs on an
     * empty list.
     */
    private String errorMessage;
    /**
     * Filter sent with each request; a reply is used only if this still equals the filter it was
     * sent with.
     */
    private String pendingFilter = "all";

    /**
     * Next page to request; starts at 1 and grows by one after each non-empty page.
     */
    private int pageNumber = 1;
    /**
     * Checked item of the filter dialog, 0 to 4 in the order all, male, female, duet, group.
     */
    private int filterIndex = 0;

    /**
     * Set when a page comes back empty; stops scroll loads until a filter change resets it.
     */
    private Boolean endReached = false;
    /**
     * True for scroll loads: the reply then drops the placeholder row and refreshes the existing
     * adapter instead of replacing it.
     */
    private Boolean appending = false;
    /**
     * Guards against starting a second scroll load while one is pending.
     */
    private Boolean loading = false;


    private void loadSongs()
    {
        // Captured so the callback can tell whether the filter changed while the request was out.
        final String requestFilter = pendingFilter;
        if (networkHelper.isNetworkAvailable())
        {
            FolderListener songListener = new FolderListener() {
                @Override
                public void onComplete() {

                    // A scroll load put a null placeholder at the end; it is removed before the
                    // page is added.
                    if (appending) {
                        songs.remove(songs.size() - 1);

                        // After the removal, songs.size() is the index the placeholder had.
                        songAdapter.notifyItemRemoved(songs.size());
                    }
                    // While nothing is listed, the spinner takes the place of both the list and
                    // the empty view.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        songList.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFolderSongs(String status, String auth, String message, ArrayList<SongInfo> list) {

                    // Results can arrive after the fragment is detached, when getString would
                    // throw, or after the filter changed, so the response is dropped.
                    if (getActivity() == null || !requestFilter.equals(pendingFilter)) {
                        return;
                    }

                    // Status 1 means the server answered; an auth of -1 then shows an access error
                    // dialog and leaves the list as it was.
                    if (status.equals("1")) {
                        if (auth.equals("-1")) {
                            networkHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                        } else {
                            if (list.size() != 0) {
                                songs.addAll(list);

                                // When the list being paged is the one the player uses, the global
                                // playlist is replaced with the longer list, and a sticky
                                // PlaylistEvent also reaches subscribers that register later.
                                if (appending && AppConfig.playlistType.equals(currentFilter)) {
                                    AppConfig.playlistSongs.clear();
                                    AppConfig.playlistSongs.addAll(songs);
                                    try {
                                        AppEventBus.getBus().postSticky(new PlaylistEvent("", "", null));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Only a non-empty page advances the page, so a retry after an
                                // error asks for the same page.
                                pageNumber++;
                                bindAdapter();
                            } else {
                                // An empty page ends paging: on page one setEmpty shows the
                                // no-songs view, on later pages the list is non-empty and stays
                                // visible.
                                endReached = true;
                                errorMessage = getString( R.string.err_no_songs_found);
                                setEmpty();
                            }
                        }
                    } else {
                        errorMessage = getString( R.string.err_server);
                        setEmpty();
                    }

                    // The spinner is hidden after every handled reply, the auth error included.
                    loadingBar.setVisibility(View.GONE);
                    loading = false;
                }
            };
            // The page and filter are read as the request is built, so later changes do not alter
            // a request already sent.
            SongListTask songTask = new SongListTask(songListener, networkHelper.getApiRequest("all_songs", pageNumber, "", "", "", pendingFilter, "", "", "", "", "", "", "", "", "", "", "", null));
            songTask.execute();
         }
        else {
            // A scroll load drops its placeholder row, so the next scroll can ask again.
            if (appending) {
                songs.remove(songs.size() - 1);
                songAdapter.notifyItemRemoved(songs.size());
            }
            loading = false;
            // Clearing loading here lets the next scroll, or the retry button, try again once the
            // network is back.
            errorMessage = getString(R.string.err_internet_not_conn);
            setEmpty();
        }
    }
    /**
     * Builds a new adapter for a first page or a new filter and lets setEmpty show the list; after
     * a scroll load the current adapter is refreshed over the grown list.
     */
    private void bindAdapter() {
        if (!appending) {
            songAdapter = new FavoritesAdapter(getActivity(), songs, new PositionListener() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onItemClicked(int position) {
                    AppConfig.isOnline = true;
                    // The list is copied only when the player holds another filter's list; a tap
                    // within the same filter just moves the play position.
                    if (!AppConfig.playlistType.equals(currentFilter)) {
                        AppConfig.playlistSongs.clear();
                        AppConfig.playlistSongs.addAll(songs);
                        AppConfig.playlistType = currentFilter;
                        AppConfig.isNewPlaylist = true;
                    }
                    AppConfig.playPosition = position;
                    // The tapped position reaches the helper both through AppConfig.playPosition
                    // and as the argument.
                    networkHelper.handleItemClick(AppConfig.playPosition, "");

                }
            },"online");
            songList.setAdapter(songAdapter);
            setEmpty();

        } else
            songAdapter.notifyDataSetChanged();
    }
    private void showFilterDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity(),R.style.ThemeDialog);

        b.setTitle(getString(R.string.filter));


        // Entries must stay in the order of the switch below, index 0 to 4.
        String[] filterList = new String[]{getString(R.string.all), getString(R.string.male), getString(R.string.female),getString(R.string.duet), getString(R.string.group)};

        b.setSingleChoiceItems(filterList, filterIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Picking the item already checked does nothing, and the dialog stays open because
                // dismiss is inside this branch.
                if (filterIndex != which) {

                    switch (which) {
                        case 0:
                            pendingFilter = "all";
                            break;
                        case 1:
                            pendingFilter = "male";
                            break;
                        case 2:
                            pendingFilter = "female";
                            break;
                        case 3:
                            pendingFilter = "duet";
                            break;
                        case 4:
                            pendingFilter = "group";
                            break;
                    }

                    filterIndex = which;
                    // Both fields take the new filter: pendingFilter for the request and its reply
                    // check, currentFilter for the playlist check.
                    currentFilter = pendingFilter;
                    // Starts again from page one, with a fresh adapter and paging allowed again.
                    pageNumber = 1;
                    appending = false;
                    endReached = false;

                    // Clearing before the load makes onComplete see an empty list and show the
                    // spinner. The notify keeps the adapter from drawing rows that are gone.
                    songs.clear();
                    if (songAdapter != null)
                        songAdapter.notifyDataSetChanged();

                    loadSongs();


                    dialog.dismiss();
                }
            }
        });


        AlertDialog dialog = b.create();
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View parentView = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        // Whatever error the helper reports, this listener answers by sending the play action to
        // PlayerService.
        networkHelper = new NetworkListHelper(getActivity(), new ErrorListener() {
            @Override
            public void onError(int errorCode, String message) {
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });

        songs = new ArrayList<>();

        emptyContainer = (FrameLayout) parentView.findViewById(R.id.fl_empty);
        loadingBar = (CircularProgressBar) parentView.findViewById(R.id.pb_song_by_cat);
        songList=(RecyclerView)parentView.findViewById(R.id.rv_song_by_cat);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        // Tells the RecyclerView that its own size does not change when items change.
        songList.setHasFixedSize(true);

        songList.addOnScrollListener(new EndlessScrollListener(layoutManager) {

            // The page argument is ignored; pageNumber decides what is requested.
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                // Paging stops once a page comes back empty, and no second request starts while
                // one is in flight. Only a handled reply or a load without network clears loading.
                if (!endReached && !loading) {

                    loading = true;
                    // A null entry is appended as the placeholder for the loading row. loadSongs
                    // removes it again in onComplete, because appending is set to true before that
                    // load runs.
                    songs.add(null);

                    songAdapter.notifyItemInserted(songs.size() - 1);

                    Handler handler = new Handler();

                    // Posted with no delay, the load runs after this scroll callback returns, and
                    // appending becomes true only then.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            appending = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });

        // First load: page 1 with the all filter.
        loadSongs();

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        return parentView;
    }

    public void setEmpty() {
        // Shows the list when it has rows, otherwise an error view chosen by errorMessage.
        if (songs.size() > 0) {

            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);

        } else {
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Old error views are removed, so a retry does not stack a second one.
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = null;

            // Messages are matched by their text; each caller reaching this branch has just set
            // errorMessage to one of these three.
            if (errorMessage.equals(getString( R.string.err_no_songs_found)))
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            else if (errorMessage.equals(getString(R.string.err_internet_not_conn)))
                view = inflater.inflate(R.layout.layout_err_internet, null);
            else if (errorMessage.equals(getString( R.string.err_server)))
                view = inflater.inflate(R.layout.layout_err_server, null);

            TextView txtEmptyMsg = (TextView) view.findViewById(R.id.tv_empty_msg);
            txtEmptyMsg.setText(errorMessage);

            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry asks again for the current pageNumber and pendingFilter.
                    loadSongs();
                }
            });

            emptyContainer.addView(view);
        }
    }
    // Remove inapplicable menu items
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops items added by others before inflating this fragment's search and filter menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchViewItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(searchViewItem, 9);
        SearchView mSearchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        mSearchView.setOnQueryTextListener(queryListener);
        MenuItem item = menu.findItem(R.id.menu_filter);

        // Makes the filter item visible whatever its state in the inflated menu.
        item.setVisible(true);
    }


    // Handle item selection
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_filter) {
            showFilterDialog();
        }
        // Every item, the filter one included, still goes on to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscriptions last from onStart to onStop; a sticky event posted while stopped is
        // delivered on the next register.
        AppEventBus.getBus().register(this);
    }

    @Override
    public void onStop() {
        AppEventBus.getBus().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEqualizerChange(EqualizerChangeEvent event) {
        // An equalizer change redraws every row.
        if (songAdapter != null)
            songAdapter.notifyDataSetChanged();
        // Removing the sticky event keeps it from being delivered again on the next onStart.
        AppEventBus.getBus().removeStickyEvent(event);
    }


    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {

            // Typing alone does nothing; only a submit starts a search.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Only spaces are encoded: "love song" becomes "love%20song".
            AppConfig.searchText= s.replace(" ", "%20");
            SearchResultsFragment searchFragment= new SearchResultsFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // This fragment is hidden rather than removed, and the back stack entry lets Back
            // remove the search fragment and show this one again.
            transaction.hide(SongByCategoryFragment.this);
            transaction.add(R.id.fragment, searchFragment, getString(R.string.search));
            transaction.addToBackStack(getString(R.string.search));
            transaction.commit();
            return false;
        }
    };

}
