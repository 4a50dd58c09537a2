/*
 * Sets up and launches a gravitation flight task. The view has two pages, tracked in page: a main
 * page with a recording-mode tab and an OK button, and an advanced page where radius (level) and
 * rise height are chosen with seek bars, plus/minus steps and a rotate tab. Seek-bar progress
 * turns into distances by integer division: radius = minRadius + progress / 10 and height =
 * minHeight + progress / 20. OK builds the task from the values saved in SettingsManager and sends
 * it, then queries status, then sends the start command; the last success notifies the navigator
 * and draws the ring on the map. setDependencies must be called before OK or return on the main
 * page.
 */
package ai.flightmode;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.app.x8s21.widget.X8SeekBarView;
import com.briritor.app.x8s21.widget.X8TabHost;
import com.briritor.widget.X8ToastUtil;

import app.midaro.mission.FlightFacade;
import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback;
import app.callback2.ResultCallback2;
import app.midaro.mission.DroneCommands;
import app.flow.TripleActionCallback;
import app.util.DistanceFormatter;
import app.model3.AckAiGetGravitationParam;
import app.model3.AckAiSetGravitationParam;
import settings.SettingsManager;

public class GravitationExecuteView implements View.OnClickListener {
  private X8sMainActivity activity;
  private DroneCommands droneCommands;
  private TripleActionCallback navigator;
  private FlightFacade flightFacade;
  private final View rootView;
  private ImageView returnImage;
  private TextView titleText;
  private RelativeLayout settingLayout;
  private X8TabHost videotapeTab;
  private Button advancedButton;
  private Button btnOk;
  private Button defaultButton;
  private Button saveButton;
  private LinearLayout advancedLayout;
  private TextView levelText;
  private RelativeLayout levelMinusLayout;
  private X8SeekBarView levelSeekBar;
  private RelativeLayout levelPlusLayout;
  private TextView heightText;
  private RelativeLayout heightMinusLayout;
  private X8SeekBarView heightSeekBar;
  private RelativeLayout heightPlusLayout;
  private X8TabHost rotateTab;
  /**
   * The radius runs from 20 to 30, so maxLevelProgress is (30 - 20) * 10 = 100; a progress of 100
   * gives a radius of 30.
   */
  private int minRadius = 20;
  private int maxRadius = 30;
  // One radius unit per 10 progress steps
  private int maxLevelProgress = (this.maxRadius - this.minRadius) * 10;
  /**
   * The height runs from 5 to 10, so maxHeightProgress is 5 * 20 = 100; a progress of 50 gives 5 +
   * 2 = 7.
   */
  private int minHeight = 5;
  private int maxHeight = 10;
  // One height unit per 20 progress steps
  private int maxHeightProgress = (this.maxHeight - this.minHeight) * 20;
  /**
   * Filled by the status query in startExecution and read by startFlight, which takes the ring
   * radius from it.
   */
  private AckAiGetGravitationParam gravitationParam;

  /**
   * Starts on MAIN; the return button closes the view only when page is MAIN.
   */
  private ExecutePage page = ExecutePage.MAIN;

  public GravitationExecuteView(X8sMainActivity activity, View view, DroneCommands commands) {
    this.activity = activity;
    droneCommands = commands;
    rootView = activity.getLayoutInflater().inflate(R.layout.x8s21_ai_gravitation_excute_confirm_layout, (ViewGroup) view, true);
    bindViews(rootView);
    bindClicks();
  }

  /**
   * Draws a ring of the given radius around the aircraft's current latitude and longitude,
   * oriented by the device angle plus 90 degrees.
   */
  private void updateMapCircle(float radius) {
    activity.getMapVideoController().getMapView().getCircleOverlay().drawRing(DroneManager.getInstance().getAircraftState().getLatitude(), DroneManager.getInstance().getAircraftState().getLongitude(), radius, DroneManager.getInstance().getAircraftState().getDeviceAngle() + 90.0F);
  }

  private void bindClicks() {
    if (rootView != null) {
      returnImage.setOnClickListener(this);
      btnOk.setOnClickListener(this);
      advancedButton.setOnClickListener(this);
      levelMinusLayout.setOnClickListener(this);
      levelPlusLayout.setOnClickListener(this);
      levelSeekBar.setOnSlideChangeListener(levelSlideListener);
      heightMinusLayout.setOnClickListener(this);
      heightPlusLayout.setOnClickListener(this);
      heightSeekBar.setOnSlideChangeListener(heightSlideListener);
      defaultButton.setOnClickListener(this);
      saveButton.setOnClickListener(this);
    }
  }

