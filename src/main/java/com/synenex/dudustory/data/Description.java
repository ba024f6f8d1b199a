package com.synenex.dudustory.data;

import java.io.Serializable;

/**
 * One item of an album's description: TYPE_TEXT, TYPE_IMAGE or TYPE_TITLE (a bold heading). Items
 * sort by sort, ascending.
 */
public class Description implements Serializable, Comparable<Description> {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_TITLE = 3;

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
