/*
 * Runs a firmware upgrade through SettingsFacade and shows its progress, then a result for each
 * item. initData reads updating_key, binds views and builds the presenter, then either starts a
 * new upgrade or resumes one once checkUpdating answers. initListeners uses that presenter, so it
 * must run after initData. Progress arrives through the EventListener: 100 with results ends the
 * run after a delay, other values move the ring, and a failed notification shows the result at
 * once. Global updating flags are set in bindViews and cleared on reconnect, back and destroy.
 */
package com.briritor.app.x8s.ui.activity.update;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.midaro.mission.SettingsFacade;
import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.device.MissionStateController;
import app.locale.AppConfig;
import app.playback.view.EventListener;
import app.util.FontUtils;
import app.util.StatusBarUtil;

import com.briritor.app.x8s.R;
import com.briritor.host.HostConstants;
import com.briritor.host.LocalFwEntity;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.widget.DownRoundProgress;

import dispatch.DevicePoller;

import event.EventMessage;

import java.util.List;

import r8.c_2;

import app.firmware.FirmwareInfo;

import upgrade.UpdateRegistry;

/**
 * 类描述：
 * 升级中和升级结果页面的功能界面
 */
public class X8UpdatingActivity extends BaseActivity {

    private DownRoundProgress progressBar;
    private ImageView resultImage;
    private TextView updatingText;
    private SettingsFacade presenter;
    private TextView failureHint;
    private Button reconnectButton;
    private boolean updatingFromIntent;
    private TextView warningText;

    private TextView progressText;

    /**
     * Highest progress seen so far, which keeps the ring from moving backwards when a lower value
     * arrives later.
     */
    private volatile int lastProgress;

    // 显示升级完成的结果
    private void showUpdateResult(List<FirmwareInfo> results) {
        StringBuffer successResult = new StringBuffer();
        StringBuffer failResult = new StringBuffer();
        if (results != null) {
            for (FirmwareInfo data : results) {
                if ("0".equalsIgnoreCase(data.getUpdateResult())) {
                    successResult.append(data.getDescription() + "、");
                    HostConstants.saveLocalFirmware(new LocalFwEntity(data.getTypeId(), data.getModelId(), data.getSoftwareVer(), ""));
                }
                if ("1".equalsIgnoreCase(data.getUpdateResult())) {
                    failResult.append(data.getDescription() + "_" + data.getUrl() + "、");
                }
            }
        }
        // someFailed ends true when any item failed or none succeeded. Example: one "0" and no "1"
        // makes allMatch false and leaves failResult empty, so someFailed becomes false and the
        // success image shows. A single "1" keeps it true.
        boolean allMatch = true;
        boolean someFailed = true;

        if (!TextUtils.isEmpty(successResult.toString())) {
            successResult.deleteCharAt(successResult.length() - 1);
            successResult.append(getString(R.string.x8_update_success1));
            allMatch = false;
        }

        if (!TextUtils.isEmpty(failResult.toString())) {
            failResult.deleteCharAt(failResult.length() - 1);
            failResult.append(getString(R.string.x8_update_failed));
        }
        // Failures come first, on their own line, then the successes.
        StringBuilder fw = new StringBuilder();
        if (!TextUtils.isEmpty(failResult.toString())) {
            fw.append(failResult.toString() + "\n");
        } else {
            // 没有成功项时也按失败显示
            someFailed = allMatch;
        }

        if (!TextUtils.isEmpty(successResult.toString())) {
            fw.append(successResult.toString());
        }



        if (someFailed) {
            resultImage.setImageResource(R.drawable.x8s_update_error_4);
            failureHint.setVisibility(View.VISIBLE);
        } else {
            resultImage.setImageResource(R.drawable.x8_img_updating_success);
            failureHint.setVisibility(View.GONE);
        }

        if (someFailed) {
            updatingText.setText(fw.toString());
        } else {
            updatingText.setText(fw.toString());
        }

        // The ring is forced to full whatever the last reported progress was. Then an EventMessage
        // keyed x8_update_event_key with an empty string is sent.
        progressBar.setProgress(100);
        c_2.c().i(new EventMessage<String>("x8_update_event_key", ""));
    }

