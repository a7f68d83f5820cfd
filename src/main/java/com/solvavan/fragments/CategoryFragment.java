/*
 * Shows a paged, three-column grid of categories fetched from the server, and filters it in place
 * as the user types in the search box. loadCategories requests the page in pageNumber. A non-empty
 * reply is appended to categories and shown through setupAdapter, while an empty page or a failure
 * sets errorMessage and goes through updateEmptyState. The scroll listener shares the loading,
 * appending and endReached flags with the reply callback, and asks the adapter to hide its
 * load-more row once the end is reached. Tapping a category starts SongByCatActivity for it.
 */
package com.solvavan.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavan.adapters.CategoryAdapter;
import com.solvavan.callback.AlbumPickListener;
import com.solvavan.callback.ErrorListener;
import com.solvavan.model.Category;
import com.solvavan.musicplayer.R;
import com.solvavan.musicplayer.SongByCatActivity;
import com.solvavan.tasks.CategoryListTask;
import com.solvavan.utils.EndlessScrollListener;
import com.solvavan.utils.NetworkListHelper;
import com.solvavan.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CategoryFragment extends Fragment {
    private RecyclerView recyclerView;
    private CategoryAdapter adapter;
    private ArrayList<Category> categories;
    private CircularProgressBar progressBar;
    private GridLayoutManager layoutManager;
    private Boolean loading = false;
    private FrameLayout emptyContainer;
    private int pageNumber = 1;
    private NetworkListHelper networkHelper;
    /**
     * endReached stays true for the life of this view once an empty page arrives, since nothing
     * here resets it.
     */
    private Boolean endReached = false, appending = false;
    private String errorMessage;
    /**
     * Kept so that onQueryTextChange can check whether the search box is expanded.
     */
    private SearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);

        networkHelper = new NetworkListHelper(getActivity(), new ErrorListener() {
            @Override
            public void onError(int pos, String msg) {
                // Reads the id and name through adapter.getItem rather than the categories list.
                // It passes them with the type set to the categories string.
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                intent.putExtra("type", getString(R.string.categories));
                intent.putExtra("id", adapter.getItem(pos).getId());
                intent.putExtra("name", adapter.getItem(pos).getName());
                startActivity(intent);
            }
        });

        categories = new ArrayList<>();
        progressBar = rootView.findViewById(R.id.pb_cat);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        recyclerView = rootView.findViewById(R.id.rv_cat);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Full-span items fill all 3 columns. adapter is assigned in setupAdapter before
                // it is attached, and the grid only asks for span sizes when laying out adapter
                // items.
                return adapter.isFullSpan(position) ? layoutManager.getSpanCount() : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                networkHelper.handleItemClick(position, "");
            }
        }));

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int p) {
                // After the last page, each further scroll load event only asks the adapter to
                // hide its load-more item.
                if (!endReached) {
                    if (!loading) {
                        // Set at once, so repeated scroll events before the posted load runs do
                        // not queue more requests.
                        loading = true;
                        // A zero delay still runs the load on a later turn of the main looper,
                        // after the scroll callback has returned.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                appending = true;
                                loadCategories();
                            }
                        }, 0);
                    }
                } else {
                    adapter.hideLoadMore();
                }
            }
        });

        loadCategories();

        setHasOptionsMenu(true);
        return rootView;
    }

    private void loadCategories() {
        if (networkHelper.isNetworkAvailable()) {
            CategoryListTask listTask = new CategoryListTask(new AlbumPickListener() {
                @Override
                public void onComplete() {
                    // Before the first page is shown, only the spinner is visible. For later pages
                    // the grid stays on screen.
                    if (categories.size() == 0) {
                        categories.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAlbumsPicked(String pStatus, String pAuth, String pMsg, ArrayList<Category> categoryArrayList) {
                    // The whole reply is ignored when getActivity() returns null.
                    if (getActivity() != null) {
                        if (pStatus.equals("1")) {
                            // "-1" marks an unauthorised request
                            if (pAuth.equals("-1")) {
                                networkHelper.showErrorDialog(getString(R.string.error_unauth_access), pMsg);
                            } else if (categoryArrayList.size() != 0) {
                                // Advances only on a non-empty page. For example, two successful
                                // pages leave pageNumber at 3.
                                pageNumber++;
                                categories.addAll(categoryArrayList);
                                setupAdapter();
                            } else {
                                endReached = true;
                                errorMessage = getString(R.string.err_no_cat_found);
                                updateEmptyState();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        // Reached for each reply that is not dropped, including the unauthorised
                        // case, so the spinner hides and scrolling can load again.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, networkHelper.getApiRequest("cat_list", pageNumber, "", "", "",
                    "", "", "", "", "", "", "", "",
                    "", "", "", "", null));
            listTask.execute(String.valueOf(pageNumber));
        } else {
            // With no network no request is made. loading is cleared so that a later scroll or the
            // retry button can try again.
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            loading = false;
        }
    }

    /**
     * The first page builds the adapter. Later pages call adapter.notifyDataSetChanged() on the existing one.
     */
    private void setupAdapter() {
        if (!appending) {
            adapter = new CategoryAdapter(getActivity(), categories);
            recyclerView.setAdapter(adapter);
            updateEmptyState();
        } else adapter.notifyDataSetChanged();
    }

    public void updateEmptyState() {
        if (categories.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Removes the previous error view, so at most one is shown at a time.
            emptyContainer.removeAllViews();
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = null;

            if (errorMessage.equals(getString(R.string.err_no_cat_found))) {
                emptyView = mInflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = mInflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyView = mInflater.inflate(R.layout.layout_err_server, null);
            }
            ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            // Retry reloads the current pageNumber with the flags as they are.
            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCategories();
                }
            });
            emptyContainer.addView(emptyView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        // Search results are filtered in this fragment instead of in a new screen, so no filter
        // item is shown here, unlike ArtistFragment.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submission to the SearchView's default handling. Filtering
            // already happens as each character is typed.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filters only once an adapter exists and while searchView.isIconified() is false. It then calls
            // adapter.notifyDataSetChanged() and reports every change as handled.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getSearchFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };
}
