/*
 * Shows a confirm panel before the SAR action. The return button hides it through the MidaRoPanel.
 * The confirm button stores the checkbox choice in AiCapability and then calls finishAiAction.
 * setListener must be called before either button is pressed.
 */
package app.ai.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.briritor.app.x8s.R;

import app.capability.AiCapability;
import app.geo.BitmapCache;
import app.model2.MidaRoPanel;

/** SAR confirmation panel. */
public class SarConfirmPanel implements View.OnClickListener {
    private View rootView;
    private MidaRoPanel listener;
    private View returnButton;
    private View confirmButton;
    private CheckBox checkBox;
    private View confirmLayout;
    private ImageView flagImage;

    public SarConfirmPanel(Activity activity, View view) {
        LayoutInflater inflater = activity.getLayoutInflater();
        rootView = inflater.inflate(R.layout.x8_ai_sar_confirm_layout, (ViewGroup) view, true);
        bindViews(rootView);
        bindListeners();
    }

    public void bindListeners() {
        returnButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public void bindViews(View view) {
        returnButton = view.findViewById(R.id.img_ai_follow_return);
        confirmButton = view.findViewById(R.id.btn_ai_follow_confirm_ok);
        checkBox = view.findViewById(R.id.cb_ai_follow_confirm_ok);
        confirmLayout = view.findViewById(R.id.x8_ai_confirm_layout);
        // Returning true consumes every touch on the confirm layout, so touches there don't pass
        // to views beneath it.
        confirmLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        flagImage = view.findViewById(R.id.img_sar_flag);
        // The flag bitmap is fetched once, here, through BitmapCache.
        flagImage.setImageBitmap(BitmapCache.getBitmap(view.getContext(), R.drawable.x8_img_ai_sar_flag));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_ai_follow_return) {
            listener.hideConfirmContent();
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            // A checked box stores false, so the stored setting is the opposite of the checkbox.
            if (checkBox.isChecked()) {
                AiCapability.getInstance().setShowSarConfirm(false);
            } else {
                AiCapability.getInstance().setShowSarConfirm(true);
            }
            listener.finishAiAction();
        }
    }

    public void setListener(MidaRoPanel midaRoPanel) {
        this.listener = midaRoPanel;
    }
}
