/*
 * The start command (not a test: surefire's default includes skip it; README names the command):
 *   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dlink=LINK]
 * Starts the API server stand-in, then the app from App and SplashActivity (the link, if any, as
 * PARAM_SCHEME, as a push message does), follows the activities it starts, and prints what the
 * screens show; the last screen asked for is saved to app/target/screen.png.
 */
package com.synenex.dudustory.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synenex.dudustory.data.Album;
import com.synenex.dudustory.data.Audio;
import com.synenex.dudustory.data.Category;
import com.synenex.dudustory.ui.SplashActivity;
import com.synenex.dudustory.ui.home.MainActivity;
import com.synenex.dudustory.ui.home.MainAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @BeforeClass
    public static void server() {
        AndroidHost.server();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AndroidHost.startServices();
        Intent intent = new Intent(app, SplashActivity.class);
        String link = System.getProperty("link");
        if (link != null && !link.isEmpty()) intent.putExtra(SplashActivity.Companion.getPARAM_SCHEME(), link);
        System.out.println("API server: " + AndroidHost.server().baseUrl() + (link == null ? "" : "  link: " + link));

        Activity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        Activity shown = null;
        Intent next;
        while ((next = nextStarted(activity, app)) != null) {
            if (next.getComponent() == null) {
                System.out.println("started outside the app: " + next);
                break;
            }
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            if (activity instanceof MainActivity) {
                MainAdapter home = ((MainActivity) activity).getAdapter();
                AndroidHost.waitUntil(() -> home.getBanners().size() > 0 && home.getCategories().size() > 0
                        && home.getAudios().size() > 0 && home.getAlbums().size() > 0, 10000);
            }
            settle(activity);
            print(activity);
            if (next.getExtras() != null) {
                for (String key : next.getExtras().keySet()) {
                    if (next.getExtras().get(key) instanceof String) System.out.println("extra " + key + ": " + next.getStringExtra(key));
                }
            }
            // The first-launch promotion opens over home: print it, but keep home as the screenshot.
            if (shown == null || !activity.getClass().getSimpleName().startsWith("Promotion")) shown = activity;
        }
        if (shown != null) {
            AndroidHost.settle(1500); // images decode off the main thread
            screenshot(shown);
        } else {
            System.out.println("no screen was opened");
        }
    }

    private static Intent nextStarted(Activity activity, Application app) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null ? next : shadowOf(app).getNextStartedActivity();
    }

    /**
     * Runs the looper, its clock too (so the screen's delayed work runs), until what the screen shows
     * stops changing (answers and images have arrived).
     */
    private static void settle(Activity activity) {
        String last = "";
        for (int quiet = 0, i = 0; quiet < 3 && i < 40; i++) {
            AndroidHost.settle(250);
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            String now = String.join("\n", texts(activity.getWindow().getDecorView(), new ArrayList<>()));
            quiet = now.equals(last) ? quiet + 1 : 0;
            last = now;
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        if (activity instanceof MainActivity) {
            MainAdapter home = ((MainActivity) activity).getAdapter();
            List<String> categories = new ArrayList<>(), audios = new ArrayList<>(), albums = new ArrayList<>();
            for (Category c : home.getCategories()) categories.add(c.name);
            for (Audio a : home.getAudios()) audios.add(a.name);
            for (Album a : home.getAlbums()) albums.add(a.name);
            System.out.println("banners: " + home.getBanners().size());
            System.out.println("categories: " + categories);
            System.out.println("recommended audios: " + audios);
            System.out.println("recommended albums: " + albums);
        }
        System.out.println("texts: " + texts(activity.getWindow().getDecorView(), new ArrayList<>()));
    }

    /** The visible TextViews' texts, in tree order. */
    private static List<String> texts(View view, List<String> out) {
        if (!view.isShown()) return out;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) out.add(text.replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private static void screenshot(Activity activity) {
        try {
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // Images fade in from their first draw, by the fake clock: draw, advance, draw again.
            root.draw(new Canvas(bitmap));
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            bitmap.eraseColor(0);
            root.draw(new Canvas(bitmap));
            File file = new File(System.getProperty("basedir", "."), "target/screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file.getAbsolutePath());
        } catch (Exception e) {
            System.out.println("no screenshot: " + e);
        }
    }
}
