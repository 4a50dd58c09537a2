/*
 * A camera exposure panel with an auto/manual tab, horizontal ISO and shutter lists, and an EV
 * ruler with step buttons. User actions go out as setPair commands on the drone command sender.
 * Their acks come back to commandCallback, which moves the list selections, updates the EV text
 * and writes indexes into the shared current-parameters object. updateFromParameters and the
 * capture-mode checks decide, through applyPhotoMode and applyRecordMode, which controls are
 * enabled and whether the shutter list shows the photo or record options. Views are bound by
 * bindView and must exist before the constructor touches isoRecycler, and a sender must be set
 * before any command is sent.
 */
package com.briritor.app.x8s.controls.camera;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.widget.X8RulerView;
import com.briritor.app.x8s.widget.X8TabHost;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.midaro.mission.DroneCommands;
import app.aircraft.DroneManager;
import app.base2.BaseView;
import app.base2.CameraCallback;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.drone.command.CameraCommands;
import app.gallery.StringListAdapter;
import listener.OnStringSelectListener;
import app.model3.AckCameraCurrentParameters;
import app.model3.AckCameraParameterIndex;
import app.x8.widget.LinearSpacingDecoration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相机参数设置面板，用于包含iso、快门、曝光补偿等
 */
public class CameraParamsPanel extends BaseView implements OnStringSelectListener, X8RulerView.OnRulerListener, View.OnClickListener {

    /**
     * Last window-focus state seen by onWindowFocusChanged, starting true so that only a real
     * change triggers re-enabling or disabling.
     */
    private boolean enabled = true;
    /**
     * Also used as the offset between the full shutter index and a position in the record-mode
     * shutter list, and as the base of lastSentIndex for ISO.
     */
    private static final int ISO_OFFSET = 22;
    private CameraCallback callback;
    private Context context;
    private DroneCommands commandSender;
    private boolean isAutoMode;
    /**
     * Set only by applyPhotoMode (false) and applyRecordMode (true), so it keeps its old value
     * while the capture mode is neither photo nor record.
     */
    private boolean isRecordMode;
    private int isoIndex;
    private int shutterIndex;
    /**
     * onParamChanged clears it before each user pick, so the command 29 and 27 ack handlers read
     * only the latest choice; setIso and setShutterTime add entries without clearing.
     */
    private Map<String, String> paramMap;

    private X8TabHost tabHost;
    private RecyclerView isoRecycler;
    private RecyclerView shutterRecycler;
    private X8RulerView rulerView;

    private TextView evValueText;
    private RelativeLayout shutterLayout;
    private RelativeLayout isoLayout;
    private RelativeLayout evLayout;

    private StringListAdapter isoAdapter;
    private StringListAdapter shutterAdapter;

    private final String defaultEv = "0.0";
    private String ev = defaultEv;
    private String[] isoOptions;
    private String[] shutterOptions;
    private List<String> isoList;
    private List<String> shutterList;
    private List<String> recordShutterList;

    /**
     * Gates enabling in applyPhotoMode and applyRecordMode: controls stay disabled until
     * parameters have arrived or window focus is regained.
     */
    private boolean ready = false;
    /**
     * Shared object taken from the X8CameraParamsValue singleton at construction; the shutter and
     * EV ack handlers write their indexes into it.
     */
    private AckCameraCurrentParameters cameraParams;
    private final int delayMs = 1000;
    /**
     * Index recorded when a pick is sent, and copied into cameraParams when the shutter-set ack
     * arrives.
     */
    private int lastSentIndex;


