/*
 * Stand-in for the image loader's data source (see b.b.a.b_2): where an image was read from.
 */
package b.b.a.m;

public enum a_2 {
    LOCAL, REMOTE
}
