/*
 * Binds each ArtistInfo to a row_text cell with a single view type, the name as title and the two
 * counts as subtitle.
 */
package com.solvavan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavan.model.ArtistInfo;
import com.solvavan.musicplayer.R;

import java.util.ArrayList;

/**
 * Grid cells of artists: the name, then the album and song counts.
 */
public class ArtistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Held by reference; the owner appends pages to it and then calls notifyDataSetChanged.
     */
    private final ArrayList<ArtistInfo> artists;

    public ArtistAdapter(Context context, ArrayList<ArtistInfo> artists) {
        this.context = context;
        this.artists = artists;
    }

    /**
     * Artist cells never span the grid: this list has no loading row.
     */
    public boolean isFullSpan(int position) {
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_text, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The subtitle joins both labels with their counts: 3 albums and 40 songs give albums
        // label + ": 3, " + songs label + ": 40".
        ArtistInfo artist = artists.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_row_title)).setText(artist.getName());
        ((TextView) holder.itemView.findViewById(R.id.tv_row_subtitle)).setText(
                context.getString(R.string.albums) + ": " + artist.getAlbumCount() + ", "
                        + context.getString(R.string.songs) + ": " + artist.getSongCount());
    }

    @Override
    public int getItemCount() {
        // Counts only artists, which matches isFullSpan returning false for every position.
        return artists.size();
    }
}
