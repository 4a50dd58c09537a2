/*
 * Replays a recorded flight log in a full-screen screen built from a playback panel, a left tools
 * panel, a remote-stick simulator, a battery detail panel and a map fragment. initView reads the
 * log path from the launching intent and builds the views. It adds either a GaodeMapFragment or a
 * DroneMapFragment, chosen by a stored boolean, and then has a PlaybackController load the file.
 * The controller reports back through the ValueUpdateListener callbacks, and each one forwards its
 * record to the panels, the simulator and whichever map was chosen. The seek bar and the play
 * button write the controller's position and state fields directly. initActions registers handlers
 * on views that initView looks up, so it relies on initView having run first.
 */
package com.briritor.app.x8s.ui.activity;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.device.SensorStatus;
import app.geo.ScreenUtil;
import app.model2.LeftToolsPanel;
import app.model3.AckGetLowPowerOpt;
import app.model3.AckGetRcMode;
import app.base2.OnFinishListener;
import app.base2.ValueUpdateListener;
import app.locale.AppConfig;
import app.flightlog2.DroneMapFragment;
import app.flightlog2.GaodeMapFragment;
import app.flightlog2.PlaybackPanel;
import app.playback.controller.PlaybackController;
import app.playback.view.ConfigListener;
import app.aircraft.RemoteControlState;
import app.util.DurationFormatter;
import app.util.NumberFormatter;
import app.util.StatusBarUtil;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.widget.RemotesimulatorView;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.impl.NoDoubleClickListener;
import com.briritor.x8sdk.entity.X8ErrorCodeInfo;
import com.google.android.gms.maps.model.LatLng;

import flightdata.AircraftLocation;
import flightdata.BatteryStatus;
import flightdata.CameraState;
import flightdata.DroneStatus;
import flightdata.ErrorState;
import flightdata.HomeLocation;
import rc.RcStickData;
import flightdata.RemoteControlInfo;

import java.util.List;

public class X8FlightPlaybackActivity extends BaseActivity  implements ValueUpdateListener, ConfigListener, SeekBar.OnSeekBarChangeListener {

  /**
   * Battery detail block that the battery button shows and hides; its text fields are filled by
   * showBatteryInfo and zeroed by onClear and onReset.
   */
  private PercentRelativeLayout batteryLayout;

  /**
   * Created in initView; this class reads and writes its state, position, step and dataMap fields
   * directly rather than through methods.
   */
  private PlaybackController playbackController;

  private TextView batteryTemperatureText;

  private ImageView playButton;

  private LeftToolsPanel leftToolsPanel;

  private ImageView remoteStatusButton;

  private ImageView batteryStatusButton;

  private ImageView mapTypeButton;

  private SeekBar seekBar;

  private TextView progressTimeText;

  /**
   * Set by onLowPowerOpt; onCameraState compares it with batteryPercent, and a value of 0 always
   * yields false.
   */
  private int lowPowerValue;
  private boolean finished;

  private RemotesimulatorView remoteSimulatorView;

  /**
   * Set by onRcMode and 0 until then; it picks the channel order in onRcStickData and the rocker
   * label.
   */
  private int rcMode;

  private int keyState;

  /**
   * Decoded from the key state in onRcStickData: flags 1 and 2 are true when bits 0 and 1 are set,
   * but flag 3 is true when bit 4 is clear.
   */
  private boolean keyFlag1;

  private boolean keyFlag2;

  private boolean keyFlag3;

  private int batteryPercent;

  private String rockerModeText;
  private FragmentManager fragmentManager;

  private View mainView;

  private PlaybackPanel playbackPanel;

  private PercentRelativeLayout loadingLayout;

  private TextView totalTimeText;

  private TextView batteryCurrentText;

  private TextView voltageOneText;

  private TextView voltageTwoText;

  private TextView voltageThreeText;
  /**
   * Handed to the playback panel, so the panel can close this activity.
   */
  OnFinishListener finishListener = new OnFinishListener() {
    @Override
    public void onFinish() {
      X8FlightPlaybackActivity.this.finish();
    }
  };
  /**
   * Only one of these two fields is set by initView, matching the map preference, so every later
   * branch on that preference must still agree with it.
   */
  private GaodeMapFragment gaodeMapFragment;
  private DroneMapFragment googleMapFragment;

