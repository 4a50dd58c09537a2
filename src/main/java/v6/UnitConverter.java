/*
 * Multiplies by fixed factors: metres to feet, and metres per second to miles per hour.
 */
package v6;

public class UnitConverter {

    public static float metersToFeet(float meters) {
        return  3.2808f * meters;
    }

    public static float mpsToMph(float metersPerSecond) {
        return  2.2369f * metersPerSecond;
    }
}
