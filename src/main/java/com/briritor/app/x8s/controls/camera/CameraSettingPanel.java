package com.briritor.app.x8s.controls.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.briritor.app.x8s.R;
import com.briritor.host.HostLogBack;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.midaro.mission.DroneCommands;
import app.midaro.mission.SessionFacade;

import app.aircraft.DroneManager;

import app.base2.CameraCallback;
import app.base2.ChildrenToggleView;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;

import app.model3.AckCameraCurrentParameters;
import app.model3.AutoCameraStateADV;

/**
 * Camera settings side panel with three tabs. currentPanel decides which sub-view is shown, and
 * only one of the three sub-views is visible at a time.
 */
public class CameraSettingPanel extends ChildrenToggleView implements View.OnClickListener {

    public enum PanelPage {
        normal ,
        camera ,
        other  ,
        colours ,
        photosize ,
        videoresolution
    }

    private CameraParamsPanel2 modeController;
    private View modeSettingView;
    private ImageView cameraSettingBtn;
    private ImageView otherSettingBtn;
    private ImageView recordSettingBtn;

    private View settingPanel;
    private View settingBlankArea;
    private CameraParamsPanel paramsController;
    private CameraOtherSettingView otherSettingController;
    private View paramsSettingView;
    private View otherSettingView;

    private CameraCallback settingsListener;
    private DroneCommands cameraParamsRequest;
    private SessionFacade shootModeSwitcher;

    private PanelPage currentPanel = PanelPage.normal;

    private CameraConfig.CaptureMode lastShootMode = CameraConfig.CaptureMode.takePhoto;

    public CameraSettingPanel(View rootView) {
        super(rootView);
    }

    // ==========================================
    // View Binding & Initialization
    // ==========================================
    @Override
    public void bindView(View rootView) {
        // contentView and target are inherited fields. target is the part that slides in and out
        // horizontally.
        contentView = rootView.findViewById(R.id.x8_camera_setting_layout);
        settingPanel = rootView.findViewById(R.id.x8_rl_main_camera_setting);
        settingBlankArea = rootView.findViewById(R.id.x8_rl_main_camera_setting_blank);
        target = rootView.findViewById(R.id.rl_main_camera_setting_content);

        ViewStub otherSettingStub = (ViewStub) rootView.findViewById(R.id.stub_camera_other_setting);
        ViewStub paramsStub = (ViewStub) rootView.findViewById(R.id.stub_camera_iso_setting);
        ViewStub modeStub = (ViewStub) rootView.findViewById(R.id.stub_camera_mode_setting);

        cameraSettingBtn = rootView.findViewById(R.id.camera_setting_btn);
        recordSettingBtn = rootView.findViewById(R.id.record_setting_btn);
        otherSettingBtn = rootView.findViewById(R.id.other_setting_btn);
        settingBlankArea.setVisibility(View.VISIBLE);

        // A ViewStub can be inflated only once, after which it leaves the hierarchy. bindView must
        // therefore run a single time per root view.
        View inflatedOtherSetting = otherSettingStub.inflate();
        View inflatedParams = paramsStub.inflate();
        View inflatedMode = modeStub.inflate();

        // 赋值成员变量...
        if (otherSettingView == null) {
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

        // The controllers wrap views found in bindView, so bindView must run before initViews.
        otherSettingController = new CameraOtherSettingView(otherSettingView);
        paramsController = new CameraParamsPanel(paramsSettingView);
        modeController = new CameraParamsPanel2(modeSettingView);

        currentPanel = PanelPage.normal;
        lastShootMode = CameraConfig.CaptureMode.takePhoto;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (paramsController != null) paramsController.onWindowFocusChanged(hasFocus);
        if (modeController != null) modeController.onWindowFocusChanged(hasFocus);
        if (otherSettingController != null) otherSettingController.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.x8_rl_main_camera_setting_blank) {
            hideSettingPanel(true);
        } else if (id == R.id.camera_setting_btn) {
            switchPanel(PanelPage.normal);
        } else if (id == R.id.other_setting_btn) {
            switchPanel(PanelPage.other);
        } else if (id == R.id.record_setting_btn) {
            switchPanel(PanelPage.camera);
        }
    }

