/*
 * Tests DetailActivity, the album page, against the stub server and the real PlayerService. It
 * covers opening by albumId or by DetailActivity.start with an audio, the description and audio
 * tabs, playback of rows, locked audios of an unbought VIP album, and header and row rendering on
 * their own. The audio rows load asynchronously while Choreographer frames are paused, so await
 * advances the fake clock in 16 ms steps to let layout run as it polls its condition. Each test
 * starts with no bought albums and a 120-second media duration; album, audios and api come from
 * PlayerServiceTest.
 */
package com.synenex.dudustory.ui.detail;

import static com.synenex.dudustory.service.PlayerServiceTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.synenex.dudustory.R;
import com.synenex.dudustory.data.Album;
import com.synenex.dudustory.data.Audio;
import com.synenex.dudustory.data.Device;
import com.synenex.dudustory.service.GeTuiIntentService;
import com.synenex.dudustory.service.PlayerService;
import com.synenex.dudustory.stub.AndroidHost;
import com.synenex.dudustory.ui.HelpActivity;
import com.synenex.dudustory.views.AudioItemView;
import com.synenex.dudustory.views.PaymentMethodPop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@Config(qualifiers = "w360dp-h1000dp")
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * Set before each test and used as the context for intents and views.
     */
    Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true); // else the mini player's endless cover spin keeps idle() busy
        AndroidHost.server();
        AndroidHost.mediaDuration(120000);
        AndroidHost.startServices();
        // The bought ids are static and shared across tests, and headerPrice adds album 4, so they
        // are cleared before each test.
        Device.setBought_ids(new ArrayList<>());
    }

    /** AndroidHost.waitUntil with the clock running, so paused frames (layout) happen. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 16 ms fake time plus a 20 ms real sleep, about ten seconds of real
        // time, before the final check.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(16);
            AndroidHost.startServices();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    static DetailActivity open(Intent intent) {
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    /** Opens what DetailActivity.start asked for, waits for the audio rows and shows them. */
    DetailActivity openStarted(int rows) throws Exception {
        // This is the intent that DetailActivity.start left on the application, so its extras
        // reach the activity.
        DetailActivity a = open(shadowOf(app).getNextStartedActivity());
        AudioFragment audios = a.adapter.getAudioFragment();
        assertTrue(await(() -> audios.getAdapter() != null && audios.getAdapter().getItemCount() == rows));
        // Switching to the audio tab and idling lays the rows out, so row() can find them as
        // children.
        a.getTabAudio().performClick();
        idle(20);
        return a;
    }

    static AudioItemView row(DetailActivity a, int i) {
        // Child i of the list, which matches audio index i only while the list is scrolled to the
        // top.
        return (AudioItemView) a.adapter.getAudioFragment().getRecyclerView().getChildAt(i);
    }

    static Audio audio(int album, int index) throws Exception {
        Audio audio = api().audios("" + album, index, 1).execute().body().getData().get(0);
        audio.album = album(album); // as home's recommended audios carry it
        return audio;
    }

    static PlayerService player() {
        return AndroidHost.service(PlayerService.class);
    }

    @Test
    public void albumPageByRoute() throws Exception {
        // Without a given audio the first page holds 20 audios; scrolling to its end loads the
        // other 8 of album 2's 28.
        DetailActivity a = open(new Intent(app, DetailActivity.class).putExtra("albumId", "2"));
        AudioFragment audios = a.adapter.getAudioFragment();
        assertTrue(await(() -> audios.getAdapter() != null && audios.getAdapter().getItemCount() == 20));
        assertEquals("格林童话精选", a.getHeader().getTitle().getText().toString());
        assertEquals("播放全部", a.getHeader().getSubmit().getText().toString());
        audios.getRecyclerView().scrollBy(0, 5000);
        assertTrue(await(() -> audios.getAdapter().getItemCount() == 28));

        a.getTabDesc().performClick();
        // The description tab is page 0 and the audio tab is page 1.
        assertEquals(0, a.getViewPager().getCurrentItem());
        idle(20);
        RecyclerView desc = a.adapter.getDescriptionFragment().getRecyclerView();
        assertEquals("专辑简介", ((DescItemView) desc.getChildAt(0)).getTextView().getText().toString());
        assertEquals(View.VISIBLE, ((DescItemView) desc.getChildAt(2)).getImageView().getVisibility());
        a.getTabAudio().performClick();
        assertEquals(1, a.getViewPager().getCurrentItem());

        a.getHelp().performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // A long press on help copies the push client id to the clipboard, so the id is set first.
        GeTuiIntentService.mCliendId = "cid-42";
        a.getHelp().performLongClick();
        assertEquals("cid-42", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }

    @Test
    public void playRowsAllAndLockedRow() throws Exception {
        // Index 24 lies past the first 20, so the first page widens to 40 and all 28 audios load;
        // autoplay starts that audio, id 225, since album 2's ids run from 201.
        DetailActivity.Companion.start(app, audio(2, 24), true);
        DetailActivity a = openStarted(28);
        assertTrue(await(() -> player().isPlaying() && player().getMCurrentAudio().id == 225));
        // Clicking row 3 plays audio 204 and shows that row's playing animation; play all then
        // starts at 201 with the full 28-audio queue.
        row(a, 3).performClick();
        idle(20);
        assertEquals(204, player().getMCurrentAudio().id);
        assertEquals(View.VISIBLE, row(a, 3).getAnim().getVisibility());
        a.getHeader().getSubmit().performClick();
        assertEquals(201, player().getMCurrentAudio().id);
        assertEquals(28, player().getMAudios().size());

        // Album 4 is an unbought VIP album of 4 audios: the header offers to buy, rows 0 and 1 can
        // be tried, and clicking a free row queues only those two.
        DetailActivity.Companion.start(app, album(4));
        DetailActivity vip = openStarted(4);
        assertEquals("立即购买", vip.getHeader().getSubmit().getText().toString());
        assertEquals(View.VISIBLE, row(vip, 1).getBtnTry().getVisibility());
        assertEquals(View.INVISIBLE, row(vip, 2).getBtnTry().getVisibility());
        row(vip, 1).performClick();
        assertEquals(402, player().getMCurrentAudio().id);
        assertEquals(2, player().getMAudios().size());
        // A locked row does not play: it asks the user to buy, opens the payment dialog and plays
        // a hint sound, and audio 402 stays current.
        row(vip, 2).performClick();
        assertEquals("请购买后收听", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PaymentMethodPop);
        SoundPool pool = vip.getSoundPool();
        // Reporting the resource as loaded lets the pool's load handling play the hint, which the
        // next line checks.
        shadowOf(pool).notifyResourceLoaded(R.raw.vip_audio_hint, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.vip_audio_hint));
        assertEquals(402, player().getMCurrentAudio().id);
    }

    @Test
    public void routeWithoutOrWithUnknownAlbum() throws Exception {
        // Without an albumId the page shows a toast and finishes at once; an unknown id shows the
        // server's message once the request answers.
        assertTrue(open(new Intent(app, DetailActivity.class)).isFinishing());
        assertEquals("专辑信息错误", ShadowToast.getTextOfLatestToast());
        open(new Intent(app, DetailActivity.class).putExtra("albumId", "999"));
        assertTrue(await(() -> "专辑不存在".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void headerPrice() throws Exception {
        DetailHeaderView h = new DetailHeaderView(app);
        h.render(album(3));
        // Prices are shown without trailing zeros: 12元 and 12.5元 for the stub's albums 3 and 4,
        // and a price of 1299 shows as 12.99元, so the value is in hundredths.
        assertEquals("12元", h.getPrice().getText().toString());
        h.render(album(4));
        assertEquals("12.5元", h.getPrice().getText().toString());
        Album cents = album(4);
        cents.price = 1299;
        h.render(cents);
        assertEquals("12.99元", h.getPrice().getText().toString());
        assertEquals(View.VISIBLE, h.getPrice().getVisibility());
        // Once album 4 is bought, the price keeps its space in the layout but is hidden.
        Device.setBought_ids(new ArrayList<>(Arrays.asList(4)));
        h.render(album(4));
        assertEquals(View.INVISIBLE, h.getPrice().getVisibility());
    }

    @Test
    public void freeCountIsClampedToTheList() throws Exception {
        Album vip = album(4);
        List<Audio> list = audios(4);
        AudioItemView v = new AudioItemView(app);
        // With a free count of -1 no audio is free, so row 0 shows no try button and a click only
        // asks the user to buy; a count of 50, past the four audios, still makes row 3 free and
        // playable.
        v.render(list, 0, false, true, null, -1, vip);
        assertEquals(View.INVISIBLE, v.getBtnTry().getVisibility());
        v.performClick();
        assertEquals("请购买后收听", ShadowToast.getTextOfLatestToast());
        v.render(list, 3, false, true, null, 50, vip);
        v.performClick();
        assertEquals(404, player().getMCurrentAudio().id);
        // auto-start from a locked audio of an unbought album plays its free audios from the first
        DetailActivity.Companion.start(app, audio(4, 3), true);
        openStarted(4);
        assertTrue(await(() -> player().getMCurrentAudio().id == 401));
        assertEquals(2, player().getMAudios().size());
        // an audio without its album: the album found for it is rendered
        Audio bare = audio(4, 3);
        bare.album = null;
        DetailActivity.Companion.start(app, bare, true);
        DetailActivity d = openStarted(4);
        assertEquals("试听", d.getTabAudio().getText().toString());
        assertEquals(4, d.adapter.getDescriptionFragment().getMAlbum().id);
    }

    @Test
    public void firstPageCoversTheStartIndex() {
        AudioFragment f = new AudioFragment();
        // The first page ends at the next multiple of 20 above the start index: 20 by default and
        // for 19, 40 for 20, and 60 for 45.
        assertEquals(20, f.getRange());
        int[][] cases = {{19, 20}, {20, 40}, {45, 60}};
        for (int[] c : cases) {
            f.setStartIndex(c[0]);
            assertEquals(c[1], f.getRange());
        }
    }
}