  /**
   * Type 1 shows the satellite icon; any other value shows the _end variant.
   */
  private void updateMapTypeIcon(int mapType) {
    if (mapType == 1) {
      setIcon(this.mapTypeButton, R.drawable.x8_btn_playback_satellite_map);
    } else {
      setIcon(this.mapTypeButton, R.drawable.x8_btn_playback_satellite_map_end);
    }
  }

  @Override
  protected void setupWindow() {
    // Android constants: feature 1 is FEATURE_NO_TITLE, flag 1024 is FLAG_FULLSCREEN and 128 is
    // FLAG_KEEP_SCREEN_ON.
    requestWindowFeature(1);
    getWindow().setFlags(1024, 1024);
    getWindow().addFlags(128);
    StatusBarUtil.hideStatusBar(this);
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // This also fires when onProgress calls setProgress, not only on drags, so the controller
    // position always follows the bar; e.g. progress 30 with step 10 gives position 300.
    this.playbackController.setMode(1);
    this.playbackController.position = progress * this.playbackController.step;
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    this.playbackController.pause();
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // Stop is the state the play button sets while playing, so only a session that was running
    // before the drag is resumed; play() is still called either way.
    if (this.playbackController.state == PlaybackController.PlaybackState.Stop) {
      this.playbackController.resume();
    }
    // The bar's max is the duration from onDurationReady, so its progress is in the same time
    // units that formatTime expects.
    this.progressTimeText.setText(DurationFormatter.getInstance().formatTime(seekBar.getProgress(), true));
    redrawTrack(seekBar);
    this.playbackController.play();
  }

