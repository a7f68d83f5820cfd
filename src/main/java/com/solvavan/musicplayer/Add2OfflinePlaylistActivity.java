/*
 * Screen for choosing a source of songs to add to the playlist whose id arrives in the "pid"
 * extra. It lists the repository's playlists in a two-column grid and also offers local and recent
 * entries. Each of these three choices starts SelectSongActivity with that pid and a type string,
 * and a chosen playlist also adds "play_id". The list object is shared with the adapter, loaded in
 * onCreate and refilled in place on every resume after the first, while showEmptyState switches
 * between the grid and a no-playlist message.
 */
package com.solvavan.musicplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavan.adapter.PlaylistAdapter;
import com.solvavan.callback.PositionListener;
import com.solvavan.model.PlaylistEvent;
import com.solvavan.utils.NetworkListHelper;
import com.solvavan.utils.PlaylistRepository;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Add2OfflinePlaylistActivity extends AppCompatActivity {

    @SuppressWarnings("FieldCanBeLocal")
    PlaylistAdapter adapter;
    Toolbar toolbar;
    FrameLayout emptyContainer;
    String playlistId = "";
    LinearLayout localButton;
    LinearLayout recentButton;
    RecyclerView recyclerView;
    PlaylistRepository playlistRepo;
    ArrayList<PlaylistEvent> playlists;
    NetworkListHelper themeHelper;

    /**
     * Picks the grid or the empty message from the current list size; the empty branch clears old
     * children before inflating the message, so repeated calls do not stack copies.
     */
    private void showEmptyState() {
        if (playlists.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView tvEmpty = view.findViewById(R.id.tv_empty_msg);
            tvEmpty.setText(getString(R.string.err_no_playlist_found));
            // The retry button in the no-data layout is hidden, so only the message shows.
            view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(view);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the library can apply its fonts to views
        // inflated in this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_2_off_playlist);

        // Without a "pid" extra this is null, which replaces the "" default and is then sent in
        // every SelectSongActivity intent.
        playlistId = getIntent().getStringExtra("pid");
        playlistRepo = new PlaylistRepository(this);
        themeHelper = new NetworkListHelper(this);
        themeHelper.applyStatusBar(getWindow());
        themeHelper.applyNavigationBar(getWindow());

        toolbar = findViewById(R.id.toolbar_add_2_offplay);
        toolbar.setTitle(getString(R.string.add_songs));
        setSupportActionBar(toolbar);
        // Works only after setSupportActionBar above; the up arrow it enables is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        playlists = new ArrayList<>();
        // Filled before the adapter is created and before showEmptyState checks the size.
        playlists.addAll(playlistRepo.getPlaylists(false));
        emptyContainer = findViewById(R.id.fl_empty);
        localButton = findViewById(R.id.ll_local);
        recentButton = findViewById(R.id.ll_recent);
        recyclerView = findViewById(R.id.rv_add_2_offplay);
        GridLayoutManager gridManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        localButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three click handlers differ only in the "type" resource string, plus
                // "play_id" for a chosen playlist.
                Intent intent = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                intent.putExtra("pid", playlistId);
                intent.putExtra("type", getString(R.string.songs));
                startActivity(intent);
            }
        });

        recentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                intent.putExtra("pid", playlistId);
                intent.putExtra("type", getString(R.string.recent));
                startActivity(intent);
            }
        });

        adapter = new PlaylistAdapter(this, playlists, new PositionListener() {
            @Override
            public void onItemClicked(int position) {
                Intent intent = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                intent.putExtra("pid", playlistId);
                intent.putExtra("type", getString(R.string.playlist));
                // The position indexes this activity's list, the same object the adapter was built
                // with; onResume refills that object, so positions and entries stay in step.
                intent.putExtra("play_id", playlists.get(position).getId());
                startActivity(intent);
            }

            // Required by PositionListener; this screen does nothing on completion.
            @Override
            public void onComplete() {

            }
        }, false);
        recyclerView.setAdapter(adapter);
        // Runs once, after the adapter is set; an empty repository shows the no-playlist message
        // instead of the grid.
        showEmptyState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home id belongs to the toolbar's up arrow, which acts like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * False until the first onResume, which follows onCreate.
     */
    Boolean resumed = false;

    // The list is loaded in onCreate, so only later resumes reload it.
    @Override
    protected void onResume() {
        if (resumed) {
            // Refilled in place so the object handed to the adapter stays the same before
            // notifyDataSetChanged redraws it.
            playlists.clear();
            playlists.addAll(playlistRepo.getPlaylists(false));
            adapter.notifyDataSetChanged();
        } else resumed = true;
        super.onResume();
    }
}
