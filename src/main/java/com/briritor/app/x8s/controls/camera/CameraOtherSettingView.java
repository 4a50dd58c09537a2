/*
 * Drives the camera's other-settings panel: a grid-line chooser, an SD card capacity readout, and
 * SD format and camera reset actions that each need a confirm dialog. bindView wires the main rows
 * and reads the current grid type from DroneState. The grid chooser is inflated from a ViewStub on
 * its first click; after that, onClick and updateGridSelection share the gridType field, and
 * closing the chooser stores the value in SPStoreManager and DroneState. Capacity figures come in
 * from outside through updateCapacity, and capacityGb caches the last free-space value shown.
 * Focus changes enable or disable the format and reset rows based on capture mode, camera busy
 * state and formatting state.
 */
package com.briritor.app.x8s.controls.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base2.BaseView;
import app.base2.CameraCallback;
import app.midaro.mission.DroneCommands;
import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.model3.AutoCameraStateADV;
import app.util.NumberFormatter;
import com.briritor.app.x8s.R;
import com.briritor.app.x8s.widget.ConfirmDialog;
import com.briritor.app.x8s.widget.X8PieView;
import com.briritor.kernel.percent.PercentLinearLayout;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;
import x8.control.base.DroneState;
import x8.control.base.OptionKeys;

/**
 * Camera "other settings" panel: grid line option, SD card capacity, SD card format and camera reset.
 */
public class CameraOtherSettingView extends BaseView implements View.OnClickListener {
    private Context context;
    /**
     * Mirrors the last focus value passed to onWindowFocusChanged and starts as true.
     */
    private boolean shown = true;
    private RelativeLayout mainLayout;
    private RelativeLayout formatLayout;
    private RelativeLayout resetLayout;
    private PercentLinearLayout gridLayout;//网格布局
    private TextView noneText;
    private TextView centerPointText;
    private TextView nineLinesText;
    private TextView diagonalNineText;
    private ViewStub gridStub;//懒加载网格视图
    /**
     * Holds whichever confirm dialog, format or reset, was opened last; both dialogs' listener
     * callbacks dismiss through this field.
     */
    private ConfirmDialog formatDialog;
    private TextView capacityText;
    /**
     * Free space in GB last written to capacityText. A value of 0 means nothing is shown, and
     * updateFreeSpaceText then does nothing. It is reset to 0 when focus is lost.
     */
    private double capacityGb;
    private TextView freeSpaceText;
    private TextView currentSettingText;
    private int gridType;//0:无网格,1:中心点,2:九宫格,3:九宫和对角线
    private DroneCommands presenter;
    /**
     * When null, grid selections are neither reported nor pushed to DroneState until the chooser
     * is closed.
     */
    private CameraCallback listener;

    CameraOtherSettingView(View rootView) {
        super(rootView);
    }

    @Override
    public void bindView(View rootView) {
        context = rootView.getContext();
        contentView = rootView.findViewById(R.id.rl_main_camera_otherSetting_layout);
        X8PieView pieView = (X8PieView) rootView.findViewById(R.id.x8_pieView);
        String[] des = context.getResources().getStringArray(R.array.x8_sdcard_array);
        pieView.setData(new int[]{45, 65, 78}, des);
        RelativeLayout linesLayout = (RelativeLayout) rootView.findViewById(R.id.x8_lines_layout);
        gridStub = (ViewStub) rootView.findViewById(R.id.x8_lines_setting_stub);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.x8_other_setting_main_layout);
        currentSettingText = (TextView) rootView.findViewById(R.id.tv_current_lines_setting);
        // Starting from the value held by DroneState makes the summary text match the option
        // already in use.
        gridType = DroneState.getInstance().getGlineLineOption();
        currentSettingText.setText(getGridTypeName());
        linesLayout.setOnClickListener(this);

