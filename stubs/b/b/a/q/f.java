/*
 * Stand-in for the image loader's future target (see b.b.a.b_2): it keeps the image, or the
 * exception, that its request hands it. The size is that of the decoded image.
 */
package b.b.a.q;

import b.b.a.m.v.r;

public class f implements b.b.a.q.l.h, g {

    public Object resource;
    public r exception;

    public f(int width, int height) {
    }

    @Override
    public boolean j(r e, Object model, b.b.a.q.l.h target, boolean isFirstResource) {
        exception = e;
        return false;
    }

    @Override
    public boolean d(Object resource, Object model, b.b.a.q.l.h target, b.b.a.m.a_2 dataSource, boolean isFirstResource) {
        this.resource = resource;
        return false;
    }
}
