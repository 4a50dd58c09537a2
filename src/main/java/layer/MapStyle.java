package layer;

import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.PatternItem;

import java.util.Arrays;
import java.util.List;

/**
 * Line styles shared by the Google map overlays.
 */
public class MapStyle {

    /** Dashed line: 20 px dash, 20 px gap. */
    public static final List<PatternItem> dashPattern = Arrays.asList(new Dash(20), new Gap(20));
}
