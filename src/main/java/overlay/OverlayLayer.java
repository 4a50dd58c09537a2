package overlay;

/**
 * Base of the no-fly-zone shape layers (Google and AMap): the zone colours and the plane geometry
 * that turns a zone's vertices into the points of its outline.
 */
public abstract class OverlayLayer {

    /** No-fly area: red fill and outline. */
    protected int fillColor = 0x66FF3B30;
    protected int strokeColor = 0xFFFF3B30;
    /** Height-limited area around a no-fly area: light amber fill. */
    protected int emptyFillColor = 0x40FFB300;
    /** The zone the user picked. */
    protected int selectedFillColor = 0x99FF3B30;
    protected int selectedStrokeColor = 0xFFFFFFFF;

    /**
     * Geometry on a local flat plane around a centre point (longitude scaled by the cosine of the
     * latitude), good for the
     * few kilometres a zone spans.
     */
    protected static class GeoUtils {

        /** Arc points on each outline arc, ends included. */
        private static final int ARC_STEPS = 24;

        /** The point opposite (lat, lng) through the centre: the zone's outline is point-symmetric. */
        public static double[] projectPoint(double lat, double lng, double centerLat, double centerLng) {
            return new double[]{2 * centerLat - lat, 2 * centerLng - lng};
        }

        /**
         * Points along the circle about the centre from the first point to the second, the short
         * way round, at the first point's distance from the centre; each point as {lat, lng}.
         */
        public static double[][] arcPoints(double lat1, double lng1, double lat2, double lng2, double centerLat, double centerLng) {
            double cos = Math.cos(Math.toRadians(centerLat));
            double x1 = (lng1 - centerLng) * cos;
            double y1 = lat1 - centerLat;
            double x2 = (lng2 - centerLng) * cos;
            double y2 = lat2 - centerLat;
            double radius = Math.hypot(x1, y1);
            double start = Math.atan2(y1, x1);
            double sweep = Math.atan2(y2, x2) - start;
            if (sweep > Math.PI) {
                sweep -= 2 * Math.PI;
            } else if (sweep < -Math.PI) {
                sweep += 2 * Math.PI;
            }
            double[][] points = new double[ARC_STEPS + 1][];
            for (int i = 0; i <= ARC_STEPS; i++) {
                double a = start + sweep * i / ARC_STEPS;
                points[i] = new double[]{centerLat + radius * Math.sin(a), centerLng + radius * Math.cos(a) / cos};
            }
            return points;
        }
    }
}
