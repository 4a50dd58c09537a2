/*
 * Drives the camera "other settings" panel: grid-line choice, SD card space display, SD card
 * format and camera reset. bindView wires the views and click handlers and must run first, since
 * it sets the context and every view field the other methods use. Grid choice happens in a
 * sub-page inflated lazily from a ViewStub; picks update gridType, which is persisted and pushed
 * to DroneState on return. Camera state flows in through updateSdcardInfo, which caches free space
 * in freeSpaceGb and refreshes both SD card texts. onVisibilityChanged enables or disables the
 * format and reset rows from the capture mode and camera state.
 */
package com.briritor.app.x8s21.controls.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import utils.NumberUtil;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.X8PieView;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.kernel.percent.PercentLinearLayout;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.SwitchButton;
import com.briritor.widget.X8ToastUtil;

import app.flow.BaseControlView;
import app.flow.FlightModeListener;

import app.model3.AutoCameraStateADV;

import app.aircraft.DroneManager;

import app.midaro.mission.DroneCommands;

import app.locale.AppConfig;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;

import x8.control.base.DroneState;
import x8.control.base.OptionKeys;

import org.greenrobot.eventbus.EventBus;

import app.event.EventMessage;

/**
 * 这里放其他设置
 */
public class OtherSettingHolder extends BaseControlView implements View.OnClickListener {
    /**
     * 此时可用的空间
     */
    private double freeSpaceGb;

    private ViewStub gridStub;
    private RelativeLayout mainLayout;
    private TextView currentLinesText;
    private PercentLinearLayout gridLayout;
    /**
     * Selected grid style, 0 to 3 in the order none, center point, nine-grid, nine-grid with
     * diagonals; the same index is stored in DroneState and preferences.
     */
    private int gridType;
    private TextView noneText;
    private TextView centerPointText;
    private TextView nineLinesText;
    private TextView diagonalNineText;
    private TextView sdcardFreeText;
    private TextView sdcardCapacityText;
    private RelativeLayout formatLayout;
    private RelativeLayout resetLayout;
    /**
     * Must be set through setCameraController before the format or reset dialog is confirmed, or
     * the confirm handler calls a method on null.
     */
    private DroneCommands cameraController;
    private SwitchButton encodeSwitch;
    private DoubleButtonDialog confirmDialog;
    private Context context;
    private FlightModeListener gridListener;
    /**
     * Only mirrors the last value passed to onVisibilityChanged.
     */
    private boolean visible = true;

    OtherSettingHolder(View itemView) {
        super(itemView);
    }

    /**
     * Returns null for any gridType outside 0 to 3, so an unexpected stored value yields no name.
     */
    private String getGridTypeName() {
        String gridName = null;
        switch (gridType) {
            case 0:
                gridName = context.getString(R.string.x8_general_grid_line_nothing);
                break;
            case 1:
                gridName = context.getString(R.string.x8_center_point);
                break;
            case 2:
                gridName = context.getString(R.string.x8_grid_nine);
                break;
            case 3:
                gridName = context.getString(R.string.x8_grid_nine_and_diagonal);
                break;
        }
        return gridName;
    }

    /**
     * Shows the chosen option in blue and the other three in white. DroneState and the listener
     * are updated only when a listener is set; the return button writes DroneState regardless.
     */
    private void refreshGridState() {
        noneText.setTextColor(gridType == 0 ? context.getResources().getColor(R.color.x8_fc_all_setting_blue) : context.getResources().getColor(R.color.white_100));
        centerPointText.setTextColor(gridType == 1 ? context.getResources().getColor(R.color.x8_fc_all_setting_blue) : context.getResources().getColor(R.color.white_100));
        nineLinesText.setTextColor(gridType == 2 ? context.getResources().getColor(R.color.x8_fc_all_setting_blue) : context.getResources().getColor(R.color.white_100));
        diagonalNineText.setTextColor(gridType == 3 ? context.getResources().getColor(R.color.x8_fc_all_setting_blue) : context.getResources().getColor(R.color.white_100));
        if (null != gridListener) {
            gridListener.onGridLineChanged(gridType);
            DroneState.getInstance().setGlineLineOption(gridType);
        }
    }

