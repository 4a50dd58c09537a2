/*
 * Controls the left-side flight buttons (take-off, landing, return home) and a suspend button that
 * stands in for them while an automatic flight mode is running. bindView must run before
 * initViews, because it assigns every view field that initViews dereferences. updateForDroneState
 * picks which buttons are shown and enabled from the shared DroneManager flight state.
 * refreshProgress moves the exit state from IDLE to RUNING and shows the suspend button with text
 * for the current flyMode. Tapping suspend opens a confirm dialog with this panel as its listener,
 * and the right button sends the exit command through taskRunner. setFlyMode and setTaskRunner
 * must therefore be called before an exit can be sent.
 */
package app.midaro.panel;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.widget.TipsToast;
import com.briritor.widget.X8ToastUtil;

import app.flight.TrackerStateHolder;

import app.midaro.flymode.ExitState;

import app.midaro.mission.FlightFacade;

import app.model3.AutoFcHeart;

import app.aircraft.DroneManager;
import app.aircraft.FlightState;

import app.util.LogUtils;

import app.flow.BaseControlView;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;

//智能飞行
public class MidaRoButtonPanel extends BaseControlView implements DoubleButtonDialog.ButtonListener{

    private ImageButton courseReversalButton;
    private RelativeLayout buttonContainer;
    private ImageButton takeOffButton;
    private ImageButton landingButton;
    private Button suspendButton;
    private DoubleButtonDialog confirmDialog;
    private FlyActionPresenter presenter;
    /**
     * Exit flow: IDLE, then RUNING from refreshProgress, STOP while a stop command is pending, then
     * WAIT_EXIT on success or back to RUNING on failure.
     */
    private ExitState state = ExitState.IDLE;
    private X8sMainActivity activity;
    private FlightFacade taskRunner;
    private boolean lastVisible = true;
    private boolean isLandingMode;
    private TrackerStateHolder statusChecker;
    private int flyMode;

    /**
     * The presenter is attached to the activity here, so every take-off, landing and return-home
     * request goes through it.
     */
    public MidaRoButtonPanel(View rootView, X8sMainActivity activity, TrackerStateHolder statusChecker) {
        super(rootView);
        this.activity = activity;
        this.statusChecker = statusChecker;

        presenter = new FlyActionPresenter();
        presenter.attach(activity);
    }

    /**
     * The suspend button is set to GONE (8), but its container keeps whatever visibility it had.
     */
    private void disableButtons() {
        courseReversalButton.setEnabled(false);
        landingButton.setEnabled(false);
        takeOffButton.setEnabled(false);
        suspendButton.setVisibility(8);
    }

    @SuppressLint("SetTextI18n")
    private void showSuspendHint(boolean visible, String text) {
        buttonContainer.setVisibility(visible ? 8 : 0);
        suspendButton.setVisibility(visible ? 0 : 8);
        suspendButton.setText(text);
    }

    /**
     * The take-off and landing buttons both come here, so the action depends on isTripStarted and
     * not on which button was pressed.
     */
    public void onFlyButtonClick() {
        if (DroneManager.getInstance().getFlightState().isTripStarted()) {
            presenter.toggleLanding();
        } else {
            presenter.takeoff(isLandingMode);
        }
    }

