/*
 * Holds the album ids listed in one promotion_album config entry, as strings.
 */
package com.synenex.dudustory.data;

public class PromotionConfig {

    String[] album_ids;

    public String[] getAlbum_ids() {
        return album_ids;
    }

    public void setAlbum_ids(String[] album_ids) {
        this.album_ids = album_ids;
    }
}
