/*
 * Wraps a WeChat SDK BaseResp so it can be posted as an event; BasePayActivity branches on its
 * errCode.
 */
package com.synenex.dudustory.event;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXPayRespEvent {
    BaseResp baseResp;

    public BaseResp getBaseResp() {
        return baseResp;
    }

    public void setBaseResp(BaseResp baseResp) {
        this.baseResp = baseResp;
    }
}
