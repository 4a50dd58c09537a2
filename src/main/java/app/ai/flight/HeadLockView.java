/*
 * Drives the on-screen controls for a heading-lock AI flight mode. showView inflates the overlay,
 * wires the click handlers and shows a 60-degree placeholder. After that, updateAngle keeps the
 * heading text and arrow in step with flight-controller state. A side panel slides in and out
 * along X. Leaving the mode goes through a dialog, then a queryVersion check, then finishHeadLock,
 * while hiding the view unexpectedly calls cancelHeadLock instead. setListener must be called
 * before showView, and setModel before the confirm button or the dialog's right button is used.
 */
package app.ai.flight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.app.x8s21.widget.DoubleButtonDialog;

import app.flow.ToggleActionCallback;
import app.flow.ToggleableView;
import app.midaro.mission.ControlCommands;
import app.model3.AutoFcSportState;
import app.map2.MapInitializer;
import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.image.BitmapCache;

/**
 * AI飞行模式 - 航向锁定
 *
 */


public class HeadLockView  extends ToggleableView implements View.OnClickListener, DoubleButtonDialog.ButtonListener {


    /**
     * Used only to switch fullscreen on when the side panel opens and off when it closes.
     */
    private X8sMainActivity activity;
    /**
     * True from showView until hideView; onVisibilityChanged uses it to tell an unexpected
     * disappearance from a deliberate hide.
     */
    protected boolean locked;

    private View flagSmallBottom;
    private View nextPanel;
    private ImageView followBackView;
    private ImageView changeAngleView;
    private ImageView lockBgView;

    /**
     * Off-screen X offset for the side panel; showNextPanel rereads it, and hideNextPanel slides
     * back by the value last read.
     */
    protected int slideDistance = MapInitializer.cacheMode;
    /**
     * Guards the slide animations: showNextPanel animates only when this is false, and
     * hideNextPanel only when it is true, so repeated taps don't restart a slide.
     */
    private boolean panelExpanded;
    private TextView angleText;
    private String tipFormat;
    private ImageView lockAngleView;

    private Button confirmButton;
    private View flagSmall;
    private View blankView;
    private TextView tipText;

    private ToggleActionCallback listener;
    private DoubleButtonDialog exitDialog;

    /**
     * Both checkHeadLockStatus and confirmExitLock call into this without a null check.
     */
    private ControlCommands model;

    public HeadLockView(X8sMainActivity activity, View rootView) {
        super(rootView);
        this.activity = activity;
    }


    /**
     * hideView clears locked before the listener hears onConfirm, so a later visibility change
     * does not exit the mode a second time.
     */
    private void resetState() {
        hideView();
        if (listener != null) {
            listener.onConfirm();
        }
    }

    /**
     * Same as cancelHeadLock except that it reports onToggle(true); it is reached only after a
     * successful status query.
     */
    private void finishHeadLock() {
        DroneManager.getInstance().getFcController().exitAiMode();
        resetState();
        if (listener != null) {
            listener.onToggle(true);
        }
    }


