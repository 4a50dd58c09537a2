/*
 * Keeps a map of camera setting display strings, keyed by names such as "photo_size" or
 * "video_resolution", and shows it in a main settings list. It also builds the option list for one
 * setting at a time in a sub-menu. bindView loads the label arrays and creates the main
 * controller. updateParams and syncCameraParams turn numeric codes from a camera acknowledgement
 * into labels in that map. onParamChanged stores a value picked in the sub-menu and redraws the
 * list. showSubParamMenu creates the sub-menu controller on its first call, refills the one shared
 * PhotoSubParamItem for the requested key, and hides the main list while the sub-menu shows.
 * onParamChanged and the end of showSubParamMenu use the sub-menu controller without a null check,
 * so they rely on showSubParamMenu having created it first.
 */
package com.briritor.app.x8s.controls.camera;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import app.midaro.mission.DroneCommands;
import app.aircraft.DroneManager;
import app.base2.BaseView;
import app.base2.CameraCallback;
import app.drone.command.CameraCommands;
import app.drone.command.StatusFlags;
import app.model3.AckCameraCurrentParameters;
import app.model4.PhotoSubParamItem;

import com.briritor.app.x8s.R;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import callback.CameraSettingCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the CameraSettingCallback for both controllers: the main controller gets it in bindView
 * and the sub-menu controller gets it as its param presenter. Its display state is split between
 * paramValues, paramListState and the visible flag.
 */
public class CameraParamsPanel2 extends BaseView implements CameraSettingCallback {

    /**
     * Created in bindView and used without a null check in showView, onParamChanged and
     * showSubParamMenu, so bindView must run before those.
     */
    private CameraMainController mainController;
    /**
     * Stays null until the first showSubParamMenu call inflates the sub-menu layout. hideView,
     * showView and onWindowFocusChanged check it for null before using it.
     */
    private X8CameraSubParamsController subParamsController;
    /**
     * One item is reused for every sub-menu. showSubParamMenu clears its option list and map in
     * place and refills them, so whatever holds this item sees the latest menu's contents.
     */
    private PhotoSubParamItem paramListState = new PhotoSubParamItem();

    /**
     * A ViewStub inflates only once. showSubParamMenu therefore inflates it only while
     * subParamView is still null.
     */
    private ViewStub subParamStub;

    private View defaultParamView;
    private View subParamView;

    /**
     * These label arrays are loaded once in bindView and indexed by camera codes in updateParams
     * and syncCameraParams. They also supply the option rows for several sub-menus.
     */
    private String[] photoSizeArray;
    private String[] awbArray;
    private String[] photoFormatArray;
    private String[] digitalEffectArray;
    private String[] videoQualityArray;
    private String[] videoEncodeArray;
    private String[] videoResolutionArray;
    private String[] meteringArray;

    /**
     * Holds display strings rather than raw codes. Keys written here are photo_format, photo_size,
     * awb, digital_effect, video_quality, video_encode, metering_mode, capture_mode, record_mode,
     * video_resolution, saturation, contrast, and any other key that onParamChanged receives.
     */
    private Map<String, String> paramValues = new HashMap<>();

    /**
     * onParamChanged reads this on every call. The sub-menu controller, however, receives it only
     * once, when showSubParamMenu first creates that controller.
     */
    private CameraCallback listener;
    private Context context;

    /**
     * Follows window focus and is forced back to true by updateParams. While it is false,
     * onParamChanged drops incoming values, and showSubParamMenu builds menus in its second
     * branch.
     */
    private boolean visible = true;

    /**
     * Each showSubParamMenu call checks this to pick a branch. It is also handed to the sub-menu
     * controller once, when that controller is created.
     */
    private DroneCommands cameraModel;

    CameraParamsPanel2(View view) {
        super(view);
    }

