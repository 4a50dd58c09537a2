/*
 * Shutdown hook that waits for delay when delay.f() is positive, then runs the base stop.
 */
package app.shutdown;

import i0.f_2;

public class DelayedShutdownHook extends ShutdownHookBase {

    public static final f_2 ZERO_DELAY = f_2
            .c(0.0);

    private f_2 delay = ZERO_DELAY;



    @Override
    public void run() {
        if (delay.f() > 0) {
            B("Sleeping for " + delay);
            try {
                // An interruption ends the wait early and stop still runs.
                Thread.sleep(delay.f());
            } catch (InterruptedException e) {
            }
        }

        super.stop();
    }

}
