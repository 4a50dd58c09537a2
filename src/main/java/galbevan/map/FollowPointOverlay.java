/*
 * Lets the user pick a follow point by tapping a Google map. A tap within 1000 m of home places or
 * moves a single marker and draws a two-point, patterned line from it to the aircraft's current
 * position. Zoom, heading and distance live in a FollowState that is attached to the marker as its
 * tag. That state is created together with the marker and nulled together with it, so setZoom,
 * start and getCurrentPoint depend on showMarker having run. refreshOverlay registers the map
 * click listeners and recycle removes them.
 */
package galbevan.map;

import android.content.Context;
import android.widget.Toast;

import app.aircraft.DroneManager;
import app.base2.ZoomController;
import app.flight.map.MapLayerBase;
import app.flight.map.PointMapLayer;
import app.geo.GoogleGeoUtil;
import app.util.ToastUtil;

import marker.MarkerIconFactory;

import com.briritor.app.x8s.R;
import com.briritor.x8sdk.entity.FLatLng;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import v6.CoordinateConverter;

import format.DistanceFormatter;

import follow.FollowState;

public class FollowPointOverlay extends PointMapLayer implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {


    private GoogleMap map;
    private Context context;
    private AircraftDataSource dataSource;
    private Marker marker;
    private Circle circle;
    private Polyline routeLine;
    private ZoomController zoomController;
    private FollowState followState;

    private List<LatLng> routePoints = new ArrayList<>();
    /**
     * Set true by showMarker and false by finish and stop; refreshRoute redraws only while it is
     * true.
     */
    boolean following;

    public FollowPointOverlay(Context context, GoogleMap map, AircraftDataSource dataSource2) {
        this.context = context;
        this.map = map;
        this.dataSource = dataSource2;

    }

    /**
     * Besides the marker, clearOverlays also drops the circle, line, points and follow state and
     * resets the data source.
     */
    private void removeMarker() {
        if (marker != null) {
            marker.remove();
            marker = null;
        }
        clearOverlays();
    }

