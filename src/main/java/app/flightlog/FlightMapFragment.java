/*
 * Map fragment that shows a flight on Google Maps: a home marker, an aircraft marker rotated to
 * its heading, a dashed path of visited points, a coordinate info window and a planned flight
 * shape. The map arrives asynchronously. onCreateView requests it, and onMapReady stores it and
 * runs initMap. Until then the methods that add or change map objects return null or do nothing,
 * because map and shapeRenderer are still null. Position updates enter through onAircraftLocation
 * or updateDronePosition, and both end in setPathPoints, which also centres the camera once while
 * followCamera is set. The host activity must implement ValueCallback and is told the map type
 * after set-up.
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

import com.briritor.app.x8s21.R;
import com.briritor.x8sdk.entity.FLatLng;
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

import app.flow.ValueCallback;
import app.midaro.flymode.TrackShape;
import map.shapes.GoogleShapeData;
import map.shapes.GoogleShapeLayer;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import flightdata.AircraftLocation;
import flightdata.DroneStatus;
import flightdata.HomeLocation;

public class FlightMapFragment extends SupportMapFragment implements GoogleMap.InfoWindowAdapter, OnMapReadyCallback {
    /**
     * A 20-pixel gap then a 20-pixel dash, repeated along the flight path polyline.
     */
    private static final PatternItem dashItem = new Dash(20);
    private static final PatternItem gapItem = new Gap(20);
    private static final List<PatternItem> dashGapPattern = Arrays.asList(new PatternItem[]{gapItem, dashItem});
    /**
     * Null until onMapReady; the methods that add or move map objects check it first.
     */
    protected GoogleMap map;
    private SharedPreferences prefs;
    private ValueCallback mapListener;
    private Marker homeMarker;
    private Marker droneMarker;
    /**
     * Blank marker whose only role is to carry the coordinate text in its info window.
     */
    private Marker coordMarker;
    private Polyline flightPath;
    /**
     * Created in initMap, so drawPlan draws nothing before the map is ready.
     */
    private GoogleShapeLayer shapeRenderer;
    /**
     * Built on the first drawPlan call and reused on every later call.
     */
    private GoogleShapeData plannedShape;
    private Circle outerCircle;
    private Circle innerCircle;
    /**
     * Created lazily by getPathPoints; volatile makes the reference, not the list contents,
     * visible across threads.
     */
    private volatile List<LatLng> pathPoints;
    /**
     * Set in initMap right after map is assigned, so addBlankMarker, which needs a non-null map,
     * finds it set.
     */
    private Bitmap.Config bitmapConfig;
    /**
     * While true, the next setPathPoints call jumps the camera to the path's first point and then
     * clears it.
     */
    private boolean followCamera = true;
    private List<Circle> circles = new CopyOnWriteArrayList();

    /**
     * Uses an empty 20x20 bitmap as the icon; an anchor of (0.5, 4.0) puts the position four icon
     * heights below the icon's top, lifting the icon and its info window above the aircraft
     * marker.
     */
    private Marker addBlankMarker(LatLng latLng) {
        if (this.map == null) {
            return null;
        }
        return this.map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(20, 20, this.bitmapConfig))).position(latLng).anchor(0.5f, 4.0f));
    }

    /**
     * Returns 0 when the map or camera position is missing or the call throws, so rotation then
     * treats the map as north-up.
     */
    private synchronized float getCameraBearing() {
        try {
            if (this.map != null) {
                CameraPosition cameraPosition = this.map.getCameraPosition();
                if (cameraPosition != null) {
                    return cameraPosition.bearing;
                }
            }
        } catch (Exception e) {
        }
        return 0.0f;
    }

    private Marker addLocationMarker(LatLng latLng) {
        if (this.map == null) {
            return null;
        }
        return this.map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_fly_handpiece_location)).position(latLng));
    }

    /**
     * Draws the points as a dashed yellow 3-pixel line; later point changes go through setPoints
     * on the returned polyline.
     */
    private Polyline addPath(List<LatLng> list) {
        if (this.map == null) {
            return null;
        }
        PolylineOptions width = new PolylineOptions().addAll(list).color(Color.rgb(242, 188, 13)).width(3.0f);
        width.pattern(dashGapPattern);
        return this.map.addPolyline(width);
    }

    /**
     * Only the first call reads geometry from droneStatus. After that the cached plannedShape is
     * redrawn, and later statuses only supply circleOption for circles. Index 2 copies the eight
     * outline points, and index 3 copies the point list when it is non-empty. Every index sets
     * radius, index, mode, colour and style.
     */
    private void drawPlan(DroneStatus droneStatus, TrackShape trackShape) {
        if (this.shapeRenderer != null) {
            if (this.plannedShape == null) {
                this.plannedShape = new GoogleShapeData();
                this.plannedShape.setOrigin(new LatLng(droneStatus.getOrigin().latitude, droneStatus.getOrigin().longitude));
                if (droneStatus.getIndex() == 2) {
                    this.plannedShape.setStartPoint(new LatLng(droneStatus.getStartPoint().latitude, droneStatus.getStartPoint().longitude));
                    this.plannedShape.setEndPoint(new LatLng(droneStatus.getEndPoint().latitude, droneStatus.getEndPoint().longitude));
                    this.plannedShape.setPointF(new LatLng(droneStatus.getPointF().latitude, droneStatus.getPointF().longitude));
                    this.plannedShape.setPointG(new LatLng(droneStatus.getPointG().latitude, droneStatus.getPointG().longitude));
                    this.plannedShape.setPointD(new LatLng(droneStatus.getPointD().latitude, droneStatus.getPointD().longitude));
                    this.plannedShape.setPointE(new LatLng(droneStatus.getPointE().latitude, droneStatus.getPointE().longitude));
                    this.plannedShape.setPointH(new LatLng(droneStatus.getPointH().latitude, droneStatus.getPointH().longitude));
                    this.plannedShape.setPointI(new LatLng(droneStatus.getPointI().latitude, droneStatus.getPointI().longitude));
                } else if (droneStatus.getIndex() == 0) {
                    this.plannedShape.setRadius(droneStatus.getRadius());
                } else if (droneStatus.getPointCount() > 0 && droneStatus.getIndex() == 3) {
                    this.plannedShape.getPoints().clear();
                    for (int i = 0; i < droneStatus.getPointCount(); i++) {
                        LatLng latLng = new LatLng(((FLatLng) droneStatus.getPoints().get(i)).latitude, ((FLatLng) droneStatus.getPoints().get(i)).longitude);
                        this.plannedShape.getPoints().add(new LatLng(latLng.latitude, latLng.longitude));
                    }
                }
                this.plannedShape.setIndex(droneStatus.getIndex());
                this.plannedShape.setMode(droneStatus.getMode());
                this.plannedShape.setColor(droneStatus.getColor());
                this.plannedShape.setRadius(droneStatus.getRadius());
                this.plannedShape.setStyle(trackShape);
            }
            LatLng origin = this.plannedShape.getOrigin();
            LatLng startPoint = this.plannedShape.getStartPoint();
            LatLng endPoint = this.plannedShape.getEndPoint();
            LatLng pointD = this.plannedShape.getPointD();
            LatLng pointE = this.plannedShape.getPointE();
            LatLng pointF = this.plannedShape.getPointF();
            LatLng pointG = this.plannedShape.getPointG();
            LatLng pointH = this.plannedShape.getPointH();
            LatLng pointI = this.plannedShape.getPointI();
            // The candy outline is passed as origin, H, F, D, start, end, E, G, I; keep this order
            // when editing, since it is the polygon's vertex sequence.
            if (this.plannedShape.getStyle() == TrackShape.CANDY) {
                this.shapeRenderer.addHoledPolygon(new LatLng[]{origin, pointH, pointF, pointD, startPoint, endPoint, pointE, pointG, pointI});
            } else if (this.plannedShape.getStyle() == TrackShape.CIRCLE) {
                this.shapeRenderer.addHoledCircle(origin, this.plannedShape.getRadius(), this.plannedShape.getColor(), droneStatus.getCircleOption());
            } else if (this.plannedShape.getStyle() == TrackShape.IRREGULAR) {
                // The irregular shape's copied points are turned into an array for addPolygon,
                // with filling taken from isFilled.
                List points = this.plannedShape.getPoints();
                LatLng[] latLngArr = new LatLng[points.size()];
                points.toArray(latLngArr);
                this.shapeRenderer.addPolygon(latLngArr, this.plannedShape.isFilled());
            }
        }
    }

    /**
     * Runs once the map exists. It forces map type 1 (normal) in both the preferences and the map,
     * so a type chosen with toggleMapType does not survive a new map set-up. It then reports the
     * type to the activity, turns off compass, traffic, zoom controls and tilt, and routes info
     * windows through this fragment.
     */
    private void initMap() {
        this.prefs.edit().putInt("DroneMapType", 1).commit();
        this.map.setMapType(1);
        this.bitmapConfig = Bitmap.Config.ARGB_8888;
        if (this.mapListener != null) {
            this.mapListener.update(Integer.valueOf(this.map.getMapType()));
        }
        this.map.getUiSettings().setCompassEnabled(false);
        this.map.setTrafficEnabled(false);
        UiSettings uiSettings = this.map.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        // A tap on the map reopens the coordinate info window, keeping the position text on
        // screen.
        this.map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            public void onMapClick(LatLng latLng) {
                if (FlightMapFragment.this.coordMarker != null) {
                    FlightMapFragment.this.coordMarker.showInfoWindow();
                }
            }
        });
        this.map.setInfoWindowAdapter(this);
        this.shapeRenderer = new GoogleShapeLayer(this.map);
    }

    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Every marker's info window uses the custom layout, with the marker title as its only text;
     * since this never returns null, getInfoContents is not consulted.
     */
    public View getInfoWindow(Marker marker) {
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.x8s21_play_back_inforwindow, null);
        ((TextView) inflate.findViewById(R.id.drone_location)).setText(marker.getTitle());
        return inflate;
    }

    /**
     * The host activity must implement ValueCallback or this cast throws ClassCastException.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mapListener = (ValueCallback) activity;
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View onCreateView = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        getMapAsync(this);
        return onCreateView;
    }

    /**
     * Removes the home and aircraft markers, the path and both circles from the map and drops the
     * listener before the superclass tears down.
     */
    public void onDestroy() {
        if (this.mapListener != null) {
            this.mapListener = null;
        }
        if (this.homeMarker != null) {
            this.homeMarker.remove();
            this.homeMarker = null;
        }
        if (this.droneMarker != null) {
            this.droneMarker.remove();
            this.droneMarker = null;
        }
        if (this.flightPath != null) {
            this.flightPath.remove();
            this.flightPath = null;
        }
        if (this.outerCircle != null) {
            this.outerCircle.remove();
            this.outerCircle = null;
        }
        if (this.innerCircle != null) {
            this.innerCircle.remove();
            this.innerCircle = null;
        }
        this.circles.clear();
        super.onDestroy();
    }

    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            this.map = googleMap;
            initMap();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Maps the status index to a shape: 0 and 1 draw a circle, 2 the candy outline, 3 an irregular
     * polygon; any other index draws nothing.
     */
    public void drawPlanByType(DroneStatus droneStatus) {
        switch (droneStatus.getIndex()) {
            case 0:
            case 1:
                drawPlan(droneStatus, TrackShape.CIRCLE);
                return;
            case 2:
                drawPlan(droneStatus, TrackShape.CANDY);
                return;
            case 3:
                drawPlan(droneStatus, TrackShape.IRREGULAR);
                return;
            default:
                return;
        }
    }

    /**
     * Returns the same list after the first call, so callers edit the shared path directly.
     */
    public List<LatLng> getPathPoints() {
        if (this.pathPoints == null) {
            this.pathPoints = new LinkedList();
        }
        return this.pathPoints;
    }

    /**
     * A point is added only if it is not already in the path, so returning to an exact earlier
     * coordinate adds no vertex. The first call creates both markers without heading or title.
     * From the second call on, the aircraft marker is rotated and moved, and the coordinate marker
     * gets a title such as "1.50000000，2.25000000" and shows it.
     */
    public void onAircraftLocation(AircraftLocation location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        List pathPoints = getPathPoints();
        if (!pathPoints.contains(latLng)) {
            pathPoints.add(latLng);
        }
        if (this.droneMarker == null) {
            this.droneMarker = addLocationMarker(latLng);
            if (this.droneMarker != null) {
                this.droneMarker.setAnchor(0.5f, 0.5f);
            }
        } else {
            setDroneHeading(location.getHeading());
            this.droneMarker.setPosition(latLng);
        }
        String formatCoordinate = formatCoordinate(latLng.latitude);
        String formatCoordinate2 = formatCoordinate(latLng.longitude);
        if (this.coordMarker == null) {
            this.coordMarker = addBlankMarker(latLng);
        } else {
            this.coordMarker.setPosition(latLng);
            this.coordMarker.setTitle(formatCoordinate + "，" + formatCoordinate2);
            this.coordMarker.showInfoWindow();
        }
        setPathPoints(pathPoints);
    }

    /**
     * Negative headings are shifted into 0 to 360, then the camera bearing is subtracted so the
     * icon keeps the aircraft's direction on a rotated map. Example: heading -30 with bearing 45
     * becomes 330, giving rotation 285.
     */
    public void setDroneHeading(float heading) {
        if (this.droneMarker != null) {
            float cameraBearing = getCameraBearing();
            if (heading < 0.0f) {
                heading += 360.0f;
            }
            this.droneMarker.setRotation(heading - cameraBearing);
        }
    }

    public void setFollowCamera(boolean followCamera) {
        this.followCamera = followCamera;
    }

    /**
     * A null list is ignored. While following is on, the list must be non-empty, since the camera
     * moves to list.get(0) at zoom 18. Following is then switched off, so this happens once until
     * setFollowCamera(true).
     */
    public void setPathPoints(List<LatLng> list) {
        if (list != null) {
            if (this.flightPath == null) {
                this.flightPath = addPath(list);
            } else {
                this.flightPath.setPoints(list);
            }
            if (this.followCamera && this.map != null) {
                setFollowCamera(false);
                this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(list.get(0), 18.0f));
            }
        }
    }

    /**
     * Before the map is ready no home marker is made; the first call after that creates it.
     */
    public void updateHomePoint(HomeLocation homeLocation) {
        LatLng latLng = new LatLng(homeLocation.getLatitude(), homeLocation.getLongitude());
        if (this.homeMarker == null) {
            if (this.map != null) {
                this.homeMarker = this.map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.home_point)).position(latLng));
            }
        } else {
            this.homeMarker.setPosition(latLng);
        }
    }

    /**
     * Unlike onAircraftLocation, the caller supplies the whole path, the aircraft marker itself
     * carries the coordinate title and window, and no heading is applied; a null position or list
     * is ignored.
     */
    public void updateDronePosition(LatLng latLng, List<LatLng> list) {
        if (latLng != null && list != null) {
            if (this.droneMarker != null) {
                this.droneMarker.setPosition(latLng);
            } else {
                this.droneMarker = addLocationMarker(latLng);
                if (this.droneMarker != null) {
                    this.droneMarker.setAnchor(0.5f, 0.5f);
                }
            }
            if (this.droneMarker != null) {
                String formatCoordinate = formatCoordinate(latLng.latitude);
                String formatCoordinate2 = formatCoordinate(latLng.longitude);
                this.droneMarker.setTitle(formatCoordinate + "，" + formatCoordinate2);
                this.droneMarker.showInfoWindow();
            }
            setPathPoints(list);
        }
    }

    /**
     * Eight decimal places in the default locale, so the decimal separator follows the device
     * settings.
     */
    private synchronized String formatCoordinate(double coordinate) {
        return String.format("%.8f", new Object[]{Double.valueOf(coordinate)});
    }

    /**
     * Chooses the new type from the stored value, not the map's: 1 becomes 2 (satellite), and any
     * other value becomes 1 (normal). It saves the choice, applies it when the map exists and
     * returns it.
     */
    public int toggleMapType() {
        int i = this.prefs.getInt("DroneMapType", 1) == 1 ? 2 : 1;
        this.prefs.edit().putInt("DroneMapType", i).commit();
        if (this.map != null) {
            this.map.setMapType(i);
        }
        return i;
    }
}
