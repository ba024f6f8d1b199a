/*
 * Robolectric tests of PlayerService, with every media file lasting 120000 ms. They cover playing
 * and advancing, the notification's buttons, wrapping at the list ends, skipping failing tracks,
 * loading an album's next page, and restoring saved state into a new service. The assertions show
 * album 1 holding audios 101 to 103, and album 2 served in pages of 20 starting at 201. The
 * helpers fetch these lists synchronously through the app's Retrofit client. Looper time moves
 * only when a test idles, so track completions and posted work happen only at those points.
 */
package com.synenex.dudustory.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.FrameLayout;

import com.synenex.dudustory.Preferences;
import com.synenex.dudustory.R;
import com.synenex.dudustory.api.AudioAPI;
import com.synenex.dudustory.api.RetrofitAdapter;
import com.synenex.dudustory.data.Album;
import com.synenex.dudustory.data.Audio;
import com.synenex.dudustory.stub.AndroidHost;
import com.synenex.dudustory.ui.player.MiniPlayer;
import com.synenex.dudustory.utils.NotificationHelper;
import com.synenex.dudustory.utils.PlayerHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@GraphicsMode(GraphicsMode.Mode.NATIVE) // the notification's cover bitmap decodes
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    PlayerService service;

    @Before
    public void start() {
        AndroidHost.server();
        AndroidHost.mediaDuration(120000);
        AndroidHost.startServices();
        // The tests drive the PlayerService instance that the host has started, not a separate
        // copy.
        service = AndroidHost.service(PlayerService.class);
    }

    public static AudioAPI api() {
        return RetrofitAdapter.getInstance().create(AudioAPI.class);
    }

    public static List<Audio> audios(int album) throws Exception {
        // Fetches page 0 of an album, up to 20 audios, as a blocking call.
        return api().audios("" + album, 0, 20).execute().body().getData();
    }

    public static Album album(int id) throws Exception {
        return api().getAlbum("" + id).execute().body().getData();
    }

    public static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static NotificationManager notifications() throws Exception {
        // the helper keeps the manager of the first application in this JVM
        Field f = NotificationHelper.class.getDeclaredField("notificationManager");
        f.setAccessible(true);
        return (NotificationManager) f.get(NotificationHelper.getInstance());
    }

    /** Taps a notification button; the service drops a tap within a second (real clock) of the last. */
    static void tap(int id, boolean wait) throws Exception {
        // Sleeping a real second keeps this tap from being dropped.
        if (wait) Thread.sleep(1000);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Inflates the notification's expanded view and clicks the button, which sends that
        // button's pending intent.
        View v = shadowOf(notifications()).getNotification(NotificationHelper.notificationId).bigContentView.apply(parent.getContext(), parent);
        v.findViewById(id).performClick();
        // Starting services delivers the intent to PlayerService, and idle(0) runs whatever it
        // posts.
        AndroidHost.startServices();
        idle(0);
    }

    @Test
    public void playsAdvancesAndStops() throws Exception {
        Album album = album(1);
        PlayerHelper.Companion.play(audios(1), 0, album.thumbnail_url, album);
        idle(0);
        assertTrue(service.isPlaying());
        assertTrue(AndroidHost.waitUntil(() -> service.getCurrentBitmap() != null, 10000));
        assertNotNull(shadowOf(notifications()).getNotification(NotificationHelper.notificationId));
        // Idling the full 120000 ms finishes 101, and its completion moves on to 102, which keeps
        // playing.
        idle(120000);
        assertEquals(102, service.getMCurrentAudio().id);
        idle(0);
        assertTrue(service.isPlaying());
        service.stopPlay();
        assertNull(service.getMMediaPlayer());
    }

    @Test
    public void notificationButtons() throws Exception {
        service.play(audios(1), 0, null);
        idle(0);
        tap(R.id.media_notification_play_or_pause, true);
        assertFalse(service.isPlaying());
        tap(R.id.media_notification_play_or_pause, true);
        assertTrue(service.isPlaying());
        tap(R.id.media_notification_next, true);
        // Without the wait, this second next falls inside the one-second window and is dropped, so
        // the track stays 102 and does not reach 103.
        tap(R.id.media_notification_next, false);
        assertEquals(102, service.getMCurrentAudio().id);
        tap(R.id.media_notification_prev, true);
        assertEquals(101, service.getMCurrentAudio().id);
        // Close stops playback, releases the player and removes the notification.
        tap(R.id.media_notification_close, true);
        assertNull(service.getMMediaPlayer());
        assertNull(shadowOf(notifications()).getNotification(NotificationHelper.notificationId));
    }

    @Test
    public void nextAndPrevWrap() throws Exception {
        // Starting from the last of the three tracks, next wraps to the first and prev from the
        // first wraps to the last. playNextAudio wraps the same way.
        service.play(audios(1), 2, null);
        service.next();
        assertEquals(101, service.getMCurrentAudio().id);
        service.prev();
        assertEquals(103, service.getMCurrentAudio().id);
        service.playNextAudio();
        assertEquals(101, service.getMCurrentAudio().id);
    }

    @Test
    public void skipsAtMostThreeFailingTracksInARow() throws Exception {
        service.play(audios(2), 0, null);
        // Error -1004 on 201 skips to 202. Once 202 is prepared and playing, the failure count
        // starts over.
        shadowOf(service.getMMediaPlayer()).invokeErrorListener(1, -1004);
        idle(0); // 202 plays: the count starts again
        assertTrue(service.isPlaying());
        for (int i = 1; i <= 4; i++) {
            shadowOf(service.getMMediaPlayer()).invokeErrorListener(1, -1004);
            // Each further failure skips one track, to 203, 204 and 205, until three failures in a
            // row. The fourth failure leaves 205 current.
            assertEquals(202 + Math.min(i, 3), service.getMCurrentAudio().id);
        }
        // a source that can't be set fails its track too
        List<Audio> list = audios(2);
        // Setting the data source for 201 throws, which counts as that track failing and moves
        // playback on to 202.
        ShadowMediaPlayer.addException(DataSource.toDataSource(list.get(0).file_url), new IOException("gone"));
        service.play(list, 0, null);
        assertEquals(202, service.getMCurrentAudio().id);
    }

    @Test
    public void fetchesTheNextPageNearTheEndOfEachAlbum() throws Exception {
        service.play(audios(1), 0, album(1));
        service.next(); // album 1 has no next page
        // This only waits for the loading flag to clear, since album 1 has no further page to add.
        assertTrue(AndroidHost.waitUntil(() -> !service.getInLoadingMore(), 10000));
        // From index 15 of album 2's first 20 tracks, next appends the remaining 8, making 28 in
        // all.
        service.play(audios(2), 15, album(2));
        service.next();
        assertTrue(AndroidHost.waitUntil(() -> service.getMAudios().size() == 28, 10000));
    }

    @Test
    public void restoresListIndexAndPosition() throws Exception {
        service.play(audios(1), 1, null);
        idle(0);
        // seekTo takes a percentage: 50 lands at 60000 ms of the 120000 ms file, and that is the
        // position resume restores later.
        service.seekTo(50);
        idle(0);
        service.pause();
        // A fresh service reads the saved list, index and position, and the mini player shows the
        // saved title and the position 01:00.
        ServiceController<PlayerService> c = Robolectric.buildService(PlayerService.class).create();
        PlayerService restored = c.get();
        MiniPlayer mini = new MiniPlayer(RuntimeEnvironment.getApplication());
        assertEquals("小猫钓鱼", mini.getTitle().getText().toString());
        assertEquals("01:00/03:00", mini.getDuration().getText().toString());
        restored.resume();
        idle(0);
        assertEquals(60000, restored.getMMediaPlayer().getCurrentPosition());
        c.destroy();
        // Destroying the service releases the player and gives up audio focus.
        assertNull(restored.getMMediaPlayer()); // released, with the audio focus
        assertNotNull(shadowOf((AudioManager) restored.getSystemService(Context.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener());

        // a saved index outside the saved list: nothing current, resume does nothing, next starts the list
        Preferences.getPreferences(RuntimeEnvironment.getApplication()).savePlayerState(new ArrayList<>(audios(1)), 7, 0, null);
        c = Robolectric.buildService(PlayerService.class).create();
        PlayerService bad = c.get();
        assertEquals(3, bad.getMAudios().size());
        assertNull(bad.getMCurrentAudio());
        bad.resume();
        assertNull(bad.getMMediaPlayer());
        bad.next();
        assertEquals(101, bad.getMCurrentAudio().id);
        c.destroy();
    }
}