    private void addMapListeners() {
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);
    }

    @Override
    public void refreshOverlay() {
        addMapListeners();
    }

    @Override
    public void recycle() {
        map.setOnMapClickListener(null);
        map.setOnMarkerClickListener(null);
    }

    @Override
    public void setTask(ZoomController task) {
        this.zoomController = task;
    }

    @Override
    public void finish() {
        following = false;
    }

    @Override
    public void setZoom(float zoom) {
    	// A non-null marker implies a non-null followState, since both are created in showMarker
    	// and cleared in clearOverlays.
    	if (marker == null)
			return;
        followState.zoom = zoom;

        MarkerIconFactory markerIconFactory = new MarkerIconFactory();
        // The icon reflects whether the follow state is active and is redrawn with the new zoom
        // and current heading.
        int newResId = followState.active ? R.drawable.x8_img_ai_follow_point
                : R.drawable.x8_img_ai_follow_point2;
        BitmapDescriptor image = markerIconFactory.createIcon(
                context, newResId, followState.zoom,
                followState.heading);
        marker.setIcon(image);
    }

    @Override
    public void start() {
		if (null != marker) {
			LatLng currentPos = dataSource
					.getCurrentLatLng();

			// Stores the metre distance from the marker to the aircraft's current position.
			float remoteDistance = (float) GoogleGeoUtil.distanceOf(
					marker.getPosition(), currentPos).getMeters();

            followState.distance=remoteDistance;
		}
    }

    @Override
    public void stop() {
        removeMarker();
        following = false;
    }

    @Override
    public FollowState getCurrentPoint() {
        if (marker != null) {
            // Converts the marker position with CoordinateConverter.gcjToWgs before returning it;
            // with no marker the returned state is null.
            FLatLng fLatLng = CoordinateConverter.gcjToWgs(marker.getPosition().latitude, marker.getPosition().longitude);
            followState.longitude = fLatLng.longitude;
            followState.latitude = fLatLng.latitude;
        }
        return followState;
    }

    @Override
    public void setCenter(double lat, double lng, int zoom) {
        // Acts only once home is known; the marker's distance is set to 0, and the zoom is divided
        // by 10, so 150 becomes 15.0.
        if (dataSource.getHomeLatLng() != null) {
            showMarker(new LatLng(lat, lng), 0, dataSource.getCurrentLatLng());
            this.setZoom(zoom / 10f);
        }
    }

    @Override
    public void onMapClick(LatLng point) {
        handleMapTap(point);
    }

    @Override
    public boolean onMarkerClick(Marker clickedMarker) {

        // Returning true consumes marker clicks, so the map's default marker behaviour does not
        // run.
        return true;
    }

    public void showMarker(LatLng pos, float distance, LatLng currentPos) {
        // The first call creates the state with zoom 5. If the aircraft is following, the rounded
        // follow distance replaces it when above 5: 12.6 gives 13, while 4.8 gives 5 and keeps the
        // default.
        if (marker == null) {
            followState = new FollowState();
            followState.zoom = 5;
            if (DroneManager.getInstance().getAircraft().isFollowing()) {
                int routeDistance = Math.round(DroneManager.getInstance().getAircraft().getFollowDistance());
                if (routeDistance > 5)
                    followState.zoom = routeDistance;
            }
            MarkerIconFactory markerIconFactory = new MarkerIconFactory();
            BitmapDescriptor bitmap = markerIconFactory.createIcon(
                    context, R.drawable.x8_img_ai_follow_point2,
                    followState.zoom, followState.heading);
            // The anchor places the tapped point near the bottom centre of the icon.
            marker = map.addMarker(new MarkerOptions().position(pos).icon(bitmap).anchor(0.5f, 0.9f).draggable(false));
            marker.setDraggable(false);
            marker.setTag(followState);
        } else {
            marker.setPosition(pos);
        }
        // The line is redrawn before the distance is stored, and the zoom controller, if set
        // through setTask, is then moved to the state's zoom.
        updateRoute(currentPos);
        followState.distance = distance;
        if (zoomController != null) {
            zoomController.animateTo(true, this.followState.zoom, followState, false);
        }
        following = true;

    }

    /**
     * Redraws the line to the aircraft's latest position, but only while following and after a
     * line exists.
     */
    public void refreshRoute() {
        if (following && routeLine != null) {
            drawRouteTo(dataSource.getCurrentLatLng());
        }
    }

    public void clearOverlays() {
        if (marker != null) {
            marker.remove();
            marker = null;
        }
        if (circle != null) {
            circle.remove();
            circle = null;
        }
        if (routeLine != null) {
            routeLine.remove();
            routeLine = null;
        }

        if(routePoints!=null){
            routePoints.clear();
        }

        followState = null;
        dataSource.resetState();
    }

    /**
     * The radius is used only when the circle is first created; later calls just move its centre.
     */
    public void drawCircle(double latitude, double longitude, double radius) {
        if (circle == null) {
            CircleOptions circleOptions = new CircleOptions()
                    .center(new LatLng(latitude, longitude))
                    .radius(radius).strokeColor(colorRed).fillColor(colorClear)
                    .strokeWidth(lineWidth);
            circle = map.addCircle(circleOptions);
        } else {
            circle.setCenter(new LatLng(latitude, longitude));
        }
    }

    /**
     * Rebuilds the two-point list (marker, then current position). The polyline is created once
     * with its colour, width, z-index and pattern, and later calls only replace its points.
     */
    public void updateRoute(LatLng currentPos) {
         if (marker != null) {
			LatLng pos = marker.getPosition();
			routePoints.clear();
			routePoints.add(pos);
			routePoints.add(currentPos);

			if (routeLine == null) {
				PolylineOptions options = new PolylineOptions();
				options.addAll(routePoints);
				options.color(context.getResources().getColor(
						R.color.x8_drone_inface_line)).zIndex(50);
				options.width(4f);
				if (routeLine != null)
					routeLine.remove();
				routeLine = map.addPolyline(options);
				routeLine.setPattern(MapLayerBase.ITEMS);
			}

			routeLine.setPoints(routePoints);
		}
    }

    public void handleMapTap(LatLng pos) {
        // Taps are ignored until the data source knows the home position.
        if (dataSource.getHomeLatLng() != null) {
            float distance = (float) GoogleGeoUtil.distanceOf(pos, dataSource.getHomeLatLng()).getMeters();

            // Points farther than 1000 from home are rejected with a message
            if (0 <= distance && distance <= 1000.0F) {
                showMarker(pos, distance, dataSource.getCurrentLatLng());
            } else if (distance > 1000.0F) {
                // The message embeds the 1000 m limit formatted by DistanceFormatter.
                String msg = String.format(context.getString(R.string.x8_ai_fly_follow_point_to_point_far), DistanceFormatter.format(1000.0F, 0, true));
                ToastUtil.showToast(context, msg, Toast.LENGTH_SHORT);
            }
        }
    }


    public void drawRouteTo(LatLng latLng) {
        updateRoute(latLng);
    }

}
