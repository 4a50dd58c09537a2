/*
 * Callback for a switch resetting, enabling, disabling, and its checked state changing.
 */
package app.base2;

public interface SwitchListener {
    void onReset();
    void onEnable();
    void onDisable();
    void onCheckedChanged(boolean isChecked);
}
