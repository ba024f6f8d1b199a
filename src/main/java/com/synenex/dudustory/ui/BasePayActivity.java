/*
 * Base for screens that pay through Alipay or WeChat Pay and then confirm the payment with the
 * server. callAlipay runs the Alipay SDK on a background thread and hands its result string to
 * mHandler. WeChat results arrive as WXPayRespEvent through onEventMainThread. Both paths map the
 * result onto the paySuccess, payCancel or payFail hooks, which are empty here, so a result has no
 * effect unless a subclass overrides them. queryStatus polls the order API with a growing delay
 * until the payment reaches a final status.
 */
package com.synenex.dudustory.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.synenex.dudustory.api.ApiErrorMessage;
import com.synenex.dudustory.api.BaseApiListener;
import com.synenex.dudustory.api.OrderAPI;
import com.synenex.dudustory.api.RetrofitAdapter;
import com.synenex.dudustory.data.PayResult;
import com.synenex.dudustory.data.Payment;
import com.synenex.dudustory.data.WebConfig;
import com.synenex.dudustory.event.WXPayRespEvent;
import com.synenex.dudustory.utils.ToastUtils;
import com.synenex.dudustory.utils.TrackUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class BasePayActivity extends BaseActivity {
    protected static final int PAY_ALIPAY_FLAG = 1;

    protected String successUrl, errorUrl, cancelUrl;
    protected WebConfig.Callback callback;
    protected IWXAPI msgApi;
    protected int paySerial = 1;

    /**
     * Counts consecutive failed status requests across every queryStatus chain of this activity.
     * Any successful response resets it.
     */
    private int failCount = 0;
    public Payment payment = null;

    /**
     * Built with no Looper argument, so it runs on the thread that constructs the activity.
     * callAlipay's worker thread posts here so that the hooks run on that thread, not on the
     * worker.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAY_ALIPAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    if (payResult.getResultStatus() == 9000) {
                        //成功
                        TrackUtil.trackEvent("pay", "pay_alipay_callback", "RESULT_SUCCESS");
                        paySuccess();
                    } else if (payResult.getResultStatus() == 8000) {
                        //处理中
                        TrackUtil.trackEvent("pay", "pay_alipay_callback", "RESULT_PROCESSING");
                        // Uses the same hook as 9000, so paySuccess alone cannot tell a pending
                        // payment from a completed one.
                        paySuccess();
                    } else if (payResult.getResultStatus() == 6001) {
                        //取消
                        TrackUtil.trackEvent("pay", "pay_alipay_callback", "RESULT_USER_CANCEL");
                        payCancel();
                    } else if (payResult.getResultStatus() == 6002) {
                        //网络中断
                        TrackUtil.trackEvent("pay", "pay_alipay_callback", "RESULT_ERROR_NETWORK");
                        payFail();
                    } else {
                        //其他失败
                        TrackUtil.trackEvent("pay", "pay_alipay_callback", "RESULT_FAIL");
                        payFail();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    protected View.OnClickListener cancelClick = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };


    protected void paySuccess() {

    }

    protected void payCancel() {

    }

    protected void payFail() {

    }

    @Subscribe
    public void onEventMainThread(WXPayRespEvent event) {
        // A null event or null response only shows a toast and calls none of the hooks.
        if (event != null && event.getBaseResp() != null) {
            BaseResp baseResp = event.getBaseResp();
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                TrackUtil.trackEvent("pay", "pay_wxpay_callback", "RESULT_SUCCESS");
                paySuccess();
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                TrackUtil.trackEvent("pay", "pay_wxpay_callback", "RESULT_USER_CANCEL");
                payCancel();
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_COMM) {
                TrackUtil.trackEvent("pay", "pay_wxpay_callback", "RESULT_ERR_COMM");
                payFail();
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                TrackUtil.trackEvent("pay", "pay_wxpay_callback", "RESULT_ERR_AUTH_DENIED");
                payFail();
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_UNSUPPORT) {
                TrackUtil.trackEvent("pay", "pay_wxpay_callback", "RESULT_ERR_UNSUPPORT");
                payFail();
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_SENT_FAILED) {
                TrackUtil.trackEvent("pay", "pay_wxpay_callback", "RESULT_ERR_SENT_FAILED");
                payFail();
            } else {
                TrackUtil.trackEvent("pay", "pay_wxpay_callback", "RESULT_FAIL");
                payFail();
            }
        } else {
            ToastUtils.showShort("支付失败");
        }
    }


    public void callAlipay(ArrayList<String> orderInfoArray) {
        // Joins the order parameters with &, so ["a=1","b=2"] becomes "a=1&b=2", the string passed
        // to PayTask.pay.
        final String orderInfoString = TextUtils.join("&", orderInfoArray);

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(BasePayActivity.this);
                // PayTask.pay returns only when the Alipay flow ends, which is why it runs on this
                // separate thread.
                String result = alipay.pay(orderInfoString, true);

                Message msg = new Message();
                msg.what = PAY_ALIPAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();

        TrackUtil.trackEvent("pay", "pay_alipay_sdk_call");
    }

    public void callWeixinPay(final PayReq request) {
        // Without a WeChat config from Payment, nothing is sent and only a toast is shown.
        if (Payment.getWechatConfig() == null) {
            ToastUtils.showShort("验证支付方式失败");
        } else {

            // The API object is created and registered with the config's app id on the first call
            // only; later calls reuse it.
            if (msgApi == null) {
                msgApi = WXAPIFactory.createWXAPI(this, Payment.getWechatConfig().getApp_id());
                msgApi.registerApp(Payment.getWechatConfig().getApp_id());
            }
            msgApi.sendReq(request);
            TrackUtil.trackEvent("pay", "pay_wxpay_sdk_call");
        }
    }

    /**
     * queryStatus ends each polling chain by calling one of these methods.
     */
    public interface Callback {
        void paymentSuccess();

        void paymentFail();
    }

    /**
     * Waits delay ms, then fetches the payment. Status 2 calls paymentSuccess and status 3 calls
     * paymentFail. Anything else, including a null payment, retries with the delay doubled, where
     * 0 becomes 1000. Starting at 0, checks run after 0, 1000, 2000, 4000, 8000, 16000 and 32000
     * ms; the next delay, 64000, exceeds 32000 and ends in paymentFail.
     */
    protected void queryStatus(final int paymentId, final long delay, final Callback callback) {

        // new Handler() binds to the calling thread's Looper and throws on a thread without one,
        // so queryStatus must be called from a Looper thread such as the main thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                RetrofitAdapter.getInstance()
                        .create(OrderAPI.class)
                        .getPayment(paymentId)
                        .enqueue(new BaseApiListener<Payment>() {
                            @Override
                            protected void onApiSuccess(Payment payment) {
                                // Any response resets the shared count, so only three request
                                // failures in a row end the chain.
                                failCount = 0;
                                if (payment != null && payment.getStatus() == 2) {
                                    callback.paymentSuccess();
                                } else if (payment != null && payment.getStatus() == 3) {
                                    callback.paymentFail();
                                } else {
                                    long newDelay = 0;
                                    if (delay == 0) {
                                        newDelay = 1000;
                                    } else {
                                        newDelay = delay * 2;
                                    }
                                    if (newDelay > 32000) {
                                        callback.paymentFail();
                                    } else {
                                        queryStatus(paymentId, newDelay, callback);
                                    }
                                }
                            }

                            @Override
                            protected void onApiFailure(ApiErrorMessage message) {
                                failCount++;
                                if (failCount < 3) {
                                    // A failed request retries with the same delay rather than a
                                    // doubled one. The third consecutive failure calls
                                    // paymentFail.
                                    queryStatus(paymentId, delay, callback);
                                } else {
                                    callback.paymentFail();
                                }
                            }
                        });
            }
        }, delay);
    }


}
