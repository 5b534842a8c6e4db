/*
 * Stand-in for the image loader's request options (see b.b.a.b_2). The stand-in keeps no cache and
 * no transformation: the options are taken and the image is handed on as decoded.
 */
package b.b.a.q;

import b.b.a.m.v.k;
import b.b.a.m.x.c.l;
import b.b.a.m.x.c.q;

public class a_2 {

    public boolean H;

    public a_2 n(l downsample, q transformation) {
        return this;
    }

    public a_2 d(k diskCache) {
        return this;
    }
}
