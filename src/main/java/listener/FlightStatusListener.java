package listener;

import app.aircraft.FlightState;
import app.model3.AutoFcBattery;
import app.model3.AutoFcHeart;

/**
 * The flight controller's heartbeat (flight phase, control type and mode), with whether it flies
 * on GPS, then the flight state it updated; and its battery report.
 */
public interface FlightStatusListener {
    void onSetFlight(AutoFcHeart heart, boolean isGps);

    void onFlightState(FlightState flightState);

    void onFcStatus(AutoFcBattery battery);
}
