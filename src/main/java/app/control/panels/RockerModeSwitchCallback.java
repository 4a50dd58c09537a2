/*
 * Handles the reply to a rocker mode command sent by RockerModeSwitchListener. On success it
 * applies the requested tab to the holder, passes the device mode value to modeCallback and
 * registers a new mode listener; on failure it reapplies the holder's previous tab.
 */
package app.control.panels;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.flow.IndexCallback;

/**
 * 【功能】摇杆模式设置命令的响应回调
 */
class RockerModeSwitchCallback implements ResultCallback2 {

    RockerModeSwitchListener switchListener;
    /**
     * The device mode value that was sent, 1 to 3, as opposed to the tab index in
     * switchListener.mode.
     */
    byte rockerMode;

    RockerModeSwitchCallback(RockerModeSwitchListener listener, byte rockerMode) {
        this.switchListener = listener;
        this.rockerMode = rockerMode;
    }

    @Override
    public void onResult(CmdResult result, Object obj) {
        // When a failure arrives, selectedMode still holds the previous tab, since only the
        // success path changes it; reapplying it rolls back both the tab and the texts.
        if (result.getSuccess()) {
            // 更新本地状态
            switchListener.holder.applyRockerMode(switchListener.mode);

            // 回调通知
            IndexCallback listener = switchListener.holder.modeCallback;
            if (listener != null) {
                // For example, choosing tab 0 sends mode 2, so the holder shows tab 0 while
                // modeCallback receives 2.
                listener.onIndexSelected(rockerMode);
            }

            // 重新查询摇杆模式
            if (switchListener.holder.rcController != null) {
                switchListener.holder.rcController.addListener(new RockerModeSwitchRefreshCallback(this));
            }
        } else {
            // 切换失败，回滚
            switchListener.holder.applyRockerMode(switchListener.holder.selectedMode);
        }
    }
}
