/*
 * Draws follow-mode overlays on an AMap: a dotted arc or spiral polyline around a center, a dashed
 * circle and a center marker that carries a FollowState. Incoming positions are WGS-84 and are
 * converted to GCJ-02 with CoordinateConverter before they reach the map. updateTarget lays the
 * arc out in screen pixels from the current projection and converts each pixel back to a LatLng,
 * so its scale depends on the zoom at the moment of the call. The arc, the circle and the marker
 * are each held in one field and are replaced or moved rather than duplicated. showTarget removes
 * all of them and drops followState.
 */
package ai.follow;

import android.content.Context;
import android.graphics.Point;

import app.flight.map.CircleMapLayer;
import app.geo.AmapGeoUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.briritor.app.x8s.R;
import com.briritor.x8sdk.entity.FLatLng;

import java.util.ArrayList;
import java.util.List;

import markers.MarkerIconFactory;
import v6.CoordinateConverter;
import model.FollowState;

public class FollowArcOverlay extends CircleMapLayer {
    private Marker marker;
    private Polyline arcLine;
    private Context context;
    private AMap map;
    FollowState  followState;
    private Polyline pathLine;
    List<LatLng> points = new ArrayList<LatLng>();
    private Circle circle;
    private FollowDataSource dataSource;
    public FollowArcOverlay(Context context, AMap map, FollowDataSource dataSource) {
        this.context = context;
        this.map = map;
        this.dataSource = dataSource;
    }

    @Override
    public void recycle() {

    }

    @Override
    public void updateTarget(boolean direction, double centerLat, double centerLng, double currentLat, double currentLng, float currentRadius, float nextRadius, boolean isFullCircle) {
        // Each call replaces the previous arc instead of adding a second polyline.
        if (this.arcLine != null) {
            this.arcLine.remove();
            this.arcLine = null;
        }
        //获取起始角度
        float startAngle = angleSplitter.getAngle(new LatLng(centerLat, centerLng), new LatLng(currentLat, currentLng));
        // The start angle above comes from the unconverted coordinates; from here on the center is
        // in GCJ form for the projection calls.
        FLatLng centerLatLng = CoordinateConverter.wgsToGcj(centerLat, centerLng);
        centerLat = centerLatLng.latitude;
        centerLng = centerLatLng.longitude;
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.setDottedLine(true);

        // The sample count scales with circumference at one per 10 m and is clamped to 50..180:
        // radius 20 gives about 12.6, raised to 50; radius 100 gives about 62.8; radius 500 gives
        // about 314, capped at 180.
        double count = Math.PI*2*currentRadius/10;
        if(count<50){
            count = 50;
        }else if(count>180){
            count = 180;
        }
        // This is the radius growth per sample; equal radii give zero and a plain circle.
        double radiusStep = (nextRadius - currentRadius) / count;

        // The screen x-span between the far-left and near-right corners is passed with those
        // corners to pixelsPerMeter, and the resulting co turns meter radii into the pixel offsets
        // used below.
        VisibleRegion region = map.getProjection().getVisibleRegion();
        LatLng farLatLng = region.farLeft;
        LatLng nearLatLng = region.nearRight;
        Point p = map.getProjection().toScreenLocation(farLatLng);
        Point p2 = map.getProjection().toScreenLocation(nearLatLng);
        int rx = p2.x - p.x;
        float co = AmapGeoUtil.pixelsPerMeter(farLatLng, nearLatLng, rx);


        // The polyline starts at the center itself, round-tripped through the projection, so its
        // first segment runs from the center out to the arc start.
        Point centerPoint = map.getProjection().toScreenLocation(new LatLng(centerLat, centerLng));
        polylineOptions.add(map.getProjection().fromScreenLocation(centerPoint));

        //保存终点和起点，用于形成闭合
        LatLng startLatLng = null;
        LatLng endLatLng = null;

        //开始绘制圆弧
        for (int i = 0; i <= 360; i++) {
            // i / (360 / count) equals i * count / 360, so the radius rises linearly from
            // currentRadius at i = 0 to nextRadius at i = 360; for 100 m to 150 m with count about
            // 62.8, the step is about 0.8 m and i = 180 gives 125 m before the co and 1.17
            // scaling.
            float radius = (float) ((currentRadius + (radiusStep * (i / (360 / count)))) * co) * 1.17f;
            float angle = 0;
            // With direction false the angle walks down from startAngle and is raised by 360 when
            // it goes negative; with true it walks up unwrapped, which cos and sin tolerate.
            if (!direction) {
                angle = startAngle - i;
                if (angle < 0) {
                    angle = (360 + angle);
                }
            } else {
                angle = startAngle + i;
            }
            Point centerPoint2 = map.getProjection().toScreenLocation(new LatLng(centerLat, centerLng));
            // Degrees are turned into radians by the π/180 factor; the offsets are screen pixels,
            // where y grows downward.
            int rawX = (int) ((double) centerPoint2.x + (double) radius * Math.cos(((double) angle) * 0.017453292519943295d));
            int rawY = (int) ((double) centerPoint2.y + (double) radius * Math.sin(((double) angle) * 0.017453292519943295d));
            LatLng latLng2 = map.getProjection().fromScreenLocation(new Point(rawX, rawY));
            // The first and last samples are kept so that a full circle can be closed below.
            if (i == 0) {
                startLatLng = map.getProjection().fromScreenLocation(new Point(rawX,rawY));
            }
            if (i == 360) {
                endLatLng = map.getProjection().fromScreenLocation(new Point(rawX,rawY));
            }
            polylineOptions.add(latLng2);
        }
        // Appending the start and then the end again adds a segment from the last point back to
        // the first and returns, so the ring shows as closed.
        if (isFullCircle) {
            polylineOptions.add(startLatLng);
            polylineOptions.add(endLatLng);
        }
        polylineOptions.width(8.0f);
        this.arcLine = map.addPolyline(polylineOptions);
        this.arcLine.setColor(context.getResources().getColor(R.color.x8_drone_inface_line));

    }




