package com.synenex.dudustory.utils;

import android.content.Context;

import com.synenex.dudustory.App;
import com.synenex.dudustory.R;

/**
 * The distribution channel and the per-app keys, read from the app's string resources.
 */
public class ChannelUtil {

    public static String getChannel() {
        return getChannel(App.getApplication());
    }

    public static String getChannel(Context context) {
        return context.getString(R.string.channel);
    }

    public static String getAPIKEY() {
        return App.getApplication().getString(R.string.api_key);
    }

    public static String getTalkingDataKey() {
        return App.getApplication().getString(R.string.talking_data_key);
    }

    public static String getUmengAppKey() {
        return App.getApplication().getString(R.string.umeng_app_key);
    }

    /**
     * The channel's splash image, drawable "debut_" + channel, or 0 when the channel has none.
     */
    public static int getDebutResource() {
        Context context = App.getApplication();
        return context.getResources().getIdentifier("debut_" + getChannel(context), "drawable", context.getPackageName());
    }
}
