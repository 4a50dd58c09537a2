/*
 * Shows a camera settings panel that slides in and out, with three tab buttons that switch between
 * a parameters page, a mode page and an other-settings page. bindView inflates the three page
 * layouts, and initViews builds a controller for each one, so the two must run in that order. The
 * listener and command objects are handed on to every page. refreshMode asks the drone for the
 * current camera parameters and stores them in X8CameraParamsValue. It re-asks while the values
 * are out of range, then pushes them to the parameters and mode pages. setCommands must come
 * before refreshMode, and setSessionFacade before onShutterKey, because neither method null-checks
 * those fields.
 */
package com.briritor.app.x8s21.controls.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.briritor.app.x8s21.R;
import com.briritor.host.HostLogBack;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.midaro.mission.DroneCommands;
import app.midaro.mission.SessionFacade;

import app.aircraft.DroneManager;

import app.flow.FlightModeListener;
import app.flow.GroupedControlView;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;

import app.model3.AckCameraCurrentParameters;
import app.model3.AutoCameraStateADV;

public class CameraActions extends GroupedControlView implements View.OnClickListener {

    public enum CameraActionType {
        normal ,
        camera ,
        other  ,
        colours ,
        photosize ,
        videoresolution
    }

    private CameraParamPanel modeController;
    private View modeSettingView;
    private ImageView cameraSettingBtn;
    private ImageView otherSettingBtn;
    private ImageView recordSettingBtn;

    private View settingPanel;
    private View settingBlankArea;
    private CameraParamsPanel paramsController;
    private OtherSettingHolder otherSettingController;
    private View paramsSettingView;
    private View otherSettingView;

    private FlightModeListener settingsListener;
    private DroneCommands cameraParamsRequest;
    private SessionFacade shootModeSwitcher;

    /**
     * This is the page that switchPanel shows. setActionType(null) keeps it, and it goes back to
     * normal once a slide-out animation ends.
     */
    private CameraActionType currentPanel = CameraActionType.normal;

    /** The part that slides in and out horizontally. */
    private View target;
    private int itemCount;
    /** The slide distance, which is the content width; 0 until measured. */
    private int pageIndex;
    /** True while the panel is open. */
    private boolean contentReady;

    /**
     * This is the capture mode seen by the last updateCameraState call. It starts as takePhoto, so
     * a first call made in photo mode refreshes no page.
     */
    private CameraSettings.CaptureMode lastShootMode = CameraSettings.CaptureMode.takePhoto;

    public CameraActions(View rootView) {
        super(rootView);
    }

    // ==========================================
    // View Binding & Initialization
    // ==========================================
    @Override
    public void bindView(View rootView) {
        // contentView is an inherited field.
        contentView = rootView.findViewById(R.id.x8_camera_setting_layout);
        settingPanel = rootView.findViewById(R.id.x8_rl_main_camera_setting);
        settingBlankArea = rootView.findViewById(R.id.x8_rl_main_camera_setting_blank);
        target = rootView.findViewById(R.id.rl_main_camera_setting_content);

        // All three stubs are inflated right here, so every page layout exists before initViews
        // builds its controller from it.
        ViewStub otherSettingStub = (ViewStub) rootView.findViewById(R.id.stub_camera_other_setting);
        ViewStub paramsStub = (ViewStub) rootView.findViewById(R.id.stub_camera_iso_setting);
        ViewStub modeStub = (ViewStub) rootView.findViewById(R.id.stub_camera_mode_setting);

        cameraSettingBtn = rootView.findViewById(R.id.camera_setting_btn);
        recordSettingBtn = rootView.findViewById(R.id.record_setting_btn);
        otherSettingBtn = rootView.findViewById(R.id.other_setting_btn);
        settingBlankArea.setVisibility(View.VISIBLE);

        View inflatedOtherSetting = otherSettingStub.inflate();
        View inflatedParams = paramsStub.inflate();
        View inflatedMode = modeStub.inflate();

        // 赋值成员变量...
        if (otherSettingView == null) {
            // Only the other-settings page starts hidden; the parameters and mode pages keep the
            // visibility their layouts give them.
            otherSettingView = inflatedOtherSetting.findViewById(R.id.rl_main_camera_otherSetting_layout);
            otherSettingView.setVisibility(View.GONE);
        }
        if (paramsSettingView == null) {
            paramsSettingView = inflatedParams.findViewById(R.id.camera_params_setting);
        }
        if (modeSettingView == null) {
            modeSettingView = inflatedMode.findViewById(R.id.x8_mode_setting_layout);
        }
    }

