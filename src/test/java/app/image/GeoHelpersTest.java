/*
 * Checks the distance and bearing helpers with points one degree away from the origin on the
 * equator and on the prime meridian.
 */
package app.image;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

public class GeoHelpersTest {

    @Test
    public void distanceIsTheGreatCircleArcAndBearingRunsClockwiseFromNorth() {
        LatLng origin = new LatLng(0, 0);
        // One degree of latitude, expected to within a metre.
        assertEquals(111226.3, GmsGeoUtils.distanceBetween(origin, new LatLng(1, 0)).getDistance(), 1.0);
        BearingHelper helper = new BearingHelper();
        assertEquals(0f, helper.bearing(origin, new LatLng(1, 0)), 0.5f);
        assertEquals(90f, helper.bearing(origin, new LatLng(0, 1)), 0.5f);
        // A point one degree south and one degree west, near the equator, lies to the south-west.
        assertEquals(225f, helper.bearing(origin, new LatLng(-1, -1)), 0.5f);
    }

    @Test
    public void dueSouthBearsOneEighty() {
        assertEquals(180f, new BearingHelper().bearing(new LatLng(0, 0), new LatLng(-1, 0)), 0.5f);
    }

    @Test
    public void trisectionOfAnArcAcrossNorthStaysOnIt() {
        // The shorter arc between 10 and 350 runs through 0; its thirds lie within it.
        float[] angles = new BearingHelper().trisectAngles(10f, 350f, 0);
        assertEquals(1.11f, angles[0], 0.1f);
        assertEquals(-3.33f, angles[1], 0.1f);
    }
}
