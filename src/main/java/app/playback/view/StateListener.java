/*
 * Receives an int state and AR8020Message results.
 */
package app.playback.view;

import app.model3.AR8020Message;

public interface StateListener {
    void onState(int state);
    void onResult(AR8020Message msg);
}
