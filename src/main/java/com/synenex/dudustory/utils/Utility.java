/*
 * Sends target URL strings to the right screen and checks device state. getTypeOfUrl sorts a URL
 * by prefix against the scheme constants, and parseTargetUrl acts on that type. Web links open in
 * WebActivity, app-scheme links go through the ActivityRouter library's Routers, and market links
 * start an ACTION_VIEW intent, while download and unmatched types do nothing. The other helpers
 * report Wi-Fi or mobile connectivity through ConnectivityManager, and whether a package or a
 * scheme handler is present, each returning false when a call throws.
 */
package com.synenex.dudustory.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.github.mzule.activityrouter.router.Routers;
import com.synenex.dudustory.App;
import com.synenex.dudustory.ui.WebActivity;

import java.util.List;

public class Utility {

    /**
     * Type codes returned by getTypeOfUrl and switched on by parseTargetUrl.
     */
    public static final int NULL_TYPE = 20;
    public static final int HTTP_TYPE = 21;
    public static final int DOWNLOAD_TYPE = 23;
    public static final int ROUTER_TYPE = 24;
    public static final int MARKET_TYPE = 25;

    public static void parseTargetUrl(Activity activity, String targetUrl) {
        switch (getTypeOfUrl(targetUrl)) {
            case HTTP_TYPE:
                WebActivity.Companion.start(activity, targetUrl);
                break;
            case ROUTER_TYPE:
                // Router-type links that start with the empty-scheme constant are skipped without
                // opening anything.
                if (targetUrl.startsWith(Constants.Companion.getSCHEME_EMPTY())) {
                    break;
                }
                // Routers.resolve returns null when no route matches, so unknown app links are
                // ignored.
                if (Routers.resolve(App.getApplication(), targetUrl) != null) {
                    // Album links are resolved and started by hand so FLAG_ACTIVITY_NEW_TASK can
                    // be added, since starting an activity from the application context needs it.
                    // Other routes go through Routers.open.
                    if (targetUrl.startsWith("dudustory://album/")) {
                        Intent intent = Routers.resolve(App.getApplication(), targetUrl);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getApplication().startActivity(intent);
                    } else {
                        Routers.open(App.getApplication(), targetUrl);
                    }
                }
                break;
            case MARKET_TYPE:
                try {
                    Uri uri = Uri.parse(targetUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // The application context needs NEW_TASK here too. If no app handles the URI,
                    // startActivity throws, and the exception is caught and logged.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getApplication().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Checks the prefixes in order: http/https, download, app scheme, then market, so the first
     * match wins. Null or empty gives NULL_TYPE. For example, a link starting with the https
     * constant returns HTTP_TYPE (21) even if a later prefix would also match.
     */
    public static int getTypeOfUrl(String url) {
        int type = NULL_TYPE;
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith(Constants.Companion.getSCHEME_HTTP()) || url.startsWith(Constants.Companion.getSCHEME_HTTPS())) {
                type = HTTP_TYPE;
            } else if (url.startsWith(Constants.Companion.getSCHEME_DOWNLOAD())) {
                type = DOWNLOAD_TYPE;
            } else if (url.startsWith(Constants.Companion.getSCHEME())) {
                //自己定义的router
                type = ROUTER_TYPE;
            } else if (url.startsWith(Constants.Companion.getSCHEME_MARKET())) {
                //market开头
                type = MARKET_TYPE;
            }
        }
        return type;
    }


    /**
     * 检测WiFi是否连接
     *
     * @param context
     * @return true 表示wifi已连接，false表示未连接
     */
    public static boolean isWifiOk(Context context) {
        // Only the CONNECTED state counts. CONNECTING, or a device with no Wi-Fi network info,
        // gives false.
        boolean wifiOk = false;
        try {
            ConnectivityManager conMan = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMan != null) {
                NetworkInfo networkInfo = conMan
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null) {
                    NetworkInfo.State wifi = networkInfo.getState();
                    if (wifi == NetworkInfo.State.CONNECTED) {
                        wifiOk = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wifiOk;
    }


    /**
     * 检测移动网络是否连接
     *
     * @param context
     */
    public static boolean isCellOk(Context context) {
        boolean isOk = false;
        try {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn != null) {
                NetworkInfo networkInfo = conn
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (networkInfo != null) {
                    NetworkInfo.State state = networkInfo.getState();
                    if (state == NetworkInfo.State.CONNECTED) {
                        isOk = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOk;
    }

    /**
     * 是否存在网络（wifi/gprs)
     *
     * @param context
     */
    public static boolean isNetWorkOk(Context context) {
        // Mobile is checked first, and Wi-Fi is queried only when mobile is not connected.
        return isCellOk(context) || isWifiOk(context);
    }


    public static boolean isPackageInstall(Context context, String pkg) {
        try {

            // Scans the whole installed-package list and returns true at the first exact name
            // match. A null pkg never matches.
            List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
            if (pinfo != null) {
                for (int i = 0; i < pinfo.size(); i++) {
                    String pn = pinfo.get(i).packageName;
                    if (pn.equals(pkg)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {

        }
        return false;
    }

    public static boolean checkAliPayInstalled(Context context) {
        boolean result = false;
        try {
            // Instead of a package name, checks whether any activity can handle this scheme URI.
            // resolveActivity returns null when none can.
            Uri uri = Uri.parse("alipays://platformapi/startApp");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            ComponentName componentName = intent.resolveActivity(context.getPackageManager());
            result = componentName != null;
        } catch (Exception e) {
        }
        return result;
    }

}
