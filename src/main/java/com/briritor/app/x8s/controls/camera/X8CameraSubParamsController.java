/*
 * Drives the second-level camera parameter list, a RecyclerView fed by CameraParamAdapter, whose
 * selection, click, expand and slider callbacks arrive here through OnCameraParamListener. A
 * selection is turned into a setPair or setRange command on the DroneCommands instance, and every
 * command carries the single responseCallback. The chosen text and index wait in currentValue and
 * currentIndex until the acknowledgement arrives; then the X8CameraParamsValue singleton and the
 * shown PhotoSubParamItem are updated. When the user goes back, onBackClick reports the final
 * value to the presenter set by setParamPresenter.
 */
package com.briritor.app.x8s.controls.camera;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.briritor.app.x8s.R;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.gallery.CameraParamAdapter;

import app.model3.X8BaseMessage;
import app.model3.AckCameraParameterIndex;

import ai.mission.AiMissionConfig;

import params.CameraSettingCallback;
import params.CameraParamViewHolder;
import params.OnCameraParamListener;

import app.x8.widget.CheckMessageDialog;
import app.x8.widget.LinearSpacingDecoration;

import app.aircraft.DroneManager;
import app.aircraft.FlightState;

import app.base2.BaseView;
import app.base2.SpeedListener;
import app.base2.CameraCallback;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;

import app.midaro.mission.DroneCommands;

import app.model4.PhotoSubParamItem;

/**
 * 二级参数设置控制器
 */
public class X8CameraSubParamsController extends BaseView implements OnCameraParamListener {
    /**
     * Singleton store of current camera parameters; in this class it is written only from the
     * acknowledgement handler.
     */
    private X8CameraParamsValue cameraParams;

    private RecyclerView recyclerView;
    private CameraParamViewHolder viewHolder;
    private CameraParamAdapter adapter;

    private CameraSettingCallback paramPresenter;
    private ResultCallback2 responseCallback;

    private PhotoSubParamItem paramItem;
    private DroneCommands cameraCommander;
    private CheckMessageDialog panoramaDialog;

    /**
     * Kept as a field so setScrollable can switch vertical scrolling on and off later.
     */
    private ScrollLinearLayoutManager layoutManager;

    private Context context;
    /**
     * Stays -1 until an item is expanded or the video-resolution holder reports a position;
     * onItemClick passes it to showSubParams.
     */
    private int selectedPosition = -1;
    /**
     * Adapter position minus one for the latest selection. The ack handler reads it when the reply
     * arrives, not when the command is sent.
     */
    private int currentIndex;
    /**
     * Mirrors window focus; onItemClick only opens sub-panels while this is true.
     */
    private boolean attached = false;

    /**
     * Text of the last selected or clicked option; the ack handler writes it into paramItem.
     */
    private String currentValue;
    /**
     * Decimal string of the last slider value sent. It is parsed to a short on ack and reported by
     * onBackClick for the camera_style key; it stays null if the slider never moved.
     */
    private String saturationValue;
    private String contrastValue;
    private CameraCallback actionListener;

    /**
     * Repurposes the speed callback to carry a list position into selectedPosition; it is
     * installed on the holder only for video resolution.
     */
    private SpeedListener positionListener = new SpeedListener() {
        @Override
        public void onSpeedChanged(int position) {
            selectedPosition = position;
        }
    };

