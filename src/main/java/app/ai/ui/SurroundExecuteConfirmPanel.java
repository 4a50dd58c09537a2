/*
 * Shows the confirm screen for a surround flight around a point of a given radius: the user picks
 * a speed on a seek bar, a rotation direction and one of two orientation modes, and sees the
 * estimated lap time. Confirming checks the aircraft height, then sends speed, orientation and a
 * query through FlightFacade one after another. On the last success it passes the speed limit and
 * signed speed to AiSurroundPanel and calls onBeta on the TripleActionCallback. Seek bar progress
 * p stands for speed minSpeed + p/10, so each step is 0.1.
 */
package app.ai.ui;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8s21.R;
import com.briritor.widget.X8ToastUtil;

import app.ai.flight.AiSurroundPanel;
import app.midaro.mission.FlightFacade;
import app.aircraft.DroneManager;
import app.flow.TripleActionCallback;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.util.DistanceFormatter;

public class SurroundExecuteConfirmPanel implements OnClickListener, OnSeekBarChangeListener {


	private ImageView returnView;
	private TextView timeText;
	private TextView speedText;
	private TextView rotation1Text;
	private TextView rotation2Text;
	private TextView orientation1Text;
	private TextView orientation2Text;
	private View minusView;
	private SeekBar valueSeekBar;
	private View plusView;
	private Button confirmButton;
	private View rootView;
	private TripleActionCallback followActions;
	private FlightFacade missionController;
	private AiSurroundPanel followListener;
	/**
	 * Progress 0 maps to minSpeed; the constructor replaces maxSpeed, and maxProgress, here 70, is
	 * recomputed from it there.
	 */
	private float minSpeed = 1, maxSpeed = 8;
	private int maxProgress = (int) ((maxSpeed - minSpeed) * 10);
	private final float ratio = 2;
	private int radius;
	private double pathLength=0;
	
	public SurroundExecuteConfirmPanel(Activity result,View view, float radius) {
		rootView=result.getLayoutInflater().inflate(R.layout.x8_ai_surround_to_point__excute_confirm_layout, (ViewGroup)view,true);
		this.radius = Math
				.round(radius);
		// maximum speed grows with the square root of the radius, capped at 10
		maxSpeed = (float) Math.sqrt(this.radius * 1.5);
		
		if(maxSpeed>10) {
			maxSpeed=10;
		}
		
		// Example: radius 20 gives sqrt(30) ≈ 5.48, so maxProgress is (int) 44.8 = 44; radius 100
		// is capped at 10, giving 90. This must come before findViews, which sets it as the seek
		// bar's max.
		maxProgress = (int) ((maxSpeed - minSpeed) * 10);
		findViews(rootView);
		setListeners();
		setRadius(this.radius);
	}

	public void setListeners() {
		returnView.setOnClickListener(this);
		timeText.setOnClickListener(this);
		speedText.setOnClickListener(this);
		minusView.setOnClickListener(this);
		valueSeekBar.setOnSeekBarChangeListener(this);
		plusView.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		rotation1Text.setOnClickListener(this);
		rotation2Text.setOnClickListener(this);
		orientation1Text.setOnClickListener(this);
		orientation2Text.setOnClickListener(this);
	}

	public void findViews(View root) {
		returnView = (ImageView) root.findViewById(R.id.img_ai_follow_return);
		timeText = (TextView) root.findViewById(R.id.tv_ai_time);
		speedText = (TextView) root.findViewById(R.id.tv_ai_follow_speed);
		rotation1Text = (TextView) root.findViewById(R.id.tv_ai_rotation1);
		rotation2Text = (TextView) root.findViewById(R.id.tv_ai_rotation2);
		orientation1Text = (TextView) root.findViewById(R.id.tv_ai_orientation1);
		orientation2Text = (TextView) root.findViewById(R.id.tv_ai_orientation2);
		// Rotation1 and orientation2 start selected, so by default the speed is sent positive and
		// yawType is 1.
		rotation1Text.setSelected(true);
		orientation2Text.setSelected(true);
		minusView = root.findViewById(R.id.rl_minus);
		valueSeekBar = (SeekBar) root.findViewById(R.id.sb_value);
		plusView = root.findViewById(R.id.rl_plus);
		confirmButton = (Button) root.findViewById(R.id.btn_ai_follow_confirm_ok);
		valueSeekBar.setMax(maxProgress);
	}

	public void checkHeightAndStart() {
		float height = DroneManager.getInstance().getAircraftState().getHeight();
		// Below 5 the start chain is never begun and only a toast is shown.
		if (height >= 5) {
			startFollow();
		} else {
			X8ToastUtil.showToast(rootView.getContext(), rootView.getContext().getString(R.string.height_tip),
					Toast.LENGTH_SHORT);
		}
	}
	
