/*
 * Declares success and failure callbacks, each receiving an untyped result object.
 */
package task.callback;

public interface Callback2 {

    void onSuccess(Object result);

    void onFailure(Object result);
}