    X8CameraSubParamsController(View contentView) {
        super(contentView);
        // One handler serves every setPair and setRange call in this class. It acts only on
        // successful acks in group 2. List values are stored from currentIndex as it stands when
        // the ack arrives, so a newer selection made before the ack lands is the one recorded;
        // contrast and saturation store the slider value last sent.
        this.responseCallback = new ResultCallback2() {
            @Override
            public void onResult(CmdResult success, Object ack) {
                if (success.getSuccess()) {
                    X8BaseMessage ackParams = (AckCameraParameterIndex) ack;
                    if (ackParams.getGroupId() == 2) {
                        int msgId = ackParams.getMsgId();
                        // Each msgId matches the first byte passed to setPair. For example, 85
                        // follows a photo-size choice, so currentIndex is stored as the photo size
                        // and then onReset is called.
                        if (msgId == 65) {
                            if (actionListener != null) {
                                actionListener.onNameChanged(currentValue);
                                // The AWB value is stored only when an action listener is set,
                                // because both steps sit inside the same null check.
                                cameraParams.getAckCameraCurrentParameters().setAwb((byte) currentIndex);
                            }
                        } else if (msgId == 85) {
                            cameraParams.getAckCameraCurrentParameters().setPhotoSize((byte) currentIndex);
                            if (actionListener != null) {
                                actionListener.onReset();
                            }
                        } else if (msgId == 87) {
                            cameraParams.getAckCameraCurrentParameters().setPhotoFormat((byte) currentIndex);
                        } else if (msgId == 67) {
                            cameraParams.getAckCameraCurrentParameters().setDigitalMode((byte) currentIndex);
                        } else if (msgId == 23) {
                            if (actionListener != null) {
                                actionListener.onReset();
                            }
                        } else if (msgId == 103) {
                            cameraParams.getAckCameraCurrentParameters().setPhotoMode((byte) currentIndex);
                        } else if (msgId == 41) {
                            // For contrast the option map gets the slider string, and the stored
                            // parameter gets the same string parsed as a short.
                            paramItem.setParamValue(context.getResources().getString(R.string.x8_camera_contrast));
                            paramItem.getOptionMap().put("contrast", contrastValue);
                            cameraParams.getAckCameraCurrentParameters().setContrast(Short.parseShort(contrastValue));
                        } else if (msgId == 39) {
                            paramItem.setParamValue(context.getResources().getString(R.string.x8_camera_saturation));
                            paramItem.getOptionMap().put("saturation", saturationValue);
                            cameraParams.getAckCameraCurrentParameters().setSaturation(Short.parseShort(saturationValue));
                        }

                        // Runs for every successful group-2 ack, including ids with no branch
                        // above. The label just set for contrast or saturation is therefore
                        // replaced by currentValue before the adapter is refreshed.
                        paramItem.setParamValue(currentValue);
                        adapter.setParam(paramItem);
                    }
                }
            }
        };

        // The adapter is created once here and reused by setParamItem, showView and the ack
        // handler. It receives whatever paramItem holds at this moment.
        adapter = new CameraParamAdapter(context, paramItem);
        adapter.setListener(this);

        layoutManager = new ScrollLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.addItemDecoration(new LinearSpacingDecoration(context, 1, 0,
                android.R.color.transparent));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAnimation(null);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        cameraParams = X8CameraParamsValue.getInstance();
    }

    /**
     * 全景拍摄时提示弹框
     */
    private void showPanoramaTipDialog() {
        // Returns early once the user has ticked the option not to be reminded.
        if (SPStoreManager.getInstance().getBoolean("sp_key_not_tips_panorama", false)) {
            return;
        }

        panoramaDialog = new CheckMessageDialog(context, context.getString(R.string.x8_main_pano_dialog_title),
                context.getString(R.string.x8_main_pano_dialog_hint1) ,
                context.getString(R.string.x8_main_pano_dialog_hint2) ,
                context.getString(R.string.x8_custom_dialog_commit),true, new CheckMessageDialog.CheckConfirmListener() {
            @Override
            public void onConfirm() {
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox state is saved on every click of this button, so unticking it
                // brings the tip back next time.
                if (panoramaDialog.getCheckBox().isChecked()) {
                    SPStoreManager.getInstance().saveBoolean("sp_key_not_tips_panorama", true);
                } else {
                    SPStoreManager.getInstance().saveBoolean("sp_key_not_tips_panorama", false);
                }
            }
        }, false);

        // Not cancelable, so only the dialog's own buttons close it.
        panoramaDialog.setCancelable(false);
        panoramaDialog.show();
    }

    @Override
    public void onSeekValueChanged(String title, int value) {
        // The string is stored before sending so the ack handler can record it. setPair narrows
        // the int to a byte, which keeps only its low 8 bits.
        if (title.equals("contrast")) {
            contrastValue = String.valueOf(value);
            cameraCommander.setPair((byte) 41, (byte) value, responseCallback);
        } else if (title.equals("saturation")) {
            saturationValue = String.valueOf(value);
            cameraCommander.setPair((byte) 39, (byte) value, responseCallback);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (adapter != null) {
            // The adapter is only told about real focus changes, not about repeated calls with the
            // same value.
            if (attached != hasFocus) {
                attached = hasFocus;
                adapter.setInteractive(hasFocus);
            }
        }
    }

    @Override
    public void showView() {
        super.showView();
        // Pushes the item again so the list shows the latest value each time the view appears.
        adapter.setParam(paramItem);
    }

    public class ScrollLinearLayoutManager extends LinearLayoutManager {

        private boolean scrollEnabled = true;

        ScrollLinearLayoutManager(Context context) {
            super(context);
        }

        public ScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public ScrollLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        void setScrollEnabled(boolean flag) {
            scrollEnabled = flag;
        }

        @Override
        public boolean canScrollVertically() {
            // Vertical scrolling needs both the local flag and the base manager's own permission.
            return scrollEnabled && super.canScrollVertically();
        }
    }

    /**
     * 设置可否滑动
     *
     * @param flag
     */
    @Override
    public void setScrollable(boolean flag) {
        // The null check covers calls that arrive before the layout manager exists.
        if (layoutManager != null) {
            layoutManager.setScrollEnabled(flag);
        }
    }

    @Override
    public void bindView(View itemView) {
        // The context and RecyclerView set here are used by the adapter setup and by every
        // handler's resource lookups.
        context = itemView.getContext();
        contentView = itemView.findViewById(R.id.item_param_view_layout);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.item_param_Recycler);
    }

