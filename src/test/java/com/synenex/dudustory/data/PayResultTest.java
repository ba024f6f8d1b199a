package com.synenex.dudustory.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayResultTest {

    @Test
    public void parsesAlipayAnswerAndGivesZeroForMissingOrBadStatus() {
        PayResult ok = new PayResult("resultStatus={9000};memo={};result={{\"code\":\"10000\"}}");
        assertEquals(9000, ok.getResultStatus());
        assertEquals("", ok.getMemo());
        assertEquals("{\"code\":\"10000\"}", ok.getResult());
        PayResult unpaid = new PayResult("resultStatus={4000};memo={订单支付失败};result={}");
        assertEquals(4000, unpaid.getResultStatus());
        assertEquals("订单支付失败", unpaid.getMemo());
        assertEquals(6001, new PayResult("memo={用户取消};resultStatus={6001}").getResultStatus());

        assertEquals(0, new PayResult(null).getResultStatus());
        assertEquals(0, new PayResult("").getResultStatus());
        assertEquals(0, new PayResult("resultStatus={abc};memo={x}").getResultStatus());
        assertEquals(0, new PayResult("memo={x};result={}").getResultStatus());
    }
}
