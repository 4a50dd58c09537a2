/*
 * Passes firmware-update reports from the link to at most one progress listener and one status
 * listener. onTargetComplete returns early for any other group, then picks the listener by message
 * id and checks the message's class before casting. A report with the right id but another class
 * is therefore ignored instead of throwing. Each setter replaces the listener set before it, and
 * passing null stops delivery.
 */
package app.aircraft;

import app.connection.CommandResult;
import app.listener.TargetListener;
import app.message.MessageBase;
import app.model3.AckUpdateCurrentProgress;
import app.model3.AckUpdateSystemStatus;

/**
 * The firmware-update side of the aircraft link: the update reports the modules broadcast
 * (progress 16/6, system status 16/1) reach the listener set here; the update screens clear them
 * when they close.
 */
public class UpdateConnection implements TargetListener {

    public interface UpgradeListener {
        void onUpgradeProgress(AckUpdateCurrentProgress progress);
    }

    public interface StatusListener {
        void onUpdateStatus(AckUpdateSystemStatus status);
    }

    private UpgradeListener upgradeListener;
    private StatusListener statusListener;

    public void setUpgradeListener(UpgradeListener upgradeListener) {
        this.upgradeListener = upgradeListener;
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public void onTargetComplete(int group, int msgId, MessageBase message) {
        if (group != 16) {
            return;
        }
        // When no listener is set, the report is dropped. Nothing is kept for a listener set
        // later.
        if (msgId == 6 && upgradeListener != null && message instanceof AckUpdateCurrentProgress) {
            upgradeListener.onUpgradeProgress((AckUpdateCurrentProgress) message);
        } else if (msgId == 1 && statusListener != null && message instanceof AckUpdateSystemStatus) {
            statusListener.onUpdateStatus((AckUpdateSystemStatus) message);
        }
    }

    /**
     * Partial command progress is not passed on. Only completed messages reach the listeners.
     */
    @Override
    public void onTargetProgress(int group, int msgId, CommandResult command) {
    }
}
