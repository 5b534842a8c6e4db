/*
 * Stand-in for the image loader's target (see b.b.a.b_2).
 */
package b.b.a.q.l;

public interface h {
}
