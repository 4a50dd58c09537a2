/*
 * Turns a held press into repeated calls. ACTION_DOWN schedules a runnable for 500 ms later, and
 * the runnable then reposts itself every 50 ms while the press flag stays set. ACTION_UP or
 * ACTION_CANCEL clears the flag, drops pending posts and calls onRelease.
 */
package app.flow;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public abstract class RepeatTouchListener implements View.OnTouchListener {
    private boolean pressed = false;
    private Handler handler = new Handler();
    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (pressed) {
                // Reposting before onRepeat keeps a 50 ms cadence. A one-second hold fires at 500,
                // 550 and so on up to 1000 ms, eleven calls in all.
                handler.postDelayed(this, 50);
                onRepeat(touchedViewId);
            }
        }
    };

    private int touchedViewId;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Overwritten on every event, so a listener shared by several views reports the view
        // touched most recently.
        touchedViewId = v.getId();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                handler.postDelayed(repeatRunnable, 500);  // Start repeating after 500ms
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                handler.removeCallbacks(repeatRunnable);   // Stop on release
                onRelease(touchedViewId);
                break;
        }
        // Returning false passes the event on to the view's own handling. The view must itself
        // consume ACTION_DOWN, as a clickable view does, for the later UP or CANCEL to reach this
        // listener.
        return false;
    }

    public abstract void onRepeat(int viewId);

    public abstract void onRelease(int viewId);
}
