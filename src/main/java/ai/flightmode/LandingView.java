/*
 * Shows a landing confirmation page with a fixed flag image inside the given parent. Return asks
 * the MidaRoPanel to reset the confirm view, and confirm calls the panel's onTwoBtnClick.
 * setCallback must be called before either button is pressed, because onClick uses callback
 * without a null check.
 */
package ai.flightmode;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briritor.app.x8s21.R;

import app.midaro.panel.MidaRoPanel;
import app.image.BitmapCache;

public class LandingView implements View.OnClickListener {
    private View rootView;
    private ImageView flagImage;
    private View returnButton;
    private View confirmButton;
    private MidaRoPanel callback;

    public LandingView(Activity context, View view) {
        rootView = context.getLayoutInflater().inflate(R.layout.x8s21_ai_landing_layout, (ViewGroup) view, true);
        bindViews(rootView);
        bindClicks();
    }

    /**
     * Relies on bindViews having filled both button fields, which the constructor ensures by
     * calling it first.
     */
    public void bindClicks() {
        returnButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public void bindViews(View view) {
        returnButton = view.findViewById(R.id.img_ai_follow_return);
        confirmButton = view.findViewById(R.id.btn_ai_follow_confirm_ok);
        flagImage = ((ImageView) view.findViewById(R.id.img_landing_flag));
        // The flag bitmap is decoded through BitmapCache once, when the view is built.
        flagImage.setImageBitmap(BitmapCache.getBitmap(view.getContext(), R.drawable.x8_img_landing_flag));
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.img_ai_follow_return) {
            callback.resetConfirmView();
        } else if (i == R.id.btn_ai_follow_confirm_ok) {
            callback.onTwoBtnClick();
        }
    }

    public void setCallback(MidaRoPanel callback) {
        this.callback = callback;
    }
}
