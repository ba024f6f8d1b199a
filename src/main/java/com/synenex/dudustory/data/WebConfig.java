package com.synenex.dudustory.data;

/**
 * Web payment settings; only its callback type is named, by BasePayActivity.
 */
public class WebConfig {
    public interface Callback {
    }
}
