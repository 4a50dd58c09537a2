package presenter;

import com.amap.api.maps.model.Polyline;
import com.briritor.app.x8s21.R;

import app.mapbase.GalbeVanController;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the AMap route layer: its leg lines, their colours (resource ids), the range circle's
 * style, and whether map taps (active) and marker clicks (enabled) are taken.
 */
public abstract class OverlayPresenter implements GalbeVanController {

    /** polylines[i] is the leg into route point i. */
    protected List<Polyline> polylines = new ArrayList<Polyline>();
    protected int colorPending = R.color.x8_ai_line_default;
    protected int colorCurrent = R.color.x8_ai_line_runing;
    protected int colorDone = R.color.x8_ai_line_run;
    protected int fillColor = 0x26FFFFFF;
    protected int strokeColor = 0xB3FFFFFF;
    protected float strokeWidth = 2f;
    private boolean active = true;
    private boolean enabled = true;

    @Override
    public void setPointEditable(boolean editable) {
        this.active = editable;
    }

    @Override
    public void setLineEditable(boolean editable) {
        this.enabled = editable;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
