/*
 * Drives a camera settings panel made of a main list and a sub-menu that is inflated on first use,
 * and keeps a string map of the current value of each setting. Values come from camera
 * acknowledgements: updateFromCameraParams receives one, and hideView reads the cached one. They
 * are turned into display labels through resource arrays and pushed to the main controller.
 * Opening a setting refills one shared SubParamItem (title row first, then options) and swaps the
 * main list for the sub-menu. A choice comes back through onParamChanged, where it is stored,
 * redrawn and reported to the listener. bindView must run before any menu, selection or show call,
 * and the active flag, which follows visibility, picks the menu branch and gates storing.
 */
package com.briritor.app.x8s21.controls.camera;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.briritor.app.x8s21.R;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.adapter.holder.ParamItemClickListener;

import app.midaro.mission.DroneCommands;

import app.aircraft.DroneManager;

import app.drone.command.CameraCommands;

import app.drone.command.StatusFlags;

import app.flight.SubParamItem;

import app.flow.BaseControlView;

import app.flow.FlightModeListener;

import app.model3.AckCameraCurrentParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the view controller and as the click listener the main controller reports to, so
 * opening a menu and choosing a value both end up in this class.
 */
public class CameraParamPanel extends BaseControlView implements ParamItemClickListener {

    private Context context;
    private CameraMainController mainPanel;
    private X8CameraSubParamsController subParamsController;
    private View subLayout;
    private ViewStub subParamStub;
    private View defaultLayout;
    /**
     * One mutable menu description reused for every sub-menu: each bindSubParamMenu call clears
     * and refills it and hands the same object to the sub controller, so only one menu is
     * described at a time.
     */
    private SubParamItem menuData = new SubParamItem();
    /**
     * Current value per setting key, as display text; camera_style is kept as separate saturation
     * and contrast entries. Read when a menu opens to mark the selection, and sent whole to the
     * main controller on every redraw.
     */
    private Map<String, String> paramValues = new HashMap<>();
    /**
     * These resource arrays are loaded in bindView and do two jobs: they are the option rows of
     * their menus and the tables that turn a camera index into the stored label.
     */
    private String[] awbValues;
    private String[] photoSizeValues;
    private String[] photoFormatValues;
    private String[] digitalEffectValues;
    private String[] recordQualityValues;
    private String[] videoEncodeValues;
    private String[] videoResolutionValues;
    private String[] meteringValues;
    /**
     * Null until setCameraInfo receives a non-null value; while null, bindSubParamMenu takes its
     * first branch.
     */
    private DroneCommands cameraInfo;
    private FlightModeListener callback;
    /**
     * Mirrors the last visibility change and is set back to true by updateFromCameraParams; while
     * false, choices are not stored and menus come from the first branch of bindSubParamMenu.
     */
    private boolean active = true;

    /**
     * Builds the menu labels from the option list. The first entry is kept as it is;
     * every other entry is split on whitespace, its second token is stored in the map
     * under the whole entry and its first token is added once as a label.
     *
     * @param options the option list, title first
     * @param outputMap receives entry -> second token mapping
     */
    private void populateMenuOptions(List<String> options, Map<String, String> outputMap) {
        // Labels are collected apart and then set as the options, which replaces the very list
        // being read, since callers pass menuData.getOptions() itself.
        List<String> displayLabels = new ArrayList<>();
        for (int j = 0; j < options.size(); j++) {
            String option = options.get(j);
            // Null or empty entries are skipped, an empty title at index 0 included, which leaves
            // the result without a title row.
            if (option == null || "".equals(option)) {
                continue;
            }
            if (j == 0) {
                displayLabels.add(option);
            } else {
                // Every non-title entry needs whitespace with text after it, or parts[1] is out of
                // range. For ["Title", "A 1", "A 2", "B 3"] the map gets "A 1"->"1", "A 2"->"2",
                // "B 3"->"3" and the labels become ["Title", "A", "B"].
                String[] parts = option.split("\\s+");
                outputMap.put(option, parts[1]);
                // Keeps one label per first token, in first-seen order, while the map still holds
                // every full entry.
                if (!displayLabels.contains(parts[0])) {
                    displayLabels.add(parts[0]);
                }
            }
        }
        // The map was filled in place; only the option list is swapped for the label list.
        menuData.setOptions(displayLabels);
    }

