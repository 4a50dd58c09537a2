package app.hanger;

import android.widget.ImageButton;

import app.model3.AutoFcHeart;

/**
 * The payload hook (hanger) button of the bottom bar. The camera's state flags report the hook's
 * mode (0 closed); the heartbeat tells whether the drone is in the air, and only then can the
 * hook be opened. The app's command set holds no hook command, so a press sends nothing; the
 * button shows the hook's state as the camera reports it.
 */
public class HangerController {

    private final ImageButton button;

    public HangerController(ImageButton button) {
        this.button = button;
    }

    public void updateHeart(AutoFcHeart heart) {
        button.setEnabled(heart != null && heart.isInFlight());
    }

    public void updateMode(int flagMode) {
        button.setSelected(flagMode != 0);
    }

    public void trigger() {
    }
}
