/*
 * stop() gets the context from F() and stops it only when it is an o.e_2.
 */
package app.shutdown;

import f0.e_2;

import o.d_2;

public abstract class ShutdownHookBase extends e_2 implements Runnable {

    protected void stop() {
        B( "Logback context being closed via shutdown hook");
        d_2 hostContext = F();
        if (hostContext instanceof o.e_2) {
            o.e_2 lc = (o.e_2) hostContext;
            lc.stop();
        }
    }

}
