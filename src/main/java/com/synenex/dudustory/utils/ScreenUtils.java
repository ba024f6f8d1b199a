package com.synenex.dudustory.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.synenex.dudustory.App;

/**
 * Screen size and dp conversion from the application's display metrics.
 */
public class ScreenUtils {

    private static DisplayMetrics metrics() {
        return App.getApplication().getResources().getDisplayMetrics();
    }

    public static int dp2px(int dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