    /**
     * true gives the on-ground layout with only take-off visible, and false gives the in-flight
     * layout with return home and landing visible.
     */
    private void updateButtonVisibility(boolean hidden) {
        courseReversalButton.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        landingButton.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        takeOffButton.setVisibility(hidden ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Setting STOP before sending means further confirmations are ignored until the callback
     * arrives. A failed stop goes back to RUNING so the user can retry. Any other mode sends
     * nothing and leaves STOP in place until onTaskCompleted or hiding resets it.
     */
    private void handleTaskExit() {
        state = ExitState.STOP;
        LogUtils.logDebug("taskExit", flyMode + "==========");

        // Modes 7, 8 and 9 all send sendModeC, mode 2 sends sendModeSwitchB and mode 3 sends
        // sendModeF; taskRunner must already be set.
        if (flyMode == 2) {
            taskRunner.sendModeSwitchB(new ResultCallback2() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if (result.getSuccess()) {
                        state = ExitState.WAIT_EXIT;
                    } else {
                        state = ExitState.RUNING;
                    }
                }
            });
        } else if (flyMode == 3) {
            taskRunner.sendModeF(new ResultCallback2() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if (result.getSuccess()) {
                        state = ExitState.WAIT_EXIT;
                    } else {
                        state = ExitState.RUNING;
                    }
                }
            });
        } else if (flyMode == 7) {
            taskRunner.sendModeC(new ResultCallback2() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    LogUtils.logDebug("taskExit", flyMode + "==========" + result.getSuccess());
                    if (result.getSuccess()) {
                        state = ExitState.WAIT_EXIT;
                        LogUtils.logDebug("taskExit", flyMode + "====isSuccess======" + state);
                    } else {
                        state = ExitState.RUNING;
                        // Only extra code 50 shows the return-home error toast; other failures
                        // just go back to RUNING without a message.
                        if (result.getErrCodeExtra() == 50) {
                            X8ToastUtil.showToast(rootView.getContext(), getStringById(R.string.x8_ai_fly_return_home_error), 0);
                        }
                    }
                }
            });
        } else if (flyMode == 8) {
            taskRunner.sendModeC(new ResultCallback2() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if (result.getSuccess()) {
                        state = ExitState.WAIT_EXIT;
                    } else {
                        state = ExitState.RUNING;
                    }
                }
            });
        } else if (flyMode == 9) {
            taskRunner.sendModeC(new ResultCallback2() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if (result.getSuccess()) {
                        state = ExitState.WAIT_EXIT;
                    } else {
                        state = ExitState.RUNING;
                    }
                }
            });
        }
    }

    private boolean checkPanoramaBlocked() {
        if (DroneManager.getInstance().getCameraManager().isPanoramaTaking()) {
            TipsToast.popup(activity, rootView.getContext().getString(R.string.x8_main_panorama_take_hint1), 1);
            return true;
        }
        return false;
    }

    @Override
    public void initViews() {
        courseReversalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click handler first returns early while a panorama capture is running, and
                // the check itself shows the hint toast.
                if (checkPanoramaBlocked()) return;
                presenter.returnHome();
            }
        });

        takeOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkPanoramaBlocked()) return;
                onFlyButtonClick();
            }
        });

        landingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkPanoramaBlocked()) return;
                onFlyButtonClick();
            }
        });

        suspendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmDialog();
            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // Only real changes are handled, and lastVisible starts true, so the first hide is acted
        // on. Hiding resets the state to IDLE so the next refreshProgress shows the suspend hint
        // again.
        if (isVisible != lastVisible) {
            lastVisible = isVisible;
            if (!isVisible) {
                updateButtonVisibility(true);
                disableButtons();
                state = ExitState.IDLE;
            }
        }
    }

    @Override
    public void onLeftClick() {}

    @Override
    public void onRightClick() {
        // Confirmations in IDLE, STOP or WAIT_EXIT do nothing, so only a running mode can be
        // exited.
        if (state == ExitState.RUNING) {
            handleTaskExit();
        }
    }

    public void collapseContainer() {
        setContainerVisible(false);
    }

    /**
     * INVISIBLE keeps the container's layout space, whereas collapseContainer uses GONE; this also
     * hides the suspend button.
     */
    public void hideContainer() {
        buttonContainer.setVisibility(View.INVISIBLE);
        suspendButton.setVisibility(View.INVISIBLE);
    }

    public void showContainer() {
        buttonContainer.setVisibility(View.VISIBLE);
    }

    public void onTaskCompleted() {
        showSuspendHint(false, "");
        state = ExitState.IDLE;
    }

    public void updateForDroneState(AutoFcHeart status) {
        // A null status, as passed by bindView, always gives isLandingMode false, and only
        // ctrlType 3 sets it to true.
        isLandingMode = status != null && status.getCtrlType() == 3;

        FlightState droneStatus = DroneManager.getInstance().getFlightState();
        boolean buttonEnabled;
        // Both blocks can run in the same call, and the tracking-ready block comes second, so its
        // layout wins. For example, with both flags true the take-off layout is shown and return
        // home ends up disabled.
        if (droneStatus.isTripStarted()) {
            updateButtonVisibility(false);
            courseReversalButton.setEnabled(true);
            // Outside pilot mode, landing is enabled only for vehicle type 3 or 2; in pilot mode
            // it is always enabled.
            if (!DroneManager.getInstance().getFlightState().isPilotMode()) {
                int vehicleType = DroneManager.getInstance().getFlightState().getVehicleType();
                buttonEnabled = vehicleType == 3 || vehicleType == 2;
            } else {
                buttonEnabled = true;
            }
            landingButton.setEnabled(buttonEnabled);
        }

        if (droneStatus.isTrackingReady()) {
            updateButtonVisibility(true);
            // Take-off is enabled only when a sensor error is reported and the vehicle type is 3
            // or 2; otherwise it stays disabled.
            if (droneStatus.hasSensorError()) {
                int vehicleType = DroneManager.getInstance().getFlightState().getVehicleType();
                buttonEnabled = vehicleType == 3 || vehicleType == 2;
                takeOffButton.setEnabled(buttonEnabled);
            } else {
                takeOffButton.setEnabled(false);
            }
            courseReversalButton.setEnabled(false);
        }
    }

    public void restoreContainer() {
        // The container is only ever made visible here, never hidden, and only while the tracker
        // reports idle.
        if (statusChecker.isIdle()) {
            buttonContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call builds a new dialog with this panel as the listener, so onRightClick receives the
     * confirmation. Title and message come from flyMode (take-off text for 2, landing for 3,
     * return-home variants for 7 to 9). Any other mode gets empty strings.
     */
    public void showConfirmDialog() {
        int typeHint;
        int textHint;

        if (flyMode == 2) {
            typeHint = R.string.x8_ai_fly_take_off;
            textHint = R.string.x8_ai_fly_takeland_exit;
            String exitText = rootView.getContext().getString(textHint);
            String typeText = rootView.getContext().getString(typeHint);
            confirmDialog = new DoubleButtonDialog(rootView.getContext(), typeText, exitText, this);
        } else if (flyMode == 3) {
            typeHint = R.string.x8_ai_fly_land_off;
            textHint = R.string.x8_ai_fly_takeland_exit;
            String exitText = rootView.getContext().getString(textHint);
            String typeText = rootView.getContext().getString(typeHint);
            confirmDialog = new DoubleButtonDialog(rootView.getContext(), typeText, exitText, this);
        } else if (flyMode == 7) {
            typeHint = R.string.x8_ai_fly_return_home;
            textHint = R.string.x8_ai_fly_return_exit;
            String exitText = rootView.getContext().getString(textHint);
            String typeText = rootView.getContext().getString(typeHint);
            confirmDialog = new DoubleButtonDialog(rootView.getContext(), typeText, exitText, this);
        } else if (flyMode == 8) {
            typeHint = R.string.x8_ai_fly_disconnect_return_home;
            textHint = R.string.x8_ai_fly_return_exit;
            String exitText = rootView.getContext().getString(textHint);
            String typeText = rootView.getContext().getString(typeHint);
            confirmDialog = new DoubleButtonDialog(rootView.getContext(), typeText, exitText, this);
        } else if (flyMode == 9) {
            typeHint = R.string.x8_ai_fly_lowpower_return_home;
            textHint = R.string.x8_ai_fly_return_exit;
            String exitText = rootView.getContext().getString(textHint);
            String typeText = rootView.getContext().getString(typeHint);
            confirmDialog = new DoubleButtonDialog(rootView.getContext(), typeText, exitText, this);
        } else {
            confirmDialog = new DoubleButtonDialog(rootView.getContext(), "", "", this);
        }
        confirmDialog.show();
    }

    public void refreshProgress() {
        // Only the IDLE-to-RUNING step shows the hint, so repeated calls while running leave the
        // suspend text alone. A mode outside 2, 3 and 7 to 9 still becomes RUNING but shows no
        // suspend button.
        if (state == ExitState.IDLE) {
            state = ExitState.RUNING;
            if (flyMode == 2) {
                showSuspendHint(true, getStringById(R.string.x8_ai_fly_take_off));
            } else if (flyMode == 3) {
                showSuspendHint(true, getStringById(R.string.x8_ai_fly_land_off));
            } else if (flyMode == 7) {
                showSuspendHint(true, getStringById(R.string.x8_ai_fly_return_home));
            } else if (flyMode == 8) {
                showSuspendHint(true, getStringById(R.string.x8_ai_fly_disconnect_return_home));
            } else if (flyMode == 9) {
                showSuspendHint(true, getStringById(R.string.x8_ai_fly_lowpower_return_home));
            }
        }
    }

    @Override
    public void bindView(View v) {
        overlayView = v.findViewById(R.id.main_left_layout);
        courseReversalButton = (ImageButton) v.findViewById(R.id.course_reversal_button);
        buttonContainer = (RelativeLayout) v.findViewById(R.id.container_button);
        takeOffButton = (ImageButton) v.findViewById(R.id.take_off_button);
        landingButton = (ImageButton) v.findViewById(R.id.landing_button);
        suspendButton = (Button) v.findViewById(R.id.suspend_button);

        // With no home fix all buttons stay disabled; otherwise the layout is computed once with a
        // null status.
        FlightState status = DroneManager.getInstance().getFlightState();
        if (status.hasHomeFix()) {
            updateForDroneState(null);
        } else {
            disableButtons();
        }
    }

    public void setTaskRunner(FlightFacade taskRunner) {
        this.taskRunner = taskRunner;
    }

    public void setFlyMode(int flyMode) {
        this.flyMode = flyMode;
    }

    public void revealContainer() {
        buttonContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike revealContainer, this can also collapse the container to GONE.
     */
    public void setContainerVisible(boolean visible) {
        buttonContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