    // Same as populateMenuOptions, but the stored frame rate suffix "P" becomes "FPS".
    private void populateFpsMenuOptions(List<String> options, Map<String, String> outputMap) {
        List<String> displayLabels = new ArrayList<>();
        for (int j = 0; j < options.size(); j++) {
            String option = options.get(j);
            if (option == null || "".equals(option)) {
                continue;
            }
            if (j == 0) {
                displayLabels.add(option);
            } else {
                String[] parts = option.split("\\s+");
                // String.replace changes every capital P in the token, so an entry "A 30P" is
                // stored as "30FPS" under the full entry "A 30P".
                outputMap.put(option, parts[1].replace("P", "FPS"));
                if (!displayLabels.contains(parts[0])) {
                    displayLabels.add(parts[0]);
                }
            }
        }
        menuData.setOptions(displayLabels);
    }

    /**
     * Package-private; the root goes to BaseControlView and every field here stays unset until
     * bindView runs.
     */
    CameraParamPanel(View root) {
        super(root);
    }

    /**
     * Reloads format, size, white balance and capture mode from the acknowledgement cached in
     * X8CameraParamsValue, but only while DroneManager reports a link status above zero; the map
     * is written without redrawing the main controller.
     */
    private void applyCurrentCameraParams() {
        if (DroneManager.getInstance().getLinkStatus() <= 0) {
            return;
        }
        // A null cached acknowledgement leaves every stored value as it was.
        AckCameraCurrentParameters result = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();
        if (result != null) {
            putCaptureMode(result);
            paramValues.put("photo_format", CameraCommands.valueAt(photoFormatValues, result.getCameraPhotoFormat()));
            paramValues.put("photo_size", CameraCommands.valueAt(photoSizeValues, result.getCameraPhotoSize()));
            paramValues.put("awb", CameraCommands.valueAt(awbValues, result.getCameraImageWb()));
        }
    }

    /**
     * Maps five camera mode codes to the first whitespace token of a capture string, the same
     * token populateMenuOptions shows as a label, so the stored value matches a menu row. Any
     * other code leaves the previous capture_mode untouched.
     */
    private void putCaptureMode(AckCameraCurrentParameters result) {
        if (result.getCameraMode() == 16) {
            paramValues.put("capture_mode", getStringById(R.string.x8_timelapse_capture_0).split("\\s+")[0]);
        } else if (result.getCameraMode() == 21) {
            paramValues.put("capture_mode", getStringById(R.string.x8_timelapse_capture_12).split("\\s+")[0]);
        } else if (result.getCameraMode() == 20) {
            paramValues.put("capture_mode", getStringById(R.string.x8_timelapse_capture_11).split("\\s+")[0]);
        } else if (result.getCameraMode() == 19) {
            paramValues.put("capture_mode", getStringById(R.string.x8_timelapse_capture_2).split("\\s+")[0]);
        } else if (result.getCameraMode() == 22) {
            paramValues.put("capture_mode", getStringById(R.string.x8_timelapse_capture_8).split("\\s+")[0]);
        }
    }


    /**
     * Runs when a sub-menu choice arrives. The panels are swapped back first, even while inactive,
     * so the sub-menu closes in every case; only after that does an inactive panel return without
     * storing.
     */
    @Override
    public void onParamChanged(String key, String... value) {
        mainPanel.showView();
        subParamsController.hideView();
        if (!active) return;
        if (key != null) {
            // camera_style carries two values, saturation then contrast, the order of the option
            // map built for that menu. Here value needs at least two entries; other keys need at
            // least one.
            if (key.equals("camera_style")) {
                paramValues.put("saturation", value[0]);
                paramValues.put("contrast", value[1]);
            } else {
                paramValues.put(key, value[0]);
            }
        }

        // Redraws from the whole map even when key is null, then reports to the listener through
        // onLand when one is set.
        mainPanel.updateParams(CameraSettings.captureMode, paramValues);
        if (callback != null) {
            callback.onLand();
        }
    }

