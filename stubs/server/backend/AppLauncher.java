// Stand-in for the device: starts the backend stand-in on a free loopback port, opens the
// launcher activity (MainActivity) under Robolectric and prints what its first screen shows.
// Run it with the README's start command; it is no test of its own.
package backend;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.solvavan.musicplayer.MainActivity;
import com.solvavan.musicplayer.R;
import com.solvavan.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(0);
        AppConfig.serverUrl = server.url();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView songs = activity.findViewById(R.id.rv_latest);
        for (int i = 0; i < 100 && (songs == null || songs.getAdapter() == null); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
            songs = activity.findViewById(R.id.rv_latest);
        }
        System.out.println("Backend stand-in: " + server.url());
        System.out.println("Toolbar title: " + activity.getSupportActionBar().getTitle());
        StringBuilder drawer = new StringBuilder();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible()) drawer.append(drawer.length() > 0 ? ", " : "").append(menu.getItem(i).getTitle());
        System.out.println("Drawer: " + drawer);
        ViewGroup bar = activity.findViewById(R.id.space);
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < bar.getChildCount(); i++)
            tabs.append(i > 0 ? " | " : "").append(((TextView) bar.getChildAt(i)).getText());
        System.out.println("Dashboard tabs: " + tabs);
        System.out.println("Home, newest songs:");
        for (int i = 0; songs != null && i < songs.getChildCount(); i++) {
            View row = songs.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.tv_row_title)).getText()
                    + " - " + ((TextView) row.findViewById(R.id.tv_row_subtitle)).getText());
        }
        server.stop();
    }
}
