/*
 * Shows songs as title and artist rows and reports taps through the listener. shown() is the
 * single source for counts, view types and binding: it returns the filtered list while a title
 * search is active and the caller's list otherwise. publishResults swaps that list and redraws
 * every row. isPlaying compares each bound song with the song at AppConfig.playPosition, so only
 * that row gets the playing background.
 */
package com.solvavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavan.callback.PositionListener;
import com.solvavan.model.SongInfo;
import com.solvavan.musicplayer.PlayerService;
import com.solvavan.musicplayer.R;
import com.solvavan.utils.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Song rows over the caller's list, a loading row for a null item, the playing song marked.
 * Clicks report the song's index in the caller's list, also while a title filter is applied.
 * mode is "online" for server songs and "offline" for files; only the playing kind is marked.
 */
public class FavoritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * View type for null entries; real songs use 0.
     */
    private static final int LOADING = 1;
    private final Context context;
    private final ArrayList<SongInfo> songs;
    private final PositionListener listener;
    private final String mode;
    /**
     * Null means no search is applied; only publishResults sets it.
     */
    private List<SongInfo> filtered;

    public FavoritesAdapter(Context context, ArrayList<SongInfo> songs, PositionListener listener, String mode) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
        this.mode = mode;
    }

    private List<SongInfo> shown() {
        return filtered != null ? filtered : songs;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading row. The filtered list never holds one, so the loading row
        // appears only without a filter.
        return shown().get(position) == null ? LOADING : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == LOADING ? R.layout.row_loading : R.layout.row_text;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SongInfo song = shown().get(position);
        // A loading row has nothing to fill, so binding stops here.
        if (song == null) return;
        ((TextView) holder.itemView.findViewById(R.id.tv_row_title)).setText(song.getTitle());
        ((TextView) holder.itemView.findViewById(R.id.tv_row_subtitle)).setText(song.getArtistName());
        // Both branches set a background because rows are recycled; otherwise a reused row would
        // keep the mark of the song it showed before.
        holder.itemView.setBackgroundResource(isPlaying(song) ? R.color.playing_row : android.R.color.transparent);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up in the caller's list at tap time instead of using
                // position. With a filter of two matches, a tap on row 0 still reports the song's
                // place in the full list.
                listener.onItemClicked(songs.indexOf(song));
            }
        });
    }

    private boolean isPlaying(SongInfo song) {
        // True only when all of these hold: the service exists, AppConfig.isOnline is true for
        // "online" mode and false for any other mode, playPosition is below the playlist size, and
        // the ids match. The size check runs before get, so a stale position is never read past
        // the end.
        return PlayerService.instance != null && AppConfig.isOnline == "online".equals(mode)
                && AppConfig.playPosition < AppConfig.playlistSongs.size()
                && song.getId().equals(AppConfig.playlistSongs.get(AppConfig.playPosition).getId());
    }

    @Override
    public int getItemCount() {
        return shown().size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                ArrayList<SongInfo> matches = new ArrayList<>();
                // Matching ignores case: the query "Love" and the title "Lovely Day" become "love"
                // and "lovely day", which match.
                String query = text.toString().toLowerCase();
                // Walks a copy of the list because this method runs on the filter's worker thread;
                // null loading entries are skipped.
                for (SongInfo song : new ArrayList<>(songs))
                    if (song != null && song.getTitle().toLowerCase().contains(query)) matches.add(song);
                FilterResults results = new FilterResults();
                // An empty query gives null, which shown() treats as no filter, bringing back the
                // full list with any loading row.
                results.values = query.isEmpty() ? null : matches;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                filtered = (List<SongInfo>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
