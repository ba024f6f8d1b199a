/*
 * A Robolectric test of push delivery. The intent service records the SDK's client id. Each valid
 * message shows notification 100021 with its title and text. Tapping that notification opens the
 * splash screen, which routes the message's link. A payload that is not a message shows nothing.
 */
package com.synenex.dudustory.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.synenex.dudustory.App;
import com.synenex.dudustory.stub.AndroidHost;
import com.synenex.dudustory.ui.SplashActivity;
import com.synenex.dudustory.ui.category.CategoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GeTuiIntentServiceTest {

    @Test
    public void pushMessageTapRoutesItsLink() {
        App app = App.getApplication();
        Robolectric.buildActivity(SplashActivity.class).setup();
        AndroidHost.startServices();
        assertEquals(PushManager.getInstance().getClientid(app), GeTuiIntentService.mCliendId);

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Both messages use notification id 100021, so the second message, with the category link,
        // replaces the first.
        for (String scheme : new String[]{"dudustory://albums/3", "dudustory://category/2"}) {
            PushManager.getInstance().deliverMessage(app,
                    ("{\"title\":\"新故事\",\"content\":\"快来听\",\"scheme\":\"" + scheme + "\"}").getBytes());
            AndroidHost.startServices();
        }
        Notification shown = shadowOf(manager).getNotification(100021);
        assertEquals("新故事", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("快来听", shown.extras.getString(Notification.EXTRA_TEXT));

        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(SplashActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent routed = shadowOf(app).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), routed.getComponent().getClassName());
        assertEquals("2", routed.getStringExtra("categoryId"));

        // Clearing the notifications first means the check below sees only what the bad payload
        // produced.
        manager.cancelAll();
        PushManager.getInstance().deliverMessage(app, "not a message".getBytes());
        AndroidHost.startServices();
        assertNull(shadowOf(manager).getNotification(100021));
    }
}
