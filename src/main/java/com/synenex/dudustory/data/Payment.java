/*
 * Describes a payment returned by checkout or getPayment, including provider-specific arguments in
 * Extra. A static configs list, null until assigned, holds the payment provider configs; the two
 * lookups scan it for the first enabled entry of a given provider. Type codes 1 and 2 tell the two
 * providers apart.
 */
package com.synenex.dudustory.data;

import java.io.Serializable;
import java.util.List;

public class Payment implements Serializable {

    public static final int TYPE_ALI = 1;
    public static final int TYPE_WECHAT = 2;
    /**
     * Shared by the whole process and not an instance field, so Java serialization of a Payment
     * leaves it out; until it is assigned, both config lookups return null.
     */
    public static List<PaymentConfig> configs = null;

    int id;
    int actual_amount;
    int status;
    int discount_amount;
    int type;
    int owner_type;
    int amount;
    int money;
    /**
     * Kept as a String here, while OrderAPI takes order ids as int.
     */
    String order_id;
    Extra extra_args;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOwner_type() {
        return owner_type;
    }

    public void setOwner_type(int owner_type) {
        this.owner_type = owner_type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getDiscount_amount() {
        return discount_amount;
    }

    public void setDiscount_amount(int discount_amount) {
        this.discount_amount = discount_amount;
    }

    public int getActual_amount() {
        return actual_amount;
    }

    public void setActual_amount(int actual_amount) {
        this.actual_amount = actual_amount;
    }

    public Extra getExtra_args() {
        return extra_args;
    }

    public void setExtra_args(Extra extra_args) {
        this.extra_args = extra_args;
    }

    /**
     * Returns the first config that is enabled and has field "weixin"; a disabled entry is skipped
     * even if it comes first.
     */
    public static PaymentConfig getWechatConfig() {
        if (configs != null) {
            for (PaymentConfig paymentConfig : configs) {
                if (paymentConfig.enabled && "weixin".equals(paymentConfig.field)) {
                    return paymentConfig;
                }
            }
        }
        return null;
    }

    /**
     * Same scan as getWechatConfig, matching field "alipay"; returns null when configs is null or
     * has no enabled match.
     */
    public static PaymentConfig getAliPayConfig() {
        if (configs != null) {
            for (PaymentConfig paymentConfig : configs) {
                if (paymentConfig.enabled && "alipay".equals(paymentConfig.field)) {
                    return paymentConfig;
                }
            }
        }
        return null;
    }

    /**
     * Union of both providers' arguments; only the fields of the chosen provider are filled. It is
     * a non-static inner class, so creating one needs an enclosing Payment, and it is serialized
     * with its payment.
     */
    public class Extra implements Serializable {
        public String partnerid;
        public String appid;
        public String prepayid;
        public String noncestr;
        public String timestamp;
        public String charset;
        public String format;
        public String app_id;
        public String biz_content;
        public String version;
        public String sign;
        public String sign_type;
        public String method;
        public String return_url;
        public String notify_url;
    }
}
