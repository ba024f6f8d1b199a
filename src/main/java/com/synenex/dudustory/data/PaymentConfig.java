package com.synenex.dudustory.data;

/**
 * One payment method from app_configs: field is "alipay" or "weixin", app_id the provider's app id.
 */
public class PaymentConfig {
    public String field;
    public boolean enabled;
    String app_id;

    public String getApp_id() {
        return app_id;
    }
}
