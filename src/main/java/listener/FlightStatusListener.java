package listener;

import app.model3.AutoFcBattery;
import app.model3.AutoFcHeart;

/**
 * Told of the flight controller's heartbeat (flight mode), status value and battery.
 */
public interface FlightStatusListener {
    void onSetFlight(AutoFcHeart heart, boolean isReceive);

    void onStatusValue(int value);

    void onFcStatus(AutoFcBattery battery);
}
