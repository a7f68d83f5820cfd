package com.solvavan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.solvavan.utils.AppConfig;

import org.greenrobot.eventbus.EventBus;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The backend stand-in on a free loopback port, and a clean AppConfig for each test. */
public final class TestSupport {
    private static BackendServer server;

    public static BackendServer startBackend() throws Exception {
        if (server != null) server.stop();
        server = BackendServer.start(0);
        AppConfig.serverUrl = server.url();
        AppConfig.isLoggedIn = false;
        AppConfig.currentUser = null;
        AppConfig.isOnline = true;
        AppConfig.playlistSongs.clear();
        AppConfig.playlistType = "";
        AppConfig.playPosition = 0;
        AppConfig.searchText = "";
        AppConfig.recentLimit = 20;
        EventBus.getDefault().removeAllStickyEvents();
        return server;
    }

    /** Runs the main looper until the condition holds (answers arrive from background threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(25);
        }
        fail("condition not reached");
    }
}
