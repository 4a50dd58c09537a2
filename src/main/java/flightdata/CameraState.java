package flightdata;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The aircraft's flight state in a flight log: the flight controller's heart report (group 12,
 * message 1): flight time and start-up time (seconds, shorts), control type (the flight mode: 2
 * GPS), candidate type, flight phase (0 on the ground), control model, little-endian after the
 * message header.
 */
public class CameraState {
    private int flightTime;
    private int flightMode;
    private int flightPhase;
    private int ctrlModel;

    public CameraState(byte[] message) {
        ByteBuffer b = ByteBuffer.wrap(message, 4, message.length - 4).order(ByteOrder.LITTLE_ENDIAN);
        flightTime = b.getShort();
        b.getShort();
        flightMode = b.get();
        b.get();
        flightPhase = b.get();
        ctrlModel = b.get();
    }

    /** Seconds since take-off. */
    public int getFlightTime() {
        return flightTime;
    }

    public int getFlightMode() {
        return flightMode;
    }

    public int getFlightPhase() {
        return flightPhase;
    }

    public int getCtrlModel() {
        return ctrlModel;
    }

    public boolean isInFlight() {
        return flightPhase != 0;
    }
}
