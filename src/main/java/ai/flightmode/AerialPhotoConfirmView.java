/*
 * Shows a confirmation overlay before aerial photo mode and passes the user's choice to a
 * MidaRoPanel. The constructor inflates the layout straight into the parent, looks up the views,
 * loads the flag image and then binds the two click handlers. Return calls resetConfirmView on the
 * panel. Confirm first saves the "show tip" setting and then calls onRouteSelected. setListener
 * must run before any click, because onClick calls the listener without a null check.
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

import app.midaro.panel.MidaRoPanel;
import app.image.BitmapCache;
import settings.SettingsManager;

import com.briritor.app.x8s21.R;

/**
 * Confirmation overlay shown before aerial photo mode starts. It inflates itself into the parent
 * and reports the user's choice to the MidaRoPanel given through setListener.
 */
public class AerialPhotoConfirmView implements View.OnClickListener {

    private MidaRoPanel listener;
    private View rootView;
    private View returnButton;
    private View confirmButton;
    private View touchLayout;
    private ImageView flagImage;
    private CheckBox agreeCheck;

    public AerialPhotoConfirmView(Activity activity, View parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // With attachToRoot true, inflate returns the parent itself rather than the inflated
        // child, so rootView and every later findViewById search cover the whole parent tree.
        rootView = inflater.inflate(R.layout.x8s21_ai_aerial_photograph_confirm_layout, (ViewGroup) parent, true);
        initViews(rootView);
        bindClickListeners();
    }

    public void bindClickListeners(){
        returnButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Caches view references, blocks touches to lower layers and loads the flag bitmap;
     * bindClickListeners depends on returnButton and confirmButton being set here first.
     */
    public void initViews(View parent){
        returnButton = parent.findViewById(R.id.img_ai_follow_return);
        confirmButton = parent.findViewById(R.id.btn_ai_follow_confirm_ok);
        agreeCheck=(CheckBox)parent.findViewById(R.id.cb_ai_follow_confirm_ok);
        touchLayout = parent.findViewById(R.id.x8_ai_point_to_point_confirm_layout);
        // Consume touches so they do not reach the views below
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        flagImage=(ImageView)parent.findViewById(R.id.img_aerial_photo_flag);
        // The bitmap comes from BitmapCache keyed by the drawable id instead of being decoded
        // directly.
        Bitmap bitmap = BitmapCache.getBitmap(parent.getContext(), R.drawable.x8_img_aerial_photograph);
        flagImage.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_return) {
            listener.resetConfirmView();
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            // A checked box means the tip should stop appearing, so the stored flag is the inverse
            // of the checkbox: checked stores false, unchecked stores true.
            if(agreeCheck.isChecked()){
                SettingsManager.getInstance().setAerialPhotoTipEnabled(false);
            }
            else
            {
                SettingsManager.getInstance().setAerialPhotoTipEnabled(true);
            }
            // The setting is written before notifying the panel, so the panel sees the updated
            // value when it reacts.
            listener.onRouteSelected();
        }
    }

    public void setListener(MidaRoPanel listener) {
        this.listener = listener;
    }
}
