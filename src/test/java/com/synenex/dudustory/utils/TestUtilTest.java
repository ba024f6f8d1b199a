/*
 * Checks TestUtil's grouping against the current Device. A key assigned the group "new" counts as
 * tested with channel NEW, and a forced group overrides the assignment. The finally block clears
 * the force and restores the saved device so other tests see the earlier state.
 */
package com.synenex.dudustory.utils;

import static org.junit.Assert.*;

import com.synenex.dudustory.data.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestUtilTest {

    @Test
    public void forcedGroupWinsAndNewCountsAsTested() {
        Device saved = Device.getCurrent();
        TestUtil util = TestUtil.getInstance();
        try {
            Device.setCurrent(JSONUtil.toObject("{\"grayscale_ab_test\":[{\"key\":\"k\",\"group\":\"new\"}]}", Device.class));
            assertTrue(util.isTest("k"));
            assertEquals(TestUtil.NEW, util.getChannel("k"));
            // Without a force, group "B" and an unlisted key are not tested.
            assertFalse(util.isTest("k", "B") || util.isTest("other"));
            util.setForce("k", "B");
            assertTrue(util.isTest("k", "B"));
            assertFalse(util.isTest("k"));
            util.setForce("k", TestUtil.ORIGINAL);
            assertEquals(TestUtil.ORIGINAL, util.getChannel("k"));
        } finally {
            util.setForce("k", "");
            Device.setCurrent(saved);
        }
    }
}
