/*
 * Reads a home-point reply of longitude, latitude, height and three status bytes. It exposes the
 * position in two forms: raw through the latitude and longitude getters, and converted through
 * getHomeLocation.
 */
package app.model3;

import com.briritor.x8sdk.entity.FLatLng;
import protocol.frame.CommandFrame;
import v6.CoordinateConverter;

public class AckAutoHomeInfo extends X8BaseMessage {

    //返航点经度
    double homeLongitude;
    //返航点纬度
    double homeLatitude;
    //高度
    float height;
    //返航点定位精度
    int homePointAccuracy;
    //返航点类型
    int homePointType;
    //返航点状态
    int homePointStatus;

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        // The wire order is longitude, then latitude, then a float height, then accuracy, type and
        // status as signed bytes.
        this.homeLongitude = frame.getReader().readDouble();
        this.homeLatitude = frame.getReader().readDouble();
        this.height = frame.getReader().readFloat();
        this.homePointAccuracy = frame.getReader().readByte();
        this.homePointType = frame.getReader().readByte();
        this.homePointStatus = frame.getReader().readByte();
    }

    /**
     * 返航点经纬度
     */
    public FLatLng getHomeLocation() {
        // Converts on every call through CoordinateConverter.wgsToGcj, passing latitude before
        // longitude. getHomeLatitude and getHomeLongitude still return the values exactly as read.
        return CoordinateConverter.wgsToGcj(homeLatitude,homeLongitude);
    }

    /**
     * 高度
     */
    public float getHeight() {
        return height;
    }

    public double getHomeLatitude() {
        return homeLatitude;
    }

    public double getHomeLongitude() {
        return homeLongitude;
    }

    @Override
    public String toString() {
        return "AutoHomeInfo{" +
                "homeLongitude=" + homeLongitude +
                ", homeLatitude=" + homeLatitude +
                ", height=" + height +
                ", homePointAccuracy=" + homePointAccuracy +
                ", homePointType=" + homePointType +
                ", homePointStatus=" + homePointStatus +
                '}';
    }
}
