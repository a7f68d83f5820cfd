/*
 * Shows recently played songs read from the local PlaylistRepository, and fills the shared play
 * queue in AppConfig when a row is tapped. onCreateView sets up the list and starts one background
 * read. When that read finishes, onPostExecute builds the adapter over songs and calls setEmpty.
 * There is no paging or reload, so the list shows the store as it was when the view was created.
 * Search filtering and equalizer refreshes act on the adapter and change nothing on screen until
 * it exists.
 */
package com.solvavan.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavan.adapter.FavoritesAdapter;
import com.solvavan.callback.ErrorListener;
import com.solvavan.callback.PositionListener;
import com.solvavan.model.EqualizerChangeEvent;
import com.solvavan.model.SongInfo;
import com.solvavan.musicplayer.PlayerService;
import com.solvavan.musicplayer.R;
import com.solvavan.utils.AppConfig;
import com.solvavan.utils.AppEventBus;
import com.solvavan.utils.NetworkListHelper;
import com.solvavan.utils.PlaylistRepository;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecentSongsFragment extends Fragment {

    private NetworkListHelper songPlayer;
    private PlaylistRepository recentStore;
    /**
     * Filled once by the background read and never cleared; the adapter and the queue comparison
     * in onItemClicked both use it.
     */
    private ArrayList<SongInfo> songs;

    private RecyclerView recyclerView;
    private FrameLayout emptyView;
    private SearchView searchView;
    private FavoritesAdapter adapter;

    /**
     * Playlist type this list uses in AppConfig.playlistType; it never changes in this fragment.
     */
    private String category = "recent";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recent_songs, container, false);
        setHasOptionsMenu(true);

        recentStore = new PlaylistRepository(getActivity());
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

        emptyView = rootView.findViewById(R.id.fl_empty);
        recyclerView = rootView.findViewById(R.id.rv_recent);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        // Recent songs are read from the local store off the main thread
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... strings) {
                // songs is filled on the worker thread before any adapter is built over it, and
                // the read is capped at AppConfig.recentLimit.
                songs.addAll(recentStore.getRecentSongs(true, AppConfig.recentLimit));
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // Nothing is shown when getActivity() returns null by the time the read finishes.
                if (getActivity() != null) {
                    adapter = new FavoritesAdapter(getActivity(), songs, new PositionListener() {
                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onItemClicked(int position) {
                            AppConfig.isOnline = true;
                            // The shared queue is replaced only when it came from another
                            // category or holds other songs; otherwise only the play position changes.
                            if (!AppConfig.playlistType.equals(category) || !AppConfig.playlistSongs.equals(songs)) {
                                AppConfig.playlistSongs.clear();
                                AppConfig.playlistSongs.addAll(songs);
                                AppConfig.playlistType = category;
                                AppConfig.isNewPlaylist = true;
                            }
                            // Example: tapping row 3 when the queue already holds these songs, in
                            // order, under recent only sets playPosition to 3 before playback
                            // starts.
                            AppConfig.playPosition = position;
                            songPlayer.handleItemClick(position, "");
                        }
                    }, "online");
                    recyclerView.setAdapter(adapter);
                    // setEmpty then chooses between showing the list and the no-data view.
                    setEmpty();
                }
                super.onPostExecute(s);
            }
        }.execute();

        return rootView;
    }

    /**
     * With rows, only the list is shown; with none, a fresh no-data layout is inflated into the
     * emptied frame and keeps the layout's own message text.
     */
    public void setEmpty() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.layout_err_nodata, null);
            // The retry button is hidden because this fragment has no reload path.
            view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);

            emptyView.addView(view);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        // Only the search item is wired here; unlike the popular-songs list, no filter item is
        // made visible.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering applies only once the adapter exists and the search field is expanded.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        AppEventBus.getBus().register(this);
    }

    @Override
    public void onStop() {
        AppEventBus.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Sticky, so an equalizer change posted while this fragment was stopped arrives at the next
     * onStart; with no adapter yet, only the event is removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEqualizerChange(EqualizerChangeEvent equalizerChangeEvent) {
        if (adapter != null) adapter.notifyDataSetChanged();
        AppEventBus.getBus().removeStickyEvent(equalizerChangeEvent);
    }
}
