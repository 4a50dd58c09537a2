/*
 * Callback receiving a new integer speed value.
 */
package app.base2;

public interface SpeedListener {
    void onSpeedChanged(int newSpeed);
}
