package app.flow;

/**
 * Handed to the flight-controller settings page by the settings menu, which keeps it.
 */
public interface SettingsNavigator {
}
