/*
 * Draws follow-mode guides on a GoogleMap from WGS84 inputs, converting each position to GCJ-02
 * before placing it: a dashed ellipse ring, a spiral arc with its helper lines, a radius circle
 * and a draggable center marker. The ring and arc are built in screen pixels around the projected
 * center and turned back into LatLng point by point, so their shape reflects the camera at the
 * moment of the call. Each draw method removes the map objects it owns before adding new ones.
 * clear removes every object held in the fields and drops the FollowState that setCenter attaches
 * to the marker.
 */
package app.vellatro.map;

import android.content.Context;
import android.graphics.Point;

import com.briritor.app.x8s21.R;
import com.briritor.x8sdk.entity.FLatLng;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.image.GmsGeoUtils;
import app.image.BearingHelper;
import app.map.marker.MapMarkerFactory;
import map.base.CircleOverlayBase;
import v6.CoordinateConverter;
import follow.FollowState;

public class FollowPathOverlay extends CircleOverlayBase {
    private Context context;
    private GoogleMap map;
    List<LatLng> path = new ArrayList<>();
    private Marker marker;
    FollowState followState ;
    /**
     * Ellipse drawn by drawRing; only one exists at a time.
     */
    private Polygon ringPolygon;
    /**
     * Spiral arc from drawArc; its point list starts at the center before jumping to the sweep.
     */
    private Polyline lineA;
    /**
     * Chord joining the arc's first and last sweep points, drawn only when drawArc gets isLeftTop.
     */
    private Polyline lineB;
    /**
     * Segment from the center to the arc's first sweep point.
     */
    private Polyline dashedLine;
    private Polyline solidLine;
    private FlightMarkerManager locationSource;

    /**
     * Radius circle; once created, updateCircle only moves it, so updateRadius removes it to apply
     * a new radius.
     */
    private Circle circle;
    private static final PatternItem DASH = new Dash(20);
    private static final PatternItem GAP = new Gap(20);
    /**
     * Gap first, then dash, 20 pixels each. Shared by the ring, the arc lines and the circle
     * stroke.
     */
    private static final List<PatternItem> DASH_PATTERN = Arrays.asList(GAP, DASH);

    public FollowPathOverlay(Context context, GoogleMap map, FlightMarkerManager locationSource) {
        this.context = context;
        this.map = map;
        this.locationSource = locationSource;
    }

    // 绘制环绕椭圆
    @Override
    public void drawRing(double wgsLat, double wgsLon, float diameterMeters, float headingDeg) {
        if (ringPolygon != null) {
            ringPolygon.remove();
            ringPolygon = null;
        }

        // Half the diameter plus a margin of 2, e.g. diameter 20 gives radius 12.
        float radiusMeters = diameterMeters / 2f + 2f;

        // 中心（WGS转GCJ）
        FLatLng gcj = CoordinateConverter.wgsToGcj(wgsLat, wgsLon);
        double cx = gcj.latitude;
        double cy = gcj.longitude;

        // One degree in radians, used both for the 360 sample points and to convert headingDeg.
        double step = 2 * Math.PI / 360;
        PolygonOptions options = new PolygonOptions();
        options.strokePattern(DASH_PATTERN);

        // The top-left and bottom-right corners of the visible region and their screen x span feed
        // ratioToDistance. Its result scales the radius into the pixel radius used for sampling.
        LatLng southwest = map.getProjection().getVisibleRegion().farLeft;
        LatLng northeast = map.getProjection().getVisibleRegion().nearRight;

        Point pt1 = map.getProjection().toScreenLocation(southwest);
        Point pt2 = map.getProjection().toScreenLocation(northeast);
        double val = GmsGeoUtils.ratioToDistance(southwest, northeast, pt2.x - pt1.x);
        double radius = radiusMeters * val; // 半径对应的像素数量
        // 椭圆参数：X 轴取半径，Y 轴按比例缩短
        double a = radiusMeters; // X轴半径
        double b = a * 0.7;
        // Depends only on the 0.7 ratio: sqrt(1 - 0.49) is about 0.714, so the y extent is about
        // 71% of the x extent whatever the radius.
        double scaleY = Math.sqrt(a * a - b * b) / a;//计算椭圆的y轴比例

        for (int i = 0; i < 360; i++) {
            // Center in screen pixels. Sampling happens in pixels and each point is mapped back to
            // LatLng.
            Point point = map.getProjection().toScreenLocation(new LatLng(cx,cy));
            //未旋转前的椭圆坐标x,y
            double x0 = point.x + radius * Math.cos(i*step);
            double y0 = point.y + radius * scaleY * Math.sin(i*step);

            // Heading in degrees converted to radians through step.
            double itemAngleRad = headingDeg * step;

            // 旋转后的坐标
            double newX = point.x + ((x0 - point.x) * Math.cos(itemAngleRad) - (y0 - point.y) * Math.sin(itemAngleRad));
            double newY = point.y + ((x0 - point.x) * Math.sin(itemAngleRad) + (y0 - point.y) * Math.cos(itemAngleRad));

            // Shifts the whole ellipse back by one radius along the heading. At i = 0 the sample
            // is center + (r, 0), rotates to center + r(cos h, sin h) and lands exactly on the
            // center, so the ring passes through the center point and extends away from the
            // heading direction.
            newX = newX - radius * Math.cos(itemAngleRad);
            newY = newY - radius * Math.sin(itemAngleRad);

            // Truncated to whole pixels before unprojecting, so the points snap to the pixel grid.
            Point p = new Point((int) newX, (int) newY);
            LatLng point1 = map.getProjection().fromScreenLocation(p);
            options.add(point1);
        }
        // Width 3 with the dashed stroke. The color is applied after the polygon is added.
        ringPolygon = map.addPolygon(options.strokeWidth(3));
        ringPolygon.setStrokeColor(context.getResources().getColor(R.color.x8_drone_inface_line));
    }

