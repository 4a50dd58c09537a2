/*
 * Callback reporting enabled and open flags together on a toggle.
 */
package app.callback3;

public interface ToggleListener {

    void onToggle(boolean isEnable, boolean isOpen);
}
