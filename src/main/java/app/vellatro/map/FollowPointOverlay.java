/*
 * Lets the user pick one follow target on a GoogleMap by tapping once touch is enabled, and keeps
 * a dashed line from that target to the aircraft. A tap goes through onMapClick to setTargetPoint,
 * which accepts points within 1000 of home and passes them to showMarker. showMarker creates or
 * moves the marker, ties it to a FollowState holding height and distance, redraws the line and
 * notifies the GestureTargetView. The active flag gates refreshPath, and getSelectedPoint returns
 * the state with the marker position converted from GCJ-02 to WGS84.
 */
package app.vellatro.map;

import android.content.Context;
import android.widget.Toast;

import app.util.ToastUtil;

import com.briritor.app.x8s21.R;
import com.briritor.x8sdk.entity.FLatLng;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import app.flow.GestureTargetView;

import java.util.ArrayList;
import java.util.List;

import app.aircraft.DroneManager;

import app.image.GmsGeoUtils;
import app.map.marker.MapMarkerFactory;
import map.base.FollowModeBase;
import layer.MapStyle;
import v6.CoordinateConverter;
import app.util.DistanceFormatter;
import follow.FollowState;

public class FollowPointOverlay extends FollowModeBase implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {

    private Context context;
    private GoogleMap map;
    /**
     * Reused buffer for the line's two endpoints: the marker, then the given location.
     */
    List<LatLng> path = new ArrayList<>();
    private Marker marker;
    private Circle circle;
    private Polyline polyline;
    /**
     * Non-null exactly while the marker exists: created with it in showMarker and nulled with it
     * in clearOverlays.
     */
    private FollowState followState;
    private GestureTargetView listener;
    private FlightMarkerManager locationSource;

    /**
     * Set by showMarker and cleared by clearPoints and showRunningState; refreshPath updates the
     * line only while it is set.
     */
    boolean active;

    public FollowPointOverlay(Context context, GoogleMap map, FlightMarkerManager locationSource) {
        this.context = context;
        this.map = map;
        this.locationSource = locationSource;
    }


    private void clearMarker() {
        if (marker != null) {
            marker.remove();
            marker = null;
        }
        // 同时清理圆圈和线条
        clearOverlays();
    }

