/*
 * Shows and edits drone settings on one panel: flight readiness, the error list, SD card space,
 * return altitude, lost-link action and stick mode. bindView inflates the layout and caches its
 * views. initViews then wires the controls and registers three ControlCommands listeners whose
 * replies move the seek bar and select tabs. onVisibilityChanged either refreshes from
 * DroneManager or switches to the unconnected state. User changes are sent only after a confirm
 * dialog or when a seek-bar drag ends, and tab ids are translated to and from protocol values in
 * both directions.
 */
package app.control.panels;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;
import com.briritor.app.x8s21.widget.X8TabHost;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.X8ErrorCodeInfo;

import app.adapter.ErrorCodeAdapter;
import app.midaro.mission.ControlCommands;
import app.midaro.mission.DroneCommands;
import app.aircraft.DroneManager;
import app.callback.ErrorItemConverter;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.flight.AlertItem;
import app.flow.GroupedControlView;
import app.flow.PanelCallback;
import app.model3.AckFloatValue;
import app.model3.AckGetRcMode;
import app.model3.AckGetLostAction;
import app.model3.AutoCameraStateADV;
import app.model3.AutoFcHeart;
import app.util.UnitFormatter;
import app.util.DistanceFormatter;

import java.util.List;

public class DroneStatePanel extends GroupedControlView {

    /**
     * 无卡
     */
    private static final int NO_SD_CARD = 3;
    /**
     * Taken from the parent view and used for strings, colours, dialogs and toasts;
     * showLostActionDialog uses rootView's context instead.
     */
    private Context context;
    /**
     * Lost-link action tabs: tab id 0 sends action 1, id 1 sends 2 and id 2 sends 0, and replies
     * are mapped back the same way.
     */
    private X8TabHost disconnectMeasureTabs;
    private TextView inspectionResultText, flyPatternText, flyTipsText, returnHeightText, sdCardCapacityText;
    private View tipsLayout;
    private View signalTipsLayout;
    private ErrorCodeAdapter errorItemAdapter;
    /**
     * Stick mode tabs: tab id 0 sends mode 2, id 1 sends 1 and id 2 sends 3; they are enabled only
     * when canChangeSettings returns true during a flight-state update.
     */
    private X8TabHost rockerSwitchTabs;
    private SeekBar returnAltitudeSeekBar;
    private Button formatSdCardButton;
    /**
     * Seek progress plus 30, so the range is 30 to 120 with the seek bar max of 90; it is sent to
     * the drone only when a drag ends.
     */
    private int returnAltitude;
    /**
     * May stay null, in which case the more button does nothing.
     */
    private PanelCallback panelCallback;
    private ErrorItemConverter errorItemConverter;

    /**
     * Builds the converter once and reuses it for each refresh of the error list.
     */
    public DroneStatePanel(View parent) {
        super(parent);
        this.context = parent.getContext();
        errorItemConverter = new ErrorItemConverter(context);
    }

