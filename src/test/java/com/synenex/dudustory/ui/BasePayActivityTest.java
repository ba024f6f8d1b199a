/*
 * Drives BasePayActivity.queryStatus against the stub API server and checks when and how often it
 * polls a payment's status. Payments are created over plain HTTP (an order, then its checkout),
 * and the stub counts each status GET. The test also flips a payment's status directly in the
 * stub's stored data. Robolectric's fake clock only moves when the test idles the main looper, so
 * each wait checks the exact time of the next scheduled poll and then advances the clock by that
 * much. An Outcome records which callback fired and the fake time it fired at.
 */
package com.synenex.dudustory.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonParser;
import com.synenex.dudustory.stub.AndroidHost;
import com.synenex.dudustory.stub.ApiStubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BasePayActivityTest {
    /**
     * Shared by the helpers below; it records requests and holds the payments whose status the
     * test edits.
     */
    private static ApiStubServer server;

    @BeforeClass
    public static void server() {
        server = AndroidHost.server();
    }

    /** The outcome of one polling and the (fake) time it came. */
    static class Outcome implements BasePayActivity.Callback {
        String result;
        /**
         * Stays -1 until a callback runs; it is compared with the start time to measure how long
         * polling took.
         */
        long at = -1;

        public void paymentSuccess() {
            result = "success";
            at = SystemClock.uptimeMillis();
        }

        public void paymentFail() {
            result = "fail";
            at = SystemClock.uptimeMillis();
        }
    }

    /** An unpaid payment of album 4. */
    private static int newPayment() throws Exception {
        // The inner call creates an order for album 4, and its id goes into the checkout path;
        // checkout answers with the payment's id.
        return post("orders/" + post("albums/4/orders", "") + "/checkout", "payment_type=1");
    }

    private static int post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Both endpoints answer JSON with the new record's id under data.id; any other shape
        // throws here and fails the test.
        return new JsonParser().parse(body).getAsJsonObject().getAsJsonObject("data").get("id").getAsInt();
    }

    private static int polls(int paymentId) {
        // Counts the status requests the stub has recorded for this payment so far, cumulatively.
        return server.requestCount("GET payments/" + paymentId);
    }

    /** Waits for the answer to poll number n and for the next poll to be due `delay` ms later. */
    private static void awaitNextPoll(int paymentId, int n, long delay) {
        assertTrue(AndroidHost.waitUntil(() -> polls(paymentId) == n, 10000));
        // The next poll counts as scheduled with this delay only if the main looper's next task
        // time equals this value exactly, so the delay is measured from the moment poll n's answer
        // is seen.
        long due = SystemClock.uptimeMillis() + delay;
        assertTrue("poll " + (n + 1) + " due after " + delay + " ms", AndroidHost.waitUntil(
                () -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() == due, 10000));
    }

    @Test
    public void pollsWithDoublingDelayUntilPaidOr32sOrThreeNetworkFailures() throws Exception {
        BasePayActivity activity = Robolectric.buildActivity(BasePayActivity.class).setup().get();
        AndroidHost.settle(500);

        Outcome unknown = new Outcome();
        activity.queryStatus(999999, 0, unknown); // 404
        ShadowLooper.idleMainLooper();
        assertTrue(AndroidHost.waitUntil(() -> unknown.result != null, 10000));
        assertEquals("fail", unknown.result);
        // Failed lookups are retried, and the third failed request ends polling with paymentFail.
        assertEquals(3, polls(999999));

        int unpaid = newPayment();
        Outcome never = new Outcome();
        long start = SystemClock.uptimeMillis();
        activity.queryStatus(unpaid, 0, never);
        ShadowLooper.idleMainLooper();
        int n = 1;
        // The delays 1000, 2000, 4000, 8000, 16000 and 32000 ms follow polls 1 to 6; each pass
        // checks the schedule, then advances the clock by exactly that delay to trigger the next
        // poll.
        for (long delay = 1000; delay <= 32000; delay *= 2) {
            awaitNextPoll(unpaid, n++, delay);
            ShadowLooper.idleMainLooper(delay, TimeUnit.MILLISECONDS);
        }
        assertTrue(AndroidHost.waitUntil(() -> never.result != null, 10000));
        assertEquals("fail", never.result);
        // Six scheduled polls after the first make seven, and the answer to the seventh, still
        // unpaid, ends polling as a failure.
        assertEquals(7, polls(unpaid));
        // 1000 + 2000 + 4000 + 8000 + 16000 + 32000 = 63000 ms of fake time from the start to
        // paymentFail.
        assertEquals(63000, never.at - start);

        int paid = newPayment();
        Outcome later = new Outcome();
        start = SystemClock.uptimeMillis();
        activity.queryStatus(paid, 0, later);
        ShadowLooper.idleMainLooper();
        awaitNextPoll(paid, 1, 1000);
        // Status 2 marks the payment paid in the stub, so the second poll, due 1000 ms after the
        // first, reports success.
        server.getPayments().get(paid).addProperty("status", 2);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(AndroidHost.waitUntil(() -> later.result != null, 10000));
        assertEquals("success", later.result);
        assertEquals(2, polls(paid));
        assertEquals(1000, later.at - start);
    }
}
