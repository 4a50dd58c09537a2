/*
 * Shifts coordinates between two datums, controlled by a stored boolean preference that defaults
 * to true; when it is false, both methods return the input unchanged. wgsToGcj evaluates
 * transformLat and transformLng on the offset from (lat 35, lon 105), scales the results by
 * latitude-dependent factors built from magic and sqrtMagic, and adds them. gcjToWgs computes the
 * same offsets at the given point and subtracts them, so it undoes wgsToGcj only up to the change
 * in offset between the two points.
 */
package v6;

import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.x8sdk.entity.FLatLng;

public class CoordinateConverter {

    public static FLatLng wgsToGcj(double wgLat, double wgLon) {
        boolean isGaode = SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true);
        if (isGaode) {
            // Both transforms take longitude first; for example, at lat 35, lon 105 both inputs
            // are 0, giving dLat -100 and dLon 300 before scaling.
            double dLat = transformLat(wgLon - 105.0,  wgLat - 35.0);
            double dLon = transformLng(wgLon - 105.0, wgLat - 35.0);
            double radLat = wgLat / 180.0 * 3.141592653589793;
            double magic = 1 - 6.693421622965943E-3 * Math.sin(radLat) * Math.sin(radLat);
            double sqrtMagic = Math.sqrt(magic);
            // The latitude scale depends on magic to the power 1.5, and the longitude scale on
            // sqrtMagic and cos(radLat), so the same raw offset maps to different degrees at
            // different latitudes.
            dLat = dLat * 180.0 / ((6378245.0 * (1 - 0.00669342162296594323)) / (magic * sqrtMagic) * 3.141592653589793);
            dLon = dLon * 180.0 / (6378245.0 / sqrtMagic * Math.cos(radLat) * 3.141592653589793);
            double mgLat = wgLat + dLat;
            double mgLon = wgLon + dLon;
            return new FLatLng(mgLat, mgLon);
        } else {
            return new FLatLng(wgLat, wgLon);
        }
    }

    public static FLatLng gcjToWgs(double gaodeLat, double gaodeLon) {
        boolean isGaode = SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true);
        if (isGaode) {
            double dLat = transformLat(gaodeLon - 105.0,  gaodeLat - 35.0);
            double dLon = transformLng(gaodeLon - 105.0, gaodeLat - 35.0);
            double radLat = gaodeLat / 180.0 * 3.141592653589793;
            double magic = 1 - 6.693421622965943E-3 * Math.sin(radLat) * Math.sin(radLat);
            double sqrtMagic = Math.sqrt(magic);
            dLat = dLat * 180.0 / ((6378245.0 * (1 - 0.00669342162296594323)) / (magic * sqrtMagic) * 3.141592653589793);
            dLon = dLon * 180.0 / (6378245.0 / sqrtMagic * Math.cos(radLat) * 3.141592653589793);

            // The offsets are taken at the converted point, not the original one, which makes this
            // a single-step inverse.
            return new FLatLng(gaodeLat - dLat, gaodeLon - dLon);
        } else {
            return new FLatLng(gaodeLat, gaodeLon);
        }
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * 3.141592653589793) + 20.0 * Math.sin(2.0 * x * 3.141592653589793)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * 3.141592653589793) + 40.0 * Math.sin(y / 3.0 * 3.141592653589793)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * 3.141592653589793) + 320 * Math.sin(y * 3.141592653589793 / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * 3.141592653589793) + 20.0 * Math.sin(2.0 * x * 3.141592653589793)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * 3.141592653589793) + 40.0 * Math.sin(x / 3.0 * 3.141592653589793)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * 3.141592653589793) + 300.0 * Math.sin(x / 30.0 * 3.141592653589793)) * 2.0 / 3.0;
        return ret;
    }
}
