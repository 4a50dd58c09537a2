/*
 * Callback reporting whether something is now showing.
 */
package app.base2;

public interface VisibilityListener {
    void onVisibilityChanged(boolean showing);
}
