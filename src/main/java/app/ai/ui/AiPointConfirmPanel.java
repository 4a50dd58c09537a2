/*
 * Inflates a confirmation layout into a parent view, wires its return and confirm buttons to
 * onClick, and forwards both actions to a MidaRoPanel listener. On confirm it also records the
 * inverse of the agree checkbox through AiCapability, so a checked box stores false. setListener
 * must be called before any click, because onClick uses the listener without a null check.
 */
package app.ai.ui;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import capability.AiCapability;
import app.geo.BitmapCache;
import app.model2.MidaRoPanel;

import com.briritor.app.x8s.R;

/**
 * 点飞确认面板
 */
public class AiPointConfirmPanel implements View.OnClickListener {

    private MidaRoPanel listener;
    private View touchLayout;
    private View rootView;
    private ImageView flagImage;
    private View returnView;
    private View confirmView;
    private CheckBox agreeCheck;

    public AiPointConfirmPanel(Activity activity, View parentView) {
        // With attachToRoot set to true, inflate returns the parent itself, so the later
        // findViewById lookups search the whole parent tree.
        rootView = activity.getLayoutInflater().inflate(R.layout.x8_ai_point_to_point_confirm_layout, (ViewGroup) parentView, true);
        bindViews(rootView);
        bindClicks();
    }

    public void bindClicks() {
        returnView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    public void bindViews(View rootView) {
        returnView = rootView.findViewById(R.id.img_ai_follow_return);
        confirmView = rootView.findViewById(R.id.btn_ai_follow_confirm_ok);
        agreeCheck = (CheckBox) rootView.findViewById(R.id.cb_ai_follow_confirm_ok);
        touchLayout = rootView.findViewById(R.id.x8_ai_point_to_point_confirm_layout);
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so touches do not reach views underneath
                // the panel.
                return true;
            }
        });
        flagImage = (ImageView) rootView.findViewById(R.id.img_device_to_point_flag);
        flagImage.setImageBitmap(BitmapCache.getBitmap(rootView.getContext(), R.drawable.x8_img_device_to_point_flag));
    }

    /**
     * Confirm is enabled only when both flags are true; any other pair disables it.
     */
    public void setConfirmEnabled(boolean isReady, boolean isAgree) {
        if (isReady && isAgree) {
            confirmView.setEnabled(true);
        } else {
            confirmView.setEnabled(false);
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_return) {
            listener.hideConfirmContent();
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            if (agreeCheck.isChecked()) {
                AiCapability.getInstance().setConfirmEnabled(false);
            } else {
                AiCapability.getInstance().setConfirmEnabled(true);
            }
            // Runs after the capability flag is stored, whichever state the checkbox is in.
            listener.cancelWaypointAction();
        }
    }


    public void setListener(MidaRoPanel listener) {
        this.listener = listener;
    }

}
