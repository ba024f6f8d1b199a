// Stand-in for a type of the GeTui push SDK (which no registry serves) that the app's
// com/igexin/push/core/b/u_2.java extends: a task whose a() runs it; c_3 names the table it writes.
package com.igexin.push.b;

public abstract class d {
    protected String c_3 = "config";

    public abstract void a();
}
