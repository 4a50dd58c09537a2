/*
 * Drives one camera-setting grid, a RecyclerView of labels picked by the paramName given at
 * construction. updateParams fills the label list from a map and shows it. For record mode,
 * capture mode or video resolution it then asks the camera for its current value to choose the
 * highlighted cell. A tap goes through onItemClick, which stores the tapped position in
 * selectedIndex and sends a byte pair to the camera. The shared paramCallback highlights that
 * position and notifies the SpeedListener only after the camera reports success.
 */
package app.camera.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;

import com.briritor.app.x8s.R;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.midaro.mission.DroneCommands;
import app.aircraft.DroneManager;
import app.base2.BaseView;
import app.base2.SpeedListener;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.gallery.SubParamAdapter;
import app.model3.AckByteStatus;
import app.model3.AckByteValueDefault;
import app.model3.AckCameraCurrentParameters;
import app.model3.AckCameraParameterIndex;
import app.model3.AckSingleInt;
import app.x8.widget.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CameraParamHolder extends BaseView implements SubParamAdapter.OnSubParamClickListener {

    private String paramName;
    private SubParamAdapter adapter;
    private Context context;
    /**
     * Starting list for the adapter; the constructor fills it only for sharpness, and only while
     * the camera state value is negative.
     */
    private List<String> styleNames = new ArrayList<>();
    /**
     * Labels collected by updateParams; selectedIndex and the position bytes sent to the camera
     * are indexes into this list.
     */
    private List<String> modeNames = new ArrayList<>();
    /**
     * Holds the last tapped position, and -1 before any tap; paramCallback highlights this value
     * once the camera confirms.
     */
    private int selectedIndex = -1;
    private RadioGroup resolutionGroup;
    /**
     * Set by updateParams for video_resolution from resolutionIndexOf, and passed to the listener
     * after each successful set.
     */
    private int resolutionIndex = -1;
    private SpeedListener listener;
    private DroneCommands camera;
    private ResultCallback2 paramCallback = new ResultCallback2() {
        @Override
        public void onResult(CmdResult result, Object object) {
            if (result.success) {
                if (object instanceof AckCameraParameterIndex) {
                    AckCameraParameterIndex cameraParameterIndex = (AckCameraParameterIndex) object;
                    // Only the ack for group 0x02 and code 0x5b (91, the code onItemClick sends
                    // for timelapse labels) updates the shared current parameters, storing its
                    // index as the pano type.
                    if (cameraParameterIndex.getGroupId() == 0x02 && cameraParameterIndex.getMsgId() == (byte) 0x5b) {
                        byte photoPanoType = cameraParameterIndex.getIndex();
                        X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().setCameraPhotoPano(photoPanoType);
                    }
                }
                if (listener != null)
                    listener.onSpeedChanged(resolutionIndex);
                // A failed result changes nothing, so the old cell stays highlighted even though
                // selectedIndex already holds the tapped one.
                adapter.setSelectedIndex(selectedIndex);
            }
        }
    };

    public CameraParamHolder(View rootView, DroneCommands camera, String paramName) {
        super(rootView);
        this.camera = camera;
        // These branches use adapter and resolutionGroup, which bindView assigns, so bindView must
        // have run by now. this.paramName is assigned only after them, so update here is given
        // the constructor parameter.
        if (paramName.equals("sharpness")) {

            if (DroneManager.getInstance().getCameraState().getValue() < 0) {
                Collections.addAll(styleNames, rootView.getContext().getResources().getStringArray(R.array.x8_style_array));
                adapter.update(styleNames, null, paramName, 0);
            }

        } else if (paramName.equals("record_mode")) {
            // Every paramName except sharpness hides the resolution radio group.
            resolutionGroup.setVisibility(View.GONE);
        } else {
            resolutionGroup.setVisibility(View.GONE);
        }
        this.paramName = paramName;
    }

    @Override

    public void bindView(View rootView) {
        context = rootView.getContext();
        resolutionGroup = (RadioGroup) rootView.findViewById(R.id.x8_rg_camera_resolution);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.paramRecycler);

        adapter = new SubParamAdapter(context, styleNames);
        // With this holder as the adapter's listener, taps on cells arrive in onItemClick.
        adapter.setListener(this);

        recyclerView.setAdapter(adapter);
        // Four cells per row; the decoration adds spacing of 3 with a transparent color.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        recyclerView.addItemDecoration(new GridSpacingDecoration(context, 3, android.R.color.transparent));
        recyclerView.setAnimation(null);
        recyclerView.setHasFixedSize(true);
    }

    @Override

    public void initViews() {

    }

    /**
     * Maps a label to a resolution group by substring, checked in the order 4K, 2.7K, 1080P, 720P.
     * Matching is case-sensitive, and a label with none of them gives -1. Example: "2.7K 30P"
     * returns 2.
     */
    private int resolutionIndexOf(String str) {
        if (str.contains("4K"))
            return 1;
        else if (str.contains("2.7K"))
            return 2;
        else if (str.contains("1080P"))
            return 3;
        else if (str.contains("720P"))
            return 4;

        return -1;
    }

    @Override

    public void onItemClick(String paramTitle, String paramValue) {
        // paramTitle is compared ignoring case, unlike the exact switch on paramName in
        // updateParams.
        if (paramTitle.equalsIgnoreCase("capture_mode")) {
            // A label counts as timelapse when it contains the first whitespace-separated word of
            // x8_timelapse_capture_8. Such labels go out with code 91, all others with 89.
            if (paramValue.contains(context.getResources().getString(R.string.x8_timelapse_capture_8).split("\\s+")[0])) {
                selectedIndex = modeNames.indexOf(paramValue);
                // The camera gets a 1-based position, so the third label (index 2) is sent as 3. A
                // label missing from modeNames gives -1 and is sent as 0.
                camera.setPair((byte) 91, (byte) (selectedIndex + 1), paramCallback);
            } else {
                selectedIndex = modeNames.indexOf(paramValue);
                camera.setPair((byte) 89, (byte) (selectedIndex + 1), paramCallback);
            }
        } else if (paramTitle.equalsIgnoreCase("record_mode")) {
            selectedIndex = modeNames.indexOf(paramValue);
            // Record mode sends the 0-based position, which matches updateParams using the code-78
            // reply unadjusted.
            camera.setPair((byte) 77, (byte) selectedIndex, paramCallback);
        } else if (paramTitle.equalsIgnoreCase("video_resolution")) {
            selectedIndex = modeNames.indexOf(paramValue);

            sendResolution(paramValue);
        }
    }

    /**
     * Compares the exact localized label with each listed resolution and frame-rate string and
     * sends the matching byte with code 23. A label matching none keeps 0x00, which is also the
     * byte for 1920x1080 30P.
     */
    private void sendResolution(String str) {

        byte videoType = 0x00;

        if (str.equals(context.getString(R.string.x8_3840x2160_30P))) {
            videoType = (byte) 0x08;
        } else if (str.equals(context.getString(R.string.x8_3840x2160_25P))) {
            videoType = (byte) 0x09;
        } else if (str.equals(context.getString(R.string.x8_3840x2160_24P))) {
            videoType = (byte) 0x0a;
        } else if (str.equals(context.getString(R.string.x8_2716x1524_60P))) {
            videoType = (byte) 0x0b;
        } else if (str.equals(context.getString(R.string.x8_2716x1524_50P))) {
            videoType = (byte) 0x0c;
        } else if (str.equals(context.getString(R.string.x8_2716x1524_30P))) {
            videoType = (byte) 0x0d;
        } else if (str.equals(context.getString(R.string.x8_2716x1524_25P))) {
            videoType = (byte) 0x0e;
        } else if (str.equals(context.getString(R.string.x8_2716x1524_24P))) {
            videoType = (byte) 0x0f;
        } else if (str.equals(context.getString(R.string.x8_1920x1080_90P))) {
            videoType = (byte) 0x12;
        } else if (str.equals(context.getString(R.string.x8_1920x1080_60P))) {
            videoType = (byte) 0x14;
        } else if (str.equals(context.getString(R.string.x8_1920x1080_50P))) {
            videoType = (byte) 0x15;
        } else if (str.equals(context.getString(R.string.x8_1920x1080_30P))) {
            videoType = (byte) 0x00;
        } else if (str.equals(context.getString(R.string.x8_1920x1080_25P))) {
            videoType = (byte) 0x01;
        } else if (str.equals(context.getString(R.string.x8_1920x1080_24P))) {
            videoType = (byte) 0x16;
        } else if (str.equals(context.getString(R.string.x8_1280x720_120P))) {
            videoType = (byte) 0x19;
        } else if (str.equals(context.getString(R.string.x8_1280x720_100P))) {
            videoType = (byte) 0x1a;
        }
        camera.setPair((byte) 23, videoType, paramCallback);
    }

    /**
     * Appends each key of paramMap that contains title to modeNames, in the map's iteration order,
     * then acts on the stored paramName. A null or empty map does nothing, and names other than
     * the three cases only collect labels.
     */
    public void updateParams(Map<String, String> paramMap, String title, String currentSelected, int paramIndex) {
        if (paramMap != null && paramMap.size() > 0) {
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                // contains, not equals: a key matches when title is any part of it.
                if (entry.getKey().contains(title))
                    modeNames.add(entry.getKey());
            }

            switch (paramName) {
                case "record_mode":
                    if (currentSelected != null) {
                        int currentIndex = modeNames.indexOf(currentSelected);
                        adapter.update(modeNames, paramMap, paramName, currentIndex);
                        // The camera's reply to code 78 replaces the locally found position, and
                        // its byte is used directly as the 0-based cell.
                        camera.setFlag((byte) 78, new ResultCallback2() {
                            @Override
                            public void onResult(CmdResult result, Object object) {
                                if (result.success) {
                                    AckByteStatus ackByteStatus = (AckByteStatus) object;
                                    adapter.setSelectedIndex(ackByteStatus.getValue());
                                }
                            }
                        });
                    }
                    break;

                case "capture_mode":
                    if (currentSelected != null) {
                        // Timelapse labels start from the timelapse index in the shared current
                        // parameters, then the code 0x5c reply overrides it. That reply is
                        // 1-based, so a value of 3 selects cell 2.
                        if (currentSelected.contains(getResString(R.string.x8_timelapse_capture_8).split("\\s+")[0])) {
                            AckCameraCurrentParameters currentParameters = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();
                            adapter.update(modeNames, paramMap, paramName, currentParameters.getTimelapseIndex());
                            camera.setFlag((byte) 0x5c, new ResultCallback2() {
                                @Override
                                public void onResult(CmdResult result, Object object) {
                                    if (result.success) {
                                        AckByteValueDefault byteValueDefault = (AckByteValueDefault) object;
                                        adapter.setSelectedIndex(byteValueDefault.getValue() - (byte) 1);
                                    }
                                }
                            });
                        } else {
                            int currentIndex = modeNames.indexOf(currentSelected);
                            adapter.update(modeNames, paramMap, paramName, currentIndex);
                            camera.setFlag((byte) 0x5a, new ResultCallback2() {
                                @Override
                                public void onResult(CmdResult result, Object object) {
                                    if (result.success) {
                                        AckByteValueDefault byteValueDefault = (AckByteValueDefault) object;

                                        byte value = byteValueDefault.getValue();

                                        // A negative reply is clamped to 1 and so selects cell 0.
                                        // A failed query also selects cell 0.
                                        if (value < 0) value = 1;
                                        adapter.setSelectedIndex(value - (byte) 1);
                                    } else {
                                        adapter.setSelectedIndex(0);
                                    }
                                }
                            });
                        }
                    } else {
                        // Without a current value the first cell is shown and no query is sent.
                        adapter.update(modeNames, paramMap, paramName, 0);
                        adapter.setSelectedIndex(0);
                    }
                    break;

                case "video_resolution":
                    if (currentSelected != null) {
                        int currentIndex = modeNames.indexOf(currentSelected);
                        adapter.update(modeNames, paramMap, paramName, currentIndex);
                    }
                    // For example, a label containing "4K" gives 1, and a null currentSelected
                    // gives -1.
                    resolutionIndex = currentSelected != null ? resolutionIndexOf(currentSelected) : -1;
                    // The query runs only when this label's resolution group equals paramIndex.
                    // With a null currentSelected it still runs when paramIndex is -1.
                    if (resolutionIndex != paramIndex) return;
                    camera.setFlag((byte) 0x18, new ResultCallback2() {
                        @Override
                        public void onResult(CmdResult result, Object object) {
                            if (result.success) {
                                int videoType = -1;
                                AckSingleInt singleInt = (AckSingleInt) object;
                                // Each reply code maps to a cell; for example 0x14 selects cell 1,
                                // 0x0e selects cell 3 and 0x16 selects cell 5. A code not listed
                                // leaves -1.
                                switch (singleInt.getValue()) {
                                    case 0x08:
                                    case 0x0b:
                                    case 0x12:
                                    case 0x19:
                                        videoType = 0;
                                        break;

                                    case 0x09:
                                    case 0x0c:
                                    case 0x14:
                                    case 0x1a:
                                        videoType = 1;
                                        break;

                                    case 0x0a:
                                    case 0x0d:
                                    case 0x15:
                                        videoType = 2;
                                        break;

                                    case 0x00:
                                    case 0x0e:
                                        videoType = 3;
                                        break;

                                    case 0x01:
                                    case 0x0f:
                                        videoType = 4;
                                        break;

                                    case 0x16:
                                        videoType = 5;
                                        break;
                                }
                                adapter.setSelectedIndex(videoType);
                            }

                        }
                    });

            }
        }
    }


    /**
     * The listener receives resolutionIndex after every successful set that goes through
     * paramCallback.
     */
    public void setListener(SpeedListener listener) {
        this.listener = listener;
    }
}
