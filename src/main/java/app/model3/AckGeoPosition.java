/*
 * Reads a position as two doubles, longitude first, then two unsigned 16-bit values and an
 * unsigned flag byte.
 */
package app.model3;

import protocol.frame.CommandFrame;
import v6.CoordinateConverter;
import com.briritor.x8sdk.entity.FLatLng;

public class AckGeoPosition extends X8BaseMessage{

    private double longitude;
    private double latitude;
    private int valueA;
    private int valueB;
    private int flag;
    private FLatLng latLng;

    public void parseGeoPosition(CommandFrame commandFrame){
        super.parseHeader(commandFrame);
        longitude = commandFrame.payload().readDouble();
        latitude = commandFrame.payload().readDouble();
        // The converter is called with latitude first, the reverse of the wire order; of the
        // position data, only the converted FLatLng has a getter.
        latLng = CoordinateConverter.wgsToGcj(latitude, longitude);

        valueA = (commandFrame.payload().readShort() & 0XFFFF);
        valueB = commandFrame.payload().readShort() & 0XFFFF;
        flag = commandFrame.payload().readByte() & 0XFF;
    }

    public int getValueA() {
        return valueA;
    }

    public FLatLng getLatLng() {
        return latLng;
    }
}
