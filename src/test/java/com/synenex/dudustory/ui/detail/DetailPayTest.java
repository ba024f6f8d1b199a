/*
 * Tests buying an unbought album from DetailActivity. The header's submit opens PaymentMethodPop,
 * and its submit creates a payment through the stub server. The outcome comes back either from the
 * Alipay path, which ends in a fail dialog, or from WeChat results posted on EventBus. The payment
 * configs are a static list on Payment; they are reset before each open so the activity fetches
 * them, and the test swaps them to check which methods are offered. The WeChat button appears only
 * when a package under WeChat's name is installed, and the test marks the payment paid in the stub
 * before sending a success result.
 */
package com.synenex.dudustory.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.widget.TextView;

import com.synenex.dudustory.R;
import com.synenex.dudustory.data.Device;
import com.synenex.dudustory.data.Payment;
import com.synenex.dudustory.data.PaymentConfig;
import com.synenex.dudustory.event.WXPayRespEvent;
import com.synenex.dudustory.stub.AndroidHost;
import com.synenex.dudustory.stub.ApiStubServer;
import com.synenex.dudustory.views.PaymentMethodPop;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DetailPayTest {
    private static ApiStubServer server;
    /**
     * Kept so that the activity opened by open can be torn down after each test.
     */
    private ActivityController<DetailActivity> controller;

    @BeforeClass
    public static void server() {
        server = AndroidHost.server();
    }

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Opens the album page by route (unbought VIP album) with the payment configs loaded afresh. */
    private DetailActivity open(int albumId) {
        // Cleared so that this open fetches the configs again, which the last wait confirms.
        Payment.configs = null;
        controller = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("albumId", String.valueOf(albumId))).setup();
        DetailActivity a = controller.get();
        assertTrue(AndroidHost.waitUntil(() -> a.getMAlbum() != null, 10000));
        // Runs the main-thread work posted within the next 400 ms of fake time after the album
        // arrives.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue(AndroidHost.waitUntil(() -> Payment.configs != null, 10000));
        return a;
    }

    private static PaymentMethodPop openPayMethods(DetailActivity a) {
        a.getHeader().getSubmit().performClick();
        // The newest dialog, which is null when the click opened none.
        return (PaymentMethodPop) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void wxResp(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        WXPayRespEvent event = new WXPayRespEvent();
        event.setBaseResp(resp);
        // Cleared first so that a toast check sees only what this result produced, for example no
        // toast for a cancel.
        ShadowToast.reset();
        EventBus.getDefault().post(event);
    }

    @Test
    public void buyWithAlipayEndsInFailDialogWhoseRetryReopensPayMethods() throws Exception {
        DetailActivity a = open(5);
        PaymentMethodPop pop = openPayMethods(a);
        assertTrue(pop.isShowing());
        assertEquals("经典儿歌", pop.getTitle().getText().toString());
        assertEquals("9.90", pop.getConfirmPrice().getText().toString());
        assertEquals(View.VISIBLE, pop.getBtnPayAli().getVisibility());
        assertEquals(View.GONE, pop.getBtnPayWechat().getVisibility()); // no WeChat app

        pop.getSubmit().performClick();
        assertTrue(AndroidHost.waitUntil(() -> a.getPayDialog() != null
                && "支付失败".equals(text(a.getPayDialog(), R.id.content)), 10000));
        assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
        // The stub recorded type 1 for the Alipay payment; the WeChat payment below is recorded as
        // type 2.
        assertEquals(1, server.getPayments().get(a.payment.getId()).get("type").getAsInt());
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(a.payment); // can be passed on

        Dialog failDialog = a.getPayDialog();
        assertEquals("重新支付", text(failDialog, R.id.confirm_button));
        // Retry closes the fail dialog and opens a new PaymentMethodPop instead of showing the old
        // one again.
        failDialog.findViewById(R.id.confirm_button).performClick();
        assertFalse(failDialog.isShowing());
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof PaymentMethodPop && again != pop && again.isShowing());
    }

    @Test
    public void payMethodsFollowConfigsAndWechatResultsBranchUntilPaid() {
        DetailActivity a = open(6);
        List<PaymentConfig> configs = Payment.configs;
        PaymentConfig wechatOnly = Payment.getWechatConfig();
        // An empty config list, and a WeChat-only list while WeChat isn't installed, both leave no
        // method to offer: a toast appears and no dialog opens.
        Payment.configs = new ArrayList<>();
        assertNull(openPayMethods(a)); // no dialog opens
        assertEquals("获取支付方式失败", ShadowToast.getTextOfLatestToast());
        Payment.configs = new ArrayList<>(Collections.singletonList(wechatOnly)); // and no WeChat app
        ShadowToast.reset();
        assertNull(openPayMethods(a)); // no dialog opens
        assertEquals("获取支付方式失败", ShadowToast.getTextOfLatestToast());
        // Restores the fetched configs for the rest of the test.
        Payment.configs = configs;

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature("00")};
        // A package under WeChat's name is enough for the activity to show the WeChat button.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        PaymentMethodPop pop = openPayMethods(a);
        assertEquals(View.VISIBLE, pop.getBtnPayAli().getVisibility());
        assertEquals(View.VISIBLE, pop.getBtnPayWechat().getVisibility());
        // Selecting WeChat before submitting makes the stub record the payment with type 2.
        pop.getBtnPayWechat().performClick();
        pop.getSubmit().performClick();
        assertTrue(AndroidHost.waitUntil(() -> a.payment != null, 10000));
        assertEquals(2, server.getPayments().get(a.payment.getId()).get("type").getAsInt());

        wxResp(-2); // cancel: the retry prompt without the failure toast
        assertEquals("支付失败", text(a.getPayDialog(), R.id.content));
        assertEquals("重新支付", text(a.getPayDialog(), R.id.confirm_button));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // A failed result (-1) adds the failure toast to the retry prompt.
        wxResp(-1);
        assertEquals("购买失败", ShadowToast.getTextOfLatestToast());

        // With the stub's payment marked paid, a success result (0) adds album 6 to the bought
        // ids, shows a success toast and dialog, moves to the audio tab and turns the header
        // button into play all.
        server.getPayments().get(a.payment.getId()).addProperty("status", 2);
        wxResp(0);
        assertTrue(AndroidHost.waitUntil(() -> Device.getBought_ids().contains(6), 10000));
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        assertEquals("支付成功", text(a.getPayDialog(), R.id.content));
        assertEquals(1, a.getViewPager().getCurrentItem());
        assertEquals("播放全部", a.getHeader().getSubmit().getText().toString());
    }
}
