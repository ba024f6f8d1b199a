/*
 * Application entry point that sets up analytics and the Hawk store in every process that creates
 * it. In the process named after the package it also sets up image loading, re-binds the device
 * with the server when isNeedUpdateDevice allows, and starts a timer that uploads stored play
 * reports. Device binding waits for connectivity through a broadcast receiver and retries after
 * growing delays. On success it stores the returned device and then fetches the bought album ids.
 * PlayerService is started on create, and its instance is kept in a static field that only
 * setPlayerService fills.
 */
package com.synenex.dudustory;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.synenex.dudustory.api.ApiErrorMessage;
import com.synenex.dudustory.api.AudioAPI;
import com.synenex.dudustory.api.BaseApiListener;
import com.synenex.dudustory.api.DeviceAPI;
import com.synenex.dudustory.api.RetrofitAdapter;
import com.synenex.dudustory.data.Device;
import com.synenex.dudustory.data.PlayReportAudio;
import com.synenex.dudustory.data.StayDuration;
import com.synenex.dudustory.service.PlayerService;
import com.synenex.dudustory.utils.ChannelUtil;
import com.synenex.dudustory.utils.ImageDisplayer;
import com.synenex.dudustory.utils.JSONUtil;
import com.synenex.dudustory.utils.Utility;
import com.orhanobut.hawk.Hawk;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class App extends Application {

    /**
     * Set in onCreate; static helpers such as getPlayerService dereference it, so they need
     * onCreate to have run first.
     */
    private static App instance;
    /**
     * Stays null until setPlayerService is called; nothing in this class assigns it otherwise.
     */
    private static PlayerService playerService;
    Timer timer;
    /**
     * Caches the result of getCurProcessName; once a match is found it is reused for the life of
     * the process.
     */
    private static String processName = null;
    /**
     * Keeps only one bind request in flight; it is set before the request is enqueued and cleared
     * in both callbacks.
     */
    private boolean isBindDeviceRunning = false;

    public static App getApplication() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // These SDK inits come before the process check, so they run in every process of the app.
        TCAgent.init(this, ChannelUtil.getTalkingDataKey(), ChannelUtil.getChannel());
        Hawk.init(this).build();

        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(getApplication(),
                ChannelUtil.getUmengAppKey(), ChannelUtil.getChannel(getApplication()));
        MobclickAgent.startWithConfigure(config);

        // Application.onCreate runs once per process, so this check keeps image setup, device
        // binding and the upload timer from running in secondary processes.
        if (checkProcess(this)) {
            ImageDisplayer.init();
            if (isNeedUpdateDevice(this)) {
                bindDevice(0);
            }
            startTimer();
        }

        // The service is started outside the process check, so every process issues this start.
        Intent playerServiceIntent = new Intent(this, PlayerService.class);
        startService(playerServiceIntent);
    }

    /**
     * Returns null when the activity manager or process list is unavailable or no entry has this
     * pid; null is not cached, so a later call scans again.
     */
    public static String getCurProcessName(Context context) {

        if (processName != null) return processName;

        int pid = android.os.Process.myPid();

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return null;

        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        if (runningAppProcesses == null) return null;

        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
                return processName;
            }
        }

        return null;
    }

    public static boolean checkProcess(Context context) {
        // Putting the constant first makes a null process name yield false instead of throwing.
        return "com.synenex.dudustory".equals(getCurProcessName(context));
    }

    // The device is re-bound at most once per calendar day.
    public boolean isNeedUpdateDevice(Context context) {
        // A stored 0 means never bound and gives true. Within 24 hours the calendar day decides:
        // stored 09:00 and now 15:00 the same day gives false, but stored 23:00 and now 08:00 the
        // next day gives true. Anything older than 24 hours gives true.
        long deviceUpdateTime = Preferences.getPreferences(getApplication()).getDeviceUpdateTime();
        if (deviceUpdateTime > 0
                && System.currentTimeMillis() - deviceUpdateTime <= 24 * 3600 * 1000) {

            int day1 = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(deviceUpdateTime);
            int day2 = c.get(Calendar.DAY_OF_YEAR);
            return day1 != day2;
        }
        return true;
    }


    /**
     * The first run comes 120000 ms (2 minutes) after start, then every 600000 ms (10 minutes), on
     * the Timer's own background thread rather than the main thread.
     */
    private void startTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                uploadPlayReport();
            }
        }, 120000, 600000);
    }

    private BroadcastReceiver networkChangeReceiver;

    /**
     * delay is the wait in milliseconds before the request is sent; 0 sends it as soon as the
     * posted task runs.
     */
    private void bindDevice(final long delay) {
        // With no Wi-Fi or cellular connection, no request is made. A receiver is registered only
        // once, because of the null check, and each connectivity broadcast re-checks the need and
        // retries with zero delay.
        if (!Utility.isWifiOk(getApplication()) && !Utility.isCellOk(getApplication())) {
            if (networkChangeReceiver == null) {
                networkChangeReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (Utility.isWifiOk(context) || Utility.isCellOk(context)) {
                            if (isNeedUpdateDevice(App.getApplication())) {
                                bindDevice(0);
                            }
                        }
                    }
                };

                IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                getApplication().registerReceiver(networkChangeReceiver, intentFilter);
            }
            return;
        }

        // new Handler() binds to the calling thread's Looper, so bindDevice must be called on a
        // thread that has one.
        new Handler().postDelayed(() -> {
            Device device = Device.getDefault();
            // If a request is still pending, this attempt is dropped and is not rescheduled.
            if (!isBindDeviceRunning) {
                isBindDeviceRunning = true;
                RetrofitAdapter.getInstance().create(DeviceAPI.class)
                        .bindDevice(device.getBrand(), device.getCpu_arch(), device.getApi_key(), device.getDevice_key(), device.getModel(),
                                device.getOsc(), device.getOsv(), device.getVersion())
                        .enqueue(new BaseApiListener<Device>() {
                            @Override
                            protected void onApiSuccess(Device d) {
                                isBindDeviceRunning = false;

                                if (d != null) {
                                    // A null body leaves the current device as it was.
                                    Device.setCurrent(d);
                                }

                                if (networkChangeReceiver != null) {
                                    // Any exception from unregistering is caught and printed, so
                                    // it cannot stop the bought-albums fetch below.
                                    try {
                                        getApplication().unregisterReceiver(networkChangeReceiver);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }


                                // Bought album ids are fetched only after a successful bind; a
                                // failure is ignored and leaves the previously stored ids.
                                RetrofitAdapter.getInstance().create(AudioAPI.class)
                                        .boughtAlbums()
                                        .enqueue(new BaseApiListener<List<Integer>>() {
                                            @Override
                                            protected void onApiSuccess(List<Integer> integers) {
                                                if (integers != null) {
                                                    Device.setBought_ids(integers);
                                                }
                                            }

                                            @Override
                                            protected void onApiFailure(ApiErrorMessage errorMessage) {

                                            }
                                        });

                            }

                            @Override
                            protected void onApiFailure(ApiErrorMessage errorMessage) {
                                isBindDeviceRunning = false;
                                // Retry with a doubling delay, giving up after the delay exceeds two minutes.
                                if (delay <= 120000) {
                                    if (delay == 0) {
                                        bindDevice(60000);
                                    } else {
                                        bindDevice(delay * 2);
                                    }
                                }
                            }
                        });
            }

        }, delay);
    }

    /**
     * When the field is null, this starts the service but still returns null on this call. Callers
     * must handle null until setPlayerService has run.
     */
    public static PlayerService getPlayerService() {

        if (playerService == null) {
            Intent playerServiceIntent = new Intent(instance, PlayerService.class);
            instance.startService(playerServiceIntent);
        }

        return playerService;
    }

    public static void setPlayerService(PlayerService playerService) {
        App.playerService = playerService;
    }


    /**
     * Only reports that pass filter() are sent. On success the reports read for it are cleared,
     * including the filtered-out ones; any added while the request was pending stay. On failure the
     * reports stay stored for the next run.
     */
    private void uploadPlayReport() {

        // The list is read once; its size is what a successful upload later removes from storage.
        ArrayList<PlayReportAudio> list = Preferences.getPreferences(this).getPlayReportAudio();
        if (list != null && list.size() > 0) {
            ArrayList<PlayReportAudio> playReportAudios = new ArrayList<>();
            for (PlayReportAudio playReportAudio : list) {
                boolean isOk = playReportAudio.filter();
                if (isOk) {
                    playReportAudios.add(playReportAudio);
                }
            }

            // If every report fails filter(), an empty list is still sent.
            String playRecords = JSONUtil.toJSON(playReportAudios);
            RetrofitAdapter.getInstance().create(AudioAPI.class).playRecords(playRecords)
                    .enqueue(new BaseApiListener<Void>() {
                        @Override
                        protected void onApiSuccess(Void aVoid) {
                            Preferences.getPreferences(App.getApplication())
                                    .removePlayReportAudio(list.size());
                        }

                        @Override
                        protected void onApiFailure(ApiErrorMessage errorMessage) {

                        }
                    });
        }

        // This runs on every timer tick, even when no play reports are stored.
        StayDuration.upload();
    }
}
