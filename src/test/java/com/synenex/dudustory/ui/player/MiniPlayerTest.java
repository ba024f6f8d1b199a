/*
 * Starts playback through PlayerHelper with the media duration stubbed at 120000 ms, advances the
 * looper clock in steps, and checks that the home mini player's title, time label, seek bar, play
 * icon and cover animation follow PlayerService. It then uses the mini player's play, next and
 * previous buttons and its seek bar to control the service. idle, album and audios come from
 * PlayerServiceTest.
 */
package com.synenex.dudustory.ui.player;

import static com.synenex.dudustory.service.PlayerServiceTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.synenex.dudustory.R;
import com.synenex.dudustory.data.Album;
import com.synenex.dudustory.service.PlayerService;
import com.synenex.dudustory.stub.AndroidHost;
import com.synenex.dudustory.ui.home.MainActivity;
import com.synenex.dudustory.utils.PlayerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class MiniPlayerTest {

    @Test
    public void homeMiniPlayerShowsAndDrivesPlayback() throws Exception {
        ShadowChoreographer.setPaused(true); // else the endless cover spin keeps idle() busy
        AndroidHost.server();
        AndroidHost.mediaDuration(120000);
        AndroidHost.startServices();
        MiniPlayer m = Robolectric.buildActivity(MainActivity.class).setup().get().getMiniPlayer();
        PlayerService s = AndroidHost.service(PlayerService.class);
        Album album = album(1);
        PlayerHelper.Companion.play(audios(1), 0, album.thumbnail_url, album);
        for (int i = 0; i <= 100; i++) idle(300); // 30 s of play (the clock jumps first, then tasks run)
        assertEquals("小兔子乖乖", m.getTitle().getText().toString());
        // 30 s of a 120 s track.
        assertEquals("00:30/02:00", m.getDuration().getText().toString());
        // The seek bar is in percent: 30000 of 120000 is 25.
        assertEquals(25, m.getSeekBar().getProgress());
        assertEquals(R.drawable.btn_pause, shadowOf(m.getPlay().getDrawable()).getCreatedFromResId());
        assertNotNull(m.getCover().getAnimation());

        m.getPlay().performClick();
        assertFalse(s.isPlaying());
        assertEquals(R.drawable.btn_play, shadowOf(m.getPlay().getDrawable()).getCreatedFromResId());
        assertNull(m.getCover().getAnimation());
        MiniPlayer other = Robolectric.buildActivity(MainActivity.class).setup().get().getMiniPlayer();
        // the paused position, against the audio's listed duration (157 s)
        assertEquals("00:30/02:37", other.getDuration().getText().toString());
        // 30000 of 157000 is 19.1 percent, shown as 19.
        assertEquals(19, other.getSeekBar().getProgress());
        m.getPlay().performClick();
        assertTrue(s.isPlaying());
        m.getNext().performClick();
        idle(20); // frames must run: a layout's sync barrier holds the player's prepared message
        assertEquals("小猫钓鱼", m.getTitle().getText().toString());
        m.getPrev().performClick();
        idle(20);
        // Previous returns to the first audio, id 101.
        assertEquals(101, s.getMCurrentAudio().id);
        // Progress 50 of the 120000 ms track is 60000 ms.
        m.getSeekBar().setProgress(50);
        // setProgress alone does not seek; the listener seeks on onStopTrackingTouch, which is
        // called directly because no touch happens.
        shadowOf(m.getSeekBar()).getOnSeekBarChangeListener().onStopTrackingTouch(m.getSeekBar());
        idle(20);
        assertEquals(60000, s.getMMediaPlayer().getCurrentPosition());
    }
}
