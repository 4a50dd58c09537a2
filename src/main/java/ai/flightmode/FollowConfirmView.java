/*
 * Shows a follow-mode picker inside the given parent and runs a two-stage flow: first a list of
 * three follow modes, then, for a mode whose tip setting is still on, a confirm page with a title,
 * tip text and flag image. onClick records the picked mode in selectedMode. It then either reports
 * the mode straight to the MidaRoPanel callback or shows the confirm page first. The confirm
 * button stores whether that mode's tip should appear again and then reports the mode. setCallback
 * must be called before any click that reaches the callback, because onClick uses callback without
 * a null check.
 */
package ai.flightmode;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.midaro.panel.MidaRoPanel;
import app.image.BitmapCache;
import settings.SettingsManager;

import com.briritor.app.x8s21.R;

public class FollowConfirmView implements View.OnClickListener {
    // 0 = mode list, 1 = normal, 2 = parallel, 3 = lockup
    private int selectedMode;
    private View rootView;
    private MidaRoPanel callback;
    private ScrollView scrollView;
    private View returnButton;
    private View confirmButton;
    private View normalLayout;
    private View parallelLayout;
    private View lockupLayout;
    private TextView titleText;
    private TextView confirmTitle1Text;
    private TextView confirmTitle2Text;
    private CheckBox confirmCheckBox;
    private ImageView flagImage;
    private View rootLayout;
    private View itemLayout;
    private View infoConfirmLayout;

    public FollowConfirmView(Activity context, View view) {
        // With attachToRoot true, inflate returns the parent itself, so rootView is the parent and
        // later findViewById calls search the whole parent tree.
        rootView = context.getLayoutInflater().inflate(R.layout.x8s21_ai_follow_confirm_layout, (ViewGroup) view, true);
        // bindViews must run before bindClicks, because bindClicks registers listeners on the
        // fields that bindViews fills.
        bindViews(rootView);
        bindClicks();
    }

    public void bindClicks() {
        returnButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        normalLayout.setOnClickListener(this);
        parallelLayout.setOnClickListener(this);
        lockupLayout.setOnClickListener(this);
    }

    public void bindViews(View view) {
        returnButton = view.findViewById(R.id.img_ai_follow_return);
        confirmButton = view.findViewById(R.id.btn_ai_follow_confirm_ok);
        confirmCheckBox = ((CheckBox) view.findViewById(R.id.cb_ai_follow_confirm_ok));
        rootLayout = view.findViewById(R.id.rl_ai_follow_confirm);
        // Consume touches so they do not reach the views underneath
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        itemLayout = view.findViewById(R.id.ll_ai_follow_item);
        infoConfirmLayout = view.findViewById(R.id.rl_ai_follow_info_confirm);
        titleText = ((TextView) view.findViewById(R.id.tv_ai_follow_title));
        confirmTitle1Text = ((TextView) view.findViewById(R.id.tv_ai_follow_confirm_title1));
        confirmTitle2Text = ((TextView) view.findViewById(R.id.tv_ai_follow_confirm_title2));
        scrollView = ((ScrollView) view.findViewById(R.id.sv_ai_items));
        normalLayout = view.findViewById(R.id.rl_ai_follow_normal);
        parallelLayout = view.findViewById(R.id.rl_ai_follow_parallel);
        lockupLayout = view.findViewById(R.id.rl_ai_follow_lockup);
        // The list page starts visible and the confirm page hidden, which matches selectedMode's
        // initial value of 0.
        itemLayout.setVisibility(View.VISIBLE);
        // The list also swallows every touch, so taps on empty parts of it do not reach views
        // underneath.
        itemLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        infoConfirmLayout.setVisibility(View.GONE);
        titleText.setText(rootView.getContext().getString(R.string.x8_ai_fly_follow));
        flagImage = ((ImageView) view.findViewById(R.id.img_follow_flag));
    }

