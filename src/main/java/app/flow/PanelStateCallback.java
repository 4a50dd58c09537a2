package app.flow;

/**
 * Handed to the main settings menu by the main screen; the main screen adds nothing to it.
 */
public interface PanelStateCallback {
}
