/*
 * Receives the payment result that WeChat returns to the app. onCreate builds an IWXAPI with the
 * configured WeChat app id and lets it dispatch the launching intent to onReq or onResp. onResp
 * forwards only pay responses, as an event on the default EventBus, and then finishes. The
 * activity shows nothing of its own.
 */
package com.synenex.dudustory.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.synenex.dudustory.data.Payment;
import com.synenex.dudustory.data.PaymentConfig;
import com.synenex.dudustory.event.WXPayRespEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat starts this activity with the pay result; it is handed to the IWXAPI and the response is
 * posted as a WXPayRespEvent for BasePayActivity.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PaymentConfig config = Payment.getWechatConfig();
        // When there is no WeChat payment config, the API is created with a null app id.
        api = WXAPIFactory.createWXAPI(this, config == null ? null : config.getApp_id());
        // When handleIntent reports the intent as unhandled, the activity closes here instead of
        // waiting for a callback.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses become events; responses of any other type are dropped.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WXPayRespEvent event = new WXPayRespEvent();
            event.setBaseResp(resp);
            EventBus.getDefault().post(event);
        }
        // Finishes after every response, pay or not, so the activity does not outlive its one
        // result.
        finish();
    }
}
