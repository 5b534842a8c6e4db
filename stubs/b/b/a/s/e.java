/*
 * Stand-in for the image loader's executors (see b.b.a.b_2): b_4 runs a task at once, on the
 * calling thread.
 */
package b.b.a.s;

import java.util.concurrent.Executor;

public class e {

    public static final Executor b_4 = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };
}
