/*
 * Hosts a HomeFragment subclass whose request and queue tag come from the launching intent's type,
 * id and name extras.
 */
package com.solvavan.musicplayer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solvavan.fragments.HomeFragment;

/**
 * The songs of one category, album or playlist (extras type, id and name); a tap plays them.
 */
public class SongByCatActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("name"));
        // On re-creation the fragment manager restores the fragment itself, so it is added only on
        // a first start.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, new SongsFragment()).commit();
    }

    public static class SongsFragment extends HomeFragment {
        @Override
        protected String request(int page) {
            String type = getActivity().getIntent().getStringExtra("type");
            // The localized type label maps to the server's type: albums to "album", playlist to
            // "playlist", anything else to "category".
            String serverType = type.equals(getString(R.string.albums)) ? "album"
                    : type.equals(getString(R.string.playlist)) ? "playlist" : "category";
            return networkHelper.getApiRequest("song_list", page, getActivity().getIntent().getStringExtra("id"),
                    serverType, "", "", "", "", "", "", "", "", "", "", "", "", "", null);
        }

        @Override
        protected String queueTag() {
            // The tag uses the label itself, not the server type; for example type "Albums" with
            // id "7" gives "Albums:7".
            return getActivity().getIntent().getStringExtra("type") + ":" + getActivity().getIntent().getStringExtra("id");
        }
    }
}