  private void bindViews(View view) {
    returnImage = ((ImageView) view.findViewById(R.id.img_ai_gravitation_excute_return));
    titleText = ((TextView) view.findViewById(R.id.tv_ai_gravitation_excute_title));
    settingLayout = ((RelativeLayout) view.findViewById(R.id.rl_gravitation_excute_setting));
    videotapeTab = ((X8TabHost) view.findViewById(R.id.x8_ai_gravitation_excute_videotape));
    // Index 0 preselects the first recording option, which submitTask maps to normal recording.
    videotapeTab.setSelect(0);
    advancedButton = ((Button) view.findViewById(R.id.btn_ai_gravitation_excute_advanced_setting));
    btnOk = ((Button) view.findViewById(R.id.btn_ai_gravitation_excute_ok));
    defaultButton = ((Button) view.findViewById(R.id.btn_ai_gravitation_excute_default));
    saveButton = ((Button) view.findViewById(R.id.btn_ai_gravitation_excute_save));
    advancedLayout = ((LinearLayout) view.findViewById(R.id.ll_gravitation_excute_advanced_setting));
    levelText = ((TextView) view.findViewById(R.id.tv_ai_gravitation_excute_level));
    levelMinusLayout = ((RelativeLayout) view.findViewById(R.id.rl_ai_gravitation_excute_level_minus));
    levelSeekBar = ((X8SeekBarView) view.findViewById(R.id.sb_ai_gravitation_excute_level));
    levelPlusLayout = ((RelativeLayout) view.findViewById(R.id.rl_ai_gravitation_excute_level_plus));
    heightText = ((TextView) view.findViewById(R.id.tv_ai_gravitation_excute_height));
    heightMinusLayout = ((RelativeLayout) view.findViewById(R.id.rl_ai_gravitation_excute_heigth_minus));
    heightSeekBar = ((X8SeekBarView) view.findViewById(R.id.sb_ai_gravitation_excute_heigth));
    heightPlusLayout = ((RelativeLayout) view.findViewById(R.id.rl_ai_gravitation_excute_heigth_plus));
    rotateTab = ((X8TabHost) view.findViewById(R.id.x8_ai_gravitation_excute_rotate));
  }

  /**
   * Zeroes both seek bars and shows the generic labels instead of a number. It redraws the ring at
   * minRadius and writes zeros to SettingsManager at once, whereas plus/minus edits are only
   * written by saveSettings.
   */
  private void resetDefaults() {
    levelSeekBar.setProgress(0);
    levelText.setText(rootView.getContext().getString(R.string.x8_ai_fly_gravitation_excute_advanced_setting_level));
    heightSeekBar.setProgress(0);
    heightText.setText(rootView.getContext().getString(R.string.x8_ai_fly_gravitation_excute_advanced_setting_height));
    rotateTab.setSelect(0);
    updateMapCircle(minRadius);
    SettingsManager.getInstance().setGravitationHeightProgress(0);
    SettingsManager.getInstance().setGravitationLevelProgress(0);
    SettingsManager.getInstance().setGravitationRotateIndex(0);
  }

  private void showMainPage() {
    page = ExecutePage.MAIN;
    settingLayout.setVisibility(View.VISIBLE);
    defaultButton.setVisibility(View.GONE);
    saveButton.setVisibility(View.GONE);
    btnOk.setVisibility(View.VISIBLE);
    advancedLayout.setVisibility(View.GONE);
  }

  /**
   * Returns to the main page, then stores the current controls. Edits left on the advanced page
   * through return are therefore not kept.
   */
  private void saveSettings() {
    showMainPage();
    SettingsManager.getInstance().setGravitationHeightProgress(heightSeekBar.getProgress());
    SettingsManager.getInstance().setGravitationLevelProgress(levelSeekBar.getProgress());
    SettingsManager.getInstance().setGravitationRotateIndex(rotateTab.getSelectIndex());
  }

