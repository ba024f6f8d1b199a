/*
 * Pairs a Payment with a separate argument string in one Serializable holder; both fields have
 * plain getters and setters.
 */
package com.synenex.dudustory.data;

import java.io.Serializable;

public class PaymentTip implements Serializable {
    Payment payment;
    String paymentArgs;

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public String getPaymentArgs() {
        return paymentArgs;
    }

    public void setPaymentArgs(String paymentArgs) {
        this.paymentArgs = paymentArgs;
    }
}
