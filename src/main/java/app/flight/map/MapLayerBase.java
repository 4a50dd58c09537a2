/*
 * Base for map-drawing layers. It keeps visible and enabled flags, a line width, preset colors, a
 * dashed-line pattern, and one Google and one AMap heading helper for subclasses. Subclasses
 * implement zoom, clearing, refresh and release.
 */
package app.flight.map;

import android.graphics.Color;

import com.briritor.app.x8s.R;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.PatternItem;

import app.geo.AmapHeadingHelper;
import app.geo.GoogleHeadingHelper;

import java.util.Arrays;
import java.util.List;

public abstract class MapLayerBase {

    private static  int DASH_LENGTH  = 50;
    private static  int GAP_LENGTH = 20;
    /**
     * The Dash and Gap are built from these lengths when the class initializes, so changing
     * DASH_LENGTH or GAP_LENGTH afterwards does not alter the pattern.
     */
    private static final Dash DASH_ITEM = new Dash(DASH_LENGTH);
    private static final Gap  GAP_ITEM  = new Gap(GAP_LENGTH);
    protected GoogleHeadingHelper routeSet = new GoogleHeadingHelper();
    protected AmapHeadingHelper pointSet = new AmapHeadingHelper();
    // dashed line pattern: dash, then gap
    public static List<PatternItem> PATTERN_ITEMS = Arrays.asList(new PatternItem[]{DASH_ITEM, GAP_ITEM});
    protected int colorActive = Color.argb(0x63,255,0x4f,0);  
    protected int colorClear = Color.argb(0,0,0,0);
    protected int colorRed = Color.argb(0x9b,255,0,0);  
    /**
     * These three fields hold color resource ids, not ARGB values like the fields above, so they
     * must be resolved through Resources before drawing.
     */
    protected int colorDefault = R.color.x8_ai_line_default;  
    protected int colorRunning = R.color.x8_ai_line_runing;  
    protected int colorRun = R.color.x8_ai_line_run;  

    /**
     * visible starts false while enabled starts true. Both are only stored here and read back
     * through the getters.
     */
    private boolean visible;

    private boolean enabled = true;

    protected int lineWidth = 5;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public abstract void setZoom(float zoom);
    public abstract void clearAll();
    public abstract void refreshOverlay();
    public abstract void recycle();
    public boolean isEnabled() {
        return enabled;
    }
    public boolean isVisible() {
        return this.visible;
    }

}
