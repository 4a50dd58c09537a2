/*
 * Gets a GoogleMap through MapView.getMapAsync and drives FlightMarkerManager with it. The
 * aircraft position follows the latest movePoint, and the home position follows setHome. The route
 * gains one point per addRoutePoint until stopDrawing, after which points are ignored. resetPoint
 * clears the aircraft position.
 */
package app.vellatro.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlightMarkerManagerTest {

    @Test
    public void droneAndHomeMarkersFollowTheFlightAndTheTrackGrowsUntilDrawingStops() {
        Context context = RuntimeEnvironment.getApplication();
        GoogleMap[] map = new GoogleMap[1];
        new MapView(context).getMapAsync(m -> map[0] = m);
        // getMapAsync delivers the map through the main looper. Without this idle, map[0] would
        // still be null when the manager is built.
        shadowOf(Looper.getMainLooper()).idle();
        FlightMarkerManager markers = new FlightMarkerManager(map[0], context);

        markers.setHome(22.60, 113.80);
        markers.movePoint(22.61, 113.81);
        markers.addRoutePoint(22.61, 113.81);
        markers.movePoint(22.62, 113.82);
        markers.addRoutePoint(22.62, 113.82);
        // Two moves were made, and the aircraft position is the second one, not the first.
        assertEquals(new LatLng(22.62, 113.82), markers.getAircraftLatLng());
        assertEquals(new LatLng(22.60, 113.80), markers.getHomeLatLng());
        assertEquals(2, markers.getRoute().getPoints().size());

        markers.stopDrawing();
        markers.addRoutePoint(22.63, 113.83);
        // The point added after stopDrawing is dropped, so the route stays at 2.
        assertEquals(2, markers.getRoute().getPoints().size());

        markers.resetPoint();
        assertNull(markers.getAircraftLatLng());
    }
}
