/*
 * Inflates a panel with three EXP curve charts and three percentage fields for up/down (throttle),
 * left/right (yaw) and go/back (roll and pitch, sent as one value), and keeps each chart and its
 * field in step. Values reach the aircraft through ControlCommands in three ways: a finished chart
 * drag sends its value, a typed value from 10 to 100 sends it, and the reset dialog sends 50 to
 * all three. Current values are queried once, on the first window focus gain after onReset has set
 * the inherited contentReady flag. bindView must run before the other methods because it inflates
 * the views and fills the fields. setController must be called before any user input, because only
 * loadExpData checks controller for null.
 */
package app.camera.ui2;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.widget.ConfirmDialog;
import com.briritor.app.x8s.widget.X8CustomChartView;
import com.briritor.app.x8s.widget.X8FixedEditText;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.X8AppSettingLog;

import app.midaro.mission.ControlCommands;

import app.model3.AckGetSensitivity;

import app.base2.ChildrenToggleView;
import app.base2.WindowListener;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;

/**
 * 飞控 EXP 设置面板：上下、左右、前后
 */

public class ExpSettingPanel extends ChildrenToggleView implements View.OnClickListener , X8FixedEditText.OnInputChangedListener,X8CustomChartView.OnSeekChangeListener{
    /**
     * Receives onHide after the return button has closed the panel; it may stay null.
     */
    private WindowListener returnListener;
    private ImageView imgReturn;
    private PercentRelativeLayout contentLayout;
    private X8FixedEditText upDownEdit,leftRightEdit,goBackEdit;
    private X8CustomChartView upDownChart, leftRightChart, goBackChart;
    private ConfirmDialog resetDialog;
    private ImageButton resetButton;
    /**
     * Written to every axis by the reset dialog and logged in all four setExp slots once the
     * roll/pitch reset succeeds.
     */
    private final int defaultValue =50;
    /**
     * Nothing in this class sets this back to false, so loadExpData runs at most once per panel
     * instance.
     */
    private boolean dataLoaded =false;
    private Context context;

    private ControlCommands controller;

    public ExpSettingPanel(View target) {
        super(target);
    }

    public void setReturnListener(WindowListener returnListener) {
        this.returnListener = returnListener;
    }

    public void setController(ControlCommands controller){
        this.controller = controller;
    }


    /**
     * On success, copies throttle to up/down, yaw to left/right and roll to go/back; each chart
     * gets setCurValue and then refreshCurve(false), and its field gets the number as text. On
     * failure nothing changes, and because dataLoaded is already true the query is not retried.
     */
    private void loadExpData() {
        if(controller != null) {
            controller.queryStickExp(new ResultCallback2<AckGetSensitivity>() {
                @Override
                public void onResult(CmdResult result, AckGetSensitivity data) {
                    if(result.getSuccess()){
                        upDownChart.setCurValue(data.getThroPercent());
                        upDownChart.refreshCurve(false);
                        upDownEdit.setText(""+data.getThroPercent());

                        leftRightChart.setCurValue(data.getYawPercent());
                        leftRightChart.refreshCurve(false);
                        leftRightEdit.setText(""+data.getYawPercent());

                        goBackChart.setCurValue(data.getRollPercent());
                        goBackChart.refreshCurve(false);
                        goBackEdit.setText(""+data.getRollPercent());
                    }
                }
            });
        }
    }


    @Override
    public void initViews() {
        // imgReturn is assigned only in bindView, which calls this after inflation.
        if (target != null) {
            imgReturn.setOnClickListener(this);
        }
    }

    @Override
    public void close() {
        // Clearing contentReady makes onWindowFocusChanged ignore focus events until onReset sets
        // it again.
        contentReady = false;
        target.setVisibility(View.GONE);
        disableControls();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!contentReady) {
            return;
        }