    public CameraParamsPanel(View rootView) {
        super(rootView);
        // isoRecycler is used right after super, so the views must already be bound by this point
        // or the decoration call fails.
        paramMap = new HashMap<>();
        context = rootView.getContext();
        int dividerSize = (int) context.getResources().getDimension(R.dimen.camera_iso_divider);
        LinearSpacingDecoration isoDecoration = new LinearSpacingDecoration(context, LinearLayoutManager.HORIZONTAL, dividerSize, android.R.color.transparent);
        isoRecycler.addItemDecoration(isoDecoration);
        isoOptions = context.getResources().getStringArray(R.array.x8_iso_options);
        isoList = Arrays.asList(isoOptions);
        // The tags "iso" and "shutter_time" come back as the id in onParamChanged and are the keys
        // used in paramMap.
        isoAdapter = new StringListAdapter(context, isoList, this, "iso");
        isoRecycler.setAdapter(isoAdapter);

        int shutterDividerSize = (int) context.getResources().getDimension(R.dimen.camera_shutter_divider);
        LinearSpacingDecoration shutterDecoration = new LinearSpacingDecoration(context, LinearLayoutManager.HORIZONTAL, shutterDividerSize, android.R.color.transparent);
        shutterRecycler.addItemDecoration(shutterDecoration);

        shutterOptions = context.getResources().getStringArray(R.array.x8_shutter_options);
        shutterList = Arrays.asList(shutterOptions);

        String[] recordShutterOptions = context.getResources().getStringArray(R.array.x8_recoder_shutter_options);

        recordShutterList = Arrays.asList(recordShutterOptions);
        // The shutter adapter starts on the full photo list; applyRecordMode and
        // updateFromParameters swap in recordShutterList when recording.
        shutterAdapter = new StringListAdapter(context, shutterList, this, "shutter_time");
        shutterRecycler.setAdapter(shutterAdapter);

        cameraParams = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();

    }


    /**
     * Copies EV, ISO, exposure mode and shutter from a camera report into the panel, marks it
     * ready, and re-applies control states. A null report still sets ready and refreshes the
     * controls using the values already held.
     */
    public void updateFromParameters(AckCameraCurrentParameters params) {
        if (params != null) {
            byte evByte = params.getEvIndex();
            // getEvIndex is a byte, so a negative or out-of-range value is skipped and the
            // previous ev label stays on screen.
            if (evByte >= 0 && evByte < CameraCommands.EV_LABELS_ALT.length) {
                ev = CameraCommands.EV_LABELS_ALT[evByte];
            }
            evValueText.setText(ev);
            if (rulerView != null && ev != null && !"".equals(ev))
                rulerView.setCurScaleValue(Float.valueOf(ev));
            //iso
            int iso = params.getIsoIndex();
            isoIndex = iso;
            isoAdapter.setSelectedIndex((byte) iso);
            int aeMode = params.getExposureMode();
            isAutoMode = aeMode == 0;
        }

        // The mode is applied before the shutter block so that isRecordMode matches the current
        // capture mode when the shutter list is chosen.
        ready = true;
        if (CameraConfig.captureMode == CameraConfig.CaptureMode.takePhoto) {
            if (tabHost.getSelectIndex() == 0) {
                applyPhotoMode(true);
            } else if (tabHost.getSelectIndex() == 1) {
                applyPhotoMode(false);
            }
        } else if (CameraConfig.captureMode == CameraConfig.CaptureMode.record || CameraConfig.captureMode == CameraConfig.CaptureMode.recording) {
            if (tabHost.getSelectIndex() == 0) {
                applyRecordMode(true);
            } else if (tabHost.getSelectIndex() == 1) {
                applyRecordMode(false);
            }
        }
        //Shutter
        if (params != null) shutterIndex = params.getShutterIndex();

        if (isRecordMode) {
            shutterAdapter.setItems(recordShutterList);
            // A reported shutter index of 25 selects record-list position 3; any index of 22 or
            // below selects position 0.
            if (shutterIndex > 22) {
                shutterAdapter.setSelectedIndex(shutterIndex - 22);
            } else {
                shutterAdapter.setSelectedIndex(0);
            }
        } else {
            shutterAdapter.setItems(shutterList);
            shutterAdapter.setSelectedIndex(shutterIndex);
        }


    }


    @Override
    public void initViews() {
        tabHost.setOnSelectListener(new X8TabHost.OnSelectListener() {
            @Override
            public void onTabSelected(int tabIndex, String tabName, int tabNameIndex) {
                tabHost.setSelect(tabNameIndex);
                // The tab is highlighted before this check, so while the drone is locked or busy
                // the selection changes on screen without a command being sent.
                if (DroneManager.getInstance().getState().isLocked() || DroneManager.getInstance().getState().isBusy()) {
                    return;
                }
                sendTabCommand(tabIndex);
            }
        });

        rulerView.setRulerListener(this);

    }

