package com.synenex.dudustory.utils;

import com.synenex.dudustory.App;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

/**
 * Hands an event of a page to both analytics services; the label is optional.
 */
public class TrackUtil {

    public static void trackEvent(String page, String event) {
        trackEvent(page, event, "");
    }

    public static void trackEvent(String page, String event, String label) {
        String id = page + "." + event;
        TCAgent.onEvent(App.getApplication(), id, label);
        MobclickAgent.onEvent(App.getApplication(), id, label);
    }
}