    @Override
    public void drawArc(boolean leftTopTwo, double centerLatitudeWgs, double centerLongitudeWgs, double currentLatitudeWgs, double currentLongitudeWgs, float arcRadius, float rangeRadius, boolean isLeftTop) {
        // 如果已经存在弧绘制，则先移除
        if (lineA != null) {
            lineA.remove();
            lineA = null;
        }

        // 如果已经存在线B绘制，则先移除
        if (lineB != null){
            lineB.remove();
            lineB = null;
        }

        // 如果存在虚线绘制，则先移除
        if (dashedLine != null) {
            dashedLine.remove();
            dashedLine = null;
        }

        double h = CoordinateConverter.wgsToGcj(centerLatitudeWgs, centerLongitudeWgs).latitude;
        FLatLng gcjCenter = CoordinateConverter.wgsToGcj(centerLatitudeWgs, centerLongitudeWgs);
        // Center and current position are both GCJ-02. The bearing from center to current sets the
        // angle where the sweep begins.
        FLatLng gcjCurrent = CoordinateConverter.wgsToGcj(currentLatitudeWgs, currentLongitudeWgs);
        LatLng bjFrom = new LatLng(gcjCenter.latitude, gcjCenter.longitude);
        LatLng bjTo = new LatLng(gcjCurrent.latitude, gcjCurrent.longitude);
        // The bearing and the arc both use the GCJ-02 converted pair.
        float fromToToBearing = new BearingHelper().bearing(bjFrom, bjTo);

        PolylineOptions options = new PolylineOptions();
        options.pattern(DASH_PATTERN);

        // 分段数，限制在 50 到 180 之间
        float a = Math.round(2 * arcRadius * Math.PI / 10.0);
        // Circumference over 10, rounded and clamped to 50..180: arcRadius 100 gives round(62.8) =
        // 63, and arcRadius 5 gives 3, which rises to 50.
        if (a < 50)
            a = 50;
        if (a > 180)
            a = 180;

        // With a = 63, arcRadius 100 and rangeRadius 163, this is 1 per segment.
        double b = (rangeRadius - arcRadius) / a;//每段的半径增量

        LatLng southwest = map.getProjection().getVisibleRegion().farLeft;
        LatLng northeast = map.getProjection().getVisibleRegion().nearRight;
        Point pt1 = map.getProjection().toScreenLocation(southwest);
        Point pt2 = map.getProjection().toScreenLocation(northeast);

        // Same pixel scale as in drawRing, taken from the current visible region.
        double val = GmsGeoUtils.ratioToDistance(southwest, northeast, pt2.x - pt1.x);
        double radius;

        // 弧线以中心点为起点
        Point center = map.getProjection().toScreenLocation(bjFrom);
        // Center round-tripped through screen pixels so it sits on the same pixel grid as the
        // sweep points.
        LatLng centerLatLng = map.getProjection().fromScreenLocation(center);
        options.add(centerLatLng);

        LatLng toLatLng = null;
        LatLng fromLatLng = null;
        List<LatLng> dashedLinePoints = new ArrayList<>();//虚线点
        PolylineOptions dashedLineOptions = new PolylineOptions();
        dashedLineOptions.pattern(DASH_PATTERN);

        // 直接从方向角度开始绘制弧，半径逐段变化
        for (int s = 0; s <= 360; s++) {
            // s / (360 / a) * b equals s * (rangeRadius - arcRadius) / 360. The radius therefore
            // grows linearly from arcRadius at s = 0 to rangeRadius at s = 360 and is then scaled
            // by val and by 1.17. For example, arcRadius 10 and rangeRadius 30 give 20 at s = 180
            // before scaling.
            radius = (float) ((arcRadius + s / (360.0F / a) * b) * val) * 1.17f;
            float angle;
            // Without leftTopTwo the sweep runs downward from the bearing, wrapped into 0..360
            // once; with it the sweep runs upward. The angle is used directly as a screen angle
            // from the +x axis, and screen y grows downward, so a rising angle turns clockwise on
            // screen.
            if (!leftTopTwo) {
                angle = fromToToBearing - s;
                if (angle < 0) {
                    angle += 360;
                }
            } else {
                angle = s + fromToToBearing;
            }
            Point point = map.getProjection().toScreenLocation(bjFrom);
            double angleRad = angle * (Math.PI / 180);
            int x = (int) (point.x + Math.cos(angleRad) * radius);
            int y = (int) (point.y + radius * Math.sin(angleRad));
            LatLng point1 = map.getProjection().fromScreenLocation(new Point(x, y));
            // The s = 0 point starts the sweep and the s = 360 point ends it; both anchor the
            // helper lines below.
            if (s == 0) {
                toLatLng = map.getProjection().fromScreenLocation(new Point(x, y));
            }
            if (s == 360) {
                fromLatLng = map.getProjection().fromScreenLocation(new Point(x, y));
            }
            options.add(point1);
        }
        // Dashed segment from the center to the sweep's start, drawn above other overlays at
        // zIndex 50.
        dashedLinePoints.add(centerLatLng);
        dashedLinePoints.add(toLatLng);
        dashedLineOptions.addAll(dashedLinePoints)
                .color(this.context.getResources().getColor(R.color.x8_drone_inface_line))
                .zIndex(50.0f)
                .width(6);
        dashedLine = map.addPolyline(dashedLineOptions);

        // 连接弧起点与终点的线段
        if (isLeftTop){
            // A full turn brings s = 360 back to the same direction as s = 0, so this chord runs
            // along one ray from radius arcRadius to radius rangeRadius.
            List<LatLng> lineBPoints = new ArrayList<>(); // 线B的点
            PolylineOptions lineBOptions = new PolylineOptions();
            lineBOptions.pattern(DASH_PATTERN);

            lineBPoints.add(toLatLng);
            lineBPoints.add(fromLatLng);

            lineBOptions.addAll(lineBPoints)
                    .color(this.context.getResources().getColor(R.color.x8_drone_inface_line))
                    .zIndex(50.0f)
                    .width(6);
            lineB = map.addPolyline(lineBOptions);
        }

        // Keeps the dash pattern set on options. Width and color are applied here, after all 361
        // sweep points.
        lineA = map.addPolyline(options.width(6));

        lineA.setColor(context.getResources().getColor(R.color.x8_drone_inface_line));
    }


