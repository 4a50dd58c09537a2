/*
 * Shows and edits four flight-controller settings (attitude sensitivity, brake sensitivity, yaw
 * trip and yaw sensitivity) as seek bars inside a panel that can be toggled. bindView inflates the
 * layout and wires the bars and buttons, and onReset shows the panel. onWindowFocusChanged enables
 * or dims the controls, and on the first enabled call it reads the current values from the device.
 * Every drag sends a write through the presenter and then a query whose reply repositions the
 * bars. The reset button writes 50 to all four settings after the user confirms.
 */
package app.camera.ui2;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.widget.ConfirmDialog;
import com.briritor.app.x8s.widget.X8CustomSeekBar;
import com.briritor.kernel.percent.PercentLinearLayout;
import com.briritor.x8sdk.entity.X8AppSettingLog;

import app.midaro.mission.ControlCommands;
import app.aircraft.DroneManager;
import app.base2.ChildrenToggleView;
import app.base2.WindowListener;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.model3.AckGetSensitivity;

/** 飞控灵敏度设置窗口 */
public class SensitivityPanel extends ChildrenToggleView implements View.OnClickListener, X8CustomSeekBar.OnSeekChangedListener {

    /**
     * Every read and write goes through this presenter. Only observeProgress checks it for null;
     * onSeekChanged and the reset dialog call it directly, so setPresenter must run before a bar
     * is dragged or a reset is confirmed.
     */
    private ControlCommands presenter;
    /**
     * Assigned in bindView and used only to build the reset dialog, so bindView must run before
     * the reset button is clicked.
     */
    private Context context;
    /**
     * Optional; when set, it is told after the return button has hidden the panel.
     */
    private WindowListener backListener;

    private PercentLinearLayout contentLayout;
    private ImageView returnButton;
    private ImageButton resetButton;
    /**
     * bindView gives all four bars the range 10 to 100, and onSeekChanged routes each drag by the
     * bar's id.
     */
    private X8CustomSeekBar attitudeSeekBar;
    private X8CustomSeekBar brakeSeekBar;
    private X8CustomSeekBar yawTripSeekBar;
    private X8CustomSeekBar yawSeekBar;

    /**
     * Built on the first reset click and reused for every later click.
     */
    private ConfirmDialog resetDialog;

    /**
     * Despite its name, this flag only guards the one-time read in onWindowFocusChanged. Nothing
     * here clears it, so reopening the panel does not read the values again.
     */
    private boolean listenersBound = false;
    /**
     * The value written to every setting on reset; it lies inside the 10 to 100 range of the bars.
     */
    private final int defaultProgress = 50;

    public void setPresenter(ControlCommands presenter) {
        this.presenter = presenter;
    }

    public void setBackListener(WindowListener backListener) {
        this.backListener = backListener;
    }

    public SensitivityPanel(View root) {
        super(root);
    }

    /**
     * Sends three independent queries. The attitude reply fills both the attitude bar (roll
     * percent) and the yaw bar (yaw percent), the brake reply supplies roll percent, and the yaw
     * trip reply supplies yaw percent. A failed reply leaves its bars where they were, and a null
     * presenter sends nothing.
     */
    private void observeProgress(){
        if (presenter != null) {
            presenter.queryAttitudeSensitivity(new ResultCallback2<AckGetSensitivity>() { // 把读取结果显示到进度条上
                @Override
                public void onResult(CmdResult result, AckGetSensitivity info) {
                    if (result.getSuccess()) {
                        attitudeSeekBar.setProgress(info.getRollPercent());
                        yawSeekBar.setProgress(info.getYawPercent());
                    }
                }
            });
            presenter.queryBrakeSensitivity(new ResultCallback2<AckGetSensitivity>() {
                @Override
                public void onResult(CmdResult result, AckGetSensitivity info) {
                    if (result.getSuccess()) {
                        brakeSeekBar.setProgress(info.getRollPercent());
                    }
                }
            });
            presenter.queryYawTrip(new ResultCallback2<AckGetSensitivity>() {
                @Override
                public void onResult(CmdResult result, AckGetSensitivity info) {
                    if (result.getSuccess()) {
                        yawTripSeekBar.setProgress(info.getYawPercent());
                    }
                }
            });
        }
    }

    @Override
    public void initViews() {
        // Only the return button is wired here; bindView wires the reset button and calls this
        // method at its end, once target is set.
        if (target != null) {
            returnButton.setOnClickListener(this);
        }
    }

    @Override
    public void hideView() {
        // Clearing contentReady stops a later focus change from starting the first read while the
        // panel is hidden.
        contentReady = false;
        target.setVisibility(View.GONE);
        disableResetButton();
    }