    /**
     * All three tab buttons are cleared first so exactly one ends up selected. colours, photosize
     * and videoresolution all open the mode view on a sub-page and highlight the record button.
     */
    private void switchPanel(PanelPage page) {
        currentPanel = page;

        // 统一管理按钮选中状态逻辑
        cameraSettingBtn.setSelected(false);
        otherSettingBtn.setSelected(false);
        recordSettingBtn.setSelected(false);

        if (currentPanel == PanelPage.normal) {
            otherSettingController.hideView();
            paramsController.showView();
            modeController.hideView();
            cameraSettingBtn.setSelected(true);
        }else if(currentPanel == PanelPage.camera){
            otherSettingController.hideView();
            paramsController.hideView();
            modeController.showView();
            recordSettingBtn.setSelected(true);
        }else if(currentPanel == PanelPage.other){
            otherSettingController.showView();
            paramsController.hideView();
            modeController.hideView();
            otherSettingBtn.setSelected(true);
        }else if(currentPanel == PanelPage.colours){
            otherSettingController.hideView();
            paramsController.hideView();
            modeController.showView();
            modeController.showDigitalEffect();
            recordSettingBtn.setSelected(true);
        } else if (currentPanel == PanelPage.photosize) {
            otherSettingController.hideView();
            paramsController.hideView();
            modeController.showView();
            modeController.showPhotoSize();
            recordSettingBtn.setSelected(true);
        } else if (currentPanel == PanelPage.videoresolution) {
            otherSettingController.hideView();
            paramsController.hideView();
            modeController.showView();
            modeController.showVideoResolution();
            recordSettingBtn.setSelected(true);
        }
    }


    /**
     * Only the retry branch changes this, and it only increments. The five retries are therefore
     * shared by every query this panel makes.
     */
    private int retryCount = 0;
    /**
     * 辅助方法：检查参数是否无效
     */
    private boolean isParamsInvalid(AckCameraCurrentParameters p) {
        boolean rangeOK = p.getCameraImageEv() >= 0 && p.getCameraImageEv() <= 18
                && p.getCameraImageIso() >= 0 && p.getCameraImageIso() <= 6
                && p.getCameraImageShutter() >= 0 && p.getCameraImageShutter() <= 47
                && p.getCameraImageColor() >= 0 && p.getCameraImageColor() <= 6;

        // 如果在正常范围内，则检查分辨率
        if (rangeOK) {
            return p.getCameraVideoResolution() < 0 && p.getCameraPhotoSize() < 0;
        }
        return true; // 范围不对，无效
    }

    /**
     * 辅助方法：更新 UI 面板
     */
    private void notifyParams(AckCameraCurrentParameters params) {
        if (paramsController != null) {
            paramsController.updateFromParameters(params);
        }
        if (modeController != null) {
            modeController.updateParams(params);
        }
    }

    public void setParamValue(String value){
        if(paramsController!=null){
            paramsController.setEvValue(value);
        }
    }

