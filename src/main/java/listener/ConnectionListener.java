package listener;

/**
 * Told when the remote controller's link flag changes.
 */
public interface ConnectionListener {
    void onPanelFlagChanged(boolean flag);
}
