/*
 * Decodes one no-fly zone record whose geometry depends on a shape code packed into a leading
 * 16-bit attribute word. After the attribute word, a height limit and a center point, decode reads
 * one of three blocks: a radius-and-arc block for shapes 0 and 1, eight named points for shape 2,
 * or edgeCount vertices for shape 3. Only the fields of the decoded shape are filled; the rest
 * stay 0 or null, so getPointA1 returns null for a shape-3 zone. The center and the shape-2 points
 * pass through CoordinateConverter.wgsToGcj, while the arc endpoints and shape-3 vertices keep the
 * raw values.
 */
package app.model3;

import com.briritor.x8sdk.entity.FLatLng;
import protocol.frame.CommandFrame;
import protocol.frame.PacketReader;
import v6.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

public class AckNoFlyNormal extends X8BaseMessage {
    /**
     * Holds the vertices for shape 3. Decode appends to this list and never clears it, so decoding
     * the same instance twice adds the points again.
     */
    List<FLatLng> points = new ArrayList();
    int forbiddenType;
    int userType;
    int polygonShape;
    int edgeCount;
    /**
     * Raw attribute word; the type, user, shape and edge-count bit fields are all cut from it.
     */
    short attributeByte;
    int heightLimit;
    double nfzPointLat;
    double nfzPointLon;
    int heightLimitRadius;
    int noflyRadius;
    double startDirAngleLat;
    double startDirAngleLon;
    double endDirAngleLat;
    double endDirAngleLon;
    double nfzPointB1Lat;
    double nfzPointB1Lon;
    double nfzPointC1Lat;
    double nfzPointC1Lon;
    double nfzPointA1Lat;
    double nfzPointA1Lon;
    double nfzPointA2Lat;
    double nfzPointA2Lon;
    double nfzPointC2Lat;
    double nfzPointC2Lon;
    double nfzPointB2Lat;
    double nfzPointB2Lon;
    double nfzPointD1Lat;
    double nfzPointD1Lon;
    double nfzPointD2Lat;
    double nfzPointD2Lon;
    FLatLng startDirAngle;
    FLatLng endDirAngle;
    FLatLng center;
    FLatLng pointD1;
    FLatLng pointB1;
    FLatLng pointC1;
    FLatLng pointA1;
    FLatLng pointA2;
    FLatLng pointC2;
    FLatLng pointB2;
    FLatLng pointD2;

    public AckNoFlyNormal() {
    }

    public void decode(CommandFrame cf) {
        super.parseHeader(cf);
        PacketReader pr = cf.getReader();
        // Bit layout: bits 0-1 are forbiddenType, 2-3 userType, 4-6 polygonShape and 7-11
        // edgeCount. For example, 561 gives type 1, user 0, shape 3 and 4 edges.
        this.attributeByte = pr.readShort();
        this.forbiddenType = this.attributeByte & 3;
        this.userType = this.attributeByte >> 2 & 3;
        this.polygonShape = this.attributeByte >> 4 & 7;
        // Five bits cap edgeCount at 31 vertices.
        this.edgeCount = this.attributeByte >> 7 & 31;
        this.heightLimit = pr.readShort();
        this.nfzPointLat = pr.readFloat();
        this.nfzPointLon = pr.readFloat();
        this.center = CoordinateConverter.wgsToGcj(this.nfzPointLat, this.nfzPointLon);
        if (this.polygonShape == 1 | this.polygonShape == 0) {
            // Both radii arrive divided by ten, so a raw 50 becomes 500.
            this.heightLimitRadius = pr.readShort() * 10;
            this.noflyRadius = pr.readShort() * 10;
            // Both arc points are read longitude first, the reverse of the center, and are built
            // directly without coordinate conversion.
            this.startDirAngleLon = pr.readFloat();
            this.startDirAngleLat = pr.readFloat();
            this.startDirAngle = new FLatLng(this.startDirAngleLat, this.startDirAngleLon);
            this.endDirAngleLon = pr.readFloat();
            this.endDirAngleLat = pr.readFloat();
            this.endDirAngle = new FLatLng(this.endDirAngleLat, this.endDirAngleLon);
        }

        // Shape 2 reads eight points, each as latitude then longitude, in the order B1, C1, A1,
        // A2, C2, B2, D1, D2. A shape code from 4 to 7 matches no block and reads nothing after
        // the center.
        if (this.polygonShape == 2) {
            this.nfzPointB1Lat = pr.readFloat();
            this.nfzPointB1Lon = pr.readFloat();
            this.pointB1 = CoordinateConverter.wgsToGcj(this.nfzPointB1Lat, this.nfzPointB1Lon);
            this.nfzPointC1Lat = pr.readFloat();
            this.nfzPointC1Lon = pr.readFloat();
            this.pointC1 = CoordinateConverter.wgsToGcj(this.nfzPointC1Lat, this.nfzPointC1Lon);
            this.nfzPointA1Lat = pr.readFloat();
            this.nfzPointA1Lon = pr.readFloat();
            this.pointA1 = CoordinateConverter.wgsToGcj(this.nfzPointA1Lat, this.nfzPointA1Lon);
            this.nfzPointA2Lat = pr.readFloat();
            this.nfzPointA2Lon = pr.readFloat();
            this.pointA2 = CoordinateConverter.wgsToGcj(this.nfzPointA2Lat, this.nfzPointA2Lon);
            this.nfzPointC2Lat = pr.readFloat();
            this.nfzPointC2Lon = pr.readFloat();
            this.pointC2 = CoordinateConverter.wgsToGcj(this.nfzPointC2Lat, this.nfzPointC2Lon);
            this.nfzPointB2Lat = pr.readFloat();
            this.nfzPointB2Lon = pr.readFloat();
            this.pointB2 = CoordinateConverter.wgsToGcj(this.nfzPointB2Lat, this.nfzPointB2Lon);
            this.nfzPointD1Lat = pr.readFloat();
            this.nfzPointD1Lon = pr.readFloat();
            this.pointD1 = CoordinateConverter.wgsToGcj(this.nfzPointD1Lat, this.nfzPointD1Lon);
            this.nfzPointD2Lat = pr.readFloat();
            this.nfzPointD2Lon = pr.readFloat();
            this.pointD2 = CoordinateConverter.wgsToGcj(this.nfzPointD2Lat, this.nfzPointD2Lon);
        }

        // Each vertex is latitude then longitude. An edgeCount of zero reads no vertices and
        // leaves the list as it was.
        if (this.polygonShape == 3 && this.edgeCount > 0) {
            for(int i = 0; i < this.edgeCount; ++i) {
                FLatLng latLng = new FLatLng();
                latLng.latitude = pr.readFloat();
                latLng.longitude = pr.readFloat();
                this.points.add(latLng);
            }
        }

    }

