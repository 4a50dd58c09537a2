/*
 * Bundles a Callback2 with an optional type, name and retry flag; isEnabled reports one static
 * flag shared by every instance.
 */
package task.callback;

public class Request2 {

    public Class<?> type = null;
    public String name = null;
    public boolean autoRetry = false;
    public Callback2 callback;

    public static boolean enabled;

    public Request2(Callback2 callback) {
        this.callback = callback;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
