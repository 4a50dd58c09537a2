/*
 * Returns a new WelnoVioPropagator; the class is package-private, so callers outside this package
 * get it through this factory.
 */
package welnovio;

import propagation.TracePropagator;

public class WelnoVioPropagatorFactory {
    public static TracePropagator create() {
        return new WelnoVioPropagator();
    }
}
