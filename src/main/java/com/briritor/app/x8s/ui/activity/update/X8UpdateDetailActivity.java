/*
 * Shows the firmware items queued for upgrade in a list, with a status image and reason text, and
 * hands off to X8UpdatingActivity. While the screen is in the foreground, the ServiceLocator
 * checker runs with this activity as its listener. It reports back through onUpdateCheck, which
 * enables or disables the start button and picks an error image. Both hand-off paths stop the
 * checker before opening the updating screen. They pass updating_key to choose between starting a
 * new upgrade and resuming one.
 */
package com.briritor.app.x8s.ui.activity.update;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import adapter.UpdateContentAdapter;
import app.playback.view.ToggleListener;
import app.midaro.mission.ServiceLocator;
import app.util.StatusBarUtil;

import com.briritor.app.x8s.R;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.widget.impl.NoDoubleClickListener;

import java.util.List;

import upgrade.UpdateRegistry;

/**
 * 类描述： 界面功能：展示需要升级的固件列表 底部：返回和升级按钮
 */
public class X8UpdateDetailActivity extends  BaseActivity implements ToggleListener{
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.x8_activity_update_detail;
    }

    Button startButton;

    ListView contentList;
    List<UpfirewareDto> firmwareList;
    UpdateContentAdapter contentAdapter;
    TextView reasonText;
    ImageView returnImage;
    ImageView firmwareImage;
    ImageView statusImage;
    /**
     * Set by onUpdateCheck; true only when the latest check reported a connection.
     */
    private boolean updateReady;


    @Override
    public void initData() {
        firmwareImage = findViewById(R.id.img_update_firmware);
        firmwareImage.setImageResource(R.drawable.x8_update_wait);

        reasonText = findViewById(R.id.tv_reason);

        // Looks up the same view id as firmwareImage, so the status images chosen in onUpdateCheck
        // replace the wait image set above.
        statusImage = findViewById(R.id.img_update_firmware);
        returnImage = findViewById(R.id.x8_iv_update_detail_return);

        // The list is shared with the adapter below. An empty list shows the connection error
        // until the first check result replaces the text.
        firmwareList = UpdateRegistry.getUpdateFirmwares();

        if ((firmwareList.size()) > 0) {
                reasonText.setText(R.string.x8_update_ready);
        } else {
            reasonText.setText(R.string.x8_update_err_connect);

        }

        contentList = findViewById(R.id.listview_update_content);
        contentAdapter = new UpdateContentAdapter(firmwareList, this);
        contentList.setAdapter(contentAdapter);
        startButton = findViewById(R.id.btn_start_update);

        startButton.setOnClickListener(new NoDoubleClickListener(800) {
            @Override
            protected void onNoDoubleClick(View v) {
                Bundle bundle = new Bundle();
                // false makes X8UpdatingActivity call startUpdate with the registry items rather
                // than resume an upgrade already running.
                bundle.putBoolean("updating_key", false);

                    // Stops the checker before leaving, so it does not keep reporting to this
                    // screen while the upgrade runs.
                    ServiceLocator.getInstance().onStop();


                openActivity(X8UpdatingActivity.class, bundle);

            }
        });
    }

    @Override
    public void initExtras() {

    }

    @Override
    public void initListeners() {
        returnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

            // Registers this activity as the listener, so check results arrive in onUpdateCheck.
            ServiceLocator.getInstance().init(this, this);
            ServiceLocator.getInstance().onStart();


    }

    /**
     * When not connected, the start button is disabled, resId selects the status image and then
     * becomes the reason text. Several ids share one image, and an id with no branch leaves the
     * previous image in place. When connected, the ready text and wait image are restored and the
     * button is enabled.
     */
    @Override
    public void onUpdateCheck(boolean connected, int resId) {
        if (!connected) {
            updateReady = false;
            startButton.setEnabled(false);
            if (resId == R.string.x8_update_err_insky) {
                statusImage.setImageResource(R.drawable.x8s_update_error_6);
            } else if (resId == R.string.x8_update_err_a12ununited) {
                statusImage.setImageResource(R.drawable.x8s_update_error_7);
            } else if (resId == R.string.x8_error_code_update_3||resId == com.briritor.x8sdk.R.string.x8_error_code_update_3) {
                statusImage.setImageResource(R.drawable.x8s_update_error_1);
            } else if (resId == com.briritor.x8sdk.R.string.x8_error_code_update_5) {
                statusImage.setImageResource(R.drawable.x8s_update_error_2);
            } else if (resId == R.string.x8_update_err_lowpower||resId == R.string.x8_error_code_update_22) {
                statusImage.setImageResource(R.drawable.x8s_update_error_5);
            } else if (resId == R.string.x8_update_err_connect) {
                statusImage.setImageResource(R.drawable.x8s_update_error_7);
            } else if (resId == R.string.x8_update_err_updating) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("updating_key", true);
                ServiceLocator.getInstance().onStop();
                openActivity(X8UpdatingActivity.class, bundle);
            }
            reasonText.setText(resId);
        } else {
            updateReady = true;
            reasonText.setText(R.string.x8_update_ready);
            startButton.setEnabled(true);
            statusImage.setImageResource(R.drawable.fimisdk_update_wait);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stop the checker started in onResume; onResume starts it again.
        ServiceLocator.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initWindow() {
        // Window features only take effect if requested before content is set. The flags keep the
        // screen on and full-size while checks run.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtil.setStatusBarLightMode(this);
    }

}
