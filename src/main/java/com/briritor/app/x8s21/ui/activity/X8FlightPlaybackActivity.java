/*
 * Replays a recorded flight log on screen. The log path arrives in the launching intent and is
 * handed to a PlaybackController, which reports back through the FlightPlaybackListener callbacks
 * below. Each callback forwards its record to whichever map fragment was chosen from the stored
 * "fimi.gaode.map" preference, or to the info panel, the remote-control simulator, the battery
 * panel or the left tools bar. The play button and seek bar drive the controller's playState and
 * position; when the bar is released, the drawn path is rebuilt from the controller's dataMap up
 * to the bar's fraction. Fields carried between callbacks (battery percent, low-power threshold,
 * rocker mode) combine values that arrive in separate records.
 */
package com.briritor.app.x8s21.ui.activity;

import app.flightlog.DroneMapFragment;
import app.flightlog.FlightMapFragment;
import flightlog.LinePoint;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.DurationFormatter;
import app.util.NumberFormatter;
import app.util.StatusBarUtil;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.RemotesimulatorView;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.impl.NoDoubleClickListener;
import com.briritor.x8sdk.entity.X8ErrorCodeInfo;
import com.google.android.gms.maps.model.LatLng;

import flow.FinishCallback;
import flow.FlightPlaybackListener;

import app.callback.AgpsConfig;

import app.locale.AppConfig;

import app.model3.AckGetLowPowerOpt;
import app.model3.AckGetRcMode;

import app.aircraft.RemoteControlState;
import app.playback.controller.PlaybackController;
import app.flow.ValueCallback;

import java.util.ArrayList;
import java.util.List;

import flightdata.AircraftLocation;
import flightdata.BatteryStatus;
import flightdata.CameraState;
import flightdata.DroneStatus;
import flightdata.ErrorState;
import flightdata.HomeLocation;
import flightdata.RemoteControlInfo;
import flightdata.SystemState;

import app.image.DisplayUtils;

import app.midaro.panel.LeftToolsBar;

/**
 * Each callback and click handler rereads the same map preference to decide between
 * gaodeMapFragment and googleMapFragment, so only the field assigned in initViews is ever used, as
 * long as the preference is unchanged.
 */
public class X8FlightPlaybackActivity extends BaseActivity implements FlightPlaybackListener, ValueCallback, SeekBar.OnSeekBarChangeListener {
    /**
     * Latest percent from onBatteryStatus; it is 0 until the first battery record arrives, and
     * onFlightState compares it with thresholdLevel.
     */
    private int batteryPercent;
    /**
     * Low-power threshold from onDeviceConfig; while it is 0, onFlightState never reports low
     * battery.
     */
    private int thresholdLevel;
    /**
     * The three flags and rcStatusFlags are decoded from one key-flags word in onRemoteStatus and
     * passed on to the simulator.
     */
    private boolean rcFlagOne;
    private boolean rcFlagTwo;
    private boolean rcFlagFour;
    private int rcStatusFlags;
    private ImageView batteryStatusButton;
    private PercentRelativeLayout batteryInfoLayout;
    private TextView temperatureText;
    private TextView currentText;
    private TextView voltageOneText;
    private TextView voltageTwoText;
    private TextView voltageThreeText;
    private TextView voltageFourText;
    private TextView voltageFourLabel;

    private FragmentManager fragmentManager;
    private FlightMapFragment googleMapFragment;

    private TextView totalTimeText;
    private SeekBar playbackSeekBar;
    private TextView progressText;
    private PercentRelativeLayout loadingLayout;
    private ImageView playButton;
    private boolean isReady;

    private PlaybackController playbackController;

