/*
 * Drives the setup panel for a gravitation flight. It has a main page with a video-mode tab and an
 * OK button, and an advanced page with level and height sliders and a rotate tab. Slider progress
 * is stored in AiCapability in raw seekbar units and turned into metres by integer division: level
 * = 20 + progress/10 and height = 5 + progress/20. OK builds an AckAiSetGravitationParam and runs
 * a callback chain through FlightFacade: set the params, read them back, then start the flight and
 * draw the map overlay. setControllers must be called before OK or the return arrow is pressed.
 */
package app.ai.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.ui.activity.X8sMainActivity;
import com.briritor.app.x8s.widget.X8SeekBarView;
import com.briritor.app.x8s.widget.X8TabHost;
import com.briritor.widget.X8ToastUtil;

import app.midaro.mission.DroneCommands;
import app.midaro.mission.FlightFacade;
import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback;
import app.callback2.ResultCallback2;
import app.format.DistanceFormatter;
import app.model3.AckAiGetGravitationParam;
import app.model3.AckAiSetGravitationParam;
import app.settings.AiCapability;
import app.base2.TaskListener;

public class AiGravitationExecutePanel implements View.OnClickListener {
    /**
     * Filled by fetchParams from the read-back parameters. startGravitation draws the overlay from
     * its horizontal distance, so it is set just before that call.
     */
    private AckAiGetGravitationParam gravitationResult;
    private ImageView returnImage;
    private TextView titleText;
    private RelativeLayout settingPanel;
    private X8TabHost videoTabHost;
    private Button advancedButton;
    private Button okButton;
    private Button defaultButton;
    private Button saveButton;
    private LinearLayout advancedPanel;
    private TextView levelText;
    private RelativeLayout levelMinus;
    private X8SeekBarView levelSeekBar;
    private RelativeLayout levelPlus;
    private TextView heightText;
    private RelativeLayout heightMinus;
    private X8SeekBarView heightSeekBar;
    private RelativeLayout heightPlus;
    private X8TabHost rotateTabHost;
    private X8sMainActivity activity;
    private TaskListener pageNavigator;
    private PanelMode mode;
    /**
     * Level range in metres. The seekbar uses ten progress steps per metre.
     */
    private int levelMin = 20;
    private int levelMax = 30;
    /**
     * Field initializers run in order, so this uses the two values above: (30 - 20) * 10 = 100.
     */
    private int levelMaxProgress = (this.levelMax - this.levelMin) * 10;
    private int heightMin = 5;
    private int heightMax = 10;
    /**
     * Twenty progress steps per metre: (10 - 5) * 20 = 100. So progress 45 reads as 5 + 45/20 = 7
     * m.
     */
    private int heightMaxProgress = (this.heightMax - this.heightMin) * 20;
    private final View contentView;
    /**
     * Receives the record-mode text commands sent from confirmSettings. Their results are ignored.
     */
    private DroneCommands recordHandler;
    private FlightFacade settingsController;

    /**
     * The label updates on every move, but the map circle is redrawn only when the slide ends. For
     * example, progress 57 gives 20 + 57/10 = 25.
     */
    private X8SeekBarView.SlideChangeListener levelSeekListener = new X8SeekBarView.SlideChangeListener() {
        @Override
        public void onSlideStart(X8SeekBarView seekBar, int progress) {
        }

        @Override
        public void onSlideEnd(X8SeekBarView seekBar, int progress) {
            float level = (float) (levelMin + (progress / 10));
            applyLevel(level);
        }

        @Override
        public void onSlideChanged(X8SeekBarView seekBar, int progress) {
            String text = DistanceFormatter.format(levelMin + (progress / 10), 0, true);
            levelText.setText(text);
        }
    };

    /**
     * Height only updates its label while sliding. The value reaches AiCapability only through
     * saveSettings.
     */
    private X8SeekBarView.SlideChangeListener heightSeekListener = new X8SeekBarView.SlideChangeListener() {
        @Override
        public void onSlideStart(X8SeekBarView seekBar, int progress) {
        }

        @Override
        public void onSlideEnd(X8SeekBarView seekBar, int progress) {
        }

        @Override
        public void onSlideChanged(X8SeekBarView seekBar, int progress) {
            String str = DistanceFormatter.format(heightMin + (progress / 20), 0, true);
            heightText.setText(str);
        }
    };