    @Override
    public void onWindowFocusChanged(boolean remoteEnabled) {
        // The first read needs both a visible panel and remote control enabled. Without this, a
        // read could start before onReset has shown the content.
        if (contentReady && remoteEnabled) {
            if (!listenersBound) { // 第一次可用时读取一次当前值
                observeProgress();
                listenersBound = true;
            }
        }
        // Runs on every call, whatever contentReady is. For example, false disables the children
        // and dims the reset button to 0.6 alpha.
        setChildrenEnabled(remoteEnabled, contentLayout);
        resetButton.setAlpha(remoteEnabled ? 1f : 0.6f);
        resetButton.setClickable(remoteEnabled);
    }

    @Override
    public void onReset() {
        // contentReady must be true before the onWindowFocusChanged call below, or the first read
        // would be skipped.
        contentReady = true;
        target.setVisibility(View.VISIBLE);
        refreshState();
        onWindowFocusChanged(isRemoteEnabled);
    }

    /**
     * 拖动进度条的回调函数
     * @param id 进度条的id
     * @param value 进度条的进度
     */
    @Override
    public void onSeekChanged(int id, int value) {

        // In each branch the query is sent straight after the write, not from the write's
        // callback, so the refresh does not wait for the write reply.
        if (id == R.id.sb_attitude_sens) {  // 姿态灵敏度
            // Attitude sensitivity takes two values, and the drag passes the same number for both.
            presenter.setAttitudeSensitivity(new ResultCallback2<Object>() {
                @Override
                public void onResult(CmdResult result, Object info) {
                    result.getSuccess();
                }
            }, value, value);
            presenter.queryAttitudeSensitivity(new ResultCallback2<AckGetSensitivity>() { // 重新读取后刷新界面
                @Override
                public void onResult(CmdResult result, AckGetSensitivity info) {
                    if (result.getSuccess()) {
                        attitudeSeekBar.setProgress(info.getRollPercent());
                        yawSeekBar.setProgress(info.getYawPercent());
                    }
                }
            });
        } else if (id == R.id.sb_brake_sens) { // 刹车灵敏度
            presenter.setBrakeSensitivity(new ResultCallback2<Object>() {
                @Override
                public void onResult(CmdResult result, Object info) {
                    if (result.getSuccess()) {
                        // Only brake and yaw sensitivity are also stored in the FcSettings held by
                        // DroneManager, and only when the write succeeds.
                        DroneManager.getInstance().getFcSettings().setBrakeSensitivity(value);
                    }
                }
            }, value, value);
            presenter.queryBrakeSensitivity(new ResultCallback2<AckGetSensitivity>() {
                @Override
                public void onResult(CmdResult result, AckGetSensitivity info) {
                    if ( result.getSuccess()) {
                        brakeSeekBar.setProgress(info.getRollPercent());
                    }
                }
            });
        } else if (id == R.id.sb_yaw_trip){  // 偏航行程
            presenter.setYawTrip(new ResultCallback2<Object>() {
                @Override
                public void onResult(CmdResult result, Object info) {
                    result.getSuccess();
                }
            }, value);
            presenter.queryYawTrip(new ResultCallback2<AckGetSensitivity>() {
                @Override
                public void onResult(CmdResult result, AckGetSensitivity info) {
                    if (result.getSuccess()) {
                        yawTripSeekBar.setProgress(info.getYawPercent());
                    }
                }
            });
        } else if (id == R.id.sb_yaw_sens) {  // 偏航灵敏度
            // Yaw sensitivity takes a single value. The bar is refreshed through the attitude
            // query because that reply carries the yaw percent; dragging to 70 therefore shows
            // whatever yaw percent the device reports back.
            presenter.setYawSensitivity(new ResultCallback2<Object>() {
                @Override
                public void onResult(CmdResult result, Object info) {
                    if (result.getSuccess()) {
                        DroneManager.getInstance().getFcSettings().setYawSensitivity(value);
                    }
                }
            }, value);
            presenter.queryAttitudeSensitivity(new ResultCallback2<AckGetSensitivity>() {
                @Override
                public void onResult(CmdResult result, AckGetSensitivity info) {
                    if (result.getSuccess()) {
                        attitudeSeekBar.setProgress(info.getRollPercent());
                        yawSeekBar.setProgress(info.getYawPercent());
                    }
                }
            });
        }
    }

