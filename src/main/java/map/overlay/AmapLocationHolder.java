package map.overlay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.briritor.x8sdk.entity.FLatLng;

import java.util.ArrayList;
import java.util.List;

import app.mapbase.BaseMapView;
import v6.CoordinateConverter;

/**
 * The AMap map's own markers: the aircraft (turned to its heading) with its flown track, home
 * with its distance-limit circle, the phone, and the target tapped on the map. Positions are in
 * the map's GCJ-02. The overlays read the aircraft and home positions from here.
 */
public class AmapLocationHolder implements CameraMainController, LocationListener {

    /** The phone's last position (GCJ-02), for A-GPS uploads; null until known. */
    public static volatile LatLng currentLocation;
    /** Accuracy in metres of the phone's last fix. */
    private float accuracy;

    private final AMap map;
    private final Context context;
    private Marker droneMarker;
    /** A drawable for the aircraft marker, 0 for the arrow. */
    private int droneIcon;
    private Marker homeMarker;
    private Marker phoneMarker;
    private Marker targetMarker;
    private Polyline targetLine;
    private Circle radiusCircle;
    private Circle accuracyCircle;
    private Polyline route;
    private boolean drawing = true;
    private float heading;
    private float deviceAngle;
    /** Set by setUp: the map moves to each fix with the phone's dot until the user moves it. */
    private boolean following;

    public AmapLocationHolder(Context context, AMap map) {
        this.map = map;
        this.context = context;
    }

    /** Map taps go to the listener (the map view). */
    public void init(final BaseMapView.MapListener listener) {
        map.setOnMapClickListener(point -> listener.onMapTap(point.latitude, point.longitude));
    }

    /** Each fix moves the map there with the dot; once the user moves the map, only the dot moves. */
    public void setUp() {
        following = true;
        map.setOnMapTouchListener(event -> following &= event.getActionMasked() != MotionEvent.ACTION_MOVE);
    }

    /** The aircraft has moved: its marker follows, turned to the last heading. */
    public void showDrone(double latitude, double longitude) {
        LatLng position = new LatLng(latitude, longitude);
        if (droneMarker == null) {
            droneMarker = map.addMarker(new MarkerOptions().position(position).icon(droneIcon != 0 ? BitmapDescriptorFactory.fromResource(droneIcon) : arrow(Color.rgb(255, 152, 0))).anchor(0.5f, 0.5f).setFlat(true).rotateAngle(-heading).zIndex(10));
        } else {
            droneMarker.setPosition(position);
        }
        refreshMarkers();
    }

    /** The aircraft marker from now on shows this drawable instead of the arrow. */
    public void setDroneIcon(int iconRes) {
        this.droneIcon = iconRes;
        if (droneMarker != null) {
            droneMarker.setIcon(iconRes != 0 ? BitmapDescriptorFactory.fromResource(iconRes) : arrow(Color.rgb(255, 152, 0)));
        }
    }

    /** The aircraft's position is no longer valid: its marker goes. */
    public void hideDrone() {
        if (droneMarker != null) {
            droneMarker.remove();
            droneMarker = null;
        }
        refreshMarkers();
    }

    public void setRotation(float heading) {
        this.heading = heading;
        if (droneMarker != null) {
            droneMarker.setRotateAngle(-heading);
        }
    }

    public void setHome(double latitude, double longitude) {
        LatLng position = new LatLng(latitude, longitude);
        if (homeMarker == null) {
            homeMarker = map.addMarker(new MarkerOptions().position(position).icon(dot(Color.rgb(76, 175, 80), "H")).anchor(0.5f, 0.5f));
        } else {
            homeMarker.setPosition(position);
        }
        if (radiusCircle != null) {
            radiusCircle.setCenter(position);
        }
    }

    /** The distance limit round home, in metres. */
    public void setScale(float radius) {
        LatLng home = getHomeLatLng();
        if (home == null) {
            return;
        }
        if (radiusCircle == null) {
            radiusCircle = map.addCircle(new CircleOptions().center(home).radius(radius).strokeColor(Color.rgb(255, 193, 7)).strokeWidth(2f).fillColor(0x10FFC107));
        } else {
            radiusCircle.setRadius(radius);
        }
    }

    public void setDeviceAngle(float angle) {
        deviceAngle = angle;
        if (phoneMarker != null) {
            phoneMarker.setRotateAngle(-angle);
        }
    }

    /** Adds a position to the aircraft's flown track while drawing is on. */
    public void addRoutePoint(double latitude, double longitude) {
        if (!drawing) {
            return;
        }
        LatLng position = new LatLng(latitude, longitude);
        if (route == null) {
            route = map.addPolyline(new PolylineOptions().add(position).color(Color.rgb(242, 188, 13)).width(3f));
        } else {
            List<LatLng> track = route.getPoints();
            track.add(position);
            route.setPoints(track);
        }
    }

    public Polyline getTrackPoint() {
        return route;
    }

