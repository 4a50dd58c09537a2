package app.device;

/**
 * Told of the remote controller's five-key presses; true is a press, false a release.
 */
public interface DeviceInfo {

    void onUpKey(boolean down);

    void onDownKey(boolean down);

    void onLeftKey(boolean down);

    void onRightKey(boolean down);

    void onCentreKey(boolean down);

    void onExtraKey(boolean down);

    void onFirstOverrideKey(boolean down);

    void onSecondOverrideKey(boolean down);

    void onOverrideCentreKey();
}
