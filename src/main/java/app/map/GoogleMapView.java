/*
 * Adapts a Google Maps MapView to the BaseMapView contract. onCreate builds the MapView and asks
 * for the map asynchronously; onMapReady then creates the shape layer, the flight marker manager
 * and the three mode overlays that share that manager. Most public methods forward to
 * FlightMarkerManager or to a GoogleMap camera call, and do nothing, or return null, 0 or an empty
 * FollowState, while those objects are still null. mapReady becomes true only after the overlays
 * exist, so isMapReady can gate use of the overlay getters. onCreate must run before the other
 * lifecycle methods, because they use mapView without a null check.
 */
package app.map;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.map.view.google.FimiGMapScaleView;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.FLatLng;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

import app.flow.AircraftState;
import app.flow.ControllerProvider;
import app.flow.SnapshotCallback;

import app.model3.AckAutoHomeInfo;
import app.model3.AckNoFlyNormal;

import app.midaro.flymode.TrackShape;

import app.aircraft.DroneManager;

import app.vellatro.map.FlightMarkerManager;
import app.vellatro.map.FollowPathOverlay;
import app.vellatro.map.FollowPointOverlay;
import app.vellatro.map.VellaTroMapOverlay;

import map.shapes.GoogleShapeData;
import map.shapes.GoogleShapeLayer;

import app.mapbase.GalbeVanController;
import app.mapbase.BaseMapView;
import app.mapbase.PointToPointController;
import map.base.CircleOverlayBase;

import x8.control.base.DroneState;
import x8.control.base.OptionKeys;

import follow.FollowState;

import v6.CoordinateConverter;

import java.util.List;

public class GoogleMapView extends BaseMapView implements OnMapReadyCallback, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener {

    /**
     * Created only in onMapReady, and only when a location permission is granted; otherwise it
     * stays null, which is why every use is null-checked.
     */
    private VellaTroMapOverlay galbeVanLayer;
    /**
     * Supplies the current AI mode that handleMapSelect switches on; set through setAiModeProvider
     * and may be null.
     */
    private ControllerProvider drawMode;
    private MapView mapView;
    /**
     * Null from construction until the getMapAsync callback delivers the map, so each camera call
     * checks it first.
     */
    private GoogleMap googleMap;
    /**
     * Set once in onMapReady after every overlay is built and never cleared; it stays false if the
     * permission check ends onMapReady early.
     */
    private boolean mapReady;
    private FimiGMapScaleView scaleView;
    /**
     * Initial camera target applied at zoom 17 in onMapReady, before any aircraft or home position
     * is known.
     */
    private final LatLng defaultPosition = new LatLng(22.63916666, 113.8108333);
    /**
     * Central marker and route state that the point, path and line overlays also receive, so they
     * all work on the same markers.
     */
    private FlightMarkerManager flightMarkers;
    private FollowPathOverlay routeLayer;
    private GoogleShapeLayer shapeDrawer;
    private FollowPointOverlay pointLayer;

    public GoogleMapView(Context context) {
        super(context);
    }

    /**
     * Tap handling fans the point out in a fixed order: the markers select it and redraw first,
     * then the line overlay and the point overlay each receive it. Any of them may still be null
     * before the map is ready.
     */
    private void handleMapTap(LatLng point) {
        FlightMarkerManager markers = this.flightMarkers;
        if (markers != null) {
            markers.selectPoint(point);
            this.flightMarkers.refreshMarkers();
        }
        VellaTroMapOverlay line = this.galbeVanLayer;
        if (line != null) {
            line.onMapTapped(point);
        }

        FollowPointOverlay pointOverlay = this.pointLayer;
        if (pointOverlay != null) {
            pointOverlay.setTargetPoint(point);
        }
    }