    /**
     * Both buttons close the dialog, but only the right button sends the format command; a failed
     * result shows nothing.
     */
    private void showFormatSdCardDialog() {
        new DoubleButtonDialog(context, context.getString(R.string.x8_sdcard_format_title), context.getString(R.string.x8_sdcard_format_tip), new DoubleButtonDialog.ButtonListener() {
            @Override
            public void onLeftClick() {

            }
            @Override
            public void onRightClick() {
                DroneCommands.getInstance().formatSdCard(new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult cmdResult, Object o) {
                        if (cmdResult.getSuccess()) {
                            X8ToastUtil.showToast(context, getStringById(R.string.x8_sdcard_format_rt), Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        }).show();
    }

    /**
     * 更新故障信息
     */
    private void updateErrorItemList() {
        // Reads the current inspection error codes on each call, so the list reflects whatever
        // DroneManager holds at refresh time.
        List<X8ErrorCodeInfo> x8ErrorCodeInfos = DroneManager.getInstance().getInspection().getErrorCodes();
        List<AlertItem> alertItems = errorItemConverter.convert(x8ErrorCodeInfos);
        // The adapter is created in bindView, so a refresh before binding only converts the list
        // and does not display it.
        if (errorItemAdapter != null) {
            errorItemAdapter.setErrors(alertItems);
        }
    }

    /**
     * 检查飞行状态
     */
    private void updateFlightState(AutoFcHeart s) {
        if (s == null) {
            return;
        }
        // Re-evaluated on every flight-state update, so the stick-mode tabs follow whether
        // settings can be changed at that moment.
        if (DroneManager.getInstance().getFcManager().canChangeSettings()) {
            rockerSwitchTabs.setEnabled(true);
        } else {
            rockerSwitchTabs.setEnabled(false);
        }
        // A control type other than 1, 2 or 3 changes no text or layout, and the previous status
        // stays on screen.
        switch (s.getCtrlType()) {
            case 1:// 谨慎(姿态)
                inspectionResultText.setText(R.string.x8_cannot_fly);
                inspectionResultText.setTextColor(context.getResources().getColor(R.color.x8_error_red));
                tipsLayout.setVisibility(View.VISIBLE);
                signalTipsLayout.setVisibility(View.VISIBLE);
                flyPatternText.setText(R.string.x8_atti_cautious_fly);
                flyPatternText.setTextColor(context.getResources().getColor(R.color.x8_error_red));
                flyTipsText.setText(R.string.x8_atti_cautious_fly_tips);
                break;
            case 2:// 正常(GPS)
                signalTipsLayout.setVisibility(View.GONE);
                // In GPS mode the result also depends on isFlyable, so readiness can still show as
                // red while the signal tips stay hidden.
                if (DroneManager.getInstance().getFcManager().isFlyable()) {
                    inspectionResultText.setText(R.string.x8_fc_state_normal);
                    inspectionResultText.setTextColor(context.getResources().getColor(R.color.x8_normal_green));
                    tipsLayout.setVisibility(View.GONE);
                } else {
                    inspectionResultText.setText(R.string.x8_cannot_fly);
                    inspectionResultText.setTextColor(context.getResources().getColor(R.color.x8_error_red));
                    tipsLayout.setVisibility(View.VISIBLE);
                }

                break;
            case 3: // 谨慎(vps)
                inspectionResultText.setText(R.string.x8_cautious_fly);
                inspectionResultText.setTextColor(context.getResources().getColor(R.color.x8_warn_yellow));
                tipsLayout.setVisibility(View.VISIBLE);
                signalTipsLayout.setVisibility(View.VISIBLE);
                flyPatternText.setText(R.string.x8_vpu_cautious_fly);
                flyPatternText.setTextColor(context.getResources().getColor(R.color.x8_warn_yellow));
                flyTipsText.setText(R.string.x8_vpu_cautious_fly_tips);
                break;
        }
    }

    private void updateSdCardCapacity() {
        // A null camera state returns early and leaves the previous capacity text and button state
        // unchanged.
        AutoCameraStateADV state = DroneManager.getInstance().getCameraManager().getController();
        if (state == null)
            return;
        // 检测sd卡错误
        if (state.getInfo() == NO_SD_CARD) {
            sdCardCapacityText.setText(R.string.x8_na);
            formatSdCardButton.setEnabled(false);
        } else {
            // Free and total space use the same scaling, so both numbers share the single G suffix
            // added after the total, as in free/totalG.
            String freeSpace = UnitFormatter.format(state.getFreeSpace(), 1024.0 * 1024, 1);
            String totalSpace = UnitFormatter.format(state.getTotalSpace(), 1024.0 * 1024, 1);
            String rtString = freeSpace + "/" + totalSpace + "G";
            sdCardCapacityText.setText(rtString);
            formatSdCardButton.setEnabled(true);
        }
    }

    /**
     * 显示掉线动作更改弹窗
     */
    private void showLostActionDialog(final int action) {
        String title = getStringById(R.string.x8_setting_fc_loastaction_tips_title);
        String content;
        // Action 1 picks the hover text, 2 the leading text, and 0 or any other value the back
        // text.
        switch (action) {
            case 1:
                content = getStringById(R.string.x8_setting_fc_loastaction_tips_content_hover);
                break;
            case 2:
                content = getStringById(R.string.x8_setting_fc_loastaction_tips_content_leading);
                break;
            default:
                content = getStringById(R.string.x8_setting_fc_loastaction_tips_content_back);
                break;
        }
        // The right button sends the action; the left button only closes the dialog, and the tab
        // that was already selected stays selected.
        DoubleButtonDialog dialog = new DoubleButtonDialog(rootView.getContext(), title, content, new DoubleButtonDialog.ButtonListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                setLostAction(action);
            }
        });
        // A touch outside the dialog does not dismiss it, so the user must choose one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showRcModelDialog(final int index) {
        DoubleButtonDialog dialog = new DoubleButtonDialog(context,
                getStringById(R.string.x8_rc_setting_model_dialog_title),
                getStringById(R.string.x8_rc_setting_model_dialog_content), new DoubleButtonDialog.ButtonListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                // The index is the tab id, which setRcModel converts to the mode value sent to the
                // drone.
                setRcModel(index);
            }
        });
        dialog.show();
    }

