/*
 * Handles the reply to the AP mode command sent from RockerModeDialogListener. On success it maps
 * the mode back to a tab, selects that tab in RcSettingsHolder, records it as selectedMode, and
 * registers a RockerModeRefreshCallback with the controller.
 */
package app.control.panels;

import app.callback2.CmdResult;
import app.callback2.ResultCallback2;

/**
 * 【功能】模式设置成功后，更新选中项并刷新遥控模式
 */
class RockerModeApplyCallback implements ResultCallback2 {

    RockerModeDialogListener dialogListener;

    RockerModeApplyCallback(RockerModeDialogListener listener) {
        this.dialogListener = listener;
    }

    @Override
    public void onResult(CmdResult result, Object obj) {
        if (result.getSuccess()) {
            RcSettingsHolder h = dialogListener.holder;
            // Mode 0 becomes tab 1 and mode 1 becomes tab 0; any other value is used as the tab
            // unchanged.
            int tab = dialogListener.mode == 0 ? 1 : (dialogListener.mode == 1 ? 0 : dialogListener.mode);
            h.modeTab.setSelect(tab);
            h.selectedMode = tab;

            // 刷新遥控模式
            h.rcController.addListener(new RockerModeRefreshCallback(this));
        }
    }
}
