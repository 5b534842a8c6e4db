/*
 * Stand-in for the image loader's scaling transformation (see b.b.a.b_2); the view scales the
 * image instead.
 */
package b.b.a.m.x.c;

public class q {
}