    void bindViews() {
        // Both flags mark an upgrade as running for other code. onBackPressed, the reconnect
        // button and onDestroy set the mission flag back to false.
        AppConfig.firmwareUpdating = true;
        MissionStateController.updating = true;//更新开始设置标识位

        progressBar = (DownRoundProgress) findViewById(R.id.rpb_update_progress);
        resultImage = (ImageView) findViewById(R.id.img_update_result);
        updatingText = (TextView) findViewById(R.id.tv_updating);
        failureHint = (TextView) findViewById(R.id.x8_tv_update_failure_hint);
        warningText = (TextView) findViewById(R.id.tv_update_warnming);
        progressText = (TextView) findViewById(R.id.x8s_tv_updating_progress);
        reconnectButton = (Button) findViewById(R.id.btn_reconnect);
        FontUtils.applyTypeface(getAssets(), warningText, updatingText);
    }

    @Override
    public void initListeners() {

        reconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MissionStateController.updating = false;
                finish();
            }
        });

        // notifyEvent true carries progress in eventId, with 100 plus results meaning done. false
        // reports a failure.
        presenter.setOnUpdateListener(new EventListener() {
            @Override
            public void onUpdate(boolean notifyEvent, int eventId, List<FirmwareInfo> results, String data) {

                if (notifyEvent) {
                    // 升级完成，延迟显示结果
                    if (100 == eventId && results != null) {
                        // Waits 5000 ms before showing the result. It then clears the local
                        // firmware entities, resets the device poller, drops the drone update
                        // listener and shows the button with the success label.
                        reconnectButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HostConstants.clearLocalFwEntitys();
                                DevicePoller.getInstance().reset();
                                reconnectButton.setVisibility(View.VISIBLE);
                                reconnectButton.setText(R.string.x8_update_success);
                                DroneManager.getInstance().getStateManager().setUpdateListener(null);
                                warningText.setVisibility(View.INVISIBLE);
                                progressText.setVisibility(View.GONE);
                                showUpdateResult(results);
                                resultImage.setVisibility(View.VISIBLE);

                            }
                        }, 5000);

                    } else {
                        // Equal values still pass; the percent label below is set even when a
                        // lower value is skipped here.
                        if (eventId >= lastProgress) {
                            lastProgress = eventId;
                            progressBar.setProgress(eventId);
                        }
                        String updateTip;
                        if (data == null) {
                            updateTip = getString(R.string.x8_update_hint_one);
                        } else {
                            updateTip = String.format(getString(R.string.x8_updating), data);
                        }
                        updatingText.setText(updateTip);
                        progressText.setText(eventId + "%");
                        // A progress event after the button became visible hides it again and
                        // restores the warning text.
                        if (reconnectButton.getVisibility() == View.VISIBLE) {
                            reconnectButton.setVisibility(View.GONE);
                            warningText.setText(getString(R.string.x8_update_warning));
                        }
                    }
                } else {
                    // 连接失败
                    reconnectButton.setVisibility(View.VISIBLE);
                    reconnectButton.setText(R.string.x8_update_connect);
                    resultImage.setVisibility(View.VISIBLE);
                    warningText.setVisibility(View.INVISIBLE);
                    progressText.setVisibility(View.GONE);
                    // Runs after showUpdateResult, so the check below sees the text that call just
                    // set.
                    showUpdateResult(results);
                    if (updatingText.getText().equals("")) {
                        updatingText.setText(data);
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            updatingFromIntent = intent.getBooleanExtra("updating_key", false);
        }
        bindViews();
        presenter = new SettingsFacade(this);

        // false starts a fresh upgrade with the registry items. true first calls checkUpdating and
        // resumes in its callback, whatever the CmdResult.
        if (!updatingFromIntent) {

            presenter.startUpdate(UpdateRegistry.getUpdateItems());
        } else {
            presenter.checkUpdating(new ResultCallback2() {
                @Override
                public void onResult(CmdResult cmdResult, Object o) {
                    presenter.resumeUpdate(UpdateRegistry.getUpdateItems());
                }

            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter, clears the updating flag and the drone status listener, whether
        // or not the upgrade finished.
        presenter.release();
        MissionStateController.updating = false;

        (DroneManager.getInstance().getStateManager()).setStatusListener(null);

    }

    @Override
    protected void initWindow() {
        // Same fullscreen, keep-screen-on window setup as the detail screen, applied before the
        // layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtil.setStatusBarLightMode(this);
    }

    @Override
    public void onBackPressed() {
        MissionStateController.updating = false;

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.x8_activity_updating;
    }

}
