/*
 * Hosts the main screen: content fragments in one container, a navigation drawer that switches
 * between them or opens other activities, and a player panel. onCreate inflates the content, keeps
 * the login, profile and suggest menu items, and checks the session. When online it asks the
 * server; when offline it verifies locally and sets up navigation and the player. Either way it
 * then shows the dashboard. showFragment keeps the dashboard as the root and pops any stacked
 * entries before adding one new screen, which onBackPressed unwinds. AppConfig.isLoggedIn and
 * AppConfig.loginMenuEnabled decide which menu items show and which drawer choices lead to
 * LoginActivity.
 */
package com.solvavan.musicplayer;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solvavan.callback.PlaylistListener;
import com.solvavan.callback.SimpleListener;
import com.solvavan.asynctask.AuthCheckTask;
import com.solvavan.fragments.AlbumsFragment;
import com.solvavan.fragments.ArtistFragment;
import com.solvavan.fragments.DashboardFragment;
import com.solvavan.fragments.DownloadsFragment;
import com.solvavan.fragments.FavoritesFragment;
import com.solvavan.fragments.MyPlaylistFragment;
import com.solvavan.fragments.PlaylistFragment;
import com.solvavan.fragments.SongByCategoryFragment;
import com.solvavan.utils.AppConfig;
import com.solvavan.utils.NetworkListHelper;
import com.solvavan.utils.SessionChecker;
import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.EventListener;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * navigationView, dialog, slidingPanel and playbackController, used below, are not declared here
 * and come from BaseActivity.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, EventListener {
    FragmentManager fragmentManager;
    MenuItem loginMenuItem;
    MenuItem profileMenuItem;
    MenuItem suggestMenuItem;
    /**
     * Title of the last screen passed to showFragment.
     */
    String currentTitle = "";
    NetworkListHelper uiHelper;
    SessionChecker sessionChecker;

    /**
     * On API 21 and later the dialog uses the ThemeDialog style. Exit finishes this activity;
     * Cancel's handler is empty, so the dialog just closes.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 21)
            builder = new AlertDialog.Builder(this, R.style.ThemeDialog);
        else
            builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.exit));
        builder.setMessage(getString(R.string.sure_exit));
        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                MainActivity.this.finish();
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.show();
    }

    /**
     * Its title equals the dashboard string, so showFragment takes the replace branch; Home is
     * then marked checked in the drawer.
     */
    private void showDashboard() {
        Fragment fragment = new DashboardFragment();
        showFragment(fragment, getResources().getString(R.string.dashboard), fragmentManager);
        navigationView.setCheckedItem(R.id.nav_home);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This class never calls setContentView, so content_frame must already exist once
        // super.onCreate has run. The main content is inflated into it before any menu or fragment
        // work.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);

        getLayoutInflater().inflate(R.layout.content_main, frameLayout);

        // The three items are kept in fields so updateMenuItems can change them later, from
        // onResume and from the SessionChecker callback.
        Menu menu = navigationView.getMenu();
        loginMenuItem = menu.findItem(R.id.nav_login);
        profileMenuItem = menu.findItem(R.id.nav_profile);
        suggestMenuItem = menu.findItem(R.id.nav_suggest);
        updateMenuItems();

        // Set true here and false in onDestroy, marking this screen as alive in shared state.
        AppConfig.isActive = true;
        uiHelper = new NetworkListHelper(this);
        uiHelper.applyStatusBar(getWindow());
        fragmentManager = getSupportFragmentManager();

        navigationView.setNavigationItemSelectedListener(this);
        sessionChecker = new SessionChecker(this, new SimpleListener() {
            @Override
            public void onComplete() {
                updateMenuItems();
            }
        });

        // When online, checkAuthentication verifies the session and resets playback once the
        // server answers. When offline, the session is verified locally and the player and
        // navigation are set up at once. The dashboard is shown in both cases without waiting for
        // the server.
        if (uiHelper.isNetworkAvailable())
            checkAuthentication();
        else {
            sessionChecker.verifySession();
            playbackController.load();
            setupNavigation();
            setupPlayerPanel();
        }

        showDashboard();
    }


    @Override
    public void onBackPressed() {
        // Back handles these in order: the open drawer, an open dialog, an expanded player panel,
        // the stacked screen. Only when none applies does it ask to exit.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        else if (slidingPanel.getPanelState()
                .equals(SlidingUpPanelLayout.PanelState.EXPANDED))
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        else if (fragmentManager.getBackStackEntryCount() != 0) {
            // The index equals the back-stack count. With the dashboard at index 0 and one added
            // screen, a count of 1 reads index 1, the screen on top. Its tag then sets the title
            // and the Home check below.
            String t = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount())
                    .getTag();

            // A tag matching the dashboard, home, categories or latest string puts the Home item
            // back in the checked state.
            if (t.equals(getString(R.string.dashboard)) ||
                    t.equals(getString(R.string.home)) ||
                    t.equals(getString(R.string.categories)) ||
                    t.equals(getString(R.string.latest)))
                navigationView.setCheckedItem(R.id.nav_home);

            getSupportActionBar().setTitle(t);
            super.onBackPressed();
        } else
            showExitDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the one checkStoragePermission uses. Only the first result, write
        // storage, decides whether the warning toast appears.
        switch (requestCode) {
            case 1: {
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.err_cannot_use_features), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public Boolean checkStoragePermission() {
        // Returns false whenever write storage is not yet granted, even right after asking, so
        // callers proceed only on a later call once it is granted. Below API 23 no request is
        // made. The phone-state permission is requested in the same call.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                        1);
            }
            return false;
        } else {
            return true;
        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Fragment fragment = null;
        // Fragment cases go through showFragment, which uses the title as both the tag and the
        // back-stack name. Settings, music library, profile, and suggest or downloads when logged
        // out open activities instead, and login is handed to uiHelper.
        switch (item.getItemId()) {
            case R.id.nav_allsongs:
                fragment = new SongByCategoryFragment();
                showFragment(fragment, getString(R.string.all_songs), fragmentManager);
                break;
            case R.id.nav_albums:
                fragment = new AlbumsFragment();
                showFragment(fragment, getString(R.string.albums), fragmentManager);
                break;
            case R.id.nav_artist:
                fragment = new ArtistFragment();
                showFragment(fragment, getString(R.string.artist), fragmentManager);
                break;
            case R.id.nav_playlist:
                fragment = new PlaylistFragment();
                showFragment(fragment, getString(R.string.playlist), fragmentManager);
                break;
            case R.id.nav_myplaylist:
                fragment = new MyPlaylistFragment();
                showFragment(fragment, getString(R.string.myplaylist), fragmentManager);
                break;
            case R.id.nav_downloads:
                // Downloads needs both a login and storage permission. Without a login,
                // LoginActivity opens with from set to "app", so a successful login just finishes
                // back to this screen.
                if (AppConfig.isLoggedIn) {
                    if (checkStoragePermission()) {
                        fragment = new DownloadsFragment();
                        showFragment(fragment, getString(R.string.downloads), fragmentManager);
                    }
                } else {
                    Intent i = new Intent(MainActivity.this, LoginActivity.class);
                    i.putExtra("from", "app");
                    startActivity(i);
                }
                break;
            case R.id.nav_favourite:
                fragment = new FavoritesFragment();
                showFragment(fragment, getString(R.string.favourite), fragmentManager);
                break;
            case R.id.nav_settings:
                Intent i = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(i);
                break;
            case R.id.nav_home:
                fragment = new DashboardFragment();
                showFragment(fragment, getString(R.string.dashboard), fragmentManager);
                break;
            case R.id.nav_music_library:
                // intent is declared in this case but stays in scope for the rest of the switch
                // block, so the suggest and profile cases assign it without declaring it again.
                Intent intent = new Intent(MainActivity.this, OfflineMusicActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_login:
                uiHelper.handleLoginClick();
                break;
            case R.id.nav_suggest:
                if (AppConfig.isLoggedIn) {
                    intent = new Intent(MainActivity.this, SuggestionActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(MainActivity.this, LoginActivity.class);
                    intent.putExtra("from", "app");
                    startActivity(intent);
                    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.START);
                    // Returning false leaves Suggest unselected, so the drawer is closed here
                    // because the shared close below is skipped.
                    return false;
                }
                break;
            case R.id.nav_profile:
                intent = new Intent(MainActivity.this, ProfileActivity.class);
                startActivity(intent);
                break;

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onDestroy() {
        AppConfig.isActive = false;
        // Stops the player service only when it exists and is not playing, so music that is
        // playing keeps going after this screen is destroyed.
        if (PlayerService.instance != null && !PlayerService.instance.isPlaying()) {
            Intent intent1 = new Intent(getApplicationContext(), PlayerService.class);
            intent1.setAction("action.ACTION_STOP");
            startService(intent1);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Refreshes the login-dependent items, for example after LoginActivity finishes back to
        // this screen.
        updateMenuItems();
        super.onResume();
    }


    /**
     * The null check covers any call made before onCreate has captured the items. With the login
     * menu disabled, suggest, login and profile are all hidden. Otherwise login switches between
     * logout and login text and icon, and profile shows only when logged in. Suggest's visibility
     * is left unchanged in that case.
     */
    private void updateMenuItems() {
        if (loginMenuItem != null) {
            if (AppConfig.loginMenuEnabled) {
                if (AppConfig.isLoggedIn) {
                    profileMenuItem.setVisible(true);
                    loginMenuItem.setTitle(getResources().getString(R.string.logout));
                    loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.logout));
                } else {
                    profileMenuItem.setVisible(false);
                    loginMenuItem.setTitle(getResources().getString(R.string.login));
                    loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.login));
                }
            } else {
                suggestMenuItem.setVisible(false);
                loginMenuItem.setVisible(false);
                profileMenuItem.setVisible(false);
            }
        }
    }


    /**
     * Clears the stack, shows the new screen, sets the action bar title, and collapses an expanded
     * player panel after committing.
     */
    public void showFragment(Fragment fragment, String title, FragmentManager fragmentManager) {
        currentTitle = title;
        // Each pass queues one pop, and the count does not drop until the queue runs. A stack of 1
        // therefore gets exactly one pop, queued ahead of the transaction committed below.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++)
            fragmentManager.popBackStack();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // The dashboard replaces the root; other screens are added over it on the back stack. The
        // pops above have not run yet, so the dashboard they uncover is hidden by its tag.
        if (!title.equals(getString(R.string.dashboard))) {
            // Relies on showDashboard having run in onCreate, so that a fragment tagged with the
            // dashboard title exists to hide.
            transaction.hide(fragmentManager.findFragmentByTag(getString(R.string.dashboard)));
            transaction.add(R.id.fragment, fragment, title);
            transaction.addToBackStack(title);
        } else
            transaction.replace(R.id.fragment, fragment, title);

        transaction.commit();
        getSupportActionBar().setTitle(title);
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }


    /**
     * Asks the server whether the session is still authorized. An auth of "-1" shows an error
     * dialog with the server's message; any other value verifies the session and resets the
     * playback controller. onComplete is left empty.
     */
    public void checkAuthentication() {
        AuthCheckTask authCheckTask = new AuthCheckTask(this, new PlaylistListener() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onSelected(String status, String auth, String message) {

                if (auth.equals("-1"))
                    uiHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                else {
                    sessionChecker.verifySession();
                    playbackController.reset();
                }
            }
        });
        authCheckTask.execute();
    }

}