    @Override
    public void bindView(View view) {
        // The context is kept because showSubParamMenu reads titles and extra label arrays from
        // its resources long after binding.
        context = view.getContext();
        Resources resources = context.getResources();
        // All label arrays are loaded before any controller exists, because updateParams and
        // showSubParamMenu index them directly and would fail on a null array.
        awbArray = resources.getStringArray(R.array.x8_awb_array);
        photoSizeArray = resources.getStringArray(R.array.x8_photo_size_array);
        photoFormatArray = resources.getStringArray(R.array.x8_photo_format_array);
        digitalEffectArray = resources.getStringArray(R.array.x8_colours_array);
        videoQualityArray = resources.getStringArray(R.array.x8_record_quality_array);
        videoEncodeArray = resources.getStringArray(R.array.x8_video_encode_mode_array);
        videoResolutionArray = resources.getStringArray(R.array.x8_ntsc_resolution_array);
        meteringArray = resources.getStringArray(R.array.x8_meter_array);
        // contentView is not declared here, so it comes from BaseView; it is bound to the mode
        // settings layout.
        contentView = view.findViewById(R.id.x8_mode_setting_layout);

        ViewStub viewStub = (ViewStub) view.findViewById(R.id.param_default_layout);
        subParamStub = (ViewStub) view.findViewById(R.id.sub_param_layout);
        // The guard keeps a later bind on this instance from inflating the default-parameter stub
        // a second time; inflating a ViewStub again fails once it has left its parent.
        if (defaultParamView == null) {
            defaultParamView = viewStub.inflate();
        }
        // A fresh main controller is created on each bind. It is registered with this panel as its
        // CameraSettingCallback, whose methods implemented here are onParamChanged and
        // showSubParamMenu.
        mainController = new CameraMainController(view);
        mainController.setSettingCallback(this);
    }

    @Override
    public void initViews() {
    }

    /**
     * 填充参数列表
     */
    private void fillParamList(List<String> sourceList, Map<String, String> tempMap) {
        // A new list is built instead of editing sourceList, because callers pass
        // paramListState.getOptions() itself as the source, and changing it while it is being
        // iterated would disturb the loop.
        List<String> outList = new ArrayList<>();
        for (int i = 0; i < sourceList.size(); i++) {
            String value = sourceList.get(i);
            if (value == null || "".equals(value)) {
                continue;
            }

            if (i == 0) {
                outList.add(value);
            } else {
                // Every non-title row must hold at least two whitespace-separated tokens, or
                // val[1] is out of range. Tokens after the second are ignored.
                String[] val = value.split("\\s+");
                // tempMap is never cleared here; showSubParamMenu clears the option map
                // beforehand, so entries from an earlier menu can remain only if that clearing
                // step was skipped.
                tempMap.put(value, val[1]);
                // The contains check removes repeated group labels while keeping first-seen order.
                // This costs a linear scan per row, which is fine for short resource arrays.
                if (!outList.contains(val[0])) {
                    outList.add(val[0]);
                }
            }
        }
        // This replaces the list the caller passed as sourceList, so paramListState ends up
        // holding the collapsed list.
        paramListState.setOptions(outList);
    }


    /**
     * fps参数列表
     */
    private void fillFpsParamList(List<String> sourceList, Map<String, String> tempMap) {
        List<String> outList = new ArrayList<>();
        for (int i = 0; i < sourceList.size(); i++) {
            String value = sourceList.get(i);
            if (value == null || "".equals(value)) {
                continue;
            }

            if (i == 0) {
                outList.add(value);
            } else {
                String[] val = value.split("\\s+");
                tempMap.put(value, val[1].replace("P", "FPS"));
                if (!outList.contains(val[0])) {
                    outList.add(val[0]);
                }
            }
        }
        paramListState.setOptions(outList);
    }

    private void syncCameraParams() {
        // A camera state of zero or below means the cached acknowledgement is not read at all, and
        // the map keeps its previous values.
        if (DroneManager.getInstance().getStateManager().getCameraState() <= 0) {
            return;
        }
        // Reads the last acknowledgement cached in the X8CameraParamsValue singleton, not a fresh
        // one from the camera. Only capture mode, photo format, photo size and white balance are
        // refreshed; video fields keep their old labels.
        AckCameraCurrentParameters ackCameraParams = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();
        if (ackCameraParams != null) {
            putCaptureMode(ackCameraParams);
            // Nothing is redrawn here. The refreshed labels appear at the next updateParamValues
            // call, from onParamChanged, updateParams or refreshParams.
            paramValues.put("photo_format", CameraCommands.valueAt(photoFormatArray, ackCameraParams.getCameraPhotoFormat()));
            paramValues.put("photo_size", CameraCommands.valueAt(photoSizeArray, ackCameraParams.getCameraPhotoSize()));
            paramValues.put("awb", CameraCommands.valueAt(awbArray, ackCameraParams.getCameraImageWb()));
        }
    }

