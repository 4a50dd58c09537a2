/*
 * Shows a four-column grid of option labels for one camera parameter key and keeps the highlighted
 * cell matched to the camera's current setting. updateOptions collects the map keys that contain a
 * condition string into matchedKeys and fills the adapter with them. For video_resolution,
 * record_mode and capture_mode it then asks the camera through DroneCommands.setFlag and
 * highlights the row the reply maps to. When the user picks a cell, onItemChosen stores its index
 * and sends it with setPair, and the shared paramCallback highlights that index and reports
 * resolutionCode to the selection listener. The constructor body uses the adapter and radio group
 * that bindView creates, so bindView must already have run.
 */
package app.camera.ui3;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;

import com.briritor.app.x8s21.R;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.flow.BaseControlView;
import app.flow.IntCallback;

import app.aircraft.DroneManager;

import app.midaro.mission.DroneCommands;

import app.adapter.ParamListAdapter;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;

import app.dialog.GridDividerDecoration;

import app.model3.AckByteStatus;
import app.model3.AckByteValueDefault;
import app.model3.AckCameraCurrentParameters;
import app.model3.AckCameraParameterIndex;
import app.model3.AckSingleInt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The pane of camera parameter panel
 */
public class CameraParamPanel extends BaseControlView implements ParamListAdapter.OnItemChosenListener {
    private ParamListAdapter adapter;
    private Context context8;
    private String paramKey;
    private DroneCommands cameraCommander;
    private RadioGroup resolutionGroup;
    private List<String> items = new ArrayList<>();
    /**
     * Map keys that passed updateOptions' condition filter, in the map's iteration order; a
     * position in this list is the adapter row and the index that onItemChosen sends to the
     * camera.
     */
    private List<String> matchedKeys = new ArrayList<>();
    /**
     * Row of the last user choice, set just before each setPair so paramCallback can highlight it
     * once the camera acknowledges; -1 until a choice is made.
     */
    private int selectedIndex = -1;
    /**
     * Code from resolutionToCode for the current video resolution label (1 to 4, or -1), passed to
     * the selection listener after every acknowledged setting.
     */
    private int resolutionCode = -1;
    private IntCallback selectionListener;
    /**
     * Shared reply handler for every setPair sent from this panel; a failed result changes
     * nothing. On success it first stores an index acknowledged with group 2 and message 91 (the
     * message id onItemChosen sends in its first capture branch) into the shared camera parameter
     * store, then notifies the listener and highlights selectedIndex.
     */
    private ResultCallback2 paramCallback = new ResultCallback2() {
        @Override
        public void onResult(CmdResult result, Object payload) {
            if (result.success) {
                if (payload instanceof AckCameraParameterIndex) {
                    AckCameraParameterIndex ack = (AckCameraParameterIndex) payload;
                    if (ack.getGroupId() == (byte) 2 &&
                            ack.getMsgId() == (byte) 91) {
                        byte index = ack.getIndex();
                        X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().setCameraPhotoPano(index);
                    }
                }
                if (selectionListener != null) {
                    selectionListener.onIntValue(resolutionCode);
                }
                adapter.setSelectedPosition(selectedIndex);
            }
        }
    };

    /**
     * Only the sharpness key fills the list here, from x8_style_array, and only when the drone
     * version code is below zero; every other key hides the resolution radio group.
     */
    public CameraParamPanel(View rootView, DroneCommands gimbalCommander, String cameraParamKey) {
        super(rootView);
        this.cameraCommander = gimbalCommander;
        if (cameraParamKey.equals("sharpness")) {
            if (DroneManager.getInstance().getDroneVersion().getVersionCode() < 0) {
                String[] array = rootView.getContext().getResources().getStringArray(R.array.x8_style_array);
                Collections.addAll(items, array);
                adapter.update(items, null, cameraParamKey, 0);
            }
        } else if (cameraParamKey.equals("record_mode")) {
            resolutionGroup.setVisibility(View.GONE);
        } else {
            resolutionGroup.setVisibility(View.GONE);
        }

        paramKey = cameraParamKey;
    }

