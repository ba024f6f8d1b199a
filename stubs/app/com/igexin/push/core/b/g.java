// Stand-in for a type of the GeTui push SDK (which no registry serves) that the app's
// com/igexin/push/core/b/u_2.java calls: the store of SDK settings, which keeps nothing here.
package com.igexin.push.core.b;

public class g {
    private static final g instance = new g();

    public static g a() {
        return instance;
    }

    /** Would record value under (table, code) in store; nothing reads it. */
    public static void a(g store, String table, int code, String value) {
    }
}
