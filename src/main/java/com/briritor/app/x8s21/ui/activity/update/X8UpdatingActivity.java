/*
 * Drives a firmware update for the entries in UpdateRegistry through a SettingsFacade and shows
 * its progress and the outcome for each module. initData reads updating_key, binds the views,
 * creates the facade, and then either starts a fresh update or resumes one and queries its state.
 * initListeners registers the progress callback on that facade, so initData must already have run.
 * Progress callbacks only move the ring and percentage forward. A successful 100 with a module
 * list shows the result five seconds later, while a failure shows it at once. AppConfig.updating
 * is set when views are bound and cleared on destroy, on back and by the reconnect button.
 */
package com.briritor.app.x8s21.ui.activity.update;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.StatusBarUtil;
import app.util.FontUtils;

import com.briritor.app.x8s21.R;
import com.briritor.host.HostConstants;
import com.briritor.host.LocalFwEntity;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.widget.DownRoundProgress;

import app.locale.AppConfig;

import app.midaro.mission.SettingsFacade;

import app.event.EventMessage;

import java.util.List;

import app.playback.view.EventListener;

import app.aircraft.DroneManager;

import dispatch.DevicePoller;

import app.firmware.FirmwareInfo;

import org.greenrobot.eventbus.EventBus;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;

import app.update.UpdateRegistry;

public class X8UpdatingActivity extends BaseActivity {
    private boolean isUpdating;
    private DownRoundProgress progressView;
    private ImageView resultImage;
    private TextView updatingText;
    private TextView failureHint;
    private TextView warningText;
    private Button reconnectButton;

    private SettingsFacade updateManager;
    /**
     * Highest progress shown so far; lower values reported later are ignored so the ring never
     * moves backward.
     */
    private volatile int maxProgress;
    private TextView progressText;

    /**
     * Sorts modules by update result. "0" is a success: the module joins the success list and its
     * version is saved as local firmware. "1" is a failure and adds description_url to the failed
     * list. Any other value is skipped. Example: A with "0" and B with "1" and url u give B_u plus
     * the failed string, a newline, then A plus the first success string, shown with the error
     * image.
     */
    private void showUpdateResult(List<FirmwareInfo> inputList) {
        StringBuilder successBuilder = new StringBuilder();
        StringBuilder failedBuilder = new StringBuilder();
        if (null != inputList) {
            for (FirmwareInfo component : inputList) {
                if ("0".equalsIgnoreCase(component.getUpdateResult())) {
                    successBuilder.append(component.getDescription()).append("、");
                    HostConstants.saveLocalFirmware(new LocalFwEntity(component.getTypeId(), component.getModelId(), component.getSoftwareVer(), ""));
                }
                if ("1".equalsIgnoreCase(component.getUpdateResult())) {
                    failedBuilder.append(component.getDescription()).append("_").append(component.getUrl()).append("、");
                }
            }
        }
        // a failure is shown when any module failed or none succeeded
        boolean hasFailure = true;
        boolean successEmpty;
        if (!TextUtils.isEmpty(successBuilder.toString())) {
            // Drops the trailing 、 separator before adding the success suffix, so A、B、 becomes
            // A、B.
            successBuilder.deleteCharAt(successBuilder.length() - 1);
            String string = getString(R.string.x8_update_success1);
            successBuilder.append(string);
            successEmpty = false;
        } else {
            successEmpty = true;
        }
        if (!TextUtils.isEmpty(failedBuilder.toString())) {
            failedBuilder.deleteCharAt(failedBuilder.length() - 1);
            failedBuilder.append(getString(R.string.x8_update_failed));
        }
        StringBuilder message = new StringBuilder();
        if (!TextUtils.isEmpty(failedBuilder.toString())) {
            message.append(failedBuilder.toString()).append("\n");
        } else {
            // With no failed entries the outcome is a failure only if nothing succeeded either.
            // That is the case for a null or empty list, which leaves an empty message under the
            // error image.
            hasFailure = successEmpty;
        }
        if (!TextUtils.isEmpty(successBuilder.toString())) {
            message.append(successBuilder.toString());
        }
        if (hasFailure) {
            resultImage.setImageResource(R.drawable.x8s_update_error_4);
            failureHint.setVisibility(View.VISIBLE);
        } else {
            resultImage.setImageResource(R.drawable.x8_img_updating_success);
            failureHint.setVisibility(View.GONE);
        }
        if (hasFailure) {
            updatingText.setText(message.toString());
        } else {
            updatingText.setText(message.toString());
        }
        progressView.setProgress(100);
        // Posts the update event on the default EventBus after every result display, success or
        // failure.
        EventBus.getDefault().post(new EventMessage<String>("x8_update_event_key", ""));
    }

