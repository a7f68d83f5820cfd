/*
 * Binds each PlaylistEvent to a text row showing its name and, when asked, a song count line, and
 * forwards row taps to the listener.
 */
package com.solvavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavan.callback.PositionListener;
import com.solvavan.model.PlaylistEvent;
import com.solvavan.musicplayer.R;

import java.util.ArrayList;

/**
 * Offline playlist rows; a tap reports the row's position. showSongCount adds each one's count.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Held by reference, so changes to the caller's list show after a notify call.
     */
    private final ArrayList<PlaylistEvent> playlists;
    private final PositionListener listener;
    private final boolean showSongCount;

    public PlaylistAdapter(Context context, ArrayList<PlaylistEvent> playlists, PositionListener listener, boolean showSongCount) {
        this.context = context;
        this.playlists = playlists;
        this.listener = listener;
        this.showSongCount = showSongCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_text, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The subtitle is the songs label, ": " and the list size, so twelve songs give label + ":
        // 12". With showSongCount off it is set to an empty string, so a recycled row drops an old
        // count.
        PlaylistEvent playlist = playlists.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_row_title)).setText(playlist.getName());
        ((TextView) holder.itemView.findViewById(R.id.tv_row_subtitle)).setText(
                showSongCount ? context.getString(R.string.songs) + ": " + playlist.getSongs().size() : "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time instead of using the bound position, so a row
                // that has since moved reports where it is now.
                listener.onItemClicked(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }
}
