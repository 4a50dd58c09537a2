package app.flow;

/**
 * A PanelListener that ignores every request; the main screen hands it to panels that need a
 * listener but whose requests it does not act on.
 */
public interface SilentCallback extends PanelListener {
    @Override
    default void resetOption(int option) {
    }

    @Override
    default void onUnityChanged(boolean unity) {
    }

    @Override
    default void onMapSwitched(boolean switched) {
    }

    @Override
    default void openFlightLog() {
    }

    @Override
    default void openFrequencyPoint() {
    }

    @Override
    default void openDebugParams() {
    }

    @Override
    default void openUpdate() {
    }

    @Override
    default void openModify() {
    }

    @Override
    default void openLive() {
    }
}