    @SuppressLint("StringFormatMatches")
    private void updateSdcardFreeText() {
        // A zero or negative freeSpaceGb means no usable reading yet (no card, or reset on hide),
        // so the old text is kept.
        if (freeSpaceGb <= 0) return;
        String sdcardFreeStr = "";
        // The template is filled with a fixed count that depends only on capture mode. In any mode
        // other than takePhoto or record, the text is cleared to an empty string.
        if (CameraSettings.captureMode == CameraSettings.CaptureMode.takePhoto) {
            sdcardFreeStr = String.format(context.getResources().getString(R.string.x8_sdcard_photo_free), 3);
        } else if (CameraSettings.captureMode == CameraSettings.CaptureMode.record) {
            sdcardFreeStr = String.format(context.getResources().getString(R.string.x8_sdcard_record_free), 6);
        }
        sdcardFreeText.setText(sdcardFreeStr);
    }

    /**
     * 递归设置ViewGroup及其所有子View是否使能
     */
    private void setGroupEnabled(boolean enable, ViewGroup... viewGroups) {
        // A null or empty varargs array is a no-op. Nested groups recurse, so a row and every
        // descendant, e.g. a label inside a layout inside formatLayout, share one enabled state.
        if(null == viewGroups || viewGroups.length <= 0) return;
        for (ViewGroup viewGroup : viewGroups) {
            viewGroup.setEnabled(enable);
            int count = viewGroup.getChildCount();
            for (int index = 0; index < count; index++) {
                View child = viewGroup.getChildAt(index);
                if (child instanceof ViewGroup) {
                    setGroupEnabled(enable, (ViewGroup) child);
                } else {
                    child.setEnabled(enable);
                }
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (this.visible != visible) this.visible = visible;
        if (visible) {
            // Format and reset are both blocked while recording or while the camera manager
            // reports busy.
            if (CameraSettings.captureMode == CameraSettings.CaptureMode.recording || DroneManager.getInstance().getCameraManager().isBusy()) {
                setGroupEnabled(false, resetLayout, formatLayout);
            } else {
                AutoCameraStateADV cameraState = DroneManager.getInstance().getCameraManager().getController();
                // If no controller is available, formatLayout keeps its previous enabled state,
                // while resetLayout is still enabled.
                if (null != cameraState) {
                    if (cameraState.isInfoThree()) {
                        setGroupEnabled(false, formatLayout);
                    } else setGroupEnabled(true, formatLayout);
                }
                setGroupEnabled(true, resetLayout);
            }
        } else {
            // Zeroing freeSpaceGb on hide makes the next updateSdcardInfo see a change and redraw
            // the capacity text just cleared here.
            setGroupEnabled(false, resetLayout, formatLayout);
            sdcardCapacityText.setText("");
            freeSpaceGb = 0;
        }
    }

    @SuppressLint("SetTextI18n")
    void updateSdcardInfo(AutoCameraStateADV cameraState) {
        // In the isInfoThree state the capacity line shows the x8_tf_no_exit string, and the zero
        // free space suppresses the free-space text.
        if (cameraState.isInfoThree()) {
            sdcardCapacityText.setText(getStringById(R.string.x8_tf_no_exit));
            freeSpaceGb = 0;
            return;
        }
        //返回值单位为KB所以除以1024
        String freeStr = NumberUtil.formatDecimal((double) cameraState.getFreeSpace() / 1024 / 1024, 1);
        // An empty formatted result falls back to "0" so the parse and the displayed text stay
        // consistent.
        if (freeStr.equals("")) freeStr = "0";
        double tempFree = NumberUtil.parseDouble(freeStr, 0.0);
        // Comparison uses the value rounded to one decimal, so changes smaller than 0.1 do not
        // redraw either text.
        if (freeSpaceGb != tempFree) {
            freeSpaceGb = tempFree;
            String capacityStr = NumberUtil.formatDecimal((double) cameraState.getTotalSpace() / 1024 / 1024, 1);
            // Example output: "30.0G/59.5G", free then total, each converted the same way.
            sdcardCapacityText.setText(freeStr + "G/" + capacityStr + "G");
            updateSdcardFreeText();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.x8_lines_layout) {//到辅助线设置模块
            // The field is still null on first click because bindView's gridLayout is a separate
            // local variable. The stub is therefore inflated exactly once; inflating it again
            // would fail, because a ViewStub removes itself from its parent when inflated.
            if (null == gridLayout) {
                gridStub.inflate();
                gridLayout = rootView.findViewById(R.id.rl_main_camera_otherSetting_layout_grid);
                ImageView imgReturn = rootView.findViewById(R.id.img_return);
                noneText = rootView.findViewById(R.id.x8_lines_layout_none);
                centerPointText = rootView.findViewById(R.id.x8_lines_layout_center_point);
                nineLinesText = rootView.findViewById(R.id.x8_lines_layout_nine_lines);
                diagonalNineText = rootView.findViewById(R.id.x8_lines_layout_diagonal_and_nine);
                imgReturn.setOnClickListener(this);
                noneText.setOnClickListener(this);
                centerPointText.setOnClickListener(this);
                nineLinesText.setOnClickListener(this);
                diagonalNineText.setOnClickListener(this);
            }
            gridLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            // Recolors the options for the current gridType each time the sub-page opens.
            refreshGridState();
        } else if (id == R.id.img_return) {//退到照相机层设置
            gridLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            currentLinesText.setText(getGridTypeName());
            // Persisting only on return means option taps inside the sub-page reach preferences
            // only when the user leaves the page.
            SPStoreManager.getInstance().saveInt(OptionKeys.glineLineOptionKey, gridType);
            DroneState.getInstance().setGlineLineOption(gridType);
        } else if (id == R.id.x8_lines_layout_none) {
            gridType = 0;
            refreshGridState();
        } else if (id == R.id.x8_lines_layout_center_point) {
            gridType = 1;
            refreshGridState();
        } else if (id == R.id.x8_lines_layout_nine_lines) {
            gridType = 2;
            refreshGridState();
        } else if (id == R.id.x8_lines_layout_diagonal_and_nine) {
            gridType = 3;
            refreshGridState();
        } else if (id == R.id.x8_sdcard_format_layout) {//sd卡format
            if (CameraSettings.captureMode == CameraSettings.CaptureMode.recording) {
                return; // 录像时按钮不可按
            }
            // A new dialog replaces any earlier one in confirmDialog, and the handlers below
            // dismiss whichever dialog the field holds at that moment.
            confirmDialog = new DoubleButtonDialog(context, context.getString(R.string.x8_sdcard_format_title)
                    , context.getString(R.string.x8_sdcard_format_tip), new DoubleButtonDialog.ButtonListener() {
                @Override
                public void onRightClick() {
                    // The dialog closes immediately after the command is sent, without waiting for
                    // the result. Only success shows a toast; a failed result produces no message.
                    cameraController.formatSdCard(new ResultCallback2() {
                        @Override
                        public void onResult(CmdResult result, Object cmdType) {
                            if (result.getSuccess()) {
                                X8ToastUtil.showToast(context, context.getResources().getString(R.string.x8_sdcard_format_rt), Toast.LENGTH_SHORT);
                            }
                        }
                    });
                    confirmDialog.dismiss();
                }

                @Override
                public void onLeftClick() {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.show();
        } else if (id == R.id.x8_camera_reset_layout) { //相机重置
            if (CameraSettings.captureMode == CameraSettings.CaptureMode.recording) {
                return; // 录像时按钮不可按
            }
            confirmDialog = new DoubleButtonDialog(context, context.getString(R.string.x8_camera_reset_title)
                    , context.getString(R.string.x8_camera_reset_tip), new DoubleButtonDialog.ButtonListener() {
                @Override
                public void onRightClick() {
                    // On success, the handler shows the reset toast, sets the camera manager mode
                    // to -1 and clears AppConfig.cameraSettingsLoaded.
                    cameraController.requestInfo(new ResultCallback2() {
                        @Override
                        public void onResult(CmdResult result, Object cmdType) {
                            if (result.getSuccess()) {
                                Toast.makeText(context, context.getResources().getString(R.string.x8_camera_reset_rt), Toast.LENGTH_SHORT).show();
                                DroneManager.getInstance().getCameraManager().setMode(-1);
                                AppConfig.cameraSettingsLoaded.set(false);
                            }
                        }
                    });
                    confirmDialog.dismiss();
                }

                @Override
                public void onLeftClick() {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.show();
        }
    }

    @Override
    public void bindView(View rootView) {
        context = rootView.getContext();
        // overlayView and rootView are not declared here, so both come from BaseControlView.
        overlayView = rootView.findViewById(R.id.rl_main_camera_otherSetting_layout);
        X8PieView x8PieView = rootView.findViewById(R.id.x8_pieView);
        String[] titles = context.getResources().getStringArray(R.array.x8_sdcard_array);
        // The pie chart gets a fixed three-value data set paired with the x8_sdcard_array titles.
        x8PieView.setData(new int[]{45, 65, 78}, titles);
        RelativeLayout gridLayout = rootView.findViewById(R.id.x8_lines_layout);
        gridStub = rootView.findViewById(R.id.x8_lines_setting_stub);
        mainLayout = rootView.findViewById(R.id.x8_other_setting_main_layout);
        currentLinesText = rootView.findViewById(R.id.tv_current_lines_setting);
        // The label shows the grid style already held by DroneState when the panel is bound.
        gridType = DroneState.getInstance().getGlineLineOption();
        currentLinesText.setText(getGridTypeName());
        gridLayout.setOnClickListener(this);
        formatLayout = rootView.findViewById(R.id.x8_sdcard_format_layout);
        resetLayout = rootView.findViewById(R.id.x8_camera_reset_layout);
        formatLayout.setOnClickListener(this);
        resetLayout.setOnClickListener(this);
        sdcardFreeText = rootView.findViewById(R.id.sdcard_free_tv);
        sdcardCapacityText = rootView.findViewById(R.id.sdcard_capacity_tv);
        encodeSwitch = rootView.findViewById(R.id.encode_switch_button);
        // The switch starts off every time the view is bound.
        encodeSwitch.setSwitchState(false);
        // Each toggle posts an "x8_change_decode_type" event through the default EventBus. The
        // event carries the negation of isOn, and the switch is then set to that same negated
        // state.
        encodeSwitch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(View v, boolean isOn) {
                if (isOn) {
                    EventBus.getDefault().post(new EventMessage<>("x8_change_decode_type", Boolean.FALSE));
                    encodeSwitch.setSwitchState(false);
                } else {
                    EventBus.getDefault().post(new EventMessage<>("x8_change_decode_type", Boolean.TRUE));
                    encodeSwitch.setSwitchState(true);
                }
            }
        });
    }

    @Override
    public void hideView() {
        super.hideView();
    }

    @Override
    public void showView() {
        super.showView();
    }

    @Override
    public void initViews() {
    }

    /**
     * Replaces the command object used by the format and reset confirmations; it must be set
     * before either dialog is confirmed.
     */
    public void setCameraController(DroneCommands cameraController) {
        this.cameraController = cameraController;
    }

    /**
     * Re-renders the free-space text from the cached freeSpaceGb without new camera data, for
     * cases where only CameraSettings.captureMode changed.
     */
    void refreshSdcardText() {
        updateSdcardFreeText();
    }

    /**
     * Until a listener is set, grid taps only recolor the options, and DroneState is updated only
     * when the user returns from the sub-page.
     */
    public void setGridListener(FlightModeListener gridListener) {
        this.gridListener = gridListener;
    }
}
