/*
 * Builds a multiple-choice list from one song source chosen by the "type" extra and, on save,
 * copies every ticked song into the offline playlist named by the "pid" extra, then closes.
 */
package com.solvavan.musicplayer;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solvavan.model.SongInfo;
import com.solvavan.utils.AppConfig;
import com.solvavan.utils.PlaylistRepository;

import java.util.ArrayList;

/**
 * Picks songs for the offline playlist pid from the source "type" names: the device's songs,
 * the recently played ones, or the songs of playlist play_id. Save adds the ticked ones.
 */
public class SelectSongActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_song);
        final String playlistId = getIntent().getStringExtra("pid");
        String type = getIntent().getStringExtra("type");
        final PlaylistRepository repository = new PlaylistRepository(this);
        // type is matched against the localized recent and playlist labels, and any other value
        // loads the device's songs. Recent songs are the offline ones, capped at
        // AppConfig.recentLimit.
        final ArrayList<SongInfo> songs = type.equals(getString(R.string.recent))
                ? repository.getRecentSongs(false, AppConfig.recentLimit)
                : type.equals(getString(R.string.playlist))
                ? repository.getSongs(PlaylistRepository.playlistList(getIntent().getStringExtra("play_id")))
                : PlaylistRepository.getDeviceSongs(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(type);

        // titles is built in the same order as songs, so list position i is songs.get(i) when
        // saving.
        ArrayList<String> titles = new ArrayList<>();
        for (SongInfo song : songs) titles.add(song.getTitle() + " - " + song.getArtistName());
        final ListView listView = findViewById(R.id.lv_select);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, titles));
        findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                // Each ticked song goes to the end of the playlist; addSong moves a song already
                // there rather than adding a second row.
                for (int i = 0; i < songs.size(); i++)
                    if (checked.get(i))
                        repository.addSong(PlaylistRepository.playlistList(playlistId), songs.get(i), false, System.currentTimeMillis());
                // The toast and finish happen even when nothing is ticked.
                Toast.makeText(SelectSongActivity.this, R.string.songs_added, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
