/*
 * Shows the stick expo curves for three axes (throttle, yaw, roll/pitch) as a chart plus a percent
 * edit field each, and sends changes to the aircraft through ControlCommands. bindView must run
 * first, because every other method uses the views it looks up, and setController must be called
 * before the user can drag a chart, edit a field or press reset, since those paths call controller
 * directly. The first onVisibilityChanged(true) that arrives while visibleFlag is set reads the
 * current values once with queryStickExp. After that, a chart drag only mirrors its value into the
 * field, a chart release sends the value, an edit between 10 and 100 moves the chart and sends it,
 * and the reset dialog sends 50 for all three axes.
 */
package app.control.panels;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.app.x8s21.widget.X8CustomChartView;
import com.briritor.app.x8s21.widget.X8FixedEditText;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.X8AppSettingLog;

import app.midaro.mission.ControlCommands;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.flow.CloseableTripleCallback;
import app.flow.GroupedControlView;
import app.model3.AckGetSensitivity;

/**
 * The three axes share one listener per kind of event, so each callback tells the axis apart by
 * comparing view ids.
 */
public class ExpSettingPage extends GroupedControlView implements View.OnClickListener, X8FixedEditText.InputChangedListener, X8CustomChartView.ChartSeekListener {

    private ImageButton resetButton;
    private X8CustomChartView goBackChart;
    private X8CustomChartView leftRightChart;
    private X8CustomChartView upDownChart;
    private X8FixedEditText upDownInput;
    private X8FixedEditText leftRightInput;
    private X8FixedEditText goBackInput;
    private ImageView returnButton;
    private CloseableTripleCallback returnListener;
    private DoubleButtonDialog resetDialog;
    private Context viewContext;
    /**
     * Value that reset writes to every curve, field and settings-log slot.
     */
    private final int defaultValue = 50;
    private ControlCommands controller;
    private PercentRelativeLayout contentLayout;
    /**
     * Set to true before the first load and never cleared here, so values are read from the
     * aircraft at most once per instance, even if that read fails.
     */
    private boolean loaded = false;

    /**
     * Sends one query and spreads its reply across the axes: throttle percent to the up/down pair,
     * yaw percent to left/right, and roll percent to go/back. A null controller or a failed reply
     * leaves the charts and fields unchanged, and there is no retry.
     */
    private void loadValues() {
        if (controller != null) {
            controller.queryStickExp(new ResultCallback2<AckGetSensitivity>() {
                @Override
                public void onResult(CmdResult r, AckGetSensitivity s) {
                    if (r.getSuccess()) {
                        upDownChart.setCurValue(s.getThroPercent());
                        upDownChart.refresh(false);
                        upDownInput.setText("" + s.getThroPercent());

                        leftRightChart.setCurValue(s.getYawPercent());
                        leftRightChart.refresh(false);
                        leftRightInput.setText("" + s.getYawPercent());

                        goBackChart.setCurValue(s.getRollPercent());
                        goBackChart.refresh(false);
                        goBackInput.setText("" + s.getRollPercent());
                    }
                }
            });
        }
    }

    /**
     * Shows an error toast, then overwrites the bad entry with the matching chart's current value
     * so the field and chart agree again. An id that matches no field falls back to 0.
     * String.valueOf on a double keeps the decimal, so a chart at 50 writes "50.0" rather than the
     * "50" that the other paths produce.
     */
    @Override
    public void onInputError(EditText ed, int viewId, String content) {
        X8ToastUtil.showToast(viewContext, contentView.getContext().getString(R.string.x8_fc_exp_error_tip), Toast.LENGTH_SHORT);
        int editId = ed.getId();
        double dv = editId == R.id.edt_to_up_down
                ? upDownChart.getCurValue()
                : (editId == R.id.edt_to_left_right
                ? leftRightChart.getCurValue()
                : (editId == R.id.edt_to_go_back
                ? goBackChart.getCurValue()
                : 0));
        ed.setText(String.valueOf(dv));
        ed.clearFocus();
    }

    /**
     * Only mirrors a chart value into its field while dragging, truncating toward zero, so 37.8
     * shows as "37". Nothing is sent here; onChartSeek sends the value.
     */
    @Override
    public void onChartValueChanged(int viewId, final double value) {
        if (viewId == R.id.cv_to_up_down) {
            upDownInput.setText("" + (int) value);
        } else if (viewId == R.id.cv_to_left_right) {
            leftRightInput.setText("" + (int) value);
        } else if (viewId == R.id.cv_to_go_back) {
            goBackInput.setText("" + (int) value);
        }
    }

    public ExpSettingPage(View container) {
        super(container);
    }