  /**
   * Radius and height come from SettingsManager, not from the seek bars, so unsaved advanced edits
   * are ignored. For example, a saved level of 55 gives 20 + 5 = 25, and a saved height of 70
   * gives 5 + 3 = 8.
   */
  private void submitTask() {
    AckAiSetGravitationParam param = new AckAiSetGravitationParam();
    param.setRotateDirection(rotateTab.getSelectIndex());
    param.setRotateSpeed(1);
    param.setHorizontalDistance(minRadius + SettingsManager.getInstance().getGravitationLevelProgress() / 10);
    param.setRiseHeight(minHeight + SettingsManager.getInstance().getGravitationHeightProgress() / 20);
    param.setEllipseInclinal(10);
    param.setEccentricWheel(70);
    // Tab 0 turns auto video on and sets normal record mode; tab 1 turns it on with a 5s
    // timelapse. Tab 2 turns it off and sends no notification. Both notification callbacks are
    // empty, so their results are ignored.
    if (videotapeTab.getSelectIndex() == 0) {
      param.setAutoVideo(1);
      droneCommands.notifyText("normal_record", "record_mode", new ResultCallback() {
      });
    } else if (videotapeTab.getSelectIndex() == 1) {
      param.setAutoVideo(1);
      droneCommands.notifyText("5s", "video_timelapse", new ResultCallback() {
      });
    } else if (videotapeTab.getSelectIndex() == 2) {
      param.setAutoVideo(0);
    }
    // Success continues the chain in startExecution; failure only shows a toast, and the view
    // stays on its current page.
    flightFacade.sendTarget(param, new ResultCallback2() {
      @Override
      public void onResult(CmdResult result, Object data) {
        if (result.success) {
          startExecution();
          return;
        }
        String str = rootView.getContext().getString(R.string.x8_ai_fly_gravitation_set_prameter_error);
        X8ToastUtil.showToast(activity.getApplicationContext(), str, Toast.LENGTH_SHORT);
      }

    });
  }

  /**
   * Loads the saved progress values into the bars, labels and rotate tab. For example, a saved
   * height of 40 shows 5 + 2 = 7.
   */
  private void showAdvancedPage() {
    page = ExecutePage.ADVANCED;
    returnImage.setVisibility(View.VISIBLE);
    settingLayout.setVisibility(View.GONE);
    defaultButton.setVisibility(View.VISIBLE);
    saveButton.setVisibility(View.VISIBLE);
    btnOk.setVisibility(View.GONE);
    advancedLayout.setVisibility(View.VISIBLE);
    heightText.setText(DistanceFormatter.format(SettingsManager.getInstance().getGravitationHeightProgress() / 20 + minHeight, 0, true));
    heightSeekBar.setProgress(SettingsManager.getInstance().getGravitationHeightProgress());
    levelText.setText(DistanceFormatter.format(SettingsManager.getInstance().getGravitationLevelProgress() / 10 + minRadius, 0, true));
    levelSeekBar.setProgress(SettingsManager.getInstance().getGravitationLevelProgress());
    rotateTab.setSelect(SettingsManager.getInstance().getGravitationRotateIndex());
  }

  @Override
  public void onClick(View view) {
    int i = view.getId();
    if (i == R.id.img_ai_gravitation_excute_return) {
      // On the main page, return hands control back through navigator.onAlpha. On the advanced
      // page it only switches back to main, without saving.
      if (page == ExecutePage.MAIN) {
        navigator.onAlpha();
      } else {
        showMainPage();
      }
    } else if (i == R.id.btn_ai_gravitation_excute_ok) {
      submitTask();
    } else if (i == R.id.btn_ai_gravitation_excute_advanced_setting) {
      showAdvancedPage();
    }
    else if (i == R.id.btn_ai_gravitation_excute_default) {
      resetDefaults();
    }
    else if (i == R.id.btn_ai_gravitation_excute_save) {
      saveSettings();
    }
    else if (i == R.id.rl_ai_gravitation_excute_level_minus)
    {
      // The level steps down by 10 and is clamped at 0, so 5 becomes -5 and then 0. The ring is
      // then redrawn for the new radius.
      if (levelSeekBar.getProgress() != 0) {
        int j = levelSeekBar.getProgress() - 10;
        int k = 0;
        if (j >= 0) {
          k = j;
        }
        levelSeekBar.setProgress(k);
        levelSeekBar.setProgress(k);
        updateMapCircle(minRadius + levelSeekBar.getProgress() / 10);
      }
    }
    else if (i == R.id.rl_ai_gravitation_excute_level_plus)
    {
      // The level steps up by 10 and is capped at maxLevelProgress, so 95 becomes 105 and then
      // 100.
      if (levelSeekBar.getProgress() != maxLevelProgress) {
        int k = levelSeekBar.getProgress() + 10;
        int max = maxLevelProgress;
        int clamped = k;
        if (k > max) {
          clamped = max;
        }
        levelSeekBar.setProgress(clamped);
        updateMapCircle(minRadius + levelSeekBar.getProgress() / 10);
      }
    }
    else if (i == R.id.rl_ai_gravitation_excute_heigth_minus)
    {
      // The height steps by 20 and is clamped at 0. The ring is not redrawn, because it only shows
      // the radius.
      if (heightSeekBar.getProgress() != 0) {
        int j = heightSeekBar.getProgress() - 20;
        int k = 0;
        if (j >= 0) {
          k = j;
        }
        heightSeekBar.setProgress(k);
      }
    }
    else if (i == R.id.rl_ai_gravitation_excute_heigth_plus)
    {
      // The height steps up by 20 and is capped at maxHeightProgress, so 90 becomes 110 and then
      // 100.
      if (heightSeekBar.getProgress() != maxHeightProgress) {
        int k = heightSeekBar.getProgress() + 20;
        int max = maxHeightProgress;
        int clamped = k;
        if (k > max) {
          clamped = max;
        }
        heightSeekBar.setProgress(clamped);
      }
    }
  }

