/*
 * Lets the user pick a follow point by tapping the map: taps within 1000 m of the home position
 * place or move a single marker, and a dotted line joins that marker to the drone. The marker
 * carries a FollowState that records distance and icon scale and, when read through
 * getSelectedPoint, the marker position converted back from GCJ to WGS. Taps are handled only
 * between enableTouch and disableTouch, which register and remove this object as the map's click
 * listeners. The GestureTargetView callback is told each time the marker is placed, and
 * clearPoints or clearAll remove the marker, circle and line and drop the state.
 */
package map.overlay;

import android.content.Context;
import android.widget.Toast;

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
import com.briritor.app.x8s21.R;
import com.briritor.x8sdk.entity.FLatLng;

import app.flow.GestureTargetView;
import app.image.AmapGeoUtils;
import app.util.ToastUtil;
import app.aircraft.DroneManager;
import app.util.DistanceFormatter;

import map.base.FollowModeBase;
import map.icon.MarkerIconFactory;
import v6.CoordinateConverter;
import follow.FollowState;

import java.util.ArrayList;
import java.util.List;

public class FollowPointMapController extends FollowModeBase implements AMap.OnMapClickListener, AMap.OnMarkerClickListener {

    private Context context;
    private AMap map;
    private CameraMainController provider;
    private Marker followMarker;
    List<LatLng> routePoints = new ArrayList<>();
    private Polyline routePolyline;
    private Circle radiusCircle;


    /**
     * State of the current marker; it is null until showFollowMarker first runs and again after
     * clearAll, so code reading it checks the marker first.
     */
    FollowState followInfo;
    /**
     * Set when a marker is shown; showRunningState and clearFollow clear it.
     */
    boolean following;

    private GestureTargetView callback;

    public FollowPointMapController(Context ctx, AMap map, CameraMainController provider) {
        this.context = ctx;
        this.map = map;
        this.provider = provider;
    }

    @Override
    public FollowState getSelectedPoint() {
        // Writes the marker's map position back into the state as WGS before returning. With no
        // marker the state is returned unchanged, which is null after clearAll.
        if (followMarker != null) {
            FLatLng gcjLng = CoordinateConverter.gcjToWgs(followMarker.getPosition().latitude, followMarker.getPosition().longitude);
            followInfo.longitude = gcjLng.longitude;
            followInfo.latitude = gcjLng.latitude;
        }
        return followInfo;
    }

    @Override
    public void setFlyToPoint(double latitude, double longitude, int sizeValue) {
        // Ignored until a home position is known. The coordinates go straight into a LatLng with
        // no conversion, and the route line runs to the drone position.
        LatLng homePosition = provider.getHomeLatLng();
        if (homePosition != null) {
            showFollowMarker(new LatLng(latitude, longitude), 0f, provider.getDroneLatLng());
            // This replaces the height-based scale set in showFollowMarker. For example, a
            // sizeValue of 50 gives a scale of 5.0.
            setPitchProgress(sizeValue / 10.0f);
        }
    }

    @Override
    public void setPointListener(GestureTargetView callback) {
        this.callback = callback;
    }

    @Override
    public void showRunningState() {
        // Only resets the flag; the marker and line stay on the map.
        following = false;
    }

    @Override
    public void clearPoints() {
        clearFollow();
    }

    private void clearFollow() {

        following = false;
        if (followMarker != null) {
            followMarker.remove();
            followMarker = null;
        }
        // clearAll also removes the circle and route line, empties the point list and sets
        // followInfo to null.
        clearAll();
    }

    @Override
    public void enableTouch() {
        registerMapListeners();
    }

