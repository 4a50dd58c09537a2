/*
 * Shows a confirmation panel for the aerial-photo mode inside a given parent and passes the user's
 * choice to a MidaRoPanel presenter. The constructor inflates the layout, finds the views and
 * wires the two buttons. setPresenter must be called before either button is tapped, because both
 * click paths call the presenter. Confirming saves the reminder choice in AiCapability and starts
 * the photo flow; return only hides the panel.
 */
package app.ai.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import app.ai.capability.AiCapability;
import app.geo.BitmapCache;
import app.model2.MidaRoPanel;

import com.briritor.app.x8s.R;

public class AiAerialPhotoConfirmView implements View.OnClickListener {
    private MidaRoPanel presenter;
    private View rootView;
    //取消
    private View returnView;
    //确定
    private View confirmView;
    //不再提醒
    private CheckBox confirmCheckBox;
    //提示图片
    private ImageView flagImage;
    private View touchLayout;
    public AiAerialPhotoConfirmView(Activity mContext, View view) {
        // With attachToRoot true, inflate returns the parent view itself, not the inflated layout,
        // so rootView is the container and later lookups search all of it.
        rootView= mContext.getLayoutInflater().inflate(R.layout.x8_ai_aerial_photograph_confirm_layout,(ViewGroup) view,true);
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
        // Consuming every touch on this layout keeps taps from falling through the panel to views
        // beneath it.
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        flagImage= (ImageView) view.findViewById(R.id.img_aerial_photo_flag);
        Bitmap bitmap = BitmapCache.getBitmap(view.getContext(), R.drawable.x8_img_aerial_photograph);
        flagImage.setImageBitmap(bitmap);

    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.img_ai_follow_return) {
            presenter.hideConfirmContent();
        } else if (i == R.id.btn_ai_follow_confirm_ok) {
            // A ticked box means the user asked not to be reminded, so the notice flag is stored
            // as false; unticked stores true.
            if (confirmCheckBox.isChecked()){
                AiCapability.instance().setPointToPointNotice(false);
            }else{
                AiCapability.instance().setPointToPointNotice(true);
            }
            presenter.startPhotoFlow();
        }
    }

    public void setPresenter(MidaRoPanel presenter) {
        this.presenter=presenter;
    }
}
