/*
 * Map presenter on the AMap SDK. onCreate builds a TextureMapView, configures its map and creates
 * the follow data source plus the marker, arc, route and no-fly overlays that share it, then sets
 * mapReady. Most other methods forward to followDataSource, so they need onCreate to have run and
 * onDestroy not yet to have cleared it. Drone positions pass through wgsToGcj before the camera
 * moves, and getBounds maps the selected point back through gcjToWgs. init turns no-fly zone data
 * into a NoFlyMapShape and draws it as a candy, circle or polygon.
 */
package app.googlemap;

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
import com.briritor.app.x8s.map.view.google.FimiGMapScaleView;
import com.briritor.x8sdk.entity.FLatLng;

import app.model3.AckAutoHomeInfo;
import app.model3.AckNoFlyNormal;

import java.util.List;

import app.aircraft.DroneManager;

import app.base2.MarkerData;
import app.base2.ProviderHolder;
import app.base2.SnapshotListener;

import v6.CoordinateConverter;

import app.flight.map.MapPresenterBase;

import app.nofly.FollowState;
import app.nofly.NoFlyMapShape;
import app.nofly.NoFlyZoneLayer;

import x8.control.base.DroneState;
import x8.control.base.OptionKeys;

import app.zone.NoFlyShapeType;

import ai.follow.GalbeVanOverlay;
import ai.follow.FollowArcOverlay;
import ai.follow.FollowDataSource;
import ai.follow.FollowMarkerController;

public class AmapMapFragment extends MapPresenterBase {
   /**
    * The map of the current mapView; onCreate replaces it only when the view's map is a different
    * object.
    */
   private AMap aMap;
   private TextureMapView mapView;
   /**
    * Turns true once every overlay is built in onCreate; isLoaded, getZoom and isMapReady read it.
    */
   private boolean mapReady;
   private UiSettings uiSettings;
   private FollowDataSource followDataSource;
   private FollowMarkerController followMarkerController;
   private FollowArcOverlay followArcOverlay;
   private NoFlyZoneLayer noFlyLayer;
   private ProviderHolder providerHolder;
    private GalbeVanOverlay galbeVanOverlay;

    public AmapMapFragment(Context context) {
        super(context);
    }

    /**
     * The point is always recorded in the data source. The provider then picks the layer that
     * draws a circle of radius 1000.0 at it: the point layer for point-to-point, the route layer
     * for line. Other providers, or no holder, only record the point.
     */
    private void dispatchTap(LatLng point) {
       if (followDataSource != null) {
           followDataSource.setMarkerPoint(point);
       }
       if (providerHolder != null) {
           switch (providerHolder.getProvider()) {
               case AI_POINT_TO_POINT:
                    followMarkerController.drawCircle(point.latitude, point.longitude, 1000.0);
                   break;
               case AI_LINE:
                   galbeVanOverlay.showCircle(point.latitude, point.longitude, 1000.0);
                   break;
           }
       }
    }



    @Override
    public void setMapType3(int type) {
        // The type value goes to AMap unchanged.
        aMap.setMapType(type);

    }

    @Override
    public void setCustomization(ProviderHolder holder) {
        this.providerHolder = holder;
    }

    @Override
    public void onMapReady2() {
        // Needs followDataSource, which exists only after onCreate.
        this.followDataSource.onMapLoaded();
    }

    @Override
    public void setScaleView(FimiGMapScaleView mapScaleView) {

    }

