/*
 * Shows a small overlay while a takeoff, landing or return-home action runs, lets the user cancel
 * it, and reports the outcome to a NamedToggleCallback. showView inflates the layout once and
 * calls startRunning, which moves status from IDLE to RUNING and fills the label and icon from
 * actionType. Tapping the back image while RUNING opens a confirm dialog whose right button calls
 * requestStop. requestStop sends a mode command through the FlightFacade and sets status to STOP,
 * and the command's callback then sets WAIT_EXIT or RUNING again. notifyCompletion and
 * finishWithoutAction both hide the panel, which resets status to IDLE, and pass a completion
 * message to the listener.
 */
package app.ai.flight;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.widget.X8ToastUtil;

import app.midaro.flymode.ExitState;

import app.midaro.mission.FlightFacade;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;

import app.aircraft.DroneManager;

import app.flow.NamedToggleCallback;
import app.flow.ToggleableView;

import app.map2.MapInitializer;

public class AiFlightActionPanel extends ToggleableView implements View.OnClickListener, DoubleButtonDialog.ButtonListener {
    private FlightFacade controller;
    private ImageView followBackView;
    protected int mode = MapInitializer.cacheMode;
    /**
     * Lifecycle of the action: IDLE until startRunning, RUNING while it can be cancelled, STOP
     * once a cancel command is sent, then WAIT_EXIT on success or RUNING again on failure;
     * hideView sets it back to IDLE.
     */
    ExitState status=ExitState.IDLE;
    private TextView takeLandText;
    private View flagSmallLayout;
    private ImageView flagSmallImage;
    private NamedToggleCallback listener;
    private DoubleButtonDialog exitDialog;
    /**
     * True between showView and hideView; onVisibilityChanged treats a hide as an interruption
     * only while this is set.
     */
    protected boolean active;
    private Activity activity;
    /**
     * 2：起飞
     * 3：降落
     * 7：返航
     * 8：断连返航
     * 9：低电量返航
     */
    private int actionType ;

    /**
     * actionType is fixed here and selects every label, icon and stop command below; codes other
     * than the listed ones get empty text and no command.
     */
    public AiFlightActionPanel(Activity activity, View view,int actionType) {
        super(view);
        this.activity=activity;
        this.actionType=actionType;
    }

    @Override
    public void hideView() {
        // active and status are cleared before super.hideView, so any visibility callback raised
        // by the hide sees active false and does not run finishWithoutAction again.
        active = false;
        status=ExitState.IDLE;
        super.hideView();
    }


    @Override
    public void onVisibilityChanged(boolean visible) {
        // A hide that did not come through hideView, while the action is running or stopping,
        // counts as leaving unfinished; e.g. status STOP with active true calls
        // finishWithoutAction.
        if (active && !visible && status != ExitState.IDLE) {
            finishWithoutAction();
        }
    }
    @Override
    public void bindView(View view) {
    }

    @Override
    public void initViews() {

    }

    @Override
    public void showView() {
        active = true;
        // The layout is inflated into rootView and attached on the first call only, and the
        // field lookups below keep reading that one copy.
        if (takeLandText == null) {
            overlayView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8s21_ai_takeoff_landing_return_excute_layout, (ViewGroup) rootView, true);
            followBackView = (ImageView) overlayView.findViewById(R.id.img_ai_follow_back);
            takeLandText = (TextView) overlayView.findViewById(R.id.tv_take_land_return);
            flagSmallLayout = (View) overlayView.findViewById(R.id.rl_flag_small);
            flagSmallImage = (ImageView) overlayView.findViewById(R.id.img_ai_flag_small);
        }

        // Each show starts with these three views gone, whatever state a previous run left them
        // in.
        flagSmallLayout.setVisibility(View.GONE);
        followBackView.setVisibility(View.GONE);
        flagSmallImage.setVisibility(View.GONE);

