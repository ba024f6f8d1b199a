package com.synenex.dudustory.data;

import java.io.Serializable;

/**
 * The group a device is assigned to in one A/B test.
 */
public class ABTest implements Serializable {
    String key;
    String group;

    public String getKey() {
        return key;
    }

    public String getGroup() {
        return group;
    }
}
