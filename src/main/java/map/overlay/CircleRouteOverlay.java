/*
 * Draws an orbit overlay on an AMap map: a draggable center marker, a dotted circle, and a dotted
 * spiral arc whose radius grows from a start value to an end value over one full turn. Coordinates
 * passed in are converted from WGS to GCJ with CoordinateConverter before they are placed, while
 * updateCircle expects values that are already converted. The marker, circle and arc are each kept
 * in a field, so later calls move or replace them instead of adding duplicates. clear removes all
 * of them and drops the FollowState attached to the marker.
 */
package map.overlay;

import android.content.Context;
import android.graphics.Point;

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
import com.briritor.app.x8s21.R;
import com.briritor.x8sdk.entity.FLatLng;

import app.image.AmapGeoUtils;

import map.base.CircleOverlayBase;
import app.image.AmapBearingHelper;
import map.icon.MarkerIconFactory;
import v6.CoordinateConverter;
import follow.FollowState;

import java.util.ArrayList;
import java.util.List;

public class CircleRouteOverlay extends CircleOverlayBase {

    private Context context;
    private AMap map;
    private CameraMainController provider;
    private Marker startMarker;
    /**
     * FollowState attached to the center marker through setObject; it is created together with the
     * marker and set to null by clear.
     */
    FollowState info;

    List<LatLng> points = new ArrayList<>();
    private Polyline routeLine;
    private Circle circle;
    private Polyline arcLine;

    public CircleRouteOverlay(Context context, AMap map, CameraMainController provider) {
        this.context = context;
        this.map = map;
        this.provider = provider;
    }

    @Override
    public void drawRing(double startLat, double startLng, float startRadius, float endRadius) {

    }

    @Override
    public void drawArc(boolean isClockWind, double latitude, double longitude, double startLat, double startLng, float startRadius, float endRadius, boolean isClear) {
        // Only one arc exists at a time; the previous one is removed before redrawing, so repeated
        // calls don't stack lines.
        if (arcLine != null) {
            arcLine.remove();
            arcLine = null;
        }

        LatLng start = new LatLng(latitude, longitude);
        LatLng end = new LatLng(startLat, startLng);
        // The starting angle is the bearing between the raw, unconverted point and the start
        // coordinates, and it is used directly as the screen angle of the first spiral point.
        float startDegree = new AmapBearingHelper().bearing(start, end);

        FLatLng gcjStart = CoordinateConverter.wgsToGcj(latitude, longitude);
        double lat0 = gcjStart.latitude;
        double lng0 = gcjStart.longitude;

        PolylineOptions options = new PolylineOptions();
        options.setDottedLine(true);

        // This is the circumference divided by 10, kept within 50..180: a start radius of 100
        // gives about 62.8, while a start radius of 20 gives 12.6, which is raised to 50.
        double arcLength = (2 * startRadius * Math.PI) / 10;
        if (arcLength < 50) {
            arcLength = 50;
        } else if (arcLength > 180) {
            arcLength = 180;
        }

        // Radius change per unit. The loop multiplies it by i*arcLength/360, so arcLength cancels
        // out and the radius reaches exactly endRadius at i = 360, whatever the clamped value was.
        double oneStep = (endRadius - startRadius) / arcLength;
        VisibleRegion vr = map.getProjection().getVisibleRegion();
        LatLng leftLatlng = vr.farLeft;
        LatLng rightLatLng = vr.nearRight;
        Point leftPointView = map.getProjection().toScreenLocation(leftLatlng);
        Point rightPointView = map.getProjection().toScreenLocation(rightLatLng);
        int centerPointViewX = rightPointView.x - leftPointView.x;
        // Factor from AmapGeoUtils.ratioToDistance for the visible region's farLeft and nearRight
        // corners and their horizontal pixel span; every radius is multiplied by it, so the drawn
        // size follows the current zoom.
        float distance = AmapGeoUtils.ratioToDistance(leftLatlng, rightLatLng, centerPointViewX);

        Point originPoint = map.getProjection().toScreenLocation(new LatLng(lat0, lng0));
        LatLng positionStart = null;
        LatLng positionEnd = null;
        // The polyline begins at the arc's center, so a segment runs from the center out to the
        // first spiral point.
        options.add(map.getProjection().fromScreenLocation(originPoint));
        // 半径从起始半径逐步过渡到结束半径，沿360度绘制螺旋弧线
        for (int i = 0; i <= 360; i++) {
            // Linear interpolation: with startRadius 10 and endRadius 30, i = 180 gives 10 +
            // 180*arcLength/360 * 20/arcLength = 20 before scaling.
            float radius = (float) ((startRadius + (i / (360.0 / arcLength) * oneStep)) * distance);
            radius = 1.17f * radius;

            float offsetDegree;
            if (!isClockWind) {
                // A counterclockwise sweep subtracts i; a negative result is wrapped once by
                // adding 360, e.g. start 30 and i = 100 give -70, then 290. The clockwise branch
                // is left unwrapped because cos and sin accept any angle.
                offsetDegree = startDegree - i;
                if (offsetDegree < 0) {
                    offsetDegree = offsetDegree + 360;
                }
            } else {
                offsetDegree = startDegree + i;
            }
            Point radiusCenter = map.getProjection().toScreenLocation(new LatLng(lat0, lng0));
            // Screen y grows downward, so a rising angle turns clockwise on screen.
            int pointX = (int) (radiusCenter.x + (radius * Math.cos(offsetDegree * (Math.PI / 180))));
            int pointY = (int) (radiusCenter.y + (radius * Math.sin(offsetDegree * (Math.PI / 180))));

            LatLng pointLatLng = map.getProjection().fromScreenLocation(new Point(pointX, pointY));
            // The first and last spiral points are kept for the optional closing segments below.
            if (i == 0) {
                positionStart = map.getProjection().fromScreenLocation(new Point(pointX, pointY));
            }
            if (i == 360) {
                positionEnd = map.getProjection().fromScreenLocation(new Point(pointX, pointY));
            }
            options.add(pointLatLng);
        }

        // With isClear the first spiral point and then the last one are appended again, so a
        // segment joins the outer end back to the inner start.
        if (isClear) {
            options.add(positionStart);
            options.add(positionEnd);
        }

        arcLine = map.addPolyline(options.width(8));
        arcLine.setColor(context.getResources().getColor(R.color.x8_drone_inface_line));
    }

