/*
 * Shows a single gravitation-mode confirm page with a fixed flag image inside the given parent.
 * Return asks the MidaRoPanel to reset the confirm view. Confirm first stores whether the
 * gravitation tip should appear again, then tells the panel the mode is confirmed. setCallback
 * must be called before either button is pressed, because onClick uses callback without a null
 * check.
 */
package ai.flightmode;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import app.midaro.panel.MidaRoPanel;
import app.image.BitmapCache;
import settings.SettingsManager;

import com.briritor.app.x8s21.R;

public class GravitationConfirmView implements View.OnClickListener {
  private View rootView;
  private View infoLayout;
  private View returnButton;
  private View confirmButton;
  private CheckBox confirmCheckBox;
  private ImageView flagImage;
  private MidaRoPanel callback;

  public GravitationConfirmView(Activity activity, View parent) {
    rootView = activity.getLayoutInflater().inflate(R.layout.x8s21_ai_gravitation_comfirm_layout, (ViewGroup) parent, true);
    bindViews(rootView);
    bindClicks();
  }

  private void bindClicks() {
    returnButton.setOnClickListener(this);
    confirmButton.setOnClickListener(this);
  }

  private void bindViews(View root) {
    returnButton = root.findViewById(R.id.img_ai_fly_gravitation_return);
    confirmButton = root.findViewById(R.id.btn_ai_gravitation_confirm_ok);
    confirmCheckBox = ((CheckBox) root.findViewById(R.id.cb_ai_gravitation_confirm_ok));
    infoLayout = root.findViewById(R.id.rl_ai_follow_info_confirm);

    // Consume touches so they do not reach the views underneath
    infoLayout.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        return true;
      }
    });

    // The flag bitmap is decoded once through BitmapCache when the view is built and never changes
    // afterwards.
    flagImage = ((ImageView) root.findViewById(R.id.img_gravitation_flag));
    flagImage.setImageBitmap(BitmapCache.getBitmap(root.getContext(), R.drawable.x8_img_ai_gravitation_flag));
  }

  public void onToggle(boolean gimbal, boolean vio) {
  }

  public void setCallback(MidaRoPanel callback) {
    this.callback = callback;
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.img_ai_fly_gravitation_return) {
      callback.resetConfirmView();
    } else if (id == R.id.btn_ai_gravitation_confirm_ok) {
      // A ticked box means "don't show again", so the stored tip flag is the inverse of the
      // checkbox.
      if (confirmCheckBox.isChecked()) {
        SettingsManager.getInstance().setShowGravitationTip(false);
      } else {
        SettingsManager.getInstance().setShowGravitationTip(true);
      }
      // Called after the setting is written, whichever way the box was set.
      callback.onGravitationConfirmed();
    }
  }
}