        followBackView.setOnClickListener(this);
        flagSmallLayout.setOnClickListener(this);
        // startRunning needs takeLandText and flagSmallImage from the inflate above, and it runs
        // before super.showView.
        startRunning();
        super.showView();
    }




    @Override
    public void onLeftClick() {

    }

    @Override
    public void onRightClick() {
        // Only a running action is stopped, so confirming again while STOP or WAIT_EXIT sends no
        // second command.
        if (status == ExitState.RUNING) {
            requestStop();
        }
    }

    /**
     * Hides the panel first, so status is IDLE again, then picks the completion message by
     * actionType.
     */
    public void notifyCompletion(boolean success) {
        hideView();

        int type = actionType;
        // For the known action codes the listener always gets true, whatever success says; e.g.
        // actionType 3 with success false still sends the landing-complete text with true. Only
        // other codes pass success through, with an empty message.
        boolean result = true;
        String complete = "";
        if (type == 2) {
            complete = rootView.getContext().getString(R.string.x8_ai_fly_take_off_complete);
        } else if (type == 3) {
            complete = rootView.getContext().getString(R.string.x8_ai_fly_land_complete);
        } else if (type == 7) {
            complete = rootView.getContext().getString(R.string.x8_ai_fly_return_home_complete);
        }else if (type == 8) {
            complete = rootView.getContext().getString(R.string.x8_ai_fly_disconnect_return_home_complete);
        }else if (type == 9) {
            complete = rootView.getContext().getString(R.string.x8_ai_fly_lowpower_return_home_complete);
        } else {
            result = success;
            complete = "";
        }
        if (listener != null) {
            listener.onNamedToggle(complete, result);
        }
    }

    public void finishWithoutAction() {
        // The AI mode on the shared DroneManager flight state is reset before the panel hides.
        DroneManager.getInstance().getFlightState().resetAiMode();
        hideView();
        int type = actionType;
        String complete = "";
        if (type == 2) {
            complete = rootView.getContext().getString(R.string.x8_ai_fly_take_off_complete);
        } else if (type == 3) {
            complete =rootView.getContext().getString(R.string.x8_ai_fly_land_complete);
        } else if (type == 7) {
            complete = rootView.getContext().getString(R.string.x8_ai_fly_return_home_complete);
        }else if (type == 8) {
            complete = rootView.getContext().getString(R.string.x8_ai_fly_disconnect_return_home_complete);
        }else if (type == 9) {
            complete = rootView.getContext().getString(R.string.x8_ai_fly_lowpower_return_home_complete);
        }
        if (listener != null) {
            // Unlike notifyCompletion, the result here is always false, though the message is the
            // same completion text chosen by actionType.
            listener.onNamedToggle(complete, false);
        }
    }

    /**
     * 关闭起飞/降落/返航界面
     */
    public void showExitDialog() {
        // Both strings stay empty for codes other than 2, 3, 7, 8 and 9.
        String title = "", excuteText = "";
        if ( actionType == 2) {
            title = rootView.getContext().getString(R.string.x8_ai_fly_take_off);
            excuteText = rootView.getContext().getString(R.string.x8_ai_fly_takeland_exit);
        } else if (actionType == 3) {
            title = rootView.getContext().getString(R.string.x8_ai_fly_land_off);
            excuteText = rootView.getContext().getString(R.string.x8_ai_fly_takeland_exit);
        }else if (actionType == 7) {
            title = rootView.getContext().getString(R.string.x8_ai_fly_return_home);
            excuteText = rootView.getContext().getString(R.string.x8_ai_fly_return_exit);
        }else if (actionType == 8) {
            title = rootView.getContext().getString(R.string.x8_ai_fly_disconnect_return_home);
            excuteText = rootView.getContext().getString(R.string.x8_ai_fly_return_exit);
        }else if (actionType == 9) {
            title = rootView.getContext().getString(R.string.x8_ai_fly_lowpower_return_home);
            excuteText = rootView.getContext().getString(R.string.x8_ai_fly_return_exit);
        }
        // A new dialog is built on each call with this panel as its ButtonListener, so its right
        // button leads to onRightClick and requestStop.
        exitDialog = new DoubleButtonDialog(rootView.getContext(), title, excuteText, this);
        exitDialog.show();
    }

    /**
     * 进入运行状态并显示当前的起飞/降落/返航动作
     */
    public void startRunning() {
        // The IDLE check means a repeated showView without a hideView in between leaves the label,
        // icon and listener untouched.
        if (status == ExitState.IDLE) {
            status = ExitState.RUNING;
            if (listener != null) {
                // The listener hears onCancel when a run starts, before any completion is
                // reported.
                listener.onCancel();
            }
            String text = "";
            int resId = 0;
            int actionType = this.actionType;
            if (actionType == 2) {//起飞
                resId =R.drawable.x8_img_take_off_small;
                text = rootView.getContext().getString(R.string.x8_ai_fly_take_off);

            } else if (actionType == 3) {//降落
                resId = R.drawable.x8_img_landing_small;
                text = rootView.getContext().getString(R.string.x8_ai_fly_land_off);
            }else if (actionType == 7) {//返航
                resId = R.drawable.x8_img_return_small;
                text = rootView.getContext().getString(R.string.x8_ai_fly_return_home);
            }else if (actionType == 8) {//断连返航
                resId = R.drawable.x8_img_return_small;
                text = rootView.getContext().getString(R.string.x8_ai_fly_disconnect_return_home);
            }else if (actionType == 9) {//低电量返航
                resId = R.drawable.x8_img_return_small;
                text = rootView.getContext().getString(R.string.x8_ai_fly_lowpower_return_home);
            }
            takeLandText.setText(text);
            // For an unknown code resId stays 0, which clears the icon background.
            flagSmallImage.setBackgroundResource(resId);
        }
    }

    /**
     * 停止起飞/降落/返航指令
     */
    public void requestStop() {
        // STOP is set before the command goes out, so onRightClick ignores further clicks until
        // the callback sets RUNING or WAIT_EXIT; controller must already be set through
        // setController.
        status = ExitState.STOP;
        if (actionType == 2) {
            // Each action code has its own stop command; codes 7, 8 and 9 all use sendModeC.
            controller.sendModeSwitchB(new ResultCallback2() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if (result.getSuccess()) {
                        status = ExitState.WAIT_EXIT;
                    } else {
                        status = ExitState.RUNING;
                    }
                }
            });
        } else if (actionType == 3) {
            controller.sendModeF(new ResultCallback2() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if (result.getSuccess()) {
                        status = ExitState.WAIT_EXIT;
                    } else {
                        status = ExitState.RUNING;
                    }
                }
            });
        }else if (actionType == 7) {
            controller.sendModeC(new ResultCallback2() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if (result.getSuccess()) {
                        status = ExitState.WAIT_EXIT;
                    } else {
                        status = ExitState.RUNING;
                        // Only the return-home case shows a toast, and only when the extra error
                        // code is 50; other failures just restore RUNING.
                        if (result.getErrCodeExtra() == 50) {
                            X8ToastUtil.showToast(rootView.getContext(),getStringById(R.string.x8_ai_fly_return_home_error), Toast.LENGTH_SHORT);
                        }
                    }
                }
            });
        }
        else if (actionType == 8) {
            controller.sendModeC(new ResultCallback2() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if (result.getSuccess()) {
                        status = ExitState.WAIT_EXIT;
                    } else {
                        status = ExitState.RUNING;
                    }
                }
            });
        }
        else if (actionType == 9) {
            controller.sendModeC(new ResultCallback2() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if (result.getSuccess()) {
                        status = ExitState.WAIT_EXIT;
                    } else {
                        status = ExitState.RUNING;
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_back) {
            // The exit dialog is offered only while the action is running.
            if (status == ExitState.RUNING) {
                showExitDialog();
            }
        } else if (id == R.id.rl_flag_small) {
            // The small flag switches the action label between shown and gone.
            if (takeLandText.getVisibility() == View.VISIBLE) {
                takeLandText.setVisibility(View.GONE);
            } else {
                takeLandText.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onCompletionResult(int result) {
        // 1 means success and any other value failure; e.g. 0 becomes false, though for codes 2,
        // 3, 7, 8 and 9 notifyCompletion reports true anyway.
        notifyCompletion(result == 1);
    }
    /**
     * requestStop sends every stop command through this controller.
     */
    public void setController(FlightFacade controller) {
        this.controller = controller;
    }
    public void setListener(NamedToggleCallback listener) {
        this.listener = listener;
    }

}
