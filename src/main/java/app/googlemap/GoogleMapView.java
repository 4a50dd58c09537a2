/*
 * Presents a Google Maps MapView behind the MapPresenterBase contract, passing camera, marker,
 * no-fly-zone and layer requests on to the GoogleMap and to helper objects. The host must call
 * onCreate first, which builds the MapView and asks for the map asynchronously. onMapReady then
 * stores the GoogleMap and builds the shape drawer. Only when a location permission is granted
 * does it also create the shared data source, the three overlays built on it, and the camera
 * listeners. Until then most methods return early or return null or 0, so callers can check
 * isLoaded or isMapReady first.
 */
package app.googlemap;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.map.view.google.FimiGMapScaleView;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.FLatLng;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

import app.aircraft.DroneManager;
import app.base2.MarkerData;
import app.base2.ProviderHolder;
import app.base2.SnapshotListener;
import app.flight.map.CircleMapLayer;
import app.flight.map.MapPresenterBase;
import app.flight.map.PointMapLayer;
import app.flight.map.RouteMapLayer;
import app.model3.AckAutoHomeInfo;
import app.model3.AckNoFlyNormal;
import galbevan.map.AircraftDataSource;
import galbevan.map.GalbeVanMapManager;
import overlay.CircleMapOverlay;
import galbevan.map.FollowPointOverlay;
import x8.control.base.DroneState;
import x8.control.base.OptionKeys;
import shape.FollowState;
import shape.ShapeDrawer;
import shape.ShapeModel;
import zone.MapCallback;

import java.util.List;

/**
 * Google Maps implementation of {@link MapPresenterBase}.
 */
public class GoogleMapView extends MapPresenterBase implements OnMapReadyCallback, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener {

    /**
     * Starting camera target. onMapReady jumps here at zoom 17 before any aircraft position is
     * used.
     */
    private final LatLng defaultPosition = new LatLng(22.63916666, 113.8108333);
    private MapView mapView;
    private GoogleMap googleMap;

    /**
     * Becomes true only after the permission check in onMapReady passes. If permission is denied,
     * googleMap is set but this stays false, so methods guarded by mapReady stay inactive.
     */
    private boolean mapReady;

    private ShapeDrawer shapeDrawer;
    /**
     * Created in onMapReady and shared by homeLayer, routeLayer2 and waypointLayer. It is null
     * until then, or for good when permission is denied, so every use is null-checked.
     */
    private AircraftDataSource mapController;
    private FollowPointOverlay homeLayer;
    private GalbeVanMapManager waypointLayer;
    private CircleMapOverlay routeLayer2;

    /**
     * Set by setCustomization. Its provider decides which layer dispatchAiPoint draws on.
     */
    private ProviderHolder aiMode;
    private FimiGMapScaleView scaleView;

    public GoogleMapView(Context context) {
        super(context);
    }

    /**
     * The data source gets the new position and refreshes first. Then each layer that exists
     * redraws its polyline. Any step whose object is null is skipped, so before the map is ready
     * this does nothing.
     */
    private void onMapTouched(LatLng position) {
        if (mapController != null) {
            mapController.updateLocation(position);
            mapController.refreshLocation();
        }
        if (waypointLayer != null) {
            waypointLayer.updateFirstPolyline();
        }
        if (homeLayer != null) {
            homeLayer.updatePolyline();
        }
    }

    /**
     * Sets the AI point and draws a range circle for the current {@link ProviderHolder} mode.
     */
    private void dispatchAiPoint(LatLng position) {
        if (mapController != null) {
            mapController.setAiPoint(position);
        }
        // With no mode set, only the AI point is stored. Providers other than the two cases draw
        // nothing.
        if (null != aiMode) {
            switch (aiMode.getProvider()) {
                case AI_POINT_TO_POINT:
                    if (homeLayer != null) {
                        // Point-to-point mode draws on the point layer and line mode on the route
                        // layer. Both pass the same fixed 1000 as the circle's third argument.
                        homeLayer.drawCircle(position.latitude, position.longitude, 1000);
                    }
                    break;
                case AI_LINE:
                    if (waypointLayer != null) {
                        waypointLayer.updateCircle(position.latitude, position.longitude, 1000);
                    }
                    break;
            }
        }
    }

