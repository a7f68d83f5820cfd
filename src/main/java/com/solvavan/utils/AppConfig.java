package com.solvavan.utils;

import com.solvavan.model.ArtistInfo;
import com.solvavan.model.SongInfo;

import java.util.ArrayList;

/**
 * App-wide state shared by the screens and PlayerService.
 */
public class AppConfig {
    /**
     * The backend's address. It points at this machine; a run or test points it at its own port.
     */
    public static String serverUrl = "http://127.0.0.1:8080/";
    public static boolean loginMenuEnabled = true;
    public static boolean isLoggedIn = false;
    public static boolean isActive = false;
    // Whether the queue streams from the server (true) or plays files on the device (false)
    public static boolean isOnline = true;
    // The signed-in user: getName() is the user's id, getAlbumCount() the name, getSongCount() the email
    public static ArtistInfo currentUser;

    // The play queue, the list it was built from, and the position in it
    public static ArrayList<SongInfo> playlistSongs = new ArrayList<>();
    public static String playlistType = "";
    public static boolean isNewPlaylist = false;
    public static int playPosition = 0;

    public static String searchText = "";
    public static int recentLimit = 20;
}
