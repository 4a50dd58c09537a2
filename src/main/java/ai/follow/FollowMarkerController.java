/*
 * Lets the user pick a follow point by tapping the map. A tap within 1000 m of the drone places a
 * single marker, draws a dotted line from it to the home point and asks the ZoomController to
 * animate with the marker's FollowState. refreshOverlay must be called before taps arrive, and
 * recycle detaches both listeners. The marker, line and FollowState live in shared fields; stop
 * and clearAll2 remove them and null followState. Marker positions are map coordinates and are
 * converted back to WGS only in getCurrentPoint.
 */
package ai.follow;

import android.content.Context;

import app.aircraft.DroneManager;
import app.base2.ZoomController;
import app.flight.map.PointMapLayer;
import app.geo.AmapGeoUtil;
import app.util.ToastUtil;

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
import com.briritor.app.x8s.R;
import com.briritor.x8sdk.entity.FLatLng;

import java.util.ArrayList;
import java.util.List;

import markers.MarkerIconFactory;
import v6.CoordinateConverter;
import formatting.DistanceFormatter;
import model.FollowState;

public class FollowMarkerController extends PointMapLayer implements  AMap.OnMapClickListener, AMap.OnMarkerClickListener{
    /**
     * Set true when a marker is shown; set false by reset and finish.
     */
    boolean following;
    private FollowDataSource dataSource;
    /**
     * Reused buffer for the two vertices of the route line.
     */
    List<LatLng> points = new ArrayList<LatLng>();
    private Circle circle;
    private Polyline routeLine;
    private Marker marker;
    private Context context;
    private AMap map;
    FollowState  followState;
    public FollowMarkerController(Context context, AMap map, FollowDataSource dataSource){
        this.context = context;
        this.map = map;
        this.dataSource = dataSource;
    }

    /**
     * Clears the following flag and every overlay; stop calls it.
     */
    private void reset(){
        following = false;
        if (this.marker != null) {
            this.marker.remove();
            this.marker = null;
        }

        clearAll2();
    }