    @Override
    public void setMapType3(int mapType) {
        // The raw type value goes straight to GoogleMap. This checks googleMap rather than
        // mapReady, so unlike setRenderMode it works even when location permission was denied.
        if (googleMap == null) {
            return;
        }

        googleMap.setMapType(mapType);
    }

    /**
     * 将地图自动旋转归正为角度为0的状态
     */
    @Override
    public void clearMap() {
        if (googleMap == null) {
            return;
        }
        float bearing = googleMap.getCameraPosition().bearing;
        // Exact float comparison, so any non-zero bearing, however small, triggers the reset.
        if (bearing == 0)//地图旋转角度已是0,则不再操作
            return;
        //获取可视区域远端的两个顶点，计算中点
        VisibleRegion visibleRegion = googleMap.getProjection().getVisibleRegion();
        LatLng farleft = visibleRegion.farLeft;
        LatLng farRight = visibleRegion.farRight;
        // The new target is the midpoint of the visible region's far edge, not the current camera
        // target. For example, farLeft (10.0, 20.0) and farRight (10.2, 20.4) give target (10.1,
        // 20.2), so the view centre shifts as well as turning north-up.
        LatLng target = new LatLng((farleft.latitude + farRight.latitude) / 2, (farleft.longitude + farRight.longitude) / 2);
        float zoom = googleMap.getCameraPosition().zoom;
        // Bearing 360 is the same heading as 0. Tilt is not set, so the builder's default of 0
        // also flattens any tilt, while zoom is kept.
        CameraPosition CP = new CameraPosition.Builder().target(target).zoom(zoom).bearing(360).build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(CP));
    }

    @Override
    public void showMarker(MarkerData marker, boolean show) {
        // Reads the aircraft's latitude and longitude from the flight state on every call, even
        // when the map is missing.
        LatLng position = new LatLng(DroneManager.getInstance().getFlightState().getLatitude(), DroneManager.getInstance().getFlightState().getLongitude());
        if (googleMap != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 17));
        } else if (marker != null && show) {
            X8ToastUtil.showToast(context, context.getString(R.string.x8_googlemap_useless_tip), Toast.LENGTH_LONG);
            marker.onMapUnavailable();
        }
    }

    @Override
    public void setRenderMode(int mode) {
        // Guarded by mapReady, so this has no effect until onMapReady passes the permission check.
        // Modes other than the two option keys leave the map type unchanged.
        if (!mapReady) {
            return;
        }
        if (mode == OptionKeys.mapMode) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (mode == OptionKeys.defaultMapMode) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
    }

    @Override
    public void init(AckNoFlyNormal result, MapCallback callback) {
        // shapeDrawer is created in onMapReady before the permission check, so zones can be drawn
        // even without location permission.
        if (shapeDrawer == null) {
            return;
        }
        ShapeModel model = new ShapeModel();
        model.setCenter(new LatLng(result.getCenter().latitude, result.getCenter().longitude));
        // Zone type 2 fills the eight corner points, type 0 sets the radius, and type 3 with at
        // least one point copies the point list. Radius is set again below for every type, so type
        // 0 ends with the same value.
        if (result.getZoneType() == 2) {
            model.setPoint1(new LatLng(result.getPoint1().latitude, result.getPoint1().longitude));
            model.setPoint2(new LatLng(result.getPoint2().latitude, result.getPoint2().longitude));
            model.setPoint3(new LatLng(result.getPoint3().latitude, result.getPoint3().longitude));
            model.setPoint4(new LatLng(result.getPoint4().latitude, result.getPoint4().longitude));
            model.setPoint5(new LatLng(result.getPoint5().latitude, result.getPoint5().longitude));
            model.setPoint6(new LatLng(result.getPoint6().latitude, result.getPoint6().longitude));
            model.setPoint7(new LatLng(result.getPoint7().latitude, result.getPoint7().longitude));
            model.setPoint8(new LatLng(result.getPoint8().latitude, result.getPoint8().longitude));
        } else if (result.getZoneType() == 0) {
            model.setRadius(result.getRadius());
        } else if (result.getPointCount() > 0 && result.getZoneType() == 3) {
            //需要先清除坐标点集合，然后再添加！！！
            model.getPoints().clear();
            for (int i = 0; i < result.getPointCount(); i++) {
                // Each list element is cast to FLatLng, so the list must hold only that type or a
                // ClassCastException follows.
                LatLng latlng = new LatLng(((FLatLng) result.getPoints().get(i)).latitude, ((FLatLng) result.getPoints().get(i)).longitude);
                model.getPoints().add(new LatLng(latlng.latitude, latlng.longitude));
            }
        }
        // Min/max radius and radius are copied for every zone type, whichever branch ran above.
        model.setZoneType(result.getZoneType());

        model.setMinRadius(result.getMinRadius());
        model.setMaxRadius(result.getMaxRadius());
        model.setRadius(result.getRadius());

        // Which shape is drawn comes from the callback, not the zone type. For example, callback
        // CIRCLE with zone type 2 draws a circle around the center using min and max radius, and
        // the eight points are ignored.
        model.setShape(callback);
        LatLng first = model.getCenter();
        LatLng second = model.getPoint1();
        LatLng third = model.getPoint2();
        LatLng fourth = model.getPoint5();
        LatLng fifth = model.getPoint6();
        LatLng sixth = model.getPoint3();
        LatLng seventh = model.getPoint4();
        LatLng eighth = model.getPoint7();
        LatLng ninth = model.getPoint8();

        if (model.getShape() == MapCallback.CANDY) {
            // The drawer gets the points in this order: center, point7, point3, point5, point1,
            // point2, point6, point4, point8. The drawCandy side depends on that order, so keep it
            // in step with it.
            LatLng[] latlngs = {first, eighth, sixth, fourth
                    , second, third, fifth, seventh, ninth};
            shapeDrawer.drawCandy(latlngs);
        } else if (model.getShape() == MapCallback.CIRCLE) {
            shapeDrawer.drawCircle(first, model.getMinRadius(), model.getMaxRadius(),result.getZoneLevel());
        } else if (model.getShape() == MapCallback.IRREGULAR) {
            // The irregular outline uses the copied point list plus the radius. For zone types
            // other than 3 the list is not filled here.
            List<LatLng> list = model.getPoints();
            LatLng[] data = new LatLng[list.size()];
            list.toArray(data);
            shapeDrawer.drawIrregular(data, model.getRadius());
        }
    }

    @Override
    public void moveCamera(double latitude, double longitude) {
        // No GoogleMap camera call is made. The position goes only to the data source and, through
        // onMapTouched, to the layers' polylines.
        LatLng position = new LatLng(latitude, longitude);
        onMapTouched(position);
        if (mapController != null) {
            mapController.updateLocation(position);
            mapController.refreshLocation();
        }
    }

    @Override
    public void zoomTo(double latitude, double longitude, int raise) {
        LatLng position = new LatLng(latitude, longitude);
        if (mapController != null) {
            // raise is passed through unchanged. Nothing happens before the data source exists.
            mapController.updateMarker(position, raise);
        }
    }

    @Override
    public void addMarkerAt(double latitude, double longitude) {
        if (mapController == null) {
            return;
        }
        // A marker is added at the given point only while the flight state has a location.
        // Otherwise any existing marker is removed and the coordinates are ignored.
        if (DroneManager.getInstance().getFlightState().hasLocation()) {
            mapController.addMarker(latitude, longitude);
        } else {
            mapController.removeMarker();
        }
    }

    @Override
    public void stopTracking() {
        if (mapController != null) {
            mapController.stopTracking();
        }
    }

    @Override
    public void setScale(float index) {
        if (mapController != null) {
            mapController.setScale(index);
        }
    }

    @Override
    public void zoomIn() {
        if (mapController == null) {
            return;
        }
        mapController.zoomIn();
    }

    @Override
    public float getZoom() {
        // Zoom comes from the data source, not the GoogleMap camera. It is 0 until the map is
        // ready with permission.
        if (mapReady && mapController != null) {
            return mapController.getZoom();
        }
        return 0;
    }

    @Override
    public FollowState getTargetPoint() {
        // Always returns a non-null FollowState. Latitude and longitude keep their defaults when
        // there is no data source or no target point.
        FollowState FollowState = new FollowState();
        LatLng positon = mapController != null ? mapController.getTargetPoint() : null;
        if (positon != null) {
            FollowState.latitude = positon.latitude;
            FollowState.longitude = positon.longitude;
        }
        return FollowState;
    }

    @Override
    public double[] getCenter() {
        // Returns null before onMapReady completes with permission, so callers must handle null.
        if(mapController!=null){
            return mapController.getCenter();
        }
        return null;
    }

    @Override
    public void onCameraIdle() {
        // Both camera callbacks rebuild the scale bar from zoom and target latitude. Latitude is
        // needed because ground distance per screen pixel changes with latitude in the Web
        // Mercator projection.
        if (googleMap != null && scaleView != null) {
            scaleView.updateScale(googleMap.getCameraPosition().zoom,
                    googleMap.getCameraPosition().target.latitude);
        }

    }

    @Override
    public void onCameraMove() {
        if (googleMap != null && scaleView != null) {
            scaleView.updateScale(googleMap.getCameraPosition().zoom,
                    googleMap.getCameraPosition().target.latitude);
        }
    }

    // region - 需要托管的内容
    @Override
    public void onCreate(Bundle extras) {
        // The lifecycle methods below use mapView without a null check, so onCreate must run
        // before them. getMapAsync later calls back onMapReady on this object.
        mapView = new MapView(context);
        mapView.onCreate(extras);
        mapView.setEnabled(true);
        mapView.setClickable(true);
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        shapeDrawer = new ShapeDrawer(googleMap);
        // The camera is placed before the permission check, so the default area is shown even when
        // setup stops early.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultPosition, 17));

        // Returns only when both fine and coarse location are denied; either grant lets setup
        // continue. An early return leaves the data source, overlays and listeners null and
        // mapReady false.
        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) &&
                PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            //required permissions are not granted.
            return;
        }

        // The built-in location dot and toolbars stay off. Rotation gestures stay on, which is the
        // rotation that clearMap undoes.
        googleMap.setMyLocationEnabled(false);

        UiSettings settings = googleMap.getUiSettings();
        settings.setMyLocationButtonEnabled(false);
        settings.setCompassEnabled(false);
        settings.setMapToolbarEnabled(false);
        settings.setRotateGesturesEnabled(true);

        // autoCenter comes from the base class and must be applied before the overlays are built
        // on this data source.
        mapController = new AircraftDataSource(googleMap, context);
        mapController.setAutoCenter(autoCenter);
        homeLayer = new FollowPointOverlay(context, googleMap, mapController);
        routeLayer2 = new CircleMapOverlay(context, googleMap, mapController);
        waypointLayer = new GalbeVanMapManager(context, googleMap, mapController);
        // The data source is resumed here because an earlier onResume call skipped it while it was
        // still null.
        mapController.onResume();
        mapReady = true;
        // Same index-to-map-type mapping as setRenderMode, taken from the shared DroneState.
        if (DroneState.getInstance().getIndex() == OptionKeys.mapMode)
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        else if (DroneState.getInstance().getIndex() == OptionKeys.defaultMapMode)
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

        // Camera listeners are registered only after the permission check, so the scale view never
        // updates when permission is denied.
        googleMap.setOnCameraMoveListener(this);
        googleMap.setOnCameraIdleListener(this);
        // routeLayer is the base-class field and is told last, once everything above is in place.
        if (routeLayer != null) {
            routeLayer.onMapLoaded();
        }
    }

    @Override
    public void onPause() {
        mapView.onPause();
        if (mapController != null) {
            mapController.onPause();
        }

    }

    @Override
    public void onResume() {
        mapView.onResume();
        if (mapController != null) {
            mapController.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // Only the MapView is told; the data source is not paused or released here.
        mapView.onDestroy();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        mapView.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public double[] getPosition() {
        // Null when the data source is missing or has no position yet. Otherwise the array is
        // latitude then longitude.
        if (mapController == null) {
            return null;
        }
        LatLng locate = mapController.getPosition();
        if (locate == null) {
            return null;
        }
        return new double[]{locate.latitude, locate.longitude};
    }

    @Override
    public boolean isMapReady() {
        // Stricter than isLoaded: the data source must also already have a current location.
        return mapReady && mapController != null && mapController.getCurrentLocation() != null;
    }

    @Override
    public boolean isLoaded() {
        return mapReady;
    }

    @Override
    public void clearMarkers() {
        if (mapController != null) {
            mapController.clearMarkers();
        }
    }

    @Override
    public void panTo(double lat, double lng) {
        if (null != googleMap) {
            LatLng position = new LatLng(lat, lng);
            // Fixed zoom 17, and moveCamera jumps without animation.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, 17);
            googleMap.moveCamera(cameraUpdate);
        }
    }

    @Override
    public void enableLocation() {
        if (googleMap == null) {
            return;
        }
        // The camera jumps to the flight state's home location at zoom 17, while disableLocation
        // jumps to the aircraft's position at zoom 16.
        AckAutoHomeInfo homeResult = DroneManager.getInstance().getFlightState().getHomeInfo();
        LatLng homePoint = new LatLng(homeResult.getHomeLocation().latitude, homeResult.getHomeLocation().longitude);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(homePoint, 17));
    }

    @Override
    public void disableLocation() {
        if (googleMap == null) {
            return;
        }
        LatLng center = new LatLng(DroneManager.getInstance().getFlightState().getLatitude(), DroneManager.getInstance().getFlightState().getLongitude());
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 16));
    }

    @Override
    public void setTilt(float index) {
        if (mapController != null) {
            mapController.setTilt(index);
        }
    }

    @Override
    public void setMarkerPosition(double latitude, double longitude) {
        // Same path as a map tap in AI mode: the point is stored and the range circle drawn.
        dispatchAiPoint(new LatLng(latitude, longitude));
    }

    @Override
    public void setCustomization(ProviderHolder model) {
        aiMode = model;
    }

    @Override
    public void showInfo(final SnapshotListener listener) {
        if (googleMap == null) {
            return;
        }
        // The snapshot is asynchronous, so the listener is called later from the map callback. If
        // the map is missing it is never called.
        googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap screenshot) {
                listener.onSnapshotReady(screenshot);
            }
        });
    }

    @Override
    public View getView() {
        return mapView;
    }

    // endregion

    @Override
    public RouteMapLayer getRouteLayer() {
        // The three layer getters return null until onMapReady finishes with permission granted.
        return waypointLayer;
    }

    @Override
    public PointMapLayer getPointLayer() {
        return homeLayer;
    }

    @Override
    public CircleMapLayer getCircleLayer() {
        return routeLayer2;
    }

    @Override
    public void setScaleView(FimiGMapScaleView scaleView) {
        // The scale view is only refreshed from the camera move and idle callbacks, not when it is
        // set.
        this.scaleView = scaleView;
    }
}