    /**
     * Maps five camera mode codes to the first whitespace token of a capture string resource; that
     * is the same part fillParamList keeps as an option label. Any other code leaves the previous
     * capture_mode entry unchanged.
     */
    private void putCaptureMode(AckCameraCurrentParameters ackCameraParams) {
        if (ackCameraParams.getCameraMode() == 0x10) {
            paramValues.put("capture_mode", getResString(R.string.x8_timelapse_capture_0).split("\\s+")[0]);
        } else if (ackCameraParams.getCameraMode() == 0x15) {
            paramValues.put("capture_mode", getResString(R.string.x8_timelapse_capture_12).split("\\s+")[0]);
        } else if (ackCameraParams.getCameraMode() == 0x14) {
            paramValues.put("capture_mode", getResString(R.string.x8_timelapse_capture_11).split("\\s+")[0]);
        } else if (ackCameraParams.getCameraMode() == 0x13) {
            paramValues.put("capture_mode", getResString(R.string.x8_timelapse_capture_2).split("\\s+")[0]);
        } else if (ackCameraParams.getCameraMode() == 0x16) {
            paramValues.put("capture_mode", getResString(R.string.x8_timelapse_capture_8).split("\\s+")[0]);
        }
    }

    @Override
    public void onParamChanged(String key, String... values) {
        // The view swap back to the main list happens even when visible is false, so a pick made
        // while unfocused still closes the sub-menu but its value is dropped.
        mainController.showView();
        subParamsController.hideView();
        if (visible) {
            if (key != null) {
                // For camera_style, values must hold at least two entries: saturation first, then
                // contrast. Every other key uses only values[0], so at least one entry is
                // required.
                if (key.equals("camera_style")) {
                    //风格参数包含饱和度和对比度两个值
                    paramValues.put("saturation", values[0]);
                    paramValues.put("contrast", values[1]);
                } else {
                    paramValues.put(key, values[0]);
                }
            }
            // Runs even for a null key, so a null key just redraws the list with the current map
            // and notifies the listener.
            mainController.updateParamValues(CameraConfig.captureMode, paramValues);
            if (listener != null) {
                listener.onParamsUpdated();
            }
        }
    }

