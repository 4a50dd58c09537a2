/*
 * Shows the tripod confirm screen over a parent view, blocks touches to what lies beneath, and
 * routes its buttons to a MidaRoPanel. Confirm stores the checkbox choice in SettingsManager and
 * then calls requestAutoPhoto; return asks the controller to reset the confirm view. The
 * controller is set after construction through setController and must be present before any tap.
 */
package app.ai.ui;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.briritor.app.x8s21.R;

import app.image.BitmapCache;
import app.midaro.panel.MidaRoPanel;
import settings.SettingsManager;

public class TtipodConfirmPanel implements OnClickListener {
	
	private View returnView;
	private View confirmView;
	private View rootView;
	private CheckBox confirmCheckBox;
	private MidaRoPanel controller;
	private View touchBlockView;
	private ImageView flagView;

	public TtipodConfirmPanel(Activity result, View view ) {
		// With attachToRoot true, rootView is the parent itself, so findViewById searches the
		// whole parent, including the touch-blocking layout.
		rootView = result.getLayoutInflater().inflate(R.layout.x8_ai_ttipod_confirm_layout, (ViewGroup) view, true);
		findViews(rootView);
		bindClicks();

	}
	
	
	
	public void bindClicks() {
		returnView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
	}

	public void findViews(View root) {
		returnView = (View) root.findViewById(R.id.img_ai_follow_return);
		confirmView = (View) root.findViewById(R.id.btn_ai_follow_confirm_ok);
		confirmCheckBox = (CheckBox) root.findViewById(R.id.cb_ai_follow_confirm_ok);	
		
		touchBlockView=root.findViewById(R.id.x8_ai_point_to_point_confirm_layout);
		
		// swallow touches so they don't reach the views underneath
		touchBlockView.setOnTouchListener(new View.OnTouchListener() {
			
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               
                // Returning true marks every event, starting with the first down, as handled by
                // this view.
                return true;
            }
        });
		
		flagView= (ImageView) root.findViewById(R.id.img_ttipod_flag);
		flagView.setImageBitmap(BitmapCache.getBitmap(root.getContext(), R.drawable.x8_img_ttipod_flag));
	}
	
	
	
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_ai_follow_return) {
			controller.resetConfirmView();
		} else if (id == R.id.btn_ai_follow_confirm_ok) {
			// A checked box turns the tripod tip off, and an unchecked box turns it back on. The
			// tripod start is requested in both cases.
			if (confirmCheckBox.isChecked()) {
				SettingsManager.getInstance().setTripodTipEnabled(false);
			}else {
				SettingsManager.getInstance().setTripodTipEnabled(true);
			}
		controller.requestAutoPhoto();
		}
	}

	public void setController(MidaRoPanel result) {
		controller=result;
		
	}

}