    /**
     * Swaps the list page for the confirm page and fills it in. paramResId is a drawable resource
     * decoded through BitmapCache. selectedMode is not changed here, so callers set it before
     * calling.
     */
    public void showConfirm(String title, String tip, int paramResId) {
        itemLayout.setVisibility(View.GONE);
        infoConfirmLayout.setVisibility(View.VISIBLE);
        titleText.setText(title);
        confirmTitle1Text.setText(tip);
        flagImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), paramResId));
    }

    /**
     * Enables confirm only when both flags are true; for example, (true, false) or (false, true)
     * leaves the button disabled.
     */
    public void setConfirmEnabled(boolean firstReady, boolean secondReady) {
        if ((firstReady) && (secondReady)) {
            confirmButton.setEnabled(true);
            return;
        }
        confirmButton.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.img_ai_follow_return) {
            // On the list page, return closes the whole view through the callback. On the confirm
            // page it goes back to the list, scrolls to the top and restores the follow title.
            if (selectedMode == 0) {
                callback.resetConfirmView();
            } else {
                selectedMode = 0;
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                itemLayout.setVisibility(View.VISIBLE);
                infoConfirmLayout.setVisibility(View.GONE);
                titleText.setText(rootView.getContext().getString(R.string.x8_ai_fly_follow));
            }
        } else if (i == R.id.btn_ai_follow_confirm_ok) {
            // A ticked box means "don't show again", so each tip flag is stored as the inverse of
            // the checkbox.
            if (selectedMode == 1) {
                if (confirmCheckBox.isChecked()) {
                    SettingsManager.getInstance().setShowFollowNormalTip(false);
                } else {
                    SettingsManager.getInstance().setShowFollowNormalTip(true);
                }
            } else if (selectedMode == 2) {
                if (confirmCheckBox.isChecked()) {
                    SettingsManager.getInstance().setShowFollowParallelTip(false);
                } else {
                    SettingsManager.getInstance().setShowFollowParallelTip(true);
                }
            } else if (selectedMode == 3) {
                if (confirmCheckBox.isChecked()) {
                    SettingsManager.getInstance().setShowFollowLockupTip(false);
                } else {
                    SettingsManager.getInstance().setShowFollowLockupTip(true);
                }
            }
            // Runs after the tip flag is stored; for example, confirming parallel (selectedMode 2)
            // reports 1.
            callback.onSpeedSelected(selectedMode - 1);
        } else if (i == R.id.rl_ai_follow_normal) {
            selectedMode = 1;
            // When the tip is turned off, the confirm page is skipped and the mode is reported at
            // once; the list page stays visible.
            if (!SettingsManager.getInstance().isShowFollowNormalTip()) {
                callback.onSpeedSelected(selectedMode - 1);
            } else {
                showConfirm(rootView.getContext().getString(R.string.x8_ai_fly_follow_normal), rootView.getContext().getString(R.string.x8_ai_fly_follow_normal_tip1), R.drawable.x8_img_follow_normal_flag);
            }
        } else if (i == R.id.rl_ai_follow_parallel) {
            selectedMode = 2;
            if (!SettingsManager.getInstance().isShowFollowParallelTip()) {
                callback.onSpeedSelected(selectedMode - 1);
            } else {
                showConfirm(rootView.getContext().getString(R.string.x8_ai_fly_follow_parallel), rootView.getContext().getString(R.string.x8_ai_fly_follow_parallel_tip1), R.drawable.x8_img_follow_flag1);
            }
        } else if (i == R.id.rl_ai_follow_lockup) {
            selectedMode = 3;
            if (!SettingsManager.getInstance().isShowFollowLockupTip()) {
                callback.onSpeedSelected(selectedMode - 1);
            } else {
                showConfirm(rootView.getContext().getString(R.string.x8_ai_fly_follow_lockup), rootView.getContext().getString(R.string.x8_ai_fly_follow_lockup_tip1), R.drawable.x8_img_follow_lock_flag);
            }
        }
    }

    /**
     * Must be set before any click that reaches the callback.
     */
    public void setCallback(MidaRoPanel panel) {
        callback = panel;
    }
}