    @Override
    public void initViews() {
    }

    void setParamItem(PhotoSubParamItem item) {
        this.paramItem = item;
        adapter.setParam(item);
    }

    @Override
    public void onBackClick() {
        // Does nothing when either the presenter or the item is missing.
        if (paramPresenter != null && paramItem != null) {
            // Sub-options are cleared before the value is reported.
            adapter.clearSubOptions();
            String key = paramItem.getParamKey();
            // The camera_style key reports both slider strings instead of the single item value.
            if (key != null && key.equals("camera_style")) {
                paramPresenter.onParamChanged(paramItem.getParamKey(), saturationValue, contrastValue);
            } else {
                paramPresenter.onParamChanged(paramItem.getParamKey(), paramItem.getParamValue());
            }
        }
    }

    @Override
    public void onItemSelected(String groupName, String value, int position, RecyclerView.ViewHolder holder) {
        viewHolder = (CameraParamViewHolder) holder;
        currentValue = value;
        // Position 3 gives index 2, which for photo size is sent as byte 2 with message 85.
        currentIndex = position - 1;

        // Without a commander or value no command is sent, but currentValue and currentIndex have
        // already been overwritten.
        if (cameraCommander != null) {
            if (value != null) {
                if (groupName.equals(context.getResources().getString(R.string.x8_camera_awb))) {
                    // When the value equals the x8_awb_hand string, no command is sent.
                    if (!value.equals(context.getResources().getString(R.string.x8_awb_hand))) {
                        cameraCommander.setPair((byte) 65, (byte) currentIndex, responseCallback);
                    }
                } else if (groupName.equals(context.getResources().getString(R.string.x8_photo_size))) {
                    cameraCommander.setPair((byte) 85, (byte) currentIndex, responseCallback);
                } else if (groupName.equals(context.getResources().getString(R.string.x8_photo_format))) {
                    cameraCommander.setPair((byte) 87, (byte) currentIndex, responseCallback);
                } else if (groupName.equals(context.getResources().getString(R.string.x8_camera_metering))) {
                    // Metering indices are remapped: 0 sends 2, 1 sends 0 and 2 sends 1. Any other
                    // index sends nothing.
                    if (currentIndex == 0) {
                        cameraCommander.setRange((byte) 2, responseCallback, 0, 0);
                    } else if (currentIndex == 1) {
                        cameraCommander.setRange((byte) 0, responseCallback, 0, 0);
                    } else if (currentIndex == 2) {
                        cameraCommander.setRange((byte) 1, responseCallback, 0, 0);
                    }
                } else if (groupName.equals(context.getResources().getString(R.string.x8_camera_digita))) {
                    // index 3 is sent as value 6
                    if (currentIndex == 3) {
                        cameraCommander.setPair((byte) 67, (byte) (currentIndex + 3), responseCallback);
                    } else {
                        cameraCommander.setPair((byte) 67, (byte) currentIndex, responseCallback);
                    }
                } else if (groupName.equals(context.getResources().getString(R.string.x8_record_quality))) {
                    // displayLevel is changed right away, before any ack arrives. Indices outside
                    // 0 to 2 leave it unchanged.
                    cameraCommander.setPair((byte) 52, (byte) currentIndex, responseCallback);
                    if (currentIndex == 0) {
                        AiMissionConfig.displayLevel = AiMissionConfig.DisplayLevel.HIGHT;
                    } else if (currentIndex == 1) {
                        AiMissionConfig.displayLevel = AiMissionConfig.DisplayLevel.MIDELL;
                    } else if (currentIndex == 2) {
                        AiMissionConfig.displayLevel = AiMissionConfig.DisplayLevel.ORDINARY;
                    }
                } else if (groupName.equals(context.getResources().getString(R.string.x8_photo_mode))) {
                    cameraCommander.setPair((byte) 103, (byte) currentIndex, responseCallback);
                } else if (groupName.equals(context.getResources().getString(R.string.x8_record_mode))) {
                    // Only indices 0 and 1 send a command; other indices send nothing.
                    if (currentIndex == 0) {
                        cameraCommander.setPair((byte) 101, (byte) 0, responseCallback);
                    } else if (currentIndex == 1) {
                        cameraCommander.setPair((byte) 101, (byte) 1, responseCallback);
                    }
                } else if (groupName.equals(context.getResources().getString(R.string.x8_video_encode_mode))) {
                    cameraCommander.setPair((byte) 75,(byte)currentIndex,responseCallback);

                }
            }
        }
    }

