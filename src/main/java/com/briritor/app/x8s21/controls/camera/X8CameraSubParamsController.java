/*
 * Drives a sub-menu of camera parameters shown in a RecyclerView. The adapter reports taps through
 * the CameraParamListener methods, which check the choice, send it to the drone camera through
 * DroneCommands and remember the chosen text and index. When the camera acknowledges a group-2
 * parameter, paramCallback writes that remembered index into the shared X8CameraParamsValue cache,
 * notifies the FlightModeListener for some ids and refreshes the adapter's model. Nested option
 * lists open only while the view is visible, and item and option clicks send nothing until
 * setCameraController supplies a controller. Going back hands the final value to the
 * ParamItemClickListener through onParamBack.
 */
package com.briritor.app.x8s21.controls.camera;

import app.adapter.CameraParamAdapter;
import app.aircraft.DroneManager;
import app.aircraft.FlightState;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.flow.BaseControlView;
import app.flow.FlightModeListener;
import app.flow.IntCallback;
import app.flight.SubParamItem;
import app.midaro.mission.DroneCommands;
import app.model3.AckCameraParameterIndex;
import app.model3.AutoCameraStateADV;
import app.model3.X8BaseMessage;
import app.adapter.holder.CameraParamListener;
import app.adapter.holder.CameraParamViewHolder;
import app.adapter.holder.ParamItemClickListener;
import app.ai.flight.TrackConfig;
import widget.ConfirmListenerDefaults;
import app.dialog.CustomMessageDialog;
import app.dialog.LinearDividerDecoration;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.briritor.app.x8s21.R;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

