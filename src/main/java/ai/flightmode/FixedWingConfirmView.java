/*
 * Shows a confirmation overlay before fixed-wing mode and passes the choice to a MidaRoPanel. The
 * constructor inflates the layout into the parent, caches the views, loads the flag image and
 * fills the tip text, then binds return and confirm clicks. Return calls resetConfirmView. Confirm
 * saves the fixed-wing "show tip" setting and then calls onPointSelected. setListener must run
 * before any click, because onClick calls the listener without a null check.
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
import android.widget.TextView;

import app.midaro.panel.MidaRoPanel;
import app.image.BitmapCache;
import settings.SettingsManager;
import app.util.DistanceFormatter;

import com.briritor.app.x8s21.R;

/**
 * Confirmation overlay shown before fixed-wing mode starts. It inflates itself into the parent and
 * reports to the MidaRoPanel given through setListener.
 */
public class FixedWingConfirmView implements View.OnClickListener {

    private MidaRoPanel listener;
    private View rootView;
    private View returnButton;
    private View confirmButton;
    private View touchLayout;
    private ImageView flagImage;
    private TextView tipText;
    private CheckBox agreeCheck;

    public FixedWingConfirmView(Activity activity, View parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // attachToRoot is true, so inflate returns the parent and later lookups search the whole
        // parent tree.
        rootView = inflater.inflate(R.layout.x8s21_ai_fixedwing_confirm_layout, (ViewGroup) parent, true);
        initViews(rootView);
        bindClickListeners();
    }

    public void bindClickListeners(){
        returnButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public void initViews(View parent){
        returnButton = parent.findViewById(R.id.img_ai_follow_return);
        confirmButton = parent.findViewById(R.id.btn_ai_follow_confirm_ok);
        agreeCheck=(CheckBox)parent.findViewById(R.id.cb_ai_follow_confirm_ok);
        // The container takes every touch so taps cannot reach views under the overlay.
        touchLayout = parent.findViewById(R.id.x8_ai_point_to_point_confirm_layout);
        // Consume touches so they do not reach the views below
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        flagImage=(ImageView)parent.findViewById(R.id.img_fixedwing);
        Bitmap bitmap = BitmapCache.getBitmap(parent.getContext(), R.drawable.x8_img_fixedwing);
        flagImage.setImageBitmap(bitmap);
        tipText=(TextView)parent.findViewById(R.id.tv_ai_follow_confirm_title1);
        // The tip string's placeholders get a speed of 3 and a distance of 5, formatted by
        // DistanceFormatter with one decimal place and the false option.
        String text = String.format(parent.getContext().getString(R.string.x8_ai_fixed_wing_tip1), DistanceFormatter.formatSpeed(3, 1, false), DistanceFormatter.formatDistance(5, 1, false));
        tipText.setText(text);
    }


    /**
     * The confirm button is enabled only when both flags are true.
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
            listener.resetConfirmView();
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            // A checked box turns the fixed-wing tip off (stores false); unchecked keeps it on.
            if(agreeCheck.isChecked()){
                SettingsManager.getInstance().setFixedWingTipEnabled(false);
            }
            else
            {
                SettingsManager.getInstance().setFixedWingTipEnabled(true);
            }

            // The setting is saved before the panel is told, so the panel reads the new value.
            listener.onPointSelected();
        }
    }

    public void setListener(MidaRoPanel listener) {
        this.listener = listener;
    }
}