    /**
     * Marks the point, then draws a range circle of radius 1000.0 centred on it. The circle goes
     * on the point overlay in AI_POINT_TO_POINT mode and on the line overlay in AI_LINE mode; any
     * other mode, or no provider, draws no circle.
     */
    private void handleMapSelect(LatLng point) {
        FlightMarkerManager markers = this.flightMarkers;
        if (markers != null) {
            markers.markPoint(point);
        }

        ControllerProvider provider = this.drawMode;
        if (provider != null) {
            switch (provider.getController()) {
                case AI_POINT_TO_POINT:
                    FollowPointOverlay pointOverlay = this.pointLayer;
                    if (pointOverlay != null) {
                        pointOverlay.drawCircle(point.latitude, point.longitude, 1000.0);
                    }
                    break;
                case AI_LINE:
                    VellaTroMapOverlay line = this.galbeVanLayer;
                    if (line != null) {
                        line.drawRangeCircle(point.latitude, point.longitude, 1000.0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void setMapType(final int type) {
        // Type values go straight to GoogleMap; a call made before the map loads is dropped, not
        // stored for later.
        GoogleMap googleMap = this.googleMap;
        if (googleMap == null) {
            return;
        }
        googleMap.setMapType(type);
    }

    /**
     * 方向指南针消失
     */
    @Override
    public void resetBearing() {
        GoogleMap googleMap = this.googleMap;
        if (googleMap == null) {
            return;
        }

        // A bearing of 0 already points north, so nothing is animated.
        if (googleMap.getCameraPosition().bearing == 0) {
            return;
        }

        // The new target is the midpoint of the far-left and near-right corners of the visible
        // region. For example, corners at latitude 10 and 8 give a centre latitude of 9. Zoom is
        // kept, and bearing 360 is the same north-up heading as 0.
        VisibleRegion visibleRegion = this.googleMap.getProjection().getVisibleRegion();
        LatLng farLeft = visibleRegion.farLeft;
        LatLng nearRight = visibleRegion.nearRight;
        LatLng center = new LatLng((farLeft.latitude + nearRight.latitude) / 2, (farLeft.longitude + nearRight.longitude) / 2);
        float zoom = this.googleMap.getCameraPosition().zoom; //获取当前缩放级别
        CameraPosition position = new CameraPosition.Builder().target(center).zoom(zoom).bearing(360).build(); //创建目标位置
        this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position)); //改变视图
    }

    @Override
    public void locateCamera(final AircraftState aircraftState, boolean z) {
        // The aircraft's position is converted with wgsToGcj before it is used as a map target.
        // The conversion runs even when the map is absent.
        FLatLng gps = CoordinateConverter.wgsToGcj(DroneManager.getInstance().getFlightInfo().getLatitude(), DroneManager.getInstance().getFlightInfo().getLongitude());
        LatLng point = new LatLng(gps.latitude, gps.longitude);
        GoogleMap googleMap = this.googleMap;
        if (googleMap != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 17.0f));
        } else if (aircraftState != null && z) {
            X8ToastUtil.showToast(context, context.getString(R.string.x8_googlemap_useless_tip), 1);
            aircraftState.onMapUnavailable();
        }
    }

    @Override
    public void setMapLayer(int layer) {
        // mapReady implies googleMap is non-null, so the calls below need no separate null check.
        if (!mapReady) {
            return;
        }
        // A layer value matching neither option key leaves the map type unchanged.
        if (layer == OptionKeys.mapMode) {
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (layer == OptionKeys.defaultMapMode) {
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
    }

    @Override
    public void drawOverlay(final AckNoFlyNormal ackNoFly, final TrackShape trackShape) {
        if (shapeDrawer == null) {
            return;
        }

        // A GoogleShapeData model is built from the no-fly record first; then the drawing call is
        // chosen from the TrackShape style, not from the polygon shape number.
        GoogleShapeData model = new GoogleShapeData();
        model.setOrigin(new LatLng(ackNoFly.getCenter().latitude, ackNoFly.getCenter().longitude));
        // The eight extra corner points are copied only for polygon shape 2; for other shapes
        // those getters return whatever the model holds by default.
        if (ackNoFly.getPolygonShape() == 2) {
            model.setStartPoint(new LatLng(ackNoFly.getPointA1().latitude, ackNoFly.getPointA1().longitude));
            model.setEndPoint(new LatLng(ackNoFly.getPointA2().latitude, ackNoFly.getPointA2().longitude));
            model.setPointF(new LatLng(ackNoFly.getPointB1().latitude, ackNoFly.getPointB1().longitude));
            model.setPointG(new LatLng(ackNoFly.getPointB2().latitude, ackNoFly.getPointB2().longitude));
            model.setPointD(new LatLng(ackNoFly.getPointC1().latitude, ackNoFly.getPointC1().longitude));
            model.setPointE(new LatLng(ackNoFly.getPointC2().latitude, ackNoFly.getPointC2().longitude));
            model.setPointH(new LatLng(ackNoFly.getPointD1().latitude, ackNoFly.getPointD1().longitude));
            model.setPointI(new LatLng(ackNoFly.getPointD2().latitude, ackNoFly.getPointD2().longitude));
        }
        model.setIndex(ackNoFly.getPolygonShape());
        // The height limit goes into the mode field and the height-limit radius into the color
        // field. getColor later feeds that radius value to addHoledCircle.
        model.setMode(ackNoFly.getHeightLimit());
        model.setColor(ackNoFly.getHeightLimitRadius());
        model.setRadius(ackNoFly.getNoflyRadius());
        model.getPoints().clear();
        // Points are copied only for polygon shape 3 with a positive edge count. getPoints must
        // hold at least getEdgeCount entries, or get(i) throws.
        if (ackNoFly.getEdgeCount() > 0 && ackNoFly.getPolygonShape() == 3) {
            for (int i = 0; i < ackNoFly.getEdgeCount(); i++) {
                FLatLng point = ackNoFly.getPoints().get(i);
                model.getPoints().add(new LatLng(point.latitude, point.longitude));
            }
        }
        model.setStyle(trackShape);

        LatLng origin = model.getOrigin();
        LatLng a1 = model.getStartPoint();
        LatLng a2 = model.getEndPoint();
        LatLng b1 = model.getPointD();
        LatLng b2 = model.getPointE();
        LatLng c1 = model.getPointF();
        LatLng c2 = model.getPointG();
        LatLng d1 = model.getPointH();
        LatLng d2 = model.getPointI();
        if (model.getStyle() == TrackShape.CANDY) {
            // The hole is passed as the origin first, then the four points named with 1 walking
            // inward, then the four named with 2 walking back out.
            LatLng[] vertices = new LatLng[]{origin, d1, c1, b1, a1, a2, b2, c2, d2};
            shapeDrawer.addHoledPolygon(vertices);
        } else if (model.getStyle() == TrackShape.CIRCLE) {
            // The circle uses the no-fly radius plus the forbidden flag from the record.
            shapeDrawer.addHoledCircle(origin, model.getRadius(), model.getColor(), ackNoFly.isForbidden());
        } else if (model.getStyle() == TrackShape.IRREGULAR) {
            // For IRREGULAR the list is copied into an array; an empty list gives an empty
            // polygon.
            List<LatLng> pathPoints = model.getPoints();
            LatLng[] arr = new LatLng[pathPoints.size()];
            pathPoints.toArray(arr);
            // A style matching none of the three branches draws nothing.
            shapeDrawer.addPolygon(arr, model.isFilled());
        }
    }

    @Override
    public void onPointSelected(double lat, double lon) {
        LatLng point = new LatLng(lat, lon);
        // Goes through the full tap handling first, so the overlays also receive the point, before
        // the markers select and redraw it.
        handleMapTap(point);
        FlightMarkerManager markers = this.flightMarkers;
        if (markers != null) {
            markers.selectPoint(point);
            markers.refreshMarkers();
        }
    }

    @Override
    public void updatePointAt(double lat, double lon, int index) {
        LatLng point = new LatLng(lat, lon);
        FlightMarkerManager markers = this.flightMarkers;
        if (markers != null) {
            markers.updatePoint(point, index);
        }
    }

    @Override
    public void onDroneLocation(double lat, double lon) {
        FlightMarkerManager markers = this.flightMarkers;
        if (markers == null) {
            return;
        }
        // Without a valid aircraft fix the marker is reset, not left at stale coordinates.
        if (DroneManager.getInstance().getFlightInfo().hasValidPosition()) {
            markers.movePoint(lat, lon);
        } else {
            markers.resetPoint();
        }
    }

    @Override
    public void addDroneMarker(double lat, double lon, int iconRes) {
        FlightMarkerManager markers = this.flightMarkers;
        if (markers != null) {
            // The icon is set before the move, so the marker appears at the new position with the
            // new icon.
            markers.setDroneIcon(iconRes);
            markers.movePoint(lat, lon);
        }
    }

    @Override
    public void clearPoints() {
        FlightMarkerManager markers = this.flightMarkers;
        if (markers != null) {
            markers.clearPoints();
        }
    }

    @Override
    public void setRadius(float radius) {
        FlightMarkerManager markers = this.flightMarkers;
        if (markers != null) {
            markers.setRadius(radius);
        }
    }

    @Override
    public void stopDrawing() {
        FlightMarkerManager markers = this.flightMarkers;
        if (markers == null) {
            return;
        }
        markers.stopDrawing();
    }

    @Override
    public float getRatio() {
        // Returns 0 both before the map is ready and when the marker manager is missing.
        if (mapReady) {
            FlightMarkerManager markers = this.flightMarkers;
            if (markers != null) {
                return markers.getRatio();
            }
        }
        return 0.0f;
    }

    @Override
    public FollowState getHomePoint() {
        // An empty FollowState comes back when no home is known; callers must not read its default
        // coordinates as a real home.
        FollowState followState = new FollowState();
        FlightMarkerManager markers = this.flightMarkers;
        LatLng point = markers != null ? markers.getHomeLatLng() : null;
        if (point != null) {
            followState.latitude = point.latitude;
            followState.longitude = point.longitude;
        }
        return followState;
    }

    @Override
    public double[] getPhoneLocation() {
        FlightMarkerManager markers = this.flightMarkers;
        if (markers != null) {
            // Null until the marker manager exists.
            return markers.getCurrentPoint();
        }
        return null;
    }

    @Override
    public float getAccuracy() {
        FlightMarkerManager markers = this.flightMarkers;
        // 0 stands for "no accuracy available" before the map is ready.
        return markers != null ? markers.getAccuracy() : 0f;
    }

    @Override
    public void onCameraIdle() {
        GoogleMap googleMap = this.googleMap;
        if (googleMap != null) {
            FimiGMapScaleView scale = this.scaleView;
            if (scale != null) {
                // Both move and idle pass the current zoom and the camera target's latitude to f,
                // so the scale view is updated both during a gesture and after it ends.
                scale.f(googleMap.getCameraPosition().zoom, this.googleMap.getCameraPosition().target.latitude);
            }
        }
    }

    @Override
    public void onCameraMove() {
        GoogleMap googleMap = this.googleMap;
        if (googleMap != null) {
            FimiGMapScaleView scale = this.scaleView;
            if (scale != null) {
                scale.f(googleMap.getCameraPosition().zoom, this.googleMap.getCameraPosition().target.latitude);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // MapView is created here rather than in the constructor, so getMapView returns null until
        // onCreate has run. getMapAsync later calls onMapReady on this object.
        this.mapView = new MapView(context);
        this.mapView.onCreate(bundle);
        this.mapView.setEnabled(true);
        this.mapView.setClickable(true);
        this.mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The shape layer is created before the permission check, so no-fly overlays can be drawn
        // even when the marker overlays are never built.
        shapeDrawer = new GoogleShapeLayer(googleMap);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultPosition, 17.0f));
        // Without any location permission the map stays unconfigured
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != 0 && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != 0) {
            return;
        }
        googleMap.setMyLocationEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(true);
        // The marker manager must exist before the overlays, which receive it in their
        // constructors, and its listener is attached before resume starts it.
        flightMarkers = new FlightMarkerManager(googleMap, context);
        flightMarkers.setMapListener(mapListener);
        pointLayer = new FollowPointOverlay(context, googleMap, flightMarkers);
        routeLayer = new FollowPathOverlay(context, googleMap, flightMarkers);
        galbeVanLayer = new VellaTroMapOverlay(context, googleMap, flightMarkers);
        flightMarkers.resume();
        // Set only after every overlay exists, so a true isMapReady() means flightMarkers,
        // pointLayer, routeLayer and galbeVanLayer are all non-null.
        mapReady = true;

        if (DroneState.getInstance().getIndex() == OptionKeys.mapMode) {
            // 1 and 2 are the GoogleMap normal and satellite type constants, the same values
            // setMapLayer uses, so the saved option index picks the initial map type.
            googleMap.setMapType(1);
        } else if (DroneState.getInstance().getIndex() == OptionKeys.defaultMapMode) {
            googleMap.setMapType(2);
        }

        // Camera listeners are registered only on the permitted path, so the scale view gets no
        // updates otherwise.
        googleMap.setOnCameraMoveListener(this);
        googleMap.setOnCameraIdleListener(this);

        // Listeners are told the map is loaded only after mapReady is true and the overlays exist.
        if (mapReadyListener != null) {
            mapReadyListener.onMapLoaded();
        }
    }

    @Override
    public void onPause() {
        // The MapView is paused before the marker manager; onResume resumes them in the same
        // order.
        mapView.onPause();
        FlightMarkerManager markers = this.flightMarkers;
        if (markers != null) {
            markers.pause();
        }
    }

    @Override
    public void onResume() {
        mapView.onResume();
        FlightMarkerManager markers = this.flightMarkers;
        if (markers != null) {
            markers.resume();
        }
    }

    @Override
    public double[] getTargetPoint() {
        // Returns a two-element array of latitude then longitude, or null when there is no marker
        // manager or no target.
        double[] coords = new double[2];
        FlightMarkerManager markers = this.flightMarkers;
        if (markers == null) {
            return null;
        }
        LatLng point = markers.getTargetPoint();
        if (point == null) {
            return null;
        }
        coords[0] = point.latitude;
        coords[1] = point.longitude;
        return coords;
    }

    @Override
    public boolean hasRoute() {
        // Reports a route only when the map is ready and the marker manager holds one.
        if (mapReady) {
            FlightMarkerManager markers = this.flightMarkers;
            if (markers != null && markers.getRoute() != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void resetRoute() {
        FlightMarkerManager markers = this.flightMarkers;
        if (markers != null) {
            markers.resetRoute();
        }
    }

    @Override
    public void moveTo(double lat, double lon) {
        if (googleMap != null) {
            LatLng point = new LatLng(lat, lon);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 17.0f));
        }
    }

    @Override
    public void moveToHome() {
        // The home location is used as stored, without the wgsToGcj conversion applied to aircraft
        // positions. It is read even when the map is null.
        AckAutoHomeInfo homeInfo = DroneManager.getInstance().getFlightInfo().getAutoHomeInfo();
        LatLng point = new LatLng(homeInfo.getHomeLocation().latitude, homeInfo.getHomeLocation().longitude);
        if (googleMap != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 17.0f));
        }
    }

    @Override
    public void moveToDrone() {
        FLatLng gps = CoordinateConverter.wgsToGcj(DroneManager.getInstance().getFlightInfo().getLatitude(), DroneManager.getInstance().getFlightInfo().getLongitude());
        LatLng point = new LatLng(gps.latitude, gps.longitude);
        if (googleMap != null) {
            // Centres on the aircraft at zoom 16, one level further out than the other camera
            // moves.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 16.0f));
        }
    }

    @Override
    public void onHeading(float heading) {
        FlightMarkerManager markers = this.flightMarkers;
        if (markers != null) {
            markers.setHeading(heading);
        }
    }

    @Override
    public void updateDroneMarker(double lat, double lon) {
        FlightMarkerManager markers = this.flightMarkers;
        if (markers != null) {
            // Despite the method name, the coordinate is appended to the route rather than moving
            // the aircraft marker.
            markers.addRoutePoint(lat, lon);
        }
    }

    @Override
    public void setHomeLocation(double lat, double lon) {
        FlightMarkerManager markers = this.flightMarkers;
        if (markers != null) {
            markers.setHome(lat, lon);
        }
    }

    @Override
    public void setDeviceAngle(float angle) {
        FlightMarkerManager markers = this.flightMarkers;
        if (markers != null) {
            markers.setDeviceAngle(angle);
        }
    }

    @Override
    public void onTouchAt(double lat, double lon) {
        // Touch input takes the select path, which draws mode circles, not the tap path.
        handleMapSelect(new LatLng(lat, lon));
    }

    @Override
    public void setAiModeProvider(final ControllerProvider controllerProvider) {
        this.drawMode = controllerProvider;
    }

    @Override
    public void takeSnapshot(final SnapshotCallback callback) {
        // Without a map the callback still fires, synchronously, with a null bitmap, so callers
        // always get exactly one answer.
        if (googleMap == null) {
            callback.onSnapshotReady(null);
            return;
        }
        googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                // With a map the bitmap arrives later through GoogleMap's snapshot callback.
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    @Override
    public View getMapView() {
        return mapView;
    }

    @Override
    public GalbeVanController getGalbeVanLayer() {
        // This getter and the two below return null until onMapReady has built the overlays;
        // isMapReady tells when they are set.
        return galbeVanLayer;
    }

    @Override
    public PointToPointController getPointOverlay() {
        return pointLayer;
    }

    @Override
    public CircleOverlayBase getCircleOverlay() {
        // The path overlay is the object returned as the circle overlay.
        return routeLayer;
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        mapView.onSaveInstanceState(bundle);
    }

    @Override
    public boolean isMapReady() {
        return mapReady;
    }

    @Override
    public void setScaleView(FimiGMapScaleView scaleView) {
        // The view may be attached at any time; camera events are ignored while it is null.
        this.scaleView = scaleView;
    }

}
