package app.blackbox;

/**
 * The host of a BlackBoxLogView: told when the user leaves the list.
 */
public interface BlackBoxCallback {
    void onExit();
}