    @Override
    public void clearLines() {
        // Removes only the drawArc objects; the ring, circle and marker stay on the map.
        if (lineA != null) {
            lineA.remove();
            lineA = null;
        }
        if (lineB != null) {
            lineB.remove();
            lineB = null;
        }
        if (dashedLine != null) {
            dashedLine.remove();
            dashedLine = null;
        }
    }

    @Override
    public void clear() {
        if (marker != null) {
            marker.remove();
            marker = null;
        }
        if (solidLine != null) {
            solidLine.remove();
            solidLine = null;
        }
        if (ringPolygon != null) {
            ringPolygon.remove();
            ringPolygon = null;
        }
        // 清理圆圈
        if (circle != null) {
            circle.remove();
            circle = null;
        }

        // 清理路径点列表
        if (path != null) {
            path.clear();
        }
        // 移除弧
        if (lineA != null) {
            lineA.remove();
            lineA = null;
        }

        // 清理绘制
        if (lineB != null){
            lineB.remove();
            lineB = null;
        }
        if (dashedLine != null) {
            dashedLine.remove();
            dashedLine = null;
        }
        // The marker is gone too, so the next setCenter creates a new marker with a fresh
        // FollowState.
        followState = null;
    }

    @Override
    public float measureRadius(final double lon1, final double lat1, final double lon2, final double lat2) {
        // Parameters arrive as lon, lat while wgsToGcj takes lat, lon. Both points are converted,
        // so the float result is the distance between GCJ-02 positions.
        FLatLng point1 = CoordinateConverter.wgsToGcj(lat1, lon1);
        FLatLng point2 = CoordinateConverter.wgsToGcj(lat2, lon2);
        return (float) GmsGeoUtils.distanceBetween(new LatLng(point1.latitude, point1.longitude), new LatLng(point2.latitude, point2.longitude)).getDistance();
    }

