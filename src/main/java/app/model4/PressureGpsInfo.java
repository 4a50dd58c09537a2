/*
 * Shared holder for the latest pressure and GPS readings. A single eagerly created instance is
 * returned to every caller, so every reader sees the same values. Two flags record whether
 * pressure and location data are present. They are set separately from the readings, and nothing
 * here ties a flag to its values. No method is synchronized; each field is read and written
 * individually.
 */
package app.model4;

public class PressureGpsInfo {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static PressureGpsInfo instance = new PressureGpsInfo();

    public static PressureGpsInfo getInstance() {
        return instance;
    }

    /**
     * Set independently of pressure; this class never changes it when a reading is stored.
     */
    private boolean hasPressure;                // 是否有压力信息
    /**
     * Set independently of the coordinates; this class never changes it when a coordinate is
     * stored.
     */
    private boolean hasLocation;                // 是否有位置信息

    private float pressure;              // 压强

    private double longitude;               // 经度
    private double latitude;                // 纬度
    /**
     * Stored as float, although the setter accepts a double.
     */
    private float altitude;                // 海拔

    private float horizontalAccuracyMeters; // 水平精度
    private float verticalAccuracyMeters;   // 垂直精度

    private float speed;         // 速度
    private float bearing;       // 方向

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

    public boolean hasLocation() {
        return hasLocation;
    }

    public boolean hasPressure() {
        return hasPressure;
    }

    public void setHasLocation(boolean hasLocation) {
        this.hasLocation = hasLocation;
    }

    public void setHasPressure(boolean hasPressure) {
        this.hasPressure = hasPressure;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }

    /**
     * Narrows the double to float, which keeps about seven significant digits; 1234.56789012 is
     * stored as about 1234.5679.
     */
    public void setAltitude(double altitude) {
        this.altitude = (float)altitude;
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

    @Override
    public String toString() {
        return "X8PressureGpsInfo{" +
                "hasPressure=" + hasPressure +
                ", hasLocation=" + hasLocation +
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

    public void setVerticalAccuracyMeters(float verticalAccuracyMeters) {
        this.verticalAccuracyMeters = verticalAccuracyMeters;
    }

}
