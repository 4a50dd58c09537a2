/*
 * Reads a reply frame that holds orbit parameters and a start position: six single bytes, then
 * longitude, latitude, height and nose point. parseBody calls parseHeader first and then pulls
 * each field from the frame's reader in order. The read order is therefore the wire layout.
 * Reordering or dropping a read shifts every later field. Only the horizontal distance, the start
 * coordinates and the nose point have getters.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckAiGetGravitationParam extends X8BaseMessage {
    private int rotateDirection;
    private int rotateSpeed;
    private int horizontalDistance;
    private int riseHeight;
    private int ellipseInclinal;
    private int eccentricWheel;
    private double startLng;
    private double startLat;
    private float startHeight;
    private float startNosePoint;

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        // readByte returns a signed byte and no 0xff mask is applied. These six fields therefore
        // range from -128 to 127, so a raw 0xC8 is stored as -56.
        this.rotateDirection = frame.getReader().readByte();
        this.rotateSpeed = frame.getReader().readByte();
        this.horizontalDistance = frame.getReader().readByte();
        this.riseHeight = frame.getReader().readByte();
        this.ellipseInclinal = frame.getReader().readByte();
        this.eccentricWheel = frame.getReader().readByte();
        // Longitude is read before latitude.
        this.startLng = frame.getReader().readDouble();
        this.startLat = frame.getReader().readDouble();
        // Both values arrive as signed 16-bit shorts and are widened to float without scaling.
        this.startHeight = (float) frame.getReader().readShort();
        this.startNosePoint = frame.getReader().readShort();
    }

    public int getHorizontalDistance() {
        return horizontalDistance;
    }

    public double getStartLat() {
        return startLat;
    }

    public double getStartLng() {
        return startLng;
    }

    public float getStartNosePoint() {
        return startNosePoint;
    }

    @Override
    public String toString() {
        return "AckAiGetGravitationPrameter{" +
                "rotateDirecetion=" + rotateDirection + "," +
                " rotateSpeed=" + rotateSpeed + "," +
                " horizontalDistance=" + horizontalDistance + "," +
                " riseHeight=" + riseHeight + "," +
                " ellipseInclinal=" + ellipseInclinal + "," +
                " eccentricWheel=" + eccentricWheel + "," +
                " startLng=" + startLng + "," +
                " startLat=" + startLat + "," +
                " startHeight=" + startHeight + "," +
                " startNosePoint=" + startNosePoint +
                '}';
    }
}