    //拍照模式
    private void applyPhotoMode(boolean isAuto) {


        // Auto enables only EV, once ready. Manual enables ISO and shutter and disables EV, but
        // disables everything while the drone is locked or busy.
        if (isAuto) {
            setEnabledRecursive(ready, evLayout);
            setEnabledRecursive(false, shutterLayout, isoLayout, shutterRecycler, isoRecycler);
        } else {
            if (DroneManager.getInstance().getState().isLocked()) {
                setEnabledRecursive(false, shutterLayout, isoLayout, shutterRecycler, isoRecycler, evLayout);
            } else if (DroneManager.getInstance().getState().isBusy()) {
                setEnabledRecursive(false, shutterLayout, isoLayout, shutterRecycler, isoRecycler, evLayout);
            } else {
                setEnabledRecursive(ready, isoLayout, shutterLayout, isoRecycler, shutterRecycler);
                setEnabledRecursive(false, evLayout);
            }
        }
        shutterAdapter.setItems(shutterList);
        isRecordMode = false;
    }

    //录像模式
    private void applyRecordMode(boolean isAuto) {
        // Same layout as applyPhotoMode, except that in manual mode only the locked state blocks
        // the ISO and shutter controls; busy does not.
        if (isAuto) {
            setEnabledRecursive(ready, evLayout);
            setEnabledRecursive(false, shutterLayout, isoLayout, shutterRecycler, isoRecycler);
        } else {
            if (DroneManager.getInstance().getState().isLocked()) {
                setEnabledRecursive(false, shutterLayout, isoLayout, shutterRecycler, isoRecycler, evLayout);
            } else {
                setEnabledRecursive(ready, isoLayout, shutterLayout, isoRecycler, shutterRecycler);
                setEnabledRecursive(false, evLayout);
            }
        }
        shutterAdapter.setItems(recordShutterList);
        isRecordMode = true;
    }


    /**
     * Finds the stored ISO string in the option list. A string that is not in the list gives
     * indexOf -1, which is passed on to both the adapter and the callback.
     */
    private void updateIsoSelection() {
        String iso = paramMap.get("iso");
        int selIndex = isoList.indexOf(iso);
        isoIndex = selIndex;
        isoAdapter.setSelectedIndex(selIndex);
        if (callback != null) {
            callback.onModeChanged(isoIndex);
        }
    }


    private void setIso(String iso) {
        paramMap.put("iso", iso);
        updateIsoSelection();
    }

    private void updateShutterSelection() {
        String shutterTime = paramMap.get("shutter_time");
        shutterIndex = shutterList.indexOf(shutterTime);
        // Unlike updateFromParameters, a record-mode index of 22 or below is selected as is rather
        // than forced to 0.
        if (isRecordMode && shutterIndex > 22) {
            shutterAdapter.setSelectedIndex(shutterIndex - 22);
        } else {
            shutterAdapter.setSelectedIndex(shutterIndex);
        }
        if (callback != null)
            callback.onSizeChanged(shutterIndex);
    }

    private void setShutterTime(String shutterTime) {
        paramMap.put("shutter_time", shutterTime);
        updateShutterSelection();
    }