	public void setControllers(TripleActionCallback followListener, FlightFacade missionHelper,
			AiSurroundPanel uiObserver) {
		this.followActions = followListener;
		this.missionController = missionHelper;
		this.followListener = uiObserver;
		
	}
	public void startPointing() {
		int yawType = 0;
		// yawType is 1 only when orientation2 alone is selected; every other selection sends 0.
		if (!orientation1Text.isSelected() && orientation2Text.isSelected()) {
			yawType = 1;
		}
		missionController.sendParamInt(yawType, new ResultCallback2() {

			@Override
			public void onResult(CmdResult result, Object object) {
				if(result.getSuccess()) {
					onStartSucceeded();
				}
			}
		});
	}
	public void setRadius(int radius) {
		// The path is one full circle, 2πr; radius 10 gives about 62.8.
		setDistance(2 * radius * Math.PI);
		// Sets progress 20, speed 3.0; SeekBar clamps it to maxProgress for small radii, e.g.
		// radius 4 gives max 14, speed 2.4.
		setSpeedProgress(2);
		// Called explicitly because onProgressChanged does not fire when the progress was already
		// 20. Example: 62.8 / 3.0 ≈ 20.9, shown as "21S".
		updateTimeAndSpeed();
	}


	/**
	 * The start is a chain: speed, then orientation, then surround on. Each step runs only if
	 * the previous result succeeded, and a failure stops the chain without a message.
	 */
	public void startFollow() {
		float speed = minSpeed + valueSeekBar.getProgress() / 10.0F;
		// Progress is re-derived with the minSpeed offset: seek bar 20 gives speed 3.0 and command
		// value 30; choosing rotation2 makes it -30.
		int progress = (int) (speed * 10);
		if (!rotation1Text.isSelected() && rotation2Text.isSelected()) {
			progress = 0 - progress;
		}
		missionController.sendIntCommand( progress, new ResultCallback2() {
			
			@Override
			public void onResult(CmdResult result, Object object) {
				
				if(result.getSuccess()) {
					startPointing();
				}
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rl_minus) {
			if (valueSeekBar.getProgress() != 0) {
				// A step of 10 is 1.0 of speed; SeekBar clamps results outside 0..maxProgress, so
				// from 5 the value -5 becomes 0.
				this.valueSeekBar.setProgress(this.valueSeekBar.getProgress() - 10);
			}
		} else if (id == R.id.rl_plus) {
			if (valueSeekBar.getProgress() != maxProgress) {
				this.valueSeekBar.setProgress(this.valueSeekBar.getProgress() + 10);
			}
		} else if (id == R.id.img_ai_follow_return) {
			followActions.onAlpha();
		} else if (id == R.id.btn_ai_follow_confirm_ok) {
			checkHeightAndStart();
		} else if (id == R.id.tv_ai_rotation1) {
			rotation1Text.setSelected(true);
			rotation2Text.setSelected(false);
		} else if (id == R.id.tv_ai_rotation2) {
			rotation2Text.setSelected(true);
			rotation1Text.setSelected(false);
		} else if (id == R.id.tv_ai_orientation1) {
			orientation1Text.setSelected(true);
			orientation2Text.setSelected(false);
		} else if (id == R.id.tv_ai_orientation2) {
			orientation2Text.setSelected(true);
			orientation1Text.setSelected(false);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		float speed = minSpeed + progress / 10.0F;
		speedText.setText(DistanceFormatter.format((float) speed, 1,true));
		// speed is at least minSpeed, 1, so the division is never by zero; time is rounded to
		// whole seconds.
		int time = (int) Math.round((pathLength / speed));
		timeText.setText(time + "S");

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	public void updateTimeAndSpeed() {
		float speed = minSpeed + valueSeekBar.getProgress() / 10.0F;
		speedText.setText(DistanceFormatter.format((float) speed, 1,true));
		int time = (int) Math.round((pathLength / speed));
		timeText.setText(time + "S");
	}

	private void setSpeedProgress(float speed) {
		valueSeekBar.setProgress((int) (speed * 10));
	}

	public void setDistance(double distance) {
		this.pathLength = distance;
	}

	public void onStartSucceeded() {
		missionController.sendQueryG(new ResultCallback2() {
			@Override
			public void onResult(CmdResult result, Object object) {
				if(result.getSuccess()) {
					// maxSpeed 5.48 is sent as limit 54; the speed value repeats startFollow's
					// signed tenths, read again from the seek bar and rotation selection at reply
					// time.
					followListener.setSpeedLimit((int) (maxSpeed*10));
					followActions.onBeta();
					float speed = minSpeed + valueSeekBar.getProgress() / 10.0F;
					int progress = (int) (speed * 10);
					if (!rotation1Text.isSelected() && rotation2Text.isSelected()) {
						progress = 0 - progress;
					}
					followListener.setSpeedValue(progress);
				}
			}
		});
	}

}
