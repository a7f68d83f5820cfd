/*
 * Hosts DeviceSongsFragment, which reuses FavoritesFragment's list and playback but fills it from
 * PlaylistRepository.getDeviceSongs and marks the songs as offline.
 */
package com.solvavan.musicplayer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solvavan.fragments.FavoritesFragment;
import com.solvavan.model.SongInfo;
import com.solvavan.utils.PlaylistRepository;

import java.util.ArrayList;

/**
 * The device's music library (MediaStore); a tap plays the song's file.
 */
public class OfflineMusicActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.music_library);
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, new DeviceSongsFragment()).commit();
    }

    /**
     * Public and static so the fragment manager can recreate it without an enclosing activity
     * instance.
     */
    public static class DeviceSongsFragment extends FavoritesFragment {
        @Override
        protected String list() {
            return "device";
        }

        @Override
        protected boolean online() {
            return false;
        }

        @Override
        protected ArrayList<SongInfo> loadSongs() {
            return PlaylistRepository.getDeviceSongs(getActivity());
        }
    }
}