    @Override
    public void hideView() {
        // The base class hides first. The sub-menu controller is then told the panel closed, and
        // finally four map entries are reset from the cached acknowledgement, so labels set
        // locally for those keys revert to the camera's last reported state.
        super.hideView();

        if (subParamsController != null) {
            subParamsController.onPanelHidden();
        }

        syncCameraParams();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Equivalent to a plain assignment: visible always ends up equal to hasFocus.
        if (visible != hasFocus) {
            visible = hasFocus;
        }
        // Both controllers may still be null if focus changes before bindView or before the first
        // sub-menu, hence the checks.
        if (mainController != null) {
            mainController.onWindowFocusChanged(hasFocus);
        }
        if (subParamsController != null) {
            subParamsController.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void showView() {
        // Every show starts on the main list with any open sub-menu hidden. This relies on
        // bindView having created mainController.
        super.showView();

        mainController.showView();
        if (subParamsController != null)
            subParamsController.hideView();
    }

    public void updateParams(AckCameraCurrentParameters ack) {
        // A null acknowledgement skips every map update, but the list is still redrawn and visible
        // is still set to true below.
        if (ack != null) {
            paramValues.put("photo_format", CameraCommands.valueAt(photoFormatArray, ack.getCameraPhotoFormat()));
            paramValues.put("photo_size", CameraCommands.valueAt(photoSizeArray, ack.getCameraPhotoSize()));
            paramValues.put("awb", CameraCommands.valueAt(awbArray, ack.getCameraImageWb()));
            // The digital effect and video quality labels come only from here; syncCameraParams
            // does not refresh them.
            paramValues.put("digital_effect", CameraCommands.valueAt(digitalEffectArray, ack.getCameraImageColor()));
            paramValues.put("video_quality", CameraCommands.valueAt(videoQualityArray, ack.getCameraVideoQuality()));
            paramValues.put("video_encode", CameraCommands.valueAt(videoEncodeArray, ack.getCameraVideoEncode()));
            // Metering is looked up with labelForIndex, while the other fields use valueAt, so the
            // two helpers may read their arrays differently.
            paramValues.put("metering_mode", CameraCommands.labelForIndex(meteringArray, ack.getCameraImageMeter()));

            putCaptureMode(ack);

            // Unlike putCaptureMode, this always writes record_mode: codes 0x21 and 0x26 have
            // their own strings, and every other mode falls back to the record_0 string.
            if (ack.getCameraMode() == (0x21)) {
                paramValues.put("record_mode", getResString(R.string.x8_timelapse_record_2).split("\\s+")[0]);
            } else if (ack.getCameraMode() == (0x26)) {
                paramValues.put("record_mode", getResString(R.string.x8_timelapse_record_8).split("\\s+")[0]);
            } else {
                paramValues.put("record_mode", getResString(R.string.x8_timelapse_record_0).split("\\s+")[0]);
            }

            // Explicit table from resolution code to array index. For example, 0x12 gives index 8,
            // 0x00 gives index 11, and 0x1a gives index 15. The array must hold at least 16
            // entries, and codes not listed leave the previous video_resolution label unchanged.
            if (ack.getCameraVideoResolution() == 0x8) {
                paramValues.put("video_resolution", videoResolutionArray[0]);
            } else if (ack.getCameraVideoResolution() == 0x9) {
                paramValues.put("video_resolution", videoResolutionArray[1]);
            } else if (ack.getCameraVideoResolution() == 0xa) {
                paramValues.put("video_resolution", videoResolutionArray[2]);
            } else if (ack.getCameraVideoResolution() == 0xb) {
                paramValues.put("video_resolution", videoResolutionArray[3]);
            } else if (ack.getCameraVideoResolution() == 0xc) {
                paramValues.put("video_resolution", videoResolutionArray[4]);
            } else if (ack.getCameraVideoResolution() == 0xd) {
                paramValues.put("video_resolution", videoResolutionArray[5]);
            } else if (ack.getCameraVideoResolution() == 0xe) {
                paramValues.put("video_resolution", videoResolutionArray[6]);
            } else if (ack.getCameraVideoResolution() == 0xf) {
                paramValues.put("video_resolution", videoResolutionArray[7]);
            } else if (ack.getCameraVideoResolution() == 0x12) {
                paramValues.put("video_resolution", videoResolutionArray[8]);
            } else if (ack.getCameraVideoResolution() == 0x14) {
                paramValues.put("video_resolution", videoResolutionArray[9]);
            } else if (ack.getCameraVideoResolution() == 0x15) {
                paramValues.put("video_resolution", videoResolutionArray[10]);
            } else if (ack.getCameraVideoResolution() == 0x00) {
                paramValues.put("video_resolution", videoResolutionArray[11]);
            } else if (ack.getCameraVideoResolution() == 0x01) {
                paramValues.put("video_resolution", videoResolutionArray[12]);
            } else if (ack.getCameraVideoResolution() == 0x16) {
                paramValues.put("video_resolution", videoResolutionArray[13]);
            } else if (ack.getCameraVideoResolution() == 0x19) {
                paramValues.put("video_resolution", videoResolutionArray[14]);
            } else if (ack.getCameraVideoResolution() == 0x1a) {
                paramValues.put("video_resolution", videoResolutionArray[15]);
            }
        }

        if (mainController != null)
            mainController.updateParamValues(CameraConfig.captureMode, paramValues);
        // Set after every update regardless of window focus, so an acknowledgement re-enables
        // value storing in onParamChanged.
        visible = true;
    }

    /**
     * Redraws the list from the current map and returns to the main list, without reading any
     * acknowledgement.
     */
    void refreshParams() {
        if (mainController != null)
            mainController.updateParamValues(CameraConfig.captureMode, paramValues);
        mainController.showView();
        if (subParamsController != null)
            subParamsController.hideView();
    }

    @Override
    public void showSubParamMenu(String key, String value, RecyclerView.ViewHolder holder) {
        // The first call inflates the sub-menu stub and wires the new controller. The camera model
        // and listener it receives are the ones set at this moment; later setter calls do not
        // reach it.
        if (subParamView == null) {
            subParamView = subParamStub.inflate();
            subParamsController = new X8CameraSubParamsController(rootView);
            subParamsController.setCameraCommander(cameraModel);
            subParamsController.setParamPresenter(this);
            subParamsController.setActionListener(listener);
        }
        // The reset runs only when options already exist. It clears the shared list and map in
        // place and blanks the key, but it does not reset the title or current value.
        if (paramListState.getOptions() != null && paramListState.getOptions().size() > 0) {
            paramListState.getOptions().clear();
            paramListState.getOptionMap().clear();
            paramListState.setParamKey("");
        }
        // This branch needs a camera model and focus. Its cases set the current value from
        // paramValues, and an unknown key throws here.
        if (cameraModel != null && visible) {
            // A string switch on a null key throws NullPointerException, so key must never be
            // null.
            switch (key) {
                case "photo_size":
                    paramListState.setTitleName(context.getResources().getString(R.string.x8_photo_size));
                    paramListState.setParamKey("photo_size");
                    paramListState.setOptions(new ArrayList<String>());
                    for (String s : photoSizeArray) {
                        paramListState.getOptions().add(s);
                    }
                    // The title is inserted at index 0 after the options are added, matching the
                    // row-0 title that fillParamList and the other cases use.
                    paramListState.getOptions().add(0, context.getResources().getString(R.string.x8_photo_size));
                    paramListState.setParamValue(paramValues.get("photo_size"));
                    subParamsController.setParamItem(paramListState);
                    break;
                case "camera_style":
                    paramListState.setTitleName(context.getResources().getString(R.string.x8_camera_style));
                    String[] photoStyleArray = context.getResources().getStringArray(R.array.x8_photo_style_array);
                    paramListState.setParamKey("camera_style");
                    paramListState.setOptions(new ArrayList<String>());
                    // Here the title is added first and the style rows after it, so the list has
                    // the same title-first shape as the other menus.
                    paramListState.getOptions().add(0, paramListState.getTitleName());
                    for (String anArray : photoStyleArray) {
                        paramListState.getOptions().add(anArray);
                    }
                    // A LinkedHashMap keeps saturation before contrast, the same order in which
                    // onParamChanged reads values[0] and values[1] for camera_style.
                    Map<String, String> map = new LinkedHashMap<>();
                    map.put("saturation", paramValues.get("saturation"));
                    map.put("contrast", paramValues.get("contrast"));
                    paramListState.setOptionMap(map);
                    subParamsController.setParamItem(paramListState);
                    break;
                case "awb":
                    paramListState.setTitleName(context.getResources().getString(R.string.x8_camera_awb));
                    paramListState.setParamKey("awb");
                    paramListState.setOptions(new ArrayList<String>());
                    for (String s : awbArray) {
                        paramListState.getOptions().add(s);
                    }
                    paramListState.getOptions().add(0, context.getResources().getString(R.string.x8_camera_awb));
                    paramListState.setParamValue(paramValues.get("awb"));
                    subParamsController.setParamItem(paramListState);
                    break;
                case "auto_low_light":
                    // No menu is built, yet the view swap at the end still runs, showing the
                    // sub-menu with the cleared shared item.
                    break;
                case "digital_effect":
                    paramListState.setTitleName(context.getResources().getString(R.string.x8_camera_digita));
                    photoStyleArray = context.getResources().getStringArray(R.array.x8_colours_array);
                    paramListState.setParamKey("digital_effect");
                    paramListState.setOptions(new ArrayList<String>());
                    for (String anArray : photoStyleArray) {
                        paramListState.getOptions().add(anArray);
                    }
                    paramListState.getOptions().add(0, context.getResources().getString(R.string.x8_camera_digita));
                    paramListState.setParamValue(paramValues.get("digital_effect"));
                    subParamsController.setParamItem(paramListState);
                    break;
                case "photo_format":
                    paramListState.setTitleName(context.getResources().getString(R.string.x8_photo_format));
                    paramListState.setParamKey("photo_format");
                    paramListState.setOptions(new ArrayList<String>());
                    for (String s : photoFormatArray) {
                        paramListState.getOptions().add(s);
                    }
                    paramListState.getOptions().add(0, context.getResources().getString(R.string.x8_photo_format));
                    paramListState.setParamValue(paramValues.get("photo_format"));
                    subParamsController.setParamItem(paramListState);
                    break;
                case "capture_mode":
                    String[] subCaptureModeStrs2 = context.getResources().getStringArray(R.array.x8_timelapse_capture_array);
                    paramListState.setOptions(new ArrayList<String>());
                    for (String s : subCaptureModeStrs2) {
                        paramListState.getOptions().add(s);
                    }
                    paramListState.getOptions().add(0, context.getResources().getString(R.string.x8_photo_mode));
                    // Collapses the "group value" rows into distinct group labels. The current
                    // value from paramValues is the first token that putCaptureMode stores.
                    fillParamList(paramListState.getOptions(), paramListState.getOptionMap());
                    paramListState.setParamKey("capture_mode");
                    paramListState.setParamValue(paramValues.get("capture_mode"));
                    paramListState.setTitleName(context.getResources().getString(R.string.x8_photo_mode));
                    subParamsController.setParamItem(paramListState);
                    break;
                case "record_mode":
                    String[] subRecordModeStrs2 = context.getResources().getStringArray(R.array.x8_timelapse_record_array);
                    paramListState.setOptions(new ArrayList<String>());
                    for (String s : subRecordModeStrs2) {
                        paramListState.getOptions().add(s);
                    }
                    paramListState.getOptions().add(0, context.getResources().getString(R.string.x8_record_mode));
                    // Same collapsing as capture mode. record_mode labels come from updateParams
                    // as the first token of a record string.
                    fillParamList(paramListState.getOptions(), paramListState.getOptionMap());
                    paramListState.setParamKey("record_mode");
                    paramListState.setParamValue(paramValues.get("record_mode"));
                    paramListState.setTitleName(context.getResources().getString(R.string.x8_record_mode));
                    subParamsController.setParamItem(paramListState);
                    break;
                case "video_quality":
                    paramListState.setTitleName(context.getResources().getString(R.string.x8_record_quality));
                    photoStyleArray = context.getResources().getStringArray(R.array.x8_record_quality_array);
                    paramListState.setParamKey("video_quality");
                    paramListState.setOptions(new ArrayList<String>());
                    for (String anArray : photoStyleArray) {
                        paramListState.getOptions().add(anArray);
                    }
                    paramListState.getOptions().add(0, context.getResources().getString(R.string.x8_record_quality));
                    paramListState.setParamValue(paramValues.get("video_quality"));
                    subParamsController.setParamItem(paramListState);
                    break;
                case "system_type":
                    paramListState.setTitleName(context.getResources().getString(R.string.x8_video_type));
                    photoStyleArray = context.getResources().getStringArray(R.array.x8_system_type_array);
                    paramListState.setParamKey("system_type");
                    paramListState.setOptions(new ArrayList<String>());
                    for (String anArray : photoStyleArray) {
                        paramListState.getOptions().add(anArray);
                    }
                    paramListState.getOptions().add(0, context.getResources().getString(R.string.x8_video_type));
                    paramListState.setParamValue(paramValues.get("system_type"));
                    subParamsController.setParamItem(paramListState);
                    break;
                case "video_encode":
                    paramListState.setTitleName(context.getResources().getString(R.string.x8_video_encode_mode));
                    photoStyleArray = context.getResources().getStringArray(R.array.x8_video_encode_mode_array);
                    paramListState.setParamKey("video_encode");
                    paramListState.setOptions(new ArrayList<String>());
                    for (String anArray : photoStyleArray) {
                        paramListState.getOptions().add(anArray);
                    }
                    paramListState.getOptions().add(0, context.getResources().getString(R.string.x8_video_encode_mode));
                    paramListState.setParamValue(paramValues.get("video_encode"));
                    subParamsController.setParamItem(paramListState);
                    break;
                case "video_resolution":
                    paramListState.setTitleName(context.getResources().getString(R.string.x8_video_resolution));
                    photoStyleArray = context.getResources().getStringArray(R.array.x8_ntsc_resolution_array);
                    paramListState.setParamKey("video_resolution");
                    paramListState.setOptions(new ArrayList<String>());
                    for (String anArray : photoStyleArray) {
                        paramListState.getOptions().add(anArray);
                    }
                    paramListState.getOptions().add(0, context.getResources().getString(R.string.x8_video_resolution));
                    // The first branch collapses resolution rows with fillParamList, keeping the
                    // second token unchanged, while the unfocused branch below uses
                    // fillFpsParamList.
                    fillParamList(paramListState.getOptions(), paramListState.getOptionMap());
                    paramListState.setParamValue(paramValues.get("video_resolution"));
                    subParamsController.setParamItem(paramListState);
                    break;
                case "metering_mode":
                    paramListState.setTitleName(context.getResources().getString(R.string.x8_camera_metering));
                    paramListState.setParamKey("metering_mode");
                    paramListState.setOptions(new ArrayList<String>());
                    for (String anArray : meteringArray) {
                        paramListState.getOptions().add(anArray);
                    }
                    paramListState.getOptions().add(0, context.getResources().getString(R.string.x8_camera_metering));
                    paramListState.setParamValue(paramValues.get("metering_mode"));
                    subParamsController.setParamItem(paramListState);
                    break;
                default:
                    // Only the focused branch rejects unknown keys; the second branch's default
                    // ignores them.
                    throw new IllegalStateException("Unexpected value: " + key);
            }
        } else {
            // Runs when no camera model is set or the window lacks focus. Many cases here build
            // the options without setting a current value, so the item keeps whatever value it
            // already held.
            switch (key) {
                case "photo_size":
                    paramListState.setParamKey("photo_size");
                    // A separate list is filled and then handed over, instead of appending to a
                    // fresh list set on the item. The result is the same title-first list.
                    List<String> temp = new ArrayList<>();
                    for (String s : photoSizeArray) {
                        temp.add(s);
                    }
                    paramListState.setOptions(temp);
                    paramListState.getOptions().add(0, context.getResources().getString(R.string.x8_photo_size));
                    paramListState.setTitleName(context.getResources().getString(R.string.x8_photo_size));
                    subParamsController.setParamItem(paramListState);
                    break;
                case "camera_style":
                    paramListState.setTitleName(context.getResources().getString(R.string.x8_camera_style));
                    String[] photoStyleArray = context.getResources().getStringArray(R.array.x8_photo_style_array);
                    paramListState.setParamKey("camera_style");
                    paramListState.setOptions(new ArrayList<String>());
                    paramListState.getOptions().add(0, paramListState.getTitleName());
                    for (String anArray : photoStyleArray) {
                        paramListState.getOptions().add(anArray);
                    }
                    Map<String, String> map = new LinkedHashMap<>();
                    map.put("saturation", paramValues.get("saturation"));
                    map.put("contrast", paramValues.get("contrast"));
                    paramListState.setOptionMap(map);
                    subParamsController.setParamItem(paramListState);
                    break;
                case "awb":
                    paramListState.setParamKey("awb");
                    temp = new ArrayList<>();
                    for (String s : awbArray) {
                        temp.add(s);
                    }
                    paramListState.setOptions(temp);
                    paramListState.getOptions().add(0, context.getResources().getString(R.string.x8_camera_awb));
                    paramListState.setTitleName(context.getResources().getString(R.string.x8_camera_awb));
                    subParamsController.setParamItem(paramListState);
                    break;
                case "auto_low_light":
                    break;
                case "digital_effect":
                    paramListState.setParamKey("digital_effect");
                    paramListState.setTitleName(context.getResources().getString(R.string.x8_camera_digita));
                    photoStyleArray = context.getResources().getStringArray(R.array.x8_colours_array);
                    paramListState.setOptions(new ArrayList<String>());
                    for (String anArray : photoStyleArray) {
                        paramListState.getOptions().add(anArray);
                    }
                    paramListState.getOptions().add(0, context.getResources().getString(R.string.x8_camera_digita));
                    subParamsController.setParamItem(paramListState);
                    break;
                case "photo_format":
                    paramListState.setParamKey("photo_format");
                    temp = new ArrayList<>();
                    for (String s : photoFormatArray) {
                        temp.add(s);
                    }
                    paramListState.setOptions(temp);
                    paramListState.getOptions().add(0, context.getResources().getString(R.string.x8_photo_format));
                    paramListState.setTitleName(context.getResources().getString(R.string.x8_photo_format));
                    subParamsController.setParamItem(paramListState);
                    break;
                case "capture_mode":
                    temp = new ArrayList<>();
                    String[] subCaptureModeStrs2 = context.getResources().getStringArray(R.array.x8_timelapse_capture_array);
                    for (String s : subCaptureModeStrs2) {
                        temp.add(s);
                    }
                    paramListState.setOptions(temp);
                    paramListState.getOptions().add(0, context.getResources().getString(R.string.x8_photo_mode));
                    // Capture mode here does not set a current value, unlike record mode just
                    // below, which still reads it from paramValues.
                    fillParamList(paramListState.getOptions(), paramListState.getOptionMap());
                    paramListState.setParamKey("capture_mode");
                    paramListState.setTitleName(context.getResources().getString(R.string.x8_photo_mode));
                    subParamsController.setParamItem(paramListState);
                    break;
                case "record_mode":
                    temp = new ArrayList<>();
                    String[] subRecordModeStrs2 = context.getResources().getStringArray(R.array.x8_timelapse_record_array);
                    for (String s : subRecordModeStrs2) {
                        temp.add(s);
                    }
                    paramListState.setOptions(temp);
                    paramListState.getOptions().add(0, context.getResources().getString(R.string.x8_record_mode));
                    fillParamList(paramListState.getOptions(), paramListState.getOptionMap());
                    paramListState.setParamKey("record_mode");
                    paramListState.setParamValue(paramValues.get("record_mode"));
                    paramListState.setTitleName(context.getResources().getString(R.string.x8_record_mode));
                    subParamsController.setParamItem(paramListState);
                    break;
                case "video_quality":
                    paramListState.setTitleName(context.getResources().getString(R.string.x8_record_quality));
                    photoStyleArray = context.getResources().getStringArray(R.array.x8_record_quality_array);
                    paramListState.setParamKey("video_quality");
                    paramListState.setOptions(new ArrayList<String>());
                    for (String anArray : photoStyleArray) {
                        paramListState.getOptions().add(anArray);
                    }
                    paramListState.getOptions().add(0, context.getResources().getString(R.string.x8_record_quality));
                    paramListState.setTitleName(context.getResources().getString(R.string.x8_record_quality));
                    subParamsController.setParamItem(paramListState);
                    break;
                case "system_type":
                    paramListState.setTitleName(context.getResources().getString(R.string.x8_video_type));
                    photoStyleArray = context.getResources().getStringArray(R.array.x8_system_type_array);
                    paramListState.setParamKey("system_type");
                    paramListState.setOptions(new ArrayList<String>());
                    for (String anArray : photoStyleArray) {
                        paramListState.getOptions().add(anArray);
                    }
                    paramListState.getOptions().add(0, context.getResources().getString(R.string.x8_video_type));
                    paramListState.setTitleName(context.getResources().getString(R.string.x8_video_type));
                    subParamsController.setParamItem(paramListState);
                    break;
                case "video_encode":
                    paramListState.setTitleName(context.getResources().getString(R.string.x8_video_encode_mode));
                    photoStyleArray = context.getResources().getStringArray(R.array.x8_video_encode_mode_array);
                    paramListState.setParamKey("video_encode");
                    paramListState.setOptions(new ArrayList<String>());
                    for (String anArray : photoStyleArray) {
                        paramListState.getOptions().add(anArray);
                    }
                    paramListState.getOptions().add(0, context.getResources().getString(R.string.x8_video_encode_mode));
                    paramListState.setParamValue(paramValues.get("video_encode"));
                    subParamsController.setParamItem(paramListState);
                    break;
                case "video_resolution":
                    paramListState.setTitleName(context.getResources().getString(R.string.x8_video_resolution));
                    photoStyleArray = context.getResources().getStringArray(R.array.x8_ntsc_resolution_array);
                    paramListState.setParamKey("video_resolution");
                    paramListState.setOptions(new ArrayList<String>());
                    for (String anArray : photoStyleArray) {
                        paramListState.getOptions().add(anArray);
                    }
                    paramListState.getOptions().add(0, context.getResources().getString(R.string.x8_video_resolution));
                    // Resolution rows are collapsed with the FPS rewrite, so the option map holds
                    // values such as "60FPS" where the focused branch stores "60P".
                    fillFpsParamList(paramListState.getOptions(), paramListState.getOptionMap());
                    paramListState.setTitleName(context.getResources().getString(R.string.x8_video_resolution));
                    subParamsController.setParamItem(paramListState);
                    break;
                case "metering_mode":
                    paramListState.setTitleName(context.getResources().getString(R.string.x8_camera_metering));
                    paramListState.setParamKey("metering_mode");
                    paramListState.setOptions(new ArrayList<String>());
                    for (String anArray : meteringArray) {
                        paramListState.getOptions().add(anArray);
                    }
                    paramListState.getOptions().add(0, context.getResources().getString(R.string.x8_camera_metering));
                    paramListState.setParamValue(paramValues.get("metering_mode"));
                    subParamsController.setParamItem(paramListState);
                    break;
                default:
                    // Unknown keys fall through silently, and the view swap below still runs.
                    break;
            }
        }
        // Runs after every case, including auto_low_light and unmatched keys in the second branch.
        // It depends on subParamsController having been created at the top of this method.
        mainController.hideView();
        subParamsController.showView();
    }

    /**
     * These three shortcuts open a sub-menu directly. They pass null for the value and view
     * holder, which the method body never reads.
     */
    public void showPhotoSize() {
        showSubParamMenu("photo_size", null, null);
    }

    public void showDigitalEffect() {
        showSubParamMenu("digital_effect", null, null);
    }

    public void showVideoResolution() {
        showSubParamMenu("video_resolution", null, null);
    }


    /**
     * A null model is ignored, so once set the model cannot be cleared through this method. The
     * sub-menu controller only gets the model if it is set before the first showSubParamMenu call.
     */
    public void setCameraModel(DroneCommands model) {
        if (model == null) {
            return;
        }
        cameraModel = model;
    }


    /**
     * onParamChanged reads the new listener on its next call. The sub-menu controller keeps the
     * listener it received when it was created.
     */
    void setListener(CameraCallback listener) {
        this.listener = listener;
    }
}