    @Override
    public void panTo(double lat, double lng) {
        // Every camera move in this class uses the fixed zoom 17.0f.
        LatLng latLng = new LatLng(lat, lng);
        //执行地图移动事件
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.0f));
    }

    /**
     * <p>移动地图到飞机返航点.</p>
     */
    @Override
    public void enableLocation() {
        AckAutoHomeInfo homeInfo = DroneManager.getInstance().getFlightState().getAutoHomeInfo();
        // Without home info the camera stays put; with it, the home coordinates are passed to the
        // camera as stored.
        if (homeInfo == null) {
            return;
        }
        LatLng latLng = new LatLng(homeInfo.getHomeLocation().latitude,homeInfo.getHomeLocation().longitude);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.0f));
    }

    /**
     * <p>移动地图到飞机当前位置.</p>
     */
    @Override
    public void disableLocation() {
        // The drone's reported latitude and longitude go through wgsToGcj before the camera is
        // centred on them.
        FLatLng fLatLng = CoordinateConverter.wgsToGcj(
                DroneManager.getInstance().getFlightState().getLatitude(), DroneManager.getInstance().getFlightState().getLongitude());
        LatLng latLng = new LatLng(fLatLng.latitude, fLatLng.longitude);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.0f));
    }

    @Override
    public void setMarkerPosition(double lng, double lat) {
        FLatLng fLatLng = new FLatLng(lng, lat);
        dispatchTap(new LatLng(fLatLng.latitude, fLatLng.longitude));
    }

    @Override
    public void showMarker(MarkerData data, boolean isdrone) {
        // Centres on the drone's converted position at zoom 17, the same move as disableLocation.
        FLatLng fLatLng = CoordinateConverter.wgsToGcj(DroneManager.getInstance().getFlightState().getLatitude(),DroneManager.getInstance().getFlightState().getLongitude());
        LatLng latLng = new LatLng(fLatLng.latitude, fLatLng.longitude);
        //执行地图移动事件
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.0f));

    }

    @Override
    public void showInfo(final SnapshotListener listener) {
        // The screenshot is taken asynchronously, and the listener is notified from the
        // single-argument callback.
        this.aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                listener.onSnapshotReady(bitmap);
            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int i) {

            }
        });
    }

    @Override
    public ai.follow.GalbeVanOverlay getRouteLayer() {
       return galbeVanOverlay;
    }

    @Override
    public FollowMarkerController getPointLayer() {
       return followMarkerController;
    }

    @Override
    public FollowArcOverlay getCircleLayer() {
       return followArcOverlay;
    }

    @Override
    public void setRenderMode(int mode) {
       // mapMode selects the normal map and defaultMapMode the satellite map; any other mode
       // leaves the type unchanged.
       if (mode == OptionKeys.mapMode) {
           aMap.setMapType(AMap.MAP_TYPE_NORMAL);
       } else if (mode == OptionKeys.defaultMapMode) {
           aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
       }
    }

    @Override
    public void clearMap() {
        // A bearing of 360 degrees faces the same way as 0, so the map turns north-up.
        aMap.moveCamera(CameraUpdateFactory.changeBearing(360));
    }

    /**
     * <p>显示电子围栏图层.</p>
     */
    @Override
    public void init(AckNoFlyNormal data, NoFlyShapeType noflyMapShapeType) {
        // Does nothing until onCreate has built the no-fly layer.
        if(noFlyLayer == null){
            return;
        }
        NoFlyMapShape noFlyMapShape = new NoFlyMapShape();
        noFlyMapShape.setCenter(new LatLng(data.getCenterPoint().latitude,data.getCenterPoint().longitude));
        // Shape code 2 copies eight fixed vertices, and code 3 below copies the vertex list into
        // the polygon points.
        if (data.getShapeType() == 2) {
            noFlyMapShape.setVertex1(new LatLng(data.getVertex1().latitude,data.getVertex1().longitude));
            noFlyMapShape.setVertex2(new LatLng(data.getVertex2().latitude,data.getVertex2().longitude));
            noFlyMapShape.setVertex3(new LatLng(data.getVertex3().latitude,data.getVertex3().longitude));
            noFlyMapShape.setVertex4(new LatLng(data.getVertex4().latitude,data.getVertex4().longitude));
            noFlyMapShape.setVertex5(new LatLng(data.getVertex5().latitude,data.getVertex5().longitude));
            noFlyMapShape.setVertex6(new LatLng(data.getVertex6().latitude,data.getVertex6().longitude));
            noFlyMapShape.setVertex7(new LatLng(data.getVertex7().latitude,data.getVertex7().longitude));
            noFlyMapShape.setVertex8(new LatLng(data.getVertex8().latitude,data.getVertex8().longitude));

        }
        noFlyMapShape.setTypeCode(data.getShapeType());

        noFlyMapShape.setRadius(data.getRadius());
        noFlyMapShape.setBufferRadius(data.getBufferRadius());
        noFlyMapShape.setHeightLimit(data.getHeightLimit());

        // Cleared first so that the polygon holds only this zone's vertices.
        noFlyMapShape.getPolygonPoints().clear();
        if(data.getVertexCount() > 0 && data.getShapeType() == 3){
            for (int j = 0; j < data.getVertexCount(); j++) {
                FLatLng latlng = (FLatLng)data.getVertices().get(j);
                noFlyMapShape.getPolygonPoints().add(new LatLng(latlng.latitude,latlng.longitude));
            }
        }
        // Drawing is chosen by the noflyMapShapeType argument, not by data's shape code. CANDY
        // passes nine derived points in a fixed order, CIRCLE passes the top-left point with
        // radius, buffer radius and the forbidden flag, and IRREGULAR passes the copied polygon
        // with the height limit. Any other type draws nothing.
        noFlyMapShape.setShapeType(noflyMapShapeType);
        LatLng topLeftLatLng = noFlyMapShape.getTopLeft();
        LatLng topRightLatLng = noFlyMapShape.getTopRight();
        LatLng topCenterLatLng = noFlyMapShape.getTopCenter();
        LatLng centerLeftLatLng = noFlyMapShape.getCenterLeft();
        LatLng centerRightLatLng = noFlyMapShape.getCenterRight();
        LatLng bottomLeftLatLng = noFlyMapShape.getBottomLeft();
        LatLng bottomRightLatLng = noFlyMapShape.getBottomRight();
        LatLng cirecleCenterLatLng = noFlyMapShape.getCircleCenter();
        LatLng standardLatLng = noFlyMapShape.getStandardPoint();

        if(noFlyMapShape.getShapeType() == NoFlyShapeType.CANDY){
            LatLng[] points = {topLeftLatLng,cirecleCenterLatLng,bottomLeftLatLng,centerLeftLatLng,topRightLatLng,topCenterLatLng,centerRightLatLng,bottomRightLatLng,standardLatLng};
            noFlyLayer.drawCandy(points);
        }else if(noFlyMapShape.getShapeType() == NoFlyShapeType.CIRCLE){
            noFlyLayer.drawCircle(topLeftLatLng, noFlyMapShape.getRadius(),noFlyMapShape.getBufferRadius(),data.isForbidden());
        }else if(noFlyMapShape.getShapeType() == NoFlyShapeType.IRREGULAR){
            List<LatLng> list = noFlyMapShape.getPolygonPoints();
            LatLng[] points = new LatLng[list.size()];
            list.toArray(points);
            noFlyLayer.drawPolygon(points,noFlyMapShape.getHeightLimit());
        }
    }

    @Override
    public boolean isLoaded() {
       return this.mapReady;
    }

    @Override
    public void stopTracking() {
       if (this.followDataSource != null) {
           this.followDataSource.stopTracking();
       }
    }

    @Override
    public void moveCamera(double lat, double lng) {
        LatLng latLng = new LatLng(lat, lng);
        // Updates the drone position in the data source rather than moving the camera directly.
        if (this.followDataSource != null) {
            this.followDataSource.updateDroneLocation(latLng);
        }
       // Only when the flight mode equals 4 does the marker controller redraw its line to the new
       // position.
       if (DroneManager.getInstance().getFlightState().getFlightMode() == 4) {
           this.followMarkerController.refreshLine(new LatLng(lat, lng));
       }
       if (this.galbeVanOverlay != null) {
           this.galbeVanOverlay.updateFirstPolyline();
       }
    }

    @Override
    public void zoomTo(double lat, double lng, int zoom) {
       if (this.followDataSource != null) {
           this.followDataSource.updateLocation(lat, lng, zoom);
       }
    }

    @Override
    public void addMarkerAt(double lat, double lng) {
       // The home point is shown while the drone is connected and hidden otherwise.
       if (DroneManager.getInstance().getFlightState().isConnected()) {
           this.followDataSource.showHomePoint(lat, lng);
       } else {
           this.followDataSource.hideHomePoint();
       }
    }

    @Override
    public void zoomIn() {
       this.followDataSource.zoomIn();
    }

    @Override
    public float getZoom() {
        // Returns 0.0f before the map is ready or after onDestroy.
        return this.mapReady && this.followDataSource != null ? this.followDataSource.getZoomLevel() : 0.0f;
    }

    @Override
    public double[] getCenter() {
       return this.followDataSource != null ? this.followDataSource.getCenter()
               : null;
    }

    @Override
    public FollowState getTargetPoint() {
        // When there is no target point, the returned state keeps its default latitude and
        // longitude.
        FollowState gcsPosition = new FollowState();
        LatLng targetPoint = this.followDataSource.getTargetPoint();
        if (targetPoint != null) {
            gcsPosition.latitude = targetPoint.latitude;
            gcsPosition.longitude = targetPoint.longitude;
        }

       return gcsPosition;
    }

    @Override
    public View getView() {
       return this.mapView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The privacy flags are set before the TextureMapView is built.
        MapsInitializer.updatePrivacyShow(context, true, true);
        MapsInitializer.updatePrivacyAgree(context, true);

       this.mapView = new TextureMapView(this.context);
       this.mapView.onCreate(savedInstanceState);
       // The guard rebuilds the overlays only when the map view's map differs from the one in use.
       // mapReady turns true only after every helper exists.
       if (this.aMap != this.mapView.getMap()) {
           this.aMap = this.mapView.getMap();
           /*
              MAP_TYPE_NORMAL 普通地图
              MAP_TYPE_SATELLITE 卫星地图
              MAP_TYPE_NAVI 导航地图
              MAP_TYPE_NIGHT 夜景地图
              MAP_TYPE_BUS 公交地图
           */
           this.aMap.setMapType(DroneState.getInstance().getIndex() == OptionKeys.mapMode ? AMap.MAP_TYPE_NORMAL : AMap.MAP_TYPE_SATELLITE);
           this.uiSettings = this.aMap.getUiSettings();
           this.uiSettings.setZoomControlsEnabled(false);
           this.uiSettings.setRotateGesturesEnabled(true);
           this.uiSettings.setScaleControlsEnabled(true);
           // Only the type, UI settings, overlays and mapReady live inside this guard; routeLayer
           // below is notified on every call.
           this.uiSettings.setLogoPosition(2);
           this.aMap.setMyLocationEnabled(true);

           // The data source is built first because all three follow overlays take it in their
           // constructors.
           this.followDataSource = new FollowDataSource(this.context,this.aMap);
           this.followDataSource.setAutoCenter(this.autoCenter);
           this.followMarkerController = new FollowMarkerController(this.context,this.aMap,this.followDataSource);
           this.followArcOverlay = new FollowArcOverlay(this.context,this.aMap,this.followDataSource);
            this.galbeVanOverlay = new GalbeVanOverlay(this.context, this.aMap, this.followDataSource);
            this.noFlyLayer = new NoFlyZoneLayer(this.aMap);
           this.mapReady = true;
       }

        // routeLayer comes from the base presenter and is told that setup has finished.
        if (this.routeLayer != null) {
            this.routeLayer.onComplete();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
       this.mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
       // Both references are nulled after destruction, so afterwards getView returns null,
       // getCenter returns null and getZoom returns 0.
       this.mapView.onDestroy();
       this.followDataSource.onDestroy();

       this.mapView = null;
       this.followDataSource = null;
    }

    @Override
    public void onPause() {
       this.mapView.onPause();
       this.followDataSource.onPause();
    }

    @Override
    public void onResume() {
       this.mapView.onResume();
       // Zoom controls are disabled again on every resume once settings exist.
       if(this.uiSettings != null){
           this.uiSettings.setZoomControlsEnabled(false);
       }
       this.followDataSource.onResume();
    }

    @Override
    public double[] getBounds() {
       // Returns {latitude, longitude} of the selected point converted through gcjToWgs; with no
       // selection both entries stay 0.0.
       double[] bounds = new double[2];
       LatLng targetLatLng = this.followDataSource.getSelectedPoint();
       if (targetLatLng != null) {
           FLatLng fLatLng = CoordinateConverter.gcjToWgs(targetLatLng.latitude, targetLatLng.longitude);
           bounds[0] = fLatLng.latitude;
           bounds[1] = fLatLng.longitude;
       }

       return bounds;
    }

    @Override
    public boolean isMapReady() {
       // Unlike isLoaded, this also requires the drone marker to exist.
       return this.mapReady && this.followDataSource != null
               && this.followDataSource.getDroneMarker() != null;
    }

    @Override
    public void clearMarkers() {
       if (this.followDataSource != null) {
           this.followDataSource.clearMarkers();
       }
    }

    @Override
    public void setTilt(float tilt) {
        this.followDataSource.setTilt(tilt);
    }

    @Override
    public void setScale(float scale) {
       this.followDataSource.setScale(scale);
    }
}
