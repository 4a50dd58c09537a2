/*
 * Callback receiving an updated integer value.
 */
package app.base2;

public interface ValueUpdateListener {
    void update(int val);
}
