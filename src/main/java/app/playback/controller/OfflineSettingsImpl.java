package app.playback.controller;

import android.content.Context;

/**
 * The update for the device types other than X8SE2020. The tree holds one upgrade engine
 * (RcUpgradePresenter), so these run through it as well: the plainest reading.
 */
public class OfflineSettingsImpl extends SettingsApiImpl {

    public OfflineSettingsImpl(Context context) {
        super(context);
    }
}
