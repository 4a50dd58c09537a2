/*
 * Holds shared alert, warning, safe, success and inactive colors plus a GeoCurveUtil for
 * map-drawing subclasses.
 */
package app.flight.map;

import android.graphics.Color;

import app.geo.GeoCurveUtil;

public abstract class MapColorScheme {
    protected int colorInactive = Color.argb(0x64,0x77,0x77,0x88);  
    protected int colorAlert = Color.argb(255,0xff,0x47,0x47);  
    protected int colorWarn  = Color.argb(0x80,0xff,0x8a,0x8a);
    protected int colorSafe  = Color.argb(0x66,0,0xff,0x67);  
    protected int colorSuccess = Color.argb(255,9,0xbf,40);  
    protected GeoCurveUtil pathStyle = new GeoCurveUtil();  

}
