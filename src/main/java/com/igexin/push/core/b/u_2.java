/*
 * Subclass that keeps its creator; its a() override forwards code 32 and a stringified static
 * value.
 */
package com.igexin.push.core.b;

class u_2 extends com.igexin.push.b.d {

    final g owner;

    u_2(g gVar) {
        owner=gVar;
    }

    @Override
    public void a() {
        g.a(g.a(), c_3, 32, String.valueOf(com.igexin.push.core.g.M));
    }
}