    @Override
    public void updateRadius(double latitude, double longitude, float radius) {
        // updateCircle ignores the radius for an existing circle, so the old one is removed first
        // to force a new one with the new radius.
        if (this.circle != null) {
            this.circle.remove();
            this.circle = null;
        }
        drawCircle(latitude, longitude, radius);
    }
    @Override
    public void drawCircle(double latitude, double longitude, float radius) {
        // WGS84转GCJ02
        FLatLng point = CoordinateConverter.wgsToGcj(latitude, longitude);
        // Converted here, so updateCircle receives GCJ-02 coordinates and uses them as given.
        LatLng newPoint = new LatLng(point.latitude, point.longitude);
        updateCircle(newPoint.latitude, newPoint.longitude, radius);
    }


    @Override
    public void setCenter(double latitude, double longitude) {
        // WGS84转GCJ02
        FLatLng point = CoordinateConverter.wgsToGcj(latitude, longitude);
        LatLng newPoint = new LatLng(point.latitude, point.longitude);

        // The first call creates the marker with a fresh FollowState as its tag. Later calls only
        // move it and keep that state.
        if (marker == null) {
            // 使用统一的工厂方法加载标注点图标
            MapMarkerFactory mf = new MapMarkerFactory();
            BitmapDescriptor icon = mf.createFromResource(context, R.drawable.x8_img_ai_follow_point2);

            followState = new FollowState();
            marker = map.addMarker(new MarkerOptions()
                    .position(newPoint)
                    .icon(icon)
                    // 使用图标中心点
                    .anchor(0.5f, 0.5f)
                    .draggable(true));
            marker.setTag(followState);
        } else {
            marker.setPosition(newPoint);
        }
    }

    /**
     * Creates the circle on first use with the given radius; afterwards only the center moves and
     * radiusMeters is ignored. Fill color and stroke width come from inherited fields.
     */
    public void updateCircle(double wgsLat, double wgsLon, double radiusMeters) {
        if (circle == null) {
            // 创建圆圈
            CircleOptions circleOptions = new CircleOptions()
                    .center(new LatLng(wgsLat, wgsLon))
                    .radius(radiusMeters)
                    .strokePattern(DASH_PATTERN)
                    .strokeColor(context.getResources().getColor(R.color.x8_drone_inface_line))
                    .fillColor(circleFillColor)
                    .strokeWidth(circleStrokeWidth);
            circle = map.addCircle(circleOptions);
        }else {
            circle.setCenter(new LatLng(wgsLat, wgsLon));
        }
    }

    /**
     * Does nothing; the overlays stay until clear or clearLines.
     */
    @Override
    public void hide() { }
}