    private void registerMapListeners() {
        // Registering replaces whatever click listeners the map had; disableTouch sets them to
        // null rather than restoring earlier ones.
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);
    }

    @Override
    public void disableTouch() {
        map.setOnMapClickListener(null);
        map.setOnMarkerClickListener(null);
    }

    @Override
    public void setPitchProgress(float ratio) {
        // Does nothing without a marker. Otherwise it rebuilds the icon at the new scale, picking
        // the selected or unselected drawable by followInfo.selected and keeping the tint.
        if (followMarker == null) return;

        followInfo.scale = ratio;
        MarkerIconFactory iconFactory = new MarkerIconFactory();
        BitmapDescriptor bd = iconFactory.createIcon(context, followInfo.selected ? R.drawable.x8_img_ai_follow_point : R.drawable.x8_img_ai_follow_point2, followInfo.scale, followInfo.tint);
        followMarker.setIcon(bd);
    }

    @Override
    public void confirmPoint() {
        if (followMarker != null) {
            LatLng dronePosition = provider.getDroneLatLng();
            // Stores the marker-to-drone distance, whereas a tap through handleMapTap stores the
            // distance from home.
            float distance = (float) AmapGeoUtils.distanceBetween(followMarker.getPosition(), dronePosition).getDistance();
            followInfo.distance = distance;
        }
    }

    /**
     *  地图点击事件
     * @param latLng
     */
    @Override
    public void onMapClick(LatLng latLng) {
        handleMapTap(latLng);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes marker clicks, so the map skips its default marker handling.
        return true;
    }

    /**
     * The first call creates the state and the marker, and later calls only move it. The scale
     * starts at 5 and becomes the rounded height while connected when that is larger, so 7.6 gives 8.
     */
    public void showFollowMarker(LatLng position, float distance, LatLng origin) {
        if (followMarker == null) {
            followInfo = new FollowState();
            followInfo.scale = 5F;
            if (DroneManager.getInstance().getFlightState().isConnected()) {
                int scale = Math.round(DroneManager.getInstance().getFlightState().getHeight());
                if (scale > 5) {
                    followInfo.scale = scale;
                }
            }
            MarkerIconFactory iconFactory = new MarkerIconFactory();
            BitmapDescriptor bd = iconFactory.createIcon(context, R.drawable.x8_img_ai_follow_point2, followInfo.scale, followInfo.tint);
            // Anchor 0.5, 0.9 places the point near the bottom of the icon on the tapped position.
            followMarker = map.addMarker(new MarkerOptions()
                    .position(position)
                    .icon(bd)
                    .anchor(0.5f, 0.9f)
                    .draggable(false)

            );
            // With dragging off, the marker moves only through calls to showFollowMarker.
            followMarker.setDraggable(false);
            followMarker.setObject(followInfo);
        } else {
            followMarker.setPosition(position);
        }

        // The line is redrawn after the marker is placed because updateRoute reads the marker's
        // position.
        updateRoute(origin);

        followInfo.distance = distance;
        if (callback != null) {
            // The callback receives the same FollowState object the marker holds, so any changes
            // it makes are seen here too.
            callback.onGestureUpdate(true, followInfo.scale, followInfo, false);
        }
        following = true;
    }

    public void clearAll() {
        if (followMarker != null) {
            followMarker.remove();
            followMarker = null;
        }
        if (radiusCircle != null) {
            radiusCircle.remove();
            radiusCircle = null;
        }

        if (routePolyline != null) {
            routePolyline.remove();
            routePolyline = null;
        }

        if (routePoints != null) {
            routePoints.clear();
        }
        followInfo = null;
    }

    public void showCircle(double latitude, double longitude, double radius) {

        // Radius and style are applied only on creation; later calls just move the center.
        if (radiusCircle == null) {
            CircleOptions option = new CircleOptions().center(new LatLng(latitude, longitude))
                    .radius(radius)
                    .strokeColor(circleStrokeColor)
                    .fillColor(circleFillColor)
                    .strokeWidth(circleStrokeWidth);
            radiusCircle = map.addCircle(option);
        } else {
            radiusCircle.setCenter(new LatLng(latitude, longitude));
        }
    }

    public void updateRoute(LatLng origin) {
        // The line always has two points, marker then origin. It is created once, dotted, width 10
        // at zIndex 50, and later calls only replace its points. Nothing is drawn while there is
        // no marker.
        if (followMarker != null) {
            LatLng followPosition = followMarker.getPosition();
            routePoints.clear();

            routePoints.add(followPosition);
            routePoints.add(origin);
            if (routePolyline == null) {
                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.addAll(routePoints);
                polylineOptions.setDottedLine(true);
                polylineOptions.color(context.getResources().getColor(R.color.x8_drone_inface_line)).zIndex(50f);
                polylineOptions.width(10f);
                if (routePolyline != null) {
                    routePolyline.remove();
                }
                routePolyline = map.addPolyline(polylineOptions);
            }
            routePolyline.setPoints(routePoints);
        }
    }

    /**
     *  规定FollowPoint的最远距离为1000m
     * @param position location of P lock point
     */
    public void handleMapTap(LatLng position) {
        LatLng homePosition = provider.getHomeLatLng();
        // Taps are ignored until the home position is known.
        if (homePosition != null) {
            float distance = AMapUtils.calculateLineDistance(position, homePosition);
            // Distance is in meters from home: a tap 800 m away places the marker, while a tap
            // 1200 m away leaves it unchanged and shows a toast naming the formatted 1000 m limit.
            if (0.0f <= distance && distance <= 1000.0f) {
                LatLng origin = provider.getDroneLatLng();
                showFollowMarker(position, distance, origin);
            } else {
                if (distance > 1000.0f) {
                    String maxText = DistanceFormatter.format(1000.0f, 0, true);
                    String string = context.getString(R.string.x8_ai_fly_follow_point_to_point_far);
                    String text = String.format(string, maxText);
                    ToastUtil.showToast(context, text, Toast.LENGTH_SHORT);

                }
            }
        }
    }


    public void moveRoutePoint(LatLng position) {
        // Keeps the marker where it is and redraws the line to the new origin.
        updateRoute(position);
    }
}
