/*
 * Stand-in for the parts of an Android device that Robolectric leaves to the host: it starts the
 * API server stand-in and points the app at it, creates the services the app starts (Robolectric
 * records startService calls but creates nothing), lets the media player know every audio URL, and
 * runs the main looper while network answers arrive.
 */
package com.synenex.dudustory.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.synenex.dudustory.api.RetrofitAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

public final class AndroidHost {

    private static ApiStubServer server;
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;
    private static Application application;

    private AndroidHost() {
    }

    /** Starts the API server once per JVM and makes it the app's base URL; call before the app starts. */
    public static synchronized ApiStubServer server() {
        if (server == null) {
            try {
                server = ApiStubServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(RetrofitAdapter.BASE_URL_PROPERTY, server.baseUrl());
        }
        return server;
    }

    /** Every data source plays as a track of the given length. */
    public static void mediaDuration(int durationMs) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /**
     * Destroys each service that stopped itself, as Android does, then creates each service the app
     * asked to start, or hands the intent to the one already running.
     */
    @SuppressWarnings("unchecked")
    public static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (app != application) {
            // Robolectric makes a new application for each test: the old one's services are gone.
            services.clear();
            application = app;
        }
        destroyStopped();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> controller = services.get(type);
                if (controller == null) {
                    controller = Robolectric.buildService(type, intent).create();
                    services.put(type, controller);
                }
                controller.withIntent(intent).startCommand(0, ++startId);
                destroyStopped();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void destroyStopped() {
        services.values().removeIf(controller -> {
            if (!shadowOf(controller.get()).isStoppedBySelf()) return false;
            controller.destroy();
            return true;
        });
    }

    /** The running instance of a service class, or null. */
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type);
        return controller == null ? null : type.cast(controller.get());
    }

    /** Runs the main looper and starts services until the condition holds or the time is up. */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            startServices();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Runs the main looper for a while of real time, so answers from the server arrive. */
    public static void settle(long ms) {
        waitUntil(() -> false, ms);
    }
}