    /**
     * Handles acks for parameter commands with type 2. Commands 29, 27 and 25 confirm a set that
     * this panel sent. Commands 30, 28 and 26 carry a value that was read back, which is
     * bounds-checked before any selection changes. Failed results are ignored.
     */
    private ResultCallback2 commandCallback = new ResultCallback2() {
        @Override
        public void onResult(CmdResult result, Object data) {
            if (!result.isSuccess()) return;
            AckCameraParameterIndex parameterIndex = (AckCameraParameterIndex) data;
            int type = parameterIndex.getType();
            if (type == 2) {
                int cmd = parameterIndex.getCommand();
                // 设置ISO
                if (cmd == 29) {
                    // The guard keeps an ack with no pending ISO pick from clearing the selection,
                    // because indexOf(null) would give -1.
                    if (paramMap.get("iso") != null) {
                        updateIsoSelection();
                    }

                // 设置快门
                } else if (cmd == 27) {
                    shutterIndex = shutterList.indexOf(paramMap.get("shutter_time"));
                    if (isRecordMode && shutterIndex > 22) {
                        shutterAdapter.setSelectedIndex(shutterIndex - 22);
                    } else {
                        shutterAdapter.setSelectedIndex(shutterIndex);
                    }
                    if (callback != null)
                        callback.onSizeChanged(shutterIndex);
                    if (paramMap.get("shutter_time") != null) {
                        // Uses lastSentIndex rather than shutterIndex, so the shared value is the
                        // index that was actually sent, offset by 22 in record mode.
                        cameraParams.setShutterIndex((byte) lastSentIndex);
                    }
                // 设置曝光补偿
                } else if (cmd == 25) {
                    evValueText.setText(String.valueOf(ev));
                    int selIndex = CameraCommands.indexOfIgnoreCase(CameraCommands.EV_LABELS_ALT, ev);
                    if (callback != null)
                        callback.onIndexChanged(selIndex);
                // 获取ISO
                } else if (cmd == 30) {
                    byte iso = parameterIndex.getValue();
                    if (!isValidIndex(isoOptions, iso)) return;
                    setIso(isoOptions[iso]);
                // 获取快门
                } else if (cmd == 28) {
                    byte shutter = parameterIndex.getValue();
                    if (!isValidIndex(shutterOptions, shutter)) return;
                    setShutterTime(shutterOptions[shutter]);
                    cameraParams.setShutterIndex(parameterIndex.getValue());
                // 获取曝光补偿
                } else if (cmd == 26) {
                    String[] evValues = CameraCommands.EV_LABELS_ALT;

                    String tevValue = CameraCommands.valueAt(evValues, parameterIndex.getValue());
                    // A label made of three whitespace-separated tokens yields its middle token;
                    // any other label yields its first token. Either way, ev must parse as a float
                    // for the ruler below.
                    String[] values = tevValue.split("\\s+");
                    if (values.length == 3) {
                        ev = values[1];
                    } else {
                        ev = values[0];
                    }
                    evValueText.setText(ev);
                    int selIndex = CameraCommands.indexOfIgnoreCase(evValues, ev);
                    cameraParams.setEvIndex(parameterIndex.getValue());
                    if (rulerView != null && ev != null && !"".equals(ev)) {
                        rulerView.setCurScaleValue(Float.valueOf(ev));
                        if (callback != null) {
                            callback.onIndexChanged(selIndex);
                        }
                    }
                }
            }
        }
    };


    private boolean isValidIndex(String[] array, int index) {
        // Accepts only 0 to length - 1, so a byte that reads as negative is dropped with no UI
        // change.
        return index < array.length && index >= 0;
    }

    private void sendShutterCommand(int index) {
        if (!isRecordMode) {
            commandSender.setPair((byte) 27, (byte) index, commandCallback);
            return;
        }
        // In record mode a list position p goes to the camera as shutter index p + 22, so
        // position 3 is sent as 25.
        commandSender.setPair((byte) 27, (byte) (index + ISO_OFFSET), commandCallback);
    }

    /**
     * Looks ev up in EV_LABELS_ALT, ignoring case, and sends the position found as the EV value.
     */
    private void sendEvCommand() {
        int index = CameraCommands.indexOfIgnoreCase(CameraCommands.EV_LABELS_ALT, ev);
        commandSender.setPair((byte) 25, (byte) index, commandCallback);
    }