    @Override
    public void hideView() {
        // Cleared before super.hideView so any onVisibilityChanged(false) that follows finds the
        // mode unlocked and does not call cancelHeadLock.
        locked = false;
        super.hideView();
    }


    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // Only a disappearance while still locked exits AI mode; a hide through hideView has
        // already cleared locked.
        if (locked && !isVisible) {
            cancelHeadLock();
        }
    }

    @Override
    public void showView() {
        locked = true;
        LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
        // With attachToRoot true, inflate returns rootView itself, so lookups through overlayView
        // and through rootView search the same tree.
        overlayView = inflater.inflate(R.layout.x8s21_ai_head_lock_excute_layout, (ViewGroup) rootView, true);

        followBackView = overlayView.findViewById(R.id.img_ai_follow_back);

        nextPanel = rootView.findViewById(R.id.v_x8_head_lock_next);
        // consume touches so they don't reach the views below the panel
        nextPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        blankView = rootView.findViewById(R.id.x8_head_lock_next_blank);

        changeAngleView = overlayView.findViewById(R.id.img_change_angle);

        lockBgView = rootView.findViewById(R.id.img_lock_bg);
        lockAngleView = rootView.findViewById(R.id.img_lock_angle);

        lockBgView.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(),R.drawable.x8_img_head_lock_bg));
        lockAngleView.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(),R.drawable.x8_img_head_lock_arrow));

        flagSmallBottom = overlayView.findViewById(R.id.rl_flag_small_bottom);
        flagSmall = overlayView.findViewById(R.id.rl_flag_small);
        tipText = overlayView.findViewById(R.id.tv_task_tip);

        // Called without a null check, so setListener must run before showView.
        listener.onCancel();

        followBackView.setOnClickListener(this);
        changeAngleView.setOnClickListener(this);
        blankView.setOnClickListener(this);
        confirmButton = rootView.findViewById(R.id.btn_ai_follow_confirm_ok);
        confirmButton.setOnClickListener(this);
        flagSmall.setOnClickListener(this);

        angleText = rootView.findViewById(R.id.tv_lock_angle);
        tipFormat = rootView.getContext().getString(R.string.x8_ai_heading_lock_tip3);
        // Placeholder 60 degrees in both text and arrow until the first updateAngle arrives.
        angleText.setText(String.format(tipFormat, 60.0f));
        lockAngleView.setRotation(60.0f);

        super.showView();
    }

    /**
     * Hides the blank catcher at once; when the panel is open, slides it from 0 to slideDistance
     * over 300 ms, and only then sets it GONE and shows the small bottom flag. Fullscreen is
     * switched off even when the panel was already closed.
     */
    public void hideNextPanel() {
        blankView.setVisibility(View.GONE);
        if (panelExpanded) {
            panelExpanded = false;
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
                    nextPanel, "translationX", 0, slideDistance);
            objectAnimator.setDuration(300);
            objectAnimator.start();

            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    nextPanel.setVisibility(View.GONE);
                    flagSmallBottom.setVisibility(View.VISIBLE);
                }
            });
        }
        this.activity.setFullscreen(false);
    }

    public void cancelHeadLock() {
        DroneManager.getInstance().getFcController().exitAiMode();
        resetState();
        if (listener != null) {
            listener.onToggle(false);
        }
    }


    /**
     * Makes the panel visible before the slide from slideDistance to 0 so the motion shows; the
     * bottom flag becomes INVISIBLE, which keeps its layout space.
     */
    public void showNextPanel() {
        nextPanel.setVisibility(View.VISIBLE);
        blankView.setVisibility(View.VISIBLE);

        if (!panelExpanded) {
            panelExpanded = true;
            slideDistance = MapInitializer.cacheMode;

            ObjectAnimator animation = ObjectAnimator.ofFloat(
                    nextPanel, "translationX", slideDistance, 0);
            animation.setDuration(300);
            animation.start();

            flagSmallBottom.setVisibility(View.INVISIBLE);
        }

        this.activity.setFullscreen(true);
    }

    /**
     * The dialog reports back through onLeftClick, which does nothing, or onRightClick, which
     * starts the status check that ends the mode.
     */
    public void showExitDialog() {
        String title = rootView.getContext().getString(R.string.x8_ai_fixedwing_exite_title);
        String msg = rootView.getContext().getString(R.string.x8_ai_heading_lock_tip5);
        exitDialog = new DoubleButtonDialog(rootView.getContext(),title,msg,this);
        exitDialog.show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_ai_follow_back) {
            this.showExitDialog();

        } else if (id == R.id.img_change_angle) {
            this.showNextPanel();

        } else if (id == R.id.x8_head_lock_next_blank) {
            this.hideNextPanel();

        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            this.confirmExitLock();

        } else if (id == R.id.rl_flag_small) {
            // Each tap on the small flag flips the tip text between VISIBLE and GONE.
            if (tipText.getVisibility() == View.VISIBLE) {
                tipText.setVisibility(View.GONE);
            } else {
                tipText.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onLeftClick() {
    }

    @Override
    public void onRightClick() {
        this.checkHeadLockStatus();
    }


    /**
     * The same heading feeds the text and the arrow; for example, a heading of 90 rotates the
     * arrow 90 degrees clockwise.
     */
    public void updateAngle(AutoFcSportState fcState) {
        float heading = fcState.getHeading();
        angleText.setText(String.format(tipFormat, heading));
        lockAngleView.setRotation(heading);
    }

    public void setModel(ControlCommands model) {
        this.model = model;
    }

    public void setListener(ToggleActionCallback listener) {
        this.listener = listener;
    }

    /**
     * Only a successful query ends the mode; a failed result leaves it running with no feedback.
     */
    public void checkHeadLockStatus() {
        model.queryVersion(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object ext) {
                if (cmdResult.getSuccess()){
                    onStatusChecked();
                }
            }
        });
    }

    public void onStatusChecked() {
       this.finishHeadLock();
    }

    /**
     * On a successful queryRecord result this only collapses the side panel; the AI mode stays
     * active.
     */
    public void confirmExitLock() {
        model.queryRecord(new ResultCallback2() {
            @Override
            public void onResult(CmdResult cmdResult, Object ext) {
                if (cmdResult.getSuccess()){
                    hideNextPanel();
                }
            }
        });
    }


    /**
     * Left empty because all view lookup and wiring happen in showView.
     */
    @Override
    public void bindView(View rootView) {
    }
    @Override
    public void initViews(){
    }
}
