package listener;

import app.aircraft.FlightState;
import app.model3.AutoFcSportState;

/**
 * Told of the flight controller's position and attitude report and of the flight state.
 */
public interface FlightDataListener {
    void onFlightInfo(AutoFcSportState flightInfo);

    void onFlightState(FlightState state);
}
