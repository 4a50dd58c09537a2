/*
 * Runs firmware update operations through one of two ListListener implementations, chosen when the
 * facade is built. Each call is forwarded unchanged.
 */
package app.midaro.mission;

import android.content.Context;

import app.locale.AppConfig;
import app.playback.controller.OfflineSettingsImpl;
import app.playback.controller.SettingsApiImpl;
import app.playback.view.EventListener;
import app.playback.view.ListListener;
import app.callback2.ResultCallback2;
import app.firmware.FirmwareInfo;

import java.util.List;

public class SettingsFacade implements ListListener {

    private ListListener delegate;

    public SettingsFacade(Context context) {
        // The device type is read only once, here. X8SE2020 gets SettingsApiImpl and every other
        // value gets OfflineSettingsImpl, so a later change to AppConfig.deviceType does not
        // switch an existing facade.
        if (AppConfig.deviceType == AppConfig.DeviceType.X8SE2020) {
            delegate = new SettingsApiImpl(context);
        } else {
            delegate = new OfflineSettingsImpl(context);
        }
    }


    @Override
    public void startUpdate(List<FirmwareInfo> list) {
        delegate.startUpdate(list);
    }

    @Override
    public void resumeUpdate(List<FirmwareInfo> list) {
        delegate.resumeUpdate(list);
    }

    @Override
    public void setOnUpdateListener(EventListener listener) {
        delegate.setOnUpdateListener(listener);
    }

    @Override
    public void release() {
        delegate.release();
    }

    @Override
    public void checkUpdateState(ResultCallback2 callback) {
        delegate.checkUpdateState(callback);
    }
}
