/*
 * Updates one module through a SettingsFacade and shows its progress and result. The module is a
 * FirmwareInfo built in initData with the description X8SE2022-RCRelay and fixed model and type
 * ids. Unlike X8UpdatingActivity it always starts a fresh update and never resumes one. initData
 * binds the views, which marks AppConfig.updating, and creates the facade that initListeners
 * subscribes to, so initData has to run first. Progress only moves forward. A success at 100 with
 * a module list shows the result after five seconds, and a failure shows it immediately.
 */
package com.briritor.app.x8s21.ui.activity.update;

import android.annotation.SuppressLint;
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

import java.util.ArrayList;
import java.util.List;

import app.playback.view.EventListener;

import app.aircraft.DroneManager;

import dispatch.DevicePoller;

import app.firmware.FirmwareInfo;

import org.greenrobot.eventbus.EventBus;

public class X8UpdatingRCRelayActivity extends BaseActivity {

    private DownRoundProgress progressView;
    private ImageView resultImage;
    private TextView updatingText;
    private TextView failureHint;
    private TextView warningText;
    private Button reconnectButton;

    private SettingsFacade updateManager;
    /**
     * Largest percentage drawn so far; a smaller value reported later is ignored, so the display
     * never goes back.
     */
    private volatile int maxProgress;
    private TextView progressText;

    /**
     * Splits the reported modules by result: "0" adds the description to the success text and
     * saves its version locally, "1" adds description_url to the failed text, and other values are
     * ignored. For the single relay entry, a "0" yields X8SE2022-RCRelay plus the first success
     * string with the success image; a "1" with url u yields X8SE2022-RCRelay_u plus the failed
     * string and the error image.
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
            // Removes the trailing 、 left by the loop before the suffix is added.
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
            // No failures recorded: the result counts as failed only when no module succeeded, for
            // example for a null or empty list.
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
        // The update event is posted on every result display, whatever the outcome.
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
        // The updating flag is raised here, when the views are bound, and lowered in onDestroy, in
        // onBackPressed and by the reconnect button.
        AppConfig.updating = true;
        FontUtils.applyFont(getAssets(), warningText, updatingText);
    }

    @Override
    public void initListeners() {
        reconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visible only after a result is shown; tapping it clears the flag and closes the
                // screen.
                AppConfig.updating = false;
                finish();
            }
        });

        updateManager.setOnUpdateListener(new EventListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onUpdateProgress(boolean isSuccess, int progress, List<FirmwareInfo> inputList, String statusMsg) {
                if (isSuccess) {
                    // A success at 100 with a module list ends the update; a 100 without a list
                    // only updates the ring in the branch below.
                    if (100 == progress && null != inputList) {
                        // The result is delayed by five seconds and runs on the UI thread through
                        // the button's handler.
                        reconnectButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Local firmware entries are cleared before showUpdateResult saves
                                // the relay's new version, so the save is not undone; the modules
                                // are queried again afterwards.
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
                        // Keeps the display monotonic: after 60, a report of 55 is skipped and a
                        // report of 60 redraws 60%.
                        if (progress >= maxProgress) {
                            maxProgress = progress;
                            progressView.setProgress(progress);
                            progressText.setText(progress + "%");
                        }

                        // Uses the generic hint when no status message is given; otherwise the
                        // message is formatted into the updating string.
                        String msg = null == statusMsg ? getString(R.string.x8_update_hint_one) : String.format(getString(R.string.x8_updating), statusMsg);
                        updatingText.setText(msg);
                        // Progress arriving while an earlier result's reconnect button is visible
                        // hides the button and restores the warning text.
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
                    // Falls back to the status message when showUpdateResult produced no text.
                    if (updatingText.getText().equals(""))
                        updatingText.setText(statusMsg);
                }

            }
        });
    }

    @Override
    public void initData() {
        findViews();
        // The entry passed to startUpdate has only its description, model id and type id set.
        List<FirmwareInfo> list = new ArrayList<>();
        FirmwareInfo relayInfo = new FirmwareInfo();
        relayInfo.setDescription("X8SE2022-RCRelay");
        relayInfo.setModelId((byte) 7);
        relayInfo.setTypeId((byte) 11);
        list.add(relayInfo);
        updateManager = new SettingsFacade(this);
        updateManager.startUpdate(list);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the facade and detaches the connection's status listener when the screen goes
        // away.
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
     * super is not called, so back does not close the screen; it only lowers AppConfig.updating.
     */
    @Override
    public void onBackPressed() {
        // back is not allowed to leave the screen while updating
        AppConfig.updating = false;
    }
}
