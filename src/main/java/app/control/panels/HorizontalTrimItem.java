/*
 * Shows a horizontal trim control in an overlay that is inflated on each showView. The control is
 * filled with the trim value read from the drone, and applyTrim sends its value back. The device
 * facade is fetched from the main activity on every use, and both loading and applying do nothing
 * while it is null or the drone is disconnected. The control starts disabled and is enabled by the
 * next true visibility update.
 */
package app.control.panels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util.NumberFormatter;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.app.x8s21.widget.X8HorizontalTrimView;
import com.briritor.widget.X8ToastUtil;

import app.flow.BaseControlView;
import app.flow.FloatCallback;

import app.aircraft.DroneManager;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;

public class HorizontalTrimItem extends BaseControlView {

    private final X8sMainActivity mainActivity;
    //水平微调最大最小值只能是-10~10
    private final float maxTrimValue = 10f;
    private final float minTrimValue = -10f;
    private FloatCallback trimListener;
    private X8HorizontalTrimView trimView;

    public HorizontalTrimItem(View view, X8sMainActivity parent) {
        super(view);
        this.mainActivity = parent;
    }

    @Override
    public void bindView(View view) {

    }

    @Override
    public void initViews() {
    }

    @Override
    public void hideView() {
        // visibleFlag is cleared before the base class hides the view.
        visibleFlag = false;
        super.hideView();
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        if (isVisible) {
            // Only a true update enables the control; a false one leaves it as it is. trimView is
            // null until the first showView.
            if (trimView != null) {
                trimView.setEnabled(isVisible);
            }
        }
    }

    @Override
    public void showView() {
        this.visibleFlag = true;
        // attachToRoot is true, so overlayView is rootView itself and the lookup searches it.
        overlayView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8s21_view_horizontal_trim_layout, (ViewGroup) rootView, true);
        trimView = overlayView.findViewById(R.id.x8_horizontal_trim_view);
        if (trimListener != null) {
            trimView.setListener(trimListener);
        }
        // The control stays disabled until onVisibilityChanged(true). The listener is attached
        // only if it was set before showView.
        trimView.setEnabled(false);
        loadTrimValue();
        super.showView();
    }

    private void loadTrimValue() {
        if (mainActivity.getDeviceControlFacade() == null) {//判断钩子类不为Null
            return;
        }
        if (DroneManager.getInstance().getDroneState().isConnected()) {
            mainActivity.getDeviceControlFacade().queryPitchLimit(new ResultCallback2<Float>() {
                @Override
                public void onResult(CmdResult result, Float trimValue) {
                    if (result.isSuccess()) {
                        // The value is clamped to the range, scaled by 10 and truncated toward
                        // zero. For example, 3.46 becomes 34, 12.5 becomes 100 and -15 becomes
                        // -100.
                        if (trimValue > maxTrimValue) {
                            trimValue = maxTrimValue;
                        } else if (trimValue < minTrimValue) {
                            trimValue = minTrimValue;
                        }
                        trimView.setCurrValue((int) (trimValue * 10f));
                    }
                }
            });
        }
    }


    public void setTrimListener(FloatCallback listener) {
        this.trimListener = listener;
    }

    public void applyTrim() {
        if (!DroneManager.getInstance().getDroneState().isConnected()) {
            return;
        }
        if (mainActivity.getDeviceControlFacade() == null) {//判断钩子类不为Null
            return;
        }
        // The control's value goes through NumberFormatter.formatDecimal with 1 and is parsed back
        // to float before it is sent.
        float currentTrimValue = Float.valueOf(NumberFormatter.formatDecimal(trimView.getCurrValue(), 1));
        mainActivity.getDeviceControlFacade().setTrim(currentTrimValue, new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object content) {
                // Only failures are reported, with a toast.
                if (!result.isSuccess()) {
                    X8ToastUtil.showToast(rootView.getContext(), R.string.cmd_fail, X8ToastUtil.LENGTH_SHORT);
                }
            }
        });
    }
}
