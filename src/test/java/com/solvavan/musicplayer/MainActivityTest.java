package com.solvavan.musicplayer;

import static com.solvavan.TestSupport.startBackend;
import static com.solvavan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;
import com.solvavan.fragments.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        startBackend();
    }

    private MainActivity start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.home)) instanceof HomeFragment);
        return activity;
    }

    @Test
    public void startShowsDashboardWithTabsAndDrawer() throws Exception {
        start();
        ViewGroup bar = activity.findViewById(R.id.space);
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < bar.getChildCount(); i++) tabs.append(((TextView) bar.getChildAt(i)).getText()).append('|');
        assertEquals("Home|Recent|+|Categories|Latest|", tabs.toString());
        assertEquals("Home", activity.getSupportActionBar().getTitle());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals("Login", menu.findItem(R.id.nav_login).getTitle());
        assertFalse(menu.findItem(R.id.nav_profile).isVisible());
        assertTrue(menu.findItem(R.id.nav_home).isChecked());
    }
}
