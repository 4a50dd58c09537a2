package app.ai.flight;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.flow.PanelCallback2;
import app.flow.ToggleableView;
import app.flow.TripleActionCallback;
import app.midaro.mission.ControlCommands;
import app.midaro.mission.FlightFacade;
import app.midaro.mode.ScrewNextBridge;
import app.model3.AutoFcSportState;

/**
 * Run-time panel of the spiral (screw) mode. IDLE: the next button opens the spiral settings
 * (ScrewNextBridge), which send the parameters and start the flight; RUNNING: the back button asks
 * before sending the AI exit. The drone's mode change ends the panel through onScrewExit.
 */
public class FlyScrewView extends ToggleableView implements View.OnClickListener, DoubleButtonDialog.ButtonListener {

    public enum ScrewState {IDLE, RUNNING}

    private final Activity activity;
    private ScrewState state;
    private PanelCallback2 listener;
    private FlightFacade facade;
    private boolean active;
    private View nextButton;
    private View nextContent;
    private View nextBlank;
    private TextView taskTip;
    private ScrewNextBridge nextBridge;
    /** Distance from home and height of the last sport report: the spiral starts at this radius. */
    private float homeDistance;
    private float height;

    private final TripleActionCallback flowCallback = new TripleActionCallback() {
        @Override
        public void onAlpha() {
            closeNext();
        }

        @Override
        public void onBeta() {
            // The settings view sent the parameters and the start: the spiral is running.
            state = ScrewState.RUNNING;
            closeNext();
            nextButton.setVisibility(View.GONE);
            if (listener != null) {
                listener.onOpen();
            }
        }

        @Override
        public void onGamma() {
        }
    };

    public FlyScrewView(Activity activity, View rootView, ScrewState state) {
        super(rootView);
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void bindView(View view) {
    }

    @Override
    public void initViews() {
    }

    @Override
    public void showView() {
        active = true;
        overlayView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8s21_ai_screw_excute_layout, (ViewGroup) rootView, true);
        nextButton = overlayView.findViewById(R.id.img_ai_follow_next);
        nextContent = overlayView.findViewById(R.id.x8_main_ai_screw_next_content);
        nextBlank = overlayView.findViewById(R.id.x8_main_ai_screw_next_blank);
        taskTip = overlayView.findViewById(R.id.tv_task_tip);
        overlayView.findViewById(R.id.img_ai_follow_back).setOnClickListener(this);
        nextButton.setOnClickListener(this);
        nextBlank.setOnClickListener(this);
        if (state == ScrewState.RUNNING) {
            nextButton.setVisibility(View.GONE);
            if (listener != null) {
                listener.onOpen();
            }
        }
        super.showView();
    }

    @Override
    public void hideView() {
        active = false;
        super.hideView();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Losing the screen before the spiral started drops the panel, as a back tap would.
        if (active && !visible && state == ScrewState.IDLE) {
            cancel();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_back) {
            if (state == ScrewState.RUNNING) {
                new DoubleButtonDialog(rootView.getContext(), getStringById(R.string.x8s21_ai_screw_exit_title),
                        getStringById(R.string.x8s21_ai_screw_exit_msg), this).show();
            } else {
                cancel();
            }
        } else if (id == R.id.img_ai_follow_next) {
            openNext();
        } else if (id == R.id.x8_main_ai_screw_next_blank) {
            closeNext();
        }
    }

    @Override
    public void onLeftClick() {
    }

    @Override
    public void onRightClick() {
        facade.sendCode80(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
            }
        });
    }

    private void cancel() {
        hideView();
        if (listener != null) {
            listener.onDismiss();
        }
    }

    private void openNext() {
        nextContent.setVisibility(View.VISIBLE);
        nextBlank.setVisibility(View.VISIBLE);
        nextBridge = new ScrewNextBridge();
        nextBridge.attach(activity, nextContent);
        nextBridge.bindData(flowCallback, facade, this, homeDistance, height);
    }

    private void closeNext() {
        nextContent.setVisibility(View.GONE);
        nextBlank.setVisibility(View.GONE);
        ((ViewGroup) nextContent).removeAllViews();
        nextBridge = null;
    }

    /**
     * The settings view's choice: direction, start and end radius, and whether the drone flies
     * back to the start; shown as the task tip.
     */
    public void pushParams(boolean clockwise, float distance, float maxDistance, boolean autoReturn) {
        String direction = getStringById(clockwise ? R.string.x8s21_ai_screw_clockwise : R.string.x8s21_ai_screw_anticlockwise);
        taskTip.setText(String.format(getStringById(R.string.x8s21_ai_screw_params), direction, distance, maxDistance,
                autoReturn ? getStringById(R.string.x8s21_ai_screw_return) : ""));
    }

    public float getDistanceLimit() {
        return homeDistance;
    }

    public void onSportStateChanged(AutoFcSportState sportState) {
        homeDistance = sportState.getHomeDistance();
        height = sportState.getHeight();
        if (nextBridge != null) {
            nextBridge.setEvent(sportState);
        }
    }

    /**
     * true hides the task tip (the map is shown large), false shows it again.
     */
    public void onPauseChanged(boolean hide) {
        if (taskTip != null) {
            taskTip.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The drone left the spiral mode for mode: back to free flight (1) counts as done.
     */
    public void onScrewExit(int mode) {
        hideView();
        if (listener != null) {
            listener.onToggle(mode == 1);
        }
    }

    public void setControllers(ControlCommands controlCommands, FlightFacade facade) {
        this.facade = facade;
    }

    public void setListener(PanelCallback2 listener) {
        this.listener = listener;
    }
}