    @Override
    public void initViews() {
        settingBlankArea.setOnClickListener(this);
        cameraSettingBtn.setOnClickListener(this);
        recordSettingBtn.setOnClickListener(this);
        otherSettingBtn.setOnClickListener(this);

        // The controllers wrap the views found in bindView. setCommands, switchPanel and
        // updateCameraState later use them without null checks.
        otherSettingController = new OtherSettingHolder(otherSettingView);
        paramsController = new CameraParamsPanel(paramsSettingView);
        modeController = new CameraParamPanel(modeSettingView);

        currentPanel = CameraActionType.normal;
        lastShootMode = CameraSettings.CaptureMode.takePhoto;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.x8_rl_main_camera_setting_blank) {
            // Tapping outside the content closes the panel and passes true through setBusyOverlay
            // to the listener's onArmChanged.
            setBusyOverlay(true);
        } else if (id == R.id.camera_setting_btn) {
            switchPanel(CameraActionType.normal);
        } else if (id == R.id.other_setting_btn) {
            switchPanel(CameraActionType.other);
        } else if (id == R.id.record_setting_btn) {
            switchPanel(CameraActionType.camera);
        }
    }

    /**
     * The method clears all three buttons and then selects exactly one. Each page shows its own
     * controller and hides the other two.
     */
    private void switchPanel(CameraActionType page) {
        currentPanel = page;

        // 统一管理按钮选中状态逻辑
        cameraSettingBtn.setSelected(false);
        otherSettingBtn.setSelected(false);
        recordSettingBtn.setSelected(false);

        if (currentPanel == CameraActionType.normal) {
            otherSettingController.hideView();
            paramsController.showView();
            modeController.hideView();
            cameraSettingBtn.setSelected(true);
        }else if(currentPanel == CameraActionType.camera){
            otherSettingController.hideView();
            paramsController.hideView();
            modeController.showView();
            recordSettingBtn.setSelected(true);
        }else if(currentPanel == CameraActionType.other){
            otherSettingController.showView();
            paramsController.hideView();
            modeController.hideView();
            otherSettingBtn.setSelected(true);
        }else if(currentPanel == CameraActionType.colours){
            // The colours, photosize and videoresolution pages all reuse the mode page, opening
            // one submenu on it and highlighting the record button.
            otherSettingController.hideView();
            paramsController.hideView();
            modeController.showView();
            modeController.showDigitalEffectMenu();
            recordSettingBtn.setSelected(true);
        } else if (currentPanel == CameraActionType.photosize) {
            otherSettingController.hideView();
            paramsController.hideView();
            modeController.showView();
            modeController.showPhotoSizeMenu();
            recordSettingBtn.setSelected(true);
        } else if (currentPanel == CameraActionType.videoresolution) {
            otherSettingController.hideView();
            paramsController.hideView();
            modeController.showView();
            modeController.showVideoResolutionMenu();
            recordSettingBtn.setSelected(true);
        }
    }


    /**
     * This counter is shared by every refreshMode call, and this class never resets it, so at most
     * five re-queries happen over the object's life.
     */
    private int retryCount = 0;
    /**
     * 辅助方法：检查参数是否无效
     */
    private boolean isParamsInvalid(AckCameraCurrentParameters p) {
        // Every value must fall inside its inclusive range: EV 0–18, ISO 0–6, shutter 0–47, colour
        // 0–6. For example, an EV of 19 makes the parameters invalid at once.
        boolean rangeOK = p.getCameraImageEv() >= 0 && p.getCameraImageEv() <= 18
                && p.getCameraImageIso() >= 0 && p.getCameraImageIso() <= 6
                && p.getCameraImageShutter() >= 0 && p.getCameraImageShutter() <= 47
                && p.getCameraImageColor() >= 0 && p.getCameraImageColor() <= 6;

        // 如果在正常范围内，则检查分辨率
        if (rangeOK) {
            // Once the ranges pass, a negative video resolution or photo size still marks the
            // parameters invalid. For example, a photo size of -1 returns true.
            return p.getCameraVideoResolution() < 0 || p.getCameraPhotoSize() < 0;
        }
        return true; // 范围不对，无效
    }

    /**
     * 辅助方法：更新 UI 面板
     */
    private void notifyParams(AckCameraCurrentParameters params) {
        // The null checks let this run before initViews has built the controllers.
        if (paramsController != null) {
            paramsController.updateFromParams(params);
        }
        if (modeController != null) {
            modeController.updateFromCameraParams(params);
        }
    }

    public void setSecondString(String value){
        if(paramsController!=null){
            paramsController.setEvValue(value);
        }
    }

    /**
     * The method makes the panel visible, shows the chosen page, and slides the content in from
     * the right by its own width, unless it is already open.
     */
    public void setActionType(CameraActionType defaultPage) {
        settingPanel.setVisibility(View.VISIBLE);

        if (defaultPage != null) {
            currentPanel = defaultPage;
        }
        switchPanel(currentPanel);

        if (!contentReady) {
            contentReady = true;
            // On the first opening the width is not yet measured. The content is made transparent
            // and the measure-and-animate step is posted to run after layout, so it does not flash
            // in place first.
            if (pageIndex == 0) {
                target.setAlpha(0);
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        target.setAlpha(1);
                        itemCount = settingPanel.getWidth();
                        pageIndex = target.getWidth();
                        // The animation goes from translationX = content width (fully off to the
                        // right) to 0, over 300 ms.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationX", pageIndex, 0);
                        animator.setDuration(300);
                        animator.start();
                    }
                });
            }else {
                ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationX", pageIndex, 0);
                animator.setDuration(300);
                animator.start();
            }
        }
    }

    /**
     * contentReady flips when an animation starts, so this returns true during a slide-in and
     * false as soon as a slide-out begins.
     */
    public boolean isShowing() {
        return contentReady;
    }

    /** The drone link came up or went down (setConnected): the three pages follow it. */
    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (otherSettingController != null) otherSettingController.onVisibilityChanged(visible);
        if (paramsController != null) paramsController.onVisibilityChanged(visible);
        if (modeController != null) modeController.onVisibilityChanged(visible);
    }

    /**
     * The method slides the content out to the right only if it is open. It notifies the listener
     * and hides the mode page even when the panel is already closed.
     */
    public void setBusyOverlay(final boolean isPriority) {
        if (contentReady) {
            contentReady = false;

            ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationX", 0, pageIndex);
            animator.setDuration(300);
            animator.start();

            // Hiding the panel and resetting the page waits until the slide-out finishes, so the
            // content stays visible while it moves.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    settingPanel.setVisibility(View.GONE);
                    currentPanel = CameraActionType.normal;
                }
            });
        }

        if (settingsListener != null) settingsListener.onArmChanged(isPriority);
        if (modeController != null) modeController.hideView();
    }



    /**
     * The method sets the record button icon from the global capture mode and passes the state to
     * the other-settings page. The other pages resync only when the mode has changed since the
     * last call.
     */
    public void updateCameraState(AutoCameraStateADV state) {

        if (CameraSettings.captureMode == CameraSettings.CaptureMode.takePhoto) {
            recordSettingBtn.setImageResource(R.drawable.x8_btn_photo_set_selector);
        } else if (CameraSettings.captureMode == CameraSettings.CaptureMode.record) {
            recordSettingBtn.setImageResource(R.drawable.x8_btn_record_set_selector);
        }
        otherSettingController.updateSdcardInfo(state);

        CameraSettings.CaptureMode currentMode = CameraSettings.captureMode;
        if (currentMode != lastShootMode) {
            lastShootMode = currentMode;
            if (paramsController != null) paramsController.syncTabWithCamera();
            if (modeController != null) modeController.refreshPanel();
            if (otherSettingController != null) otherSettingController.refreshSdcardText();
        }
    }


    public void onShutterKey() {
        HostLogBack.getInstance().writeLog("Robin  ====fiveKeyShootModeSwitch");
        // Without a link (status 0 or less) the mode is left unchanged. If the mode is switched,
        // setSessionFacade must have been called first.
        if (DroneManager.getInstance().getLinkStatus() <= 0) return;
        // The flag passed is true when the current capture mode is takePhoto.
        boolean newIsPhoto = CameraSettings.captureMode == CameraSettings.CaptureMode.takePhoto;
        shootModeSwitcher.configure(newIsPhoto, null);
    }



    public void setFirstString(String iso) {
        if (paramsController != null) paramsController.setIsoOption(iso);
    }

    /**
     * Pages receive the listener only if initViews has already built them. If this is called
     * earlier, only the field is set.
     */
    public void setCameraModeListener(FlightModeListener listener) {
        this.settingsListener = listener;

        if (otherSettingController != null) otherSettingController.setGridListener(settingsListener);
        if (paramsController != null) paramsController.setListener(settingsListener);
        if (modeController != null) modeController.setCallback(settingsListener);
    }

    /**
     * A null argument is ignored and keeps any earlier commands. The three controllers must exist,
     * so initViews has to run first.
     */
    public void setCommands(DroneCommands params) {
        if (params == null) return;

        this.cameraParamsRequest = params;

        paramsController.setCameraSender(cameraParamsRequest);
        modeController.setCameraInfo(cameraParamsRequest);
        otherSettingController.setCameraController(cameraParamsRequest);
    }

    public void setSessionFacade(SessionFacade shootModeController) {
        this.shootModeSwitcher = shootModeController;
    }

    public void resetCapture() {
        refreshMode();
    }

    /**
     * 查询并处理相机参数
     */
    public void refreshMode() {
        // A failed result is ignored. On success, the result is cast, stored globally and given to
        // the listener, even when it is out of range.
        cameraParamsRequest.requestSpeed(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object obj) {
                if (cmdResult.getSuccess()) {
                    AckCameraCurrentParameters params = (AckCameraCurrentParameters) obj;
                    X8CameraParamsValue.getInstance().setAckCameraCurrentParameters(params);

                    if (settingsListener != null) {
                        settingsListener.onStatusUpdate(params);
                    }


                    // 参数无效时重新查询，最多重试 5 次
                    if (isParamsInvalid(params)) {
                        // While retries remain, an invalid result starts a fresh query and skips
                        // the page update. Once five are used, an invalid result still reaches the
                        // pages.
                        if (retryCount < 5) {
                            retryCount++;
                            refreshMode();
                            return;
                        }
                    }
                    notifyParams(params);

                }
            }
        });
    }


}
