/*
 * Stand-in for the image loader's load failure (see b.b.a.b_2).
 */
package b.b.a.m.v;

public class r extends Exception {

    public r(String message, Throwable cause) {
        super(message, cause);
    }
}