    @Override
    public void bindView(View rootView) {
        // Builds the option grid: four columns, an adapter backed by the items list with this
        // panel as its choice listener, no view animation and a fixed size.
        context8 = rootView.getContext();
        resolutionGroup = rootView.findViewById(R.id.x8_rg_camera_resolution);
        RecyclerView recyclerView = rootView.findViewById(R.id.paramRecycler);
        adapter = new ParamListAdapter(context8, items);
        adapter.setOnItemChosenListener(this);
        recyclerView.setAdapter(adapter);
        GridLayoutManager manager = new GridLayoutManager(context8, 4);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new GridDividerDecoration(context8, 3, android.R.color.transparent));
        recyclerView.setAnimation(null);
        recyclerView.setHasFixedSize(true);
    }

    /**
     * A null or empty map returns without touching the adapter. type matters only for
     * video_resolution, where the camera query runs only when the current label's code equals
     * type. Keys other than the three handled ones only add to matchedKeys.
     */
    public void updateOptions(Map<String, String> dataMap, String condition, String currentValue, int type) {

        if (dataMap == null || dataMap.size() <= 0) {
            return;
        }
        for (Map.Entry<String, String> entry : dataMap.entrySet()) {
            // The match is a case-sensitive substring test, and condition must not be null.
            if (entry.getKey().contains(condition)) {
                matchedKeys.add(entry.getKey());
            }
        }

        switch (paramKey) {
            case "video_resolution": {
                if (currentValue != null) {
                    // indexOf returns -1 when currentValue is not among the matched keys, and that
                    // -1 goes to the adapter as the selected position.
                    int index = matchedKeys.indexOf(currentValue);
                    adapter.update(matchedKeys, dataMap, paramKey, index);
                }
                resolutionCode = currentValue != null ? resolutionToCode(currentValue) : -1;
                // Stops after the local highlight when the label's code differs from type; for
                // example, a label containing "4K" gives 1, so only type 1 lets the query go
                // ahead.
                if (resolutionCode != type) return;
                cameraCommander.setFlag((byte) 24, new ResultCallback2() {
                    @Override
                    public void onResult(CmdResult result, Object payload) {
                        if (result.success) {
                            // Maps the camera's resolution value back to a grid row, using the
                            // same values sendVideoResolution sends: 8, 11, 18, 25 and 20 go to
                            // row 0, and 13 goes to row 2. Any value not listed leaves -1.
                            int value = ((AckSingleInt) payload).getValue();
                            int code = -1;
                            switch (value) {
                                case 8:
                                case 11:
                                case 18:
                                case 25:
                                case 20:
                                    code = 0;
                                    break;
                                case 9:
                                case 12:
                                case 21:
                                case 26:
                                    code = 1;
                                    break;
                                case 0:
                                case 10:
                                case 13:
                                    code = 2;
                                    break;
                                case 1:
                                case 14:
                                    code = 3;
                                    break;
                                case 15:
                                case 22:
                                    code = 4;
                                    break;
                            }
                            adapter.setSelectedPosition(code);
                        }
                    }
                });
                break;
            }
            case "record_mode": {
                if (currentValue != null) {
                    int index = matchedKeys.indexOf(currentValue);
                    adapter.update(matchedKeys, dataMap, paramKey, index);
                    cameraCommander.setFlag((byte) 78, new ResultCallback2() {
                        @Override
                        public void onResult(CmdResult result, Object payload) {
                            if (result.success) {
                                // The status byte is used as the row directly, which matches
                                // onItemChosen sending the zero-based index with message 77.
                                int value = ((AckByteStatus) payload).getValue();
                                adapter.setSelectedPosition(value);
                            }
                        }
                    });
                }
                break;
            }
            case "capture_mode": {
                if (currentValue != null) {
                    // Only the first whitespace-separated word of the x8_timelapse_capture_8
                    // string decides the branch, so any label containing that word takes it.
                    String[] res = getStringById(R.string.x8_timelapse_capture_8).split("\\s+");
                    if (currentValue.contains(res[0])) {
                        AckCameraCurrentParameters statusValue = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();
                        // The starting row comes from the index held in the shared parameter
                        // store, which paramCallback updates after a message 91 acknowledgement.
                        adapter.update(matchedKeys, dataMap, paramKey, statusValue.getCameraPhotoPano());
                        cameraCommander.setFlag((byte) 92, new ResultCallback2() {
                            @Override
                            public void onResult(CmdResult result, Object payload) {
                                if (result.success) {
                                    AckByteValueDefault ack = (AckByteValueDefault) payload;
                                    // Replies are one-based, matching the selectedIndex + 1 sent
                                    // with message 91, so a reply of 1 selects row 0.
                                    adapter.setSelectedPosition(ack.getValue() - 1);
                                }
                            }
                        });
                    } else {
                        int index = matchedKeys.indexOf(currentValue);
                        adapter.update(matchedKeys, dataMap, paramKey, index);
                        cameraCommander.setFlag((byte) 90, new ResultCallback2() {  // Query the capture mode
                            @Override
                            public void onResult(CmdResult result, Object payload) {
                                if (result.success) {
                                    AckByteValueDefault ack = (AckByteValueDefault) payload;
                                    byte value = ack.getValue();
                                    // A byte reads as negative for raw values 128 to 255; those
                                    // are treated as 1 and select row 0, as a failed query does.
                                    if (value < 0) value = 0x01;
                                    adapter.setSelectedPosition(value - 1);
                                } else {
                                    adapter.setSelectedPosition(0);
                                }
                            }
                        });
                    }
                } else {
                    // With no current value the first row is highlighted without asking the
                    // camera.
                    adapter.update(matchedKeys, dataMap, paramKey, 0);
                    adapter.setSelectedPosition(0);
                }
                break;
            }
        }
    }

    @Override
    public void initViews() {
    }

    /**
     * Runs case-sensitive substring tests in a fixed order: "2.7K 30P" gives 2 and "1080P 60"
     * gives 3. A label with none of the four tokens returns -1, which blocks the video query in
     * updateOptions unless type is also -1.
     */
    private int resolutionToCode(String label) {
        int code = -1;
        if (label.contains("4K")) {
            code = 1;
        } else if (label.contains("2.7K")) {
            code = 2;
        } else if (label.contains("1080P")) {
            code = 3;
        } else if (label.contains("720P")) {
            code = 4;
        }

        return code;
    }

    /**
     * Keys are matched ignoring case. Each branch sets selectedIndex before sending so
     * paramCallback highlights the right row on acknowledgement. Capture choices go out one-based
     * with message 91 or 89, and record mode goes out zero-based with 77. A value missing from
     * matchedKeys gives index -1, so capture sends 0 and record mode sends (byte) -1.
     */
    @Override
    public void onItemChosen(String key, String value) {
        if (key.equalsIgnoreCase("capture_mode")) {
            String[] res = context8.getResources().getString(R.string.x8_timelapse_capture_8).split("\\s+");
            if (value.contains(res[0])) {
                selectedIndex = matchedKeys.indexOf(value);
                cameraCommander.setPair((byte) 91, (byte) (selectedIndex + 1), paramCallback);
            } else {
                selectedIndex = matchedKeys.indexOf(value);
                cameraCommander.setPair((byte) 89, (byte) (selectedIndex + 1), paramCallback);
            }
        } else if (key.equalsIgnoreCase("record_mode")) {
            selectedIndex = matchedKeys.indexOf(value);
            cameraCommander.setPair((byte) 77, (byte) (selectedIndex), paramCallback);
        } else if (key.equalsIgnoreCase("video_resolution")) {
            selectedIndex = matchedKeys.indexOf(value);
            // The resolution goes out as a camera value looked up from the label, not as the list
            // index.
            sendVideoResolution(value);
        }
    }

    /**
     * Compares the label exactly with each resolution string resource and sends the matching
     * camera value with message 23; for example, the 2716x1524 30P string sends 13. A label that
     * matches none leaves 0, the same value the 1920x1080 30P string sends.
     */
    private void sendVideoResolution(String value) {
        byte parameter = 0;
        if (value.equals(context8.getString(R.string.x8_3840x2160_30P))) {
            parameter = 8;
        } else if (value.equals(context8.getString(R.string.x8_3840x2160_25P))) {
            parameter = 9;
        } else if (value.equals(context8.getString(R.string.x8_3840x2160_24P))) {
            parameter = 10;
        } else if (value.equals(context8.getString(R.string.x8_2716x1524_60P))) {
            parameter = 11;
        } else if (value.equals(context8.getString(R.string.x8_2716x1524_50P))) {
            parameter = 12;
        } else if (value.equals(context8.getString(R.string.x8_2716x1524_30P))) {
            parameter = 13;
        } else if (value.equals(context8.getString(R.string.x8_2716x1524_25P))) {
            parameter = 14;
        } else if (value.equals(context8.getString(R.string.x8_2716x1524_24P))) {
            parameter = 15;
        } else if (value.equals(context8.getString(R.string.x8_1920x1080_90P))) {
            parameter = 18;
        } else if (value.equals(context8.getString(R.string.x8_1920x1080_60P))) {
            parameter = 20;
        } else if (value.equals(context8.getString(R.string.x8_1920x1080_50P))) {
            parameter = 21;
        } else if (value.equals(context8.getString(R.string.x8_1920x1080_30P))) {
            parameter = 0;
        } else if (value.equals(context8.getString(R.string.x8_1920x1080_25P))) {
            parameter = 1;
        } else if (value.equals(context8.getString(R.string.x8_1920x1080_24P))) {
            parameter = 22;
        } else if (value.equals(context8.getString(R.string.x8_1280x720_120P))) {
            parameter = 25;
        } else if (value.equals(context8.getString(R.string.x8_1280x720_100P))) {
            parameter = 26;
        }
        cameraCommander.setPair((byte) 23, parameter, paramCallback);
    }

    /**
     * The listener receives resolutionCode after every successful setting made from this panel,
     * whatever the parameter key.
     */
    public void setSelectionListener(IntCallback listener) {
        this.selectionListener = listener;
    }

}
