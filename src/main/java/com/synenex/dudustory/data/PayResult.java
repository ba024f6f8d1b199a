/*
 * Pulls the numeric resultStatus out of a payment SDK's semicolon-separated result string and
 * ignores the string's other parts.
 */
package com.synenex.dudustory.data;

import android.text.TextUtils;

/**
 * Alipay's answer, "resultStatus={9000};memo={...};result={...}"; a missing or non-numeric status
 * gives 0.
 */
public class PayResult {
    private int resultStatus;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String resultParam : rawResult.split(";")) {
            if (resultParam.startsWith("resultStatus")) {
                try {
                    // Takes the text between "={" and the last "}": for "resultStatus={9000}" that
                    // is substring(14, 18), giving 9000. A later resultStatus part would overwrite
                    // an earlier one.
                    resultStatus = Integer.parseInt(resultParam.substring(resultParam.indexOf("={") + 2, resultParam.lastIndexOf("}")));
                } catch (NumberFormatException e) {
                    resultStatus = 0;
                }
            }
        }
    }

    public int getResultStatus() {
        return resultStatus;
    }
}
