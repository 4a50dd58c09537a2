/*
 * Callback with one parameterless action method.
 */
package app.base2;

public interface SimpleActionListener {
    void onAction();
}
