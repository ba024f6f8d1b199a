// Stand-in for the Alipay SDK's PayTask, which no registry serves. No payment can be made here, so
// every payment answers unpaid: result status 4000 (payment failed) in Alipay's result format.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Blocking call in the real SDK; here it answers at once. */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={4000};memo={订单支付失败};result={}";
    }
}
