/*
 * Result callback that RockerModeApplyCallback registers after a successful AP mode change; it
 * keeps a reference to that callback and changes no state on the result.
 */
package app.control.panels;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;

/**
 * 【功能】刷新遥控模式完成（仅预留）
 */
class RockerModeRefreshCallback implements ResultCallback2 {

    RockerModeApplyCallback applyCallback;

    @Override
    public void onResult(CmdResult result, Object obj) {
        if (result.getSuccess()) {
        }
    }

    RockerModeRefreshCallback(RockerModeApplyCallback callback) {
        this.applyCallback = callback;
    }
}
