/*
 * Serializable song record that keeps every attribute, including duration, size, bitrate and play
 * count, as a string. The two constructors fill the core fields; the longer one also sets folder,
 * composer, disc and track, which the shorter leaves null. After construction, only lyrics path,
 * play count, bitrate, path, size, date added and tag can change, each through its setter; every
 * other field stays as the constructor set it.
 */
package com.solvavan.model;

import java.io.Serializable;

@SuppressWarnings({"unused", "CanBeFinal"})
public class SongInfo implements Serializable {
    private String id;
    private String title;
    private String artistId;
    private String albumId;
    private String albumName;
    private String artistName;
    // Numeric values such as duration, size, bitrate and play count are stored as text with no
    // parsing or checking in this class.
    private String duration;
    private String path;
    private String size;
    private String dateAdded;
    private String bitrate;
    private String format;
    private String genre;
    private String folder = null;
    private String composer;
    private String disc;
    private String track;
    // Both constructors assign playCount, so its "0" default never survives construction;
    // lyricsPath stays "" and tag stays null until their setters run.
    private String playCount = "0";
    private String lyricsPath = "";
    private String tag = null;
    private Boolean selected = false;

    // The 14-argument form leaves folder, composer, disc and track null.
    public SongInfo(String id, String title, String artistId, String albumId, String albumName,
                    String artistName, String duration, String path, String size, String dateAdded,
                    String bitrate, String playCount, String format, String genre) {
        this.id = id;
        this.title = title;
        this.artistId = artistId;
        this.albumId = albumId;
        this.albumName = albumName;
        this.artistName = artistName;
        this.duration = duration;
        this.path = path;
        this.size = size;
        this.dateAdded = dateAdded;
        this.bitrate = bitrate;
        // playCount is the twelfth argument, between bitrate and format, and a null here replaces
        // the "0" default.
        this.playCount = playCount;
        this.format = format;
        this.genre = genre;
    }

    // The argument order differs from the shorter constructor: folder, composer and disc
    // follow albumId, and track follows size. Since all arguments are strings, a swapped
    // argument still compiles.
    public SongInfo(String id, String title, String artistId, String albumId,
                    String folder, String composer, String disc, String albumName,
                    String artistName, String duration, String path, String size, String track,
                    String dateAdded, String bitrate, String playCount, String format, String genre) {
        this.id = id;
        this.title = title;
        this.artistId = artistId;
        this.albumId = albumId;
        this.albumName = albumName;
        this.artistName = artistName;
        this.duration = duration;
        this.path = path;
        this.size = size;
        this.dateAdded = dateAdded;
        this.bitrate = bitrate;
        this.playCount = playCount;
        this.format = format;
        this.genre = genre;
        // Only this constructor sets these four fields; with the shorter constructor they keep
        // null.
        this.folder = folder;
        this.composer = composer;
        this.disc = disc;
        this.track = track;
    }

    public String getId() {
        return id;
    }

    // Until this is called, getLyricsPath returns the empty string.
    public void setLyricsPath(String lyricsPath) {
        this.lyricsPath = lyricsPath;
    }

    public String getTitle() {
        return title;
    }

    // Replaces the count given to the constructor; nothing checks that the text is a number.
    public void setPlayCount(String playCount) {
        this.playCount = playCount;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public String getArtistId() {
        return artistId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getDuration() {
        return duration;
    }

    // Until this is called, getTag returns null.
    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getPath() {
        return path;
    }

    public String getSize() {
        return size;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getBitrate() {
        return bitrate;
    }

    public String getPlayCount() {
        return playCount;
    }

    public String getFormat() {
        return format;
    }

    public String getGenre() {
        return genre;
    }

    public String getLyricsPath() {
        return lyricsPath;
    }

    public String getTag() {
        return tag;
    }

    // Null, like composer, disc and track, when the 14-argument constructor built this object.
    public String getFolder() {
        return folder;
    }

    public String getComposer() {
        return composer;
    }

    public String getDisc() {
        return disc;
    }

    public String getTrack() {
        return track;
    }
}
