/*
 * Shows a landing confirm page with a picture and two actions. The return arrow asks the listener
 * to hide the confirm content, and the confirm button calls the listener's refreshAfterCheck.
 * setListener must be called before either is clicked.
 */
package app.ai.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briritor.app.x8s.R;

import app.geo.BitmapCache;
import app.model2.MidaRoPanel;

public class LandingConfirmPanel implements View.OnClickListener {
    private View rootView;
    private View returnView;
    private View confirmView;
    private ImageView flagImage;
    private MidaRoPanel listener;

    /**
     * inflate attaches the layout to parent, so rootView is the parent and bindViews searches all
     * of it.
     */
    public LandingConfirmPanel(Activity v, View parent) {
        rootView = v.getLayoutInflater().inflate(R.layout.x8_ai_landing_layout, (ViewGroup) parent, true);
        this.bindViews(rootView);
        this.bindClicks();
    }

    public void bindClicks() {
        this.returnView.setOnClickListener(this);
        this.confirmView.setOnClickListener(this);
    }

    public void bindViews(View v) {
        this.returnView = v.findViewById(R.id.img_ai_follow_return);
        this.confirmView = v.findViewById(R.id.btn_ai_follow_confirm_ok);
        this.flagImage = (ImageView) v.findViewById(R.id.img_landing_flag);
        // The flag picture is loaded once through BitmapCache when the views are bound.
        this.flagImage.setImageBitmap(BitmapCache.getBitmap(v.getContext(), R.drawable.x8_img_landing_flag));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.img_ai_follow_return) {
            this.listener.hideConfirmContent();
        } else if (viewId == R.id.btn_ai_follow_confirm_ok) {
            this.listener.refreshAfterCheck();
        }
    }

    public void setListener(MidaRoPanel listener) {
        this.listener = listener;
    }
}
