/*
 * Drives a camera exposure panel with two tabs: tab 0 enables the EV ruler and its +/- buttons,
 * and tab 1 enables horizontal ISO and shutter lists. User changes go out as byte-coded pairs
 * through the DroneCommands sender. The shared commandCallback applies each acknowledgement back
 * to the views, to the FlightModeListener and to the camera parameter object from
 * X8CameraParamsValue. A tab change is sent by sendTabCommand; once it is acknowledged, the
 * controls are re-enabled by capture mode and ISO, shutter and EV are re-read one second later.
 * updateFromParams, showView and onVisibilityChanged re-apply the same enable rules, and
 * setCameraSender must be called before any command is sent.
 */
package com.briritor.app.x8s21.controls.camera;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.X8RulerView;
import com.briritor.app.x8s21.widget.X8TabHost;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.adapter.StringListAdapter;
import app.midaro.mission.DroneCommands;
import app.aircraft.DroneManager;
import app.model3.AckVersion;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.dialog.LinearDividerDecoration;
import app.drone.command.CameraCommands;
import app.flow.BaseControlView;
import app.flow.FlightModeListener;
import app.adapter.holder.ItemSelectListener;
import app.model3.AckCameraCurrentParameters;
import app.model3.AckCameraParameterIndex;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraParamsPanel extends BaseControlView implements ItemSelectListener, X8RulerView.RulerListener, View.OnClickListener {

    private RecyclerView isoRecycler;
    private RecyclerView shutterRecycler;
    private final String defaultEv = "0.0";
    /**
     * Current EV label as text, such as "+1.0" or "-0.7". sendEv looks this string up in
     * EV_LABELS_ALT, so its format must match the labels there.
     */
    private String evValue = "0.0";
    private X8RulerView rulerView;
    /**
     * Holds at most one entry after onItemSelect, because that method clears the map first. The
     * callback's null checks therefore only pass for the key of the latest selection.
     */
    private Map<String, String> paramValues = new HashMap<>();
    private RelativeLayout shutterLayout;
    private RelativeLayout isoLayout;
    private TextView evValueText;
    private RelativeLayout evLayout;
    private X8TabHost tabHost;
    private StringListAdapter isoAdapter;
    private String[] isoOptions;
    private int isoIndex;
    /**
     * Fixed-size list view over isoOptions, used for indexOf lookups and as the adapter's items.
     */
    private List<String> isoList;
    private StringListAdapter shutterAdapter;
    private String[] shutterOptions;
    private List<String> shutterList;
    /**
     * Shutter items shown in record mode. A position in this list is the full shutter index minus
     * 22.
     */
    private List<String> recordShutterList;
    private AckCameraCurrentParameters cameraParams;

    /**
     * Builds both adapters from string-array resources and registers this panel as their item
     * listener. The keys "iso" and "shutter_time" passed here come back in onItemSelect.
     */
    CameraParamsPanel(View baseView) {
        super(baseView);
        viewContext = baseView.getContext();
        isoRecycler.addItemDecoration(new LinearDividerDecoration(viewContext, 0,
                (int) viewContext.getResources().getDimension(R.dimen.camera_iso_divider), android.R.color.transparent));
        isoOptions = viewContext.getResources().getStringArray(R.array.x8_iso_options);
        isoList = Arrays.asList(isoOptions);
        isoAdapter = new StringListAdapter(viewContext, isoList, this, "iso");
        isoRecycler.setAdapter(isoAdapter);

        shutterRecycler.addItemDecoration(new LinearDividerDecoration(viewContext, 0,
                (int) viewContext.getResources().getDimension(R.dimen.camera_shutter_divider),
                android.R.color.transparent));
        shutterOptions = viewContext.getResources().getStringArray(R.array.x8_shutter_options);
        shutterList = Arrays.asList(shutterOptions);
        String[] recordShutterOptions = viewContext.getResources().getStringArray(R.array.x8_recoder_shutter_options);
        recordShutterList = Arrays.asList(recordShutterOptions);
        shutterAdapter = new StringListAdapter(viewContext, shutterList, this, "shutter_time");
        shutterRecycler.setAdapter(shutterAdapter);
        // Keeps the shared current-parameters object so that acknowledgements can store the
        // confirmed shutter and EV indexes in it.
        cameraParams = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();
    }

    @Override
    public void initViews() {
        tabHost.setOnSelectListener((index, text, resId) -> onTabSelect(index, text, resId));
        rulerView.setRulerListener(this);
    }

    /**
     * The tab is highlighted at once, but the mode command is only sent when the aircraft is
     * neither in the air nor landing. Otherwise only the highlight changes and no acknowledgement
     * follows.
     */
    private void onTabSelect(int index, String text, int resId) {
        tabHost.setSelect(resId);
        if (!DroneManager.getInstance().getFlightState().isInSky() && !DroneManager.getInstance().getFlightState().isLandingFlag())
            sendTabCommand(index);
    }

    /**
     * Requests the three current values. Their acknowledgements arrive as message ids 0x1E (ISO),
     * 0x1C (shutter) and 0x1A (EV) and are handled in commandCallback.
     */
    private void requestParams() {
        cameraSender.setFlag((byte) 30, commandCallback);
        cameraSender.setFlag((byte) 28, commandCallback);
        cameraSender.setFlag((byte) 26, commandCallback);
    }

    private void onSettingAck(int index, CmdResult result, Object ack) {
        // On failure nothing is re-applied, and the tab stays as onTabSelect highlighted it.
        if (!result.getSuccess()) {
            return;
        }
        // Index 0 is the EV tab, so true unlocks EV and locks ISO/shutter; index 1 does the
        // reverse. Record rules also apply while isRecording is set.
        if (CameraSettings.captureMode == CameraSettings.CaptureMode.takePhoto) {
            if (index == 0) {
                applyTakePhotoState(true);
            } else if (index == 1) {
                applyTakePhotoState(false);
            }
        } else if (CameraSettings.captureMode == CameraSettings.CaptureMode.record || isRecording) {
            if (index == 0) {
                applyRecordState(true);
            } else if (index == 1) {
                applyRecordState(false);
            }
        }
        tabHost.setSelect(index);
        // Records the confirmed tab in the shared parameters so that syncTabWithCamera can restore
        // it later.
        X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().setCameraImageMode((byte) index);
        // The delay gives the camera time to switch mode before its ISO, shutter and EV values are
        // read back.
        overlayView.postDelayed(this::requestParams, 1000L);
    }


    /**
     * If the stored value is not in isoList, indexOf gives -1, and that -1 is passed to both the
     * adapter and the listener.
     */
    private void refreshIso() {
        String value = paramValues.get("iso");
        isoIndex = isoList.indexOf(value);
        isoAdapter.setSelectedPosition(isoIndex);

        if (listener != null) {
            listener.onSpeedChanged(isoIndex);
        }
    }

    private void setIso(String value) {
        paramValues.put("iso", value);
        refreshIso();
    }


    /**
     * shutterIndex always refers to the full shutter list. In record mode the shown position
     * subtracts 22: index 25 selects record position 3, while index 22 or below is passed through
     * unchanged.
     */
    private void refreshShutter() {
        String value = paramValues.get("shutter_time");
        shutterIndex = shutterList.indexOf(value);
        // Same mapping as the 0x1B branch of commandCallback; keep both in step if the offset
        // changes.
        if (recordMode && shutterIndex > 22) {
            shutterAdapter.setSelectedPosition(shutterIndex - 22);
        } else {
            shutterAdapter.setSelectedPosition(shutterIndex);
        }
        if (listener != null) {
            listener.onAltitudeChanged(shutterIndex);
        }
    }

    private void setShutterTime(String value) {
        paramValues.put("shutter_time", value);
        refreshShutter();
    }

    /**
     * Set by applyRecordState and cleared by applyTakePhotoState. It decides which shutter list is
     * shown and whether positions are offset by 22.
     */
    private boolean recordMode;
    private int shutterIndex;

    /**
     * Turns a list position into the camera's shutter index. For example, record position 3 is
     * sent as 25, while photo position 3 is sent as 3.
     */
    private void sendShutter(int value) {
        // the record shutter list is offset by 22 entries
        if (recordMode) {
            cameraSender.setPair((byte) 27, (byte) (value + 22), commandCallback);
        } else {
            cameraSender.setPair((byte) 27, (byte) value, commandCallback);
        }
    }

    private void sendEv() {
        // 使用备用标签数组 EV_LABELS_ALT
        byte idx = (byte) CameraCommands.indexOfIgnoreCase(CameraCommands.EV_LABELS_ALT, evValue);
        // The label's index in EV_LABELS_ALT, narrowed to a byte, is sent as the EV value. It is
        // acknowledged as message 0x19.
        cameraSender.setPair((byte) 25, idx, commandCallback);
    }


    private FlightModeListener listener;

    /**
     * A RecyclerView is not walked. Passing either the ISO or the shutter list toggles clicking on
     * both adapters, and any other RecyclerView is skipped. Nested groups are walked depth-first;
     * an X8RulerView child toggles the rulerView field rather than that child.
     */
    private void setEnabledRecursive(boolean enabled, ViewGroup... views) {
        if (views == null || views.length <= 0) return;
        for (ViewGroup vg : views) {
            if (vg instanceof RecyclerView) {
                if (vg == isoRecycler || vg == shutterRecycler) {
                    isoAdapter.setClickEnabled(enabled);
                    shutterAdapter.setClickEnabled(enabled);
                }
                continue;
            }
            int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = vg.getChildAt(i);
                if (child instanceof X8RulerView) {
                    rulerView.setEnable(enabled);
                } else if (child instanceof ViewGroup) {
                    setEnabledRecursive(enabled, (ViewGroup) child);
                } else {
                    child.setEnabled(enabled);
                }
            }
        }
    }

    /**
     * Differs from setEnabledRecursive only at the top level: a top-level shutter list toggles
     * only the shutter adapter, leaving ISO clicks as they were. Nested groups still go through
     * setEnabledRecursive.
     */
    private void setGroupsEnabled(boolean enabled, ViewGroup... views) {
        if (views == null || views.length <= 0) return;
        for (ViewGroup vg : views) {
            if (vg instanceof RecyclerView) {
                if (vg == shutterRecycler) shutterAdapter.setClickEnabled(enabled);
                continue;
            }
            int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = vg.getChildAt(i);
                if (child instanceof X8RulerView) {
                    rulerView.setEnable(enabled);
                } else if (child instanceof ViewGroup) {
                    setEnabledRecursive(enabled, (ViewGroup) child);
                } else {
                    child.setEnabled(enabled);
                }
            }
        }
    }

    /**
     * Photo rules. On the EV tab only EV follows panelEnabled. On the other tab everything is
     * locked while in the air or landing; otherwise ISO and shutter follow panelEnabled and EV is
     * locked. The full shutter list is always restored.
     */
    private void applyTakePhotoState(boolean evMode) {
        if (evMode) {
            setEnabledRecursive(panelEnabled, evLayout);
            setEnabledRecursive(false, shutterLayout, isoLayout, shutterRecycler, isoRecycler);
        } else if (DroneManager.getInstance().getFlightState().isInSky() || DroneManager.getInstance().getFlightState().isLandingFlag()) {
            setEnabledRecursive(false, shutterLayout, isoLayout, shutterRecycler, isoRecycler, evLayout);
        } else {
            setEnabledRecursive(panelEnabled, isoLayout, shutterLayout, isoRecycler, shutterRecycler);
            setEnabledRecursive(false, evLayout);
        }
        shutterAdapter.setItems(shutterList);
        recordMode = false;
    }

    /**
     * Record rules differ from photo rules in two ways: only isInSky locks everything, and
     * ISO/shutter stay locked while isRecording is true. The record shutter list replaces the
     * items.
     */
    private void applyRecordState(boolean evMode) {
        if (evMode) {
            setEnabledRecursive(panelEnabled, evLayout);
            setEnabledRecursive(false, shutterLayout, isoLayout, shutterRecycler, isoRecycler);
        } else if (DroneManager.getInstance().getFlightState().isInSky()) {
            setEnabledRecursive(false, shutterLayout, isoLayout, shutterRecycler, isoRecycler, evLayout);
        } else {
            setEnabledRecursive(!isRecording && panelEnabled, isoLayout, shutterLayout, isoRecycler, shutterRecycler);
            setEnabledRecursive(false, evLayout);
        }
        shutterAdapter.setItems(recordShutterList);
        recordMode = true;
    }

    private boolean isRecording;

    @Override
    public void onValueChanged(float value) {
        if (cameraSender == null) return;
        if (value < 0) evValue = String.valueOf(value);
        else if (value > 0) evValue = "+" + value;
        else evValue = String.valueOf(value);
        sendEv();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ev_add_btn) {
            if (evValue != null && !"".equals(evValue)) {
                // Steps one label up in EV_LABELS. At the last label, or when evValue matches no
                // label, nothing is sent. Float.parseFloat accepts a leading "+", so a label such
                // as "+0.3" moves the ruler.
                for (int i = 0; i < CameraCommands.EV_LABELS.length; i++) {
                    if (CameraCommands.EV_LABELS[i].equals(evValue.trim()) && i < CameraCommands.EV_LABELS.length - 1) {
                        rulerView.setCurScaleValue(Float.parseFloat(CameraCommands.EV_LABELS[i + 1]));
                        evValue = CameraCommands.EV_LABELS[i + 1];
                        sendEv();
                        break;
                    }
                }
            }
        } else if (v.getId() == R.id.ev_reduce_btn) {
            if (evValue != null && !"".equals(evValue)) {
                // Steps one label down. At index 0 the condition fails, so the lowest EV stays put
                // and nothing is sent.
                for (int i = 0; i < CameraCommands.EV_LABELS.length; i++) {
                    if (CameraCommands.EV_LABELS[i].equals(evValue.trim()) && i > 0) {
                        rulerView.setCurScaleValue(Float.parseFloat(CameraCommands.EV_LABELS[i - 1]));
                        evValue = CameraCommands.EV_LABELS[i - 1];
                        sendEv();
                        break;
                    }
                }
            }
        }
    }


    @Override
    public void onItemSelect(String key, String value, int position) {
        if (cameraSender == null) return;
        // Only the latest key is kept, so an acknowledgement for the other parameter will not
        // refresh from a stale value.
        paramValues.clear();
        paramValues.put(key, value);
        // A selection made while the list is disabled is stored in paramValues but never sent.
        if (key.equals("iso") && isoRecycler.isEnabled()) {
            // pendingValue is used by callback to update model after ack
            pendingValue = position + 22;
            cameraSender.setPair((byte) 29, (byte) position, commandCallback);
        } else if (key.equals("shutter_time") && shutterRecycler.isEnabled()) {
            // Keeps the full shutter index, offset by 22 in record mode, so that the 0x1B
            // acknowledgement can store it in cameraParams.
            pendingValue = recordMode ? position + 22 : position;
            sendShutter(position);
        }
    }

    private int pendingValue;
    private boolean panelEnabled = false;
    private final int commandDelay = 1000;

    /**
     * Handles every acknowledgement sent with commandCallback. Failures and groups other than 2
     * are ignored. The set acknowledgements (0x1D ISO, 0x1B shutter, 0x19 EV) commit the locally
     * chosen value, and the read acknowledgements (0x1E, 0x1C, 0x1A) apply the camera's index.
     */
    private final ResultCallback2 commandCallback = new ResultCallback2() {
        @Override
        public void onResult(CmdResult cmdResult, Object ackRaw) {
            if (!cmdResult.getSuccess()) return;
            AckCameraParameterIndex ack = (AckCameraParameterIndex) ackRaw;
            if (ack.getGroupId() != 2) return;
            int msgId = ack.getMsgId();
            if (msgId == 0x1D) {
                if (paramValues.get("iso") != null) {
                    refreshIso();
                }
            } else if (msgId == 0x1B) {
                // Repeats refreshShutter's mapping inline, then stores pendingValue only when the
                // last selection was a shutter value.
                shutterIndex = shutterList.indexOf(paramValues.get("shutter_time"));
                if (recordMode && shutterIndex > 22) {
                    shutterAdapter.setSelectedPosition(shutterIndex - 22);
                } else {
                    shutterAdapter.setSelectedPosition(shutterIndex);
                }
                if (listener != null) {
                    listener.onAltitudeChanged(shutterIndex);
                }
                if (paramValues.get("shutter_time") != null) {
                    cameraParams.setCameraImageShutter((byte) pendingValue);
                }
            } else if (msgId == 0x19) {
                // EV is confirmed from the local evValue, because this acknowledgement is handled
                // without reading an index from it.
                evValueText.setText(String.valueOf(evValue));
                int evIndex = CameraCommands.indexOfIgnoreCase(CameraCommands.EV_LABELS_ALT, evValue);
                if (listener != null) {
                    listener.onBatteryChanged(evIndex);
                }
            } else if (msgId == 0x1E) {
                byte index = ack.getIndex();
                // An index outside the option array is dropped, including negative bytes, so the
                // ISO selection stays unchanged.
                if (!isValidIndex(isoOptions, index)) return;
                setIso(isoOptions[index]);
            } else if (msgId == 0x1C) {
                byte index = ack.getIndex();
                if (!isValidIndex(shutterOptions, index)) return;
                setShutterTime(shutterOptions[index]);
                cameraParams.setCameraImageShutter(ack.getIndex());
            } else if (msgId == 0x1A) {
                String[] evTable = CameraCommands.EV_LABELS_ALT;
                // 直接从静态表读取并解析
                String evString = CameraCommands.valueAt(evTable, ack.getIndex());
                String[] parts = evString.split("\\s+");
                // Splits the EV_LABELS_ALT entry on whitespace; a three-part entry gives its
                // middle part, and any other shape gives its first part.
                if (parts.length == 3) {
                    evValue = parts[1];
                } else {
                    evValue = parts[0];
                }
                evValueText.setText(evValue);
                int evIndex = CameraCommands.indexOfIgnoreCase(evTable, evValue);
                cameraParams.setCameraImageEv(ack.getIndex());
                // The ruler and listener are updated only when the parsed text is non-empty. The
                // text view and cameraParams are set before this check.
                if (rulerView != null && evValue != null && !"".equals(evValue)) {
                    rulerView.setCurScaleValue(Float.valueOf(evValue));
                    if (listener != null) {
                        listener.onBatteryChanged(evIndex);
                    }
                }
            }
        }
    };
    private Context viewContext;

    /**
     * A null sender is ignored, so an earlier sender stays in place.
     */
    void setCameraSender(DroneCommands cameraSender) {
        if (cameraSender == null) {
            return;
        } else {
            this.cameraSender = cameraSender;
        }
    }

    /**
     * Set by updateFromParams when the camera image mode is 0; showView then opens the EV tab.
     */
    private boolean evTabFirst;
    private boolean isInited = true;

    /**
     * Mode 1 selects tab 1, and every other mode falls back to the EV tab 0.
     */
    void syncTabWithCamera() {
        AckCameraCurrentParameters cameraCurrentParameters = X8CameraParamsValue.getInstance()
                .getAckCameraCurrentParameters();
        int mode = cameraCurrentParameters.getCameraImageMode();
        if (mode == 1) {
            tabHost.selectTab(1, false);
        } else {
            tabHost.selectTab(0, false);
        }
    }

    /**
     * evValue must parse as a float, because it is fed straight to the ruler.
     */
    void setEvValue(String value) {
        evValue = value;
        evValueText.setText(value);
        rulerView.setCurScaleValue(Float.parseFloat(evValue));
    }

    void setIsoOption(String value) {
        setIso(value);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // isInited starts true, so a first call with visible true does nothing; only changes in
        // visibility act. panelEnabled follows the visibility, and on return the controls follow
        // the selected tab as on a mode change.
        if (isInited == visible) return;
        isInited = visible;
        panelEnabled = visible;

        if (visible && CameraSettings.captureMode == CameraSettings.CaptureMode.takePhoto) {
            applyTakePhotoState(tabHost.getSelectIndex() == 0);
        } else if (visible && (CameraSettings.captureMode == CameraSettings.CaptureMode.record || isRecording)) {
            applyRecordState(tabHost.getSelectIndex() == 0);
        } else {
            // Reached when the panel is hidden, or when shown in a capture mode that neither photo
            // nor record rules cover; all controls simply follow visibility.
            setEnabledRecursive(visible, evLayout, isoLayout, shutterLayout, isoRecycler, shutterRecycler);
        }
        tabHost.setEnabled(visible);
    }

    @Override
    public void showView() {
        super.showView();
        if (evTabFirst) tabHost.selectTab(0, false);
        else tabHost.selectTab(1, false);

        if (CameraSettings.captureMode == CameraSettings.CaptureMode.takePhoto) {
            if (tabHost.getSelectIndex() == 0) {
                applyTakePhotoState(true);
            } else if (tabHost.getSelectIndex() == 1) {
                applyTakePhotoState(false);
            }
        } else if (CameraSettings.captureMode == CameraSettings.CaptureMode.record || isRecording) {
            if (tabHost.getSelectIndex() == 0) {
                applyRecordState(true);
            } else if (tabHost.getSelectIndex() == 1) {
                applyRecordState(false);
            }
        }
    }

    /**
     * With null params, the stored values are kept, but panelEnabled is still set and the mode
     * rules and shutter list are still re-applied.
     */
    public void updateFromParams(AckCameraCurrentParameters params) {
        if (params != null) {
            isRecording = CameraSettings.captureMode == CameraSettings.CaptureMode.recording;
            byte ev = params.getCameraImageEv();
            // An EV index outside EV_LABELS_ALT leaves the previous evValue in place.
            if (ev >= 0 && ev < CameraCommands.EV_LABELS_ALT.length) {
                evValue = CameraCommands.EV_LABELS_ALT[ev];
            }
            evValueText.setText(evValue);
            if (rulerView != null && evValue != null && !"".equals(evValue)) {
                rulerView.setCurScaleValue(Float.parseFloat(evValue));
            }

            isoIndex = params.getCameraImageIso();
            isoAdapter.setSelectedPosition((byte) isoIndex);

            int cameraImageMode = params.getCameraImageMode();
            evTabFirst = (cameraImageMode == 0);
        }
        panelEnabled = true;
        if (CameraSettings.captureMode == CameraSettings.CaptureMode.takePhoto) {
            if (tabHost.getSelectIndex() == 0) {
                applyTakePhotoState(true);
            } else if (tabHost.getSelectIndex() == 1) {
                applyTakePhotoState(false);
            }
        } else if (CameraSettings.captureMode == CameraSettings.CaptureMode.record || isRecording) {
            if (tabHost.getSelectIndex() == 0) {
                applyRecordState(true);
            } else if (tabHost.getSelectIndex() == 1) {
                applyRecordState(false);
            }
        }
        // The tab host stays locked while recording, so the mode cannot be switched mid-record.
        tabHost.setEnabled(!isRecording);

        if (params != null) shutterIndex = params.getCameraImageShutter();
        if (recordMode) {
            shutterAdapter.setItems(recordShutterList);
            // Shutter indexes of 22 or less have no record-list entry, so position 0 is selected.
            if (shutterIndex > 22) shutterAdapter.setSelectedPosition(shutterIndex - 22);
            else shutterAdapter.setSelectedPosition(0);
        } else {
            shutterAdapter.setItems(shutterList);
            shutterAdapter.setSelectedPosition(shutterIndex);
        }
        // This runs after the mode state is applied, because applying the state can re-enable the
        // shutter list. With camera model 19 the shutter list always ends up not clickable.
        AckVersion cameraVersion = DroneManager.getInstance().getVersionInfo().getCameraVersion();
        if (cameraVersion != null && cameraVersion.getModel() == 19) {
            setGroupsEnabled(false, shutterRecycler);
        }

    }

    @Override
    public void bindView(View view) {
        // overlayView is used by onSettingAck to post the delayed re-read.
        overlayView = view.findViewById(R.id.camera_params_setting);

        tabHost = view.findViewById(R.id.camera_tab);
        // Tabs stay disabled until updateFromParams or onVisibilityChanged enables them.
        tabHost.setEnabled(false);
        isoRecycler = view.findViewById(R.id.iso_recycler);
        shutterRecycler = view.findViewById(R.id.shutter_recycler);
        rulerView = view.findViewById(R.id.rulerView);
        evValueText = view.findViewById(R.id.ev_value);
        shutterLayout = view.findViewById(R.id.shutter_layout);
        isoLayout = view.findViewById(R.id.iso_layout);
        evLayout = view.findViewById(R.id.ev_layout);
        TextView evAddBtn = view.findViewById(R.id.ev_add_btn);
        TextView evReduceBtn = view.findViewById(R.id.ev_reduce_btn);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(viewContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        isoRecycler.setLayoutManager(linearLayoutManager);
        isoRecycler.setHasFixedSize(true);
        isoRecycler.setAnimation(null);
        LinearLayoutManager shutterLayoutManager = new LinearLayoutManager(viewContext);
        shutterLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        shutterRecycler.setLayoutManager(shutterLayoutManager);
        shutterRecycler.setHasFixedSize(true);
        shutterRecycler.setAnimation(null);

        evReduceBtn.setOnClickListener(this);
        evAddBtn.setOnClickListener(this);
    }

    /**
     * Accepts 0 through options.length - 1.
     */
    private boolean isValidIndex(String[] options, int index) {
        return index < options.length && index >= 0;
    }

    private void sendTabCommand(int tabIndex) {
        // The tab index travels with the ack into onSettingAck, since the mode acknowledgement is
        // not decoded here.
        cameraSender.setPair((byte) 99, (byte) tabIndex, (cmdResult, ack) -> onSettingAck(tabIndex, cmdResult, ack));
    }

    void setListener(FlightModeListener l) {
        listener = l;
    }

    /**
     * Null until setCameraSender is called. onValueChanged and onItemSelect return early while it
     * is null.
     */
    private DroneCommands cameraSender;

}