        if (contentReady) {
            // The flag is set before the asynchronous query, so a further focus gain while the
            // query is pending does not send a second one.
            if(hasFocus&&!dataLoaded) {
                dataLoaded=true;
                loadExpData();
            }
            // Losing focus dims the reset button, all content leaves and the three charts to 0.6
            // alpha and disables them; gaining focus restores alpha 1 and enables them.
            if (!hasFocus) {
                resetButton.setEnabled(false);
                resetButton.setAlpha(.6f);
            } else {
                resetButton.setEnabled(true);
                resetButton.setAlpha(1f);
            }
            setChildrenEnabled(hasFocus, contentLayout);
            // Besides the view tree pass above, each chart is also switched through its own
            // setEnable, and each is null-checked.
            if (goBackChart != null) {
                if (!hasFocus) {
                    goBackChart.setAlpha(.6f);
                    goBackChart.setEnable(false);
                } else {
                    goBackChart.setAlpha(1f);
                    goBackChart.setEnable(true);
                }
            }
            if (leftRightChart != null) {
                if (!hasFocus) {
                    leftRightChart.setAlpha(.6f);
                    leftRightChart.setEnable(false);
                } else {
                    leftRightChart.setAlpha(1f);
                    leftRightChart.setEnable(true);
                }
            }
            if (upDownChart != null) {
                if (!hasFocus) {
                    upDownChart.setAlpha(.6f);
                    upDownChart.setEnable(false);
                } else {
                    upDownChart.setAlpha(1f);
                    upDownChart.setEnable(true);
                }
            }
        }
    }


    @Override
    public void onReset() {
        // isRemoteEnabled is inherited; it decides whether the controls start enabled or are
        // dimmed through disableControls.
        contentReady = true;
        target.setVisibility(View.VISIBLE);
        refreshState();
        if (isRemoteEnabled) {
            setChildrenEnabled(true, contentLayout);
            resetButton.setAlpha(1f);
            resetButton.setEnabled(true);
        } else {
            disableControls();
        }
    }

    @Override
    public void setChildrenEnabled(boolean enable, ViewGroup... children) {
        // Walks the tree depth-first, recursing into nested ViewGroups and changing only leaf
        // views. X8FixedEditText leaves are always disabled, whatever enable says, but their alpha
        // still follows enable. For example, enable true on a layout that holds a button and an
        // edit field enables the button and leaves the field disabled, with both at alpha 1. Null
        // or empty varargs return at once.
        if (children == null || children.length <= 0) return;
        for (ViewGroup child : children) {
            int childCount = child.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View field = child.getChildAt(i);
                if (field instanceof ViewGroup) {
                    setChildrenEnabled(enable, (ViewGroup) field);
                } else {
                    if(field instanceof  X8FixedEditText){
                        field.setEnabled(false);
                    }else {
                        field.setEnabled(enable);
                    }
                    if (enable) {
                        field.setAlpha(1f);
                    } else {
                        field.setAlpha(.6f);
                    }
                }
            }

        }
    }

    /**
     * Used by close and by onReset when the remote is off; it dims and disables the content and
     * the reset button together.
     */
    public void disableControls(){
        setChildrenEnabled(false, contentLayout);
        resetButton.setAlpha(.6f);
        resetButton.setEnabled(false);
    }


    @Override
    public void bindView(View root) {
        // With attachToRoot true, inflate returns root itself, so target becomes root and the
        // later findViewById calls search the whole root subtree.
        target = LayoutInflater.from(root.getContext()).inflate(R.layout.x8_main_fc_exp_setting, (ViewGroup) root, true);
        contentLayout = target.findViewById(R.id.exp_content_layout);
        imgReturn = target.findViewById(R.id.img_return);
        resetButton = target.findViewById(R.id.btn_reset);
        resetButton.setOnClickListener(this);

        upDownEdit = target.findViewById(R.id.edt_to_up_down);
        leftRightEdit = target.findViewById(R.id.edt_to_left_right);
        goBackEdit = target.findViewById(R.id.edt_to_go_back);

        // Each field centres its text and shows a fixed "%" suffix through setFixedText.
        upDownEdit.setGravity(Gravity.CENTER);
        upDownEdit.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        upDownEdit.setFixedText("%");

        leftRightEdit.setGravity(Gravity.CENTER);
        leftRightEdit.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        leftRightEdit.setFixedText("%");

        goBackEdit.setGravity(Gravity.CENTER);
        goBackEdit.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        goBackEdit.setFixedText("%");

        upDownEdit.setOnInputChangedListener(this);
        leftRightEdit.setOnInputChangedListener(this);
        goBackEdit.setOnInputChangedListener(this);

        // The fields start disabled, and setChildrenEnabled keeps them disabled.
        upDownEdit.setEnabled(false);
        leftRightEdit.setEnabled(false);
        goBackEdit.setEnabled(false);

        upDownChart = target.findViewById(R.id.cv_to_up_down);
        leftRightChart = target.findViewById(R.id.cv_to_left_right);
        goBackChart = target.findViewById(R.id.cv_to_go_back);

        // Charts report a live drag through onSeekChanged, which only updates text, and the
        // release through onSeekFinished, which sends the command.
        upDownChart.setOnSeekChangeListener(this);
        leftRightChart.setOnSeekChangeListener(this);
        goBackChart.setOnSeekChangeListener(this);
        // Cached for the reset dialog and the error toast.
        context = target.getContext();
        initViews();
    }

    @Override
    public void onSeekFinished(int id, double value) {
        // The double value is cast to int before sending, so a drag ending at 63.8 sends 63.
        if(id == R.id.cv_to_up_down){
            // Up/down goes through setStickExpThrottle and is logged only on success, in the third
            // setExp argument with -1 in the others.
            controller.setStickExpThrottle(new ResultCallback2() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if(result.getSuccess()){
                        X8AppSettingLog.setExp(-1,-1,(int)value,-1);
                    }
                }
            },(int) value);
        }else if(id == R.id.cv_to_left_right){
            // Left/right logs its value in the fourth setExp slot on any result, success or
            // failure.
            controller.setStickExpYaw(new ResultCallback2() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    X8AppSettingLog.setExp(-1,-1,-1,(int) value);
                }
            }, (int) value);
        }else if(id == R.id.cv_to_go_back){
            // Go/back sends the same value as both setStickExpRollPitch arguments and logs it into
            // the first two setExp arguments.
            controller.setStickExpRollPitch(new ResultCallback2() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    X8AppSettingLog.setExp((int) value,(int) value,-1,-1);
                }
            }, (int) value,(int) value);
        }

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Return closes the panel first and then notifies the listener.
        if (i == R.id.img_return) {
            close();
            if (returnListener != null) {
                returnListener.onHide();
            }
        } else if (i == R.id.btn_reset) {
                // The dialog is built once, on the first reset click, and reused; its callbacks
                // read the fields when confirm is pressed.
                if (resetDialog == null) {
                    resetDialog = new ConfirmDialog(context, context.getString(R.string.x8_fc_sensitivity_reset_title), context.getString(R.string.x8_fc_sensitivity_reset_content), new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onConfirm() {

                            // Reset sends three independent commands. Each updates only its own
                            // chart and field, and only on its own success, so a partial failure
                            // leaves the panel showing a mix of old and default values.
                            controller.setStickExpThrottle(new ResultCallback2() {
                                @Override
                                public void onResult(CmdResult result, Object data) {
                                    if(result.getSuccess()){
                                        upDownChart.setCurValue(defaultValue);
                                        upDownChart.refreshCurve(false);
                                        upDownEdit.setText(""+defaultValue);

                                    }
                                }
                            }, defaultValue);

                            controller.setStickExpYaw(new ResultCallback2() {
                                @Override
                                public void onResult(CmdResult result, Object data) {
                                    if(result.getSuccess()){
                                        leftRightChart.setCurValue(defaultValue);
                                        leftRightChart.refreshCurve(false);
                                        leftRightEdit.setText(""+defaultValue);
                                    }
                                }
                            }, defaultValue);

                            controller.setStickExpRollPitch(new ResultCallback2() {
                                @Override
                                public void onResult(CmdResult result, Object data) {
                                    if(result.getSuccess()){
                                        goBackChart.setCurValue(defaultValue);
                                        goBackChart.refreshCurve(false);
                                        goBackEdit.setText(""+defaultValue);
                                        // Only the roll/pitch success records the reset in the
                                        // log, with defaultValue in all four slots.
                                        X8AppSettingLog.setExp(defaultValue,defaultValue,defaultValue,defaultValue);
                                    }
                                }
                            }, defaultValue,defaultValue);

                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                }
                resetDialog.show();
            }

    }

    @Override
    public void onInputError(EditText editText, int value, String hint) {
        // The toast is shown first, and then the field is restored from its chart's current value.
        X8ToastUtil.showToast(context, target.getContext().getString(R.string.x8_fc_exp_error_tip), Toast.LENGTH_SHORT);
        int id = editText.getId();
        double chartValue=0;
        if(id == R.id.edt_to_up_down){
            chartValue = upDownChart.getCurValue();
        }else if(id == R.id.edt_to_left_right){
            chartValue = leftRightChart.getCurValue();
        }else if(id == R.id.edt_to_go_back){
            chartValue = goBackChart.getCurValue();
        }
        // String.valueOf on the double gives text such as "50.0". An id that matches none of the
        // three fields leaves chartValue at 0 and sets "0.0".
        editText.setText(String.valueOf(chartValue));
        // Clearing focus ends the edit after the field has been restored.
        editText.clearFocus();

    }

    @Override
    public void onInputChanged(int id, int value) {
        // Only values from 10 to 100 inclusive are applied; 5 or 120, for example, are dropped
        // here with no feedback from this method.
        if (10 <= value && value <= 100) {
            if(id == R.id.edt_to_up_down){

                // The chart moves before the command is sent and stays moved whatever the result.
                // Unlike onSeekFinished, this path logs nothing, and all three results are
                // ignored.
                upDownChart.setCurValue((int) value);
                upDownChart.refreshCurve(false);
                controller.setStickExpThrottle(new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult result, Object data) {
                        if(result.getSuccess()){

                        }
                    }
                }, (int) value);
            }else if(id == R.id.edt_to_left_right){
                leftRightChart.setCurValue((int) value);
                leftRightChart.refreshCurve(false);
                controller.setStickExpYaw(new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult result, Object data) {

                    }
                }, (int) value);
            }else if(id == R.id.edt_to_go_back){
                goBackChart.setCurValue((int) value);
                goBackChart.refreshCurve(false);
                // Go/back again sends one value as both roll and pitch.
                controller.setStickExpRollPitch(new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult result, Object data) {

                    }
                }, (int) value,(int) value);
            }
        }
    }


    @Override
    public void onSeekChanged(int id, double value) {
        // Mirrors a live drag into the matching field as truncated integer text, so 72.9 shows as
        // 72; no command is sent until the drag finishes.
        if(id == R.id.cv_to_up_down){
            upDownEdit.setText(""+(int)value);
        }else if(id == R.id.cv_to_left_right){
            leftRightEdit.setText(""+(int)value);
        }else if(id == R.id.cv_to_go_back){
            goBackEdit.setText(""+(int)value);
        }
    }
}
