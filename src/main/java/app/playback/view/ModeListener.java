package app.playback.view;

/**
 * Reports mode changes and toggles, plus separate start and end notifications.
 */
public interface ModeListener {
    void onModeChanged(int mode);
    void onModeToggle(boolean enabled);
    void onModeStart();
    void onModeEnd();
}
