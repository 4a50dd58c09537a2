/*
 * Confirmation listener for an AP mode change in RcSettingsHolder: confirming sends queryFlag with
 * the chosen mode and a RockerModeApplyCallback, and cancelling reselects the tab stored in
 * selectedMode.
 */
package app.control.panels;

import com.briritor.app.x8s21.widget.DoubleButtonDialog;

/**
 * 【功能】模式切换确认监听：确认后发 queryFlag，取消则恢复原选中项
 */
class RockerModeDialogListener implements DoubleButtonDialog.ButtonListener {

    RcSettingsHolder holder;
    int mode;

    RockerModeDialogListener(RcSettingsHolder holder, int mode) {
        this.holder = holder;
        this.mode = mode;
    }

    @Override
    public void onRightClick() {
        holder.rcController.queryFlag((byte) mode, new RockerModeApplyCallback(this));
    }

    @Override
    public void onLeftClick() {
        // 恢复原选中项
        holder.modeTab.setSelect(holder.selectedMode);
    }
}