public class X8CameraSubParamsController extends BaseControlView implements
        CameraParamListener {
    private RecyclerView recyclerView;
    private ScrollLinearLayoutManager layoutManager;
    private CameraParamAdapter adapter;
    private String contrastValue;
    private String saturationValue;
    /**
     * Shared parameter cache; paramCallback writes acknowledged indices into its current-parameter
     * record.
     */
    private X8CameraParamsValue paramsValue;
    private DroneCommands cameraController;
    private SubParamItem paramItem;
    /**
     * Text and adjusted index of the last tapped row; paramCallback reads them when the ack
     * arrives, not when the command was sent.
     */
    private String currentValue;
    private int currentIndex;
    /**
     * Mirrors visibility; onOptionClicked opens nested options only while it is true.
     */
    private boolean attached;
    private Context viewContext;
    private ParamItemClickListener subController;

    private FlightModeListener listener;

    private CameraParamViewHolder currentHolder;
    /**
     * -1 means no sub-option row is chosen; it is passed to bindSubParams and restored by reset().
     */
    private int selectedIndex = -1;
    private CustomMessageDialog panoramaDialog;

    X8CameraSubParamsController(View relativeView) {
        super(relativeView);
        attached = false;
        // paramItem is still null at this point, so the adapter starts without a model until
        // setParamItem supplies one.
        adapter = new CameraParamAdapter(viewContext, paramItem);
        adapter.setListener(this);
        layoutManager = new ScrollLinearLayoutManager(viewContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new LinearDividerDecoration(viewContext,
                LinearLayoutManager.VERTICAL, 0, android.R.color.transparent));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAnimation(null);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        paramsValue = X8CameraParamsValue.getInstance();
    }

    /**
     * Only size index 2 is checked, and any other index passes. Index 2 is refused with a toast in
     * panorama mode or in camera mode 19. Otherwise it is allowed, and a tip dialog is shown
     * unless the stored flag hides it. The dialog does not hold back the send, because true is
     * returned right away.
     */
    private boolean isPhotoSizeSupported(int sizeIndex) {
        if (sizeIndex != 2) {
            return true;
        }

        AutoCameraStateADV cameraState = DroneManager.getInstance().getCameraManager().getController();
        if (cameraState.isPanoramaMode()) {
            X8ToastUtil.showToast(context, R.string.x8s21_48m_not_support_panarama, Toast.LENGTH_SHORT);
            return false;
        } else if (cameraState.getMode() == 19) {
            X8ToastUtil.showToast(context, R.string.x8s21_48m_not_support_delay_photo, Toast.LENGTH_SHORT);
            return false;
        } else {

            if (SPStoreManager.getInstance().getBoolean("no_48m_panarama_tips")) {
                return true;
            } else {
                String okText = context.getString(R.string.x8s21_night_lamp_close);
                String message = context.getString(R.string.x8s21_48m_not_support_panarama_tips);
                CustomMessageDialog dialog = new CustomMessageDialog(context, "", message, okText, true, new CustomMessageDialog.CheckConfirmListener() {
                    @Override
                    public void onConfirm() {
                        ConfirmListenerDefaults.notifyConfirm(this);
                    }

                    @Override
                    public void onConfirmWithCheck(boolean isChecked) {
                        // Storing the checkbox state means a ticked box suppresses this tip on
                        // later size selections.
                        SPStoreManager.getInstance().saveBoolean("no_48m_panarama_tips", isChecked);
                    }
                });
                dialog.show();
            }

        }

        return true;
    }

    public void setCameraController(DroneCommands controller) {
        cameraController = controller;
    }

    void setListener(FlightModeListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the last selection: the reopened sub-menu shows the camera's value, not the row picked.
     */
    void reset() {
        selectedIndex = -1;
        adapter.resetSelection();
    }

    void setSubController(ParamItemClickListener subController) {
        this.subController = subController;
    }

    /**
     * Layout manager whose vertical scrolling can be switched off through onScrollEnableChanged;
     * scrolling needs both the flag and the base class's own answer.
     */
    public class ScrollLinearLayoutManager extends LinearLayoutManager {
        ScrollLinearLayoutManager(Context context) {
            super(context);
        }

        public ScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public ScrollLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        private boolean scrollEnabled = true;

        void setScrollEnabled(boolean flag) {
            scrollEnabled = flag;
        }

        @Override
        public boolean canScrollVertically() {
            return scrollEnabled && super.canScrollVertically();
        }
    }
    /**
     * Receives the sub-option index a holder reports for video resolution, so later bindSubParams
     * calls are passed that row.
     */
    private IntCallback indexListener = new IntCallback() {
        @Override
        public void onIntValue(int index) {
            selectedIndex = index;
        }
    };
    /**
     * Handles camera acknowledgements for every setPair and setRange sent from this controller.
     * Failed results are ignored, and the payload is taken to be an AckCameraParameterIndex. Acks
     * outside group 2 are dropped before any cache is touched.
     */
    private ResultCallback2 paramCallback = new ResultCallback2() {

        @Override
        public void onResult(CmdResult cmdresult, Object persistData) {
            if (cmdresult.getSuccess()) {
                X8BaseMessage ack = (AckCameraParameterIndex) persistData;
                if (ack.getGroupId() != 2)
                    return;
                // List choices are cached from currentIndex as it is when the ack arrives, so a
                // newer selection made before the ack is what gets stored. Contrast and saturation
                // cache the slider value last sent.
                switch (ack.getMsgId()) {
                    // Photo AWB
                    case 0x41:
                        // 0x41 is 65, the id sent for white balance; the cache is written only
                        // when a listener is set.
                        if (listener != null) {
                            listener.onModeNameChanged(currentValue);
                            paramsValue.getAckCameraCurrentParameters()
                                    .setCameraImageWb((byte) currentIndex);
                        }
                        break;
                    // Photo size
                    case 0x55:
                        // 0x55 is 85, the id sent for photo size, so the size passed by
                        // isPhotoSizeSupported is cached here.
                        paramsValue.getAckCameraCurrentParameters()
                                .setCameraPhotoSize((byte) currentIndex);
                        if (listener != null) {
                            listener.onTakeoff();
                        }
                        break;
                    // 0x57 is 87, the id sent for photo format.
                    case 0x57:
                        paramsValue.getAckCameraCurrentParameters().setCameraPhotoFormat((byte) currentIndex);
                        break;
                    // 0x43 is 67, the id sent for the x8_camera_digita key, cached as the image
                    // color.
                    case 0x43:
                        paramsValue.getAckCameraCurrentParameters().setCameraImageColor((byte) currentIndex);
                        break;
                    // This id only notifies the listener and caches nothing.
                    case 0x17:
                        if (listener != null) {
                            listener.onTakeoff();
                        }
                        break;
                    // Photo Mode
                    case 0x67:
                        // 0x67 is 103, the id sent for photo mode.
                        paramsValue.getAckCameraCurrentParameters()
                                .setCameraPhotoMode((byte) currentIndex);
                        break;
                    // 0x29 is 41, the contrast id; the stored text is parsed back to a short, for
                    // example "35" becomes 35.
                    case 0x29:
                        paramItem.setParamValue(viewContext.getResources()
                                .getString(R.string.x8_camera_contrast));
                        paramItem.getOptionMap().put("contrast", contrastValue);
                        paramsValue.getAckCameraCurrentParameters()
                                .setCameraImageContrast(Short.parseShort(contrastValue));
                        break;
                    // 0x27 is 39, the saturation id, handled the same way as contrast.
                    case 0x27:
                        paramItem.setParamValue(viewContext.getResources()
                                .getString(R.string.x8_camera_saturation));
                        paramItem.getOptionMap().put("saturation",
                                saturationValue);
                        paramsValue.getAckCameraCurrentParameters()
                                .setCameraImageSaturation(Short.parseShort(saturationValue));
                        break;
                }
                // This runs for every group-2 ack, matched or not, including record quality,
                // record mode, encoding and metering. The label written for contrast or saturation
                // above is therefore replaced by currentValue before the adapter is refreshed.
                paramItem.setParamValue(currentValue);
                adapter.setModel(paramItem);
            }
        }
    };

    /**
     * Handles taps on rows that open a nested option list. currentValue is updated even when
     * nothing opens. A nested list opens only for the photo-mode time-lapse or panorama entries,
     * record mode and video resolution.
     */
    @Override
    public void onOptionClicked(String key, String option, String parentItem, int subParam, RecyclerView.ViewHolder holder) {
        currentHolder = (CameraParamViewHolder) holder;

        currentValue = option;
        if (cameraController != null && option != null && attached) {
            // The time-lapse entry is matched when the resource text contains the option. It is
            // refused while the cached photo size is index 2, the same index isPhotoSizeSupported
            // guards.
            if (key.equals(viewContext.getResources().getString(R.string.x8_photo_mode)) && viewContext.getResources().getString(R.string.x8_timelapse_capture_4).contains(option)) {
                if (X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getCameraPhotoSize() == 2) {
                    X8ToastUtil.showToast(context, R.string.x8s21_48m_not_support_delay_photo, Toast.LENGTH_SHORT);
                    return;
                }
                paramItem.setParamValue(currentValue);
                adapter.setModel(paramItem);
                currentHolder.bindSubParams(viewContext, cameraController, R.layout.x8s21_camera_array_sub_layout, selectedIndex, key, option, currentValue);
            } else if (key.equals(viewContext.getResources().getString(R.string.x8_photo_mode)) && viewContext.getResources().getString(R.string.x8_timelapse_capture_8).contains(option)) {
                // Panorama is refused in manual or auto flight mode and at photo size index 2;
                // otherwise the tip dialog follows the opened list.
                FlightState flightState = DroneManager.getInstance().getFlightState();
                if (flightState.isManualMode() || flightState.isAutoMode()) {
                    X8ToastUtil.showToast(viewContext, getStringById(R.string.x8_main_panorama_take_hint3), Toast.LENGTH_LONG);
                    return;
                }
                if (X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getCameraPhotoSize() == 2) {
                    X8ToastUtil.showToast(context, R.string.x8s21_48m_not_support_panarama, Toast.LENGTH_SHORT);
                    return;
                }

                paramItem.setParamValue(currentValue);
                adapter.setModel(paramItem);
                currentHolder.bindSubParams(viewContext, cameraController, R.layout.x8s21_camera_array_sub_layout, selectedIndex, key, option, currentValue);
                showPanoramaTipDialog();
            } else if (key.equals(viewContext.getResources().getString(R.string.x8_record_mode))) {
                paramItem.setParamValue(currentValue);
                adapter.setModel(paramItem);
                currentHolder.bindSubParams(viewContext, cameraController, R.layout.x8s21_camera_array_sub_layout, selectedIndex, key, option, currentValue);
            } else if (key.equals(viewContext.getResources().getString(R.string.x8_video_resolution))) {
                paramItem.setParamValue(currentValue);
                adapter.setModel(paramItem);
                currentHolder.bindSubParams(viewContext, cameraController, R.layout.x8s21_camera_array_sub_layout, selectedIndex, key, option, currentValue);
                // Only video resolution registers indexListener, so only its holder feeds the
                // chosen row back into selectedIndex.
                currentHolder.setIndexListener(indexListener);
            }
        }
        // The early returns above skip this refresh.
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebinds the holder at the chosen sub-option, with option as both the option and the current
     * value. It sends nothing itself, and unlike onOptionClicked it runs whether or not the view
     * is visible.
     */
    @Override
    public void onOptionSelected(String key, String option, String parentItem, int subParam, RecyclerView.ViewHolder holder, int selected) {
        currentHolder = (CameraParamViewHolder) holder;
        currentValue = option;
        selectedIndex = selected;
        currentHolder.bindSubParams(viewContext, cameraController, R.layout.x8s21_camera_array_sub_layout, selected, key, option, option);
    }

    @Override
    public void onItemSelected(String key, String value, int index, RecyclerView.ViewHolder holder) {
        currentHolder = (CameraParamViewHolder) holder;

        currentValue = value;
        // The adapter index is one above the value sent: index 1 sends 0, and index 3 sends 2.
        currentIndex = index - 1;
        if (cameraController != null) {
            // A null value stops here, after currentValue and currentIndex have already been
            // overwritten.
            if (value == null)
                return;
            if (key.equals(viewContext.getResources().getString(
                    R.string.x8_camera_awb))) {
                // The manual white-balance entry sends nothing from here.
                if (!value.equals(viewContext.getResources().getString(
                        R.string.x8_awb_hand)))
                    cameraController.setPair((byte) 65, (byte) currentIndex, paramCallback);
            } else if (key.equals(viewContext.getResources().getString(
                    R.string.x8_photo_size))) {
                // Index 2 may be refused; any other size is sent straight away.
                if (isPhotoSizeSupported(currentIndex)) {
                    cameraController.setPair((byte) 85, (byte) currentIndex, paramCallback);
                }
            } else if (key.equals(viewContext.getResources().getString(
                    R.string.x8_photo_format))) {
                cameraController.setPair((byte) 87, (byte) currentIndex, paramCallback);
            } else if (key.equals(viewContext.getResources().getString(
                    R.string.x8_camera_metering))) {
                // list position to metering value sent to the camera
                if (currentIndex == 0)
                    cameraController.setRange((byte) 2, paramCallback, 0, 0);
                else if (currentIndex == 1)
                    cameraController.setRange((byte) 0, paramCallback, 0, 0);
                else if (currentIndex == 2)
                    cameraController.setRange((byte) 1, paramCallback, 0, 0);
            } else if (key.equals(viewContext.getResources().getString(
                    R.string.x8_camera_digita))) {
                cameraController.setPair((byte) 67, (byte) currentIndex, paramCallback);
            } else if (key.equals(viewContext.getResources().getString(
                    R.string.x8_record_quality))) {
                cameraController.setPair((byte) 52, (byte) currentIndex, paramCallback);
                // The same list position also sets the static TrackConfig.altitudeLevel. Positions
                // above 2 still send the pair but leave the level unchanged.
                if (currentIndex == 0)
                    TrackConfig.altitudeLevel = TrackConfig.AltitudeLevel.HIGHT;
                else if (currentIndex == 1)
                    TrackConfig.altitudeLevel = TrackConfig.AltitudeLevel.MIDELL;
                else if (currentIndex == 2)
                    TrackConfig.altitudeLevel = TrackConfig.AltitudeLevel.ORDINARY;
            } else if (key.equals(viewContext.getResources().getString(
                    R.string.x8_photo_mode))) {
                cameraController.setPair((byte) 103, (byte) currentIndex, paramCallback);
            } else if (key.equals(viewContext.getResources().getString(
                    R.string.x8_record_mode))) {
                // Only positions 0 and 1 send anything; any other position is ignored.
                if (currentIndex == 0)
                    cameraController.setPair((byte) 101, (byte) 0, paramCallback);
                else if (currentIndex == 1)
                    cameraController.setPair((byte) 101, (byte) 1, paramCallback);
            } else if (key.equals(viewContext.getResources().getString(
                    R.string.x8_video_encode_mode))) {
                cameraController.setPair((byte) 75, (byte) currentIndex, paramCallback);
            }
        }

    }

    @Override
    public void onScrollEnableChanged(boolean scrollEnable) {
        if (layoutManager != null)
            layoutManager.setScrollEnabled(scrollEnable);
    }

    @Override
    public void onVisibilityChanged(boolean isVisibility) {
        super.onVisibilityChanged(isVisibility);
        // Editability changes only when visibility actually flips, so repeated calls with the same
        // value do nothing.
        if (adapter != null)
            if (attached != isVisibility) {
                attached = isVisibility;
                adapter.setEditable(isVisibility);
            }
    }

    @Override
    public void bindView(View relativeView) {
        // Supplies the context the handlers use for string lookups and the list this controller
        // fills.
        viewContext = relativeView.getContext();
        overlayView = relativeView.findViewById(R.id.item_param_view_layout);
        recyclerView = (RecyclerView) relativeView
                .findViewById(R.id.item_param_Recycler);
    }

    @Override
    public void initViews() {
    }

    /**
     * paramCallback writes to paramItem without a null check, so the item must be set before any
     * value is sent.
     */
    void setParamItem(SubParamItem item) {
        paramItem = item;
        adapter.setModel(item);
    }

    @Override
    public void showView() {
        super.showView();
        adapter.setModel(paramItem);
    }

    @Override
    public void onParamBack() {
        // Reports only when both subController and paramItem exist. The camera_style item passes
        // saturation and then contrast, each still null until onValueChanged has run for it. Other
        // items pass their label.
        if (subController != null && paramItem != null) {
            adapter.resetSelection();
            String paramKey = paramItem.getParamKey();
            if (paramKey != null && paramKey.equals("camera_style"))
                subController.onParamChanged(paramItem.getParamKey(),
                        saturationValue, contrastValue);
            else
                subController.onParamChanged(paramItem.getParamKey(),
                        paramItem.getParamValue());
        }
    }

    /**
     * Slider values are kept as text for the ack and for onParamBack, then sent to the camera.
     * Keys other than contrast and saturation are ignored.
     */
    @Override
    public void onValueChanged(String key, int value) {
        if (key.equals("contrast")) {
            contrastValue = String.valueOf(value);
            cameraController.setPair((byte) 41, (byte) value,
                    paramCallback);
        } else if (key.equals("saturation")) {
            saturationValue = String.valueOf(value);
            cameraController.setPair((byte) 39, (byte) value,
                    paramCallback);
        }
    }

    /**
     * Shows a panorama hint unless the stored flag says not to. The extra click listener saves the
     * checkbox state, so ticking it hides the hint on later panorama selections and unticking it
     * clears the flag.
     */
    private void showPanoramaTipDialog() {
        if (SPStoreManager.getInstance().getBoolean("sp_key_not_tips_panorama", false)) {
            return;
        }
        Context context = this.viewContext;
        String title = context.getString(R.string.x8_main_pano_dialog_title);
        String hint1 = this.viewContext.getString(R.string.x8_main_pano_dialog_hint1);
        String hint2 = this.viewContext.getString(R.string.x8_main_pano_dialog_hint2);
        String commit = this.viewContext.getString(R.string.x8_custom_dialog_commit);
        // Kept in a field because the click listener below reads this dialog's checkbox.
        panoramaDialog = new CustomMessageDialog(context, title, hint1, hint2, commit, true, new CustomMessageDialog.CheckConfirmListener() {

            @Override
            public void onConfirm() {

            }

            @Override
            public void onConfirmWithCheck(boolean isChecked) {
                ConfirmListenerDefaults.notifyConfirmWithCheck(this, isChecked);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (panoramaDialog.getCheckBox().isChecked()) {
                    SPStoreManager.getInstance().saveBoolean("sp_key_not_tips_panorama", true);
                } else {
                    SPStoreManager.getInstance().saveBoolean("sp_key_not_tips_panorama", false);
                }

            }
        }, false);
        // Back presses and outside taps do not dismiss it.
        panoramaDialog.setCancelable(false);
        panoramaDialog.show();
    }

}
