/*
 * Tests the redeem-code screen reached from the home code button. submit() types a code, clicks
 * submit, and waits for the expected toast. An empty code is rejected without a request, an
 * unknown code is reported, and a valid code shows its album and adds id 3 to the bought ids. The
 * same code is refused in a new screen, and the cover opens the album's detail and finishes. The
 * second test checks that BaseApiListener sends a reply whose body says success false to
 * onApiFailure with the server's message.
 */
package com.synenex.dudustory.ui.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.synenex.dudustory.R;
import com.synenex.dudustory.api.ApiErrorMessage;
import com.synenex.dudustory.api.ApiResponse;
import com.synenex.dudustory.api.BaseApiListener;
import com.synenex.dudustory.data.Album;
import com.synenex.dudustory.data.Device;
import com.synenex.dudustory.stub.AndroidHost;
import com.synenex.dudustory.stub.ApiStubServer;
import com.synenex.dudustory.ui.detail.DetailActivity;
import com.synenex.dudustory.ui.home.MainActivity;
import com.synenex.dudustory.utils.JSONUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class CodeActivityTest {
    private static ApiStubServer server;

    @BeforeClass
    public static void server() {
        server = AndroidHost.server();
    }

    /**
     * The toast is reset first so an earlier identical toast cannot satisfy the wait; a null toast
     * means the caller waits on something else.
     */
    private static void submit(CodeActivity c, String code, String toast) {
        ShadowToast.reset();
        c.getInput().setText(code);
        c.getSubmit().performClick();
        if (toast != null) {
            assertTrue(AndroidHost.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 10000));
        }
    }

    @Test
    public void homeCodeButtonRedeemsCodeOnceAndCoverOpensAlbum() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.code).performClick();
        Intent intent;
        // MainActivity may start other activities first, so intents are skipped until CodeActivity
        // appears.
        do {
            intent = shadowOf(main).getNextStartedActivity();
        } while (!CodeActivity.class.getName().equals(intent.getComponent().getClassName()));
        CodeActivity c = Robolectric.buildActivity(CodeActivity.class, intent).setup().get();

        // An empty code is refused on the device: the request count stays the same.
        int sent = server.requestCount("POST albums/redeem");
        submit(c, "", "兑换码不能为空");
        assertEquals(sent, server.requestCount("POST albums/redeem"));
        submit(c, "NOSUCHCODE", "兑换码无效");

        // Spaces around the code do not stop the redemption.
        submit(c, " DUDU3000 ", null);
        assertTrue(AndroidHost.waitUntil(() -> c.getResultContainer().getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, c.getCodeContainer().getVisibility());
        assertEquals("三字经", c.getResultAlbumTitle().getText().toString());
        assertTrue(Device.getBought_ids().contains(3));

        // A fresh screen with no intent; the server now reports the code as used.
        CodeActivity again = Robolectric.buildActivity(CodeActivity.class).setup().get();
        submit(again, "DUDU3000", "兑换码已使用");

        c.getCover().performClick();
        Intent detail = shadowOf(c).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, ((Album) detail.getSerializableExtra(DetailActivity.Companion.getPARAM_ALBUM())).id);
        assertTrue(c.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void failureReportedInASuccessfulReplyKeepsItsMessage() {
        // A one-element array lets the anonymous listener write the message from inside.
        String[] shown = new String[1];
        new BaseApiListener<Album>() {
            @Override
            protected void onApiSuccess(Album album) {
            }

            @Override
            protected void onApiFailure(ApiErrorMessage message) {
                shown[0] = message.getMessage();
            }
        }.onResponse(null, Response.success(JSONUtil.toObject("{\"success\":false,\"message\":\"兑换码无效\"}", ApiResponse.class)));
        assertEquals("兑换码无效", shown[0]);
    }
}
