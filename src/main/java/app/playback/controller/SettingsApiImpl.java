package app.playback.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.callback2.ResultCallback2;
import app.drone.command.RcUpgradeCommands;
import app.firmware.FirmwareInfo;
import app.locale.AppConfig;
import app.playback.view.EventListener;
import app.playback.view.ListListener;

import java.util.List;

/**
 * Runs a firmware list through RcUpgradePresenter one entry at a time and reports to the
 * EventListener: overall progress below 100 with no list while running, 100 with the list once
 * every entry is done, failure with the list and the failed entry's description.
 */
public class SettingsApiImpl implements ListListener, RcUpgradePresenter.UpgradeProgressListener {

    private RcUpgradePresenter presenter = new RcUpgradePresenter();
    private final Context context;
    private EventListener listener;
    private List<FirmwareInfo> list;
    private int index;

    public SettingsApiImpl(Context context) {
        this.context = context;
        presenter.setContext(context);
        presenter.setListener(this);
    }

    @Override
    public void startUpdate(List<FirmwareInfo> updates) {
        list = updates;
        index = 0;
        AppConfig.updating = true;
        next();
    }

    /**
     * The upgrade keeps no record of where it stopped, so it runs the list again.
     */
    @Override
    public void resumeUpdate(List<FirmwareInfo> updates) {
        startUpdate(updates);
    }

    @Override
    public void checkUpdateState(ResultCallback2 callback) {
        presenter.sendCommand(new RcUpgradeCommands(presenter, callback).queryStatus());
    }

    @Override
    public void setOnUpdateListener(EventListener listener) {
        this.listener = listener;
    }

    @Override
    public void release() {
        listener = null;
        presenter.setListener(null);
    }

    private void next() {
        if (index < list.size()) {
            // A presenter's timer is cancelled when its firmware ends, so each start gets a new one.
            presenter = new RcUpgradePresenter();
            presenter.setContext(context);
            presenter.setListener(this);
            presenter.startUpgrade(list.get(index));
        } else {
            AppConfig.updating = false;
            // Posted, as the presenter's reports are: an empty list ends inside startUpdate, before the screen sets its listener.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.onUpdateProgress(true, 100, list, null);
                }
            });
        }
    }

    /**
     * state 1 running, 2 done, 3 failed (RcUpgradePresenter).
     */
    @Override
    public void onProgress(int progress, int state, FirmwareInfo firmwareFile) {
        if (state == 2) {
            index++;
            next();
        } else if (state == 3) {
            AppConfig.updating = false;
            if (listener != null) {
                listener.onUpdateProgress(false, progress, list, firmwareFile.getDescription());
            }
        } else if (listener != null) {
            listener.onUpdateProgress(true, Math.min(99, (index * 100 + progress) / list.size()), null, firmwareFile.getDescription());
        }
    }
}
