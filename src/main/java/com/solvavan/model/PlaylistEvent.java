package com.solvavan.model;

import java.util.ArrayList;

/**
 * An offline playlist: its id, name and songs. Posted on the event bus when the playing list grows.
 */
public class PlaylistEvent {
    private final String id;
    private final String name;
    private final ArrayList<SongInfo> songs;

    public PlaylistEvent(String id, String name, ArrayList<SongInfo> songs) {
        this.id = id;
        this.name = name;
        this.songs = songs;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<SongInfo> getSongs() {
        return songs;
    }
}
