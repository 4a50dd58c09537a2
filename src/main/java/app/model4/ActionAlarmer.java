/*
 * Announces the current alarms of one error level. It reads that level's actions from the
 * ErrorCodeManager and builds an AlarmItem for each. It starts vibration and queues speech through
 * the WarningManager, then hands the items to the manager for playback. Two lists record which
 * actions are already vibrating or speaking, so a repeated alarm call does not announce the same
 * action again until the lists are cleared. After each playback the object stays busy for 3
 * seconds, and alarm calls are ignored until a delayed message clears the flag.
 */
package app.model4;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import com.briritor.x8sdk.entity.ErrorCodeBean;

import java.util.ArrayList;
import java.util.List;

import app.base2.OnFinishCallback;
import app.device.WarningManager;
import app.error.ErrorLevel;
import app.model2.ErrorCodeManager;

/** 警报播报者，
 * 从警报信息库获取当前等级的警报条目，进行语音和震动播报。
 */
public class ActionAlarmer {

    // 上下文
    private Context context;

    // 警报信息库
    private ErrorCodeManager manager;

    // 使用错误等级区分队列
    private ErrorLevel level;

    /**
     * Used only as a flag for the inhibition check: inhibition never applies to the first non-null
     * action processed by this object.
     */
    private ErrorCodeBean.ActionBean lastAction;
    // 0 无警报 1 工作中
    private int status = 0;
    /**
     * Set by playActions and cleared by the delayed message 3000 ms later.
     */
    private boolean busy;

    // 间隔检查
    private long checkTime, lastSpeakTime = 0;
    /**
     * Zero means no inhibition window is running; otherwise it holds the start time of the window
     * in milliseconds.
     */
    private volatile long inhibitStart;

    // 震动管理者
    private Vibrator vibrator;
    // 震动样式
    private long[] vibratePattern = new long[] {
            50, 200, 50, 200, 50, 200
    };

    /**
     * Actions whose speech has already been queued; membership blocks a second announcement.
     */
    private List<ErrorCodeBean.ActionBean> speakingActions = new ArrayList<>();
    /**
     * Actions that have already triggered vibration; membership blocks a second vibration.
     */
    private List<ErrorCodeBean.ActionBean> vibratingActions = new ArrayList<>();

    private WarningManager speaker;