    void findViews() {
        progressView = (DownRoundProgress) findViewById(R.id.rpb_update_progress);
        resultImage = (ImageView) findViewById(R.id.img_update_result);
        updatingText = (TextView) findViewById(R.id.tv_updating);
        failureHint = (TextView) findViewById(R.id.x8_tv_update_failure_hint);
        warningText = (TextView) findViewById(R.id.tv_update_warnming);
        progressText = (TextView) findViewById(R.id.x8s_tv_updating_progress);
        reconnectButton = (Button) findViewById(R.id.btn_reconnect);
        // Marks an update as running as soon as the views are bound; onDestroy, back and the
        // reconnect button clear it again.
        AppConfig.updating = true;
        FontUtils.applyFont(getAssets(), warningText, updatingText);
    }

    @Override
    public void initListeners() {
        reconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reconnect button only becomes visible once a result has been displayed, so
                // tapping it leaves a finished screen.
                AppConfig.updating = false;
                finish();
            }
        });

        updateManager.setOnUpdateListener(new EventListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onUpdateProgress(boolean isSuccess, int progress, List<FirmwareInfo> inputList, String statusMsg) {
                if (isSuccess) {
                    // Only a success at 100 with a module list counts as finished. A 100 with a
                    // null list falls through and just draws the ring.
                    if (100 == progress && null != inputList) {
                        // The result is shown five seconds later, posted through the reconnect
                        // button so it runs on the UI thread.
                        reconnectButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing runs before showUpdateResult saves the modules that
                                // succeeded, so those saves are not wiped; all modules are queried
                                // again afterwards.
                                HostConstants.clearLocalFwEntitys();
                                // 重新拉取信息
                                DevicePoller.getInstance().queryAllModules();
                                reconnectButton.setVisibility(View.VISIBLE);
                                reconnectButton.setText(R.string.x8_update_success);
                                DroneManager.getInstance().getConnection().setUpgradeListener(null);
                                warningText.setVisibility(View.INVISIBLE);
                                progressText.setVisibility(View.GONE);
                                showUpdateResult(inputList);
                                resultImage.setVisibility(View.VISIBLE);

                            }
                        }, 5000L);
                    } else {
                        // Equal values are accepted: 40 then 35 keeps 40 on screen, while 40 then
                        // 40 redraws 40%.
                        if (progress >= maxProgress) {
                            maxProgress = progress;
                            progressView.setProgress(progress);
                            progressText.setText(progress + "%");
                        }

                        // A null status message falls back to the generic hint; otherwise the
                        // message is formatted into the updating string.
                        String msg = null == statusMsg ? getString(R.string.x8_update_hint_one) : String.format(getString(R.string.x8_updating), statusMsg);
                        updatingText.setText(msg);
                        // If a reconnect button is still showing from an earlier result, resumed
                        // progress hides it and restores the warning text.
                        if (reconnectButton.getVisibility() == View.VISIBLE) {
                            reconnectButton.setVisibility(View.GONE);
                            warningText.setText(getString(R.string.x8_update_warning));
                        }
                    }
                } else {
                    // Failure: the result is shown at once with the reconnect button, and the
                    // warning and percentage are hidden.
                    reconnectButton.setVisibility(View.VISIBLE);
                    reconnectButton.setText(R.string.x8_update_connect);
                    resultImage.setVisibility(View.VISIBLE);
                    warningText.setVisibility(View.INVISIBLE);
                    progressText.setVisibility(View.GONE);
                    showUpdateResult(inputList);
                    // If showUpdateResult left an empty message, as it does for a null list, the
                    // status message is shown instead.
                    if (updatingText.getText().equals(""))
                        updatingText.setText(statusMsg);
                }

            }
        });
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            isUpdating = intent.getBooleanExtra("updating_key", false);
        }
        findViews();
        updateManager = new SettingsFacade(this);
        // updating_key false, or a missing intent, starts a fresh update; true resumes the running
        // one and asks for its current state.
        if (!isUpdating) {
            updateManager.startUpdate(UpdateRegistry.getFirmwareInfos());
        } else {
            updateManager.resumeUpdate(UpdateRegistry.getFirmwareInfos());
            updateManager.checkUpdateState(new ResultCallback2() {
                @Override
                public void onResult(CmdResult result, Object value) {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the facade and clears the connection's status listener, so this screen is
        // detached from both once destroyed.
        updateManager.release();
        AppConfig.updating = false;
        DroneManager.getInstance().getConnection().setStatusListener(null);
    }

    @Override
    protected void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtil.setStatusBarLightMode(this);
    }


    @Override
    protected int getContentViewLayoutId() {
        return R.layout.x8s21_activity_updating;
    }

    /**
     * With no call to super, back keeps the activity open and only clears AppConfig.updating.
     */
    @Override
    public void onBackPressed() {
        // back is not allowed to leave the screen while updating
        AppConfig.updating = false;
    }
}