    /**
     * mode starts at MAIN, so the first return press exits through pageNavigator. inflate attaches
     * to parent, so contentView is the parent itself.
     */
    public AiGravitationExecutePanel(X8sMainActivity activity, View parent, DroneCommands droneCommands) {
        this.mode = PanelMode.MAIN;
        this.activity = activity;
        this.recordHandler = droneCommands;
        this.contentView = activity.getLayoutInflater().inflate(R.layout.x8_ai_gravitation_excute_confirm_layout, (ViewGroup) parent, true);
        this.bindViews(this.contentView);
        this.bindListeners();
    }

    /**
     * Redraws the gravitation overlay at the drone's current latitude and longitude with a heading
     * of device angle plus 90 degrees. level fills the same argument that startGravitation fills
     * with the read-back horizontal distance.
     */
    private void applyLevel(float level) {
        this.activity.getMainController().getMapController().getGravitationOverlay().drawGravitation(DroneManager.getInstance().getFlightState().getLatitude(), DroneManager.getInstance().getFlightState().getLongitude(), level, DroneManager.getInstance().getFlightState().getDeviceAngle() + 90.0f);
    }

    private void bindListeners() {
        if (this.contentView != null) {
            this.returnImage.setOnClickListener(this);
            this.okButton.setOnClickListener(this);
            this.advancedButton.setOnClickListener(this);
            this.levelMinus.setOnClickListener(this);
            this.levelPlus.setOnClickListener(this);
            // Sliders get slide listeners. Their minus and plus buttons are handled by step in
            // onClick.
            this.levelSeekBar.setOnSlideChangeListener(this.levelSeekListener);
            this.heightMinus.setOnClickListener(this);
            this.heightPlus.setOnClickListener(this);
            this.heightSeekBar.setOnSlideChangeListener(this.heightSeekListener);
            this.defaultButton.setOnClickListener(this);
            this.saveButton.setOnClickListener(this);
        }
    }

    private void bindViews(View parent) {
        returnImage = (ImageView) parent.findViewById(R.id.img_ai_gravitation_excute_return);
        titleText = (TextView) parent.findViewById(R.id.tv_ai_gravitation_excute_title);
        settingPanel = (RelativeLayout) parent.findViewById(R.id.rl_gravitation_excute_setting);
        this.videoTabHost = (X8TabHost) parent.findViewById(R.id.x8_ai_gravitation_excute_videotape);
        // The video tab starts at index 0, which confirmSettings sends as normal recording.
        this.videoTabHost.setSelect(0);
        advancedButton = (Button) parent.findViewById(R.id.btn_ai_gravitation_excute_advanced_setting);
        okButton = (Button) parent.findViewById(R.id.btn_ai_gravitation_excute_ok);
        defaultButton = (Button) parent.findViewById(R.id.btn_ai_gravitation_excute_default);
        saveButton = (Button) parent.findViewById(R.id.btn_ai_gravitation_excute_save);
        advancedPanel = (LinearLayout) parent.findViewById(R.id.ll_gravitation_excute_advanced_setting);
        levelText = (TextView) parent.findViewById(R.id.tv_ai_gravitation_excute_level);
        levelMinus = (RelativeLayout) parent.findViewById(R.id.rl_ai_gravitation_excute_level_minus);
        levelSeekBar = (X8SeekBarView) parent.findViewById(R.id.sb_ai_gravitation_excute_level);
        levelPlus = (RelativeLayout) parent.findViewById(R.id.rl_ai_gravitation_excute_level_plus);
        heightText = (TextView) parent.findViewById(R.id.tv_ai_gravitation_excute_height);
        heightMinus = (RelativeLayout) parent.findViewById(R.id.rl_ai_gravitation_excute_heigth_minus);
        heightSeekBar = (X8SeekBarView) parent.findViewById(R.id.sb_ai_gravitation_excute_heigth);
        heightPlus = (RelativeLayout) parent.findViewById(R.id.rl_ai_gravitation_excute_heigth_plus);
        this.rotateTabHost = (X8TabHost) parent.findViewById(R.id.x8_ai_gravitation_excute_rotate);
    }

