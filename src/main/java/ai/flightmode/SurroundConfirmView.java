/*
 * Shows a confirm overlay before the surround-to-point mode, with a reminder checkbox and a
 * confirm button that callers can enable or disable. Confirm writes the surround no-remind setting
 * from the box and then passes control to the panel controller, and back asks the controller to
 * reset. setController must run before either button is tapped, because both click paths call the
 * controller.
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

public class SurroundConfirmView implements View.OnClickListener {
    private View returnButton;
    private View confirmButton;
    private CheckBox noRemindCheck;
    private View confirmLayout;
    private View rootView;
    private MidaRoPanel controller;

    public SurroundConfirmView(Activity context, View parent) {
        rootView = context.getLayoutInflater().inflate(R.layout.x8s21_ai_surround_to_point_confirm_layout, (ViewGroup) parent, true);
        bindViews(rootView);
        bindListeners();
    }

    public void bindListeners() {
        returnButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public void bindViews(View root) {
        returnButton = root.findViewById(R.id.img_ai_follow_return);
        confirmButton = root.findViewById(R.id.btn_ai_follow_confirm_ok);
        noRemindCheck = (CheckBox) root.findViewById(R.id.cb_ai_follow_confirm_ok);
        confirmLayout = root.findViewById(R.id.x8_ai_confirm_layout);
        // Consume touches so they do not reach the views underneath
        confirmLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        flagImage = (ImageView) root.findViewById(R.id.img_surround_flag);
        // The flag picture is fetched once through BitmapCache when the views are bound.
        flagImage.setImageBitmap(BitmapCache.getBitmap(root.getContext(), R.drawable.x8_img_surround_point_flag));
    }

    private ImageView flagImage;

    /**
     * The button is enabled only when both flags are true, and any false disables it. Callers
     * therefore pass the full current state on every call.
     */
    public void setConfirmEnabled(boolean first, boolean second) {
        if (first && second) {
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
            // The stored value is the inverse of the box: checked stores false, unchecked stores
            // true.
            if (noRemindCheck.isChecked()) {
                SettingsManager.getInstance().setSurroundNoRemind(false);
            } else {
                SettingsManager.getInstance().setSurroundNoRemind(true);
            }
            // onSurroundToPointSelected runs whatever the checkbox state.
            controller.onSurroundToPointSelected();
        }
    }

    /**
     * Both click branches call this controller without a null check, so it must be set first.
     */
    public void setController(MidaRoPanel controller) {
        this.controller = controller;
    }
}
