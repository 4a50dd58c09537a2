/*
 * Lets the user view and change the remote controller stick mode. The panel shows three local mode
 * indexes (0, 1, 2) through an X8TabItem, two stick images and eight direction labels, and the
 * device uses codes 2, 1 and 3 for them. onReset requests the current code through a
 * ControlCommands listener, and applyMode paints the matching index. Picking a different tab opens
 * a ConfirmDialog. Confirming sends the code with setLightMode; a successful reply applies the new
 * index and passes the code to the IndexListener, while a cancel or a failed reply re-applies the
 * previous index.
 */
package app.camera.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.widget.ConfirmDialog;
import com.briritor.app.x8s.widget.X8TabItem;

import app.midaro.mission.ControlCommands;
import app.base2.ChildrenToggleView;
import app.base2.IndexListener;
import app.base2.WindowListener;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.model3.AckGetRcMode;

//遥控器摇杆模式
public class RockerModeViewHolder extends ChildrenToggleView implements View.OnClickListener {

    /**
     * Tab control whose position is the local mode index.
     */
    private X8TabItem rockerSwitch;

    private Context context;
    private ImageView returnButton;
    private ImageView leftRockerImage;
    private ImageView rightRockerImage;
    private TextView leftSideLeftText;
    private TextView leftSideRightText;
    private TextView leftSideUpText;
    private TextView leftSideDownText;

    private TextView rightSideLeftText;
    private TextView rightSideRightText;
    private TextView rightSideUpText;
    private TextView rightSideDownText;

    private WindowListener backListener;
    IndexListener modeListener;
    ControlCommands controller;
    /**
     * Local mode index that was last applied; tab selections are compared against it, and it is
     * restored on cancel or failure.
     */
    int currentMode = 0;

    public RockerModeViewHolder(View view, IndexListener listener) {
        super(view);
        this.modeListener = listener;
    }


    private void requestModeState() {
        if (controller != null) {
            // Maps device codes back to local indexes: 1 stays 1, 2 becomes 0 and 3 becomes 2. Any
            // other code, a failed result or a null controller leaves the view as it was.
            controller.addListener(new ResultCallback2<AckGetRcMode>() {
                @Override
                public void onResult(CmdResult result, AckGetRcMode responseData) {
                    if (result.getSuccess()) {
                        int mode = responseData.getMode();
                        switch (mode) {
                            case 1:
                                applyMode(1);
                                break;
                            case 2:
                                applyMode(0);
                                break;
                            case 3:
                                applyMode(2);
                                break;
                        }
                    }
                }
            });
        }
    }