    @Override
    public void clearLines() {
        if (arcLine != null) {
            arcLine.remove();
            arcLine = null;
        }
    }

    @Override
    public void hide() {

    }

    @Override
    public void clear() {
        // Removes every map object this overlay can hold and empties the point list; info becomes
        // null, so a later setCenter creates a fresh marker and state.
        if (startMarker != null) {
            startMarker.remove();
            startMarker = null;
        }
        if (routeLine != null) {
            routeLine.remove();
            routeLine = null;
        }
        if (circle != null) {
            circle.remove();
            circle = null;
        }
        if (points != null) {
            points.clear();
        }

        if (arcLine != null) {
            arcLine.remove();
            arcLine = null;
        }


        info = null;
    }

    @Override
    public float measureRadius(double lng1, double lat1, double lng2, double lat2) {

        // Parameters come longitude first. Both points are converted to GCJ before
        // AMapUtils.calculateLineDistance returns the straight-line distance in meters.
        FLatLng gcjStart = CoordinateConverter.wgsToGcj(lat1, lng1);
        FLatLng gcjEnd = CoordinateConverter.wgsToGcj(lat2, lng2);

        LatLng start = new LatLng(gcjStart.latitude, gcjStart.longitude);
        LatLng end = new LatLng(gcjEnd.latitude, gcjEnd.longitude);

        return AMapUtils.calculateLineDistance(start, end);
    }

    @Override
    public void updateRadius(double latitude, double longitude, float radius) {
        // The circle must be removed first, because updateCircle only recenters an existing circle
        // and would keep its old radius.
        if (circle != null) {
            circle.remove();
            circle = null;

        }
        drawCircle(latitude, longitude, radius);
    }

    @Override
    public void drawCircle(double latitude, double longitude, float radius) {
        FLatLng gcjLng = CoordinateConverter.wgsToGcj(latitude, longitude);
        LatLng latLng = new LatLng(gcjLng.latitude, gcjLng.longitude);
        updateCircle(latLng.latitude, latLng.longitude, radius);
    }

    @Override
    public void setCenter(double longitude, double longitude1) {
        LatLng start = null;
        // The first argument is passed where wgsToGcj takes latitude and the second where it takes
        // longitude.
        FLatLng gcjLng = CoordinateConverter.wgsToGcj(longitude, longitude1);
        start = new LatLng(gcjLng.latitude, gcjLng.longitude);

        // The first call creates a draggable marker centered on the point, with a new FollowState
        // attached; later calls only move it.
        if (startMarker == null) {
            MarkerIconFactory iconFactory = new MarkerIconFactory();
            BitmapDescriptor bd = iconFactory.createIcon(context, R.drawable.x8_img_ai_follow_point2);
            info = new FollowState();
            startMarker = map.addMarker(new MarkerOptions()
                    .position(start)
                    .icon(bd)
                    .anchor(0.5f, 0.5f)
                    .draggable(true));
            startMarker.setObject(info);
        } else {
            startMarker.setPosition(start);
        }
    }

    /**
     * Takes GCJ coordinates. The radius is applied only when the circle is created; later calls
     * move the center and ignore it.
     */
    public void updateCircle(double latitude, double longitude, double radius) {

        if (circle == null) {
            CircleOptions option = new CircleOptions().center(new LatLng(latitude, longitude))
                    .radius(radius)
                    .strokeColor(circleStrokeColor)
                    .fillColor(circleFillColor)
                    .setStrokeDottedLineType(1)
                    .strokeWidth(10);
            circle = map.addCircle(option);
        } else {
            circle.setCenter(new LatLng(latitude, longitude));
        }
    }
}
