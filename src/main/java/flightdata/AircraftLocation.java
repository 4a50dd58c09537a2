package flightdata;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The aircraft's place in a flight log: the flight controller's sport-state report (group 12,
 * message 2) as the recorder keeps it: longitude, latitude (doubles), height (float), ground
 * speed, down velocity, roll, pitch, heading (shorts, heading in tenths of a degree), two bytes,
 * home distance (float), little-endian after the 4-byte message header.
 */
public class AircraftLocation {
    private double longitude;
    private double latitude;
    private float height;
    private int speed;
    private int downVelocity;
    private float heading;
    private float homeDistance;

    public AircraftLocation(byte[] message) {
        ByteBuffer b = ByteBuffer.wrap(message, 4, message.length - 4).order(ByteOrder.LITTLE_ENDIAN);
        longitude = b.getDouble();
        latitude = b.getDouble();
        height = b.getFloat();
        speed = b.getShort();
        downVelocity = b.getShort();
        b.getShort();
        b.getShort();
        heading = b.getShort() / 10f;
        b.get();
        b.get();
        homeDistance = b.getFloat();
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

    /** Ground speed in cm/s. */
    public int getSpeed() {
        return speed;
    }

    /** Down velocity in cm/s (negative when climbing). */
    public int getDownVelocity() {
        return downVelocity;
    }

    public float getHeading() {
        return heading;
    }

    public float getHomeDistance() {
        return homeDistance;
    }
}
