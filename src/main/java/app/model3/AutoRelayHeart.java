/*
 * Reads a heartbeat frame with a 16-bit status word and a channel byte, and maps bits 12 to 13 of
 * the status word to a signal level. parseBody also stores the frame's payload in AppConfig,
 * together with the current time and the aircraft's GPS accuracy. When no aircraft or no GPS
 * information is available, the accuracy falls back to 0.
 */
package app.model3;

import protocol.frame.CommandFrame;
import app.aircraft.DroneManager;
import app.locale.AppConfig;
import enums.SignalLevel;

/**
 * 中继心跳信息
 */
public class AutoRelayHeart extends X8BaseMessage {

    /**
     * 状态, 第12-13位为信号等级
     */
    private short status;

    /**
     * 信道
     */
    private int channel;

    public SignalLevel getSignalLevel(){
        int level = extractLevel();
        // Worked numbers: status 0x2000 gives level 2, which maps to MIDDLE. Status 0x3000 gives
        // level 3, which maps to STRONG. Levels 0 and 1 map to LOW.
        if (level == 2){
            return SignalLevel.MIDDLE;
        }else if (level == 3){
            return SignalLevel.STRONG;
        }else {
            return SignalLevel.LOW;
        }
    }


    public void parseBody(CommandFrame frame) {
        super.parseHeader(frame);
        this.status =  frame.getReader().readShort();
        this.channel = frame.getReader().readByte();
        // Stays 0 unless both the aircraft and its GPS information are present.
        float accuracy = 0;
        if (DroneManager.getInstance().getAircraft() != null && (DroneManager.getInstance().getAircraft().getGpsInfo() != null)){
            accuracy = DroneManager.getInstance().getAircraft().getGpsInfo().getAccuracy();
        }
        AppConfig.getInstance().saveHeartbeat(readPayload(frame), System.currentTimeMillis(), accuracy);
    }

    private int extractLevel() {
        // The mask of 3 keeps two bits. This means the arithmetic shift on a negative status
        // cannot push the level outside 0 to 3.
        return (status >> 12) & 3;
    }

    public int getChannel() {
        return channel;
    }

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "AutoRelayHeart{" +
                "status=" + status +
                '}';
    }
}
