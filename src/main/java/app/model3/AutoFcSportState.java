/*
 * Decodes a state frame of position, height, speeds, roll, pitch and heading words, and home
 * distance, exposing some of them scaled. decode reads 36 payload bytes: two doubles, a float,
 * five shorts, two bytes and a float. It keeps the raw latitude and longitude and also passes them
 * through CoordinateConverter.wgsToGcj. getHomeLatitude and getHomeLongitude return that result.
 */
package app.model3;

import com.briritor.x8sdk.entity.FLatLng;
import protocol.frame.CommandFrame;
import v6.CoordinateConverter;

public class AutoFcSportState extends X8BaseMessage {
    double longitude;
    double latitude;
    float height;
    int groupSpeed;
    int downVelocity;
    int rollAngle;
    int pitchAngle;
    int headingAngle;
    int reserve1;
    int reserve2;
    float homeDistance;
    /**
     * Initialised so that getHomeLatitude and getHomeLongitude do not dereference null before the
     * first decode. decode then replaces the whole object.
     */
    FLatLng fLatLng = new FLatLng();




    public void decode(CommandFrame commandFrame) {
        super.parseHeader(commandFrame);
        longitude = commandFrame.getPayload().getDouble();
        latitude = commandFrame.getPayload().getDouble();
        // Converted right after both doubles are read. Latitude is passed first, although
        // longitude comes first in the payload.
        fLatLng = CoordinateConverter.wgsToGcj(latitude,longitude);
        height = commandFrame.getPayload().getFloat();
        // Five signed shorts widened to int. The getters divide only the three angles by 10; the
        // two speeds are returned raw.
        groupSpeed = commandFrame.getPayload().getShort();
        downVelocity = commandFrame.getPayload().getShort();
        rollAngle = commandFrame.getPayload().getShort();
        pitchAngle = commandFrame.getPayload().getShort();
        headingAngle = commandFrame.getPayload().getShort();
        // Two bytes read so that homeDistance is taken from the right offset. They appear in
        // toString but have no getter.
        reserve1 = commandFrame.getPayload().getByte();
        reserve2 = commandFrame.getPayload().getByte();
        homeDistance = commandFrame.getPayload().getFloat();
    }


    public float getHeading() {
        // Float division keeps the fraction: a raw 1235 gives 123.5.
        return headingAngle / 10.f;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getDownVelocity() {
        return downVelocity;
    }

    public int getGroupSpeed() {
        return groupSpeed;
    }

    public float getHeight() {
        return height;
    }

    public float getHomeDistance() {
        return homeDistance;
    }

    public double getHomeLatitude(){
        return fLatLng.latitude;
    }
    public double getHomeLongitude(){
        return fLatLng.longitude;
    }



    public int getPitchAngle() {
        // Divides by ten, then truncates toward zero: raw 57 gives 5 and raw -57 gives -5.
        // getRollAngle works the same way.
        return (int) (pitchAngle / 10.f);
    }

    public int getRollAngle() {
        return (int) (rollAngle / 10.f);
    }

    @Override
    public String toString() {
        return "AutoFcSportState{" +
                "longitude=" + longitude +
                ", latitude=" + latitude +
                ", height=" + height +
                ", groupSpeed=" + groupSpeed +
                ", downVelocity=" + downVelocity +
                ", rollAngle=" + rollAngle +
                ", pitchAngle=" + pitchAngle +
                ", headingAngle=" + headingAngle +
                ", reserve1=" + reserve1 +
                ", reserve2=" + reserve2 +
                ", homeDistance=" + homeDistance +
                ", fLatLng=" + fLatLng +
                '}';
    }
}
