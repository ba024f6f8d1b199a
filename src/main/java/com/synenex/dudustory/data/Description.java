package com.synenex.dudustory.data;

import java.io.Serializable;

/**
 * One item of an album's description: type 1 text, 2 image or 3 title (a bold heading). Items
 * sort by sort, ascending.
 */
public class Description implements Serializable, Comparable<Description> {
    public int type;
    public int sort;
    public String text;
    public String image_url;
    public int image_width;
    public int image_height;

    @Override
    public int compareTo(Description o) {
        return Integer.compare(sort, o.sort);
    }
}
