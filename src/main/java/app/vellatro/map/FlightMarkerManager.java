package app.vellatro.map;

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

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import app.mapbase.BaseMapView;

/**
 * The Google map's own markers: the aircraft (turned to its heading) with its flown track, home
 * with its distance-limit circle, the phone from the location service, the target tapped on the
 * map and the points picked off it. The overlays read the aircraft and home positions from here.
 */
public class FlightMarkerManager implements LocationListener {

    /** The phone's last position, for A-GPS uploads; null until known. */
    public static volatile LatLng currentLocation;
    /** Accuracy in metres of the phone's last fix. */
    private float accuracy;

    private final GoogleMap map;
    private final Context context;
    private Marker droneMarker;
    /** A drawable for the aircraft marker, 0 for the arrow. */
    private int droneIcon;
    private Marker homeMarker;
    private Marker phoneMarker;
    private Marker targetMarker;
    private Polyline targetLine;
    private Circle radiusCircle;
    private Polyline route;
    private boolean drawing = true;
    private final List<Marker> points = new ArrayList<>();
    private float heading;
    private float deviceAngle;

    public FlightMarkerManager(GoogleMap map, Context context) {
        this.map = map;
        this.context = context;
    }

    /** Map taps go to the listener (the map view). */
    public void setMapListener(final BaseMapView.MapListener listener) {
        map.setOnMapClickListener(point -> listener.onMapTap(point.latitude, point.longitude));
    }

    /** The aircraft has moved: its marker follows, turned to the last heading. */
    public void movePoint(double latitude, double longitude) {
        LatLng position = new LatLng(latitude, longitude);
        if (droneMarker == null) {
            droneMarker = map.addMarker(new MarkerOptions().position(position).icon(droneIcon != 0 ? BitmapDescriptorFactory.fromResource(droneIcon) : arrow(Color.rgb(255, 152, 0))).anchor(0.5f, 0.5f).flat(true).rotation(heading).zIndex(10));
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
    public void resetPoint() {
        if (droneMarker != null) {
            droneMarker.remove();
            droneMarker = null;
        }
        refreshMarkers();
    }

    public void setHeading(float heading) {
        this.heading = heading;
        if (droneMarker != null) {
            droneMarker.setRotation(heading);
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
    public void setRadius(float radius) {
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
            phoneMarker.setRotation(angle);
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

    public Polyline getRoute() {
        return route;
    }

    /** Stops adding to the track; the track stays shown. */
    public void stopDrawing() {
        drawing = false;
    }

    /** Clears the track and starts a new one. */
    public void resetRoute() {
        if (route != null) {
            route.remove();
            route = null;
        }
        drawing = true;
    }

    /** The point tapped on the map: the target, joined to the aircraft by a line. */
    public void markPoint(LatLng point) {
        if (targetMarker == null) {
            targetMarker = map.addMarker(new MarkerOptions().position(point).icon(dot(Color.rgb(33, 150, 243), null)).anchor(0.5f, 0.5f));
        } else {
            targetMarker.setPosition(point);
        }
    }

    public LatLng getTargetPoint() {
        return targetMarker != null ? targetMarker.getPosition() : null;
    }

    /** Redraws the line from the aircraft to the target. */
    public void refreshMarkers() {
        LatLng drone = getAircraftLatLng();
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

    /** Adds a point picked off the map (a list or the video); the points are numbered in order. */
    public void selectPoint(LatLng point) {
        points.add(map.addMarker(new MarkerOptions().position(point).icon(dot(Color.rgb(156, 39, 176), String.valueOf(points.size() + 1))).anchor(0.5f, 0.5f)));
    }

    public void updatePoint(LatLng point, int index) {
        if (index >= 0 && index < points.size()) {
            points.get(index).setPosition(point);
        }
    }

    /** Removes the marked points and the target. */
    public void clearPoints() {
        for (Marker marker : points) {
            marker.remove();
        }
        points.clear();
        if (targetMarker != null) {
            targetMarker.remove();
            targetMarker = null;
        }
        onOverlaysCleared();
    }

    /** The camera's zoom level. */
    public float getRatio() {
        return map.getCameraPosition().zoom;
    }

    public LatLng getAircraftLatLng() {
        return droneMarker != null ? droneMarker.getPosition() : null;
    }

    public LatLng getHomeLatLng() {
        return homeMarker != null ? homeMarker.getPosition() : null;
    }

    public float getAccuracy() {
        return accuracy;
    }

    /** The phone's position as {latitude, longitude}, or null. */
    public double[] getCurrentPoint() {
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
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        currentLocation = position;
        accuracy = location.getAccuracy();
        if (phoneMarker == null) {
            phoneMarker = map.addMarker(new MarkerOptions().position(position).icon(arrow(Color.rgb(33, 150, 243))).anchor(0.5f, 0.5f).flat(true).rotation(deviceAngle));
        } else {
            phoneMarker.setPosition(position);
        }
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