    /**
     * The sub controller is null until the first menu opens. When present it is reset, and the map
     * is then reloaded from the cached acknowledgement so a reopened panel shows the latest cached
     * camera values.
     */
    @Override
    public void hideView() {
        super.hideView();
        if (subParamsController != null){
            subParamsController.reset();
        }
        applyCurrentCameraParams();
    }

    /**
     * Keeps active equal to the visibility and forwards it to both controllers; the sub controller
     * may not exist yet, which is why bindSubParamMenu passes active to it when it is created.
     */
    @Override
    public void onVisibilityChanged(boolean visibility) {
        super.onVisibilityChanged(visibility);
        if (active != visibility){
            active = visibility;
        }
        if (mainPanel != null){
            mainPanel.onVisibilityChanged(visibility);
        }
        if (subParamsController != null){
            subParamsController.onVisibilityChanged(visibility);
        }
    }

    /**
     * Always comes back to the main list and hides any open sub-menu.
     */
    @Override
    public void showView() {
        super.showView();
        mainPanel.showView();
        if (subParamsController != null) {
            subParamsController.hideView();
        }
    }

    /**
     * Must run before anything that uses context, the value arrays or mainPanel. Each call creates
     * a new main controller.
     */
    @Override
    public void bindView(View root) {
        context = root.getContext();
        // Loaded once here and indexed later by updateFromCameraParams and the menu builders.
        awbValues = context.getResources().getStringArray(R.array.x8_awb_array);
        photoSizeValues = context.getResources().getStringArray(R.array.x8s21_photo_size_array);
        photoFormatValues = context.getResources().getStringArray(R.array.x8_photo_format_array);
        digitalEffectValues = context.getResources().getStringArray(R.array.x8_colours_array);
        recordQualityValues = context.getResources().getStringArray(R.array.x8_record_quality_array);
        videoEncodeValues = context.getResources().getStringArray(R.array.x8_video_encode_mode_array);
        // Must hold at least 13 entries, because updateFromCameraParams indexes up to position 12.
        videoResolutionValues = context.getResources().getStringArray(R.array.x8_2022_ntsc_resolution_array);
        meteringValues = context.getResources().getStringArray(R.array.x8_meter_array);
        // overlayView is a field of the base class.
        overlayView = root.findViewById(R.id.x8_mode_setting_layout);
        ViewStub paramStub = (ViewStub) root.findViewById(R.id.param_default_layout);
        // Only looked up here; it is inflated on the first bindSubParamMenu call.
        subParamStub = (ViewStub) root.findViewById(R.id.sub_param_layout);
        // A ViewStub can be inflated only once, so the null check stops a repeated bindView from
        // inflating it again.
        if (defaultLayout == null){
            defaultLayout = paramStub.inflate();
        }
        // Registered with this panel as its click listener, so choices made in the main list come
        // back here.
        mainPanel = new CameraMainController(root);
        mainPanel.setParamClickListener(this);
    }

    @Override
    public void initViews() {

    }

    /**
     * Opens the photo size menu directly; bindSubParamMenu never reads the value or holder
     * arguments, so null is fine for both.
     */
    public void showPhotoSizeMenu() {
        bindSubParamMenu("photo_size", null, null);
    }

    /**
     * Same shortcut for the digital effect menu.
     */
    public void showDigitalEffectMenu() {
        bindSubParamMenu("digital_effect", null, null);
    }

    /**
     * Same shortcut for the video resolution menu.
     */
    public void showVideoResolutionMenu() {
        bindSubParamMenu("video_resolution", null, null);
    }

