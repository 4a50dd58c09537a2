/*
 * Drives the flight control buttons (take-off, landing, return) and a suspend button that replaces
 * them while an automatic flight action runs. refreshButtons reads the shared DroneManager flight
 * state to choose which buttons are visible and enabled. Clicks pass a panorama check and then
 * open the take-off, landing or return dialogs in MidaRoDialogs. A state field moves from IDLE to
 * RUNING in startSuspendMode, to STOP when cancelCurrentCommand sends an exit command, and then to
 * WAIT_EXIT or back to RUNING from the command result. setFlyMode and setFlightController must be
 * called before the suspend flow, because the fly mode picks both the labels and the exit command.
 */
package app.model2;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.ui.activity.X8sMainActivity;
import com.briritor.app.x8s.widget.ConfirmDialog;
import com.briritor.widget.TipsToast;
import com.briritor.widget.X8ToastUtil;

import app.midaro.mission.FlightFacade;
import app.aircraft.DroneManager;
import app.aircraft.FlightState;
import app.base2.BaseView;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.model3.AutoFcHeart;
import app.model4.StateMachine;
import app.state.MidaRoState;

public class FlyButtonPanel extends BaseView implements ConfirmDialog.ConfirmDialogListener{
    private RelativeLayout containerButton;
    private ImageButton courseReversalButton;
    private ImageButton takeOffButton;
    private ImageButton landingButton;
    private Button suspendButton;
    /**
     * Last window focus value seen by onWindowFocusChanged. It starts true, so the first focus
     * gain is treated as no change and does nothing.
     */
    private boolean shown =true;
    /**
     * Selects the suspend label, the confirm dialog text and the exit command. Only 2, 3, 7, 8 and
     * 9 are handled; any other value leaves the text empty and sends no command.
     */
    private int flyMode;
    /**
     * Cached by refreshButtons and passed to the take-off dialog. It stays false until a heartbeat
     * with ctrl type 3 arrives.
     */
    private boolean isAiTask;
    private MidaRoDialogs presenter;
    private ConfirmDialog confirmDialog;
    private X8sMainActivity activity;
    /**
     * Suspend flow state. It is reset to IDLE by hideControls and on focus loss, and
     * startSuspendMode only acts from IDLE.
     */
    private MidaRoState state= MidaRoState.IDLE;
    private FlightFacade flightController;
    private StateMachine statusChecker;

    /**
     * Uses GONE through setContainerVisible, so the container frees its layout space.
     * hideContainer uses INVISIBLE instead.
     */
    public void hideContainerIfNeeded() {
        setContainerVisible(false);
    }

    public FlyButtonPanel(View rootView, X8sMainActivity activity, StateMachine statusChecker) {
        super(rootView);
        this.activity =activity;
        this.statusChecker = statusChecker;
        presenter=new MidaRoDialogs();
        presenter.setActivity(activity);

    }

    @Override
    public void bindView(View rootView) {
        // contentView is assigned here rather than declared in this class, so the base view can
        // use it as this panel's root.
        contentView=rootView.findViewById(R.id.main_left_layout);
        courseReversalButton =(ImageButton) rootView.findViewById(R.id.course_reversal_button);
        containerButton=(RelativeLayout)rootView.findViewById(R.id.container_button) ;
        takeOffButton =(ImageButton) rootView.findViewById(R.id.take_off_button);
        landingButton =(ImageButton) rootView.findViewById(R.id.landing_button);
        suspendButton=(Button)rootView.findViewById(R.id.suspend_button);
        // Sets the initial button state from the current connection: connected means a refresh
        // with no heartbeat, so isAiTask becomes false; otherwise every button is disabled.
        if (DroneManager.getInstance().getFlightState().isConnected()){
            refreshButtons(null);
        }else {
            disableButtons();
        }
    }

    private void disableButtons() {
        courseReversalButton.setEnabled(false);
        landingButton.setEnabled(false);
        takeOffButton.setEnabled(false);
        // Hides the suspend button but leaves the container's visibility as it was.
        suspendButton.setVisibility(View.GONE);
    }

    @SuppressLint("SetTextI18n")
    private void showSuspendButton(boolean visible, String text) {
        // The container and the suspend button are always set to opposite visibilities, so exactly
        // one of them shows.
        containerButton.setVisibility(visible ? View.GONE : View.VISIBLE);
        suspendButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        suspendButton.setText(text);
    }

    @Override
    public void onReset2() {

    }

