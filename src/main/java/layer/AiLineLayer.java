package layer;

import com.briritor.app.x8s21.R;
import com.google.android.gms.maps.model.Polyline;

import app.mapbase.GalbeVanController;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the Google route layer: its leg lines, their colours (resource ids), the range circle's
 * style, and whether map taps and marker clicks are taken.
 */
public abstract class AiLineLayer implements GalbeVanController {

    /** polylines[i] is the leg into route point i. */
    protected List<Polyline> polylines = new ArrayList<Polyline>();
    protected int colorPending = R.color.x8_ai_line_default;
    protected int colorSelected = R.color.x8_ai_line_runing;
    protected int colorPassed = R.color.x8_ai_line_run;
    protected int circleFillColor = 0x26FFFFFF;
    protected int circleStrokeColor = 0xB3FFFFFF;
    protected float circleStrokeWidth = 2f;
    private boolean mapTapEnabled = true;
    private boolean markerClickEnabled = true;

    @Override
    public void setPointEditable(boolean editable) {
        this.mapTapEnabled = editable;
    }

    @Override
    public void setLineEditable(boolean editable) {
        this.markerClickEnabled = editable;
    }

    public boolean isMapTapEnabled() {
        return mapTapEnabled;
    }

    public boolean isMarkerClickEnabled() {
        return markerClickEnabled;
    }
}
