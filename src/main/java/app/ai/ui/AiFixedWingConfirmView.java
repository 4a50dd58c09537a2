/*
 * Shows a confirmation panel for the fixed-wing mode, with a picture and a tip filled with a speed
 * and a distance. The constructor inflates into the given parent and wires both buttons.
 * setPresenter must be called before a tap reaches onClick. Confirming saves the reminder choice
 * in AiCapability and starts the landing flow; return only hides the panel.
 */
package app.ai.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.ai.capability.AiCapability;
import app.format.DistanceFormatter;
import app.geo.BitmapCache;
import app.model2.MidaRoPanel;

import com.briritor.app.x8s.R;

public class AiFixedWingConfirmView implements View.OnClickListener {
    private View rootView;
    private MidaRoPanel presenter;
    //取消
    private View returnView;
    //确定
    private View confirmView;
    //不再提醒
    private CheckBox confirmCheckBox;

    private View touchLayout;
    //提示图片
    private ImageView flagImage;
    private TextView titleText;

    public AiFixedWingConfirmView(Activity mContext, View view) {
        // With attachToRoot true the parent is returned, so rootView is the container and lookups
        // search all of it.
        rootView= mContext.getLayoutInflater().inflate(R.layout.x8_ai_fixedwing_confirm_layout,(ViewGroup) view,true);
        bindViews(rootView);
        bindListeners();
    }

    public void bindListeners(){
        returnView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    public void bindViews(View view){
        returnView=view.findViewById(R.id.img_ai_follow_return);
        confirmView=view.findViewById(R.id.btn_ai_follow_confirm_ok);
        confirmCheckBox =view.findViewById(R.id.cb_ai_follow_confirm_ok);
        touchLayout = view.findViewById(R.id.x8_ai_point_to_point_confirm_layout);
        // Swallowing every touch here keeps taps from reaching views behind the panel.
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        flagImage= (ImageView) view.findViewById(R.id.img_fixedwing);
        Bitmap bitmap = BitmapCache.getBitmap(view.getContext(), R.drawable.x8_img_fixedwing);
        flagImage.setImageBitmap(bitmap);
        titleText=(TextView) view.findViewById(R.id.tv_ai_follow_confirm_title1);
        String tipFixed = view.getContext().getString(R.string.x8_ai_fixed_wing_tip1);
        // The tip resource takes two format arguments, a speed of 3 and a distance of 5, each
        // formatted to one decimal.
        String speed = DistanceFormatter.formatSpeed(3f, 1, false);
        String radius = DistanceFormatter.formatDistance(5f, 1, false);
        String tipText = String.format(tipFixed, speed, radius);
        titleText.setText(tipText);

    }

    /**
     * The confirm button is enabled only when both flags are true.
     */
    public void setConfirmEnabled(boolean horizontal, boolean vertical) {
        if (horizontal && vertical){
            confirmView.setEnabled(true);
        }else{
            confirmView.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.img_ai_follow_return) {
            presenter.hideConfirmContent();
        } else if (i == R.id.btn_ai_follow_confirm_ok) {
            // A ticked box stores the notice as false so the reminder is not shown again; unticked
            // stores true.
            if (confirmCheckBox.isChecked()){
                AiCapability.instance().setFixedWingNotice(false);
            }else{
                AiCapability.instance().setFixedWingNotice(true);
            }
            presenter.startLandingFlow();
        }
    }

    public void setPresenter(MidaRoPanel presenter) {
        this.presenter=presenter;
    }
}
