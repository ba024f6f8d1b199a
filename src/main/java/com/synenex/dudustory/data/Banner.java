package com.synenex.dudustory.data;

/**
 * Home carousel entry; url is the link opened on click. Field names are the JSON keys.
 */
public class Banner {
    public String title;
    public String image_url;
    public String url;
}
