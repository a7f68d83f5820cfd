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

import androidx.appcompat.widget.SearchView;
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

import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists "popular_songs" results for the "trending" category one page at a time as the user
 * scrolls, narrowed by a singer filter chosen from the menu.
 */
public class LatestSongsFragment extends androidx.fragment.app.d {


    private NetworkListHelper songPlayer;
    private SearchView searchView;
    private FavoritesAdapter adapter;
    private ArrayList<SongInfo> songs;

    private RecyclerView recyclerView;
    private FrameLayout emptyView;
    private CircularProgressBar progressBar;

    /**
     * Compared with AppConfig.playlistType to tell whether the playing queue was built from this
     * list.
     */
    private String category = "trending";
    private String errorMessage;
    private String filter = "all";
    /**
     * Next page to request; starts at 1 and advances only after a non-empty page arrives, so a
     * failed or unauthorized response asks for the same page again next time.
     */
    private int page = 1;
    private int filterIndex = 0;

    /**
     * noMoreData stops scroll-triggered loads after an empty page. loading blocks a second request
     * while one is pending. refreshing means a later page is being loaded, so results are added to
     * the existing adapter instead of building a new one.
     */
    private Boolean noMoreData = false;
    private Boolean refreshing = false;
    private Boolean loading = false;


    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        c(true);

        // The arguments are ignored; every call starts PlayerService with ACTION_PLAY.
        songPlayer = new NetworkListHelper(q(), new ErrorListener() {
            @Override
            public void onClick(int what, String message) {
                Intent serviceIntent = new Intent(q(), PlayerService.class);
                serviceIntent.setAction("action.ACTION_PLAY");
                q().startService(serviceIntent);
            }
        });
        songs = new ArrayList<>();

        progressBar = rootView.findViewById(R.id.pb_latest);
        recyclerView = rootView.findViewById(R.id.rv_latest);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(q());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.c());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        emptyView = rootView.findViewById(R.id.fl_empty);

        // The listener's own page count is not used; the fragment's page field decides which page
        // is requested.
        recyclerView.a(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noMoreData && !loading) {
                    // Set before posting so further scroll callbacks that arrive before the post
                    // runs cannot queue extra loads.
                    loading = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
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
        if (songPlayer.isNetworkAvailable()) {
            new SongListTask(new FolderListener() {
                @Override
                public void onStart() {
                    // Only a load into an empty list hides the list and shows the spinner; later
                    // pages load while the current rows stay visible.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String status, String unauth, String message, ArrayList<SongInfo> list) {
                    // Results are dropped when q() returns null.
                    if (q() != null) {
                        if (status.equals("1")) {
                            // An unauthorized response only shows the dialog; no songs are added
                            // and page stays the same.
                            if (unauth.equals("-1")) {
                                songPlayer.showUnauthorizedDialog(
                                        a(R.string.error_unauth_access),
                                        message
                                );
                            } else if (list.size() != 0) {
                                // songs is the list the adapter was built over, so appending here
                                // is what puts new rows into the list.
                                songs.addAll(list);

                                // When this list is the one playing, the queue gets the newly loaded songs too
                                if (refreshing && AppConfig.playlistType.equals(category)) {
                                    AppConfig.playlistSongs.clear();
                                    AppConfig.playlistSongs.addAll(songs);
                                    try {
                                        AppEventBus.getBus().d(new PlaylistEvent("", "", null));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                page++;
                                showSongs();
                            } else {
                                // An empty page ends paging until the filter changes; the no-data
                                // view appears only if nothing was loaded before.
                                noMoreData = true;
                                errorMessage = a(R.string.err_no_songs_found);
                                setEmpty();
                            }
                        } else {
                            errorMessage = a(R.string.err_server);
                            setEmpty();
                        }
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, songPlayer.buildRequest(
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
            // No request is made while offline; the error view's retry button calls loadSongs
            // again with the same page and filter.
            errorMessage = a(R.string.err_internet_not_conn);
            setEmpty();
        }
    }

    private void showSongs() {
        // The first page builds the adapter over songs; later pages only call adapter.c() on the
        // existing adapter.
        if (!refreshing) {
            adapter = new FavoritesAdapter(q(), songs, new PositionListener() {
                @Override
                public void onUpdate() {

                }

                @Override
                public void onClick(int position) {
                    AppConfig.isOnline = true;
                    // The shared queue is replaced only when it came from another category;
                    // otherwise its contents stay as they are and only the position changes.
                    if (!AppConfig.playlistType.equals(category)) {
                        AppConfig.playlistSongs.clear();
                        AppConfig.playlistSongs.addAll(songs);
                        AppConfig.playlistType = category;
                        AppConfig.isNewPlaylist = true;
                    }
                    AppConfig.playPosition = position;
                    songPlayer.handleSongClick(position, "");
                }
            }, "online");
            recyclerView.setAdapter(adapter);
            setEmpty();
        } else {
            adapter.c();
        }
    }

    /**
     * With an empty list, errorMessage has to hold one of the three error strings, because the
     * layout is picked by comparing against them.
     */
    public void setEmpty() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Cleared first so repeated calls do not stack one error view on another.
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) o()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = null;
            if (errorMessage.equals(a(R.string.err_no_songs_found))) {
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(a(R.string.err_internet_not_conn))) {
                view = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(a(R.string.err_server))) {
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
    public void a(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        androidx.core.h.g.a(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        menu.findItem(R.id.menu_filter).setVisible(true);
        super.a(menu, inflater);
    }

    SearchView.c queryListener = new SearchView.c() {
        @Override
        public boolean a(String query) {
            return false;
        }

        @Override
        public boolean b(String newText) {
            if (adapter != null && !searchView.c()) {
                adapter.getFilter().filter(newText);
                adapter.c();
            }
            return true;
        }
    };

    @Override
    public boolean a(MenuItem item) {
        if (item.getItemId() == R.id.menu_filter) {
            showFilterDialog();
        }
        return super.a(item);
    }

    private void showFilterDialog() {
        androidx.appcompat.app.d.a_2 alertDialog = new androidx.appcompat.app.d.a_2(q(), R.style.ThemeDialog);
        alertDialog.a(a(R.string.filter));
        String[] items = {
                a(R.string.all),
                a(R.string.male),
                a(R.string.female),
                a(R.string.duet),
                a(R.string.group)
        };
        alertDialog.a(items, filterIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing the entry that is already selected does nothing and leaves the dialog
                // open.
                if (filterIndex != which) {
                    // Cases follow the order of items above (0 all, 1 male, 2 female, 3 duet, 4
                    // group); changing one means changing the other.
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

                    // Start over from the first page with the new filter
                    page = 1;
                    // With refreshing false the next result builds a new adapter, and with songs
                    // empty onStart shows the spinner again.
                    refreshing = false;
                    noMoreData = false;
                    songs.clear();
                    if (adapter != null) {
                        adapter.c();
                    }
                    loadSongs();

                    dialog.dismiss();
                }
            }
        });
        alertDialog.b().show();
    }

    @Override
    public void g() {
        super.g();
        // Registration here is paired with unregistration in h().
        AppEventBus.getBus().a(this);
    }

    @Override
    public void h() {
        AppEventBus.getBus().b(this);
        super.h();
    }

    @org.greenrobot.eventbus.m(a = ThreadMode.MAIN, b = true)
    public void onEquilizerChange(EqualizerChangeEvent equalizerChangeEvent) {
        try {
            // adapter stays null until the first non-empty page arrives, which this try covers.
            adapter.c();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppEventBus.getBus().e(equalizerChangeEvent);
    }
}
