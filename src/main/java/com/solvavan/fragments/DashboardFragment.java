/*
 * Hosts the bottom navigation bar with four items and a centre button, and swaps the fragment
 * shown in R.id.fragment_dash to match the item the user taps. onCreateView builds the bar, shows
 * HomeFragment first, and registers the click listener. The listener maps item indexes 0 to 3 onto
 * fragments through showFragment. The centre button instead adds SongByCategoryFragment to
 * R.id.fragment on the back stack and hides the fragment found at the back-stack count's index in
 * getFragments().
 */
package com.solvavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solvavan.musicplayer.MainActivity;
import com.solvavan.musicplayer.R;
import com.irfaan008.irbottomnavigation.SpaceItem;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.SpaceOnClickListener;

public class DashboardFragment extends Fragment {
    /**
     * Static, so the bar built by the latest onCreateView is shared across all instances of this
     * class.
     */
    static SpaceNavigationView navigationView;
    private FragmentManager fragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        setHasOptionsMenu(true);

        // Captured here because showFragment uses this manager. showFragment must therefore run
        // after onCreateView has set it.
        fragmentManager = getFragmentManager();
        navigationView = view.findViewById(R.id.space);
        // The saved state is passed in before the items are added below.
        navigationView.initWithSaveInstanceState(savedInstanceState);
        navigationView.addSpaceItem(new SpaceItem(getString(R.string.home), R.mipmap.ic_home_bottom));
        navigationView.addSpaceItem(new SpaceItem(getString(R.string.recent), R.mipmap.ic_recent));
        navigationView.addSpaceItem(new SpaceItem(getString(R.string.categories), R.mipmap.ic_categories));
        navigationView.addSpaceItem(new SpaceItem(getString(R.string.latest), R.mipmap.ic_latest));
        // HomeFragment is shown on every view creation, whichever tab was last selected.
        showFragment(new HomeFragment(), getString(R.string.home));

        navigationView.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onCentreButtonClick() {
                SongByCategoryFragment songsFragment = new SongByCategoryFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Picks the fragment to hide by index. For example, with an empty back stack it
                // hides getFragments().get(0).
                fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.fragment, songsFragment, getString(R.string.all_songs));
                fragmentTransaction.addToBackStack(getString(R.string.all_songs));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.all_songs));
            }

            @Override
            public void onItemClick(int itemIndex, String itemName) {
                Fragment fragment = null;
                String title = "";
                // Indexes follow the order of the addSpaceItem calls above. An index outside 0 to
                // 3 leaves fragment null, and nothing is shown.
                switch (itemIndex) {
                    case 0:
                        fragment = new HomeFragment();
                        title = getString(R.string.home);
                        break;
                    case 1:
                        fragment = new RecentSongsFragment();
                        title = getString(R.string.recently_played);
                        break;
                    case 2:
                        fragment = new CategoryFragment();
                        title = getString(R.string.categories);
                        break;
                    case 3:
                        fragment = new LatestSongsFragment();
                        title = getString(R.string.latest);
                        break;
                }
                if (fragment != null) showFragment(fragment, title);
            }

            @Override
            public void onItemReselected(int itemIndex, String itemName) {
            }
        });
        return view;
    }

    /**
     * A title equal to the search string is added to R.id.fragment_dash with a back-stack entry.
     * Every other title goes through the three-argument replace call with no back-stack entry. In both
     * cases the title is passed on to MainActivity.
     */
    public void showFragment(final Fragment fragment, String title) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The check compares title with the search string. The hidden fragment is picked the same
        // way as for the centre button: getFragments() indexed by getBackStackEntryCount().
        if (title.equals(getString(R.string.search))) {
            fragmentTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            fragmentTransaction.add(R.id.fragment_dash, fragment, title);
            fragmentTransaction.addToBackStack(title);
        } else {
            // Without a back-stack entry, switching tabs drops the previous tab's fragment, and
            // the back button does not return to it.
            fragmentTransaction.replace(R.id.fragment_dash, fragment, title);
        }
        fragmentTransaction.commit();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
    }
}
