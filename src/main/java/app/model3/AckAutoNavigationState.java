/*
 * Reads a navigation task reply: task type, task status and autopilot status as single bytes, then
 * a 16-bit waypoint count.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckAutoNavigationState extends X8BaseMessage {
    //任务类型
    private  int taskMode;
    //任务状态
    private  int naviTaskSta;
    private  int apStatus;
    //航点总数目
    private  int wpNum;

    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        // The 0xff mask turns the signed byte into 0 to 255, so a raw 0xC8 reads as 200 rather
        // than -56.
        taskMode = frame.getReader().readByte() & 0xff;
        naviTaskSta = frame.getReader().readByte() & 0xff;
        apStatus = frame.getReader().readByte() & 0xff;
        // The 0xffff mask makes the count unsigned, so raw 0xFFFF gives 65535.
        wpNum = frame.getReader().readShort() & 0xffff;
    }

    public int getApStatus() {
        return apStatus;
    }

    public int getNaviTaskSta() {
        return naviTaskSta;
    }

    public int getTaskMode() {
        return taskMode;
    }

    public int getWpNum() {
        return wpNum;
    }

    @Override
    public String toString() {
        return "AutoNavigationState{" +
                "taskMode=" + taskMode +
                ", naviTaskSta=" + naviTaskSta +
                ", apStatus=" + apStatus +
                ", wpNUM=" + wpNum +
                '}';
    }
}
