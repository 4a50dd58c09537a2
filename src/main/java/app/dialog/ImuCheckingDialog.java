/*
 * Shows a dialog with an image that rotates without end while the dialog is showing. The dialog
 * ignores outside touches and the first back press. A state field tracks idle, running and paused,
 * so toggleAnimation can start, pause or resume the one animator. onStop cancels the animation and
 * resets to idle, so each new show starts a fresh spin.
 */
package app.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.briritor.app.x8s21.R;

public class ImuCheckingDialog extends Dialog {
    ImageView loadingView;
    private ObjectAnimator rotateAnimator;

    private int state;
    private final int stateRunning = 1;
    private final int statePaused = 2;
    private final int stateIdle = 3;
    private DialogInterface.OnKeyListener keyListener;

    public ImuCheckingDialog(@NonNull Context context) {
        super(context,R.style.fimisdk_custom_dialog);
        keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first back press (repeat count 0) is consumed, which keeps the dialog
                // open. Returning false lets every other key pass through.
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
                    return true;
                }
                return false;
            }
        };
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.x8s21_imu_view_custom_checking_dialog);
        loadingView = (ImageView) findViewById(R.id.x8_view_imu_checking_loading);
        // initAnimator must run before toggleAnimation, which needs the animator to exist and the
        // idle state that initAnimator sets.
        initAnimator();
        toggleAnimation();
        setOnKeyListener(keyListener);
    }

    private void initAnimator(){
        state = stateIdle;
        // One full turn every 1500 ms with a linear interpolator. A repeat count of -1 repeats
        // forever, restarting from 0 on each cycle.
        rotateAnimator = ObjectAnimator.ofFloat(loadingView, "rotation", 0.0F, 360.0F);
        rotateAnimator.setDuration(1500);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(-1);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
    }

    public void toggleAnimation(){
        if(state == stateIdle){
            rotateAnimator.start();
            state = stateRunning;
        } else if(state == statePaused){
            rotateAnimator.resume();
            state = stateRunning;
        }else if(state == stateRunning){
            rotateAnimator.pause();
            state = statePaused;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The constructor has already started the animation, so on the first show the state is
        // running and this step is skipped. After onStop resets the state to idle, the next show
        // restarts the animation.
        if(state == stateIdle){
            toggleAnimation();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        rotateAnimator.cancel();
        state = stateIdle;
    }


}