        formatLayout = (RelativeLayout) rootView.findViewById(R.id.x8_sdcard_format_layout);
        resetLayout = (RelativeLayout) rootView.findViewById(R.id.x8_camera_reset_layout);
        formatLayout.setOnClickListener(this);
        resetLayout.setOnClickListener(this);
        freeSpaceText = (TextView) rootView.findViewById(R.id.sdcard_free_tv);
        capacityText = (TextView) rootView.findViewById(R.id.sdcard_capacity_tv);

    }

    @Override
    public void initViews() {

    }

    /**
     * Maps gridType 0 to 3 to its localized label; for example, 2 gives the nine-grid string. Any
     * other value matches no case and returns null.
     */
    private String getGridTypeName() {
        String name = null;
        switch (gridType) {
            case 0:
                name = context.getString(R.string.x8_general_grid_line_nothing);
                break;
            case 1:
                name = context.getString(R.string.x8_center_point);
                break;
            case 2:
                name = context.getString(R.string.x8_grid_nine);
                break;
            case 3:
                name = context.getString(R.string.x8_grid_nine_and_diagonal);
                break;
        }
        return name;
    }

    /**
     * Colors the selected option blue and the other three white; for example, gridType 1 turns
     * only centerPointText blue. This needs the four option views, which exist only after onClick
     * has inflated the grid stub. With a listener set, the type is also reported and written to
     * DroneState on every tap.
     */
    private void updateGridSelection() {
        noneText.setTextColor(gridType == 0 ? context.getResources().getColor(R.color.x8_fc_all_setting_blue) : context.getResources().getColor(R.color.white_100));
        centerPointText.setTextColor(gridType == 1 ? context.getResources().getColor(R.color.x8_fc_all_setting_blue) : context.getResources().getColor(R.color.white_100));
        nineLinesText.setTextColor(gridType == 2 ? context.getResources().getColor(R.color.x8_fc_all_setting_blue) : context.getResources().getColor(R.color.white_100));
        diagonalNineText.setTextColor(gridType == 3 ? context.getResources().getColor(R.color.x8_fc_all_setting_blue) : context.getResources().getColor(R.color.white_100));
        if (listener != null) {
            listener.onProgress(gridType);
            DroneState.getInstance().setGlineLineOption(gridType);
        }

    }

    @SuppressLint("StringFormatMatches")
    private void updateFreeSpaceText() {
        // If no capacity is known, because none has arrived yet or focus was lost, the free-space
        // hint is left unchanged.
        if (capacityGb <= 0) return;
        String text = "";
        // Only photo and record modes produce text; any other capture mode writes an empty string.
        if (CameraConfig.captureMode == CameraConfig.CaptureMode.takePhoto) {
            text = String.format(context.getResources().getString(R.string.x8_sdcard_photo_free), 3);
        } else if (CameraConfig.captureMode == CameraConfig.CaptureMode.record) {
            text = String.format(context.getResources().getString(R.string.x8_sdcard_record_free), 6);

        }
        freeSpaceText.setText(text);
    }

    /**
     * Enables or disables each group and, by recursion, every descendant, because setEnabled on a
     * ViewGroup does not reach its children. For example, a row holding a LinearLayout with an
     * icon and a label changes all four views. Null or empty varargs do nothing.
     */
    private void setGroupsEnabled(boolean enable, ViewGroup... groups) {
        if (groups != null && groups.length > 0) {
            for (ViewGroup g : groups) {
                g.setEnabled(enable);
                int childCount = g.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = g.getChildAt(i);
                    if (child instanceof ViewGroup) {
                        setGroupsEnabled(enable, (ViewGroup) child);
                    } else {
                        child.setEnabled(enable);
                    }
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (shown != hasFocus) {
            shown = hasFocus;
        }
        if (hasFocus) {
            // While recording, or while the camera controller reports busy, both format and reset
            // stay disabled.
            if(CameraConfig.captureMode == CameraConfig.CaptureMode.recording || DroneManager.getInstance().getCameraController().isBusy()){
                setGroupsEnabled(false,resetLayout,formatLayout);
            }else{
                AutoCameraStateADV state = DroneManager.getInstance().getCameraController().getCameraState();
                // With no camera state yet, the format row keeps its previous enabled state, while
                // reset is still enabled.
                if (state != null) {
                    if(state.isFormatting()){//存储卡正在格式化
                        setGroupsEnabled(false,formatLayout);
                    }else{
                        setGroupsEnabled(true,formatLayout);
                    }
                }
                setGroupsEnabled(true,resetLayout);
            }
        } else {
            // Losing focus disables both rows and blanks the capacity. Zeroing capacityGb makes
            // the next updateCapacity redraw even if free space is unchanged, unless the new free
            // value is also 0.
            setGroupsEnabled(false,resetLayout,formatLayout);
            capacityText.setText("");
            capacityGb = 0;
        }
    }

    void refreshFreeSpace(){
        updateFreeSpaceText();
    }

    @SuppressLint("SetTextI18n")
    void updateCapacity(AutoCameraStateADV state) {
        // capacityGb is left untouched here, so once formatting ends the label is redrawn only if
        // the parsed free value differs from the cached one.
        if (state.getSdCardStatus() == 3) {//sd格式化时，暂时什么显示
            capacityText.setText("");
            return;
        }
        // Free space is divided by 1024 twice before formatting; for example, 31457280 gives 30.
        // An empty formatter result is replaced by "0" so that parsing and display still work.
        String free = NumberFormatter.formatDecimal(state.getFreeSpace() / 1024.0 / 1024.0, 1);
        if (free.equals("")) {
            free = "0";
        }
        double mFreeGB = NumberFormatter.parseDouble(free, 0.0);
        // The text is rewritten only when the parsed free figure changes, so a change in total
        // space alone does not update the label.
        if (capacityGb != mFreeGB) {
            capacityGb = mFreeGB;
            String total = NumberFormatter.formatDecimal(state.getTotalSpace() / 1024.0 / 1024.0, 1);
            capacityText.setText(free + "G" + "/" + total + "G");
            updateFreeSpaceText();
        }
    }

    @Override
    public void showView() {
        super.showView();
    }

    @Override
    public void hideView() {
        super.hideView();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.x8_lines_layout) {
            // The chooser is inflated only once: gridLayout stays non-null afterwards, and a
            // ViewStub cannot be inflated twice because it removes itself from the layout.
            if (gridLayout == null) {
                gridStub.inflate();
                // The lookups go through rootView because the inflated content takes the stub's
                // place in the hierarchy.
                gridLayout = (PercentLinearLayout) rootView.findViewById(R.id.rl_main_camera_otherSetting_layout_grid);
                ImageView returnImg = (ImageView) rootView.findViewById(R.id.img_return);
                noneText = (TextView) rootView.findViewById(R.id.x8_lines_layout_none);
                centerPointText = (TextView) rootView.findViewById(R.id.x8_lines_layout_center_point);
                nineLinesText = (TextView) rootView.findViewById(R.id.x8_lines_layout_nine_lines);
                diagonalNineText = (TextView) rootView.findViewById(R.id.x8_lines_layout_diagonal_and_nine);
                returnImg.setOnClickListener(this);
                noneText.setOnClickListener(this);
                centerPointText.setOnClickListener(this);
                nineLinesText.setOnClickListener(this);
                diagonalNineText.setOnClickListener(this);

            }
            // Swaps the main panel for the chooser and refreshes the highlights from the current
            // gridType.
            gridLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            updateGridSelection();
        } else if (i == R.id.img_return) {
            // Closing the chooser commits the choice: the summary text, shared preferences under
            // glineLineOptionKey, and DroneState all get the current gridType, whether or not a
            // listener is set.
            gridLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            currentSettingText.setText(getGridTypeName());
            SPStoreManager.getInstance().saveInt(OptionKeys.glineLineOptionKey,gridType);
            DroneState.getInstance().setGlineLineOption(gridType);
        } else if (i == R.id.x8_lines_layout_none) {
            gridType = 0;
            updateGridSelection();
        } else if (i == R.id.x8_lines_layout_center_point) {
            gridType = 1;
            updateGridSelection();
        } else if (i == R.id.x8_lines_layout_nine_lines) {
            gridType = 2;
            updateGridSelection();
        } else if (i == R.id.x8_lines_layout_diagonal_and_nine) {
            gridType = 3;
            updateGridSelection();
        } else if (i == R.id.x8_sdcard_format_layout) {
            // Taps during recording are ignored, even if the row is still enabled.
            if (CameraConfig.captureMode == CameraConfig.CaptureMode.recording)
                return;
            formatDialog = new ConfirmDialog(context, context.getString(R.string.x8_sdcard_format_title), context.getString(R.string.x8_sdcard_format_tip), new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    // The dialog is dismissed right after the command is sent, not when the result
                    // arrives. Only a successful result shows a toast; a failure shows nothing.
                    presenter.formatSdCard(new ResultCallback2() {
                        @Override
                        public void onResult(CmdResult result, Object o) {
                            if (result.isSuccess()) {
                                X8ToastUtil.showToast(context, context.getResources().getString(R.string.x8_sdcard_format_rt), Toast.LENGTH_SHORT);
                            }
                        }
                    });
                    formatDialog.dismiss();
                }

                @Override
                public void onCancel() {
                    formatDialog.dismiss();
                }
            });
            formatDialog.show();
        } else if (i == R.id.x8_camera_reset_layout) {
            if (CameraConfig.captureMode == CameraConfig.CaptureMode.recording)
                return;
            // The reset dialog reuses the formatDialog field, so both of its callbacks dismiss the
            // dialog created here.
            formatDialog = new ConfirmDialog(context,context.getString(R.string.x8_camera_reset_title),
                    context.getString(R.string.x8_camera_reset_tip),new ConfirmDialog.ConfirmDialogListener(){
                @Override
                public void onConfirm() {
                    presenter.resetCamera(new ResultCallback2() {
                        @Override
                        public void onResult(CmdResult result, Object o) {
                            if(result.isSuccess()){
                                Toast.makeText(context,context.getResources().getString(R.string.x8_camera_reset_rt),Toast.LENGTH_SHORT).show();
                                DroneManager.getInstance().getCameraController().setCurrentFilter(-1);//当前正在使用的滤镜
                            }
                        }
                    });
                    formatDialog.dismiss();
                }

                @Override
                public void onCancel() {
                    formatDialog.dismiss();
                }
            });
            formatDialog.show();
        }
    }

    /**
     * Must be called before a format or reset dialog is confirmed, because onConfirm calls the
     * presenter directly.
     */
    public void setPresenter(DroneCommands presenter) {
        this.presenter = presenter;
    }
    /**
     * Optional; when set, each grid selection is reported at once through onProgress.
     */
    public void setListener(CameraCallback listener){
        this.listener = listener;
    }
}