    /**
     * Puts the advanced page back to its lowest values: sliders at 0, placeholder labels, rotate
     * tab 0, and the map drawn at levelMin (20). It writes 0 to AiCapability straight away,
     * without Save, so the next OK uses a 20 m level and a 5 m height.
     */
    private void resetDefaults() {
        levelSeekBar.setProgress(0);
        levelText.setText(contentView.getContext().getString(R.string.x8_ai_fly_gravitation_excute_advanced_setting_level));
        heightSeekBar.setProgress(0);
        heightText.setText(contentView.getContext().getString(R.string.x8_ai_fly_gravitation_excute_advanced_setting_height));
        rotateTabHost.setSelect(0);
        applyLevel(levelMin);

        AiCapability.getInstance().setGravitationHeight(0);
        AiCapability.getInstance().setGravitationLevel(0);
        AiCapability.getInstance().setGravitationRotate(0);

    }

    /**
     * Shows the main page and leaves returnImage as it is, since showAdvancedPanel only ever makes
     * it visible.
     */
    private void showMainPanel() {
        mode = PanelMode.MAIN;
        settingPanel.setVisibility(View.VISIBLE);
        defaultButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
        advancedPanel.setVisibility(View.GONE);

    }

    /**
     * Returns to the main page and stores the raw slider progress and the rotate tab index.
     * confirmSettings and showAdvancedPanel convert them back into metres.
     */
    private void saveSettings() {
        showMainPanel();
        AiCapability.getInstance().setGravitationHeight(heightSeekBar.getProgress());
        AiCapability.getInstance().setGravitationLevel(levelSeekBar.getProgress());
        AiCapability.getInstance().setGravitationRotate(rotateTabHost.getSelectIndex());
    }


