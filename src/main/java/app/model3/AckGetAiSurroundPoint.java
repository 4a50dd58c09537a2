/*
 * Decodes two positions, a surround point and the take-off point. Each is laid out as a longitude
 * double, a latitude double, an unsigned 16-bit altitude and two padding bytes, 20 bytes apiece.
 * Each coordinate pair is also converted to an FLatLng, with latitude passed first.
 */
package app.model3;

import protocol.frame.CommandFrame;
import v6.CoordinateConverter;
import com.briritor.x8sdk.entity.FLatLng;

public class AckGetAiSurroundPoint extends X8BaseMessage{

    private double longitude;
    private double latitude;
    private float altitude;
    private FLatLng latLng;
    private double longitudeTakeoff;
    private double latitudeTakeoff;
    private float altitudeTakeoff;
    private FLatLng latLngTakeoff;

    public void parseSurroundPoint(CommandFrame commandFrame){
        super.parseHeader(commandFrame);
        longitude = commandFrame.payload().readDouble();
        latitude = commandFrame.payload().readDouble();
        latLng = CoordinateConverter.wgsToGcj(latitude, longitude);
        // Masking with 0xFFFF keeps the altitude non-negative: raw 0xFFFF gives 65535.0, not -1,
        // and a float holds every such value exactly.
        altitude = commandFrame.payload().readShort() & 0xFFFF;
        // Two padding bytes close each block, so the take-off block starts 20 bytes after the
        // first.
        commandFrame.payload().readByte();
        commandFrame.payload().readByte();
        longitudeTakeoff = commandFrame.payload().readDouble();
        latitudeTakeoff = commandFrame.payload().readDouble();
        latLngTakeoff = CoordinateConverter.wgsToGcj(latitudeTakeoff, longitudeTakeoff);
        altitudeTakeoff = commandFrame.payload().readShort() & 0xFFFF;
        commandFrame.payload().readByte();
        commandFrame.payload().readByte();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLatitudeTakeoff() {
        return latitudeTakeoff;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLongitudeTakeoff() {
        return longitudeTakeoff;
    }

    /**
     * The getters return the raw wire coordinates; the converted FLatLng values and the altitudes
     * appear only here.
     */
    @Override
    public String toString() {
        return "AckGetAiSurroundPoint{" +
                "longitude=" + longitude +
                ", latitude=" + latitude +
                ", altitude=" + altitude +
                ", fLatLng=" + latLng +
                ", longitudeTakeoff=" + longitudeTakeoff +
                ", latitudeTakeoff=" + latitudeTakeoff +
                ", altitudeTakeoff=" + altitudeTakeoff +
                ", fLatLngTakeoff=" + latLngTakeoff +
                '}';
    }
}
