/*
 * Wraps one TextView found under the root view and hides it when built. show replaces the text and
 * makes the view visible, and hide sets it GONE. isShowing reads the view's own visibility, so no
 * separate flag can drift from what is on screen. setActivity and setup store the activity, the
 * callback and the flight facade. show and hide change a view, so they belong on the UI thread.
 */
package prompt;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.briritor.app.x8s21.R;

import app.flow.PromptCallback;
import app.midaro.mission.FlightFacade;

/**
 * The main screen's status prompt line: one short text at the top of the screen, shown until it
 * is hidden or replaced.
 */
public class StatusPromptPanel {

    private final TextView promptText;
    private Activity activity;
    private PromptCallback callback;
    private FlightFacade flightFacade;

    public StatusPromptPanel(View rootView) {
        promptText = rootView.findViewById(R.id.x8_tv_status_prompt);
        promptText.setVisibility(View.GONE);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setup(PromptCallback callback, FlightFacade flightFacade) {
        this.callback = callback;
        this.flightFacade = flightFacade;
    }

    public void show(String text) {
        promptText.setText(text);
        promptText.setVisibility(View.VISIBLE);
    }

    public void hide() {
        promptText.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return promptText.getVisibility() == View.VISIBLE;
    }
}