    /**
     * Set by onRockerSetting; 1, 2 and 3 have a name and their own channel order, and any other
     * value falls back to a blank name and the mode-3 channel order.
     */
    private int rockerMode;
    private String rockerModeName;
    private DroneMapFragment gaodeMapFragment;
    private ImageView remoteStatusButton;
    private ImageView gpsStatusButton;
    private RemotesimulatorView remoteSimulator;
    private LinePoint infoPanel;
    private LeftToolsBar logController;
    private View rootView;
    /**
     * Passed to the info panel so that it can close this activity.
     */
    FinishCallback finishCallback = new FinishCallback() {
        @Override
        public void onFinish() {
            finish();
        }
    };


    @Override
    protected void configureWindow() {
        // This is requested from configureWindow, before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The screen stays on during playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // FLAG_KEEP_SCREEN_ON is the flag that keeps the display awake during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtil.setImmersive(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.x8s21_activity_flightplayback;
    }

    @Override
    public void initViews() {
        // The intent must carry "x8_flightlog_path"; contains below is called on it directly, so a
        // missing extra would fail there.
        String selectPath = getIntent().getStringExtra("x8_flightlog_path");

        rootView = findViewById(R.id.x8_flightplayback_main);
        // The second argument is true when the log path contains the configured log directory.
        infoPanel = new LinePoint(rootView, selectPath.contains(AppConfig.getInstance().logDir), this);
        infoPanel.setFinishCallback(finishCallback);
        remoteStatusButton = (ImageView) findViewById(R.id.show_more_remote_status);
        gpsStatusButton = (ImageView) findViewById(R.id.show_more_gps_status);
        batteryStatusButton = (ImageView) findViewById(R.id.show_more_battery_status);
        remoteSimulator = (RemotesimulatorView) findViewById(R.id.x8_remote_simulator);
        loadingLayout = (PercentRelativeLayout) findViewById(R.id.x8_progress_loading);
        totalTimeText = (TextView) findViewById(R.id.x8_play_back_total_time);
        progressText = (TextView) findViewById(R.id.x8_play_back_progress_fact);
        playButton = (ImageView) findViewById(R.id.x8_btn_paly);
        playbackSeekBar = (SeekBar) findViewById(R.id.x8_seebar_paly);
        playbackSeekBar.setOnSeekBarChangeListener(this);
        // 数据
        batteryInfoLayout = (PercentRelativeLayout) findViewById(R.id.x8_dront_battery_rl);
        temperatureText = (TextView) findViewById(R.id.x8_battery_tem_des_value);
        currentText = (TextView) findViewById(R.id.x8_battery_electricity_des_value);
        voltageOneText = (TextView) findViewById(R.id.x8_battery_voltage_one_value);
        voltageTwoText = (TextView) findViewById(R.id.x8_battery_voltage_sencond_value);
        voltageThreeText = (TextView) findViewById(R.id.x8_battery_voltage_three_value);
        voltageFourText = (TextView) findViewById(R.id.x8_battery_voltage_four_value);
        voltageFourLabel = (TextView) findViewById(R.id.x8_battery_voltage_four);

        fragmentManager = this.getSupportFragmentManager();
        // The preference defaults to true, which selects DroneMapFragment. An existing fragment in
        // R.id.mapFragment is reused, for example after the activity is recreated, so no second
        // copy is added.
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
            gaodeMapFragment = (DroneMapFragment) fragmentManager.findFragmentById(R.id.mapFragment);
            // 如果Fragment为空，那么就new一个出来
            if (gaodeMapFragment == null) {
                gaodeMapFragment = new DroneMapFragment();
                // 开启事务，加载Fragment
                fragmentManager.beginTransaction().add(R.id.mapFragment, gaodeMapFragment).commit();
            }
        } else {
            googleMapFragment = (FlightMapFragment) fragmentManager.findFragmentById(R.id.mapFragment);
            // 如果Fragment为空，那么就new一个出来
            if (googleMapFragment == null) {
                googleMapFragment = new FlightMapFragment();
                // 开启事务，加载Fragment
                fragmentManager.beginTransaction().add(R.id.mapFragment, googleMapFragment).commit();
            }
        }
        logController = new LeftToolsBar(rootView);
        // The tools bar is registered with AgpsConfig before its own initViews runs.
        AgpsConfig.setSdk(logController);
        logController.initViews();

