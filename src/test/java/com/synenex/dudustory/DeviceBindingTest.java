/*
 * Robolectric tests of how the app binds its device to the server and what follows from it. A bind
 * sends the phone's model and API key and is followed by a fetch of the bought album ids. Binding
 * is due once per calendar day. Failed binds retry with doubling delays and then stop. An app that
 * starts offline waits for connectivity. The server's A/B group decides which page the detail
 * screen opens on. The Unbound and Offline applications set preferences and network state before
 * App.onCreate runs, because the tests expect the app to bind as it starts. All tests share one
 * server from AndroidHost, so request counts are read relative to a starting value.
 */
package com.synenex.dudustory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import com.synenex.dudustory.api.AudioAPI;
import com.synenex.dudustory.api.RetrofitAdapter;
import com.synenex.dudustory.data.Device;
import com.synenex.dudustory.stub.AndroidHost;
import com.synenex.dudustory.stub.ApiStubServer;
import com.synenex.dudustory.ui.detail.DetailActivity;
import com.synenex.dudustory.utils.DeviceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceBindingTest.Unbound.class)
public class DeviceBindingTest {
    /** The app on a day it has not bound the device yet. */
    public static class Unbound extends TestApp {
        @Override
        public void onCreate() {
            // A last update time of zero makes binding due at startup. It is saved before
            // super.onCreate so that App sees it.
            Preferences.getPreferences(this).saveDeviceUpdateTime(0);
            super.onCreate();
        }
    }

    public static class Offline extends Unbound {
        @Override
        public void onCreate() {
            // Both networks read as disconnected before App starts, so the startup bind cannot go
            // out.
            network(this, NetworkInfo.State.DISCONNECTED);
            super.onCreate();
        }
    }

    /**
     * Marks both mobile and wifi with the given state, each flagged as available.
     * DetailedState.valueOf(state.name()) picks the detailed state with the same name, for example
     * CONNECTED for CONNECTED.
     */
    static void network(Context context, NetworkInfo.State state) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), type, 0, true, state));
        }
    }

    static ApiStubServer server;
    final App app = App.getApplication();
    /**
     * This is the same id the client sends as the device-key header, so the server's device map is
     * keyed by it.
     */
    final String key = DeviceUtils.getDeviceId(app);

    @BeforeClass
    public static void server() {
        server = AndroidHost.server();
    }

    static int binds() {
        return server.requestCount("POST devices");
    }

    @Test
    public void deviceBindsThenFetchesBoughtIds() throws Exception {
        // Clearing the bought ids first means id 4 can only appear through the app's own fetch
        // after the redeem.
        Device.setBought_ids(new ArrayList<>());
        RetrofitAdapter.getInstance().create(AudioAPI.class).redeem("DUDU4000").execute();
        assertTrue(AndroidHost.waitUntil(() -> Device.getBought_ids().contains(4), 10000));
        assertEquals(Build.MODEL, server.getDevices().get(key).get("model"));
        assertEquals(app.getString(R.string.api_key), server.getDevices().get(key).get("api_key"));
        assertEquals(key, Device.getCurrent().getDevice_key());
        // After a successful bind, no further update is due today.
        assertFalse(app.isNeedUpdateDevice(app));
    }

    @Test
    public void needUpdateOncePerCalendarDay() {
        Calendar day = Calendar.getInstance();
        Preferences.getPreferences(app).saveDeviceUpdateTime(day.getTimeInMillis());
        assertFalse(app.isNeedUpdateDevice(app));
        // Worked example: at 14:30:15, setting the hour and minute gives 00:00:15 today, and
        // subtracting 60 s gives 23:59:15 yesterday. That is a different calendar day, so an
        // update is due.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        Preferences.getPreferences(app).saveDeviceUpdateTime(day.getTimeInMillis() - 60000);
        assertTrue(app.isNeedUpdateDevice(app));
    }

    @Test
    public void failedBindRetriesWithDoublingDelayThenGivesUp() {
        // The next four binds fail. Counted from before, binds 1 to 3 must each leave a retry
        // scheduled.
        server.failNext("POST devices", 4);
        int before = binds();
        for (int i = 0; i < 3; i++) {
            int sent = before + 1 + i;
            // The delay doubles with each failure: 60000 shifted left by 0, 1 and 2 gives 60 s,
            // 120 s and 240 s. The check is that the main looper's last scheduled task lies at
            // least that far ahead of now.
            long delay = 60000L << i;
            assertTrue(AndroidHost.waitUntil(() -> binds() == sent && shadowOf(Looper.getMainLooper())
                    .getLastScheduledTaskTime().toMillis() >= SystemClock.uptimeMillis() + delay, 10000));
            // Advancing the looper clock by the delay runs the retry.
            ShadowLooper.idleMainLooper(delay, TimeUnit.MILLISECONDS);
        }
        assertTrue(AndroidHost.waitUntil(() -> binds() == before + 4, 10000));
        AndroidHost.settle(300);
        // An hour of idle time brings no new bind, which shows that no retry follows the fourth
        // failure.
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
        AndroidHost.settle(300);
        assertEquals(before + 4, binds());
    }

    @Test
    @Config(application = Offline.class)
    public void offlineBindWaitsForNetwork() {
        // Before the network connects, the server holds no device under this key.
        AndroidHost.settle(300);
        assertFalse(server.getDevices().containsKey(key));
        network(app, NetworkInfo.State.CONNECTED);
        // The connectivity broadcast is what lets the waiting bind go out.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(AndroidHost.waitUntil(() -> key.equals(Device.getCurrent().getDevice_key()), 10000));
    }

    @Test
    public void groupBOpensUnboughtVipAlbumOnDescription() {
        // The server puts devices in A/B group B for this test, and the finally block restores
        // group A for the tests that follow.
        server.setAbTestGroup("B");
        try {
            Device.setBought_ids(new ArrayList<>());
            assertTrue(AndroidHost.waitUntil(() -> key.equals(Device.getCurrent().getDevice_key()), 10000));
            ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class,
                    new Intent(app, DetailActivity.class).putExtra("albumId", "5")).setup();
            assertTrue(AndroidHost.waitUntil(() -> detail.get().getMAlbum() != null, 10000));
            // Once the album has loaded, 400 ms of looper time lets the screen choose its page.
            // With group B and no bought ids, it must stay on page 0.
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
            assertEquals(0, detail.get().getViewPager().getCurrentItem());
            detail.destroy();
        } finally {
            server.setAbTestGroup("A");
        }
    }
}