    @Override
    public void bindView(View container) {
        // With attachToRoot true, inflate returns the container itself, so contentView is the
        // container and hideView later hides the whole container.
        contentView = LayoutInflater.from(container.getContext()).inflate(R.layout.x8s21_main_fc_exp_setting, (ViewGroup) container, true);
        contentLayout = contentView.findViewById(R.id.exp_content_layout);
        returnButton = contentView.findViewById(R.id.img_return);
        resetButton = contentView.findViewById(R.id.btn_reset);
        resetButton.setOnClickListener(this);
        upDownInput = contentView.findViewById(R.id.edt_to_up_down);
        leftRightInput = contentView.findViewById(R.id.edt_to_left_right);
        goBackInput = contentView.findViewById(R.id.edt_to_go_back);
        upDownInput.setGravity(Gravity.CENTER);
        upDownInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        upDownInput.setFixedText("%");
        leftRightInput.setGravity(Gravity.CENTER);
        leftRightInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        leftRightInput.setFixedText("%");
        goBackInput.setGravity(Gravity.CENTER);
        goBackInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        goBackInput.setFixedText("%");
        upDownInput.setOnInputChangedListener(this);
        leftRightInput.setOnInputChangedListener(this);
        goBackInput.setOnInputChangedListener(this);
        // The fields start disabled, and setChildrenEnabled keeps every X8FixedEditText disabled
        // even when it enables the rest.
        upDownInput.setEnabled(false);
        leftRightInput.setEnabled(false);
        goBackInput.setEnabled(false);
        upDownChart = contentView.findViewById(R.id.cv_to_up_down);
        leftRightChart = contentView.findViewById(R.id.cv_to_left_right);
        goBackChart = contentView.findViewById(R.id.cv_to_go_back);
        upDownChart.setOnSeekChangeListener(this);
        leftRightChart.setOnSeekChangeListener(this);
        goBackChart.setOnSeekChangeListener(this);
        // Kept for the toast in onInputError and for building the reset dialog.
        viewContext = contentView.getContext();
        initViews();
    }

    public void setReturnListener(CloseableTripleCallback returnListener) {
        this.returnListener = returnListener;
    }

    public void setController(ControlCommands controller) {
        this.controller = controller;
    }

    @Override
    public void initViews() {
        // Guards against initViews running before bindView has set contentView.
        if (contentView != null) {
            returnButton.setOnClickListener(this);
        }
    }

    @Override
    public void hideView() {
        // Clearing the flag makes every later onVisibilityChanged return at once until onDestroy
        // sets it again.
        this.visibleFlag = false;
        contentView.setVisibility(View.GONE);
        disableAll();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // While visibleFlag is false, visibility changes are ignored entirely, including the first
        // load.
        if (!visibleFlag) return;
        if (visibleFlag) {
            // On the first visible call, load the stored values once; loaded is set before the
            // request so repeated calls do not query again.
            if (visible)
                if (!loaded) {
                    loaded = true;
                    loadValues();
                }
            // A hidden page dims the reset button to 0.6 alpha and disables it; a visible page
            // restores full alpha.
            if (!visible) {
                resetButton.setEnabled(false);
                resetButton.setAlpha(0.6f);
            } else {
                resetButton.setEnabled(true);
                resetButton.setAlpha(1f);
            }
            setChildrenEnabled(visible, contentLayout);
            // Each chart gets its own setEnable call plus an alpha change. This is separate from
            // the View enabled state that setChildrenEnabled applies to leaf views.
            if (goBackChart != null) {
                if (!visible) {
                    goBackChart.setAlpha(0.6f);
                    goBackChart.setEnable(false);
                } else {
                    goBackChart.setAlpha(1f);
                    goBackChart.setEnable(true);
                }
            }
            if (leftRightChart != null) {
                if (!visible) {
                    leftRightChart.setAlpha(0.6f);
                    leftRightChart.setEnable(false);
                } else {
                    leftRightChart.setAlpha(1f);
                    leftRightChart.setEnable(true);
                }
            }
            if (upDownChart != null) {
                if (!visible) {
                    upDownChart.setAlpha(0.6f);
                    upDownChart.setEnable(false);
                } else {
                    upDownChart.setAlpha(1f);
                    upDownChart.setEnable(true);
                }
            }

        }
    }

    @Override
    public void onDestroy() {
        // Shows the page again rather than tearing it down: it sets visibleFlag, makes contentView
        // visible and calls the inherited loadSettings. It then either enables the leaf views and
        // the reset button or disables everything, depending on pagesFlag. The charts' own
        // setEnable state is not touched here.
        this.visibleFlag = true;
        contentView.setVisibility(View.VISIBLE);
        loadSettings();
        if (pagesFlag) {
            setChildrenEnabled(true, contentLayout);
            resetButton.setAlpha(1f);
            resetButton.setEnabled(true);
        } else {
            disableAll();
        }
    }

    // Edit fields always stay disabled; other leaf views follow the flag.
    @Override
    public void setChildrenEnabled(boolean enabled, ViewGroup... viewGroups) {
        // A null or empty argument list is a no-op. Child groups are walked recursively and only
        // leaf views change; for example, a button nested two layouts deep gets enabled=false and
        // alpha 0.6 when enabled is false, while the layouts themselves keep their state.
        if (viewGroups != null && viewGroups.length > 0) {
            for (ViewGroup vg : viewGroups) {
                int count = vg.getChildCount();
                for (int i = 0; i < count; ++i) {
                    View v = vg.getChildAt(i);
                    if (v instanceof ViewGroup) {
                        setChildrenEnabled(enabled, (ViewGroup) v);
                    } else {
                        if (v instanceof X8FixedEditText) {
                            v.setEnabled(false);
                        } else {
                            v.setEnabled(enabled);
                        }
                        if (enabled) {
                            v.setAlpha(1f);
                        } else {
                            v.setAlpha(0.6f);
                        }
                    }
                }
            }
        }
    }

