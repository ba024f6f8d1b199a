/*
 * Checks the launch path: the App instance and its player service are up, then SplashActivity
 * waits two seconds of fake time before starting MainActivity and finishing itself, and home is
 * built from the intent the splash sent.
 */
package com.synenex.dudustory.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.synenex.dudustory.App;
import com.synenex.dudustory.stub.AndroidHost;
import com.synenex.dudustory.ui.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensHomeAfterTwoSeconds() {
        AndroidHost.startServices();
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertTrue(App.getPlayerService() != null);

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // Nothing has started after 1500 ms, so the delay lies above 1500 ms and at most 2000 ms.
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // Building MainActivity from the splash's own intent checks that home can start with
        // exactly what the splash passes it.
        Robolectric.buildActivity(MainActivity.class, next).setup();
    }
}
