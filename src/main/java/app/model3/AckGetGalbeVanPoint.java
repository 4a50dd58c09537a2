/*
 * Decodes one waypoint of a route: its index and total count, position, altitude, heading, gimbal
 * pitch, speed, mode bytes and an optional point of interest. Points order by index through
 * compareTo, so a list of received points can be sorted into route order.
 */
package app.model3;

import android.support.annotation.NonNull;
import protocol.frame.CommandFrame;
import v6.CoordinateConverter;
import com.briritor.x8sdk.entity.FLatLng;

public class AckGetGalbeVanPoint extends X8BaseMessage implements Comparable<AckGetGalbeVanPoint> {

    private int number;
    private int totalNumber;
    private double longitude;
    private double latitude;
    private FLatLng latLng;
    private int altitude;
    private int yaw;
    private int gimbalPitch;
    private int speed;
    private float angle;

    private byte yawMode;
    private byte gimbalMode;
    private byte trajectoryMode;
    private byte missionFinishAction;
    private byte rcLostAction;

    private double longitudePoi;
    private double latitudePoi;
    private double altitudePoi;
    private int extraFlags;

    public void parseGalbeVanPoint(CommandFrame commandFrame){
        super.parseHeader(commandFrame);
        // Index and total are read as signed bytes, so raw values above 127 turn negative; two
        // padding bytes follow.
        number = commandFrame.payload().readByte();
        totalNumber = commandFrame.payload().readByte();
        commandFrame.payload().readByte();
        commandFrame.payload().readByte();
        longitude = commandFrame.payload().readDouble();
        latitude = commandFrame.payload().readDouble();
        latLng = CoordinateConverter.wgsToGcj(latitude, longitude);
        altitude = commandFrame.payload().readShort();
        // Integer division drops the tenths: raw 1234 becomes 123, and raw -15 becomes -1 because
        // Java truncates toward zero.
        altitude = altitude / 10;
        yaw = commandFrame.payload().readShort();
        gimbalPitch = commandFrame.payload().readShort();
        // Speed is unsigned, so raw 0xC8 gives 200; four unread bytes follow before the flag byte.
        speed = commandFrame.payload().readByte() & 0XFF;
        commandFrame.payload().readByte();
        commandFrame.payload().readByte();
        commandFrame.payload().readByte();
        commandFrame.payload().readByte();
        // high nibble: extra flags, low nibble: yaw mode
        byte extraFlagByte = commandFrame.payload().readByte();
        // Example: byte 0x35 gives extraFlags 3 and yawMode 5. Masking with 0xF0 before the shift
        // stops a negative byte from carrying sign bits into the result.
        int extraFlag = (extraFlagByte & 0XF0) >> 4;
        extraFlags = (byte) extraFlag;
        int yawModeInt = extraFlagByte & 0X0F;

        yawMode = (byte) yawModeInt;
        gimbalMode = commandFrame.payload().readByte();
        trajectoryMode = commandFrame.payload().readByte();
        missionFinishAction = commandFrame.payload().readByte();
        rcLostAction = commandFrame.payload().readByte();
        longitudePoi = commandFrame.payload().readDouble();
        latitudePoi = commandFrame.payload().readDouble();
        int altitudePoiTemp = commandFrame.payload().readShort();
        // Unlike altitude, dividing by 10.0 keeps the tenths: raw 1234 becomes 123.4.
        altitudePoi = altitudePoiTemp / 10.0;
    }

    @Override
    public int compareTo(@NonNull AckGetGalbeVanPoint o) {
        // Both indexes come from single bytes, so their difference cannot overflow, and its sign
        // gives the order directly.
        return getNumber() - o.getNumber();
    }

    public int getAltitude() {
        return altitude;
    }

    public double getAltitudePoi() {
        return altitudePoi;
    }

    /**
     * Also stores the result in angle, which toString prints, so toString shows 0.0 until this is
     * first called; yaw 4500 gives 45.0.
     */
    public float getAngle() {
        angle = (float) (yaw / 100.0f);
        return angle;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLatitudePoi() {
        return latitudePoi;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLongitudePoi() {
        return longitudePoi;
    }

    public int getNumber() {
        return number;
    }

    public int getTotalNumber() {
        return totalNumber;
    }

    public byte getYawMode() {
        return yawMode;
    }

    /**
     * A point has a point of interest when any of its three values is non-zero; all three at zero
     * means none.
     */
    public boolean hasPoi() {
        return longitudePoi != 0.0 || latitudePoi != 0.0 || altitudePoi != 0.0;
    }

    @Override
    public String toString() {
        return "AckGetGalbeVanPoint{" +
                "number=" + number +
                ", totalnumber=" + totalNumber +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", fLatLng=" + latLng +
                ", altitude=" + altitude +
                ", yaw=" + yaw +
                ", gimbalPitch=" + gimbalPitch +
                ", speed=" + speed +
                ", yawMode=" + yawMode +
                ", gimbalMode=" + gimbalMode +
                ", trajectoryMode=" + trajectoryMode +
                ", missionFinishAction=" + missionFinishAction +
                ", rCLostAction=" + rcLostAction +
                ", longitudePOI=" + longitudePoi +
                ", latitudePOI=" + latitudePoi +
                ", altitudePOI=" + altitudePoi +
                ", angle=" + angle +
                '}';
    }
}
