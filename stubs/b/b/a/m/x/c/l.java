/*
 * Stand-in for the image loader's downsampling choice (see b.b.a.b_2); the stand-in decodes at
 * full size.
 */
package b.b.a.m.x.c;

public class l {

    public static final l a = new l();
}
