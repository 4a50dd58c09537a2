package app.flow;

/**
 * What the general settings page asks of its host: option resets, unit and map changes, and the
 * pages it opens.
 */
public interface PanelListener {
    void resetOption(int option);

    void onUnityChanged(boolean unity);

    void onMapSwitched(boolean switched);

    void openFlightLog();

    void openFrequencyPoint();

    void openDebugParams();

    void openUpdate();

    void openModify();

    void openLive();
}