    public FLatLng getPointA1() {
        return this.pointA1;
    }

    public FLatLng getPointA2() {
        return this.pointA2;
    }

    public FLatLng getPointB1() {
        return this.pointB1;
    }

    public FLatLng getPointB2() {
        return this.pointB2;
    }

    public FLatLng getPointC1() {
        return this.pointC1;
    }

    public FLatLng getPointC2() {
        return this.pointC2;
    }

    public FLatLng getCenter() {
        return this.center;
    }

    public FLatLng getPointD1() {
        return this.pointD1;
    }

    public FLatLng getPointD2() {
        return this.pointD2;
    }

    public int getHeightLimit() {
        return this.heightLimit;
    }

    public int getHeightLimitRadius() {
        return this.heightLimitRadius;
    }

    public int getNoflyRadius() {
        return this.noflyRadius;
    }

    public String toString() {
        return "AckNoFlyNormal{points=" + this.points + ", forbiddenType=" + this.forbiddenType + ", userType=" + this.userType + ", polygonShape=" + this.polygonShape + ", numEudges=" + this.edgeCount + ", attributeByte=" + this.attributeByte + ", heightLimit=" + this.heightLimit + ", nfzPointLat=" + this.nfzPointLat + ", nfzPointLon=" + this.nfzPointLon + ", heightLimitRadius=" + this.heightLimitRadius + ", noflyRadius=" + this.noflyRadius + ", startDirAngleLat=" + this.startDirAngleLat + ", startDirAngleLon=" + this.startDirAngleLon + ", endDirAngleLat=" + this.endDirAngleLat + ", endDirAngleLon=" + this.endDirAngleLon + ", nfzPointB1Lat=" + this.nfzPointB1Lat + ", nfzPointB1Lon=" + this.nfzPointB1Lon + ", nfzPointC1Lat=" + this.nfzPointC1Lat + ", nfzPointC1Lon=" + this.nfzPointC1Lon + ", nfzPointA1Lat=" + this.nfzPointA1Lat + ", nfzPointA1Lon=" + this.nfzPointA1Lon + ", nfzPointA2Lat=" + this.nfzPointA2Lat + ", nfzPointA2lon=" + this.nfzPointA2Lon + ", nfzPointC2Lat=" + this.nfzPointC2Lat + ", nfzPointC2Lon=" + this.nfzPointC2Lon + ", nfzPointB2Lat=" + this.nfzPointB2Lat + ", nfzPointB2Lon=" + this.nfzPointB2Lon + ", nfzPointD1Lat=" + this.nfzPointD1Lat + ", nfzPointD1Lon=" + this.nfzPointD1Lon + ", nfzPointD2Lat=" + this.nfzPointD2Lat + ", nfzPointD2Lon=" + this.nfzPointD2Lon + ", startDirAngle=" + this.startDirAngle + ", endDirAngle=" + this.endDirAngle + ", center=" + this.center + ", d1=" + this.pointD1 + ", b1=" + this.pointB1 + ", c1=" + this.pointC1 + ", a1=" + this.pointA1 + ", a2=" + this.pointA2 + ", c2=" + this.pointC2 + ", b2=" + this.pointB2 + ", d2=" + this.pointD2 + '}';
    }

    public int getEdgeCount() {
        return this.edgeCount;
    }

    public List<FLatLng> getPoints() {
        return this.points;
    }

    public int getPolygonShape() {
        return this.polygonShape;
    }

    /**
     * Returns true only when the low two attribute bits equal 1.
     */
    public boolean isForbidden() {
        return this.forbiddenType == 1;
    }
}
