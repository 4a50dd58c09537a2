/*
 * Confirmation listener for RockerModeHolder: confirming translates the tab index to a device mode
 * value and sends it with setLightMode, and cancelling reapplies the last selected tab.
 */
package app.control.panels;

import com.briritor.app.x8s21.widget.DoubleButtonDialog;

/**
 * 【功能】摇杆模式切换确认监听：确认后发送设置命令，取消则恢复原模式
 */
class RockerModeSwitchListener implements DoubleButtonDialog.ButtonListener {

    RockerModeHolder holder;
    int mode;

    RockerModeSwitchListener(RockerModeHolder holder, int mode) {
        this.holder = holder;
        this.mode = mode;
    }

    @Override
    public void onRightClick() {
        // 映射 Tab index → 摇杆模式值
        byte rockerMode;
        // This is the inverse of the mapping in refreshModeState: tab 0 sends 2, tab 1 sends 1 and
        // tab 2 sends 3; any other index sends 0.
        switch (mode) {
            case 0:  rockerMode = 0x02; break;  // JAPAN
            case 1:  rockerMode = 0x01; break;  // AMERICA
            case 2:  rockerMode = 0x03; break;  // CHINA
            default: rockerMode = 0x00; break;
        }

        holder.rcController.setLightMode(
                new RockerModeSwitchCallback(this, rockerMode),
                rockerMode);
    }

    /**
     * selectedMode still names the tab shown before the tap, so reapplying it undoes the tab move.
     */
    @Override
    public void onLeftClick() {
        // 恢复选中状态
        holder.applyRockerMode(holder.selectedMode);
    }
}
