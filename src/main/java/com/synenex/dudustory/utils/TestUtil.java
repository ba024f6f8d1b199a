/*
 * Answers A/B test questions for a key by weighing a local override against the test groups that
 * the current Device reports. getForce reads an override from an in-memory map, and on a miss from
 * a private SharedPreferences file named after the class, caching what it reads. setForce writes
 * to both places. The two isTest methods and getChannel consult the override first and let certain
 * values decide, while getGroup ignores overrides. Otherwise the code takes the first entry in the
 * device's grayscale_ab_test array whose key matches, and any exception during that scan falls
 * back to the default result.
 */
package com.synenex.dudustory.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.synenex.dudustory.App;
import com.synenex.dudustory.data.ABTest;
import com.synenex.dudustory.data.Device;

import java.util.HashMap;

public class TestUtil {

    /**
     * Created lazily with no locking.
     */
    private static TestUtil instance;

    public static final String NEW = "new";
    public static final String ORIGINAL = "original";

    public static String KEY_DETAIL_VIP_TAB = "key_detail_vip_tab_20180223";

    /**
     * Caches the override value for each key. An entry of "" records that the prefs held nothing,
     * so the file is read only once per key.
     */
    public HashMap<String, String> forceMap = new HashMap<>(); // 强制设置的abtest

    public static TestUtil getInstance() {
        if (instance == null) {
            instance = new TestUtil();
        }
        return instance;
    }

    /**
     * Returns true only when the group for key equals the given group. Any non-empty override
     * decides alone: override "B" with group "A" gives false without looking at the device. With
     * no override, only the first device entry for key is compared. An empty key returns false.
     */
    public boolean isTest(String key, String group) {
        boolean isGroup = false;
        if (!TextUtils.isEmpty(key)) {

            String force = getForce(key);
            if (!TextUtils.isEmpty(force)) {
                if (force.equals(group)) {
                    isGroup = true;
                }
            } else {
                try {
                    Device device = Device.getCurrent();
                    if (device.getGrayscale_ab_test() == null || device.getGrayscale_ab_test().length == 0) {
                        return isGroup;
                    }
                    ABTest[] tests = device.getGrayscale_ab_test();
                    for (ABTest test : tests) {
                        if (key.equals(test.getKey())) {
                            if (test.getGroup().equals(group)) {
                                isGroup = true;
                            }
                            break;
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
        return isGroup;
    }

    // 可能返回null
    public String getGroup(String key) {
        String group = null;
        if (!TextUtils.isEmpty(key)) {
            try {
                Device device = Device.getCurrent();
                if (device.getGrayscale_ab_test() == null || device.getGrayscale_ab_test().length == 0) {
                    return group;
                }
                ABTest[] tests = device.getGrayscale_ab_test();
                for (ABTest test : tests) {
                    if (key.equals(test.getKey())) {
                        return test.getGroup();
                    }
                }
            } catch (Exception e) {

            }
        }
        return group;
    }

    /**
     * 获取是否被测试
     * 分组为A或new时视为被测试
     *
     * @return 是否被测试
     */
    public boolean isTest(String key) {
        // Override "A" gives true and "B" gives false. Any other override, including "", falls
        // through to the device, where group "A" or new counts as tested. For example, with no
        // override, device group "new" returns true and "original" returns false.
        boolean isA = false;
        if (!TextUtils.isEmpty(key)) {
            String force = getForce(key);
            if (force.equals("A")) {
                isA = true;
            } else if (force.equals("B")) {
                isA = false;
            } else {
                try {
                    Device device = Device.getCurrent();
                    if (device.getGrayscale_ab_test() == null || device.getGrayscale_ab_test().length == 0) {
                        return isA;
                    }
                    ABTest[] tests = device.getGrayscale_ab_test();
                    for (ABTest test : tests) {
                        if (key.equals(test.getKey())) {
                            if (test.getGroup().equals("A") || test.getGroup().equals(NEW)) {
                                isA = true;
                            }
                            break;
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
        return isA;
    }

    public String getForce(String key) {
        String force = forceMap.get(key);
        if (force == null) {
            try {
                SharedPreferences sharedPreferences = App.getApplication().getSharedPreferences
                        (TestUtil.class.getSimpleName(), Context.MODE_PRIVATE);
                // Caches "" when the key is absent, so later calls use the map instead of the
                // file. If reading the prefs throws, "" is returned but nothing is cached, so the
                // next call tries again.
                force = sharedPreferences.getString(key, "");
                forceMap.put(key, force);
            } catch (Exception ex) {
                ex.printStackTrace();
                force = "";
            }
        }
        return force;
    }

    public void setForce(String key, String force) {
        SharedPreferences sharedPreferences = App.getApplication().getSharedPreferences
                (TestUtil.class.getSimpleName(), Context.MODE_PRIVATE);
        // apply writes in the background. Updating the map makes the new value visible at once to
        // later calls in this process.
        sharedPreferences.edit().putString(key, force).apply();
        forceMap.put(key, force);
    }

    public String getChannel(String key) {
        // ORIGINAL is the default. An override of new or original decides at once. Otherwise the
        // first device entry for key supplies the group, which may be any string, for example "A".
        String result = ORIGINAL;
        try {
            String force = getForce(key);
            if (force.equals(NEW)) {
                return NEW;
            } else if (force.equals(ORIGINAL)) {
                return ORIGINAL;
            }
            Device device = Device.getCurrent();
            if (device.getGrayscale_ab_test() == null || device.getGrayscale_ab_test().length == 0) {
                return result;
            }
            ABTest[] tests = device.getGrayscale_ab_test();
            for (ABTest test : tests) {
                if (key.equals(test.getKey())) {
                    result = test.getGroup();
                    break;
                }
            }
        } catch (Exception e) {
        }

        return result;
    }
}
