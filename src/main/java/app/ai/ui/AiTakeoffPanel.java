/*
 * Inflates the takeoff confirmation layout into a parent view, shows a cached flag image, and
 * hands its return and confirm clicks to a MidaRoPanel. The constructor finds the views and binds
 * the clicks, but the controller arrives later through setController, which must be called before
 * either button is tapped.
 */
package app.ai.ui;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briritor.app.x8s21.R;

import app.image.BitmapCache;
import app.midaro.panel.MidaRoPanel;

public class AiTakeoffPanel implements OnClickListener {
	private View returnView;
	private View confirmView;
	private View rootView;
	private MidaRoPanel controller;
	private ImageView flagView;

	public AiTakeoffPanel(Activity result, View view) {
		// With attachToRoot true, inflate returns the parent itself, so rootView is the given view
		// and later lookups search the whole parent.
		rootView = result.getLayoutInflater().inflate(R.layout.x8_ai_takeoff_layout, (ViewGroup) view, true);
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
		flagView= (ImageView) root.findViewById(R.id.img_takeoff_flag);
		flagView.setImageBitmap(BitmapCache.getBitmap(root.getContext(), R.drawable.x8_img_take_off_flag));
	}
	
	
	
	public void setConfirmEnabled(boolean first,boolean gpsOk) {
		// The confirm button is enabled exactly when gpsOk is true.
		if(gpsOk) {	
			confirmView.setEnabled(true);			
		}else {
			confirmView.setEnabled(false);						
		}
		
	}
	
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_ai_follow_return) {
			controller.resetConfirmView();
		} else if (id == R.id.btn_ai_follow_confirm_ok) {
			controller.onTwoBtnClick();
		}
	}

	public void setController(MidaRoPanel result) {
		controller=result;
		
	}

}
