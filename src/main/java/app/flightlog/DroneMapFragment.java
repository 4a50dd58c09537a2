/*
 * Shows a drone flight on an AMap map: the drone's live position and heading, its home point, the
 * flown track as a dotted polyline, and planned flight areas. Every incoming position is WGS-84
 * and is converted to GCJ-02 with CoordinateConverter.wgsToGcj before it is placed on the map. The
 * lifecycle sets the order of use: onAttach takes the host activity as a ValueCallback, onCreate
 * loads the default SharedPreferences, and onCreateView runs initMap, which needs those prefs.
 * Markers and the track line are created lazily on the first update, updated in place after that,
 * and removed in onDestroy. The followDrone flag links drawTrack and setFollowDrone so that the
 * camera recentres once each time following is switched on.
 */
package app.flightlog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.briritor.app.x8s21.R;
import com.briritor.x8sdk.entity.FLatLng;

import app.midaro.flymode.TrackShape;
import app.flow.ValueCallback;
import v6.CoordinateConverter;
import flightdata.AircraftLocation;
import flightdata.DroneStatus;
import flightdata.HomeLocation;
import map.shapes.AMapShapeData;
import map.shapes.AMapShapeLayer;
import x8.control.base.DroneState;
import x8.control.base.OptionKeys;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * <p>
 * 地图展示
 * gcj02是加密后的坐标，地测局认可的坐标系
 * wgs84 是gps 获取的坐标
 */
public class DroneMapFragment extends SupportMapFragment implements AMap.InfoWindowAdapter {
    /**
     * Starts true, so the first non-empty track drawn recentres the camera.
     */
    private boolean followDrone = true;
    /**
     * Created lazily by getTrackPoints as a LinkedList, and onDroneLocation appends to it.
     */
    private volatile List<LatLng> trackPoints;
    /**
     * Set in initMap, so createPointMarker should only run after the map view has been created.
     */
    private Bitmap.Config bitmapConfig;
    private UiSettings uiSettings;

    private AMap aMap;
    private ValueCallback listener;
    /**
     * A marker with a blank 20x20 icon, used only to carry the coordinate text in its info window.
     */
    private Marker infoMarker;
    private Marker homeMarker;
    private Marker droneMarker;
    private Polyline trackLine;
    /**
     * Rebuilt on every initMap call; drawArea does nothing while it is null.
     */
    private AMapShapeLayer areaDrawer;
    private SharedPreferences prefs;

    private void initMap() {
        if (aMap == null) {
            aMap = getMap();
            // The map type is chosen only when aMap is first obtained: NORMAL when the DroneState
            // index equals OptionKeys.mapMode, and SATELLITE otherwise.
            aMap.setMapType(DroneState.getInstance().getIndex() == OptionKeys.mapMode ? AMap.MAP_TYPE_NORMAL : AMap.MAP_TYPE_SATELLITE);
            uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
        }

        // Every call stores the map's current type as the saved type, so the next toggleMapType
        // switches away from it.
        prefs.edit().putInt("DroneMapType", aMap.getMapType()).commit();
        bitmapConfig = Bitmap.Config.ARGB_8888;
        areaDrawer = new AMapShapeLayer(aMap);
    }

