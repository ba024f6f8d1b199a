/*
 * Holds a permission name constant as Manifest.permission.dudustory.
 */
package com.synenex.dudustory;

public final class Manifest {
    public static final class permission {
        public static final String dudustory = "getui.permission.GetuiService.com.grid64.dudustory";
    }
}
