/*
 * Serializable record of four strings passed to the constructor (id, title, subtitle, thumbnail),
 * each read and partly written through the accessors below.
 */
package com.solvavan.model;

import java.io.Serializable;

public class ArtistInfo implements Serializable {
    private String id;
    private String title;
    private String subtitle;
    private String thumbnail;
    public ArtistInfo(String id, String title, String subtitle, String thumbnail){
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.thumbnail = thumbnail;
    }

    /**
     * Returns the id, the first constructor argument.
     */
    public String getName() {
        return id;
    }

    /**
     * Album count and title share one field, so this replaces the constructor's title; song count
     * and subtitle share a field the same way.
     */
    public void setAlbumCount(String albumCount) {
        this.title = albumCount;
    }

    public String getAlbumCount() {
        return title;
    }

    public void setSongCount(String songCount) {
        this.subtitle = songCount;
    }

    public String getSongCount() {
        return subtitle;
    }

    public String getCover() {
        return thumbnail;
    }

    public void setCover(String cover){
       this.thumbnail = cover;
    }

}
