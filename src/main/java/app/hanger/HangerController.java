package app.hanger;

import android.widget.ImageButton;

import app.model3.AutoFcHeart;

/**
 * The payload hook (hanger) button of the bottom bar. The camera's state flags report the hook's
 * mode (0 closed); the heartbeat tells whether the drone is in the air, and only then can the
 * hook be opened. No hook command exists in the app's command set, so a press shows the hook's
 * state on the button until the next camera report sets it.
 */
public class HangerController {

    private final ImageButton button;
    private int mode;
    private boolean inFlight;

    public HangerController(ImageButton button) {
        this.button = button;
    }

    public void updateHeart(AutoFcHeart heart) {
        inFlight = heart != null && heart.isInFlight();
        button.setEnabled(inFlight);
    }

    public void updateMode(int flagMode) {
        mode = flagMode;
        button.setSelected(mode != 0);
    }

    public void trigger() {
        if (!inFlight) {
            return;
        }
        button.setSelected(!button.isSelected());
    }
}