  public void setDependencies(TripleActionCallback navigator, FlightFacade facade) {
    this.navigator = navigator;
    flightFacade = facade;
  }

  /**
   * The label follows the slider live, while the map ring is redrawn only when the slide ends.
   */
  private X8SeekBarView.OnSlideChangeListener levelSlideListener = new X8SeekBarView.OnSlideChangeListener() {
    @Override
    public void onProgressChanged(X8SeekBarView seekBar, int progress) {
      String str = DistanceFormatter.format(minRadius + progress / 10, 0, true);
      levelText.setText(str);
    }

    @Override
    public void onSlideStart(X8SeekBarView seekBar, int progress) {
    }

    @Override
    public void onSlideEnd(X8SeekBarView seekBar, int progress) {
      // Integer division happens before the float conversion, so the ring snaps to whole units; a
      // progress of 57 gives 25.0.
      float f = minRadius + progress / 10;
      updateMapCircle(f);
    }
  };

  /**
   * Height only changes the label; the map is left alone.
   */
  private X8SeekBarView.OnSlideChangeListener heightSlideListener = new X8SeekBarView.OnSlideChangeListener() {
    @Override
    public void onSlideStart(X8SeekBarView seekBar, int progress) {
    }

    @Override
    public void onProgressChanged(X8SeekBarView seekBar, int progress) {
      String str = DistanceFormatter.format(minHeight + progress / 20, 0, true);
      heightText.setText(str);
    }

    @Override
    public void onSlideEnd(X8SeekBarView seekBar, int progress) {
    }
  };

  /**
   * A failed status query ends the chain silently, with no toast.
   */
  private void startExecution() {
    flightFacade.sendQueryStatus(new ResultCallback2() {
      @Override
      public void onResult(CmdResult result, Object data) {
        if (result.success) {
          gravitationParam = ((AckAiGetGravitationParam) data);
          startFlight();
        }
      }
    });
  }

  /**
   * On success the navigator is told through onBeta, but only if one was set, and the ring uses
   * the distance the drone reported rather than the local setting. On failure a start-error toast
   * is shown.
   */
  private void startFlight() {
    flightFacade.sendQueryF(new ResultCallback2() {
      @Override
      public void onResult(CmdResult result, Object data) {
        if (result.success) {
          if (navigator != null) {
            navigator.onBeta();
            activity.getMapVideoController().getMapView().getCircleOverlay().drawRing(DroneManager.getInstance().getAircraftState().getLatitude(), DroneManager.getInstance().getAircraftState().getLongitude(), gravitationParam.getHorizontalDistance(), DroneManager.getInstance().getAircraftState().getDeviceAngle() + 90.0F);
          }
        } else {
          String str = rootView.getContext().getString(R.string.x8_ai_fly_gravitation_start_error);
          X8ToastUtil.showToast(activity.getApplicationContext(), str, Toast.LENGTH_SHORT);
        }
      }
    });
  }

  public enum ExecutePage {
    MAIN,
    ADVANCED;
  }
}