    public void disableAll() {
        // Disables and dims everything under contentLayout, and the reset button as well, which is
        // handled by its own calls after the recursive pass.
        setChildrenEnabled(false, contentLayout);
        resetButton.setAlpha(0.6F);
        resetButton.setEnabled(false);
    }

    @Override
    public void onChartSeek(int viewId, final double value) {
        if (viewId == R.id.cv_to_up_down) {
            controller.setStickExpThrottle(new ResultCallback2<Object>() {
                @Override
                public void onResult(CmdResult r, Object o) {
                    if (r.getSuccess())
                        X8AppSettingLog.setExp(-1, -1, (int) value, -1);
                }
            }, (int) value);
        } else if (viewId == R.id.cv_to_left_right) {
            controller.setStickExpYaw(new ResultCallback2() {
                @Override
                public void onResult(CmdResult r, Object o) {
                    X8AppSettingLog.setExp(-1, -1, -1, (int) value);
                }
            }, (int) value);
        } else if (viewId == R.id.cv_to_go_back) {
            controller.setStickExpRollPitch(new ResultCallback2() {
                @Override
                public void onResult(CmdResult r, Object o) {
                    X8AppSettingLog.setExp((int) value, (int) value, -1, -1);
                }
            }, (int) value, (int) value);
        }
    }

    @Override
    public void onClick(View v) {
        // The return button hides the page first and then calls the listener's onGammaAction.
        int id = v.getId();
        if (id == R.id.img_return) {
            hideView();
            if (returnListener != null) returnListener.onGammaAction();
        } else if (id == R.id.btn_reset) {
            // The dialog is built on the first reset press and reused after that.
            if (resetDialog == null) {
                resetDialog = new DoubleButtonDialog(viewContext, viewContext.getString(R.string.x8_fc_sensitivity_reset_title), viewContext.getString(R.string.x8_fc_sensitivity_reset_content), new DoubleButtonDialog.ButtonListener() {
                    @Override
                    public void onRightClick() {
                        // The three commands are sent back to back without waiting for each other.
                        // Each success independently moves its chart and field to 50, so a partial
                        // failure leaves mixed values on screen.
                        controller.setStickExpThrottle(new ResultCallback2<Object>() {
                            @Override
                            public void onResult(CmdResult r, Object o) {
                                if (r.getSuccess()) {
                                    upDownChart.setCurValue(defaultValue);
                                    upDownChart.refresh(false);
                                    upDownInput.setText("" + defaultValue);
                                }
                            }
                        }, defaultValue);
                        controller.setStickExpYaw(new ResultCallback2() {
                            @Override
                            public void onResult(CmdResult r, Object o) {
                                if (r.getSuccess()) {
                                    leftRightChart.setCurValue(defaultValue);
                                    leftRightChart.refresh(false);
                                    leftRightInput.setText("" + defaultValue);
                                }
                            }
                        }, defaultValue);
                        controller.setStickExpRollPitch(new ResultCallback2() {
                            @Override
                            public void onResult(CmdResult r, Object o) {
                                if (r.getSuccess()) {
                                    goBackChart.setCurValue(defaultValue);
                                    goBackChart.refresh(false);
                                    goBackInput.setText("" + defaultValue);
                                    // Only the roll/pitch success writes the settings log, with
                                    // all four slots set to 50.
                                    X8AppSettingLog.setExp(defaultValue, defaultValue, defaultValue, defaultValue);
                                }
                            }
                        }, defaultValue, defaultValue);
                    }

                    @Override
                    public void onLeftClick() {

                    }
                });
            }
            resetDialog.show();
        }
    }

    @Override
    public void onInputChanged(int viewId, int value) {
        // Values outside 10..100 are dropped silently with no toast or send; for example, 5
        // changes nothing and 80 proceeds. The chart moves before the reply arrives and is not
        // rolled back if the command fails, and this path writes no settings log.
        if (10 <= value && value <= 100) {
            if (viewId == R.id.edt_to_up_down) {
                upDownChart.setCurValue(value);
                upDownChart.refresh(false);
                controller.setStickExpThrottle(new ResultCallback2<Object>() {
                    @Override
                    public void onResult(CmdResult r, Object o) {
                        r.getSuccess();
                    }
                }, value);
            } else if (viewId == R.id.edt_to_left_right) {
                leftRightChart.setCurValue(value);
                leftRightChart.refresh(false);
                controller.setStickExpYaw(new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult r, Object o) {
                    }
                }, value);
            } else if (viewId == R.id.edt_to_go_back) {
                goBackChart.setCurValue(value);
                goBackChart.refresh(false);
                // Roll and pitch receive the same value, matching onChartSeek.
                controller.setStickExpRollPitch(new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult r, Object o) {
                    }
                }, value, value);
            }
        }
    }
}
