package listener;

import app.model3.AutoFcSportState;

/**
 * The flight data (position, height, speeds, attitude) of each sport-state report.
 */
public interface FlightDataListener {
    void onFlightInfo(AutoFcSportState flightInfo);
}