    /**
     * Replaces any click listeners already set on the map; disableTouch sets both back to null.
     */
    private void registerListeners() {
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);
    }

    @Override
    public void disableTouch() {
        map.setOnMapClickListener(null);
        map.setOnMarkerClickListener(null);
    }

    @Override
    public void setPitchProgress(float height) {
        if (marker == null) return;
        followState.height = height;

        MapMarkerFactory mf = new MapMarkerFactory();
        // The highlighted flag picks the other icon resource. The icon is rebuilt with the new
        // height on each call.
        int resId = followState.highlighted ? R.drawable.x8_img_ai_follow_point : R.drawable.x8_img_ai_follow_point2;
        BitmapDescriptor icon =mf.createPointHeightMarker(context, resId, followState.height, followState.style);
        marker.setIcon(icon);


    }

    @Override
    public void confirmPoint() {
        if (marker != null){
            // Overwrites the stored distance, which is the distance from home after a tap, with
            // the marker-to-aircraft distance.
            LatLng currentPos = locationSource.getAircraftLatLng();
            followState.distance = (float) GmsGeoUtils.distanceBetween(marker.getPosition(), currentPos).getDistance();
        }
    }

    @Override
    public void clearPoints() {
        clearMarker();
        active = false;
    }

    @Override
    public FollowState getSelectedPoint() {
        if (marker != null){
            // Marker positions are treated as GCJ-02 and written back as WGS84. With no marker,
            // followState is null and null is returned.
            FLatLng wg = CoordinateConverter.gcjToWgs(marker.getPosition().latitude, marker.getPosition().longitude);
            followState.longitude = wg.longitude;
            followState.latitude = wg.latitude;
        }

        return followState;
    }

    @Override
    public void setFlyToPoint(double latitude, double longitude, int ratio) {
        // 参考位置尚未就绪时不显示
        if (locationSource.getHomeLatLng() == null) {
            return;
        }
        // A radius of 0 leaves the stored distance at 0 until confirmPoint.
        showMarker(new LatLng(latitude, longitude), 0, locationSource.getAircraftLatLng());
        // Ratio in tenths: 120 gives height 12.0.
        float height = ratio / 10.0f;
        setPitchProgress(height);
    }


    public void showMarker(LatLng point, float radius, LatLng locationPoint) {

        // The first call builds the state. Height defaults to 5, or to the drone's rounded height
        // when connected and above 5: 12.6 gives 13, while 4.2 keeps 5.
        if (marker == null) {
            // 初始化高度
            followState = new FollowState();
            followState.height = 5f;
            if (DroneManager.getInstance().getFlightState().isConnected()){
                int high = Math.round(DroneManager.getInstance().getFlightState().getHeight());
                if (high > 5){
                    followState.height = high;
                }
            }

            // 使用统一的高度标注点图标
            MapMarkerFactory mf = new MapMarkerFactory();
            BitmapDescriptor icon = mf.createPointHeightMarker(context, R.drawable.x8_img_ai_follow_point2, followState.height, followState.style);

            marker = map.addMarker(new MarkerOptions()
                    .position(point)
                    .icon(icon)
                    .anchor(0.5f,0.9f)
                    .draggable(false));
            marker.setDraggable(false);
            marker.setTag(followState);
        } else {
            marker.setPosition(point);
        }
        // Redrawn after the marker is placed so the line starts at its new position.
        updatePolyline(locationPoint);
        followState.distance =radius;
        if (listener != null){
            listener.onGestureUpdate(true, followState.height, followState, false);
        }
        active = true;
    }


    // 刷新线条方法
    public void refreshPath() {
        // No update while inactive or before a line exists.
        if (!active || polyline == null) {
            return;
        }
        refreshPolyline(locationSource.getAircraftLatLng());
    }

    //清除地图上的标记、圆圈和线条
    public void clearOverlays() {
        // 清理marker
        if (marker != null) {
            marker.remove();
            marker = null;
        }

        // 清理圆圈
        if (circle != null) {
            circle.remove();
            circle = null;
        }

        // 清理线条
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }

        // 清理路径点列表
        if (path != null) {
            path.clear();
        }
        followState = null;
        locationSource.onOverlaysCleared();
    }

    /**
     * Creates the circle once; later calls move its center and ignore radius. Coordinates are used
     * as given, without conversion.
     */
    public void drawCircle(double latitude, double longitude, double radius) {
        if (circle == null) {
            // 创建圆圈
            CircleOptions circleOptions = new CircleOptions()
                    .center(new LatLng(latitude, longitude))
                    .radius(radius)
                    .strokeColor(circleStrokeColor)
                    .fillColor(circleFillColor)
                    .strokeWidth(circleStrokeWidth);
            circle = map.addCircle(circleOptions);
        }else {
            circle.setCenter(new LatLng(latitude, longitude));
        }
    }


    public void updatePolyline(LatLng locationPoint) {
        if (marker != null) {
            LatLng pointA = marker.getPosition();

            // Rebuilt on each call so the path always holds exactly two points.
            path.clear();
            path.add(pointA);
            path.add(locationPoint);

            // Created once, dashed with MapStyle.dashPattern at width 4 and zIndex 50; later calls
            // only replace its points.
            if (polyline == null) {
                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.addAll(path)
                        .color(context.getResources().getColor(R.color.x8_drone_inface_line))
                        .zIndex(50.0f);

                polylineOptions.width(4);
                if (polyline != null)
                    polyline.remove();
                polyline =  map.addPolyline(polylineOptions);
                polyline.setPattern(MapStyle.dashPattern);
            }
            polyline.setPoints(path);
        }
    }

    public void setTargetPoint(LatLng point) {
        // 参考位置尚未就绪时不允许设置目标点
        if  (locationSource.getHomeLatLng() == null) {
            return;
        }
        // Distance from home, not from the aircraft, decides acceptance: 800 shows the marker, and
        // 1200 only shows a toast naming the 1000 limit.
        float distanceToCenter = (float) GmsGeoUtils.distanceBetween(point, locationSource.getHomeLatLng()).getDistance();

        if (0 <= distanceToCenter && distanceToCenter <= 1000.0f) {
            showMarker(point, distanceToCenter, locationSource.getAircraftLatLng());

        } else if (distanceToCenter > 1000.0f) {
            String tipStr = String.format(context.getString(R.string.x8_ai_fly_follow_point_to_point_far), DistanceFormatter.formatDistance(1000.0f, 0, true));
            ToastUtil.showToast(context, tipStr, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void enableTouch() {
        registerListeners();
    }

    @Override
    public void setPointListener(GestureTargetView listener) {
        this.listener = listener;
    }

    @Override
    public void showRunningState() {
        // Stops refreshPath from updating the line; the marker stays.
        active = false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        setTargetPoint(latLng);

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the click, so the map skips its default marker behavior such as
        // centering the camera and opening an info window.
        return true;
    }

    /**
     * refreshPath calls this with the aircraft position.
     */
    public void refreshPolyline(LatLng locationPoint) {
        updatePolyline(locationPoint);
    }
}
