package com.synenex.dudustory.data;

/**
 * Push payload: notification title and text, and the link opened on tap.
 */
public class PushMessage {
    String title;
    String content;
    String scheme;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getScheme() {
        return scheme;
    }
}
