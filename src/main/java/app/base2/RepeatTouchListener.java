/*
 * Touch listener for press-and-hold. After a 500 ms hold it calls onRepeat every 50 ms while the
 * view stays pressed. It calls onRelease on lift or cancel, and both callbacks get the view's id.
 */
package app.base2;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public abstract class RepeatTouchListener implements View.OnTouchListener {

    private Handler handler;
    private boolean isPressed;
    private int pressedId;
    private Runnable repeatRunnable = new Runnable() {

        @Override
        public void run() {
            if (isPressed) {
                // Reposting before onRepeat keeps the chain going, so a 700 ms hold gives repeats
                // near 500, 550, 600 and 650 ms; removeCallbacks on release ends it.
                handler.postDelayed(this, 50L);
                onRepeat(pressedId);
            }
        }
    };

    public RepeatTouchListener() {
        // A Handler made this way binds to the creating thread's Looper, so the listener must be
        // built on a thread that has one, such as the UI thread.
        handler = new Handler();
        isPressed = false;
    }

    public abstract void onRelease(int i);

    public abstract void onRepeat(int i);

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        pressedId = view.getId();
        int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isPressed = true;
                handler.postDelayed(repeatRunnable, 500L);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isPressed = false;
                handler.removeCallbacks(repeatRunnable);
                onRelease(pressedId);
                break;
            default:

        }
        // Returning false leaves the event to the view's own handling; this listener sees the
        // later UP only if the view consumes the DOWN, as clickable views do.
        return false;
    }
}
