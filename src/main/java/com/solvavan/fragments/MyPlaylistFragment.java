/*
 * Lists the playlists kept by PlaylistRepository and lets the user add one. The playlists list is
 * shared with the adapter and refilled in place by showPlaylists. That happens on every onResume
 * and after a successful save, so the rows follow the repository. A tap passes the playlist's id
 * to Add2OfflinePlaylistActivity, and returning from it resumes the fragment and reloads the list.
 */
package com.solvavan.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavan.adapter.PlaylistAdapter;
import com.solvavan.callback.PositionListener;
import com.solvavan.model.PlaylistEvent;
import com.solvavan.musicplayer.Add2OfflinePlaylistActivity;
import com.solvavan.musicplayer.R;
import com.solvavan.utils.NetworkListHelper;
import com.solvavan.utils.PlaylistRepository;

import java.util.ArrayList;

/**
 * The offline playlists; the menu makes one from a typed name, and a tap opens
 * Add2OfflinePlaylistActivity to add songs to it.
 */
public class MyPlaylistFragment extends Fragment {
    private final ArrayList<PlaylistEvent> playlists = new ArrayList<>();
    private PlaylistRepository repository;
    private RecyclerView recyclerView;
    private FrameLayout emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recent_songs, container, false);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);
        repository = new PlaylistRepository(getActivity());
        emptyView = rootView.findViewById(R.id.fl_empty);
        recyclerView = rootView.findViewById(R.id.rv_recent);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new PlaylistAdapter(getActivity(), playlists, new PositionListener() {
            @Override
            public void onItemClicked(int position) {
                Intent intent = new Intent(getActivity(), Add2OfflinePlaylistActivity.class);
                // position indexes the same list the adapter shows, so the id matches the tapped
                // row.
                intent.putExtra("pid", playlists.get(position).getId());
                startActivity(intent);
            }

            @Override
            public void onComplete() {
            }
        }, true));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        showPlaylists();
    }

    private void showPlaylists() {
        // Cleared and refilled rather than replaced, because the adapter keeps a reference to this
        // list object.
        playlists.clear();
        playlists.addAll(repository.getPlaylists(false));
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.setVisibility(playlists.isEmpty() ? View.GONE : View.VISIBLE);
        // Either the list or the empty view is visible, never both; the empty view gets no retry
        // action here.
        if (playlists.isEmpty())
            new NetworkListHelper(getActivity()).showEmptyView(emptyView, getString(R.string.err_no_playlist_found), null);
        else emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the activity or other fragments, so only this fragment's playlist
        // menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_playlist, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add_playlist) {
            // Final so the dialog's click listener can read the typed name when Save is pressed.
            final EditText name = new EditText(getActivity());
            name.setHint(R.string.playlist_name);
            new AlertDialog.Builder(getActivity(), R.style.ThemeDialog)
                    .setTitle(R.string.new_playlist)
                    .setView(name)
                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A false result from addPlaylist leaves the list as it is and shows
                            // the cannot-be-empty message; a true one reloads the rows so the new
                            // playlist appears.
                            if (repository.addPlaylist(name.getText().toString())) showPlaylists();
                            else Toast.makeText(getActivity(), R.string.cannot_empty, Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            // True marks the add item as handled; other items go on to the default handling.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