        // The loading view and listener are set before load, because the controller reports
        // loading and every record through this activity's callbacks.
        playbackController = new PlaybackController();
        playbackController.setLoadingView(loadingLayout);
        playbackController.setListener(this);
        playbackController.load(selectPath);
    }

    @Override
    public void initActions() {
        // The click handler is wrapped in NoDoubleClickListener, constructed with 500.
        playButton.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            protected void onNoDoubleClick(View view) {
                // Payback is the state the code sets while paused, and Stop the state it sets
                // while playing, so this branch starts playback. When position equals max times
                // step the log is at its end and is rewound; with max 300 and step 5, position
                // 1500 is reset to 0.
                if (playbackController.playState == PlaybackController.PlayState.Payback) {
                    if (playbackController.position != playbackSeekBar.getMax() * playbackController.step ){
                        setPlayButtonIcon(R.drawable.x8_selector_flightlog_btn_stop);
                        playbackController.playState = PlaybackController.PlayState.Stop;
                    } else {
                        playbackController.position = 0;
                        setPlayButtonIcon(R.drawable.x8_selector_flightlog_btn_stop);
                        playbackController.playState = PlaybackController.PlayState.Stop;
                    }
                    playbackController.startPlayback();
                } else {
                    // Playing, so pause, show the play icon and mark the state Payback.
                    playbackController.stopPlayback();
                    setPlayButtonIcon(R.drawable.x8_selector_flightlog_btn_play);
                    playbackController.playState = PlaybackController.PlayState.Payback;
                }
            }
        });
        // Toggles the remote simulator and swaps the button icon to match the new visibility.
        remoteStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (remoteSimulator.isShown()) {
                    setIconResource(remoteStatusButton, R.drawable.play_back_remote_more_bg);
                    remoteSimulator.setVisibility(View.GONE);
                } else {
                    setIconResource(remoteStatusButton, R.drawable.x8_btn_playback_rc_end);
                    remoteSimulator.setVisibility(View.VISIBLE);
                }
            }
        });

        gpsStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggleMapType returns the new map type, and updateGpsIcon picks the icon from
                // it.
                int status = 0;
                if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
                    status = gaodeMapFragment.toggleMapType();
                } else {
                    status = googleMapFragment.toggleMapType();
                }
                updateGpsIcon(status);
            }
        });
        //电池信息
        batteryStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (batteryInfoLayout.isShown()) {
                    setIconResource(batteryStatusButton, R.drawable.play_back_battery_more_bg);
                    batteryInfoLayout.setVisibility(View.GONE);
                } else {
                    setIconResource(batteryStatusButton, R.drawable.x8_btn_playback_battery_info_end);
                    batteryInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    private void updateGpsIcon(int status) {
        // Only 1 selects the satellite icon; any other value shows the other icon.
        if (status == 1) {
            setIconResource(gpsStatusButton, R.drawable.x8_btn_playback_satellite_map);
        } else {
            setIconResource(gpsStatusButton, R.drawable.x8_btn_playback_satellite_map_end);
        }

    }

    @Override
    public void update(int flag) {
        // ValueCallback reports the map type here, and the icon follows the same rule as a click.
        updateGpsIcon(flag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The system bars are hidden again on every resume and on every focus gain, because
        // setImmersive in configureWindow ran only once.
        DisplayUtils.hideSystemBars(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            DisplayUtils.hideSystemBars(this);
        }
    }

    @Override
    public void onDeviceConfig(AckGetLowPowerOpt config) {
        // The threshold arrives in its own record and is combined with the battery percent in
        // onFlightState.
        thresholdLevel = config.getLowPowerValue();
    }

    @Override
    public void onFlightPoint(AircraftLocation location) {
        infoPanel.updateLocation(location);
        // Location goes to the info panel and to the chosen map, whose location method has a
        // different name in each fragment.
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
            gaodeMapFragment.onDroneLocation(location);
        } else {
            googleMapFragment.onAircraftLocation(location);
        }
    }

    @Override
    public void onTrackUpdate(HomeLocation home) {
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
            gaodeMapFragment.onHomeLocation(home);
        } else {
            googleMapFragment.updateHomePoint(home);
        }
    }

    @Override
    public void onRouteUpdate(DroneStatus status) {
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
            gaodeMapFragment.drawPlan(status);
        } else {
            googleMapFragment.drawPlanByType(status);
        }
    }

    @Override
    public void onFlightState(CameraState cameraState, RemoteControlState stateCallback) {
        boolean lowBattery = false;
        // With threshold 20, a percent of 15 or 20 gives low battery (>=) and 21 does not. A
        // threshold of 0 skips the check, but a nonzero threshold reports low until the first
        // battery record raises batteryPercent above 0.
        if (thresholdLevel != 0) {
            lowBattery = thresholdLevel >= batteryPercent;
        }
        infoPanel.updateFlightState(cameraState, lowBattery);
        infoPanel.updateRemoteState(stateCallback, cameraState);
        infoPanel.updateFlightMode(cameraState.getFlightMode());
        // The tools bar receives only the remote part of the state.
        logController.updateDeviceState(stateCallback.getRemote());
    }

    /**
     * Zeros the battery panel text; the "0 A" and "0 V" strings keep a space that the live values
     * in updateBatteryInfo do not have.
     */
    @Override
    public void resetBatteryDisplay() {
        infoPanel.resetBattery();
        temperatureText.setText("0°C");
        currentText.setText("0 A");
        voltageOneText.setText("0 V");
        voltageTwoText.setText("0 V");
        voltageThreeText.setText("0 V");
        voltageFourText.setText("0 V");
    }

    @Override
    public void onAircraftState(ErrorState errorState) {
        infoPanel.updateErrorState(errorState);
    }

    @Override
    public void onErrorCodes(List<X8ErrorCodeInfo> errorCodes) {
        logController.updateErrorCodes(errorCodes);
    }

    @Override
    public void onRockerSetting(AckGetRcMode rcMode) {
        // Stored because onRemoteStatus uses it to order the stick channels for every later
        // record.
        rockerMode = rcMode.getMode();
        updateRockerMode(rockerMode);
    }

    @Override
    public void onSystemState(SystemState systemState) {
        infoPanel.updateSystemState(systemState);
    }

    @Override
    public void onBatteryStatus(BatteryStatus battery) {
        batteryPercent = battery.getPercent();
        infoPanel.updateBattery(battery);
        updateBatteryInfo(battery);
    }

    @Override
    public void onRemoteStatus(RemoteControlInfo remoteInfo) {
        rcStatusFlags = remoteInfo.getKeyFlags();
        // 按键状态位：bit0、bit1 置位为按下，bit4 为 0 时表示按下
        rcFlagOne = (rcStatusFlags & 1) == 1;
        rcFlagTwo = ((rcStatusFlags >> 1) & 1) == 1;
        rcFlagFour = ((rcStatusFlags >> 4) & 1) == 0;
        // Channel order passed to the simulator: mode 1 sends 1,3,2,4, mode 2 sends 1,2,3,4, and
        // mode 3 and every other value send 4,2,3,1.
        if (rockerMode == 1) {
            remoteSimulator.setStickValues(remoteInfo.getChannel1(), remoteInfo.getChannel3(), remoteInfo.getChannel2(), remoteInfo.getChannel4(), rcFlagOne, rcFlagTwo, rcFlagFour);
        } else if (rockerMode == 2) {
            remoteSimulator.setStickValues(remoteInfo.getChannel1(), remoteInfo.getChannel2(), remoteInfo.getChannel3(), remoteInfo.getChannel4(), rcFlagOne, rcFlagTwo, rcFlagFour);
        } else if (rockerMode == 3) {
            remoteSimulator.setStickValues(remoteInfo.getChannel4(), remoteInfo.getChannel2(), remoteInfo.getChannel3(), remoteInfo.getChannel1(), rcFlagOne, rcFlagTwo, rcFlagFour);
        } else {
            remoteSimulator.setStickValues(remoteInfo.getChannel4(), remoteInfo.getChannel2(), remoteInfo.getChannel3(), remoteInfo.getChannel1(), rcFlagOne, rcFlagTwo, rcFlagFour);
        }
        // The mode name is refreshed on every remote record, not only when onRockerSetting runs.
        updateRockerMode(rockerMode);

    }

    private void updateBatteryInfo(BatteryStatus battery) {
        temperatureText.setText(battery.getTemperature() + "°C");
        // Current and the four cell voltages go through NumberFormatter.format with 2; the
        // temperature is concatenated as it is.
        currentText.setText(NumberFormatter.format(battery.getCurrent(), 2) + "A");
        voltageOneText.setText(NumberFormatter.format(battery.getVoltage1(), 2) + "V");
        voltageTwoText.setText(NumberFormatter.format(battery.getVoltage2(), 2) + "V");
        voltageThreeText.setText(NumberFormatter.format(battery.getVoltage3(), 2) + "V");
        voltageFourText.setText(NumberFormatter.format(battery.getVoltage4(), 2) + "V");
        // When the fourth-cell state is 0, the fourth value and its label are hidden, and nothing
        // in this class sets them visible again.
        if (battery.getFourthCellState() == 0) {
            voltageFourText.setVisibility(View.GONE);
            voltageFourLabel.setVisibility(View.GONE);
        }

    }

    private void updateRockerMode(int rockerMode) {
        // Maps the rocker mode number to its localized name; the default is a single space rather
        // than an empty string.
        switch (rockerMode) {
            case 1:
                rockerModeName = getString(R.string.x8_rc_setting_america_rocker);
                break;
            case 2:
                rockerModeName = getString(R.string.x8_rc_setting_japanese_rocker);
                break;
            case 3:
                rockerModeName = getString(R.string.x8_rc_setting_chinese_rocker);
                break;
            default:
                rockerModeName = " ";
                break;
        }
        remoteSimulator.setRockerModeName(rockerModeName);
    }

    @Override
    public void onPlaybackProgress(int progress, boolean isFinish) {
        // Progress uses the same units as the seek bar maximum set in onDataLoaded, and the same
        // value is formatted as the elapsed time.
        playbackSeekBar.setProgress(progress);
        progressText.setText(DurationFormatter.getInstance().format(progress, true));
        // At the end of playback the drawn path and the tools bar's error list are cleared, and
        // the button shows play again.
        if (isFinish) {
            setPlayButtonIcon(R.drawable.x8_selector_flightlog_btn_play);
            if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
                // The map's path list is cleared in place through the getter, so the next playback
                // starts with an empty track.
                gaodeMapFragment.getTrackPoints().clear();
            } else {
                googleMapFragment.getPathPoints().clear();
            }
            logController.updateErrorCodes(new ArrayList<X8ErrorCodeInfo>());
        }
    }

    private void setPlayButtonIcon(int id) {
        playButton.setImageResource(id);
    }

    private void setIconResource(ImageView imageView, int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * total becomes the seek bar maximum and the displayed total time, and the loading overlay is
     * hidden.
     */
    @Override
    public void onDataLoaded(int total, boolean isReady) {
        this.isReady = isReady;
        loadingLayout.setVisibility(View.GONE);
        String totalTime = DurationFormatter.getInstance().format(total, true);
        totalTimeText.setText("/" + totalTime);
        playbackSeekBar.setMax(total);
    }

    @Override
    public void onPlaybackReset() {
        // Resets the info panel, zeros the battery text and resets the simulator; it does not hide
        // the fourth-cell views.
        infoPanel.reset();
        temperatureText.setText("0°C");
        currentText.setText("0 A");
        voltageOneText.setText("0 V");
        voltageTwoText.setText("0 V");
        voltageThreeText.setText("0 V");
        voltageFourText.setText("0 V");
        remoteSimulator.reset();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped on destroy so the controller does not keep calling into a finished
        // activity.
        playbackController.stopPlayback();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Dragging starts by pausing playback; playState is left unchanged, and
        // onStopTrackingTouch uses it to tell whether playback was running.
        playbackController.stopPlayback();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // fromUser is not checked, so setProgress in onPlaybackProgress also runs this and sets
        // mode 1 on each tick. Position is bar units times step: progress 120 with step 5 gives
        // position 600.
        playbackController.setMode(1);
        playbackController.position = progress * playbackController.step;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // playState Stop means playback was running when the drag began, so it is resumed before
        // startPlayback.
        if (playbackController.playState == PlaybackController.PlayState.Stop) {
            playbackController.resumePlayback();
        }
        // The label, the path and then playback are updated in that order, so the map is redrawn
        // before playback continues from the new position.
        progressText.setText(DurationFormatter.getInstance().format(seekBar.getProgress(), true));
        updateRouteProgress(seekBar);
        playbackController.startPlayback();
    }

    /**
     * Rebuilds the drawn path from scratch up to the seek bar's fraction of the recorded data,
     * reusing the fragment's own list.
     */
    private void updateRouteProgress(SeekBar seekBar) {
        List<com.amap.api.maps.model.LatLng> gaodePaths = null;
        List<LatLng> googlePaths = null;
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
            gaodePaths = gaodeMapFragment.getTrackPoints();
            if (gaodePaths != null) {
                gaodePaths.clear();
            }
        } else {
            googlePaths = googleMapFragment.getPathPoints();
            if (googlePaths != null) {
                googlePaths.clear();
            }
        }
        float currentProgress = (float) seekBar.getProgress();
        float totalProgress = (float) seekBar.getMax();
        // Example: progress 150 of max 300 gives 0.5. With max 0 and progress 0 the result is NaN,
        // which the int cast turns into 0, so no points are added.
        float progress = currentProgress / (totalProgress * 1f);
        // 遍历集合添加位置
        if (playbackController.dataMap == null) {
            return;
        }
        // With dataMap size 1000 and fraction 0.5, location is 500 and entries 0 to 499 are
        // scanned.
        int location = (int) (playbackController.dataMap.size() * progress);
        // At the very end of the bar, location equals the size, and the whole path is replayed.
        if (location > playbackController.dataMap.size()) {
            return;
        }
        for (int i = 0; i < location; i++) {
            List<Object> infos = playbackController.dataMap.get(i);
            if (infos != null) {
                for (Object info : infos) {
                    // Only AircraftLocation entries add a point; the other record types stored for
                    // a step are skipped.
                    if (info != null && info instanceof AircraftLocation) {
                        AircraftLocation aircraft = (AircraftLocation) info;
                        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
                            com.amap.api.maps.model.LatLng sourceLatLng = new com.amap.api.maps.model.LatLng(aircraft.getLatitude(), aircraft.getLongitude());
                            if (gaodePaths != null) {
                                gaodePaths.add(sourceLatLng);
                            }
                        } else {
                            LatLng sourceLatLng = new LatLng(aircraft.getLatitude(), aircraft.getLongitude());
                            if (googlePaths != null) {
                                googlePaths.add(sourceLatLng);
                            }
                        }
                    }
                }
            }
        }
        // The last added point is passed as the current aircraft position, together with the full
        // list as the path.
        if ((gaodePaths != null && gaodePaths.size() > 0) || (googlePaths != null && googlePaths.size() > 0)) {
            if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
                gaodeMapFragment.drawPath(gaodePaths.get(gaodePaths.size() - 1), gaodePaths);
            } else {
                googleMapFragment.updateDronePosition(googlePaths.get(googlePaths.size() - 1), googlePaths);
            }
        }
    }

}
