/*
 * Shows category names in grid cells, plus one extra loading row after them while more pages may
 * come and no search is active. The extra row's index equals the size of the shown list;
 * isFullSpan, getItemViewType and onBindViewHolder all test that index, and getItemCount decides
 * whether it exists. getSearchFilter swaps the shown list for the matches and back.
 */
package com.solvavan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavan.model.Category;
import com.solvavan.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells of categories, albums or playlists, then a full-width loading row until
 * hideLoadMore(). getSearchFilter() narrows the cells by name; getItem reads the shown cells.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type of the loading row; name cells use 0.
     */
    private static final int LOADING = 1;
    private final Context context;
    private final ArrayList<Category> categories;
    private List<Category> filtered;
    /**
     * Starts true, so the first layout already has a loading row.
     */
    private boolean loadMore = true;

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    private List<Category> shown() {
        return filtered != null ? filtered : categories;
    }

    public Category getItem(int position) {
        return shown().get(position);
    }

    public boolean isFullSpan(int position) {
        // With 9 shown categories, position 9 is the extra row. While a filter is on, getItemCount
        // stops at the 9 cells, so no position reaches this index.
        return position == shown().size();
    }

    public void hideLoadMore() {
        // The guard means repeated calls after the last page redraw only once.
        if (loadMore) {
            loadMore = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isFullSpan(position) ? LOADING : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == LOADING ? R.layout.row_loading : R.layout.row_text;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row gets no title.
        if (!isFullSpan(position))
            ((TextView) holder.itemView.findViewById(R.id.tv_row_title)).setText(getItem(position).getName());
    }

    @Override
    public int getItemCount() {
        // Adds the loading row only when loadMore is on and no filter is applied: 9 categories
        // give 10 items before hideLoadMore and 9 after.
        return shown().size() + (loadMore && filtered == null ? 1 : 0);
    }

    public Filter getSearchFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                ArrayList<Category> matches = new ArrayList<>();
                String query = text.toString().toLowerCase();
                // Iterates a copy because this runs on the filter's worker thread; matching
                // ignores case.
                for (Category category : new ArrayList<>(categories))
                    if (category.getName().toLowerCase().contains(query)) matches.add(category);
                FilterResults results = new FilterResults();
                // An empty query yields null, which restores the full list and its loading row.
                results.values = query.isEmpty() ? null : matches;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                filtered = (List<Category>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
