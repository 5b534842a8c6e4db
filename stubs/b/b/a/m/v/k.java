/*
 * Stand-in for the image loader's disk cache choice (see b.b.a.b_2); the stand-in caches nothing.
 */
package b.b.a.m.v;

public class k {

    public static final k b_4 = new k();
}
