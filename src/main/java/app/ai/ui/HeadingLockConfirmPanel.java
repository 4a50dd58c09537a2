/*
 * Shows the confirm step before a heading-lock flight. It has an optional explanation page with a
 * "don't show again" box and an angle page that shows the current heading angle as text and as a
 * rotated arrow. Whether the explanation page appears is read once from AiCapability when the
 * views are bound. stepIndex records which page is showing, and together with courseLockEnabled it
 * decides where the return arrow and the confirm button go. updateAngle keeps the angle page
 * current, and setListener must be called before any click.
 */
package app.ai.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8s.R;

import app.aircraft.DroneManager;
import app.geo.BitmapCache;
import app.model2.MidaRoPanel;
import app.model3.AutoFcSportState;
import app.settings.AiCapability;

public class HeadingLockConfirmPanel implements View.OnClickListener {
    private View touchLayout;
    /**
     * Stays 0 while the first page shows and becomes 1 once confirm has moved from the explanation
     * page to the angle page.
     */
    private int stepIndex = 0;
    private View rootView;
    private View returnView;
    private Button confirmButton;
    private CheckBox confirmCheckBox;
    private View courseLayout;
    private TextView angleText;
    private String tipFormat;
    private ImageView flagImage;
    private ImageView backgroundImage;
    private ImageView angleArrow;
    /**
     * Starts from the stored tip flag and is cleared when confirm is pressed with the box checked.
     * After that, return and confirm act as if there were no explanation page.
     */
    private boolean courseLockEnabled;
    private View angleLayout;
    private MidaRoPanel listener;

    public HeadingLockConfirmPanel(Activity activity, View parent) {
        rootView = activity.getLayoutInflater().inflate(R.layout.x8_ai_heading_lock_confirm_layout, (ViewGroup) parent, true);
        this.bindViews(rootView);
        this.bindClicks();
    }

    public void bindClicks() {
        this.returnView.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
    }

    public void bindViews(View v) {
        this.returnView = v.findViewById(R.id.img_ai_follow_return);
        this.confirmButton = (Button) v.findViewById(R.id.btn_ai_follow_confirm_ok);
        this.touchLayout = v.findViewById(R.id.x8_ai_point_to_point_confirm_layout);
        // Consuming every touch keeps taps from passing through to the views under the panel.
        this.touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Read only here, so a change to the stored flag takes effect the next time the panel is
        // built.
        courseLockEnabled = AiCapability.getInstance().isShowHeadingLockTip();
        courseLayout = v.findViewById(R.id.rl_head_lock_course);
        angleLayout = v.findViewById(R.id.rl_head_lock_setangle);
        angleText = (TextView) v.findViewById(R.id.tv_lock_angle);

        tipFormat = v.getContext().getString(R.string.x8_ai_heading_lock_tip3);

        flagImage = (ImageView) v.findViewById(R.id.img_heading_lock_flag);
        backgroundImage = (ImageView) v.findViewById(R.id.img_lock_bg);
        angleArrow = (ImageView) v.findViewById(R.id.img_lock_angle);

        Bitmap bg = BitmapCache.getBitmap(v.getContext(), R.drawable.x8_img_head_lock_bg);
        backgroundImage.setImageBitmap(bg);

        Bitmap arrow = BitmapCache.getBitmap(v.getContext(), R.drawable.x8_img_head_lock_arrow);
        angleArrow.setImageBitmap(arrow);

        if (courseLockEnabled) {
            courseLayout.setVisibility(View.VISIBLE);
            angleLayout.setVisibility(View.GONE);
            confirmButton.setText(v.getContext().getString(R.string.x8_ai_fly_follow_ok));
            // The checkbox is looked up only on this branch. It is read only while
            // courseLockEnabled is true, which holds only if this branch ran.
            confirmCheckBox = (CheckBox) v.findViewById(R.id.cb_ai_follow_confirm_ok);
            Bitmap flag = BitmapCache.getBitmap(v.getContext(), R.drawable.x8_img_heading_lock_flag);
            flagImage.setImageBitmap(flag);
        } else {
            courseLayout.setVisibility(View.GONE);
            angleLayout.setVisibility(View.VISIBLE);
            confirmButton.setText(v.getContext().getString(R.string.x8_ai_fly_follow_go));
            // Without the explanation page the angle page opens at once, filled from the drone's
            // current state.
            float angle = DroneManager.getInstance().getFlightState().getSportState().getAngle();
            // The same angle feeds the resource format string and the arrow rotation in degrees.
            String text = String.format(tipFormat, angle);
            angleText.setText(text);
            angleArrow.setRotation(angle);
        }
    }

    /**
     * Refreshes the text and arrow from a new state object. It updates these views even while the
     * angle page is hidden.
     */
    public void updateAngle(AutoFcSportState trackingState) {
        float angle = trackingState.getAngle();
        String text = String.format(tipFormat, angle);
        angleText.setText(text);
        angleArrow.setRotation(angle);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.img_ai_follow_return) {
            // From step 0 the return arrow leaves. From step 1 it goes back to the explanation
            // page and step 0 while courseLockEnabled is still true, and leaves otherwise.
            int step = this.stepIndex;
            if (step == 0) {
                this.listener.hideConfirmContent();
            } else if (step == 1) {
                if (this.courseLockEnabled) {
                    this.courseLayout.setVisibility(View.VISIBLE);
                    angleLayout.setVisibility(View.GONE);
                    this.confirmButton.setText(this.rootView.getContext().getString(R.string.x8_ai_fly_follow_ok));
                    step = 0;
                    this.stepIndex = step;
                } else {
                    this.listener.hideConfirmContent();
                }
            }
        } else if (viewId == R.id.btn_ai_follow_confirm_ok) {
            // With the explanation page, the first press stores the box choice (checked means
            // don't show again) and moves to the angle page; the second press starts the flight.
            // Without that page, one press starts it.
            if (this.courseLockEnabled) {
                if (this.stepIndex == 0) {
                    if (this.confirmCheckBox.isChecked()) {
                        AiCapability.getInstance().setShowHeadingLockTip(false);
                        this.courseLockEnabled = false;
                    } else {
                        AiCapability.getInstance().setShowHeadingLockTip(true);
                    }

                    this.courseLayout.setVisibility(View.GONE);
                    this.angleLayout.setVisibility(View.VISIBLE);

                    this.confirmButton.setText(this.rootView.getContext().getString(R.string.x8_ai_fly_follow_go));
                    this.stepIndex = 1;
                } else {
                    this.listener.startSarFlow();
                }
            } else {
                this.listener.startSarFlow();
            }

        }


    }

    public void setListener(MidaRoPanel listener) {
        this.listener = listener;
    }
}
