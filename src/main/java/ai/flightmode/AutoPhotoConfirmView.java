/*
 * Runs a two-stage picker for auto photo mode: a list with a horizontal item and a vertical item,
 * then a confirmation page for the chosen item. Tapping an item records the choice in step (1 or
 * 2). If that item's tip is turned off in SettingsManager, the page is skipped and the panel gets
 * onRouteSelected(step - 1) straight away. Otherwise showConfirm swaps the list for the confirm
 * layout. Return either goes back to the list or, at step 0, resets the panel. Confirm saves the
 * tip setting for the current step and then reports the route.
 */
package ai.flightmode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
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

public class AutoPhotoConfirmView implements View.OnClickListener {

    private MidaRoPanel panel;
    private View rootView;
    private View returnButton;
    private View confirmButton;
    private View touchLayout;

    private View autoPhotoLayout;
    private View confirmLayout;
    private TextView titleText;
    private TextView confirmTitleText;
    private View photo1Layout;
    private View photo2Layout;
    private View photo1Text;
    private View photo2Text;
    private CheckBox agreeCheck;
    private ScrollView scrollView;
    /**
     * Current stage: 0 while the list is showing, 1 for the horizontal confirm page, 2 for the
     * vertical one; it starts at the int default of 0.
     */
    private int step;
    private ImageView flagImage;

    public AutoPhotoConfirmView(Activity activity, View parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        rootView = inflater.inflate(R.layout.x8s21_ai_auto_photo_confirm_layout, (ViewGroup) parent, true);
        initViews(rootView);
        bindClickListeners();
    }

    public void bindClickListeners(){
        returnButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        photo1Layout.setOnClickListener(this);
        photo2Layout.setOnClickListener(this);
    }

    public void initViews(View parent){
        returnButton = parent.findViewById(R.id.img_ai_follow_return);
        confirmButton = parent.findViewById(R.id.btn_ai_follow_confirm_ok);

        agreeCheck=(CheckBox)parent.findViewById(R.id.cb_ai_follow_confirm_ok);
        // rl_ai_follow_confirm takes every touch so that taps cannot fall through the overlay to
        // views underneath.
        touchLayout = parent.findViewById(R.id.rl_ai_follow_confirm);
        // Consume touches so they do not reach the views below
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        scrollView = (ScrollView) parent.findViewById(R.id.sv_ai_items);
        this.autoPhotoLayout = parent.findViewById(R.id.ll_ai_autophoto_item);
        confirmLayout = parent.findViewById(R.id.rl_ai_autophoto_confirm);
        this.titleText = (TextView) parent.findViewById(R.id.tv_ai_follow_title);
        this.confirmTitleText=(TextView) parent.findViewById(R.id.tv_ai_follow_confirm_title1);
        photo1Layout = parent.findViewById(R.id.rl_ai_photo1);
        photo2Layout = parent.findViewById(R.id.rl_ai_photo2);
        photo1Text = parent.findViewById(R.id.tv_ai_photo1);
        photo2Text = parent.findViewById(R.id.tv_ai_photo2);
        // Starting state: the item list is visible, the confirm layout is gone and the title shows
        // the auto photo string; onClick's return branch restores this same state.
        autoPhotoLayout.setVisibility(View.VISIBLE);
        // The item list also consumes raw touches. Click listeners on its children still fire
        // because the children receive the events first.
        autoPhotoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        confirmLayout.setVisibility(View.GONE);
        titleText.setText(rootView.getContext().getString(R.string.x8_ai_fly_auto_photo));
        flagImage=(ImageView)parent.findViewById(R.id.img_auto_photo_flag);
    }

    /**
     * Switches from list to confirm page and fills in its title, tip text and flag image, which is
     * loaded through BitmapCache from the given drawable id.
     */
    public void showConfirm(String title, String confirmTitle, int resid) {
        autoPhotoLayout.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.VISIBLE);
        titleText.setText(title);
        confirmTitleText.setText(confirmTitle);
        Bitmap bitmap = BitmapCache.getBitmap(rootView.getContext(), resid);
        flagImage.setImageBitmap(bitmap);
    }

    /**
     * The confirm button is enabled only when both flags are true; any other combination disables
     * it.
     */
    public void setConfirmEnabled(boolean checked, boolean enabled) {
        if (checked && enabled) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_return) {
            // At step 0 the list is already showing, so return leaves the overlay through the
            // panel instead of going back a page.
            if (step == 0) {
                panel.resetConfirmView();
            } else {
                step = 0;
                // Scrolls the list back to the top before showing it again, so it reopens at the
                // first item.
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                autoPhotoLayout.setVisibility(View.VISIBLE);
                confirmLayout.setVisibility(View.GONE);
                titleText.setText(rootView.getContext().getString(R.string.x8_ai_fly_auto_photo));
            }
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            // Each step has its own setting: step 1 saves the horizontal tip flag and step 2 the
            // vertical one, each as the inverse of the checkbox.
            if (step == 1) {
                if (agreeCheck.isChecked()) {
                    SettingsManager.getInstance().setAutoPhotoHorizontalTipEnabled(false);
                } else {
                    SettingsManager.getInstance().setAutoPhotoHorizontalTipEnabled(true);
                }
            } else if (step == 2) {
                if (agreeCheck.isChecked()) {
                    SettingsManager.getInstance().setAutoPhotoVerticalTipEnabled(false);
                } else {
                    SettingsManager.getInstance().setAutoPhotoVerticalTipEnabled(true);
                }
            }
            // Turns the step into the panel's route index: horizontal (1) becomes 0 and vertical
            // (2) becomes 1.
            panel.onRouteSelected(step - 1);
        } else if (id == R.id.rl_ai_photo1) {
            step = 1;
            // When the horizontal tip is turned off, the confirm page is skipped and the panel is
            // called with route 0.
            if (!SettingsManager.getInstance().isAutoPhotoHorizontalTipEnabled()) {
                panel.onRouteSelected(step - 1);
                return;
            }
            showConfirm(rootView.getContext().getString(R.string.x8_ai_auto_photo_title), rootView.getContext().getString(R.string.x8_ai_auto_photo_tip1), R.drawable.x8_img_auto_photo_h_flag);
        } else if (id == R.id.rl_ai_photo2) {
            step = 2;
            // The same shortcut for the vertical item, which reports route 1.
            if (!SettingsManager.getInstance().isAutoPhotoVerticalTipEnabled()) {
                panel.onRouteSelected(step - 1);
                return;
            }
            showConfirm(rootView.getContext().getString(R.string.x8_ai_auto_photo_vertical_title), rootView.getContext().getString(R.string.x8_ai_auto_photo_vertical_tip1), R.drawable.x8_img_auto_photo_vertical_flag);
        }
    }

    public void setListener(MidaRoPanel MidaRoPanel) {
        panel = MidaRoPanel;
    }
}
