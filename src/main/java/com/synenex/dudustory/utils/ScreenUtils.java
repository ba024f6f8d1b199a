/*
 * Pixel helpers that read display metrics from the application, or from a context passed in.
 */
package com.synenex.dudustory.utils;

import android.content.Context;

import com.synenex.dudustory.App;

/**
 * Screen size and dp conversion from the application's display metrics.
 */
public class ScreenUtils {

    public static int dp2px(int dp) {
        // The added 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, plus 0.5 is
        // 28.0, which casts to 28 px.
        return (int) (dp * App.getApplication().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return getWidth(App.getApplication());
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
