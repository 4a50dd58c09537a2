/*
 * Runs a two-page chooser for follow flight: a list of three follow styles and a confirm page that
 * explains the chosen style. A click on a style stores it in selectedMode. If AiCapability no
 * longer asks for that style's tip, the style starts at once through the navigator; otherwise the
 * panel switches to the confirm page. The confirm button saves whether the tip should show again
 * and starts the style. The return arrow steps back from the confirm page to the list, or leaves
 * the list through the navigator.
 */
package app.ai.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briritor.app.x8s.R;

import app.geo.BitmapCache;
import app.model2.MidaRoPanel;
import app.settings.AiCapability;

public class AiFollowConfirmPanel implements View.OnClickListener {
    private View rootView;
    private ScrollView itemScrollView;
    private View returnView;
    private View confirmButton;
    private CheckBox confirmCheckBox;
    private View followItemView;
    private View infoConfirmView;
    private View normalView;
    private View parallelView;
    private View lockupView;

    private TextView titleText;
    private TextView titleText1;
    private TextView titleText2;
    private ImageView flagImage;
    private View rootTouchView;
    // 0 = mode list, 1 = normal, 2 = parallel, 3 = lockup
    private int selectedMode;
    /**
     * Receives every hideConfirmContent and startFixedCommand call. It stays null until
     * setNavigator runs, so a click before then throws a NullPointerException.
     */
    private MidaRoPanel navigator;



    /**
     * inflate with attachToRoot true returns parent, so rootView is the parent itself and later
     * lookups search all of it. bindViews must run before bindClicks because the click targets are
     * only found there.
     */
    public AiFollowConfirmPanel(Activity v, View parent) {
        rootView = v.getLayoutInflater().inflate(R.layout.x8_ai_follow_confirm_layout, (ViewGroup) parent, true);
        this.bindViews(rootView);
        this.bindClicks();
    }

    public void bindClicks() {
        this.returnView.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        this.normalView.setOnClickListener(this);
        this.parallelView.setOnClickListener(this);
        this.lockupView.setOnClickListener(this);
    }

    public void bindViews(View v) {
        returnView = v.findViewById(R.id.img_ai_follow_return);
        confirmButton = v.findViewById(R.id.btn_ai_follow_confirm_ok);
        confirmCheckBox = (CheckBox) v.findViewById(R.id.cb_ai_follow_confirm_ok);
        rootTouchView = v.findViewById(R.id.rl_ai_follow_confirm);
        // Consuming every touch on the panel background keeps taps from reaching the views
        // underneath the panel.
        rootTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        followItemView = v.findViewById(R.id.ll_ai_follow_item);
        infoConfirmView = v.findViewById(R.id.rl_ai_follow_info_confirm);
        titleText = (TextView) v.findViewById(R.id.tv_ai_follow_title);
        titleText1 = (TextView) v.findViewById(R.id.tv_ai_follow_confirm_title1);
        titleText2 = (TextView) v.findViewById(R.id.tv_ai_follow_confirm_title2);
        itemScrollView = (ScrollView) v.findViewById(R.id.sv_ai_items);
        normalView = v.findViewById(R.id.rl_ai_follow_normal);
        parallelView = v.findViewById(R.id.rl_ai_follow_parallel);
        lockupView = v.findViewById(R.id.rl_ai_follow_lockup);
        // The panel starts on the list page with the follow title. showConfirmInfo and the return
        // arrow switch between these same two views.
        followItemView.setVisibility(View.VISIBLE);
        followItemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        infoConfirmView.setVisibility(View.GONE);
        titleText.setText(rootView.getContext().getString(R.string.x8_ai_fly_follow));
        flagImage = (ImageView) v.findViewById(R.id.img_follow_flag);
    }

    /**
     * Hides the list, shows the info area and fills in the title, tip text and picture, with the
     * bitmap taken from BitmapCache by drawable id. It does not touch selectedMode, so callers
     * must set the mode first.
     */
    public void showConfirmInfo(String title, String content, int imageResId) {
        followItemView.setVisibility(View.GONE);
        infoConfirmView.setVisibility(View.VISIBLE);
        titleText.setText(title);
        titleText1.setText(content);
        Bitmap bitmap = BitmapCache.getBitmap(rootView.getContext(), imageResId);
        flagImage.setImageBitmap(bitmap);
    }