    /** Stops adding to the track; the track stays shown. */
    public void refresh() {
        drawing = false;
    }

    /** Clears the track and starts a new one. */
    public void startTracking() {
        if (route != null) {
            route.remove();
            route = null;
        }
        drawing = true;
    }

    /** The point tapped on the map: the target, joined to the aircraft by a line. */
    public void onMapTap(LatLng point) {
        if (targetMarker == null) {
            targetMarker = map.addMarker(new MarkerOptions().position(point).icon(dot(Color.rgb(33, 150, 243), null)).anchor(0.5f, 0.5f));
        } else {
            targetMarker.setPosition(point);
        }
    }

    public LatLng getCenterLatLng() {
        return targetMarker != null ? targetMarker.getPosition() : null;
    }

    /** Redraws the line from the aircraft to the target. */
    public void refreshMarkers() {
        LatLng drone = getDroneLatLng();
        if (targetMarker == null || drone == null) {
            onOverlaysCleared();
            return;
        }
        List<LatLng> line = new ArrayList<>();
        line.add(drone);
        line.add(targetMarker.getPosition());
        if (targetLine == null) {
            targetLine = map.addPolyline(new PolylineOptions().addAll(line).color(Color.WHITE).width(2f));
        } else {
            targetLine.setPoints(line);
        }
    }

    /** The follow overlays have cleared their target: the line to it goes too. */
    public void onOverlaysCleared() {
        if (targetLine != null) {
            targetLine.remove();
            targetLine = null;
        }
    }

    /** Removes the target. */
    public void clear() {
        if (targetMarker != null) {
            targetMarker.remove();
            targetMarker = null;
        }
        onOverlaysCleared();
    }

    /** The camera's zoom level. */
    public float getZoom() {
        return map.getCameraPosition().zoom;
    }

    @Override
    public LatLng getDroneLatLng() {
        return droneMarker != null ? droneMarker.getPosition() : null;
    }

    @Override
    public LatLng getHomeLatLng() {
        return homeMarker != null ? homeMarker.getPosition() : null;
    }

    public float getAccuracy() {
        return accuracy;
    }

    /** The phone's position as {latitude, longitude}, or null. */
    public double[] getCenterArray() {
        LatLng phone = currentLocation;
        return phone != null ? new double[]{phone.latitude, phone.longitude} : null;
    }

    /** Starts following the phone's position (with location permission). */
    @SuppressLint("MissingPermission")
    public void resume() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        for (String provider : manager.getProviders(true)) {
            manager.requestLocationUpdates(provider, 1000L, 1f, this);
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                onLocationChanged(last);
            }
        }
    }

    public void pause() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        accuracy = location.getAccuracy();
        FLatLng gcj = CoordinateConverter.wgsToGcj(location.getLatitude(), location.getLongitude());
        updateLocation(new LatLng(gcj.latitude, gcj.longitude));
    }

    /** The phone's position. */
    public void updateLocation(LatLng position) {
        currentLocation = position;
        if (phoneMarker == null) {
            phoneMarker = map.addMarker(new MarkerOptions().position(position).icon(arrow(Color.rgb(33, 150, 243))).anchor(0.5f, 0.5f).setFlat(true).rotateAngle(-deviceAngle));
        } else {
            phoneMarker.setPosition(position);
        }
        if (following) {
            resetView();
        }
    }

    /** The phone's fix: accuracy in metres shown as a circle round it, and its heading. */
    public void updateAccuracy(double accuracy, double heading, int satelliteCount) {
        this.accuracy = (float) accuracy;
        setDeviceAngle((float) heading);
        LatLng phone = currentLocation;
        if (phone == null) {
            return;
        }
        if (accuracyCircle == null) {
            accuracyCircle = map.addCircle(new CircleOptions().center(phone).radius(accuracy).strokeColor(Color.rgb(33, 150, 243)).strokeWidth(1f).fillColor(0x202196F3));
        } else {
            accuracyCircle.setCenter(phone);
            accuracyCircle.setRadius(accuracy);
        }
    }

    /** Puts the camera on the phone, or on home, at zoom 17. */
    public void resetView() {
        LatLng target = currentLocation != null ? currentLocation : getHomeLatLng();
        if (target != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 17f));
        }
    }

    public void destroy() {
        pause();
        map.clear();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /** An arrow pointing up (north before rotation). */
    static BitmapDescriptor arrow(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        Path path = new Path();
        path.moveTo(20, 2);
        path.lineTo(36, 36);
        path.lineTo(20, 28);
        path.lineTo(4, 36);
        path.close();
        new Canvas(bitmap).drawPath(path, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /** A filled circle with an optional letter or number on it. */
    static BitmapDescriptor dot(int color, String text) {
        Bitmap bitmap = Bitmap.createBitmap(36, 36, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(18, 18, 16, paint);
        if (text != null) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(20);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, 18, 25, paint);
        }
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