    private void registerListeners() {
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);
    }
    @Override
    public void recycle(){
        map.setOnMapClickListener(null);
        map.setOnMarkerClickListener(null);
    }
    /**
     * Acts only when a marker exists, which also means followState is non-null, since this class
     * sets and clears the two together. The icon is rebuilt with the zoom baked in, using the
     * active image when followState.active is set.
     */
    @Override
    public void setZoom(float zoom) {
        if (this.marker == null) {
            return;
        }

        followState.zoom = (zoom);
        MarkerIconFactory markerIconFactory = new MarkerIconFactory();
        int resId = this.followState.active ? R.drawable.x8_img_ai_follow_point : R.drawable.x8_img_ai_follow_point2;
        BitmapDescriptor bitmap = markerIconFactory.createFollowIcon(context, resId, followState.zoom, followState.iconMode);
        this.marker.setIcon(bitmap);
    }

    /**
     * Stores the marker's distance to the home point, in meters, on followState; does nothing
     * without a marker.
     */
    @Override
    public void start(){
        if (this.marker != null) {
            LatLng home = dataSource.getHomePoint();
            float distance = (float)AmapGeoUtil.distanceOf(this.marker.getPosition(),home).getMeters();
            followState.distance = distance;
        }
    }

    @Override
    public FollowState getCurrentPoint() {
        if (this.marker != null) {
            FLatLng gcj = CoordinateConverter.gcjToWgs(this.marker.getPosition().latitude, this.marker.getPosition().longitude);
            followState.longitude = gcj.longitude;
            followState.latitude = gcj.latitude;
        }
        return followState;
    }

    @Override
    public void setCenter(double lat, double lng, int radius) {
        if (dataSource.getDronePosition() != null) {
            showFollowMarker(new LatLng(lat, lng), 0, dataSource.getHomePoint());
            setZoom(radius / 10.0f);
        }
    }

    /**
     * The third parameter is the point the dotted line runs to; callers here pass the home point.
     */
    public void showFollowMarker(LatLng latLng, float distance, LatLng lat) {
        if(marker == null){
            followState = new FollowState();
            // Zoom defaults to 5 and takes the drone's rounded zoom only when the drone is ready
            // and that value is above 5: 4.4 stays 5, and 7.6 becomes 8.
            followState.zoom = 5.0f;
            if(DroneManager.getInstance().getStatus().isReady()) {
                int zoom = Math.round(DroneManager.getInstance().getStatus().getZoom());
                if (zoom > 5) {
                    followState.zoom = zoom;
                }
            }
            MarkerIconFactory markerIconFactory = new MarkerIconFactory();
            BitmapDescriptor bitmap = markerIconFactory.createFollowIcon(context, R.drawable.x8_img_ai_follow_point2, followState.zoom,followState.iconMode);
            // Anchored near the bottom of the icon (x 0.5, y 0.9) and not draggable.
            marker = map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(bitmap)
                    .anchor(.5f,0.9f)
                    .draggable(false));
            marker.setDraggable(false);
            marker.setObject(this.followState);
        }else{
            marker.setPosition(latLng);
        }
        //绘制连线

        drawLine(lat);
        // Overwritten on every call, including 0 from setCenter.
        followState.distance = distance;
        // listener stays null until setTask is called.
        if(listener!=null){
            listener.animateTo(true,followState.zoom,followState,false);
        }
        following = true;


    }
    /**
     * Removes the marker, circle and route line, empties the vertex buffer and nulls followState.
     */
    public void  clearAll2() {
        if (marker != null) {
            marker.remove();
            marker = null;
        }

        if (circle != null) {
            circle.remove();
            circle = null;
        }

        if (routeLine != null) {
            routeLine.remove();
            routeLine = null;
        }

        if (points != null) {
            points.clear();
        }
        followState = null;
    }
    /**
     * Creates the circle once with the inherited stroke width; later calls only move its center
     * and ignore radius.
     */
    public void drawCircle(double lat, double lng, double radius){
        if (this.circle == null) {
            CircleOptions options = new CircleOptions()
                    .center(new LatLng(lat, lng))
                    .radius(radius)
                    .strokeColor(colorActive)
                    .fillColor(colorClear)
                    .strokeWidth(lineWidth);
            this.circle = map.addCircle(options);
        } else {
            circle.setCenter(new LatLng(lat, lng));
        }
    }
    public void refreshLine(LatLng central){
        drawLine(central);
    }
    /**
     * Rebuilds the two-point list as marker then central and reuses one polyline, creating it on
     * first use at zIndex 50; without a marker it does nothing.
     */
    public void drawLine(LatLng central){

        if (marker == null) {
            return;
        }
        LatLng marker = this.marker.getPosition();
        points.clear();
        points.add(marker);
        points.add(central);

        if (routeLine == null) {
            PolylineOptions options = new PolylineOptions();
            options.addAll(points);
            options.setDottedLine(true);
            options.color(context.getResources().getColor(R.color.x8_drone_inface_line)).zIndex(50.0F);
            options.width(10.0F);
            if (routeLine != null) {
                routeLine.remove();
            }

            routeLine = map.addPolyline(options);

        }

        routeLine.setPoints(points);
    }

    public void handleTapPoint(LatLng latLng) {
        // Taps are ignored until the drone position is known. Distance is measured from the tap to
        // the drone, not to home: up to and including 1000 m places the marker, and anything
        // farther shows a toast naming the 1000 m limit.
        if (dataSource.getDronePosition() != null){
            float distance = AMapUtils.calculateLineDistance(latLng, dataSource.getDronePosition());
            if(distance>=0 && distance <= 1000){
                showFollowMarker(latLng,distance,dataSource.getHomePoint());
            }else if(distance>1000){
                //超出范围
                String s = String.format(context.getString(R.string.x8_ai_fly_follow_point_to_point_far), DistanceFormatter.format(1000, 0, true));
                ToastUtil.showToast(context, s, 0);
            }
        }
    }
    @Override
    public void refreshOverlay() {
        registerListeners();
    }

    @Override
    public void stop() {
        reset();
    }

    @Override
    public void setTask(ZoomController l) {
        this.listener = l;
    }
    private ZoomController listener;

    @Override
    public void finish() {
        this.following = false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        handleTapPoint(latLng);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return true;
    }
}