    /**
     * Keeps currentMode, the tab, the level of both stick images and the labels in step. An index
     * other than 0, 1 or 2 updates the first three but leaves the labels unchanged.
     */
    final void applyMode(int index) {
        currentMode = index;
        rockerSwitch.setSelect(currentMode);
        leftRockerImage.setImageLevel(index);
        rightRockerImage.setImageLevel(index);

        switch (index) {
            // Index 0: the left stick turns and moves forward/back, and the right stick moves
            // sideways and up/down.
            case 0:
                leftSideLeftText.setText(R.string.x8_rc_setting_rc_rocker_to_left_turn);
                leftSideRightText.setText(R.string.x8_rc_setting_rc_rocker_to_right_turn);
                leftSideUpText.setText(R.string.x8_rc_setting_rc_rocker_to_forward);
                leftSideDownText.setText(R.string.x8_rc_setting_rc_rocker_to_back_off);

                rightSideLeftText.setText(R.string.x8_rc_setting_rc_rocker_to_left);
                rightSideRightText.setText(R.string.x8_rc_setting_rc_rocker_to_right);
                rightSideUpText.setText(R.string.x8_rc_setting_rc_rocker_to_up);
                rightSideDownText.setText(R.string.x8_rc_setting_rc_rocker_to_down);

                break;
            // Index 1: the left stick turns and moves up/down, and the right stick moves sideways
            // and forward/back.
            case 1:
                leftSideLeftText.setText(R.string.x8_rc_setting_rc_rocker_to_left_turn);
                leftSideRightText.setText(R.string.x8_rc_setting_rc_rocker_to_right_turn);
                leftSideUpText.setText(R.string.x8_rc_setting_rc_rocker_to_up);
                leftSideDownText.setText(R.string.x8_rc_setting_rc_rocker_to_down);

                rightSideLeftText.setText(R.string.x8_rc_setting_rc_rocker_to_left);
                rightSideRightText.setText(R.string.x8_rc_setting_rc_rocker_to_right);
                rightSideUpText.setText(R.string.x8_rc_setting_rc_rocker_to_forward);
                rightSideDownText.setText(R.string.x8_rc_setting_rc_rocker_to_back_off);

                break;
            // Index 2: the left stick moves sideways and forward/back, and the right stick turns
            // and moves up/down.
            case 2:
                leftSideLeftText.setText(R.string.x8_rc_setting_rc_rocker_to_left);
                leftSideRightText.setText(R.string.x8_rc_setting_rc_rocker_to_right);
                leftSideUpText.setText(R.string.x8_rc_setting_rc_rocker_to_forward);
                leftSideDownText.setText(R.string.x8_rc_setting_rc_rocker_to_back_off);

                rightSideLeftText.setText(R.string.x8_rc_setting_rc_rocker_to_left_turn);
                rightSideRightText.setText(R.string.x8_rc_setting_rc_rocker_to_right_turn);
                rightSideUpText.setText(R.string.x8_rc_setting_rc_rocker_to_up);
                rightSideDownText.setText(R.string.x8_rc_setting_rc_rocker_to_down);
                break;
        }
    }


    @Override
    public void initViews() {
        // Listeners are wired only once bindView has set target.
        if (null != target) {
            returnButton.setOnClickListener(this);
            rockerSwitch.setOnSelectListener(new X8TabItem.OnSelectListener() {
                @Override
                public void onSelect(int index, String title) {
                    // Re-selecting the active tab does nothing, so no dialog opens and no command
                    // is sent.
                    if (index == currentMode) {
                        return;
                    }
                    confirmModeSwitch(index);
                }
            });
        }
    }

