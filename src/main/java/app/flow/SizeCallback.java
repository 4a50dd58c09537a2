/*
 * Callback for a layout event and for width and height changes.
 */
package app.flow;

public interface SizeCallback {
    void onLayout();

    void onSizeChanged(int width, int height);
}
