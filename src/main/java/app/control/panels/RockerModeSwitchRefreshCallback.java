/*
 * Callback that RockerModeSwitchCallback registers with the controller after a successful rocker
 * mode change; it keeps a reference to that callback, and its onResult leaves all state unchanged.
 */
package app.control.panels;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.model3.AckGetRcMode;

/**
 * 【功能】切换成功后重新查询摇杆模式（结果不处理）
 */
class RockerModeSwitchRefreshCallback implements ResultCallback2<AckGetRcMode> {

    RockerModeSwitchCallback switchCallback;

    RockerModeSwitchRefreshCallback(RockerModeSwitchCallback callback) {
        this.switchCallback = callback;
    }

    @Override
    public void onResult(CmdResult result, AckGetRcMode value) {
    }
}
