/*
 * Callback for pan coordinates changing and a new index being chosen.
 */
package app.base2;

public interface TouchGestureListener {
    void onPanChanged(float x, float y);

    void onIndexChanged(int newIndex);
}