    /**
     * 设置控件可用状态
     */
    private void setEnabledRecursive(boolean enabledState, ViewGroup... viewGroups) {
        // Only the ViewGroups themselves are traversed; their own enabled flag is never changed,
        // only that of their descendants.
        if (viewGroups == null || viewGroups.length <= 0) {
            return;
        }

        for (ViewGroup viewGroup : viewGroups) {
            if (viewGroup instanceof RecyclerView) {
                // Passing either recycler toggles clickability on both adapters at once; the
                // RecyclerView's own enabled flag is left unchanged.
                if (viewGroup == isoRecycler || viewGroup == shutterRecycler) {
                    isoAdapter.setClickable(enabledState);
                    shutterAdapter.setClickable(enabledState);
                }
            } else {
                int childCount = viewGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childView = viewGroup.getChildAt(i);
                    // Any ruler found among the children toggles the rulerView field rather than
                    // that child view.
                    if (childView instanceof X8RulerView) {
                        rulerView.setEnable(enabledState);
                    } else {
                        if (childView instanceof ViewGroup) {
                            setEnabledRecursive(enabledState, (ViewGroup) childView);
                        } else {
                            childView.setEnabled(enabledState);
                        }
                    }
                }
            }
        }
    }


    /**
     * Called by the ruler. The value is turned into a label and sent at once; the displayed text
     * is only updated when the command 25 ack arrives.
     */
    @Override
    public void onEvChanged(float newEv) {
        if (commandSender == null) {
            return;
        }

        // Positive values get a leading plus, so 0.7f becomes "+0.7". Negative and zero values use
        // String.valueOf unchanged, so 0.0f becomes "0.0".
        if (newEv < 0.0f) {
            ev = String.valueOf(newEv);
        } else if (newEv > 0.0f) {
            ev = "+" + newEv;
        } else {
            ev = String.valueOf(newEv);
        }
        sendEvCommand();
    }

    /**
     * Exposure mode 1 maps to tab 1 (manual). Every other mode value selects tab 0.
     */
    void syncTabSelection() {
        X8CameraParamsValue params = X8CameraParamsValue.getInstance();
        int mode = params.getAckCameraCurrentParameters().getExposureMode();
        if (mode == 1) {
            tabHost.selectTab(1, false);
        } else {
            tabHost.selectTab(0, false);
        }
    }

    /**
     * ev must be a numeric string; Float.valueOf accepts a leading plus but throws
     * NumberFormatException on other text.
     */
    void setEvValue(String value) {
        ev = value;
        evValueText.setText(value);
        rulerView.setCurScaleValue(Float.valueOf(ev));
    }

    void setIsoValue(String value) {
        setIso(value);
    }

    void setCallback(CameraCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Returns early when focus is unchanged, so repeated events do not re-enable controls;
        // losing focus also clears ready and disables every control, and regaining it enables
        // them as the selected tab allows.
        if (this.enabled == hasWindowFocus) return;
        this.enabled = hasWindowFocus;
        ready = hasWindowFocus;
        if (hasWindowFocus && CameraConfig.captureMode == CameraConfig.CaptureMode.takePhoto) {
            applyPhotoMode(tabHost.getSelectIndex() == 0);
        } else if (hasWindowFocus && (CameraConfig.captureMode == CameraConfig.CaptureMode.record || CameraConfig.captureMode == CameraConfig.CaptureMode.recording)) {
            applyRecordMode(tabHost.getSelectIndex() == 0);
        } else {
            // Also reached when focus is regained while the capture mode is neither photo nor
            // record; then all controls are enabled whatever tab is selected.
            setEnabledRecursive(hasWindowFocus, evLayout, isoLayout, shutterLayout, isoRecycler, shutterRecycler);
        }
    }

    @Override
    public void showView() {
        super.showView();
        // Picks the tab from isAutoMode, which is set by the last updateFromParameters, then
        // applies that tab's control states.
        if (isAutoMode) {
            tabHost.selectTab(0, false);
        } else {
            tabHost.selectTab(1, false);
        }
        if (CameraConfig.captureMode == CameraConfig.CaptureMode.takePhoto) {
            if (tabHost.getSelectIndex() == 0) {
                applyPhotoMode(true);
            } else if (tabHost.getSelectIndex() == 1) {
                applyPhotoMode(false);
            }
        } else if (CameraConfig.captureMode == CameraConfig.CaptureMode.record || CameraConfig.captureMode == CameraConfig.CaptureMode.recording) {
            if (tabHost.getSelectIndex() == 0) {
                applyRecordMode(true);
            } else if (tabHost.getSelectIndex() == 1) {
                applyRecordMode(false);
            }
        }
    }

    /**
     * The plus and minus buttons move ev one step along EV_LABELS. If ev is at either end, or is
     * not found in the array, nothing is sent.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ev_add_btn) {
            if (ev != null && !"".equals(ev)) {
                for (int i = 0; i < CameraCommands.EV_LABELS.length; i++) {
                    if (CameraCommands.EV_LABELS[i].equals(ev.trim()) && i < CameraCommands.EV_LABELS.length - 1) {
                        rulerView.setCurScaleValue(Float.valueOf(CameraCommands.EV_LABELS[i + 1]));
                        // The new label must also appear in EV_LABELS_ALT, ignoring case, for
                        // sendEvCommand to find an index to send.
                        ev = CameraCommands.EV_LABELS[i + 1];
                        sendEvCommand();
                        return;
                    }
                }
            }
        } else if (v.getId() == R.id.ev_reduce_btn) {
            if (ev != null && !"".equals(ev)) {
                for (int i = 0; i < CameraCommands.EV_LABELS.length; i++) {
                    if (CameraCommands.EV_LABELS[i].equals(ev.trim()) && i > 0) {
                        rulerView.setCurScaleValue(Float.valueOf(CameraCommands.EV_LABELS[i - 1]));

                        ev = CameraCommands.EV_LABELS[i - 1];
                        sendEvCommand();
                        return;
                    }
                }
            }
        }

    }

    /**
     * Receives list picks from both adapters. The ISO position is sent raw with command 29, and
     * the shutter position goes through sendShutterCommand, which applies the record-mode offset.
     */
    @Override
    public void onParamChanged(String id, String value, int position) {
        if (commandSender == null) {
            return;
        }
        paramMap.clear();
        paramMap.put(id, value);

        // The enabled check reads the recycler's own flag, which setEnabledRecursive does not
        // change; the panel gates picks through adapter clickability instead.
        if (id.equals("iso") && isoRecycler.isEnabled()) {
            // For ISO the stored index is 22 plus the list position, so position 4 stores 26. For
            // shutter it is the index sent, and the command 27 ack writes this value into the
            // shared shutter index.
            lastSentIndex = ISO_OFFSET + position;
            commandSender.setPair((byte) 29, (byte) position, commandCallback);
        } else if (id.equals("shutter_time") && shutterRecycler.isEnabled()) {
            lastSentIndex = isRecordMode ? position + ISO_OFFSET : position;
            sendShutterCommand(position);
        }

    }

    @Override
    public void bindView(View rootView) {
        contentView = rootView.findViewById(R.id.camera_params_setting);
        tabHost = rootView.findViewById(R.id.camera_tab);
        isoRecycler = rootView.findViewById(R.id.iso_recycler);
        shutterRecycler = rootView.findViewById(R.id.shutter_recycler);
        rulerView = rootView.findViewById(R.id.rulerView);
        evValueText = rootView.findViewById(R.id.ev_value);
        shutterLayout = rootView.findViewById(R.id.shutter_layout);
        isoLayout = rootView.findViewById(R.id.iso_layout);
        evLayout = rootView.findViewById(R.id.ev_layout);
        TextView evAdd = rootView.findViewById(R.id.ev_add_btn);
        TextView evReduce = rootView.findViewById(R.id.ev_reduce_btn);

        // This local LinearLayoutManager shadows the isoLayout RelativeLayout field, which keeps
        // the view assigned above.
        LinearLayoutManager isoLayout = new LinearLayoutManager(context);
        isoLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        isoRecycler.setLayoutManager(isoLayout);
        isoRecycler.setHasFixedSize(true);
        isoRecycler.setAnimation(null);

        LinearLayoutManager shutLayout = new LinearLayoutManager(context);
        shutLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        shutterRecycler.setLayoutManager(shutLayout);
        shutterRecycler.setHasFixedSize(true);
        shutterRecycler.setAnimation(null);
        /*
         * 添加点击事件监听器
         * */
        evReduce.setOnClickListener(this);
        evAdd.setOnClickListener(this);

    }

    /**
     * A null sender is ignored, so an earlier sender stays in use.
     */
    public void setCommandSender(DroneCommands sender) {
        if (sender == null) {
            return;
        }
        this.commandSender = sender;
    }

    /**
     * Sends command 99 with the tab index as the exposure mode (0 for auto, 1 for manual). Only a
     * successful ack applies the control states, fixes the tab and records the mode.
     */
    private void sendTabCommand(final int index) {
        commandSender.setPair((byte) 99, (byte) index, new ResultCallback2() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (!result.isSuccess()) return;
                if (CameraConfig.captureMode == CameraConfig.CaptureMode.takePhoto) {
                    if (index == 0) {
                        applyPhotoMode(true);
                    } else if (index == 1) {
                        applyPhotoMode(false);
                    }
                } else if (CameraConfig.captureMode == CameraConfig.CaptureMode.record || CameraConfig.captureMode == CameraConfig.CaptureMode.recording) {
                    if (index == 0) {
                        applyRecordMode(true);
                    } else if (index == 1) {
                        applyRecordMode(false);
                    }
                }
                tabHost.setSelect(index);
                // Stores the tab index as the shared exposure mode, which matches syncTabSelection
                // mapping mode 1 to tab 1.
                X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().setExposureMode((byte) index);
                // After delayMs (1000 ms) it requests ISO, shutter and EV. Their acks (30, 28, 26)
                // refresh the lists, text and shared indexes through commandCallback.
                contentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //请求各个参数更新UI
                        commandSender.getPair((byte) 30, commandCallback);
                        commandSender.getPair((byte) 28, commandCallback);
                        commandSender.getPair((byte) 26, commandCallback);
                    }
                }, delayMs);
            }
        });
    }
}
