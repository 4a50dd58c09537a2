/*
 * Turns an AircraftState's current alert actions into AlertItem lists and hands each list to the
 * source for display. It also vibrates for actions and marks them as spoken. The severity given at
 * construction picks the serious or the medium action set. After processAlerts calls speak, a busy
 * flag blocks further passes until a Handler message posted 3 seconds later clears it and
 * refreshes the callback's level. speakingActions and vibratingActions remember which actions were
 * already handled; stopAlert, a pass with no actions, or removeAction forget them.
 */
package app.flight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;

import app.midaro.flymode.Severity;
import app.midaro.panel.AircraftState;
import app.callback.ErrorReporter;
import com.briritor.x8sdk.entity.ErrorCodeBean;

import java.util.ArrayList;
import java.util.List;

public class AlertDispatcher {
    private Severity severity;
    private AircraftState alertSource;
    private long lastSpeakTime = 0;
    private volatile long lastTriggerTime;
    private ErrorCodeBean.ActionBean lastAction;
    private ErrorReporter callback;
    private Vibrator vibrator;
    /**
     * Android vibration pattern of alternating off and on times in milliseconds: three 200 ms
     * pulses, each after a 50 ms pause.
     */
    private long[] vibratePattern = new long[]{50, 200, 50, 200, 50, 200};
    private List<ErrorCodeBean.ActionBean> speakingActions = new ArrayList<>();
    private List<ErrorCodeBean.ActionBean> vibratingActions = new ArrayList<>();
    private boolean busy;
    private int alertState = 0;

    public AlertDispatcher(Context context, AircraftState source, Severity level, ErrorReporter callback) {

        this.alertSource = source;
        this.severity = level;
        this.callback = callback;

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Resets each remembered bean's speaking or vibrating flag before emptying the lists, so those
     * actions can alert again on a later pass.
     */
    private void clearActions() {
        if (speakingActions.size() > 0) {
            for (ErrorCodeBean.ActionBean speakingAction : speakingActions) {
                speakingAction.setSpeaking(false);
            }
            speakingActions.clear();
        }

        if (vibratingActions.size() > 0) {
            for (ErrorCodeBean.ActionBean vibratingAction : vibratingActions) {
                vibratingAction.setVibrating(false);
            }
            vibratingActions.clear();
        }
    }

    private List<ErrorCodeBean.ActionBean> currentActions() {
        return severity == Severity.serious ? alertSource.getSeriousActions() : alertSource.getMediumActions();
    }

    private boolean hasActions() {
        return this.severity == Severity.serious ? alertSource.hasSeriousActions() : alertSource.hasMediumActions();
    }

    public void stopAlert() {
        if (this.vibrator != null) {
            this.vibrator.cancel();
        }
        this.clearActions();
    }

    public void processAlerts() {
        if (this.busy) {
            return;
        }
        // With no actions the remembered state is dropped and the level is reported, but speak is
        // not called, so busy stays false.
        if (!hasActions()) {
            this.alertState = 0;
            this.clearActions();
            this.callback.setLevel(this.severity);
        } else {
            List<ErrorCodeBean.ActionBean> actions = currentActions();
            List<AlertItem> alerts = new ArrayList<>();
            alerts.clear();
            for (ErrorCodeBean.ActionBean action : actions) {
                if (action == null) {
                    continue;
                }

                this.alertState = 1;

                AlertItem item = new AlertItem();
                // Only a bean severity of 2 maps to serious; any other value becomes medium.
                item.setSeverity(action.getSeverity() == 2 ? Severity.serious : Severity.medium);
                item.setText(alertSource.resolveString(action.getText()));
                item.setSpeakText(alertSource.resolveString(action.getSpeak()));
                item.setActive(true);
                // Vibrates once per remembered action and never while the callback reports a
                // timeout; repeat -1 plays the pattern once.
                if (action.isVibrate() && vibrator != null && !callback.isTimeoutActive() && !isVibrating(action)) {
                    vibratingActions.add(action);
                    vibrator.vibrate(vibratePattern, -1);
                }

                if (action.getSpeak() != 0 && !isSpeaking(action)) {
                    String message = item.getSpeakText();
                    if (message != null && !message.equals("")) {
                        // The action is remembered as spoken only when no timeout is active, so an
                        // action skipped here is tried again on the next pass.
                        if (!callback.isTimeoutActive()) {
                            speakingActions.add(action);
                            lastSpeakTime = System.currentTimeMillis();
                            callback.setTimeout(lastSpeakTime);
                        }
                    }
                }
                // 检查抑制性
                if (lastAction != null && alertSource.currentErrors.size() == 1 && action.getInhibition() > 0) {

                    // Applies only when an earlier action exists and exactly one current error is
                    // present. With inhibition 5, the first pass starts the timer and items stay
                    // inactive until 5000 ms have passed; then the item shows and the timer resets
                    // to 0.
                    if (lastTriggerTime == 0) {
                        lastTriggerTime = System.currentTimeMillis();
                    }

                    if (System.currentTimeMillis() - lastTriggerTime >= action.getInhibition() * 1000) {
                        item.setActive(true);
                        lastTriggerTime = 0;
                    } else {
                        item.setActive(false);
                    }
                }

                lastAction = action;

                alerts.add(item);

            }
            // Runs even when every action was null, so an empty list still sets busy for 3
            // seconds.
            speak(alerts);
        }
    }


    public long getTimeout() {
        return 0;
    }

    public int getAlertState() {
        return this.alertState;
    }

    public void removeAction(ErrorCodeBean.ActionBean actionBean) {
        // 从发言和振动列表中移除
        if (speakingActions != null && speakingActions.size() > 0) {
            speakingActions.remove(actionBean);
        }

        if (vibratingActions != null && vibratingActions.size() > 0) {
            vibratingActions.remove(actionBean);
        }
    }

    /**
     * Built without a Looper argument, so it uses the Looper of the thread that constructs the
     * dispatcher; what 0 is the unblock posted by speak.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                busy = false;
                callback.refreshLevel(severity);
            }
        }
    };

    public void speak(List<AlertItem> alerts) {
        this.busy = true;
        // The completion callback only clears the reporting flag; busy is cleared by the delayed
        // handler message, not here.
        this.alertSource.showAlerts(alerts, () -> onSpeakFinished());
        this.handler.sendEmptyMessageDelayed(0, 3000);
    }


    private boolean isSpeaking(ErrorCodeBean.ActionBean action) {
        return speakingActions.contains(action);
    }

    private boolean isVibrating(ErrorCodeBean.ActionBean action) {
        return vibratingActions.contains(action);
    }

    private void onSpeakFinished() {
        callback.setReporting(false);
    }
}
