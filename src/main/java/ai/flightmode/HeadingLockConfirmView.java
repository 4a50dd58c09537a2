/*
 * Shows heading-lock confirmation on two pages: a course tip page and an angle page that displays
 * the aircraft's heading as text and as a rotated arrow. bindViews decides which page appears
 * first, once, from the heading-lock tip setting, and keeps that choice in isCourseLocked. When
 * the tip is off, the view opens on the angle page and confirm goes straight to the panel's
 * onFollowSelected. step records which page is showing along the tip path, and updateAngle lets
 * the caller push fresh heading readings.
 */
package ai.flightmode;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8s21.R;

import app.midaro.panel.MidaRoPanel;
import app.image.BitmapCache;
import app.model3.AutoFcSportState;
import app.aircraft.DroneManager;
import settings.SettingsManager;

public class HeadingLockConfirmView implements View.OnClickListener {
    private View rootView;
    // 0 = course tip page, 1 = angle page
    private int step = 0;
    private MidaRoPanel callback;
    private ImageView flagImage;
    private TextView angleText;
    private View returnButton;
    private ImageView arrowImage;
    private Button confirmButton;
    private CheckBox confirmCheckBox;
    private ImageView backgroundImage;
    private View pointLayout;
    private View courseLayout;
    private View setAngleLayout;
    private String angleTip;
    /**
     * True means the tip page is shown first. It is read once from settings when the view is
     * built, and cleared when the user opts out of the tip.
     */
    private boolean isCourseLocked;

    public HeadingLockConfirmView(Activity context, View parent) {
        rootView = context.getLayoutInflater().inflate(R.layout.x8s21_ai_heading_lock_confirm_layout, (ViewGroup) parent, true);
        bindViews(rootView);
        bindClicks();
    }

    public void bindClicks() {
        returnButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public void bindViews(View view) {
        returnButton = view.findViewById(R.id.img_ai_follow_return);
        confirmButton = ((Button) view.findViewById(R.id.btn_ai_follow_confirm_ok));
        pointLayout = view.findViewById(R.id.x8_ai_point_to_point_confirm_layout);

        // Consume touches so they do not reach the views underneath
        pointLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        isCourseLocked = SettingsManager.getInstance().isShowHeadingLockTip();
        courseLayout = view.findViewById(R.id.rl_head_lock_course);
        setAngleLayout = view.findViewById(R.id.rl_head_lock_setangle);
        angleText = ((TextView) view.findViewById(R.id.tv_lock_angle));
        // A format string with one float slot, used by both the initial fill and updateAngle.
        angleTip = view.getContext().getString(R.string.x8_ai_heading_lock_tip3);
        flagImage = ((ImageView) view.findViewById(R.id.img_heading_lock_flag));
        backgroundImage = ((ImageView) view.findViewById(R.id.img_lock_bg));
        arrowImage = ((ImageView) view.findViewById(R.id.img_lock_angle));
        backgroundImage.setImageBitmap(BitmapCache.getBitmap(view.getContext(), R.drawable.x8_img_head_lock_bg));
        arrowImage.setImageBitmap(BitmapCache.getBitmap(view.getContext(), R.drawable.x8_img_head_lock_arrow));
        if (isCourseLocked) {
            courseLayout.setVisibility(View.VISIBLE);
            setAngleLayout.setVisibility(View.GONE);
            confirmButton.setText(view.getContext().getString(R.string.x8_ai_fly_follow_ok));
            // The checkbox is looked up only on the tip path. It is read only when isCourseLocked
            // is true and step is 0, which can only happen after this lookup.
            confirmCheckBox = ((CheckBox) view.findViewById(R.id.cb_ai_follow_confirm_ok));
            flagImage.setImageBitmap(BitmapCache.getBitmap(view.getContext(), R.drawable.x8_img_heading_lock_flag));
        } else {
            courseLayout.setVisibility(View.GONE);
            setAngleLayout.setVisibility(View.VISIBLE);
            confirmButton.setText(view.getContext().getString(R.string.x8_ai_fly_follow_go));
            // The starting heading is taken from the current sport state. setRotation takes
            // degrees, so the arrow turns by the same value that the text shows.
            float angle = DroneManager.getInstance().getAircraftState().getSportState().getHeading();
            angleText.setText(String.format(angleTip, new Object[]{Float.valueOf(angle)}));
            arrowImage.setRotation(angle);
        }
    }

    /**
     * Refreshes the text and arrow whichever page is showing; the result is only visible on the
     * angle page.
     */
    public void updateAngle(AutoFcSportState sportState) {
        float f = sportState.getHeading();
        angleText.setText(String.format(angleTip, new Object[]{Float.valueOf(f)}));
        arrowImage.setRotation(f);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.img_ai_follow_return) {
            if (step == 0) {
                callback.resetConfirmView();
            } else if (step == 1) {
                if (isCourseLocked) {
                    courseLayout.setVisibility(View.VISIBLE);
                    setAngleLayout.setVisibility(View.GONE);
                    confirmButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_follow_ok));
                    step = 0;
                } else {
                    callback.resetConfirmView();
                }
            }
        } else if (i == R.id.btn_ai_follow_confirm_ok) {
            if (isCourseLocked) {
                // At step 0, a ticked box means "don't show again", so the stored flag is its
                // inverse; the view then moves to the angle page. At step 1 the selection is
                // reported.
                if (step == 0) {
                    // Clearing isCourseLocked here means a later confirm goes straight to
                    // onFollowSelected (heading lock on) and return cancels.
                    if (confirmCheckBox.isChecked()) {
                        SettingsManager.getInstance().setShowHeadingLockTip(false);
                        isCourseLocked = false;
                    } else {
                        SettingsManager.getInstance().setShowHeadingLockTip(true);
                    }
                    courseLayout.setVisibility(View.GONE);
                    setAngleLayout.setVisibility(View.VISIBLE);
                    confirmButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_follow_go));
                    step = 1;
                } else {
                    callback.onFollowSelected();
                }
            } else {
                callback.onFollowSelected();
            }
        }
    }

    public void setCallback(MidaRoPanel panel) {
        callback = panel;
    }
}