    /**
     * A null page reopens the last page. hideSettingPanel resets it to normal once its animation
     * ends.
     */
    public void showSettingPanel(PanelPage defaultPage) {
        settingPanel.setVisibility(View.VISIBLE);

        if (defaultPage != null) {
            currentPanel = defaultPage;
        }
        switchPanel(currentPanel);

        // contentReady blocks a second slide-in while the panel is already open.
        if (!contentReady) {
            contentReady = true;
            // pageIndex holds the slide distance, which is the content width. While it is 0 the
            // width is unknown, so the content stays transparent until the posted runnable runs
            // after layout.
            if (pageIndex == 0) {
                target.setAlpha(0);
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        target.setAlpha(1);
                        itemCount = settingPanel.getWidth();
                        pageIndex = target.getWidth();
                        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationX", pageIndex, 0);
                        animator.setDuration(300);
                        animator.start();
                    }
                });
            }else {
                // Later opens reuse the width measured on the first open.
                ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationX", pageIndex, 0);
                animator.setDuration(300);
                animator.start();
            }
        }
    }

    public void hideSettingPanel(final boolean isPriority) {
        if (contentReady) {
            contentReady = false;

            // Slides the content right by its own width. The listener is added after start() and
            // still receives the end, because the animation finishes on later frames.
            ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationX", 0, pageIndex);
            animator.setDuration(300);
            animator.start();

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    settingPanel.setVisibility(View.GONE);
                    currentPanel = PanelPage.normal;
                }
            });
        }

        // These two calls run even when the panel was already hidden.
        if (settingsListener != null) settingsListener.onEnabledChanged(isPriority);
        if (modeController != null) modeController.hideView();
    }



    public void updateCameraState(AutoCameraStateADV state) {

        // The record tab icon follows the global capture mode. The sub-panels are refreshed only
        // when that mode differs from the one last seen here.
        if (CameraConfig.captureMode == CameraConfig.CaptureMode.takePhoto) {
            recordSettingBtn.setImageResource(R.drawable.x8_btn_photo_set_selector);
        } else if (CameraConfig.captureMode == CameraConfig.CaptureMode.record) {
            recordSettingBtn.setImageResource(R.drawable.x8_btn_record_set_selector);
        }
        otherSettingController.updateCapacity(state);

        CameraConfig.CaptureMode currentMode = CameraConfig.captureMode;
        if (currentMode != lastShootMode) {
            lastShootMode = currentMode;
            if (paramsController != null) paramsController.syncTabSelection();
            if (modeController != null) modeController.refreshParams();
            if (otherSettingController != null) otherSettingController.refreshFreeSpace();
        }
    }


    public void switchShootModeByFiveKey() {
        HostLogBack.getInstance().writeLog("Robin  ====fiveKeyShootModeSwitch");
        // A status value of 0 or less leaves the mode unchanged. If the mode is switched,
        // setShootModeController must have been called first.
        if (DroneManager.getInstance().getStatus().getValue() <= 0) return;
        // This is true when the current mode is takePhoto, and it is passed on unchanged.
        boolean newIsPhoto = CameraConfig.captureMode == CameraConfig.CaptureMode.takePhoto;
        shootModeSwitcher.configure(newIsPhoto, null);
    }



    public void setParamTip(String iso) {
        if (paramsController != null) paramsController.setIsoValue(iso);
    }

    /**
     * The listener is stored and handed to whichever controllers exist now. initViews does not
     * pass it on, so call this after initViews.
     */
    public void setSettingsListener(CameraCallback listener) {
        this.settingsListener = listener;

        if (otherSettingController != null) otherSettingController.setListener(settingsListener);
        if (paramsController != null) paramsController.setCallback(settingsListener);
        if (modeController != null) modeController.setListener( settingsListener);
    }

    /**
     * A null argument is ignored. Otherwise initViews must have run, because all three controllers
     * are dereferenced here.
     */
    public void setCameraParams(DroneCommands params) {
        if (params == null) return;

        this.cameraParamsRequest = params;

        paramsController.setCommandSender(cameraParamsRequest);
        modeController.setCameraModel(cameraParamsRequest);
        otherSettingController.setPresenter( cameraParamsRequest);
    }

    public void setShootModeController(SessionFacade shootModeController) {
        this.shootModeSwitcher = shootModeController;
    }

    public void refreshCameraParams() {
        queryCameraParams();
    }

    /**
     * 查询并处理相机参数
     */
    public void queryCameraParams() {
        // Requires setCameraParams first. A failed result is dropped without a retry. The listener
        // and the shared X8CameraParamsValue get every successful response, even an invalid one.
        // The panels get it only once it is valid or the retries are used up.
        cameraParamsRequest.requestSpeed(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object obj) {
                if (cmdResult.getSuccess()) {
                    AckCameraCurrentParameters params = (AckCameraCurrentParameters) obj;
                    X8CameraParamsValue.getInstance().setAckCameraCurrentParameters(params);

                    if (settingsListener != null) {
                        settingsListener.onItemSelected(params);
                    }


                    // 参数无效时重新查询，最多重试 5 次
                    if (isParamsInvalid(params)) {
                        if (retryCount < 5) {
                            retryCount++;
                            // The new request replaces this response, which is not shown in the
                            // panels.
                            queryCameraParams();
                            return;
                        }
                    }
                    notifyParams(params);

                }
            }
        });
    }


}