    /**
     * Disables every child of the content layout as well as the reset button, matching what
     * onWindowFocusChanged does for false.
     */
    public void disableResetButton(){
        setChildrenEnabled(false, contentLayout);
        resetButton.setClickable(false);
        resetButton.setAlpha(0.6f);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Hides the panel before notifying the listener, so the listener sees the panel already
        // hidden.
        if (viewId == R.id.img_return) {
            hideView();
            if (backListener != null) {
                backListener.onBack();
            }
        } else if (viewId == R.id.btn_reset) { // 全部恢复为默认值
            if (resetDialog == null) {
                // Captures context, which is null until bindView has run.
                resetDialog = new ConfirmDialog(context,
                        context.getString(R.string.x8_fc_sensitivity_reset_title),
                        context.getString(R.string.x8_fc_sensitivity_reset_content),
                        new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onConfirm() {
                                //===================== set FS
                                presenter.setAttitudeSensitivity(new ResultCallback2<Object>() {
                                    @Override
                                    public void onResult(CmdResult result, Object info) {
                                        if (result.getSuccess()) {
                                            attitudeSeekBar.setProgress(defaultProgress);
                                            // The log receives the literal 50, not
                                            // defaultProgress, so changing defaultProgress alone
                                            // would not change what is logged.
                                            X8AppSettingLog.setFs(50, 50, 50, 50);
                                        }
                                    }
                                }, defaultProgress, defaultProgress);
                                //===================== set FB
                                presenter.setBrakeSensitivity(new ResultCallback2<Object>() {
                                    @Override
                                    public void onResult(CmdResult result, Object info) {
                                        if (result.getSuccess()) {
                                            brakeSeekBar.setProgress(defaultProgress);
                                            // The stored brake value follows the device only after
                                            // a successful write, as in the drag path.
                                            DroneManager.getInstance().getFcSettings().setBrakeSensitivity(defaultProgress);
                                            X8AppSettingLog.setFb(50, 50, 50, 50);
                                        }
                                    }
                                }, defaultProgress, defaultProgress);
                                //===================== set yaw trip
                                presenter.setYawTrip(new ResultCallback2<Object>() {
                                    @Override
                                    public void onResult(CmdResult result, Object info) {
                                        if (result.getSuccess()) {
                                            yawTripSeekBar.setProgress(defaultProgress);
                                            X8AppSettingLog.setYawTrip(50, 50, 50, 50);
                                        }
                                    }
                                }, defaultProgress);
                                //===================== set yaw sens
                                presenter.setYawSensitivity(new ResultCallback2<Object>() {
                                    @Override
                                    public void onResult(CmdResult result, Object info) {
                                        if (result.getSuccess()) {
                                            yawSeekBar.setProgress(defaultProgress);
                                            DroneManager.getInstance().getFcSettings().setYawSensitivity(defaultProgress);
                                        }
                                    }
                                }, defaultProgress);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
            // Shown on every reset click; the writes happen only on confirm, and cancel does
            // nothing.
            resetDialog.show();
        }
    }

    @Override
    public void bindView(View root) {
        // With attachToRoot set to true, inflate returns root itself, so target is the passed root
        // and the lookups below search its whole subtree.
        target = LayoutInflater.from(root.getContext()).inflate(R.layout.x8_main_fc_sensitivity_setting, (ViewGroup) root, true);
        contentLayout = target.findViewById(R.id.content_layout);
        returnButton = target.findViewById(R.id.img_return);
        resetButton = target.findViewById(R.id.btn_reset);
        resetButton.setOnClickListener(this);
        // Stays unclickable until onWindowFocusChanged reports remote control enabled.
        resetButton.setClickable(false);
        attitudeSeekBar = target.findViewById(R.id.sb_attitude_sens);
        brakeSeekBar = target.findViewById(R.id.sb_brake_sens);
        yawTripSeekBar = target.findViewById(R.id.sb_yaw_trip);
        yawSeekBar = target.findViewById(R.id.sb_yaw_sens);

        Resources res = target.getContext().getResources();
        // Each bar shares the 10 to 100 range, so a drag value sent to the device falls within it.
        attitudeSeekBar.setTitleAndRange(res.getString(R.string.x8_fc_sensitivity_attitude_sens), 10, 100);
        brakeSeekBar.setTitleAndRange(res.getString(R.string.x8_fc_sensitivity_brake_sens), 10, 100);
        yawTripSeekBar.setTitleAndRange(res.getString(R.string.x8_fc_sensitivity_yaw_trip), 10, 100);
        yawSeekBar.setTitleAndRange(res.getString(R.string.x8_fc_sensitivity_yaw_sens), 10, 100);
        attitudeSeekBar.setOnSeekChangedListener(this);
        brakeSeekBar.setOnSeekChangedListener(this);
        yawTripSeekBar.setOnSeekChangedListener(this);
        yawSeekBar.setOnSeekChangedListener(this);

        // Assigned here so the lazily built reset dialog has a context by the time the reset
        // button can be clicked.
        context = target.getContext();
        initViews();
    }

}
