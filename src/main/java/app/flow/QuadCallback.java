/*
 * Four no-argument callbacks, onOne through onFour.
 */
package app.flow;

public interface QuadCallback {
    void onOne();
    void onTwo();
    void onThree();
    void onFour();
}
