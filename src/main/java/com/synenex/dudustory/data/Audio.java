/*
 * Holds one audio track from the API, optionally with its parent album.
 */
package com.synenex.dudustory.data;

import java.io.Serializable;

public class Audio implements Serializable {

    public int id;
    public String name;
    public String file_url;
    public float duration;
    public String album_id;
    public String thumbnail_url;
    public Album album;

    /**
     * Two tracks are equal when their ids match, whatever their other fields hold.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Audio audio = (Audio) o;

        return id == audio.id;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps equal tracks in the same hash bucket, as equals requires.
        return id;
    }
}
