/*
 * Shows a drone's flight on a Google map: the aircraft icon, the home point, a dashed track line,
 * a hidden marker that carries a coordinate label, and mission shapes drawn through ShapeDrawer.
 * The map arrives asynchronously. onCreateView requests it, and onMapReady stores it and calls
 * initMap, which configures it and creates the ShapeDrawer. Drawing methods check for a null map
 * or drawer and do nothing before then. Each aircraft fix is appended to the shared track list,
 * moves or creates the markers, and hands the list to updateTrack, which also moves the camera
 * once.
 */
package app.flightlog2;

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

import com.briritor.app.x8s.R;
import com.briritor.x8sdk.entity.FLatLng;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import flightdata.AircraftLocation;
import flightdata.DroneStatus;
import flightdata.HomeLocation;

import app.base2.ValueUpdateListener;

import mission.MapCallback;

import shape.ShapeDrawer;
import shape.ShapeModel;

/**
 * Acts as its own info window adapter, so every marker's popup is built by getInfoWindow, and as
 * the callback that receives the map.
 */
public class DroneMapFragment extends SupportMapFragment implements GoogleMap.InfoWindowAdapter, OnMapReadyCallback {
    
    // 相关的GoogleMap对象
    protected GoogleMap map;
    // 轨迹(路线)的线
    private Polyline trackLine;
    // 显示经纬度信息窗口的标记
    private Marker infoMarker;
    //模拟飞机图标
    private Marker aircraftMarker;
    // 返航点图标
    private Marker homeMarker;
    //飞机轨迹集合
    private volatile List<LatLng> trackPoints;

    /**
     * Created only in initMap, so mission drawing is skipped until the map is ready.
     */
    private ShapeDrawer shapeDrawer;
    private SharedPreferences preferences;
    /**
     * Built from the first DroneStatus that reaches the drawing code once the drawer exists, and
     * kept afterwards; later statuses only supply the circle direction.
     */
    private ShapeModel shapeModel;
    private Circle innerCircle;
    private Circle outerCircle;
    private List<Circle> circles = new CopyOnWriteArrayList<>();
    // 跟随镜头
    private boolean followCamera = true;

    /**
     * Taken from the host activity in onAttach and told the map type once the map is initialised.
     */
    private ValueUpdateListener mapTypeListener;

    /**
     * Set to ARGB_8888 in initMap, which runs in the same callback that assigns the map, so
     * addInfoMarker always finds it set once the map exists.
     */
    private Bitmap.Config bitmapConfig;

    //轨迹样式
    private final static PatternItem dashItem = new Dash(20f);
    private final static PatternItem gapItem = new Gap(20f);
    /**
     * Gap comes before dash, so the track line starts with a 20-pixel gap followed by a 20-pixel
     * dash, repeating.
     */
    private final static List<PatternItem> patternItems = Arrays.asList(gapItem, dashItem);

    /**
     * 可重写以自定义信息窗口内容
     */
    @Override
    public View getInfoContents(Marker arg0) {
        return null;
    }

    /**
     * 获取轨迹信息窗口
     */
    @Override
    public View getInfoWindow(Marker arg0) {
        // Every marker gets this layout with its title as the only text, so a marker without a
        // title shows an empty label.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.play_back_inforwindow, null);
        // 一个透明的Maker，只显示LatLng
        ((TextView) view.findViewById(R.id.drone_location)).setText(arg0.getTitle());
        return view;
    }

