/*
 * Callback for resizing starting and for the new width and height.
 */
package app.base2;

public interface ResizeListener {

    void onResizeStart();

    void onResize(int newWidth, int newHeight);
}
