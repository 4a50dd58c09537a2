/*
 * Decodes the flight-controller heartbeat: two 16-bit times followed by nine single bytes for
 * control, phase and battery fields. The predicate methods classify flightPhase: 2, 3 and 4 count
 * as in flight, and 0, 1 and 5 count as on the ground. Any other value makes both isInFlight and
 * isPhaseGround false. Each decode also pushes startUpTime to X8AppSettingLog.
 */
package app.model3;

import com.briritor.x8sdk.entity.X8AppSettingLog;
import protocol.frame.CommandFrame;

public class AutoFcHeart extends X8BaseMessage {

    int flightTime;
    int startUpTime;
    int ctrlType;
    int candidateCtrlType;
    int flightPhase;
    int ctrlModel;
    int systenPhase;
    int disarmCount;

    int powerConRate;//power consumption rate
    int takeOffCap; //takeoff battery level
    int autoTakeOffCap;//auto take off battery level

    public AutoFcHeart() {
    }

    public int getAutoTakeOffCap() {
        return autoTakeOffCap;
    }

    public int getCtrlModel() {
        return ctrlModel;
    }

    public int getCtrlType() {
        return ctrlType;
    }

    public int getFlightPhase() {
        return flightPhase;
    }

    public int getPowerConRate() {
        return powerConRate;
    }

    public int getStartUpTime() {
        return startUpTime;
    }

    /**
     * Returns the byte stored in systenPhase, which is the fifth single byte of the payload.
     */
    public int getSensorStatus() {
        return systenPhase;
    }

    /**
     * Returns the byte stored in disarmCount, which is read right after systenPhase.
     */
    public int getSensorHealth() {
        return disarmCount;
    }

    public int getTakeOffCap() {
        return takeOffCap;
    }

    public boolean isInFlight() {
        return flightPhase == 3 || flightPhase == 2 || flightPhase == 4;
    }

    public boolean isPhaseFourActive() {
        return flightPhase == 4;
    }

    public boolean isPhaseGround() {
        return flightPhase == 0 || flightPhase == 1 || flightPhase == 5;
    }

    public boolean isPhaseTwo() {
        return flightPhase == 2;
    }

    /**
     * The read order defines the payload layout. Inserting or dropping a read shifts every later
     * field, including the three battery bytes at the end.
     */
    public void decode(CommandFrame cf) {
        super.parseHeader(cf);
        flightTime=cf.getReader().readShort();
        startUpTime=cf.getReader().readShort();
        ctrlType=cf.getReader().readByte();
        candidateCtrlType=cf.getReader().readByte();
        flightPhase=cf.getReader().readByte();
        ctrlModel=cf.getReader().readByte();
        systenPhase=cf.getReader().readByte();
        disarmCount=cf.getReader().readByte();
        powerConRate=cf.getReader().readByte();
        takeOffCap=cf.getReader().readByte();
        autoTakeOffCap=cf.getReader().readByte();
        X8AppSettingLog.setStartUpTime(startUpTime);
    }

    @Override
    public String toString() {
        return "AutoFcHeart{" +
                "flightTime=" + flightTime +
                ", startUpTime=" + startUpTime +
                ", ctrlType=" + ctrlType +
                ", candidateCtrlType=" + candidateCtrlType +
                ", flightPhase=" + flightPhase +
                ", ctrlModel=" + ctrlModel +
                ", systenPhase=" + systenPhase +
                ", disarmCount=" + disarmCount +
                ", powerConRate=" + powerConRate +
                ", takeOffCap=" + takeOffCap +
                ", autoTakeOffCap=" + autoTakeOffCap +
                '}';
    }
}