    @Override
    public void hideTarget() {
        // Removes only the arc; the circle and the center marker stay on the map.
        if (this.arcLine != null) {
            this.arcLine.remove();
            this.arcLine = null;
        }
    }

    @Override
    public void showTarget() {
        // Tears down every overlay this layer owns and drops followState, so the next
        // setCircleCenter builds a fresh marker and state.
        if (this.marker != null) {
            this.marker.remove();
            this.marker = null;
        }

        if (this.pathLine != null) {
            this.pathLine.remove();
            this.pathLine = null;
        }

        if (this.circle != null) {
            this.circle.remove();
            this.circle = null;
        }

        if (this.points != null) {
            this.points.clear();
        }

        if (this.arcLine != null) {
            this.arcLine.remove();
            this.arcLine = null;
        }
        followState = null;
    }

    @Override
    public float measureDistance(double lng1, double lat1, double lng2, double lat2) {
        // Both points are converted to GCJ before measuring, and the result is the straight-line
        // distance in meters; note the longitude-first parameter order.
        FLatLng point1 = CoordinateConverter.wgsToGcj(lat1, lng1);
        FLatLng point2 = CoordinateConverter.wgsToGcj(lat2, lng2);
        return AMapUtils.calculateLineDistance(new LatLng(point1.latitude, point1.longitude), new LatLng(point2.latitude, point2.longitude));
    }

    @Override
    public void setCircle(double centerLat, double centerLng, float startRadius, float endRadius) {
    }

    @Override
    public void drawArc(double lat, double lng, float radius) {
        // Clearing the circle first makes drawCircle create a new one, so a changed radius takes
        // effect; drawSector on its own only moves an existing circle.
        if (this.circle != null) {
            this.circle.remove();
            this.circle = null;
        }
        drawSector(lat, lng, radius);
    }

    @Override
    public void drawSector(double centerLat, double centerLng, float radius) {
        FLatLng centerLatLng = CoordinateConverter.wgsToGcj(centerLat, centerLng);
        LatLng marker = new LatLng(centerLatLng.latitude, centerLatLng.longitude);

        drawCircle(marker.latitude, marker.longitude, radius);
    }
    /**
     * Creates the circle only when none exists; later calls move its center and ignore radius. It
     * expects GCJ coordinates, as drawSector supplies.
     */
    public void drawCircle(double lat, double lng, double radius){

        if (this.circle == null) {
            CircleOptions options = new CircleOptions()
                    .center(new LatLng(lat, lng))
                    .radius(radius)
                    .strokeColor(colorActive)
                    .fillColor(colorClear)
                    .setStrokeDottedLineType(1)
                    .strokeWidth(10.0F);
            this.circle = map.addCircle(options);
        } else {
            circle.setCenter(new LatLng(lat, lng));
        }
    }

    @Override
    public void setCircleCenter(double centerLat, double centerLng) {
        FLatLng centerLatLng = CoordinateConverter.wgsToGcj(centerLat, centerLng);
        LatLng marker = new LatLng(centerLatLng.latitude, centerLatLng.longitude);
        // The first call creates a draggable marker centered on the point with a new FollowState
        // attached; later calls only move it.
        if(this.marker == null) {
            MarkerIconFactory markerIconFactory = new MarkerIconFactory();
            BitmapDescriptor bitmap = markerIconFactory.fromResource(context, R.drawable.x8_img_ai_follow_point2);
            followState = new FollowState();
            this.marker = map.addMarker(new MarkerOptions()
                    .position(marker)
                    .icon(bitmap)
                    .anchor(.5f, .5f)
                    .draggable(true));
            this.marker.setObject(followState);
        } else {
            this.marker.setPosition(marker);
        }
    }

}
