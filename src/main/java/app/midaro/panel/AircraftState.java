/*
 * Keeps the drone's current errors and sorts the matching alert actions by severity. setUp must
 * run first. It builds the list view, converter, adapter, reporter, error-code table and speech
 * engine that the update and alert methods use. Each updateErrorCodes replaces the errors, redraws
 * the list, rebuilds both action lists and starts the reporter. The speech engine lives only while
 * the list view is attached to a window.
 */
package app.midaro.panel;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.app.x8s21.R;
import com.briritor.x8sdk.entity.ErrorCodeBean;
import com.briritor.x8sdk.entity.X8ErrorCodeInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.adapter.ErrorCodeAdapter;
import app.callback.ErrorItemConverter;
import app.callback.ErrorReporter;
import app.flight.AlertItem;
import app.midaro.flymode.Severity;
import app.remote.CameraState;

/**
 * The left tools' error-code list: holds the drone's current errors, shows them in the
 * main_left_tools container and keeps the alert actions of each severity, looked up in the
 * error-code table, that ErrorReporter and its AlertDispatchers play.
 */
public class AircraftState {

    /**
     * This class only replaces this list, with a copy, and never changes it in place; the
     * visibility checks read it.
     */
    public List<X8ErrorCodeInfo> currentErrors = new ArrayList<>();
    /**
     * Rebuilt from the error table on each update: actions of severity 2 go here, all others go to
     * mediumActions.
     */
    private final List<ErrorCodeBean.ActionBean> seriousActions = new ArrayList<>();
    private final List<ErrorCodeBean.ActionBean> mediumActions = new ArrayList<>();
    private final View rootView;
    private final Context context;
    private ErrorItemConverter converter;
    private ErrorCodeAdapter adapter;
    private RecyclerView listView;
    private CameraState deviceState;
    /**
     * The last value given to onVisibilityChanged; the list shows only while this is true and
     * there is at least one error.
     */
    private boolean visible = true;
    /** Plays the action lists below; each error update starts it. */
    private ErrorReporter reporter;
    private List<ErrorCodeBean> errorTable;
    private TextToSpeech speech;
    /**
     * True only after the engine reports SUCCESS, and cleared on detach, so showAlerts speaks
     * nothing while no engine is ready.
     */
    private boolean speechReady;
    /** The texts spoken; each is spoken once while its alert lasts. */
    private final Set<String> spoken = new HashSet<>();

    public AircraftState(View rootView) {
        this.rootView = rootView;
        this.context = rootView.getContext();
    }

    /**
     * Puts the error list into the main_left_tools container.
     */
    public void setUp() {
        converter = new ErrorItemConverter(context);
        adapter = new ErrorCodeAdapter(context);
        listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(adapter);
        // The list goes into main_left_tools of the root view; setUp should run once, because each
        // call adds another list.
        ViewGroup container = rootView.findViewById(R.id.main_left_tools);
        container.addView(listView);
        reporter = new ErrorReporter(context, this);
        errorTable = ErrorCodeBean.load(context, R.xml.x8_error_code);
        // The engine starts asynchronously, and speechReady stays false until its init callback
        // reports SUCCESS.
        speech = new TextToSpeech(context, status -> speechReady = status == TextToSpeech.SUCCESS);
        // Detaching shuts the engine down and nulls it; attaching again creates a new engine only
        // if none exists.
        listView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (speech == null) {
                    speech = new TextToSpeech(context, status -> speechReady = status == TextToSpeech.SUCCESS);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (speech != null) {
                    speechReady = false;
                    speech.shutdown();
                    speech = null;
                }
            }
        });
    }

    public void onVisibilityChanged(boolean visible) {
        this.visible = visible;
        listView.setVisibility(visible && !currentErrors.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void updateErrorCodes(List<X8ErrorCodeInfo> list) {
        // A null list counts as no errors, and the copy keeps later changes made by the caller out
        // of this state.
        currentErrors = list == null ? new ArrayList<X8ErrorCodeInfo>() : new ArrayList<>(list);
        adapter.setErrors(converter.convert(currentErrors));
        listView.setVisibility(visible && !currentErrors.isEmpty() ? View.VISIBLE : View.GONE);
        seriousActions.clear();
        mediumActions.clear();
        Set<String> lasting = new HashSet<>();
        for (X8ErrorCodeInfo info : currentErrors) {
            // Each error is checked against each table entry, so one error that matches two
            // entries adds two actions.
            for (ErrorCodeBean entry : errorTable) {
                if (entry.matches(info)) {
                    (entry.getAction().getSeverity() == 2 ? seriousActions : mediumActions).add(entry.getAction());
                    // A speak id of 0 resolves to the empty string, which showAlerts never speaks.
                    lasting.add(resolveString(entry.getAction().getSpeak()));
                }
            }
        }
        // Texts that no longer last are forgotten, so an alert that ends and later returns is
        // spoken again.
        spoken.retainAll(lasting);
        reporter.startReporting();
    }

    public void updateDeviceState(CameraState state) {
        this.deviceState = state;
    }

    /**
     * Speaks the active alerts not yet spoken, then tells the caller they are done.
     */
    public void showAlerts(List<AlertItem> alerts, Runnable onFinished) {
        for (AlertItem alert : alerts) {
            String text = alert.getSpeakText();
            // spoken.add is checked last, so a text is recorded only when it is queued. While the
            // engine is not ready nothing is recorded, and the text can be spoken later.
            if (alert.isActive() && speechReady && text != null && !text.isEmpty() && spoken.add(text)) {
                // QUEUE_ADD places the text after any speech already playing, and the text doubles
                // as the utterance id.
                speech.speak(text, TextToSpeech.QUEUE_ADD, null, text);
            }
        }
        // Runs even when nothing was spoken.
        onFinished.run();
    }

    public String resolveString(int resId) {
        // Id 0 means no text; getString would throw for it, so it maps to the empty string.
        return resId == 0 ? "" : context.getString(resId);
    }

    /**
     * Returns the live list, so later updates and clears show through to the caller.
     */
    public List<ErrorCodeBean.ActionBean> getSeriousActions() {
        return seriousActions;
    }

    public List<ErrorCodeBean.ActionBean> getMediumActions() {
        return mediumActions;
    }

    public boolean hasSeriousActions() {
        return !seriousActions.isEmpty();
    }

    public boolean hasMediumActions() {
        return !mediumActions.isEmpty();
    }

    public boolean hasAlerts() {
        return hasSeriousActions() || hasMediumActions();
    }

    /**
     * The alert and pending checks give the same answers as the action checks; they hold no other
     * state.
     */
    public boolean hasSeriousAlerts() {
        return hasSeriousActions();
    }

    public boolean hasMediumAlerts() {
        return hasMediumActions();
    }

    public boolean hasPendingSeriousAlerts() {
        return hasSeriousActions();
    }

    public boolean hasPendingMediumAlerts() {
        return hasMediumActions();
    }

    /**
     * A severity with no actions left is cleared.
     */
    public void updateSeverity(Severity severity) {
        // Any value other than serious, including null, clears the medium list.
        if (severity == Severity.serious) {
            seriousActions.clear();
        } else {
            mediumActions.clear();
        }
    }
}
