package flightdata;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The home point in a flight log: the flight controller's home report (group 12, message 6),
 * longitude then latitude (doubles) and height (float), little-endian after the message header.
 */
public class HomeLocation {
    private double longitude;
    private double latitude;
    private float height;

    public HomeLocation(byte[] message) {
        ByteBuffer b = ByteBuffer.wrap(message, 4, message.length - 4).order(ByteOrder.LITTLE_ENDIAN);
        longitude = b.getDouble();
        latitude = b.getDouble();
        height = b.getFloat();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getHeight() {
        return height;
    }
}
