/*
 * Coordinates two ActionAlarmer instances, one for serious and one for medium errors, over the
 * error state held by ErrorCodeManager. start begins a round only when none is in progress and
 * alarms each level that has errors. setLevel marks a level finished and ends the round when no
 * errors remain. handleLevel lets one level trigger the other when the other is waiting and idle,
 * and processPending, reached through message 1, clears a pending speak delay and runs the level
 * again.
 */
package app.device;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.briritor.x8sdk.entity.ErrorCodeBean;

import alarm.ErrorLevel;
import app.model2.ErrorCodeManager;
import app.model4.ActionAlarmer;

public class WarningManager {
    private ActionAlarmer seriousWarning;
    private long timestamp;
    private ActionAlarmer mediumWarning;
    private boolean hasTarget;
    private Context context;
    private ErrorCodeManager controller;
    private boolean inProgress;
    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * creates this manager; only what == 1 is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == 1) {
                processPending();
            }
        }
    };

    public WarningManager(Context c, ErrorCodeManager impl) {
        context = c;
        controller = impl;
        seriousWarning = new ActionAlarmer(c, impl, ErrorLevel.serious, this);
        mediumWarning = new ActionAlarmer(c, impl, ErrorLevel.medium, this);
    }

    /**
     * Cancels both alarmers and clears all round state, so the next start alarms again.
     */
    public void reset() {
        seriousWarning.cancelAll();
        mediumWarning.cancelAll();
        inProgress = false;
        timestamp = 0;
        hasTarget = false;
    }

    public void resumeWarnings() {
        // When no errors remain, the round ends instead of alarming.
        if (controller.hasErrors()) {
            if (controller.hasSeriousErrors()) {
                seriousWarning.alarm();
            }
            if (controller.hasMediumErrors()) {
                mediumWarning.alarm();
            }
        } else {
            inProgress = false;
        }
    }

    /**
     * 处理等级
     *
     * @param level
     */
    public void handleLevel(ErrorLevel level) {
        if (ErrorLevel.serious == level) {
            // A level speaks at once only if its speak delay is 0. The other level is also alarmed
            // when the controller reports it waiting and its alarmer status is 0, so a serious
            // call with medium errors waiting and the medium alarmer idle fires both.
            if (seriousWarning.getSpeakDelay() == 0) {
                seriousWarning.alarm();
            }
            if (controller.isMediumWaiting() && mediumWarning.getStatus() == 0) {
                mediumWarning.alarm();
            }
        } else if (ErrorLevel.medium == level) {
            if (mediumWarning.getSpeakDelay() == 0) {
                mediumWarning.alarm();
            }
            if (controller.isSeriousWaiting() && seriousWarning.getStatus() == 0) {
                seriousWarning.alarm();
            }
        }
    }

    public void processPending() {
        // Serious is checked first; medium is handled only when serious has no delay. Clearing
        // timestamp makes isReady false until markReady runs again.
        if (seriousWarning.getSpeakDelay() != 0) {
            timestamp = 0;
            seriousWarning.setLastSpeakTime(0);
            // A busy alarmer is not triggered, but its delay and last speak time have already been
            // reset.
            if (!seriousWarning.isBusy()) {
                handleLevel(ErrorLevel.serious);
            }
        } else if (mediumWarning.getSpeakDelay() != 0) {
            timestamp = 0;
            mediumWarning.setLastSpeakTime(0);
            if (!mediumWarning.isBusy()) {
                handleLevel(ErrorLevel.medium);
            }
        }
    }

    public void setLevel(ErrorLevel level) {
        controller.finishLevel(level);
        if (!controller.hasErrors()) {
            inProgress = false;
        }
    }

    /**
     * isReady needs a non-zero duration, so markReady with 0 leaves it false.
     */
    public void markReady(String file, long duration) {
        hasTarget = true;
        timestamp = duration;
    }

    public void start() {
        // A round already running is not restarted.
        if (!inProgress) {
            inProgress = true;
            resumeWarnings();
        }
    }

    public boolean isReady() {
        return hasTarget && timestamp != 0;
    }

    public void dispatchMediumAction(ErrorCodeBean.ActionBean action) {
        mediumWarning.removeAction(action);
    }

    public void dispatchSeriousAction(ErrorCodeBean.ActionBean action) {
        seriousWarning.removeAction(action);
    }

    public void setInProgress(boolean flag) {
        inProgress = flag;
    }
}