    @Override
    public void initViews() {
        courseReversalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each guarded click returns early and only shows a toast while a panorama is
                // being taken. The suspend button has no such guard.
                if(blockIfPanoramaShooting()) return;
                presenter.showReturnDialog();
            }
        });
        takeOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(blockIfPanoramaShooting()) return;
                // Take-off and landing share one handler, so the dialog shown depends on the
                // current flight state, not on which button was pressed.
                handleFlightButton();

            }
        });
        landingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(blockIfPanoramaShooting()) return;
                handleFlightButton();

            }
        });
        suspendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmDialog();
            }
        });

    }

    private void handleFlightButton() {
        boolean flying = DroneManager.getInstance().getFlightState().isFlying();
        if (flying) {
            presenter.showLandingDialog();
        } else {
            presenter.showTakeOffDialog(isAiTask);
        }

    }

    // visible: show the take-off button and hide the in-flight buttons
    private void updateButtonVisibility(boolean visible) {
        // INVISIBLE keeps the hidden buttons' layout space, so the visible ones do not shift
        // position.
        int visibility = visible ? View.INVISIBLE : View.VISIBLE;
        takeOffButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        courseReversalButton.setVisibility(visibility);
        landingButton.setVisibility(visibility);
    }



    /**
     * Hides both the container and the suspend button without changing state.
     */
    public void hideContainer() {
        containerButton.setVisibility(View.INVISIBLE);
        suspendButton.setVisibility(View.INVISIBLE);
    }


    public void hideControls() {
        // Passing false brings back the container and hides the suspend button; the empty text is
        // only written to the hidden button.
        showSuspendButton(false, "");
        // Returns to IDLE without sending an exit command, so a following startSuspendMode can run
        // again.
        state= MidaRoState.IDLE;
    }

    public void refreshButtons(AutoFcHeart location) {
        // A null heartbeat, as passed from bindView, gives false.
        isAiTask=location !=null&&location.getCtrlType()==3;

        FlightState flightState = DroneManager.getInstance().getFlightState();
        if (flightState.isFlying()) {
            updateButtonVisibility(false);
            courseReversalButton.setEnabled(true);
            boolean isMavic = DroneManager.getInstance().getFlightState().isMavic();
            // Landing is enabled for any Mavic; otherwise only vehicle types 2 and 3 qualify. For
            // example, a non-Mavic of type 1 shows the landing button but disabled.
            boolean canLand = isMavic;
            if (!isMavic) {
                int vehicleType = DroneManager.getInstance().getFlightState().getVehicleType();
                canLand = vehicleType == 2 || vehicleType == 3;
            }
            landingButton.setEnabled(canLand);
        }
        // This is a separate check, not an else. If neither flying nor on ground is true, no
        // button changes; if both are true, this ground branch runs last and wins.
        if (flightState.isOnGround()) {
            updateButtonVisibility(true);
            if (flightState.isTakeOffAllowed()) {
                int vehicleType = DroneManager.getInstance().getFlightState().getVehicleType();
                // Take-off needs both the permission flag and vehicle type 2 or 3, so an allowed
                // type 1 vehicle still gets a disabled button.
                takeOffButton.setEnabled(vehicleType == 2 || vehicleType == 3);
            } else {
                takeOffButton.setEnabled(false);
            }
            courseReversalButton.setEnabled(false);
        }
    }



    private boolean blockIfPanoramaShooting() {
        if (DroneManager.getInstance().getCameraState().isTakingPanorama()) {
            String msg = rootView.getContext().getString(R.string.x8_main_panorama_take_hint1);
            TipsToast.popup(activity, msg, 1);
            return true;
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus!= shown) {
            shown = hasFocus;
            // On focus loss the panel falls back to the on-ground layout with everything disabled
            // and forgets any running action locally, without sending an exit command.
            if (!hasFocus) {
                updateButtonVisibility(true);
                disableButtons();
                state=MidaRoState.IDLE;
            }
        }
    }
    @Override
    public void cancelIfRunning() {
        // Only RUNING triggers a cancel, so calls made while STOP or WAIT_EXIT is pending are
        // ignored.
        if (state.equals(MidaRoState.RUNING))
            cancelCurrentCommand();
    }
    /**
     * Text comes from flyMode at call time; an unhandled mode shows a dialog with empty content.
     */
    public void showConfirmDialog() {
        String content = "";
        String subContent = "";
        if (flyMode == 2) {
            content=rootView.getContext().getString(R.string.x8_ai_fly_take_off);
            subContent = rootView.getContext().getString(R.string.x8_ai_fly_takeland_exit);
        } else if (flyMode == 3) {
            content=rootView.getContext().getString(R.string.x8_ai_fly_land_off);
            subContent = rootView.getContext().getString(R.string.x8_ai_fly_takeland_exit);
        } else if (flyMode == 7) {
            content=rootView.getContext().getString(R.string.x8_ai_fly_return_home);
            subContent = rootView.getContext().getString(R.string.x8_ai_fly_return_exit);
        } else if (flyMode == 8) {
            content=rootView.getContext().getString(R.string.x8_ai_fly_disconnect_return_home);
            subContent = rootView.getContext().getString(R.string.x8_ai_fly_return_exit);
        } else if (flyMode == 9) {
            content=rootView.getContext().getString(R.string.x8_ai_fly_lowpower_return_home);
            subContent = rootView.getContext().getString(R.string.x8_ai_fly_return_exit);
        }
        // A new dialog is built on every call with this panel as its listener, replacing the
        // previous reference.
        confirmDialog = new ConfirmDialog(rootView.getContext(),
                content, subContent, this);
        confirmDialog.show();

    }

    // Sends the exit command for the current fly mode; stays RUNING if it fails
    private void cancelCurrentCommand() {
        // Set before the asynchronous result arrives, so cancelIfRunning cannot send a second exit
        // while this one is pending. Needs setFlightController to have been called, or the call
        // throws a NullPointerException.
        state=MidaRoState.STOP;
        if (flyMode == 2) {
            flightController.exitTakeOff(new ResultCallback2() {
                @Override
                public void onResult(CmdResult cmdResult, Object o) {
                    if(cmdResult.getSuccess()){
                        state=MidaRoState.WAIT_EXIT;
                    }else {
                        state=MidaRoState.RUNING;
                    }
                }
            });
        } else if (flyMode == 3) {
            flightController.exitLanding(new ResultCallback2() {
                @Override
                public void onResult(CmdResult cmdResult, Object o) {
                    if(cmdResult.getSuccess()){
                        state=MidaRoState.WAIT_EXIT;
                    }else {
                        state=MidaRoState.RUNING;
                    }
                }
            });
        } else if (flyMode == 7) {
            flightController.exitReturnHome(new ResultCallback2() {
                @Override
                public void onResult(CmdResult cmdResult, Object o) {
                    if(cmdResult.getSuccess()){
                        state=MidaRoState.WAIT_EXIT;
                    }else {
                        state=MidaRoState.RUNING;
                        // Only the mode 7 failure shows a toast, and only for extra error code 50;
                        // other failures just restore RUNING.
                        if(cmdResult.getErrCodeExtra()==50){
                            X8ToastUtil.showToast(rootView.getContext(),
                                    getResString(R.string.x8_ai_fly_return_home_error),Toast.LENGTH_SHORT);
                        }

                    }
                }
            });
        } else if (flyMode == 8) {
            flightController.exitReturnHome(new ResultCallback2() {
                @Override
                public void onResult(CmdResult cmdResult, Object o) {
                    if(cmdResult.getSuccess()){
                        state=MidaRoState.WAIT_EXIT;
                    }else {
                        state=MidaRoState.RUNING;
                    }
                }
            });
        } else if (flyMode == 9) {
            flightController.exitReturnHome(new ResultCallback2() {
                @Override
                public void onResult(CmdResult cmdResult, Object o) {
                    if(cmdResult.getSuccess()){
                        state=MidaRoState.WAIT_EXIT;
                    }else {
                        state=MidaRoState.RUNING;
                    }
                }
            });
        }
    }

    public void startSuspendMode() {
        // Runs only from IDLE, so repeated calls during an action do nothing. With an unhandled
        // flyMode the state still becomes RUNING but the buttons stay unchanged.
        if(state==MidaRoState.IDLE){
            state=MidaRoState.RUNING;
            if (flyMode == 2) {
                showSuspendButton(true,getResString(R.string.x8_ai_fly_take_off));
            } else if (flyMode == 3) {
                showSuspendButton(true,getResString(R.string.x8_ai_fly_land_off));
            } else if (flyMode == 7) {
                showSuspendButton(true,getResString(R.string.x8_ai_fly_return_home));
            } else if (flyMode == 8) {
                showSuspendButton(true,getResString(R.string.x8_ai_fly_disconnect_return_home));
            } else if (flyMode == 9) {
                showSuspendButton(true,getResString(R.string.x8_ai_fly_lowpower_return_home));
            }
        }

    }

    /**
     * Must be set before cancelIfRunning can reach cancelCurrentCommand.
     */
    public void setFlightController(FlightFacade controller) {
        flightController=controller;
    }




    /**
     * Set before startSuspendMode, since that method reads the mode once to choose its label.
     */
    public void setFlyMode(int flyMode) {
        this.flyMode=flyMode;
    }

    public void setContainerVisible(boolean b) {
        containerButton.setVisibility(b? View.VISIBLE:View.GONE);
    }

    public void displayContainer() {
        containerButton.setVisibility(View.VISIBLE);
    }

    /**
     * Behaves the same as displayContainer.
     */
    public void showContainer() {
        containerButton.setVisibility(View.VISIBLE);
    }
    public void showContainerIfAllowed() {
        // Leaves the current visibility unchanged when the state machine does not allow showing.
        if (statusChecker.canShow()) {
            containerButton.setVisibility(View.VISIBLE);
        }
    }


}