    /**
     * The button is enabled only when both flags are true. Any other pair, such as (true, false),
     * disables it.
     */
    public void setConfirmEnabled(boolean permissionGranted, boolean userConfirmed) {
        if (permissionGranted && userConfirmed) {
            this.confirmButton.setEnabled(true);
        } else {
            this.confirmButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.img_ai_follow_return) {
            // On the list page (mode 0) the return arrow leaves the panel. On a confirm page it
            // resets the mode to 0 and shows the list again.
            if (this.selectedMode == 0) {
                this.navigator.hideConfirmContent();
            } else {
                this.selectedMode = 0;
                // 33 is View.FOCUS_UP, so the list scrolls back to its top before it reappears.
                this.itemScrollView.fullScroll(33);
                this.followItemView.setVisibility(View.VISIBLE);
                this.infoConfirmView.setVisibility(View.GONE);
                // The title is restored because showConfirmInfo replaced it with the style's name.
                this.titleText.setText(this.rootView.getContext().getString(R.string.x8_ai_fly_follow));
            }
        } else if (viewId == R.id.btn_ai_follow_confirm_ok) {
            // The mode is read into a local before the branches. A checked box means the tip
            // should not show again, so each mode's tip flag is stored as the opposite of the box.
            int selectedModeTmp = this.selectedMode;
            if (selectedModeTmp == 1) {
                if (this.confirmCheckBox.isChecked()) {
                    AiCapability.getInstance().setShowFollowNormalTip(false);
                } else {
                    AiCapability.getInstance().setShowFollowNormalTip(true);
                }
            } else if (selectedModeTmp == 2) {
                if (this.confirmCheckBox.isChecked()) {
                    AiCapability.getInstance().setShowFollowParallelTip(false);
                } else {
                    AiCapability.getInstance().setShowFollowParallelTip(true);
                }
            } else if (selectedModeTmp == 3) {
                if (this.confirmCheckBox.isChecked()) {
                    AiCapability.getInstance().setShowFollowLockupTip(false);
                } else {
                    AiCapability.getInstance().setShowFollowLockupTip(true);
                }
            }
            // Modes 1 to 3 map to command indexes 0 to 2. For example, parallel (mode 2) starts
            // command 1.
            this.navigator.startFixedCommand(this.selectedMode - 1);
        } else if (viewId == R.id.rl_ai_follow_normal) {
            this.selectedMode = 1;
            // When this style's tip was turned off earlier, the style starts straight away and the
            // confirm page is skipped.
            if (!AiCapability.getInstance().isShowFollowNormalTip()) {
                this.navigator.startFixedCommand(this.selectedMode - 1);
            } else {
                String title = this.rootView.getContext().getString(R.string.x8_ai_fly_follow_normal);
                String content = this.rootView.getContext().getString(R.string.x8_ai_fly_follow_normal_tip1);
                this.showConfirmInfo(title, content, R.drawable.x8_img_follow_normal_flag);
            }

        } else if (viewId == R.id.rl_ai_follow_parallel) {
            // Parallel follows the same pattern as normal, with its own tip flag, text and
            // picture.
            this.selectedMode = 2;
            if (!AiCapability.getInstance().isShowFollowParallelTip()) {
                this.navigator.startFixedCommand(this.selectedMode - 1);
            } else {
                String title = this.rootView.getContext().getString(R.string.x8_ai_fly_follow_parallel);
                String content = this.rootView.getContext().getString(R.string.x8_ai_fly_follow_parallel_tip1);
                this.showConfirmInfo(title, content, R.drawable.x8_img_follow_flag1);
            }

        } else if (viewId == R.id.rl_ai_follow_lockup) {
            // Lockup is mode 3 and starts command index 2 when its tip is off.
            this.selectedMode = 3;
            if (!AiCapability.getInstance().isShowFollowLockupTip()) {
                this.navigator.startFixedCommand(this.selectedMode - 1);
            } else {
                String title = this.rootView.getContext().getString(R.string.x8_ai_fly_follow_lockup);
                String content = this.rootView.getContext().getString(R.string.x8_ai_fly_follow_lockup_tip1);
                this.showConfirmInfo(title, content, R.drawable.x8_img_follow_lock_flag);
            }
        }
    }


    /**
     * Must be called before the panel takes any click.
     */
    public void setNavigator(MidaRoPanel navigator) {
        this.navigator = navigator;
    }
}