    @Override
    public void onItemExpand(String groupName, String value, String resId, int imgId, RecyclerView.ViewHolder holder, int position) {
        viewHolder = (CameraParamViewHolder) holder;
        currentValue = value;
        // The position is remembered so later clicks open their sub-panel at the same row; value
        // is passed for both trailing arguments.
        selectedPosition = position;
        viewHolder.showSubParams(context, cameraCommander, R.layout.x8_camera_array_sub_layout, position, groupName, value, value);
    }

    @Override
    public void onItemClick(String groupName, String value, String resId, int Img, RecyclerView.ViewHolder holder) {
        viewHolder = (CameraParamViewHolder) holder;
        currentValue = value;
        // Sub-panels only open while the window has focus, as tracked by attached.
        if (cameraCommander != null && value != null && attached) {
            // The match uses contains, so value only needs to be a substring of the resource text.
            if (groupName.equals(context.getResources().getString(R.string.x8_photo_mode)) && context.getResources().getString(R.string.x8_timelapse_capture_4).contains(value)) {
                paramItem.setParamValue(currentValue);
                adapter.setParam(paramItem);
                viewHolder.showSubParams(context, cameraCommander, R.layout.x8_camera_array_sub_layout, selectedPosition, groupName, value, currentValue);
            } else if (groupName.equals(context.getResources().getString(R.string.x8_photo_mode)) && context.getResources().getString(R.string.x8_timelapse_capture_8).contains(value)) {
                FlightState state = DroneManager.getInstance().getFlightState();
                // In manual or auto flight mode a toast is shown and the method returns, which
                // also skips notifyDataSetChanged.
                if (state.isManualMode() || state.isAutoMode()){
                    X8ToastUtil.showToast(context, getResString(R.string.x8_main_panorama_take_hint3), Toast.LENGTH_LONG);
                    return;
                }

                paramItem.setParamValue(currentValue);
                adapter.setParam(paramItem);
                viewHolder.showSubParams(context, cameraCommander, R.layout.x8_camera_array_sub_layout, selectedPosition, groupName, value, currentValue);
                // The tip dialog is shown after the sub-panel has opened.
                showPanoramaTipDialog();
            } else if (groupName.equals(context.getResources().getString(R.string.x8_record_mode))) {
                paramItem.setParamValue(currentValue);
                adapter.setParam(paramItem);
                viewHolder.showSubParams(context, cameraCommander, R.layout.x8_camera_array_sub_layout, selectedPosition, groupName, value, currentValue);
            } else if (groupName.equals(context.getResources().getString(R.string.x8_video_resolution))) {
                paramItem.setParamValue(currentValue);
                adapter.setParam(paramItem);
                viewHolder.showSubParams(context, cameraCommander, R.layout.x8_camera_array_sub_layout, selectedPosition, groupName, value, currentValue);
                // Installs positionListener so later picks in this holder update selectedPosition.
                viewHolder.setSpeedListener(positionListener);
            }
        }

        // Refreshes the list even when no branch above matched.
        adapter.notifyDataSetChanged();
    }

    public void setCameraCommander(DroneCommands commander) {
        this.cameraCommander = commander;
    }

    /**
     * The ack handler uses this listener for the AWB name change and for reset after photo-size
     * and id-23 acks.
     */
    void setActionListener(CameraCallback listener) {
        this.actionListener = listener;
    }

    void setParamPresenter(CameraSettingCallback param) {
        this.paramPresenter = param;
    }
}