    @Override
    public void hide() {
        // Clearing contentReady makes setSwitchEnabled ignore calls until onReset sets it again.
        contentReady = false;
        target.setVisibility(View.GONE);
        onHidden();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * Empty hook called at the end of hide.
     */
    public void onHidden() {

    }

    @Override
    public void onReset() {
        // contentReady is set before setSwitchEnabled, which checks it, and the mode request is
        // registered again each time the panel is shown.
        contentReady = true;
        target.setVisibility(View.VISIBLE);
        requestModeState();
        refreshState();
        setSwitchEnabled(fragmentManager);
    }

    public void setSwitchEnabled(boolean enabled) {
        // The change applies only when the switch is bound and the panel is ready; a disabled
        // switch has its alpha dropped to 0.4.
        if (rockerSwitch != null & contentReady) {
            rockerSwitch.setEnabled(enabled);
            rockerSwitch.setAlpha(enabled ? 1.0f : .4f);
        }
    }


    /**
     * Reply handler for a mode command. It holds the confirming callback, which gives the owner
     * and the target index, and the device code that was sent.
     */
    class SendModeCallback implements ResultCallback2 {
        ModeConfirmCallback parent;
        byte value;

        SendModeCallback(ModeConfirmCallback confirmCallback, byte value) {
            this.parent = confirmCallback;
            this.value = value;
        }

        @Override
        public void onResult(CmdResult result, Object responseData) {
            // On success the target index is applied and the IndexListener receives the device
            // code, not the index, so choosing index 0 reports 2. A NoopResultCallback is then
            // registered on the controller when one is set.
            if (result.getSuccess()) {
                parent.owner.applyMode(this.parent.mode);
                if (parent.owner.modeListener != null) {
                    parent.owner.modeListener.onIndexSelected(this.value);
                }
                if (parent.owner.controller != null) {
                    parent.owner.controller.addListener(new NoopResultCallback(this));
                }
            } else {
                // On failure currentMode still holds the old index, so this repaints the tab and
                // labels back to it.
                parent.owner.applyMode(parent.owner.currentMode);
            }
        }
    }

    /**
     * Listener whose onResult does nothing; it keeps a reference to the SendModeCallback that
     * registered it.
     */
    class NoopResultCallback implements ResultCallback2<AckGetRcMode> {
        SendModeCallback parent;

        NoopResultCallback(SendModeCallback callback) {
            this.parent = callback;
        }

        @Override
        public void onResult(CmdResult result, AckGetRcMode responseData) {
        }
    }

    /**
     * Dialog listener that carries the owning holder and the index the user picked.
     */
    class ModeConfirmCallback implements ConfirmDialog.ConfirmDialogListener {
        RockerModeViewHolder owner;
        int mode;

        ModeConfirmCallback(RockerModeViewHolder owner, int mode) {
            this.owner = owner;
            this.mode = mode;
        }

        @Override
        public void onConfirm() {
            int val;
            // Converts the local index to the device code, the inverse of the mapping in
            // requestModeState: 0→2, 1→1, 2→3, and anything else →0. For example, picking index 2
            // sends byte 3.
            switch (mode) {
                case 0:
                    val = 2;
                    break;
                case 1:
                    val = 1;
                    break;
                case 2:
                    val = 3;
                    break;
                default:
                    val = 0;
            }

            // owner.controller must be set before the user confirms, because it is dereferenced
            // directly here; the view stays unchanged until the reply arrives.
            owner.controller.setLightMode(new SendModeCallback(this, (byte) val), (byte) val);
        }

        @Override
        public void onCancel() {
            // The selection did not change currentMode, so re-applying it returns the tab and
            // labels to the active mode.
            owner.applyMode(owner.currentMode);
        }
    }

    /**
     * Only the dialog is shown here; nothing is sent until onConfirm runs.
     */
    public void confirmModeSwitch(int mode) {
        new ConfirmDialog(rootView.getContext(),
                getResString(R.string.x8_rc_setting_model_dialog_title),
                getResString(R.string.x8_rc_setting_model_dialog_content),
                new ModeConfirmCallback(this, mode))
                .show();
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only the return view is handled: hide runs first, then backListener is notified if one
        // has been set.
        if (viewId == R.id.img_return) {
            hide();
            if (backListener != null) {
                backListener.onHide();
            }
        }
    }

    @Override
    public void bindView(View rootView) {
        // Inflated with attachToRoot true, so target is rootView itself and the lookups below
        // search the whole root.
        target = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8_main_rc_item_rocker_mode, (ViewGroup) rootView, true);

        returnButton = (ImageView) target.findViewById(R.id.img_return);
        rockerSwitch = (X8TabItem) target.findViewById(R.id.th_switch_rockers);
        leftRockerImage = (ImageView) target.findViewById(R.id.img_rocker_left);
        rightRockerImage = (ImageView) target.findViewById(R.id.img_rocker_right);

        leftSideLeftText = (TextView) target.findViewById(R.id.tv_left_side_left);
        leftSideRightText = (TextView) target.findViewById(R.id.tv_left_side_right);
        leftSideUpText = (TextView) target.findViewById(R.id.tv_left_side_up);
        leftSideDownText = (TextView) target.findViewById(R.id.tv_left_side_down);
        rightSideLeftText = (TextView) target.findViewById(R.id.tv_right_side_left);
        rightSideRightText = (TextView) target.findViewById(R.id.tv_right_side_right);
        rightSideUpText = (TextView) target.findViewById(R.id.tv_right_side_up);
        rightSideDownText = (TextView) target.findViewById(R.id.tv_right_side_down);

        context = target.getContext();

        // initViews runs last because it needs target, returnButton and rockerSwitch; the current
        // mode is not requested until onReset.
        initViews();
    }

    public void setBackListener(WindowListener backListener) {
        this.backListener = backListener;
    }

    public void setController(ControlCommands controller) {
        this.controller = controller;
    }
}