    public ActionAlarmer(Context context, ErrorCodeManager manager, ErrorLevel level, WarningManager speaker) {
        this.context    = context;
        this.manager    = manager;
        this.level      = level;
        this.speaker    = speaker;

        // The vibrator is null-checked before each use.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Resets the bean flags as well as emptying both lists, so every action can be announced again
     * on a later alarm.
     */
    public void clearActions() {
        // 清空说话列表，并重置播报状态
        if(speakingActions.size() > 0) {
            for(ErrorCodeBean.ActionBean action : speakingActions) {
                action.setSpeaking(false);
            }
            speakingActions.clear();
        }

        // 清空震动列表，并重置震动状态
        if(vibratingActions.size() > 0) {
            for(ErrorCodeBean.ActionBean action : vibratingActions) {
                action.setVibrating(false);
            }
            vibratingActions.clear();
        }
    }

    // 取消警报
    public void cancelAll() {
        if(vibrator != null) vibrator.cancel();
        clearActions();
    }

    /**
     * Any level other than serious reads the medium list.
     */
    public List<ErrorCodeBean.ActionBean> getActionList() {
        return level == ErrorLevel.serious ?
                manager.getSeriousActions() : manager.getMediumActions();
    }

    public boolean canAlarm() {
        return level == ErrorLevel.serious ?
                manager.hasSeriousActions() : manager.hasMediumActions();
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * object, so that thread must have a Looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // 播放3秒后，恢复busy状态
                case 0:
                    busy = false;
                    speaker.handleLevel(level);
                    break;
            }
        }
    };

    /**
     * 取出当前等级的警报条目，
     * 进行语音和震动播报并显示
     */
    public void alarm() {
        // While busy, calls are dropped, so playback starts at most once every 3 seconds.
        if(busy) return;
        // With nothing to announce, reset the status and the tracking lists so the next alarm
        // starts fresh.
        if(!canAlarm()) {
            status = 0;
            clearActions();
            speaker.setLevel(level);
            return;
        }

        // 获取列表
        List<ErrorCodeBean.ActionBean> actions = getActionList();
        List<AlarmItem> items = new ArrayList<>();
        items.clear();
        // 遍历列表
        for(ErrorCodeBean.ActionBean action : actions) {
            // 有效性检查
            if(action == null) continue;

            // Becomes 1 as soon as one non-null action is seen.
            status = 1;

            AlarmItem item = new AlarmItem();

            // A severity of 2 maps to serious; every other value maps to medium.
            item.setLevel(action.getSeverity() == 2 ? ErrorLevel.serious : ErrorLevel.medium);
            item.setText(manager.getErrorText(action.getText()));
            item.setSpeakText(manager.getErrorText(action.getSpeak()));
            item.setEnabled(true);

            // Vibrate only if no utterance is pending and this action has not vibrated since the
            // last clear.
            if (action.isVibrate() && vibrator != null
                    && !speaker.isReady() && !isVibrating(action)) {
                // 修改相应的震动状态
                vibratingActions.add(action);
                // The pattern alternates off and on durations, starting with off: three 200 ms
                // pulses, each after a 50 ms pause. The -1 means no repeat.
                vibrator.vibrate(vibratePattern, -1);
            }

            // Speech needs a non-zero speak id, non-empty resolved text, no pending utterance, and
            // an action not already spoken.
            if (action.getSpeak() != 0 && !isSpeaking(action)) {
                String speakTx = item.getSpeakText();
                if (speakTx != null && !speakTx.equals("")
                        && !speaker.isReady()) {
                    speakingActions.add(action);
                    lastSpeakTime = System.currentTimeMillis();
                    speaker.markReady(speakTx, lastSpeakTime);
                }
            }

            // Inhibition applies only when exactly one error is active and the action's inhibition
            // is positive, in seconds. Example: with inhibition 5, the first call stores the start
            // time. Later calls within 5000 ms disable the item. The first call at or after 5000
            // ms enables it and resets the start to 0, so the next call begins a new window.
            if(lastAction != null && manager.activeErrors.size() == 1
                    && action.getInhibition() > 0) {
                if(inhibitStart == 0) inhibitStart = System.currentTimeMillis();
                if((checkTime = System.currentTimeMillis()) - inhibitStart >=
                        action.getInhibition() * 1000) {
                    item.setEnabled(true);
                    inhibitStart = 0;
                } else item.setEnabled(false);
            }
            // After the loop this holds the last non-null action of the list.
            lastAction = action;
            items.add(item);
        }
        // Runs even when every entry was null; the list is then empty.
        playActions(items);
    }

    /**
     * Unlike clearActions, this leaves the bean's speaking and vibrating flags untouched.
     */
    public void removeAction(ErrorCodeBean.ActionBean action) {
        if(speakingActions != null && speakingActions.size() > 0)
            speakingActions.remove(action);
        if(vibratingActions != null && vibratingActions.size() > 0)
            vibratingActions.remove(action);
    }

    public void playActions(List<AlarmItem> actions) {
        busy = true;
        manager.playAlarms(actions, new OnFinishCallback() {
            @Override
            public void onFinish() {
                speaker.setInProgress(false);
            }
        });
        // Message 0 clears busy and passes the level to the speaker.
        handler.sendEmptyMessageDelayed(0,3000);
    }

    public long getSpeakDelay() {
        return 0L;
    }

    public int getStatus() {
        // 0 means nothing was announced on the last alarm call; 1 means at least one action was
        // processed.
        return status;
    }

    public boolean isBusy() {
        return busy;
    }

    public boolean isSpeaking(ErrorCodeBean.ActionBean action) {
        return speakingActions.contains(action);
    }

    public boolean isVibrating(ErrorCodeBean.ActionBean action) {
        return vibratingActions.contains(action);
    }

    public void setLastSpeakTime(long time) { this.lastSpeakTime = time; }

}