    /**
     * Relies on bindView having assigned the views; otherwise the first listener setup throws a
     * NullPointerException.
     */
    @Override
    public void initViews() {
        returnAltitudeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 50 gives 80 here. The heartbeat reply also moves the bar through
                // setProgress, which updates the text and this field without sending a command.
                returnAltitude = progress + 30;
                String rth = DistanceFormatter.format(returnAltitude, 0, false);
                returnHeightText.setText(rth);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends only the final value of a drag, not each intermediate step.
                setReturnAltitude(returnAltitude);
            }
        });
        disconnectMeasureTabs.setOnSelectListener(new X8TabHost.OnTabSelectListener() {
            @Override
            public void onTabSelected(int id, String name, int position) {
                // The tab is highlighted before the dialog is shown, and confirming sets it again
                // from the success callback.
                disconnectMeasureTabs.setSelect(position);
                // 标签位置转换为失控动作值
                int action = 0;
                // An unknown id leaves action 0, which the dialog and command treat like tab 2.
                switch (id) {
                    case 0:
                        action = 1;
                        break;
                    case 1:
                        action = 2;
                        break;
                    case 2:
                        action = 0;
                        break;
                    default:
                        break;
                }
                showLostActionDialog(action);
            }
        });

        rockerSwitchTabs.setOnSelectListener(new X8TabHost.OnTabSelectListener() {
            @Override
            public void onTabSelected(int id, String name, int position) {
                // Highlights the tab at once; the actual change happens only if the dialog's right
                // button is pressed.
                rockerSwitchTabs.setSelect(position);
                showRcModelDialog(id);
            }
        });
        formatSdCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFormatSdCardDialog();
            }
        });
        overlayView.findViewById(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides this panel before handing control to the callback, so the next view opens
                // with this one already hidden.
                if(panelCallback!=null){
                    hideView();
                    panelCallback.onMoreClick();
                }
            }
        });
        // These registrations read the tab and seek-bar fields in their callbacks, so they come
        // after the views are wired.
        registerAltitudeListener();
        registerMeasureStateListener();
        registerRockerModeListener();
    }


    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            // Refreshes only if the inflated overlay itself is visible. If getNavigation returns
            // null, the stick-mode tabs stay in their previous enabled state.
            if (overlayView.getVisibility() == View.VISIBLE) {
                updateFlightState(DroneManager.getInstance().getFcManager().getNavigation());
                updateSdCardCapacity();
                updateErrorItemList();
                disconnectMeasureTabs.setEnabled(true);
                returnAltitudeSeekBar.setEnabled(true);
            }

        } else {
            // Any hide is treated as a lost connection, and the controls are disabled.
            showUnconnectedState();
        }
    }

    /**
     * 显示未连接状态
     */
    public void showUnconnectedState() {
        // Leaves the format button, signal tips and error list as they were, and changes only
        // status, altitude, capacity and the enabled state of the controls.
        inspectionResultText.setText(R.string.x8_fly_status_unconnect);
        inspectionResultText.setTextColor(context.getResources().getColor(R.color.x8_error_red));
        returnHeightText.setText(R.string.x8_na);
        sdCardCapacityText.setText(R.string.x8_na);
        tipsLayout.setVisibility(View.GONE);
        disconnectMeasureTabs.setEnabled(false);
        rockerSwitchTabs.setEnabled(false);
        returnAltitudeSeekBar.setEnabled(false);
    }

    @Override
    public void bindView(View parent) {
        // When inflated with a null root and attachToRoot false, the view has no parent, so it is
        // added to parent, which must be a ViewGroup or the cast throws.
        overlayView = LayoutInflater.from(parent.getContext()).inflate(R.layout.x8s21_main_all_setting_drone_info_state, null, false);
        if (overlayView.getParent() == null) {
            ((ViewGroup) parent).addView(overlayView);
        }
        disconnectMeasureTabs = overlayView.findViewById(R.id.th_disconnect_measure);
        inspectionResultText = overlayView.findViewById(R.id.tv_inspection_result);
        flyPatternText = overlayView.findViewById(R.id.tv_fly_pattern);
        tipsLayout = overlayView.findViewById(R.id.layout_tips);
        signalTipsLayout = overlayView.findViewById(R.id.layout_signal_tips);
        flyTipsText = overlayView.findViewById(R.id.tv_fly_tips);
        rockerSwitchTabs = overlayView.findViewById(R.id.th_switch_rockers);
        RecyclerView recyclerView = overlayView.findViewById(R.id.recycler_view_err_code);
        recyclerView.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        errorItemAdapter = new ErrorCodeAdapter(parent.getContext());
        recyclerView.setAdapter(errorItemAdapter);
        returnAltitudeSeekBar = overlayView.findViewById(R.id.sb_return_altitude);
        returnHeightText = overlayView.findViewById(R.id.tv_return_height);
        // A max of 90 together with the offset of 30 limits the selectable altitude to 30 through
        // 120.
        returnAltitudeSeekBar.setMax(90);
        formatSdCardButton = overlayView.findViewById(R.id.btn_format_sdcard);
        sdCardCapacityText = overlayView.findViewById(R.id.tv_sd_card_capacity);
    }



    /**
     * 获取返航高度
     */
    private void registerAltitudeListener() {
        ControlCommands.getInstance().addHeartbeatListener(new ResultCallback2<AckFloatValue>() {
            @Override
            public void onResult(CmdResult cmdResult, AckFloatValue s) {
                if (cmdResult.getSuccess()) {
                    // The reverse of the seek offset: a value of 80.7 truncates to 80 and gives
                    // progress 50. Values below 30 give a negative progress, which the seek bar
                    // clamps to 0.
                    int altitude = (int) s.getValue() - 30;
                    returnAltitudeSeekBar.setProgress(altitude);
                }
            }
        });
    }

    /**
     * 获取遥控模式
     */
    private void registerRockerModeListener() {
        ControlCommands.getInstance().addListener(new ResultCallback2<AckGetRcMode>() {
            @Override
            public void onResult(CmdResult cmdResult, AckGetRcMode rcMode) {
                if (rcMode == null)
                    return;
                // Mode 1 selects tab 1, mode 2 tab 0 and mode 3 tab 2; other modes leave the
                // selection as it is.
                switch (rcMode.getMode()) {
                    case 1:
                        rockerSwitchTabs.setSelect(1);
                        break;
                    case 2:
                        rockerSwitchTabs.setSelect(0);
                        break;
                    case 3:
                        rockerSwitchTabs.setSelect(2);
                        break;
                }
            }
        });
    }

    private void setRcModel(int model) {
        int modeValue = 0;
        // An id outside 0 to 2 leaves the mode value at 0.
        switch (model) {
            case 0:
                modeValue = 2;
                break;
            case 1:
                modeValue = 1;
                break;
            case 2:
                modeValue = 3;
                break;
        }
        // The stick mode is sent as a single byte through setLightMode.
        ControlCommands.getInstance().setLightMode(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                if (cmdResult.getSuccess()) {
                    // On success the mode listener is registered again so that the next mode reply
                    // reselects the matching tab; a failure leaves the tab as the user picked it.
                    registerRockerModeListener();
                }
            }
        }, (byte) modeValue);
    }


    /**
     * 获取失控动作并选中对应标签
     */
    public void registerMeasureStateListener() {
        ControlCommands.getInstance().addVideoListener(new ResultCallback2<AckGetLostAction>() {
            @Override
            public void onResult(CmdResult cmdResult, AckGetLostAction s) {
                if (cmdResult.getSuccess()) {
                    // Action 0 selects tab 2, action 2 selects tab 1, and any other value,
                    // including 1, selects tab 0.
                    int state = s.getValue();
                    if (state == 0) {
                        disconnectMeasureTabs.setSelect(2);
                    } else if (state == 2) {
                        disconnectMeasureTabs.setSelect(1);
                    } else {
                        disconnectMeasureTabs.setSelect(0);
                    }
                }

            }
        });
    }

    public void setPanelCallback(PanelCallback callBack) {
        panelCallback = callBack;
    }

    public void setLostAction(int action) {
        ControlCommands.getInstance().setLostAction(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                if (cmdResult.getSuccess()) {
                    // Uses the same action-to-tab mapping as the lost-action listener, and runs
                    // only once the drone reports success.
                    if (action == 0) {
                        disconnectMeasureTabs.setSelect(2);
                    } else if (action == 2) {
                        disconnectMeasureTabs.setSelect(1);
                    } else {
                        disconnectMeasureTabs.setSelect(0);
                    }
                }
            }
        }, action);
    }

    public void setReturnAltitude(int altitude) {
        ControlCommands.getInstance().setReturnHeight(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                if (cmdResult.getSuccess()) {
                    // The local return height is stored only after the drone accepts the value, so
                    // a failed command leaves the stored height unchanged.
                    DroneManager.getInstance().getFcManager().setReturnHeight(altitude);
                }
            }
        }, altitude);
    }
}
