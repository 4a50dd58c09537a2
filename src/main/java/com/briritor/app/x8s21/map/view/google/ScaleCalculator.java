/*
 * Picks the largest round distance from a fixed metric or imperial table whose on-screen length is
 * at most cachedZoom pixels. It returns that distance as text, together with its length in pixels.
 * The pixels per unit come from the base per-pixel value, scaled by tile size, the cosine of the
 * latitude and 2^scale. setCache has to supply a valid scale and latitude first.
 */
package com.briritor.app.x8s21.map.view.google;

public class ScaleCalculator {
    private static final float[] METRIC_STEPS = new float[]{0.2F, 0.5F, 1.0F, 2.0F, 5.0F, 10.0F, 20.0F, 50.0F, 100.0F, 200.0F, 500.0F, 1000.0F, 2000.0F, 5000.0F, 10000.0F, 20000.0F, 50000.0F, 100000.0F, 200000.0F, 500000.0F, 1000000.0F, 2000000.0F};
    private static final float[] IMPERIAL_STEPS = new float[]{1.0F, 2.0F, 5.0F, 10.0F, 20.0F, 50.0F, 100.0F, 200.0F, 500.0F, 1000.0F, 2000.0F, 5280.0F, 10560.0F, 26400.0F, 52800.0F, 105600.0F, 264000.0F, 528000.0F, 1056000.0F, 2640000.0F, 5280000.0F, 1.056E7F};
    private final float tileSize;
    /**
     * These out-of-range starting values make computeScaleBar return null until setCache supplies
     * a scale of at least 0 and a latitude within ±90.
     */
    private float cachedScale = -1.0F;
    private double cachedLatitude = -100.0D;
    private int cachedZoom;
    private double metersPerPixel = 156543.03392968749D;
    private double feetPerPixel = 513592.63100390625D;

    /**
     * For metric, values under 1 become whole centimetres (0.2 gives "20 cm") and values of 1000
     * or more become whole km by integer division (2000 gives "2 km"). Otherwise the value is
     * taken as feet: 10560 gives "2 mi".
     */
    private String formatLength(float meters, boolean isMetricRegion) {
        if (isMetricRegion) {
            if (meters < 1) {
                return (int)(meters * 100) + " cm";
            } else if (meters < 1000) {
                return (int)meters + " m";
            } else {
                return (int)meters / 1000 + " km";
            }
        } else if (meters < 5280.0F) {
            return (int)meters + " ft";
        } else {
            return (int)meters / 5280 + " mi";
        }
    }

    ScaleCalculator(float tileSize) {
        this.tileSize = tileSize;
    }

    void setCache(float scale, double latitude) {
        this.cachedScale = scale;
        this.cachedLatitude = latitude;
    }

    void setPixelWidth(int pixelWidth) {
        // Earth's equatorial circumference, in metres and in feet, is split across the given pixel
        // width.
        this.metersPerPixel = 4.0075016686E7D / (double)pixelWidth;
        this.feetPerPixel = 1.31479713537E8D / (double)pixelWidth;
    }

    ScaleLabel computeScaleBar(boolean isMetric) {
        float scale = this.cachedScale;
        double latitude = this.cachedLatitude;
        float[] steps;
        double div;
        // A negative scale or a latitude beyond ±90 yields null instead of a label.
        if (!(scale < 0.0F) && !(Math.abs(latitude) > 90.0D)) {
            div = isMetric ? this.metersPerPixel : this.feetPerPixel;
            if (isMetric) {
                steps = METRIC_STEPS;
            } else {
                steps = IMPERIAL_STEPS;
            }

            double metersPerPixel = div / (double)this.tileSize * Math.cos(latitude * 3.141592653589793D / 180.0D);
            metersPerPixel /= Math.pow(2.0D, (double)scale);
            div = 0.0D;
            int stepIndex = steps.length;

            double divInner;
            float metersPerPixel1;
            // The loop starts just above the limit and walks down from the largest step until one
            // is no longer than cachedZoom pixels. For example, at 10 m/px with a limit of 100,
            // 2000 m is 200 px and 1000 m is 100 px, so the result is "1 km" at 100 px. If no step
            // fits, the smallest step is used.
            for(divInner = (double)(this.cachedZoom + 1); divInner > (double)this.cachedZoom && stepIndex > 0; divInner = Math.abs(div / metersPerPixel)) {
                --stepIndex;
                metersPerPixel1 = steps[stepIndex];
                div = (double)metersPerPixel1;
            }

            this.cachedScale = scale;
            this.cachedLatitude = latitude;
            return new ScaleLabel(this.formatLength((float)div, isMetric), (float)divInner);
        } else {
            return null;
        }
    }

    /**
     * The method returns true only when the value actually changes, so the caller can skip
     * recomputing.
     */
    boolean updateZoom(int zoom) {
        if (this.cachedZoom != zoom) {
            this.cachedZoom = zoom;
            return true;
        } else {
            return false;
        }
    }
}