    /**
     * Fills menuData for key and swaps the main list for the sub-menu. A null key throws
     * NullPointerException in either switch. Without camera info, or while inactive, the first
     * branch runs and unknown keys build nothing; otherwise an unknown key throws
     * IllegalStateException before any swap.
     */
    @Override
    public void bindSubParamMenu(String key, String value, RecyclerView.ViewHolder holder) {
        // The sub layout and its controller are built once. cameraInfo and callback are handed
        // over only here, so set them before the first menu opens; later setters do not reach an
        // existing sub controller.
        if (subLayout == null) {
            subLayout = subParamStub.inflate();
            subParamsController = new X8CameraSubParamsController(rootView);
            subParamsController.setCameraController(cameraInfo);
            subParamsController.setSubController(this);
            subParamsController.setListener(callback);
            // Built after the link came up: it takes the panel's state as the link event left it.
            subParamsController.onVisibilityChanged(active);
        }
        // Clears the shared item in place when it has options; after a camera_style menu this
        // clears the map that menu installed. The title and selected value are not reset, so a
        // case that sets no value keeps the previous one.
        if (menuData.getOptions() != null && menuData.getOptions().size() > 0) {
            menuData.getOptions().clear();
            menuData.getOptionMap().clear();
            menuData.setParamKey("");
        }
        // First branch. Each case puts its title at index 0, the layout populateMenuOptions
        // expects.
        if (cameraInfo == null || !active) {
            switch (key) {
                case "metering_mode":
                    menuData.setTitleName(context.getResources().getString(R.string.x8_camera_metering));
                    menuData.setParamKey("metering_mode");
                    menuData.setOptions(new ArrayList<>());
                    for (String option : meteringValues) {
                        menuData.getOptions().add(option);
                    }
                    // Added after the rows so the title lands at index 0, ahead of them.
                    menuData.getOptions().add(0, context.getResources().getString(R.string.x8_camera_metering));
                    // In this branch only metering_mode, record_mode and video_encode mark the
                    // stored value as selected.
                    menuData.setParamValue(paramValues.get("metering_mode"));
                    subParamsController.setParamItem(menuData);
                    break;
                case "video_quality":
                    String[] qualities = context.getResources().getStringArray(R.array.x8_record_quality_array);
                    menuData.setOptions(new ArrayList<>());
                    for (String option : qualities) {
                        menuData.getOptions().add(option);
                    }
                    menuData.getOptions().add(0, context.getResources().getString(R.string.x8_record_quality));
                    menuData.setParamKey("video_quality");
                    menuData.setTitleName(context.getResources().getString(R.string.x8_record_quality));
                    subParamsController.setParamItem(menuData);
                    break;
                case "system_type":
                    String[] systemTypes = context.getResources().getStringArray(R.array.x8_system_type_array);
                    menuData.setOptions(new ArrayList<>());
                    for (String option : systemTypes) {
                        menuData.getOptions().add(option);
                    }
                    menuData.getOptions().add(0, context.getResources().getString(R.string.x8_video_type));
                    menuData.setParamKey("system_type");
                    menuData.setTitleName(context.getResources().getString(R.string.x8_video_type));
                    subParamsController.setParamItem(menuData);
                    break;
                case "capture_mode":
                    String[] captures = context.getResources().getStringArray(R.array.x8_timelapse_capture_array);
                    menuData.setOptions(new ArrayList<>());
                    for (String option : captures) {
                        menuData.getOptions().add(option);
                    }
                    menuData.getOptions().add(0, context.getResources().getString(R.string.x8_photo_mode));
                    // Replaces the rows with first-token labels and fills the option map with each
                    // full entry's second token; the title must already be first.
                    populateMenuOptions(menuData.getOptions(), menuData.getOptionMap());
                    menuData.setParamKey("capture_mode");
                    menuData.setTitleName(context.getResources().getString(R.string.x8_photo_mode));
                    subParamsController.setParamItem(menuData);
                    break;
                case "record_mode":
                    String[] records = context.getResources().getStringArray(R.array.x8_timelapse_record_array);
                    menuData.setOptions(new ArrayList<>());
                    for (String option : records) {
                        menuData.getOptions().add(option);
                    }
                    menuData.getOptions().add(0, context.getResources().getString(R.string.x8_record_mode));
                    populateMenuOptions(menuData.getOptions(), menuData.getOptionMap());
                    menuData.setParamKey("record_mode");
                    menuData.setParamValue(paramValues.get("record_mode"));
                    menuData.setTitleName(context.getResources().getString(R.string.x8_record_mode));
                    subParamsController.setParamItem(menuData);
                    break;
                case "photo_format":
                    menuData.setParamKey("photo_format");
                    menuData.setOptions(new ArrayList<>());
                    for (String option : photoFormatValues) {
                        menuData.getOptions().add(option);
                    }
                    menuData.getOptions().add(0, context.getResources().getString(R.string.x8_photo_format));
                    menuData.setTitleName(context.getResources().getString(R.string.x8_photo_format));
                    subParamsController.setParamItem(menuData);
                    break;
                case "photo_size":
                    menuData.setParamKey("photo_size");
                    menuData.setOptions(new ArrayList<>());
                    for (String option : photoSizeValues) {
                        menuData.getOptions().add(option);
                    }
                    menuData.getOptions().add(0, context.getResources().getString(R.string.x8_photo_size));
                    menuData.setTitleName(context.getResources().getString(R.string.x8_photo_size));
                    subParamsController.setParamItem(menuData);
                    break;
                case "video_resolution":
                    menuData.setOptions(new ArrayList<>());
                    for (String option : videoResolutionValues) {
                        menuData.getOptions().add(option);
                    }
                    menuData.getOptions().add(0, context.getResources().getString(R.string.x8_video_resolution));
                    // This branch stores frame-rate tokens with P replaced by FPS; the other
                    // branch's video_resolution case keeps them as they are.
                    populateFpsMenuOptions(menuData.getOptions(), menuData.getOptionMap());
                    menuData.setParamKey("video_resolution");
                    menuData.setTitleName(context.getResources().getString(R.string.x8_video_resolution));
                    subParamsController.setParamItem(menuData);
                    break;
                case "video_encode":
                    menuData.setTitleName(context.getResources().getString(R.string.x8_video_encode_mode));
                    menuData.setParamKey("video_encode");
                    menuData.setOptions(new ArrayList<>());
                    for (String option : videoEncodeValues) {
                        menuData.getOptions().add(option);
                    }
                    menuData.getOptions().add(0, context.getResources().getString(R.string.x8_video_encode_mode));
                    menuData.setParamValue(paramValues.get("video_encode"));
                    subParamsController.setParamItem(menuData);
                    break;
                case "digital_effect":
                    menuData.setParamKey("digital_effect");
                    menuData.setOptions(new ArrayList<>());
                    for (String option : digitalEffectValues) {
                        menuData.getOptions().add(option);
                    }
                    menuData.getOptions().add(0, context.getResources().getString(R.string.x8_camera_digita));
                    menuData.setTitleName(context.getResources().getString(R.string.x8_camera_digita));
                    subParamsController.setParamItem(menuData);
                    break;
                case "camera_style":
                    menuData.setTitleName(context.getResources().getString(R.string.x8_camera_style));
                    String[] styles = context.getResources().getStringArray(R.array.x8_photo_style_array);
                    menuData.setParamKey("camera_style");
                    menuData.setOptions(new ArrayList<>());
                    // The title is read back from menuData, so setTitleName above must come first.
                    menuData.getOptions().add(0, menuData.getTitleName());
                    for (String option : styles) {
                        menuData.getOptions().add(option);
                    }
                    // A LinkedHashMap keeps saturation before contrast, the order onParamChanged
                    // reads from value.
                    LinkedHashMap<String, String> map = new LinkedHashMap<>();
                    map.put("saturation", paramValues.get("saturation"));
                    map.put("contrast", paramValues.get("contrast"));
                    menuData.setOptionMap(map);
                    subParamsController.setParamItem(menuData);
                    break;
                case "awb":
                    menuData.setParamKey("awb");
                    menuData.setOptions(new ArrayList<>());
                    for (String option : awbValues) {
                        menuData.getOptions().add(option);
                    }
                    menuData.getOptions().add(0, context.getResources().getString(R.string.x8_camera_awb));
                    menuData.setTitleName(context.getResources().getString(R.string.x8_camera_awb));
                    subParamsController.setParamItem(menuData);
                    break;
                // Unknown keys build nothing here, yet the panels are still swapped below.
                default:
                    break;
            }
        } else {

            // Second branch: camera info is set and the panel is visible. Most cases here also
            // mark the stored value as selected.
            switch (key) {
                case "digital_effect":
                    menuData.setParamKey("digital_effect");
                    menuData.setTitleName(context.getResources().getString(R.string.x8_camera_digita));
                    menuData.setOptions(new ArrayList<>());
                    for (String option : digitalEffectValues) {
                        menuData.getOptions().add(option);
                    }
                    menuData.getOptions().add(0, context.getResources().getString(R.string.x8_camera_digita));
                    menuData.setParamValue(paramValues.get("digital_effect"));
                    subParamsController.setParamItem(menuData);
                    break;
                case "photo_size":
                    menuData.setTitleName(context.getResources().getString(R.string.x8_photo_size));
                    menuData.setParamKey("photo_size");
                    menuData.setOptions(new ArrayList<>());
                    for (String option : photoSizeValues) {
                        menuData.getOptions().add(option);
                    }
                    menuData.getOptions().add(0, context.getResources().getString(R.string.x8_photo_size));
                    menuData.setParamValue(paramValues.get("photo_size"));
                    subParamsController.setParamItem(menuData);
                    break;
                case "video_encode":
                    menuData.setTitleName(context.getResources().getString(R.string.x8_video_encode_mode));
                    // Reads the same resource as videoEncodeValues, but loads it again here.
                    String[] encodes = context.getResources().getStringArray(R.array.x8_video_encode_mode_array);
                    menuData.setParamKey("video_encode");
                    menuData.setOptions(new ArrayList<>());
                    for (String option : encodes) {
                        menuData.getOptions().add(option);
                    }
                    menuData.getOptions().add(0, context.getResources().getString(R.string.x8_video_encode_mode));
                    menuData.setParamValue(paramValues.get("video_encode"));
                    subParamsController.setParamItem(menuData);
                    break;
                case "photo_format":
                    menuData.setTitleName(context.getResources().getString(R.string.x8_photo_format));
                    menuData.setParamKey("photo_format");
                    menuData.setOptions(new ArrayList<>());
                    for (String option : photoFormatValues) {
                        menuData.getOptions().add(option);
                    }
                    menuData.getOptions().add(0, context.getResources().getString(R.string.x8_photo_format));
                    menuData.setParamValue(paramValues.get("photo_format"));
                    subParamsController.setParamItem(menuData);
                    break;
                case "video_quality":
                    menuData.setTitleName(context.getResources().getString(R.string.x8_record_quality));
                    String[] qualitys = context.getResources().getStringArray(R.array.x8_record_quality_array);
                    menuData.setParamKey("video_quality");
                    menuData.setOptions(new ArrayList<>());
                    for (String option : qualitys) {
                        menuData.getOptions().add(option);
                    }
                    menuData.getOptions().add(0, context.getResources().getString(R.string.x8_record_quality));
                    menuData.setParamValue(paramValues.get("video_quality"));
                    subParamsController.setParamItem(menuData);
                    break;
                case "system_type":
                    menuData.setTitleName(context.getResources().getString(R.string.x8_video_type));
                    String[] types = context.getResources().getStringArray(R.array.x8_system_type_array);
                    menuData.setParamKey("system_type");
                    menuData.setOptions(new ArrayList<>());
                    for (String option : types) {
                        menuData.getOptions().add(option);
                    }
                    menuData.getOptions().add(0, context.getResources().getString(R.string.x8_video_type));
                    menuData.setParamValue(paramValues.get("system_type"));
                    subParamsController.setParamItem(menuData);
                    break;
                case "video_resolution":
                    menuData.setTitleName(context.getResources().getString(R.string.x8_video_resolution));
                    menuData.setParamKey("video_resolution");
                    menuData.setOptions(new ArrayList<>());
                    for (String option : videoResolutionValues) {
                        menuData.getOptions().add(option);
                    }
                    menuData.getOptions().add(0, context.getResources().getString(R.string.x8_video_resolution));
                    // Uses populateMenuOptions, so the stored tokens keep their P suffix, unlike
                    // the first branch.
                    populateMenuOptions(menuData.getOptions(), menuData.getOptionMap());
                    menuData.setParamValue(paramValues.get("video_resolution"));
                    subParamsController.setParamItem(menuData);
                    break;
                case "record_mode":
                    String[] records = context.getResources().getStringArray(R.array.x8_timelapse_record_array);
                    menuData.setOptions(new ArrayList<>());
                    for (String option : records) {
                        menuData.getOptions().add(option);
                    }
                    menuData.getOptions().add(0, context.getResources().getString(R.string.x8_record_mode));
                    populateMenuOptions(menuData.getOptions(), menuData.getOptionMap());
                    menuData.setParamKey("record_mode");
                    menuData.setParamValue(paramValues.get("record_mode"));
                    menuData.setTitleName(context.getResources().getString(R.string.x8_record_mode));
                    subParamsController.setParamItem(menuData);
                    break;
                case "capture_mode":
                    String[] captures = context.getResources().getStringArray(R.array.x8_timelapse_capture_array);
                    menuData.setOptions(new ArrayList<>());
                    for (String option : captures) {
                        menuData.getOptions().add(option);
                    }
                    menuData.getOptions().add(0, context.getResources().getString(R.string.x8_photo_mode));
                    populateMenuOptions(menuData.getOptions(), menuData.getOptionMap());
                    menuData.setParamKey("capture_mode");
                    menuData.setParamValue(paramValues.get("capture_mode"));
                    menuData.setTitleName(context.getResources().getString(R.string.x8_photo_mode));
                    subParamsController.setParamItem(menuData);
                    break;
                case "metering_mode":
                    menuData.setTitleName(context.getResources().getString(R.string.x8_camera_metering));
                    menuData.setParamKey("metering_mode");
                    menuData.setOptions(new ArrayList<>());
                    for (String option : meteringValues) {
                        menuData.getOptions().add(option);
                    }
                    menuData.getOptions().add(0, context.getResources().getString(R.string.x8_camera_metering));
                    menuData.setParamValue(paramValues.get("metering_mode"));
                    subParamsController.setParamItem(menuData);
                    break;
                // No menu is built and setParamItem is not called, so the sub controller is shown
                // with the item it last received.
                case "auto_low_light":

                    break;
                case "awb":
                    menuData.setTitleName(context.getResources().getString(R.string.x8_camera_awb));
                    menuData.setParamKey("awb");
                    menuData.setOptions(new ArrayList<>());
                    for (String option : awbValues) {
                        menuData.getOptions().add(option);
                    }
                    menuData.getOptions().add(0, context.getResources().getString(R.string.x8_camera_awb));
                    menuData.setParamValue(paramValues.get("awb"));
                    subParamsController.setParamItem(menuData);
                    break;
                case "camera_style":
                    menuData.setTitleName(context.getResources().getString(R.string.x8_camera_style));
                    String[] styles = context.getResources().getStringArray(R.array.x8_photo_style_array);
                    menuData.setParamKey("camera_style");
                    menuData.setOptions(new ArrayList<>());
                    menuData.getOptions().add(0, menuData.getTitleName());
                    for (String option : styles) {
                        menuData.getOptions().add(option);
                    }
                    // Same two-entry map as in the first branch, so onParamChanged can read
                    // saturation and contrast by position.
                    LinkedHashMap<String, String> map = new LinkedHashMap<>();
                    map.put("saturation", paramValues.get("saturation"));
                    map.put("contrast", paramValues.get("contrast"));
                    menuData.setOptionMap(map);
                    subParamsController.setParamItem(menuData);
                    break;
                default:
                    // Thrown before the swap below, so the main list stays visible.
                    throw new IllegalStateException("Unexpected value: " + key);
            }
        }
        // Runs for every key that did not throw, including ones that built no menu.
        mainPanel.hideView();
        subParamsController.showView();
    }


