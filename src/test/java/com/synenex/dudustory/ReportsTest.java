/*
 * Robolectric tests of play and stay reports. A finished track leaves a stored play report with an
 * end time. Finishing the home screen uploads the play records and closed stays and empties the
 * stored list, while a stay that is still open stays local. A report's filter keeps only start
 * times from the last 48 hours.
 */
package com.synenex.dudustory;

import static org.junit.Assert.*;

import com.synenex.dudustory.data.Audio;
import com.synenex.dudustory.data.PlayReportAudio;
import com.synenex.dudustory.data.StayDuration;
import com.synenex.dudustory.service.PlayerService;
import com.synenex.dudustory.stub.AndroidHost;
import com.synenex.dudustory.stub.ApiStubServer;
import com.synenex.dudustory.ui.home.MainActivity;
import com.synenex.dudustory.utils.JSONUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private static ApiStubServer server;

    @BeforeClass
    public static void server() {
        server = AndroidHost.server();
    }

    private static boolean has(List<String> records, String part) {
        return records.stream().anyMatch(r -> r.contains(part));
    }

    private static List<PlayReportAudio> stored() {
        return Preferences.getPreferences(App.getApplication()).getPlayReportAudio();
    }

    @Test
    public void playReportsAndStaysUploadWhenHomeFinishes() throws Exception {
        // Each media file lasts one second here, so 1.5 s of looper time plays the track to its
        // end and stores its report.
        AndroidHost.mediaDuration(1000);
        AndroidHost.startServices();
        PlayerService player = App.getPlayerService();
        // A single audio, id 9101, whose file is served by the test server.
        List<Audio> audios = Arrays.asList(JSONUtil.toObject("[{\"id\":9101,\"file_url\":\"" + server.baseUrl() + "a.mp3\"}]", Audio[].class));
        player.startNewStayDuration(StayDuration.TYPE_RECOMMEND_AUDIO, "9101");
        player.play(audios, 0, null);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(stored().stream().anyMatch(r -> "9101".equals(r.getAudio_id()) && r.getEnd_time() > 0));
        // A second stay, for 9102, is opened and left open when playback is paused.
        player.startNewStayDuration(StayDuration.TYPE_RECOMMEND_ALBUM, "9102");
        player.play(audios, 0, null);
        ShadowLooper.idleMainLooper();
        player.pause();

        // Finishing the home screen triggers the uploads. The play record and stay for 9101 reach
        // the server, and the local report list ends up empty.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().finish();
        assertTrue(AndroidHost.waitUntil(() -> has(server.getPlayRecords(), "\"audio_id\":\"9101\"")
                && has(server.getStayDurations(), "\"key\":\"9101\"") && stored().isEmpty(), 10000));
        // The still-open 9102 stay is not sent and remains the latest saved stay.
        assertFalse(has(server.getStayDurations(), "\"key\":\"9102\""));
        assertEquals("9102", StayDuration.restoreLatest().getKey());
        home.destroy();
    }

    @Test
    public void onlyReportsOfTheLast48HoursAreSent() {
        PlayReportAudio report = new PlayReportAudio();
        // Times are in seconds. Of the ages -60 (a minute in the future), 47 h and 49 h, only the
        // 47-hour-old report passes, so future and too-old start times are both dropped.
        long now = System.currentTimeMillis() / 1000;
        for (long age : new long[]{-60, 47 * 3600, 49 * 3600}) {
            report.setStart_time(now - age);
            assertEquals(age == 47 * 3600, report.filter());
        }
    }
}