    public int toggleMapType() {
        // Flips between normal and satellite; any stored value other than normal, such as hybrid
        // or terrain, becomes normal. The value is written even when the map is not ready, but
        // initMap later overwrites it with normal.
        int value = preferences.getInt("DroneMapType", GoogleMap.MAP_TYPE_NORMAL);
        if (value == GoogleMap.MAP_TYPE_NORMAL) {
            value = GoogleMap.MAP_TYPE_SATELLITE;
            preferences.edit().putInt("DroneMapType", value).commit();
        } else {
            value = GoogleMap.MAP_TYPE_NORMAL;
            preferences.edit().putInt("DroneMapType", value).commit();
        }
        if (map != null) {
            map.setMapType(value);
        }
        return value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must exist before toggleMapType or initMap run, since both use them without
        // a null check.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The map is delivered later to onMapReady, so all drawing state stays empty until then.
        getMapAsync(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ValueUpdateListener, otherwise this cast throws
        // ClassCastException when the fragment attaches.
        mapTypeListener = (ValueUpdateListener) activity;
    }

    @Override
    public void onDestroy() {
        // Drops the listener reference and removes each overlay this fragment created from the map
        // before the superclass tears the map down.
        if (null != mapTypeListener) {
            mapTypeListener = null;
        }
        if (homeMarker != null) {
            homeMarker.remove();
            homeMarker = null;
        }
        if (aircraftMarker != null) {
            aircraftMarker.remove();
            aircraftMarker = null;
        }
        if (trackLine != null) {
            trackLine.remove();
            trackLine = null;
        }
        if (innerCircle != null) {
            innerCircle.remove();
            innerCircle = null;
        }
        if (outerCircle != null) {
            outerCircle.remove();
            outerCircle = null;
        }
        circles.clear();
        super.onDestroy();
    }

    /**
     * Formats with eight decimals: 22.123456789 becomes "22.12345679". String.format uses the
     * default locale, so the decimal separator follows the device language.
     */
    private synchronized String formatCoordinate(double coord) {
        StringBuilder strbuff = new StringBuilder();
        strbuff.append("%.8f");
        return String.format(strbuff.toString(), coord);
    }

    private synchronized float getMapBearing() {
        // Falls back to 0 when the map is not ready or reading the camera throws, so the icon then
        // uses the raw heading.
        float bearing = 0.0f;
        try {
            if (map != null) {
                CameraPosition cameraPosition = map.getCameraPosition();
                if (cameraPosition != null) {
                    bearing = cameraPosition.bearing;
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return bearing;
    }

    /**
     * 按当前航向显示模拟飞机图标方向（减去地图的旋转角度）
     */
    public void rotateAircraftMarker(float of) {
        if (aircraftMarker != null) {
            float mapOf = getMapBearing();
            // Negative headings are shifted into the 0 to 360 range: -90 becomes 270, and a map
            // bearing of 30 then gives a rotation of 240.
            if (of < 0) {
                of = 360 + of;
            }
            aircraftMarker.setRotation(of - mapOf);
        }
    }

    /**
     * 轨迹(路线)的标志点，设置一个透明的图标，在点击时显示Info窗口
     * 去掉默认的InfoWindow，因为需要在InfoWindow显示自定义信息（经纬度）
     */
    private Marker addInfoMarker(LatLng point) {
        if (map == null) {
            return null;
        }
        // A new ARGB_8888 bitmap starts fully transparent, so only this marker's info window is
        // visible. A vertical anchor of 4.0 puts the position four icon heights below the icon's
        // top, which lifts the icon and its popup clear of the aircraft icon.
        Bitmap markerIcon = Bitmap.createBitmap(20, 20, bitmapConfig);
        Marker marker = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(markerIcon))
                .position(point)
                .anchor(0.5f, 4.0f));

        return marker;
    }

    /**
     * 在给定经纬度显示飞机图标
     */
    private Marker addAircraftMarker(LatLng cur) {
        if (map == null) {
            return null;
        }

        // Callers change the anchor to the icon centre, so the icon rotates about the aircraft
        // position.
        Marker marker = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_fly_handpiece_location)).position(cur));
        return marker;
    }

    /**
     * 到目前为止的轨迹(路线)
     */
    private Polyline addTrackLine(List<LatLng> trackPoints) {
        if (map == null) {
            return null;
        }
        // Draws a 3-pixel line through every given point in the listed order.
        PolylineOptions polylineOptions =
                new PolylineOptions().addAll(trackPoints).color(Color.rgb(242, 188, 13)).width(3f);
        polylineOptions.pattern(patternItems);
        Polyline line = map.addPolyline(polylineOptions);
        return line;
    }

    public void updateTrack(List<LatLng> trackPoints) {
        if (null == trackPoints) {
            return;
        }

        // The first non-null list creates the polyline; later calls replace its points with the
        // whole list, so each call costs time proportional to the track length.
        if (trackLine == null) {
            trackLine = addTrackLine(trackPoints);
        } else {
            trackLine.setPoints(trackPoints);
        }
        //跟随镜头
        if (followCamera && map != null) {
            // 只移动一次镜头，之后关闭跟随
            setFollowCamera(false);
            // 改变镜头位置
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(trackPoints.get(0), 18.0f);
            map.moveCamera(cu);
        }
    }


    public void drawMission(DroneStatus droneStatus) {
        // Type 3 draws an irregular shape, type 2 a candy shape, and types 0 and 1 a circle; any
        // other value draws nothing.
        switch (droneStatus.getMissionType()) {
            case 3:
                drawShape(droneStatus, MapCallback.IRREGULAR);
                break;
            case 2:
                drawShape(droneStatus, MapCallback.CANDY);
                break;
            case 1:
            case 0:
                drawShape(droneStatus, MapCallback.CIRCLE);
                break;
            default:
                break;
        }
    }

    /**
     * 地图中要绘制形状，并将它们显示在地图上。
     */
    private void drawShape(DroneStatus droneStatus, MapCallback mapCallback) {
        // Without a drawer the call returns before caching anything, so the first status after the
        // map is ready defines the shape.
        if (shapeDrawer == null) {
            return;
        }
        // The model is filled only once; later calls skip this block and redraw the cached
        // geometry.
        if (shapeModel == null) {
            shapeModel = new ShapeModel();
            shapeModel.setCenter(new LatLng(droneStatus.getCenter().latitude, droneStatus.getCenter().longitude));

            //绘制糖果
            if (droneStatus.getMissionType() == 2) {
                //star point
                shapeModel.setPoint1(new LatLng(droneStatus.getPoint1().latitude, droneStatus.getPoint1().longitude));
                shapeModel.setPoint2(new LatLng(droneStatus.getPoint2().latitude, droneStatus.getPoint2().longitude));
                shapeModel.setPoint3(new LatLng(droneStatus.getPoint3().latitude, droneStatus.getPoint3().longitude));
                shapeModel.setPoint4(new LatLng(droneStatus.getPoint4().latitude, droneStatus.getPoint4().longitude));
                shapeModel.setPoint5(new LatLng(droneStatus.getPoint5().latitude, droneStatus.getPoint5().longitude));
                shapeModel.setPoint6(new LatLng(droneStatus.getPoint6().latitude, droneStatus.getPoint6().longitude));
                shapeModel.setStaySrc(new LatLng(droneStatus.getStaySrc().latitude, droneStatus.getStaySrc().longitude));
                shapeModel.setStayDes(new LatLng(droneStatus.getStayDes().latitude, droneStatus.getStayDes().longitude));
            } else if (droneStatus.getMissionType() == 0) {
                shapeModel.setHeightMode(droneStatus.getHeightMode());
            } else {
                // Each listed point is cast to FLatLng and copied; getPointCount bounds the loop,
                // so getPoints must hold at least that many entries.
                if (droneStatus.getPointCount() > 0 && droneStatus.getMissionType() == 3) {
                    for (int i = 0; i < droneStatus.getPointCount(); i++) {
                        LatLng trackPoint = new LatLng(((FLatLng) droneStatus.getPoints().get(i)).latitude, ((FLatLng) droneStatus.getPoints().get(i)).longitude);
                        shapeModel.getIrregularPoints().add(new LatLng(trackPoint.latitude, trackPoint.longitude));
                    }
                }
            }
            shapeModel.setMissionType(droneStatus.getMissionType());
            shapeModel.setRadius(droneStatus.getRadius());
            shapeModel.setHeight(droneStatus.getHeight());
            // The height mode is recorded for every type, and the mode passed in from drawMission
            // decides which branch below draws.
            shapeModel.setHeightMode(droneStatus.getHeightMode());
            shapeModel.setMode(mapCallback);
        }
        LatLng centerNum = shapeModel.getCenter();
        LatLng point1 = shapeModel.getPoint1();
        LatLng point2 = shapeModel.getPoint2();
        LatLng point5 = shapeModel.getPoint5();
        LatLng point6 = shapeModel.getPoint6();
        LatLng point3 = shapeModel.getPoint3();
        LatLng point4 = shapeModel.getPoint4();
        LatLng staySrc = shapeModel.getStaySrc();
        LatLng stayDes = shapeModel.getStayDes();

        //绘制糖果
        if (shapeModel.getMode() == MapCallback.CANDY) {
            // drawCandy receives the points in this fixed order, with the centre first and the
            // stay points at both ends.
            LatLng[] points = {centerNum, staySrc, point3, point5, point1, point2, point6, point4, stayDes};
            shapeDrawer.drawCandy(points);
            //绘制圆形
        } else if (shapeModel.getMode() == MapCallback.CIRCLE) {
            // Only the direction comes from the current status; centre, radius and height come
            // from the cached model.
            shapeDrawer.drawCircle(centerNum, shapeModel.getRadius(), shapeModel.getHeight(), droneStatus.getDirection());
        } else if (shapeModel.getMode() == MapCallback.IRREGULAR) {
            List<LatLng> latLngList = shapeModel.getIrregularPoints();
            // The array is sized to the list, so toArray fills it in place in list order.
            LatLng[] latLngs = new LatLng[latLngList.size()];
            latLngList.toArray(latLngs);
            shapeDrawer.drawIrregular(latLngs, shapeModel.getHeightMode());
        }
    }

    public List<LatLng> getTrackPoints() {
        // Created lazily on first use and shared by every later location update.
        if (trackPoints == null) {
            trackPoints = new LinkedList<LatLng>();
        }
        return trackPoints;
    }

    /**
     * 更新飞机图标，标签位置，轨迹
     */
    public void updateAircraftLocation(AircraftLocation location) {
        LatLng curPoint = new LatLng(location.getLatitude(), location.getLongitude());
        // 更新记录
        List<LatLng> tps = getTrackPoints();
        // LatLng compares exact coordinates, so a repeated fix at the same spot, such as while
        // hovering, adds nothing. The scan covers the whole list on each call.
        if (!tps.contains(curPoint)) {
            tps.add(curPoint);
        }
        // 更新飞机当前位置和方向
        if (aircraftMarker == null) {
            // The first fix only creates the icon, without rotation; the heading is applied from
            // the second fix on.
            aircraftMarker = addAircraftMarker(curPoint);
            if (aircraftMarker != null) {
                aircraftMarker.setAnchor(0.5f, 0.5f);
            }
        } else {
            rotateAircraftMarker(location.getHeading());
            aircraftMarker.setPosition(curPoint);
        }
        String curLatLat = formatCoordinate(curPoint.latitude);
        String curLng = formatCoordinate(curPoint.longitude);
        // 更新线段显示
        if (infoMarker == null) {
            // The first fix creates the transparent marker without a title; the coordinate title
            // and popup appear from the next fix on, joined by a full-width comma.
            infoMarker = addInfoMarker(curPoint);
        } else {
            infoMarker.setPosition(curPoint);
            infoMarker.setTitle(curLatLat + "，" + curLng);
            //显示信息
            infoMarker.showInfoWindow();
        }
        // The list always holds at least the current point, so the camera move in updateTrack has
        // a first point to use.
        updateTrack(tps);
    }

    public void updateHomeLocation(HomeLocation location) {
        LatLng curPoint = new LatLng(location.getLatitude(), location.getLongitude());
        // If the map is not ready nothing is created, and the next call tries again.
        if (homeMarker == null) {
            if (map != null) {
                homeMarker = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.home_point)).position(curPoint));
            }
        } else {
            homeMarker.setPosition(curPoint);
        }
    }

    /**
     * Draws a position and track supplied by the caller instead of the shared list; curTracks is
     * not added to trackPoints. The coordinate title goes on the aircraft marker itself, and its
     * popup is reopened on every call.
     */
    public void updateTarget(LatLng position, List<LatLng> curTracks) {
        if (position == null || curTracks == null) {
            return;
        }
        // 更新飞机当前位置和方向
        if (aircraftMarker != null) {
            aircraftMarker.setPosition(position);
        } else {
            aircraftMarker = addAircraftMarker(position);
            if (aircraftMarker != null) {
                aircraftMarker.setAnchor(0.5f, 0.5f);
            }
        }
        if (aircraftMarker != null) {
            String curLatLat = formatCoordinate(position.latitude);
            String curLng = formatCoordinate(position.longitude);
            aircraftMarker.setTitle(curLatLat + "，" + curLng);
            //显示标签
            aircraftMarker.showInfoWindow();
        }
        updateTrack(curTracks);
    }

    public void setFollowCamera(boolean followCamera) {
        this.followCamera = followCamera;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            // Stored before initMap, which reads the field directly.
            map = googleMap;
            initMap();
        }
    }

    private void initMap() {
        // Each initialisation writes normal back to preferences, so an earlier toggle is not
        // restored and the next toggleMapType switches to satellite.
        int type = GoogleMap.MAP_TYPE_NORMAL;
        preferences.edit().putInt("DroneMapType", type).commit();
        map.setMapType(type);
        //位图配置
        bitmapConfig = Bitmap.Config.ARGB_8888;
        if (null != mapTypeListener) {
            // Reports the type now in effect so the host can refresh whatever shows it.
            mapTypeListener.update(map.getMapType());
        }
        //地图设置
        map.getUiSettings().setCompassEnabled(false);
        //没有交通
        map.setTrafficEnabled(false);
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        // Tapping the map closes an open info window, so this listener reopens the coordinate
        // popup of the info marker.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (infoMarker != null) {
                    infoMarker.showInfoWindow();    //点击显示标签
                }
            }
        });
        // Routes every marker popup through getInfoWindow.
        map.setInfoWindowAdapter(this);
        // From here drawShape stops returning early, and the first DroneStatus that reaches it
        // becomes the cached shape.
        shapeDrawer = new ShapeDrawer(map);
    }

}
