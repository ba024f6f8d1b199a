// Stand-in for a type of the GeTui push SDK (which no registry serves) that the app's
// com/igexin/push/core/b/u_2.java calls: a small in-memory store of SDK settings.
package com.igexin.push.core.b;

import java.util.HashMap;
import java.util.Map;

public class g {
    private static final g instance = new g();
    private final Map<String, String> values = new HashMap<>();

    public static g a() {
        return instance;
    }

    /** Records value under (table, code) in store. */
    public static void a(g store, String table, int code, String value) {
        store.values.put(table + "/" + code, value);
    }
}