    /**
     * Stores a full set of values from a camera acknowledgement, redraws the main controller and
     * sets active back to true. A null result skips the storing but still redraws and still sets
     * active.
     */
    public void updateFromCameraParams(AckCameraCurrentParameters result) {
        if (result != null) {
            paramValues.put("photo_format", CameraCommands.valueAt(photoFormatValues, result.getCameraPhotoFormat()));
            paramValues.put("photo_size", CameraCommands.valueAt(photoSizeValues, result.getCameraPhotoSize()));
            paramValues.put("awb", CameraCommands.valueAt(awbValues, result.getCameraImageWb()));
            paramValues.put("digital_effect", CameraCommands.valueAt(digitalEffectValues, result.getCameraImageColor()));
            paramValues.put("video_quality", CameraCommands.valueAt(recordQualityValues, result.getCameraVideoQuality()));
            paramValues.put("video_encode", CameraCommands.valueAt(videoEncodeValues, result.getCameraVideoEncode()));
            paramValues.put("metering_mode", CameraCommands.labelForIndex(meteringValues, result.getCameraImageMeter()));
            // Shares the capture mapping with applyCurrentCameraParams, so both paths store
            // identical labels.
            putCaptureMode(result);
            // record_mode is always written: codes 33 and 38 pick their own strings, and any other
            // code falls back to x8_timelapse_record_0. It is stored as the first token, like the
            // menu labels.
            if (result.getCameraMode() == 33) {
                paramValues.put("record_mode", getStringById(R.string.x8_timelapse_record_2).split("\\s+")[0]);
            } else if (result.getCameraMode() == 38) {
                paramValues.put("record_mode", getStringById(R.string.x8_timelapse_record_8).split("\\s+")[0]);
            } else {
                paramValues.put("record_mode", getStringById(R.string.x8_timelapse_record_0).split("\\s+")[0]);
            }
            // Resolution codes map to array positions: 8 to 15 give indices 0 to 7, 20 and 21 give
            // 8 and 9, 0 and 1 give 10 and 11, and 22 gives 12. For example code 11 stores
            // videoResolutionValues[3]. Any other code keeps the old value, and the whole entry is
            // stored, not a token.
            if (result.getCameraVideoResolution() == 8) {
                paramValues.put("video_resolution", videoResolutionValues[0]);
            } else if (result.getCameraVideoResolution() == 9) {
                paramValues.put("video_resolution", videoResolutionValues[1]);
            } else if (result.getCameraVideoResolution() == 10) {
                paramValues.put("video_resolution", videoResolutionValues[2]);
            } else if (result.getCameraVideoResolution() == 11) {
                paramValues.put("video_resolution", videoResolutionValues[3]);
            } else if (result.getCameraVideoResolution() == 12) {
                paramValues.put("video_resolution", videoResolutionValues[4]);
            } else if (result.getCameraVideoResolution() == 13) {
                paramValues.put("video_resolution", videoResolutionValues[5]);
            } else if (result.getCameraVideoResolution() == 14) {
                paramValues.put("video_resolution", videoResolutionValues[6]);
            } else if (result.getCameraVideoResolution() == 15) {
                paramValues.put("video_resolution", videoResolutionValues[7]);
            } else if (result.getCameraVideoResolution() == 20) {
                paramValues.put("video_resolution", videoResolutionValues[8]);
            } else if (result.getCameraVideoResolution() == 21) {
                paramValues.put("video_resolution", videoResolutionValues[9]);
            } else if (result.getCameraVideoResolution() == 0) {
                paramValues.put("video_resolution", videoResolutionValues[10]);
            } else if (result.getCameraVideoResolution() == 1) {
                paramValues.put("video_resolution", videoResolutionValues[11]);
            } else if (result.getCameraVideoResolution() == 22) {
                paramValues.put("video_resolution", videoResolutionValues[12]);
            }
        }
        // mainPanel is null until bindView, so an acknowledgement that arrives earlier only fills
        // the map.
        if (mainPanel != null) {
            mainPanel.updateParams(CameraSettings.captureMode, paramValues);
        }
        active = true;
    }

    /**
     * Redraws from the stored values and returns to the main list, hiding any sub-menu; bindView
     * must have run first.
     */
    void refreshPanel() {
        if (mainPanel != null) {
            mainPanel.updateParams(CameraSettings.captureMode, paramValues);
        }
        mainPanel.showView();
        if (subParamsController != null){
            subParamsController.hideView();
        }
    }

    /**
     * A null argument is ignored, so once set the camera info stays. After that the first menu
     * branch runs only while the panel is inactive.
     */
    public void setCameraInfo(DroneCommands info) {
        if (info == null) return;
        this.cameraInfo = info;
    }

    /**
     * Reported to after each choice and handed to the sub controller when it is created; a null
     * listener only skips the onLand call in onParamChanged.
     */
    void setCallback(FlightModeListener listener) {
        this.callback = listener;
    }

}