    /**
     * 添加位置标识
     *
     * @param latlng 位置
     * @return location maker
     */
    private Marker addLocationMarker(LatLng latlng) {
        // Returns null until the map exists, so callers check the result before setting its
        // anchor.
        if (null == aMap) {
            return null;
        }
        MarkerOptions markerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_fly_handpiece_location))
                .position(latlng);
        return aMap.addMarker(markerOptions);
    }

    //默认坐标
    private Marker createPointMarker(LatLng p) {
        if (null == aMap) {
            return null;
        }
        //默认的位置标识图像
        final Bitmap bitmap = Bitmap.createBitmap(20, 20, bitmapConfig);
        MarkerOptions markerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .position(p)
                .anchor(0.5f, 4.0f);
        return aMap.addMarker(markerOptions);
    }

    //获取当前摄像机角度,主要是地图的旋转角度
    private synchronized float getCameraBearing() {
        float camera_bearing = 0.0F;
        try {
            if (null != aMap) {
                CameraPosition camera_position = aMap.getCameraPosition();
                if (null != camera_position) {
                    camera_bearing = camera_position.bearing;
                }
            }
        } catch (Exception e) {
        }
        return camera_bearing;
    }


    private Polyline createTrackLine(List<LatLng> trackPoints) {
        if (null == aMap) {
            return null;
        }
        PolylineOptions options = new PolylineOptions();
        options.addAll(trackPoints)
                .color(Color.rgb(242, 188, 13)).setDottedLine(true);
        return aMap.addPolyline(options);
    }

    //画图上面的航迹
    private void drawTrack(List<LatLng> trackPoints) {
        if (null == trackPoints) {
            return;
        }

        if (null == trackLine) {
            trackLine = createTrackLine(trackPoints);
        } else {
            trackLine.setPoints(trackPoints);
        }

        // The camera recentres on the first point at zoom 17 only once per setFollowDrone(true),
        // and the flag is cleared before moving. An empty track leaves the flag set until a point
        // arrives.
        if (followDrone && null != aMap && !trackPoints.isEmpty()) {
            setFollowDrone(false);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(trackPoints.get(0), 17f));
        }
    }


    /**
     * The marker angle is the camera bearing minus the heading. For example, a heading of 90 with
     * a bearing of 30 gives -60.
     */
    private void rotateDroneMarker(float heading) {
        if (droneMarker != null) {
            float camera_bearing = getCameraBearing();
            droneMarker.setRotateAngle(-heading + camera_bearing);
        }
    }

    //经纬度转换为航点类型
    private void drawArea(DroneStatus track, TrackShape shape) {
        if (areaDrawer == null) {
            return;
        }
        AMapShapeData pathPoint = new AMapShapeData();

        pathPoint.setStartPoint(new LatLng(track.getStartPoint().latitude,
                track.getStartPoint().longitude));

        if(track.getIndex() == 2) {
            pathPoint.setEndPoint(new LatLng(track.getEndPoint().latitude,
                    track.getEndPoint().longitude));

            pathPoint.setPointF(new LatLng(track.getPointF().latitude,
                    track.getPointF().longitude));
            pathPoint.setPointG(new LatLng(track.getPointG().latitude,
                    track.getPointG().longitude));
            pathPoint.setPointD(new LatLng(track.getPointD().latitude,
                    track.getPointD().longitude));
            pathPoint.setPointE(new LatLng(track.getPointE().latitude,
                    track.getPointE().longitude));
            pathPoint.setPointH(new LatLng(track.getPointH().latitude,
                    track.getPointH().longitude));
            pathPoint.setPointI(new LatLng(track.getPointI().latitude,
                    track.getPointI().longitude));
            pathPoint.setPointJ(new LatLng(track.getPointJ().latitude,
                    track.getPointJ().longitude));
        }

        pathPoint.setIndex(track.getIndex());
        pathPoint.setMode(track.getMode());
        pathPoint.setColor(track.getColor());
        pathPoint.setRadius(track.getRadius());
        pathPoint.getPoints().clear();
        // The point list is filled only for index 3, so CIRCLE and CANDY shapes leave it empty.
        if (track.getPointCount() > 0 && track.getIndex() == 3) {
            for (int i = 0; i < track.getPointCount(); i++) {
                FLatLng latLng = (FLatLng) track.getPoints().get(i);
                pathPoint.getPoints().add(
                        new LatLng(latLng.latitude, latLng.longitude));
            }
        }
        pathPoint.setStyle(shape); //区分路线类型

        LatLng origin = pathPoint.getOrigin();
        LatLng startPoint = pathPoint.getStartPoint();
        LatLng endPoint = pathPoint.getEndPoint(); //终点坐标
        LatLng pointD = pathPoint.getPointD();
        LatLng pointE = pathPoint.getPointE();
        LatLng pointF = pathPoint.getPointF();
        LatLng pointG = pathPoint.getPointG();
        LatLng pointH = pathPoint.getPointH();
        LatLng pointI = pathPoint.getPointI();

        // The CANDY outline is passed in this fixed order: origin, H, F, D, start, end, E, G, I.
        if (pathPoint.getStyle() == TrackShape.CANDY) {
            final LatLng[] nodes = new LatLng[]{origin, pointH,
                    pointF, pointD,
                    startPoint,
                    endPoint, pointE, pointG, pointI};

            areaDrawer.addHoledPolygon(nodes);

        } else if (pathPoint.getStyle() == TrackShape.CIRCLE) {
            areaDrawer.addHoledCircle(origin, pathPoint.getRadius(), pathPoint.getColor(), track.getCircleOption());
        } else if (pathPoint.getStyle() == TrackShape.IRREGULAR) {
            List<LatLng> point = pathPoint.getPoints();
            final LatLng[] nodes = new LatLng[point.size()];
            point.toArray(nodes);
            areaDrawer.addPolygon(nodes, pathPoint.isFilled());
        }
    }

    public DroneMapFragment() {
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View inforView = LayoutInflater.from(getActivity()).inflate(
                R.layout.x8s21_play_back_inforwindow, null);
        View locationView = inforView.findViewById(R.id.drone_location);
        TextView tvLocation = (TextView) locationView;
        String locatitonInfo = marker.getTitle();
        tvLocation.setText(locatitonInfo);
        return inforView;
    }

    /**
     * 地图切换
     */
    public int toggleMapType() {
        // Flips the saved type between NORMAL and SATELLITE, with NORMAL assumed when nothing is
        // saved. Any saved value other than NORMAL switches to NORMAL. For example, a saved NORMAL
        // stores, applies and returns SATELLITE. The map itself changes only if it already exists.
        int mapType = AMap.MAP_TYPE_SATELLITE;
        if (prefs.getInt("DroneMapType", AMap.MAP_TYPE_NORMAL) == AMap.MAP_TYPE_NORMAL) {
            prefs.edit().putInt("DroneMapType", AMap.MAP_TYPE_SATELLITE).commit();
            mapType = AMap.MAP_TYPE_SATELLITE;
        } else {
            prefs.edit().putInt("DroneMapType", AMap.MAP_TYPE_NORMAL).commit();
            mapType = AMap.MAP_TYPE_NORMAL;
        }
        if (null != aMap) {
            aMap.setMapType(mapType);
        }
        return mapType;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement ValueCallback.
        listener = (ValueCallback) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prefs must be ready here, because onCreateView calls initMap, which writes to it.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    /**
     * inflate the map view and set up the map
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = super.onCreateView(inflater, container, bundle);
        // initMap runs after super.onCreateView has created the map view.
        initMap();
        return view;
    }

    @Override
    public void onDestroy() {
        if (listener != null) {
            listener = null;
        }

        if (homeMarker != null) {
            homeMarker.remove();
            homeMarker = null;
        }
        if (droneMarker != null) {
            droneMarker.remove();
            droneMarker = null;
        }
        if (trackLine != null) {
            trackLine.remove();
            trackLine = null;
        }

        super.onDestroy();
    }

    /**
     * 画航书的入口
     */
    public void drawPlan(DroneStatus track) {
        // Index 0 or 1 draws a circle, 2 a CANDY polygon and 3 an irregular polygon; any other
        // index draws nothing.
        int index = track.getIndex();
        switch (index) {
            case 0:
            case 1:
                drawArea(track, TrackShape.CIRCLE);
                break;
            case 2:
                drawArea(track, TrackShape.CANDY);
                break;
            case 3:
                drawArea(track, TrackShape.IRREGULAR);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the live list itself, so changes made by a caller appear in the next drawTrack.
     */
    public List<LatLng> getTrackPoints() {
        if (trackPoints == null) {
            trackPoints = new LinkedList<>();
        }
        return trackPoints;
    }


    //飞机实时坐标
    public void onDroneLocation(AircraftLocation droneLocation) {
        FLatLng gcj02FLatLng = CoordinateConverter.wgsToGcj(droneLocation.getLatitude(),
                droneLocation.getLongitude());
        LatLng droneLatLng = new LatLng(gcj02FLatLng.latitude, gcj02FLatLng.longitude);
        List<LatLng> trackPoints = this.getTrackPoints();
        //不存在航点添加
        if (!trackPoints.contains(droneLatLng)) {
            trackPoints.add(droneLatLng);
        }
        // draw location and track
        if (null == droneMarker) {
            droneMarker = addLocationMarker(droneLatLng);
            if (droneMarker != null) {
                droneMarker.setAnchor(0.5f, 0.5f);
            }
        } else {
            rotateDroneMarker(droneLocation.getHeading());
            droneMarker.setPosition(droneLatLng);
        }

        //构造信息
        String strLatitide = formatCoordinate(droneLatLng.latitude);
        String strLontitude = formatCoordinate(droneLatLng.longitude);

        //默认参考点
        Marker tmpMarker = infoMarker;
        // The first fix only creates the info marker. The title and info window appear from the
        // second fix on.
        if (null == tmpMarker) {
            infoMarker = createPointMarker(droneLatLng);
        } else {
            infoMarker.setPosition(droneLatLng);
            // For example, 22.5 and 113.9 give "22.50000000，113.90000000", joined by a full-width
            // comma.
            String infomation = strLatitide + "，" + strLontitude;
            infoMarker.setTitle(infomation);
            infoMarker.showInfoWindow();
        }

        drawTrack(trackPoints);
    }

    public void onHomeLocation(HomeLocation home) {
        FLatLng gcj02Coord = CoordinateConverter
                .wgsToGcj(home.getLatitude(), home.getLongitude());

        LatLng latLng = new LatLng(gcj02Coord.latitude, gcj02Coord.longitude);
        if (null == homeMarker) {
            if (null != aMap) {
                MarkerOptions markerOptions = new MarkerOptions()
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.home_point))
                        .position(latLng);
                homeMarker = aMap.addMarker(markerOptions);
            }
        } else {
            homeMarker.setPosition(latLng);
        }
    }

    /**
     * Does nothing if either argument is null. The track points are drawn as given, without
     * conversion; drawPath converts them first.
     */
    public void onTargetUpdate(LatLng wgs84coordinate, List<LatLng> trackPoints) {
        if (wgs84coordinate != null && trackPoints != null) {
            FLatLng gcj02Coord = CoordinateConverter
                    .wgsToGcj(wgs84coordinate.latitude, wgs84coordinate.longitude);
            final LatLng droneLatLng = new LatLng(gcj02Coord.latitude, gcj02Coord.longitude);
            List<LatLng> mtrackPoints = new ArrayList<>();
            // Copies every point except the last. Five points give four, and a list of zero or one
            // point gives an empty track.
            for (int index = 0; index < trackPoints.size() - 1; index++) {
                mtrackPoints.add(index, trackPoints.get(index));
            }

            if (droneMarker != null) {
                droneMarker.setPosition(droneLatLng);
            } else {

                droneMarker = addLocationMarker(droneLatLng);
                if (droneMarker != null) {
                    droneMarker.setAnchor(0.5f, 0.5f);
                }

            }

            if (droneMarker != null) {
                String strLatitide = formatCoordinate(droneLatLng.latitude);
                String strLontitude = formatCoordinate(droneLatLng.longitude);
                String infomation = strLatitide + "，" + strLontitude;

                droneMarker.setTitle(infomation);
                droneMarker.showInfoWindow();
            }

            drawTrack(mtrackPoints);
        }
    }

    /**
     * The track a seek rebuilt from the recorded (WGS-84) positions: converted in place, as
     * onDroneLocation converts each fix, and drawn up to the drone marker at its last point.
     */
    public void drawPath(LatLng wgs84coordinate, List<LatLng> trackPoints) {
        // ListIterator.set replaces each point in the caller's list, so the list must support set
        // and holds GCJ-02 points afterwards.
        for (ListIterator<LatLng> points = trackPoints.listIterator(); points.hasNext(); ) {
            LatLng point = points.next();
            FLatLng gcj02Coord = CoordinateConverter.wgsToGcj(point.latitude, point.longitude);
            points.set(new LatLng(gcj02Coord.latitude, gcj02Coord.longitude));
        }
        onTargetUpdate(wgs84coordinate, trackPoints);
        // onTargetUpdate has already drawn all but the last point; this call redraws the same
        // polyline with the full list, so the line reaches the last point.
        drawTrack(trackPoints);
    }

    /**
     * Always prints 8 decimal places; for example, 113.9 becomes "113.90000000".
     */
    private synchronized String formatCoordinate(double coordinate) {
        return String.format("%.8f", coordinate);
    }

    /**
     * Setting true allows one recentring in drawTrack, which sets the flag back to false itself.
     */
    public void setFollowDrone(boolean isFollow) {
        followDrone = isFollow;
    }
}
