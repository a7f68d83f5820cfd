/*
 * Holds a playlist's name, artist, album, genre, year and songs, all set once in the constructor
 * and read back only through getters.
 */
package com.solvavan.model;

import java.util.ArrayList;

public class PlaylistInfo {
    private String name;
    private String artist;
    private String album;
    private String genre;
    private String year;
    private ArrayList<SongInfo> songs;

    public PlaylistInfo(String name, String artist, String album,
                        String genre, String year, ArrayList<SongInfo> songs) {
        this.name = name;
        this.artist = artist;
        this.album = album;
        this.genre = genre;
        this.year = year;
        // Keeps the caller's list object itself, so later changes to that list show through
        // getSongs.
        this.songs = songs;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getGenre() {
        return genre;
    }

    public String getYear() {
        return year;
    }

    /**
     * Returns the stored list, not a copy; a null passed in comes back as null.
     */
    public ArrayList<SongInfo> getSongs() {
        return songs;
    }
}
