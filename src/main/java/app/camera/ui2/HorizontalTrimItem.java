/*
 * Shows a horizontal trim control that is inflated into the root view when showView runs. On
 * showing, it reads the current value through the activity's config command, clamps it to ±10 and
 * displays it in tenths. The view starts disabled and is enabled when the window gains focus.
 * applyTrim sends the view's current value back through setTrim and toasts only on failure.
 */
package app.camera.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base2.AlphaListener;
import app.base2.BaseView;
import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.util.NumberFormatter;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.ui.activity.X8sMainActivity;
import com.briritor.app.x8s.widget.X8HorizontalTrimView;
import com.briritor.widget.X8ToastUtil;

public class HorizontalTrimItem extends BaseView {

    private AlphaListener listener;
    private final X8sMainActivity activity;
    private X8HorizontalTrimView trimView;
    /**
     * Clamp bounds applied to the value read from the device before it reaches the trim view.
     */
    private final float maxTrim = 10.0f;
    private final float minTrim = -10.0f;

    public HorizontalTrimItem(View rootView, X8sMainActivity activity) {
        super(rootView);
        this.activity = activity;
    }

    @Override
    public void bindView(View rootView) {
    }

    @Override
    public void initViews() {

    }

    private void loadCurrentTrim() {
        // Without a config command nothing is queried. With one, the query is sent only while
        // connected.
        if (activity.getConfigCommand() == null) return;
        boolean isConnected = DroneManager.getInstance().getState().isConnected();
        if (isConnected) {
            activity.getConfigCommand().queryPitchLimit(new ResultCallback2<Float>() {
                @Override
                public void onResult(CmdResult cmdResult, Float value) {
                    if (cmdResult.getSuccess()) {
                        // Out-of-range values are pinned to the bounds. For example, 12.3 becomes
                        // 10.0 and is shown as 100, while -2.57 stays in range and becomes -25,
                        // because the int cast truncates toward zero.
                        if (value > maxTrim) {
                            value = maxTrim;
                        } else if (value < minTrim) {
                            value = minTrim;
                        }
                        // the trim view works in tenths
                        trimView.setCurrValue((int) (value * 10));
                    }
                }
            });
        }
    }

    @Override
    public void hideView() {
        // Cleared before the base class hides the view, so the content counts as not ready once it
        // is hidden.
        contentReady = false;
        super.hideView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // The view is enabled only on focus gain. Losing focus leaves its enabled state as it was.
        if (hasWindowFocus && trimView != null) {
            trimView.setEnabled(hasWindowFocus);
        }
    }

    @Override
    public void showView() {

        contentReady = true;
        // With attachToRoot true the call returns rootView itself, so contentView is rootView and
        // the lookup searches the whole root.
        contentView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8_view_horizontal_trim_layout, (ViewGroup) rootView, true);
        trimView = contentView.findViewById(R.id.x8_horizontal_trim_view);
        if (listener != null) {
            trimView.setListener(listener);
        }
        // The view stays disabled until a window focus gain enables it.
        trimView.setEnabled(false);
        loadCurrentTrim();
        super.showView();
    }

    public void setListener(AlphaListener listener) {
        this.listener = listener;
    }

    public void applyTrim() {
        boolean isConnected = DroneManager.getInstance().getState().isConnected();
        if (isConnected && activity.getConfigCommand() != null) {
            // The view's current value is formatted to one decimal place and parsed back to a
            // float before sending. Nothing is sent while disconnected or without a config
            // command.
            float value = Float.valueOf(NumberFormatter.format(trimView.getCurrValue(), 1));
            activity.getConfigCommand().setTrim(value, new ResultCallback2() {
                @Override
                public void onResult(CmdResult cmdResult, Object o) {
                    if (!cmdResult.getSuccess()) {
                        X8ToastUtil.showToast(rootView.getContext(), R.string.cmd_fail, X8ToastUtil.LENGTH_SHORT);
                    }
                }
            });
        }
    }
}
