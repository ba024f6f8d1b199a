// Stand-in for a type of the GeTui push SDK (which no registry serves) that the app's
// com/igexin/push/core/b/u_2.java reads: SDK state, M being a numeric setting.
package com.igexin.push.core;

public class g {
    public static long M = 0;
}
