// Stand-in for ActivityRouter's Routers, which no registry serves: resolves "dudustory://" links to
// the app's activities annotated with @Router. The activities come from the PackageManager (the
// app's declared activities); path values and query parameters become String extras.
package com.github.mzule.activityrouter.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.github.mzule.activityrouter.annotation.Router;

import java.util.ArrayList;
import java.util.List;

public final class Routers {
    public static final String SCHEME = "dudustory";
    private static final String TAG = "Routers";

    private Routers() {
    }

    /** The Intent for the first @Router activity whose pattern matches the url, or null. */
    public static Intent resolve(Context context, String url) {
        if (url == null || !url.startsWith(SCHEME + "://")) {
            return null;
        }
        String[] segments = segments(url.substring(SCHEME.length() + 3));
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (info.activities == null) {
            return null;
        }
        for (ActivityInfo activity : info.activities) {
            Class<?> type;
            try {
                type = Class.forName(activity.name, false, context.getClassLoader());
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "declared activity not found: " + activity.name);
                continue;
            }
            Router router = type.getAnnotation(Router.class);
            if (router == null) {
                continue;
            }
            for (String pattern : router.value()) {
                List<String[]> values = match(segments(pattern), segments);
                if (values == null) {
                    continue;
                }
                Intent intent = new Intent(context, type);
                Uri uri = Uri.parse(url);
                for (String name : uri.getQueryParameterNames()) {
                    intent.putExtra(name, uri.getQueryParameter(name));
                }
                for (String[] value : values) {
                    intent.putExtra(value[0], value[1]);
                }
                return intent;
            }
        }
        return null;
    }

    /** Starts the resolved activity (NEW_TASK when the context is not an Activity); false if none matches. */
    public static boolean open(Context context, String url) {
        Intent intent = resolve(context, url);
        if (intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /** The path part (query and fragment dropped) split on '/', empty segments dropped. */
    private static String[] segments(String path) {
        int end = path.length();
        int query = path.indexOf('?');
        if (query >= 0) end = query;
        int fragment = path.indexOf('#');
        if (fragment >= 0 && fragment < end) end = fragment;
        List<String> parts = new ArrayList<>();
        for (String part : path.substring(0, end).split("/")) {
            if (!part.isEmpty()) parts.add(part);
        }
        return parts.toArray(new String[0]);
    }

    /** The captured (name, value) pairs, or null when the pattern does not match. */
    private static List<String[]> match(String[] pattern, String[] path) {
        if (pattern.length != path.length) {
            return null;
        }
        List<String[]> values = new ArrayList<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].startsWith(":")) {
                values.add(new String[]{pattern[i].substring(1), Uri.decode(path[i])});
            } else if (!pattern[i].equals(path[i])) {
                return null;
            }
        }
        return values;
    }
}
