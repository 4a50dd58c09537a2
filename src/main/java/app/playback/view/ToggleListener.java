/*
 * Reports a toggle with its code; onToggleDone defaults to doing nothing, so implementers may
 * leave it out.
 */
package app.playback.view;

public interface ToggleListener {
    void onToggle(boolean enabled, int code);
    default void onToggleDone() {
    }
}
