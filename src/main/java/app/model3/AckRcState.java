/*
 * Reads the controller state and error state bytes, and also copies both values into
 * X8AppSettingLog through its static setters.
 */
package app.model3;

import com.briritor.x8sdk.entity.X8AppSettingLog;
import protocol.frame.CommandFrame;

public class AckRcState extends X8BaseMessage {

    private int rcState;
    private int rcErrorState;


    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        // Masking with 0xff turns each value into 0 to 255 before it is stored and copied.
        rcState = frame.getReader().readByte()&0xff;
        rcErrorState = frame.getReader().readByte()&0xff;
        X8AppSettingLog.setRcState(rcState);
        X8AppSettingLog.setRcErrorState(rcErrorState);
    }


    /**
     * 遥控器异常状态
     */
    public int getRcErrorState() {
        return rcErrorState;
    }
}
