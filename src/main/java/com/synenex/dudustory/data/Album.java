/*
 * Holds one album as returned by the API, with field names matching the JSON keys; it is
 * Serializable so it can travel inside an Audio.
 */
package com.synenex.dudustory.data;

import java.io.Serializable;
import java.util.List;

public class Album implements Serializable {
    public int id;
    public String category_id;
    public String name;
    public String sub_name;
    public String thumbnail_url;
    public int audio_count;
    public int free_audio_count;
    public int price;
    public List<Description> description;
    public int audio_index;
    public boolean is_vip;
}
