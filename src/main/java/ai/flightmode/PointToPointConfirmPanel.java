/*
 * Shows a point-to-point confirmation overlay that swallows touches aimed at views beneath it and
 * passes its two button actions to a MidaRoPanel. The constructor inflates and binds the views,
 * but setController must be called before any click, since both click paths use the controller.
 */
package ai.flightmode;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.briritor.app.x8s21.R;

import app.midaro.panel.MidaRoPanel;
import app.image.BitmapCache;
import settings.SettingsManager;

/**
 * Confirmation overlay. Return resets the confirm view, while confirm stores the tip preference
 * and cancels the mission through the MidaRoPanel.
 */
public class PointToPointConfirmPanel implements View.OnClickListener {

    private View returnButton, confirmButton;
    private View rootView;
    /**
     * Null until setController runs, and both button handlers dereference it.
     */
    private MidaRoPanel controller;
    private View layoutRoot;
    private CheckBox confirmCheckBox;
    private ImageView flagImage;

    public PointToPointConfirmPanel(Activity context, View view) {
        rootView = context.getLayoutInflater().inflate(R.layout.x8s21_ai_point_to_point_confirm_layout, (ViewGroup) view,
                true);
        bindViews(rootView);
        bindListeners();
    }

    public void bindListeners() {
        returnButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public void bindViews(View rootView) {
        returnButton = rootView.findViewById(R.id.img_ai_follow_return);
        confirmButton = rootView.findViewById(R.id.btn_ai_follow_confirm_ok);
        confirmCheckBox = (CheckBox) rootView.findViewById(R.id.cb_ai_follow_confirm_ok);
        layoutRoot = rootView.findViewById(R.id.x8_ai_point_to_point_confirm_layout);
        // 拦截触摸事件，防止穿透到下层视图
        layoutRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the layout root.
                return true;
            }
        });
        flagImage = (ImageView) rootView.findViewById(R.id.img_device_to_point_flag);
        flagImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_img_device_to_point_flag));
    }

    /**
     * 两个条件都满足时，确认按钮才可点击
     */
    public void setConfirmEnabled(boolean photoSet, boolean videoSet) {
        // Confirm is enabled only when both flags are true; any false input disables it.
        if (photoSet && videoSet) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_return) {
            controller.resetConfirmView();
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            // The checkbox is inverted against the setting: checked turns confirm tips off,
            // unchecked turns them back on.
            if (confirmCheckBox.isChecked()) {
                SettingsManager.getInstance().setConfirmTipEnabled(false);
            } else {
                SettingsManager.getInstance().setConfirmTipEnabled(true);
            }
            // The tip preference is stored on every confirm, before the controller is asked to
            // cancel or resume.
            controller.onFollowMeCancelOrResume();
        }

    }

    public void setController(MidaRoPanel controller) {
        this.controller = controller;
    }
}
