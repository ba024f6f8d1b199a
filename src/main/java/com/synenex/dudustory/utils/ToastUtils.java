/*
 * Shows toasts on the application context, so callers need no Context of their own. The
 * string-resource and ApiErrorMessage variants resolve their text and hand it to showShort. Null
 * or empty text shows nothing, and errors raised by Toast are only logged.
 */
package com.synenex.dudustory.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

import com.synenex.dudustory.App;
import com.synenex.dudustory.api.ApiErrorMessage;

public class ToastUtils {

    public static void showShort(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                Toast.makeText(App.getApplication(), str, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The resource lookup happens before showShort, outside its try, so an unknown id throws to
     * the caller.
     */
    public static void showShort(@StringRes int res) {
        Context context = App.getApplication().getApplicationContext();
        String msg = context.getResources().getString(res);
        showShort(msg);
    }

    public static void showLong(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                Toast.makeText(App.getApplication(), str, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does the same as showShort(int): the toast is always short.
     */
    public static void show(@StringRes int res) {
        Context context = App.getApplication().getApplicationContext();
        String msg = context.getResources().getString(res);
        showShort(msg);
    }

    /**
     * 只显示返回错误message里面的消息(给用户看)
     */
    public static void show(ApiErrorMessage err) {
        // A null error or an empty message shows nothing.
        if (err != null && !TextUtils.isEmpty(err.getMessage())) {
            showShort(err.getMessage());
        }
    }
}
