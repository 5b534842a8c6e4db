/*
 * Stand-in for the image loader's request listener (see b.b.a.b_2): d when the image is ready, j
 * when it failed. Returning true keeps the image from its view.
 */
package b.b.a.q;

import b.b.a.m.v.r;

public interface g {
    boolean j(r e, Object model, b.b.a.q.l.h target, boolean isFirstResource);

    boolean d(Object resource, Object model, b.b.a.q.l.h target, b.b.a.m.a_2 dataSource, boolean isFirstResource);
}