    private void confirmSettings() {
        AckAiSetGravitationParam params = new AckAiSetGravitationParam();
        // Rotation is read from the tab, not from the stored value. A rotate change left unsaved
        // on the advanced page still applies here.
        params.setRotateDirection(rotateTabHost.getSelectIndex());
        params.setRotateSpeed(1);
        // Stored progress 100 gives 20 + 100/10 = 30 m, and 0 gives 20 m. Rise height follows 5 +
        // progress/20 in the same way.
        params.setHorizontalDistance(levelMin + AiCapability.getInstance().getGravitationLevel() / 10);
        params.setRiseHeight(heightMin + AiCapability.getInstance().getGravitationHeight() / 20);
        params.setEllipseInclinal(10);
        params.setEccentricWheel(70);
        // Tabs 0 and 1 turn auto video on and first send a record-mode text through recordHandler.
        // Tab 2 turns auto video off. Any other index leaves autoVideo unset.
        if (videoTabHost.getSelectIndex() == 0) {
            params.setAutoVideo(1);
            recordHandler.notifyText("normal_record", "record_mode", new ResultCallback(){});
        } else if (videoTabHost.getSelectIndex() == 1) {
            params.setAutoVideo(1);
            recordHandler.notifyText("5s", "video_timelapse", new ResultCallback(){});
        } else if (videoTabHost.getSelectIndex() == 2) {
            params.setAutoVideo(0);
        }

        // Only a successful set moves on to fetchParams. A failure shows a short toast and the
        // chain stops there.
        settingsController.setAiGravitationParams(params, new ResultCallback2(){
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.success) {
                    fetchParams();
                } else {
                    String textHint = contentView.getContext().getString(R.string.x8_ai_fly_gravitation_set_prameter_error);
                    X8ToastUtil.showToast(activity.getApplicationContext(), textHint, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Shows the advanced page and loads it from AiCapability. Labels show the converted value and
     * sliders the raw progress; for example, a stored level of 50 shows 20 + 50/10 = 25 m.
     */
    private void showAdvancedPanel() {
        mode = PanelMode.ADVANCED;
        returnImage.setVisibility(View.VISIBLE);
        settingPanel.setVisibility(View.GONE);
        defaultButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.GONE);
        advancedPanel.setVisibility(View.VISIBLE);

        heightText.setText(DistanceFormatter.format(heightMin + AiCapability.getInstance().getGravitationHeight() / 20, 0, true));
        heightSeekBar.setProgress(AiCapability.getInstance().getGravitationHeight());
        levelText.setText(DistanceFormatter.format(levelMin + AiCapability.getInstance().getGravitationLevel() / 10, 0, true));
        levelSeekBar.setProgress(AiCapability.getInstance().getGravitationLevel());
        rotateTabHost.setSelect(AiCapability.getInstance().getGravitationRotate());

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_gravitation_excute_return) {
            // On the main page the return arrow hands control back through pageNavigator.onStart.
            // On the advanced page it only goes back to the main page, without saving.
            if (mode == PanelMode.MAIN) {
                pageNavigator.onStart();
            } else {
                showMainPanel();
            }
        } else if (id == R.id.btn_ai_gravitation_excute_ok) {
            confirmSettings();
        } else if (id == R.id.btn_ai_gravitation_excute_advanced_setting) {
            showAdvancedPanel();
        } else if (id == R.id.btn_ai_gravitation_excute_default) {
            resetDefaults();
        } else if (id == R.id.btn_ai_gravitation_excute_save) {
            saveSettings();
        } else {
            // Minus and plus move the level slider by 10 and the height slider by 20, one metre
            // each, clamped to 0 and the max progress. Level steps redraw the map circle at once;
            // height steps only move the slider.
            int progress;
            if (id == R.id.rl_ai_gravitation_excute_level_minus) {
                if (this.levelSeekBar.getProgress() != 0) {
                    progress = this.levelSeekBar.getProgress() - 10;
                    // Progress that is off the step grid, such as 5, drops to 0 rather than -5.
                    if (progress < 0) {
                        progress = 0;
                    }
                    this.levelSeekBar.setProgress(progress);
                    this.levelSeekBar.setProgress(progress);
                    this.applyLevel(((float) (this.levelMin + (this.levelSeekBar.getProgress() / 10))));
                }
            } else if (id == R.id.rl_ai_gravitation_excute_level_plus) {
                // Stepping up from 95 would give 105, which is clamped to 100. At exactly 100 the
                // press does nothing.
                if (this.levelSeekBar.getProgress() != this.levelMaxProgress) {
                    progress = this.levelSeekBar.getProgress() + 10;
                    int maxProgress = this.levelMaxProgress;
                    if (progress > maxProgress) {
                        progress = maxProgress;
                    }

                    this.levelSeekBar.setProgress(progress);
                    this.applyLevel(((float) (this.levelMin + (this.levelSeekBar.getProgress() / 10))));
                }
            } else if (id == R.id.rl_ai_gravitation_excute_heigth_minus) {
                if (this.heightSeekBar.getProgress() != 0) {
                    progress = this.heightSeekBar.getProgress() - 20;
                    if (progress < 0) {
                        progress = 0;
                    }

                    this.heightSeekBar.setProgress(progress);
                }
            } else if (id == R.id.rl_ai_gravitation_excute_heigth_plus &&
                    this.heightSeekBar.getProgress() != this.heightMaxProgress) {
                progress = this.heightSeekBar.getProgress() + 20;
                int maxProgress = this.heightMaxProgress;
                if (progress > maxProgress) {
                    progress = maxProgress;
                }

                this.heightSeekBar.setProgress(progress);
            }
        }

    }

    /**
     * Both fields stay null until this runs, and OK, return and the whole callback chain depend on
     * them.
     */
    public void setControllers(TaskListener navigator, FlightFacade settingsController) {
        this.pageNavigator = navigator;
        this.settingsController = settingsController;
    }

    /**
     * Second link of the OK chain. On success it keeps the read-back params and starts the flight.
     * On failure the chain stops with no message.
     */
    private void fetchParams() {
        settingsController.getAiGravitationParams(new ResultCallback2(){
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.success) {
                    gravitationResult = (AckAiGetGravitationParam) data;
                    startGravitation();
                }
            }
        });
    }

    /**
     * On success the navigator moves on with onProgress and the overlay is redrawn from the
     * read-back horizontal distance. If pageNavigator is null, nothing on screen changes. A failed
     * start shows a short toast.
     */
    private void startGravitation() {
        settingsController.startAiGravitation(new ResultCallback2(){
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.success) {
                    if (pageNavigator != null) {
                        pageNavigator.onProgress();
                        activity.getMainController().getMapController().getGravitationOverlay().drawGravitation(DroneManager.getInstance().getFlightState().getLatitude(), DroneManager.getInstance().getFlightState().getLongitude(),  gravitationResult.getHorizontalDistance(), DroneManager.getInstance().getFlightState().getDeviceAngle() + 90.0f);
                    }
                } else {
                    String textHint = contentView.getContext().getString(R.string.x8_ai_fly_gravitation_start_error);
                    X8ToastUtil.showToast(activity.getApplicationContext(), textHint, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Records which page is showing, which decides whether the return arrow exits or goes back to
     * the main page.
     */
    public static enum PanelMode {
        MAIN,
        ADVANCED;

        private PanelMode() {}

    }
}
