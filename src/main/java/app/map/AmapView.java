/*
 * Adapts the BaseMapView contract to an AMap TextureMapView. The first onCreate builds the map,
 * configures its UI and creates an AmapLocationHolder that the follow-point, circle-route and
 * track overlays share; it then sets mapReady, and every call notifies mapReadyListener. Lifecycle
 * calls go to mapView and locationHelper, positions go to locationHelper, and camera moves use
 * zoom 17, with drone WGS-84 positions converted to GCJ-02 first. drawOverlay turns no-fly data
 * into AMapShapeData drawn by AMapShapeLayer, and taps reach locationHelper and, depending on
 * drawMode's controller, one overlay. Methods that dereference aMap or locationHelper without a
 * null check need onCreate to have run first.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.briritor.app.x8s21.map.view.google.FimiGMapScaleView;
import com.briritor.x8sdk.entity.FLatLng;

import app.midaro.flymode.TrackShape;
import app.aircraft.DroneManager;
import app.flow.AircraftState;
import app.flow.ControllerProvider;
import app.flow.SnapshotCallback;
import app.model3.AckAutoHomeInfo;
import app.model3.AckNoFlyNormal;
import map.overlay.GalbeVanMapPresenter;
import map.overlay.AmapLocationHolder;
import map.overlay.CircleRouteOverlay;
import map.overlay.FollowPointMapController;
import map.shapes.AMapShapeData;
import map.shapes.AMapShapeLayer;
import x8.control.base.DroneState;
import x8.control.base.OptionKeys;
import app.mapbase.BaseMapView;
import v6.CoordinateConverter;
import follow.FollowState;

import java.util.List;

public class AmapView extends BaseMapView {
    /**
     * Null until the first onCreate. The null check on it keeps later onCreate calls from
     * rebuilding the map and overlays.
     */
    private AMap aMap;
    private UiSettings uiSettings;
    /**
     * Passed into each overlay's constructor, so the marker, route and track overlays all work
     * through this one holder.
     */
    private AmapLocationHolder locationHelper;
    private FollowPointMapController pointMarker;
    private CircleRouteOverlay routeLayer;
    private GalbeVanMapPresenter trackOverlay;
    private AMapShapeLayer areaDrawer;
    private TextureMapView mapView;
    /**
     * Becomes true at the end of the first onCreate; nothing in this class sets it back to false.
     */
    private boolean mapReady;
    /**
     * Supplies the controller type that dispatchMapTap switches on. While it is null, taps reach
     * only locationHelper.
     */
    private ControllerProvider drawMode;

    public AmapView(Context context){
        super(context);
    }


    @Override
    public void setAiModeProvider(ControllerProvider drawMode) {
        this.drawMode = drawMode;

    }

    @Override
    public void setMapType(int mapType) {
        // The value goes straight to AMap, unlike setMapLayer, which translates OptionKeys values.
        aMap.setMapType(mapType);
    }

    @Override
    public void resetBearing() {
        // A bearing of 360 degrees equals 0, which turns the map back to north-up.
        aMap.moveCamera(CameraUpdateFactory.changeBearing(360));
    }

    @Override
    public void takeSnapshot(final SnapshotCallback callback) {
        // The screenshot is asynchronous. The bitmap reaches the callback only from the
        // one-argument overload; the two-argument one does nothing.
        aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap aMapScreenShot) {
                callback.onSnapshotReady(aMapScreenShot);
            }

            @Override
            public void onMapScreenShot(Bitmap aMapScreenShot, int aMapStatus) {
            }
        });
    }

    @Override
    public GalbeVanMapPresenter getGalbeVanLayer() {
        return trackOverlay;
    }

    @Override
    public FollowPointMapController getPointOverlay() {
        return pointMarker;
    }

    @Override
    public CircleRouteOverlay getCircleOverlay() {
        return routeLayer;
    }

    @Override
    public View getMapView() {
        return mapView;
    }

    @Override
    public void setRadius(float scale) {
        locationHelper.setScale(scale);
    }

    @Override
    public void stopDrawing() {
        locationHelper.refresh();
    }

    @Override
    public void setScaleView(FimiGMapScaleView scaleView) {

    }

    @Override
    public void resetView() {
        locationHelper.resetView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public boolean isMapReady() {
        return mapReady;
    }

    @Override
    public void onHeading(float rotation) {
        locationHelper.setRotation(rotation);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Privacy display and consent are reported to MapsInitializer before any TextureMapView is
        // constructed.
        MapsInitializer.updatePrivacyShow(context, true, true);
        MapsInitializer.updatePrivacyAgree(context, true);
        // The view is created once and reused, but its onCreate still runs on every call with the
        // new saved state.
        if (mapView == null) mapView = new TextureMapView(context);
        mapView.onCreate(savedInstanceState);

        // Only the first onCreate builds the map and its overlays. mapReadyListener.onMapLoaded
        // still fires on every call.
        if (aMap == null) {
            aMap = mapView.getMap();
            // An index equal to OptionKeys.mapMode picks the normal map and anything else picks
            // satellite, the same mapping setMapLayer uses for mapMode.
            aMap.setMapType(DroneState.getInstance().getIndex() == OptionKeys.mapMode ? AMap.MAP_TYPE_NORMAL : AMap.MAP_TYPE_SATELLITE);
            uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setRotateGesturesEnabled(true);
            uiSettings.setScaleControlsEnabled(true);
            uiSettings.setLogoPosition(2);
            aMap.setMyLocationEnabled(defaultUiEnabled);
            locationHelper = new AmapLocationHolder(context, aMap);
            // The helper is initialised with mapListener before the overlays receive it in their
            // constructors.
            locationHelper.init(mapListener);
            pointMarker = new FollowPointMapController(context, aMap, locationHelper);
            routeLayer = new CircleRouteOverlay(context, aMap, locationHelper);
            trackOverlay = new GalbeVanMapPresenter(context, aMap, locationHelper);
            areaDrawer = new AMapShapeLayer(aMap);
            // Set only after every overlay exists. getRatio and hasRoute check this flag.
            mapReady = true;
        }
        if (mapReadyListener != null) {
            mapReadyListener.onMapLoaded();
        }
    }

    @Override
    public void onDestroy() {
        // Neither reference is null-checked, so this needs a prior onCreate.
        mapView.onDestroy();
        locationHelper.destroy();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        locationHelper.pause();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        // Zoom controls are switched off again on every resume. The check skips this while
        // uiSettings has not been created yet.
        if (uiSettings != null)
            uiSettings.setZoomControlsEnabled(false);
        locationHelper.resume();
    }

    @Override
    public void onLocationChanged(double lat,double lng){
        // Phone coordinates are used as given, with no GCJ-02 conversion.
        LatLng latLng = new LatLng(lat, lng);
        if (locationHelper != null) {
            locationHelper.updateLocation(latLng);
        }
        // Only while the aircraft reports flight mode 4 is pointMarker's route point moved to the
        // phone's position.
        if (DroneManager.getInstance().getAircraftState().getFlightMode() == 4) {
            pointMarker.moveRoutePoint(new LatLng(lat, lng));
        }
        if (trackOverlay != null)
            trackOverlay.updatePolylineToDrone();
    }

    @Override
    public void onLocationAccuracy(double accuracy, double heading, int satelliteCount) {
        if (locationHelper != null) {
            locationHelper.updateAccuracy(accuracy, heading, satelliteCount);
        }
    }

    @Override
    public void onDroneLocation(double lat, double lng) {
        // The drone marker is shown only while the aircraft state reports a valid location;
        // otherwise it is hidden, whatever lat and lng hold.
        if (DroneManager.getInstance().getAircraftState().isLocationValid()) {
            locationHelper.showDrone(lat, lng);
        } else {
            locationHelper.hideDrone();
        }
    }

    @Override
    public void addDroneMarker(double lat, double lng, int iconRes) {
        locationHelper.setDroneIcon(iconRes);
        locationHelper.showDrone(lat, lng);
    }

    @Override
    public void updateDroneMarker(double lat, double lng) {
        // Appends the position to the helper's route. The drone marker itself is moved by
        // showDrone.
        locationHelper.addRoutePoint(lat, lng);
    }

    @Override
    public void setHomeLocation(double lat, double lng) {
        locationHelper.setHome(lat, lng);
    }

    @Override
    public void setDeviceAngle(float angle) {
        locationHelper.setDeviceAngle(angle);
    }

    @Override
    public void clearPoints() {
        if (locationHelper != null) {
            locationHelper.clear();
        }
    }

    @Override
    public float getRatio() {
        // Returns the helper's zoom once the map is built, and 0 before that.
        if (mapReady && locationHelper != null) {
            return locationHelper.getZoom();
        }
        return 0;
    }

    @Override
    public FollowState getHomePoint() {
        // Builds a new FollowState on each call. With no home set, its coordinates are left as
        // constructed; locationHelper must already exist.
        FollowState location = new FollowState();
        LatLng latLng = locationHelper.getHomeLatLng();
        if (latLng != null) {
            location.latitude = latLng.latitude;
            location.longitude = latLng.longitude;
        }
        return location;
    }

    @Override
    public double[] getPhoneLocation() {
        // Returns null before onCreate has created the helper.
        return locationHelper != null ? locationHelper.getCenterArray() : null;
    }

    @Override
    public float getAccuracy() {
        return locationHelper != null ? locationHelper.getAccuracy() : 0f;
    }

    @Override
    public double[] getTargetPoint() {
        // The map center is converted from GCJ-02 to WGS-84 and returned as {latitude, longitude}.
        // With no center, the new array stays {0.0, 0.0}.
        double[] coords = new double[2];
        LatLng center = locationHelper.getCenterLatLng();
        if (center != null) {
            FLatLng wgs = CoordinateConverter.gcjToWgs(center.latitude, center.longitude);
            coords[0] = wgs.latitude;
            coords[1] = wgs.longitude;
        }
        return coords;
    }

    @Override
    public boolean hasRoute() {
        // False before onCreate, or while the helper has no track point.
        return mapReady && locationHelper != null && locationHelper.getTrackPoint() != null;
    }

    @Override
    public void resetRoute() {
        if (locationHelper != null) {
            locationHelper.startTracking();
        }
    }

    @Override
    public void moveTo(double lat, double lng) {
        LatLng target = new LatLng(lat, lng);
        // Zoom is fixed at 17. The coordinates are used as given, whereas moveToDrone converts
        // WGS-84 to GCJ-02 first.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 17.0f));
    }

    @Override
    public void moveToHome() {
        AckAutoHomeInfo home = DroneManager.getInstance().getAircraftState().getAutoHomeInfo();
        // Does nothing when the aircraft has no auto-home info. The home location is used without
        // conversion.
        if (home == null) return;
        LatLng target = new LatLng(home.getHomeLocation().latitude, home.getHomeLocation().longitude);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 17.0f));
    }

    @Override
    public void moveToDrone() {
        // The drone's WGS-84 position is converted to GCJ-02 before the camera moves, the reverse
        // of getTargetPoint's conversion.
        FLatLng gps = CoordinateConverter.wgsToGcj(DroneManager.getInstance().getAircraftState().getLatitude(),
                DroneManager.getInstance().getAircraftState().getLongitude());
        LatLng latLng = new LatLng(gps.latitude, gps.longitude);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.0f));
    }

    @Override
    public void onTouchAt(double lat, double lng) {
        // No conversion happens here: the FLatLng only carries the values into a LatLng.
        FLatLng coord = new FLatLng(lat, lng);
        dispatchMapTap(new LatLng(coord.latitude, coord.longitude));
    }

    @Override
    public void drawOverlay(AckNoFlyNormal data, TrackShape shape) {
        // Nothing is drawn before onCreate creates the shape layer.
        if (areaDrawer == null) return;
        AMapShapeData model = new AMapShapeData();
        model.setOrigin(new LatLng(data.getCenter().latitude, data.getCenter().longitude));
        // Shape 2 fills eight corner points: A1→start, A2→end, B1→F, B2→G, C1→D, C2→E, D1→H, D2→I.
        if (data.getPolygonShape() == 2) {
            model.setStartPoint(new LatLng(data.getPointA1().latitude, data.getPointA1().longitude));
            model.setEndPoint(new LatLng(data.getPointA2().latitude, data.getPointA2().longitude));
            model.setPointF(new LatLng(data.getPointB1().latitude, data.getPointB1().longitude));
            model.setPointG(new LatLng(data.getPointB2().latitude, data.getPointB2().longitude));
            model.setPointD(new LatLng(data.getPointC1().latitude, data.getPointC1().longitude));
            model.setPointE(new LatLng(data.getPointC2().latitude, data.getPointC2().longitude));
            model.setPointH(new LatLng(data.getPointD1().latitude, data.getPointD1().longitude));
            model.setPointI(new LatLng(data.getPointD2().latitude, data.getPointD2().longitude));
        }
        model.setIndex(data.getPolygonShape());
        model.setMode(data.getHeightLimit());
        model.setColor(data.getHeightLimitRadius());
        model.setRadius(data.getNoflyRadius());
        model.getPoints().clear();
        // Shape 3 copies the first getEdgeCount() entries of getPoints(), so the count must not
        // exceed the list size.
        if (data.getEdgeCount() > 0 && data.getPolygonShape() == 3) {
            for (int i = 0; i < data.getEdgeCount(); i++) {
                FLatLng point = data.getPoints().get(i);
                model.getPoints().add(new LatLng(point.latitude, point.longitude));
            }
        }
        model.setStyle(shape);

        // The local names follow the setters, not the data: b1 holds data C1 and c1 holds data B1.
        // Traced in data names, the CANDY ring is origin, D1, B1, C1, A1, A2, C2, B2, D2.
        LatLng origin = model.getOrigin();
        LatLng a1 = model.getStartPoint();
        LatLng a2 = model.getEndPoint();
        LatLng b1 = model.getPointD();
        LatLng b2 = model.getPointE();
        LatLng c1 = model.getPointF();
        LatLng c2 = model.getPointG();
        LatLng d1 = model.getPointH();
        LatLng d2 = model.getPointI();
        // The drawing is chosen by the shape argument, not by getPolygonShape, and any other style
        // draws nothing. For CIRCLE, getColor returns the value that was set from
        // getHeightLimitRadius.
        if (model.getStyle() == TrackShape.CANDY) {
            LatLng[] vertices = new LatLng[]{origin, d1, c1, b1, a1, a2, b2, c2, d2};
            areaDrawer.addHoledPolygon(vertices);
        } else if (model.getStyle() == TrackShape.CIRCLE) {
            areaDrawer.addHoledCircle(origin, model.getRadius(), model.getColor(), data.isForbidden());
        } else if (model.getStyle() == TrackShape.IRREGULAR) {
            List<LatLng> pathPoints = model.getPoints();
            LatLng[] arr = new LatLng[pathPoints.size()];
            pathPoints.toArray(arr);
            areaDrawer.addPolygon(arr, model.isFilled());
        }
    }

    @Override
    public void setMapLayer(int type) {
        // Only these two keys change the map; any other type is ignored.
        if (type == OptionKeys.mapMode) {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        } else if (type == OptionKeys.defaultMapMode) {
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        }
    }

    /**
     * Every tap goes to locationHelper first. Then, only for the point-to-point and line
     * controllers, the matching overlay draws a circle of 1000.0 at the tap.
     */
    private void dispatchMapTap(LatLng point) {
        if (locationHelper != null) {
            locationHelper.onMapTap(point);
        }
        if (drawMode == null) return;
        switch (drawMode.getController()) {
            case AI_POINT_TO_POINT:
                pointMarker.showCircle(point.latitude, point.longitude, 1000.0);
                break;
            case AI_LINE:
                trackOverlay.updateCircle(point.latitude, point.longitude, 1000.0);
                break;
        }
    }

    @Override
    public void locateCamera(AircraftState state, boolean followAircraft) {
        // Centers on the drone exactly as moveToDrone does, with the same conversion and zoom 17.
        FLatLng wgs = CoordinateConverter.wgsToGcj(DroneManager.getInstance().getAircraftState().getLatitude(),
                DroneManager.getInstance().getAircraftState().getLongitude());
        LatLng pos = new LatLng(wgs.latitude, wgs.longitude);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 17.0f));
    }
}
