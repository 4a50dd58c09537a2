package subpanel;

import android.view.View;
import android.view.ViewGroup;

import app.control.panels.HorizontalTrimItem;
import app.flow.FloatCallback;
import app.midaro.flymode.ItemCategory;

import com.briritor.app.x8s21.ui.activity.X8sMainActivity;

/**
 * The main screen's side container for the gimbal horizontal-trim page that the settings menu
 * opens. Applying the trim closes the page and returns to the gimbal item of the menu.
 */
public class SubPanelController {

    /**
     * The page is inflated into this container, so clearing it removes the page's views.
     */
    private final View container;
    private final X8sMainActivity mainActivity;
    private HorizontalTrimItem trimPanel;

    private final FloatCallback trimListener = new FloatCallback() {
        @Override
        public void onFloatValue(float value) {
            closePage(true);
        }
    };

    public SubPanelController(View container, X8sMainActivity mainActivity) {
        this.container = container;
        this.mainActivity = mainActivity;
    }

    private void closePage(boolean apply) {
        if (trimPanel == null) {
            return;
        }
        trimPanel.hideView();
        if (apply) {
            trimPanel.applyTrim();
        }
        dismiss();
        trimPanel = null;
        mainActivity.getMainController().selectItem(ItemCategory.GIMBAL_ITEM);
        mainActivity.hideAllControls();
    }

    /**
     * Opens the trim page unless it is already open.
     */
    public void start() {
        if (trimPanel == null) {
            trimPanel = new HorizontalTrimItem(container, mainActivity);
            trimPanel.setTrimListener(trimListener);
            trimPanel.showView();
        }
    }

    /**
     * Closes the trim page without applying it.
     */
    public void stop() {
        dismiss();
        if (trimPanel != null) {
            trimPanel.hideView();
        }
        trimPanel = null;
    }

    public void dismiss() {
        ((ViewGroup) container).removeAllViews();
    }

    public void reset() {
        trimPanel = null;
    }

    /**
     * Losing the drone closes an open trim page without applying it.
     */
    public void setActive(boolean active) {
        if (trimPanel != null) {
            trimPanel.onVisibilityChanged(active);
            if (!active) {
                closePage(false);
            }
        }
    }
}
