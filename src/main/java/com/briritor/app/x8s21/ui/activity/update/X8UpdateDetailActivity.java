/*
 * Lists the firmware entries from UpdateRegistry, sets the reason text by whether that list is
 * empty, and opens X8UpdatingActivity with updating_key false when the start button is tapped.
 * Each resume initializes ServiceLocator with this activity and starts it, and each pause stops
 * it. onToggle, the ToggleListener callback, enables or disables the start button and picks a
 * status image for the message resource. For an updating message it instead stops ServiceLocator
 * and opens X8UpdatingActivity with updating_key true, so the running update is resumed.
 */
package com.briritor.app.x8s21.ui.activity.update;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.util.StatusBarUtil;

import com.briritor.app.x8s21.R;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.widget.impl.NoDoubleClickListener;

import app.midaro.mission.ServiceLocator;

import java.util.List;

import app.playback.view.ToggleListener;

import adapter.ContentAdapter;

import app.update.UpdateRegistry;

public class X8UpdateDetailActivity extends BaseActivity implements ToggleListener {

    ImageView updateImage;
    TextView reasonText;
    ListView contentList;
    ImageView returnImage;
    ImageView statusImage;

    ContentAdapter contentAdapter;

    List<UpfirewareDto> firmwareList;
    Button startButton;
    /**
     * Mirrors the last onToggle state: set true on the ready branch and false on every error
     * branch.
     */
    private boolean ready;


    @Override
    public void initData() {
        updateImage = (ImageView) findViewById(R.id.img_update_firmware);
        updateImage.setImageResource(R.drawable.x8_update_wait);


        reasonText = (TextView) findViewById(R.id.tv_reason);
        // Looks up the same view id as updateImage, so the images onToggle sets replace the
        // initial wait image.
        statusImage = (ImageView) findViewById(R.id.img_update_firmware);
        returnImage = (ImageView) findViewById(R.id.x8_iv_update_detail_return);
        // firmware entries that can be updated
        firmwareList = UpdateRegistry.getUpfirewareDtos();
        // A non-empty list shows the ready text and an empty list shows the connect error text; a
        // later onToggle call may overwrite either.
        if (firmwareList.size() > 0) {
            reasonText.setText(R.string.x8_update_ready);
        } else {
            reasonText.setText(R.string.x8_update_err_connect);
        }

        contentList = (ListView) findViewById(R.id.listview_update_content);
        contentAdapter = new ContentAdapter(firmwareList, X8UpdateDetailActivity.this);
        contentList.setAdapter(contentAdapter);

        startButton = (Button) findViewById(R.id.btn_start_update);
        startButton.setOnClickListener(new NoDoubleClickListener(800) {
            @Override
            protected void onNoDoubleClick(View v) {
                Bundle bundle = new Bundle();
                // false makes X8UpdatingActivity call startUpdate for a fresh update instead of
                // resumeUpdate.
                bundle.putBoolean("updating_key", false);
                launchActivity(X8UpdatingActivity.class, bundle);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Initialized again on every resume because onPause stops it; the activity is passed as
        // both arguments.
        ServiceLocator.getInstance().init(this, this);
        ServiceLocator.getInstance().onStart();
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
    public void initConfig() {
    }

    @Override
    public void initListeners() {

        returnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.x8s21_activity_update_detail;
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
    public void onToggle(boolean val, int message) {
        if (!val) {
            ready = false;
            startButton.setEnabled(false);
            // Each known message resource selects an error image. An unmatched message keeps the
            // current image, but its text is still shown below and the start button stays
            // disabled.
            if (message == R.string.x8_update_err_insky) {
                statusImage.setImageResource(R.drawable.x8s_update_error_6);
            } else if (message == R.string.x8_update_err_a12ununited) {
                statusImage.setImageResource(R.drawable.x8s_update_error_7);
            } else if (message == R.string.x8_error_code_update_3 || message == com.briritor.x8sdk.R.string.x8_error_code_update_3) {
                statusImage.setImageResource(R.drawable.x8s_update_error_1);
            } else if (message == com.briritor.x8sdk.R.string.x8_error_code_update_5) {
                statusImage.setImageResource(R.drawable.x8s_update_error_2);
            } else if (message == R.string.x8_update_err_lowpower || message == R.string.x8_error_code_update_22) {
                statusImage.setImageResource(R.drawable.x8s_update_error_5);
            } else if (message == R.string.x8_update_err_connect) {
                statusImage.setImageResource(R.drawable.x8s_update_error_7);
            } else if (message == R.string.x8_update_err_updating || message == R.string.x8_error_code_update_2) {
                // An update is already in progress: ServiceLocator is stopped before leaving, then
                // the updating screen opens in resume mode (updating_key true). The reason text
                // below is still set.
                Bundle bundle = new Bundle();
                bundle.putBoolean("updating_key", true);
                ServiceLocator.getInstance().onStop();
                launchActivity(X8UpdatingActivity.class, bundle);
            }

            reasonText.setText(message);
        } else {
            // Ready: restore the ready text, re-enable the start button and show the wait image.
            ready = true;
            reasonText.setText(R.string.x8_update_ready);
            startButton.setEnabled(true);
            statusImage.setImageResource(R.drawable.fimisdk_update_wait);
        }

    }
}