  @Override
  public void initView() {
    // A missing extra gives null, and the contains call below then throws.
    String path = getIntent().getStringExtra("x8_flightlog_path");
    this.mainView = findViewById(R.id.x8_flightplayback_main);
    // The second argument is true when the log lies under the configured local log path.
    this.playbackPanel = new PlaybackPanel(this.mainView, path.contains(AppConfig.getInstance().localLogPath), this);
    this.playbackPanel.setOnFinishListener(this.finishListener);
    this.remoteStatusButton = (ImageView) findViewById(R.id.show_more_remote_status);
    this.mapTypeButton = (ImageView) findViewById(R.id.show_more_gps_status);
    this.batteryStatusButton = (ImageView) findViewById(R.id.show_more_battery_status);
    this.remoteSimulatorView = (RemotesimulatorView) findViewById(R.id.x8_remote_simulator);
    this.loadingLayout = (PercentRelativeLayout) findViewById(R.id.x8_progress_loading);
    this.totalTimeText = (TextView) findViewById(R.id.x8_play_back_total_time);
    this.progressTimeText = (TextView) findViewById(R.id.x8_play_back_progress_fact);
    this.playButton = (ImageView) findViewById(R.id.x8_btn_paly);
    this.seekBar = (SeekBar) findViewById(R.id.x8_seebar_paly);
    this.seekBar.setOnSeekBarChangeListener(this);
    this.batteryLayout = (PercentRelativeLayout) findViewById(R.id.x8_dront_battery_rl);
    this.batteryTemperatureText = (TextView) findViewById(R.id.x8_battery_tem_des_value);
    this.batteryCurrentText = (TextView) findViewById(R.id.x8_battery_electricity_des_value);
    this.voltageOneText = (TextView) findViewById(R.id.x8_battery_voltage_one_value);
    this.voltageTwoText = (TextView) findViewById(R.id.x8_battery_voltage_sencond_value);
    this.voltageThreeText = (TextView) findViewById(R.id.x8_battery_voltage_three_value);
    this.fragmentManager = getSupportFragmentManager();
    // The preference defaults to true, which picks Gaode. An existing fragment is reused first, so
    // a recreated activity does not add a second map.
    if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
      this.gaodeMapFragment = (GaodeMapFragment) this.fragmentManager.findFragmentById(R.id.mapFragment);
      if (this.gaodeMapFragment == null) {
        this.gaodeMapFragment = new GaodeMapFragment();
        this.fragmentManager.beginTransaction().add((int) R.id.mapFragment, gaodeMapFragment).commit();
      }
    } else {
      this.googleMapFragment = (DroneMapFragment) this.fragmentManager.findFragmentById(R.id.mapFragment);
      if (this.googleMapFragment == null) {
        this.googleMapFragment = new DroneMapFragment();
        this.fragmentManager.beginTransaction().add((int) R.id.mapFragment, googleMapFragment).commit();
      }
    }
    this.leftToolsPanel = new LeftToolsPanel(this.mainView);
    // The panel is registered as the sensor status provider before initStatus runs.
    SensorStatus.setStatusProvider(this.leftToolsPanel);
    this.leftToolsPanel.initStatus();
    this.playbackController = new PlaybackController();
    // The loading view and the listener are attached before loadFile, so progress and data
    // callbacks from the load reach this activity.
    this.playbackController.setLoadingView(this.loadingLayout);
    this.playbackController.setListener(this);
    this.playbackController.loadFile(path);
  }

  @Override
  public void initActions() {
    this.playButton.setOnClickListener(new NoDoubleClickListener(500) {
      @Override
      protected void onNoDoubleClick(View v) {
        // In state Payback, a tap resumes playback. If position equals the seek bar maximum, it
        // restarts from 0 instead.
        if (X8FlightPlaybackActivity.this.playbackController.state == PlaybackController.PlaybackState.Payback) {
          if (X8FlightPlaybackActivity.this.playbackController.position != X8FlightPlaybackActivity.this.seekBar.getMax() * X8FlightPlaybackActivity.this.playbackController.step) {
            X8FlightPlaybackActivity.this.setPlayIcon(R.drawable.x8_selector_flightlog_btn_stop);
            X8FlightPlaybackActivity.this.playbackController.state = PlaybackController.PlaybackState.Stop;
          } else {
            X8FlightPlaybackActivity.this.playbackController.position = 0;
            X8FlightPlaybackActivity.this.setPlayIcon(R.drawable.x8_selector_flightlog_btn_stop);
            X8FlightPlaybackActivity.this.playbackController.state = PlaybackController.PlaybackState.Stop;
          }
          X8FlightPlaybackActivity.this.playbackController.play();
          return;
        }
        // Any state other than Payback counts as playing: pause, show the play icon and mark it
        // Payback so the next tap resumes.
        X8FlightPlaybackActivity.this.playbackController.pause();
        X8FlightPlaybackActivity.this.setPlayIcon(R.drawable.x8_selector_flightlog_btn_play);
        X8FlightPlaybackActivity.this.playbackController.state = PlaybackController.PlaybackState.Payback;
      }
    });
    this.remoteStatusButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // isShown is also false when a parent is hidden; visibility 8 is View.GONE and 0 is
        // View.VISIBLE.
        if (X8FlightPlaybackActivity.this.remoteSimulatorView.isShown()) {
          X8FlightPlaybackActivity.this.setIcon(X8FlightPlaybackActivity.this.remoteStatusButton, R.drawable.play_back_remote_more_bg);
          X8FlightPlaybackActivity.this.remoteSimulatorView.setVisibility(8);
          return;
        }
        X8FlightPlaybackActivity.this.setIcon(X8FlightPlaybackActivity.this.remoteStatusButton, R.drawable.x8_btn_playback_rc_end);
        X8FlightPlaybackActivity.this.remoteSimulatorView.setVisibility(0);
      }
    });
    this.mapTypeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int mapType;
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
          // switchMapType returns the new map type, which picks the icon.
          mapType = X8FlightPlaybackActivity.this.gaodeMapFragment.switchMapType();
        } else {
          mapType = X8FlightPlaybackActivity.this.googleMapFragment.switchMapType();
        }
        X8FlightPlaybackActivity.this.updateMapTypeIcon(mapType);
      }
    });
    this.batteryStatusButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (X8FlightPlaybackActivity.this.batteryLayout.isShown()) {
          X8FlightPlaybackActivity.this.setIcon(X8FlightPlaybackActivity.this.batteryStatusButton, R.drawable.play_back_battery_more_bg);
          X8FlightPlaybackActivity.this.batteryLayout.setVisibility(8);
          return;
        }
        X8FlightPlaybackActivity.this.setIcon(X8FlightPlaybackActivity.this.batteryStatusButton, R.drawable.x8_btn_playback_battery_info_end);
        X8FlightPlaybackActivity.this.batteryLayout.setVisibility(0);
      }
    });
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_x8_flightplayback;
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Regaining focus can bring the system bars back, so they are hidden again here and in
    // onResume.
    if (hasFocus) {
      ScreenUtil.hideSystemUi(this);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    ScreenUtil.hideSystemUi(this);
  }

  private void setPlayIcon(int resId) {
    this.playButton.setImageResource(resId);
  }

  private void setIcon(ImageView imageView, int imaView) {
    imageView.setImageResource(imaView);
  }

  /* Rebuilds the drawn track up to the seek bar's position. */
  private void redrawTrack(SeekBar seekBar) {
    // Only the active map's list is fetched and cleared; the other stays null and its adds and
    // draw are skipped.
    List<LatLng> track = null;
    List<com.amap.api.maps.model.LatLng> trackGaG = null;
    if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
      trackGaG = this.gaodeMapFragment.getTrackPoints();
      if (trackGaG != null) {
        trackGaG.clear();
      }
    } else {
      track = this.googleMapFragment.getTrackPoints();
      if (track != null) {
        track.clear();
      }
    }
    // Fraction of the log already played, e.g. progress 250 of max 1000 gives 0.25, and a
    // 400-entry dataMap then replays entries 0 to 99. With max 0, progress is also 0, the result
    // is NaN, it casts to 0 and no track is drawn.
    float rate = ((float) seekBar.getProgress()) / ((float) (seekBar.getMax() * 1));
    if (this.playbackController.dataMap != null) {
      int size = (int) (((float) this.playbackController.dataMap.size()) * rate);
      // At the very end the whole track is redrawn.
      if (size > this.playbackController.dataMap.size()) {
        return;
      }
      if (this.playbackController.dataMap != null) {
        for (int index = 0; index < size; index++) {
          // Each entry is a list of mixed records; null entries and anything other than
          // AircraftLocation are skipped.
          List<Object> objects = (List) this.playbackController.dataMap.get(index);
          if (objects != null) {
            for (Object object : objects) {
              if (!(object == null || !(object instanceof AircraftLocation))) {
                AircraftLocation location = (AircraftLocation) object;
                if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
                  com.amap.api.maps.model.LatLng latLng = new com.amap.api.maps.model.LatLng(location.getLatitude(), location.getLongitude());
                  if (trackGaG != null) {
                    trackGaG.add(latLng);
                  }
                } else {
                  LatLng latLng2 = new LatLng(location.getLatitude(), location.getLongitude());
                  if (track != null) {
                    track.add(latLng2);
                  }
                }
              }
            }
          }
        }
        // The last collected point is passed as the current position along with the whole list;
        // nothing is drawn when no location fell in range.
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
          if (trackGaG != null && trackGaG.size() > 0) {
            this.gaodeMapFragment.drawTrack((com.amap.api.maps.model.LatLng) trackGaG.get(trackGaG.size() - 1), trackGaG);
          }
        } else if (track != null && track.size() > 0) {
          this.googleMapFragment.drawTrack((LatLng) track.get(track.size() - 1), track);
        }
      }
    }
  }

  private void showBatteryInfo(BatteryStatus batteryStatus) {
    // The temperature is shown as stored. Current and the three cell voltages go through
    // NumberFormatter.format with 2 and then get a unit suffix.
    this.batteryTemperatureText.setText(batteryStatus.getTemperature() + "°C");
    this.batteryCurrentText.setText(NumberFormatter.format(batteryStatus.getCurrent(), 2) + "A");
    this.voltageOneText.setText(NumberFormatter.format(batteryStatus.getVoltage1(), 2) + "V");
    this.voltageTwoText.setText(NumberFormatter.format(batteryStatus.getVoltage2(), 2) + "V");
    this.voltageThreeText.setText(NumberFormatter.format(batteryStatus.getVoltage3(), 2) + "V");
  }

  private void updateRockerMode(int rockType) {
    // Modes 1, 2 and 3 get the American, Japanese and Chinese labels; any other mode, including
    // the initial 0, gets a single space.
    if (rockType == 1) {
      this.rockerModeText = getString(R.string.x8_rc_setting_america_rocker);
    } else if (rockType == 2) {
      this.rockerModeText = getString(R.string.x8_rc_setting_japanese_rocker);
    } else if (rockType != 3) {
      this.rockerModeText = " ";
    } else {
      this.rockerModeText = getString(R.string.x8_rc_setting_chinese_rocker);
    }
    this.remoteSimulatorView.setRockerMode(this.rockerModeText);
  }

  @Override
  public void onAircraftLocation(AircraftLocation aircraftLocation) {
    this.playbackPanel.updateAircraftLocation(aircraftLocation);
    if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
      this.gaodeMapFragment.updateAircraftLocation(aircraftLocation);
    } else {
      this.googleMapFragment.updateAircraftLocation(aircraftLocation);
    }
  }

  @Override
  public void onHomeLocation(HomeLocation commandCenterLocation) {
    if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
      this.gaodeMapFragment.updateHomeLocation(commandCenterLocation);
    } else {
      this.googleMapFragment.updateHomeLocation(commandCenterLocation);
    }
  }

  @Override
  public void onDroneStatus(DroneStatus aerialStatus) {
    if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
      this.gaodeMapFragment.updateDroneStatus(aerialStatus);
    } else {
      this.googleMapFragment.updateDroneStatus(aerialStatus);
    }
  }

  @Override
  public void onRcStickData(RcStickData hotasMessage) {
    // Example: key state 19 has bits 0, 1 and 4 set, so flags 1 and 2 are true and flag 3 is
    // false.
    short state = hotasMessage.getKeyState();
    this.keyState = state;
    this.keyFlag1 = (state & 1) == 1;
    this.keyFlag2 = ((state >> 1) & 1) == 1;
    this.keyFlag3 = ((state >> 4) & 1) == 0;
    // Mode 1 swaps channels 2 and 3, mode 2 passes them in order, and mode 3 and every other mode
    // swap channels 1 and 4.
    if (this.rcMode == 1) {
      this.remoteSimulatorView.updateSticks(hotasMessage.getChannel1(), hotasMessage.getChannel3(), hotasMessage.getChannel2(), hotasMessage.getChannel4(), this.keyFlag1, this.keyFlag2, this.keyFlag3);
    } else if (this.rcMode == 2) {
      this.remoteSimulatorView.updateSticks(hotasMessage.getChannel1(), hotasMessage.getChannel2(), hotasMessage.getChannel3(), hotasMessage.getChannel4(), this.keyFlag1, this.keyFlag2, this.keyFlag3);
    } else if (this.rcMode == 3) {
      this.remoteSimulatorView.updateSticks(hotasMessage.getChannel4(), hotasMessage.getChannel2(), hotasMessage.getChannel3(), hotasMessage.getChannel1(), this.keyFlag1, this.keyFlag2, this.keyFlag3);
    } else {
      this.remoteSimulatorView.updateSticks(hotasMessage.getChannel4(), hotasMessage.getChannel2(), hotasMessage.getChannel3(), hotasMessage.getChannel1(), this.keyFlag1, this.keyFlag2, this.keyFlag3);
    }
    // The rocker label is refreshed on every stick frame as well as in onRcMode.
    updateRockerMode(this.rcMode);
  }

  @Override
  public void onBatteryStatus(BatteryStatus batteryStatus) {
    this.batteryPercent = batteryStatus.getPercent();
    this.playbackPanel.updateBatteryStatus(batteryStatus);
    showBatteryInfo(batteryStatus);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The controller is paused once the activity is being destroyed.
    this.playbackController.pause();
  }

  @Override
  public void onProgress(int progress, boolean isFinish) {
    // setProgress triggers onProgressChanged, which sets mode 1 and writes position back as
    // progress times step.
    this.seekBar.setProgress(progress);
    this.progressTimeText.setText(DurationFormatter.getInstance().formatTime(progress, true));
    // At the end of the log the active map's track list is emptied and the left panel reset, so
    // the next run draws a new trail.
    if (isFinish) {
      setPlayIcon(R.drawable.x8_selector_flightlog_btn_play);
      if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true)) {
        this.gaodeMapFragment.getTrackPoints().clear();
      } else {
        this.googleMapFragment.getTrackPoints().clear();
      }
      this.leftToolsPanel.resetStatus();
    }
  }

  @Override
  public void onDurationReady(int time, boolean isFinish) {
    this.finished = isFinish;
    // The duration becomes the seek bar max, so bar progress, the time texts and the track
    // fraction in redrawTrack all share its units.
    this.loadingLayout.setVisibility(8);
    this.totalTimeText.setText("/" + DurationFormatter.getInstance().formatTime(time, true));
    this.seekBar.setMax(time);
  }

  @Override
  public void onClear() {
    // Clears the panel values and zeros the battery texts. Unlike onReset it leaves the remote
    // simulator as it is.
    this.playbackPanel.clearValues();
    this.batteryTemperatureText.setText("0°C");
    this.batteryCurrentText.setText("0 A");
    this.voltageOneText.setText("0 V");
    this.voltageTwoText.setText("0 V");
    this.voltageThreeText.setText("0 V");
  }

  @Override
  public void onReset() {
    this.playbackPanel.reset();
    this.batteryTemperatureText.setText("0°C");
    this.batteryCurrentText.setText("0 A");
    this.voltageOneText.setText("0 V");
    this.voltageTwoText.setText("0 V");
    this.voltageThreeText.setText("0 V");
    this.remoteSimulatorView.reset();
  }

  @Override
  public void onErrorState(ErrorState errorState) {
    this.playbackPanel.updateErrorState(errorState);
  }

  @Override
  public void onErrorCodes(List<X8ErrorCodeInfo> errorCodeList) {
    this.leftToolsPanel.showErrorCodes(errorCodeList);
  }

  @Override
  public void onRcMode(AckGetRcMode ackGetRcMode) {
    // The new mode updates the label at once; stick order changes from the next RcStickData frame.
    this.rcMode = ackGetRcMode.getRcMode();
    updateRockerMode(this.rcMode);
  }

  @Override
  public void onLowPowerOpt(AckGetLowPowerOpt ackGetLowBatteryOpt) {
    this.lowPowerValue = ackGetLowBatteryOpt.getLowPowerValue();
  }

  @Override
  public void onRemoteControlInfo(RemoteControlInfo hotasControlInfo) {
    this.playbackPanel.updateRemoteControlInfo(hotasControlInfo);
  }

  @Override
  public void update(int mapType) {
    updateMapTypeIcon(mapType);
  }

  @Override
  public void onCameraState(CameraState cameraState, RemoteControlState remoteControlState) {
    PlaybackPanel svae_object = this.playbackPanel;
    // The flag is true only when lowPowerValue is nonzero and the battery percent is at or below
    // it, e.g. threshold 20 with 15% gives true, 25% gives false, and threshold 0 gives false.
    int factV = this.lowPowerValue;
    boolean z = true;
    if (factV == 0 || factV < this.batteryPercent) {
      z = false;
    }
    svae_object.updateCameraState(cameraState, z);
    this.playbackPanel.updateRemoteControlState(remoteControlState, cameraState);
    // getStatus() on the remote control state is called without a null check.
    this.playbackPanel.updateMode(remoteControlState.getStatus().getMode());
    this.leftToolsPanel.updateCameraState(cameraState);
  }
}
