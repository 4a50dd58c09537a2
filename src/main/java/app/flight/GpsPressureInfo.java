/*
 * Process-wide record of the latest location fix and pressure reading, reached through
 * getInstance. Writers fill fields through setters and readers pull them through getters. No
 * setter touches an availability flag, so readers check isLocationAvailable or isPressureAvailable
 * before using values, which keep their last setting or 0.
 */
package app.flight;

public class GpsPressureInfo {

    private boolean locationAvailable;
    private float altitude;
    private float bearing;
    private float horizontalAccuracyMeters;
    private double latitude;
    private double longitude;
    private boolean pressureAvailable;
    private float speed;
    private float pressure;
    private float verticalAccuracyMeters;

    public static GpsPressureInfo getInstance() {
        return instance;
    }

    /**
     * Created during class initialization, so getInstance never returns null even though it is
     * declared above this field.
     */
    private static GpsPressureInfo instance = new GpsPressureInfo();

    public float getPressure() {
        return pressure;
    }

    public float getAltitude() {
        return altitude;
    }

    public float getBearing() {
        return bearing;
    }

    public float getHorizontalAccuracyMeters() {
        return horizontalAccuracyMeters;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public float getVerticalAccuracyMeters() {
        return verticalAccuracyMeters;
    }

    public boolean isLocationAvailable() {
        return locationAvailable;
    }

    public boolean isPressureAvailable() {
        return pressureAvailable;
    }

    public void setLocationAvailable(boolean locationAvailable) {
        this.locationAvailable = locationAvailable;
    }

    public void setPressureAvailable(boolean pressureAvailable) {
        this.pressureAvailable = pressureAvailable;
    }

    public void setPressure(float pressure) { this.pressure = pressure; }

    /**
     * Takes a double but stores a float, keeping about seven significant digits; latitude and
     * longitude stay double.
     */
    public void setAltitude(double altitude) {
        this.altitude = (float) altitude;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }


    public void setHorizontalAccuracyMeters(float horizontalAccuracyMeters) {
        this.horizontalAccuracyMeters = horizontalAccuracyMeters;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setVerticalAccuracyMeters(float verticalAccuracyMeters) {
        this.verticalAccuracyMeters = verticalAccuracyMeters;
    }

    @Override
    public String toString() {
        return "X8PressureGpsInfo{" +
                "hasPressure=" + pressureAvailable +
                ", hasLocation=" + locationAvailable +
                ", hPa=" + pressure +
                ", mLongitude=" + longitude +
                ", mLatitude=" + latitude +
                ", mAltitude=" + altitude +
                ", mHorizontalAccuracyMeters=" + horizontalAccuracyMeters +
                ", mVerticalAccuracyMeters=" + verticalAccuracyMeters +
                ", mSpeed=" + speed +
                ", mBearing=" + bearing +
                '}';
    }
}
