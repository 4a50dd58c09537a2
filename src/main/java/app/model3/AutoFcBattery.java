/*
 * Decodes a battery telemetry frame: four per-cell voltage bytes, capacity, current, temperature
 * and time fields, status bytes and a cycle count. Cell voltages are stored as raw unsigned bytes,
 * and the getters convert them to volts as raw/100 + 2, which covers 2.00 to 4.55. Each decode
 * also copies cc, uvc, total capacity and the not-updated counter into the static setters of
 * X8AppSettingLog, so decoding has an effect beyond this object.
 */
package app.model3;

import com.briritor.x8sdk.entity.X8AppSettingLog;
import app.util.NumberFormatter;
import protocol.frame.CommandFrame;
import protocol.frame.PacketReader;

public class AutoFcBattery extends X8BaseMessage {

    private int cell1Voltage;
    private int cell2Voltage;
    private int cell3Voltage;
    private int cell4Voltage;
    private int currentCapacity;
    private int totalCapacity;
    private int currents;
    private int temperature;
    private int remainingTime;
    private int remainPercentage;//Remaining battery
    private int uvc;
    private int rcNotUpdateCnt;
    private int unusedA;
    private int cycleCount;
    private int reserved;
    private int cc;

    public AutoFcBattery() {
    }

    /**
     * Always sums cells 1-3 and adds cell 4 only when its raw byte is nonzero. For example, raw
     * 150, 160, 170 and 0 give 3.5 + 3.6 + 3.7 = 10.8. The sum then goes to NumberFormatter.format
     * with a second argument of 2.
     */
    public String getTotalVoltageText() {
        double cell1 = (double) cell1Voltage / 100.0d + 2.0d;
        double cell2 = (double) cell2Voltage / 100.0d + 2.0d;
        double cell3 = (double) cell3Voltage / 100.0d + 2.0d;
        int cell4 = cell4Voltage;
        double cellAll = cell1 + cell2 + cell3;
        if (cell4 != 0) {
            cellAll += (double) cell4 / 100.0d + 2.0d;
        }
        return NumberFormatter.format(cellAll, 2);
    }

    public void decode(CommandFrame cf) {
        super.parseHeader(cf);
        PacketReader pr = cf.getReader();
        cell1Voltage = pr.readByte() & 0xff;
        cell2Voltage = pr.readByte() & 0xff;
        cell3Voltage = pr.readByte() & 0xff;
        cell4Voltage = pr.readByte() & 0xff;

        currentCapacity = pr.readShort();
        totalCapacity = pr.readShort();
        currents = pr.readShort();
        temperature = pr.readShort();

        remainingTime = pr.readShort();
        remainPercentage = pr.readByte();
        uvc = pr.readByte();
        rcNotUpdateCnt = pr.readByte();
        // Consumed even though no getter returns it, so the reads after it stay aligned with the
        // payload.
        unusedA = pr.readByte();

        cycleCount = pr.readShort();
        reserved = pr.readShort();

        cc = pr.readShort();

        X8AppSettingLog.setCc(cc);
        X8AppSettingLog.setUvc(uvc);
        X8AppSettingLog.setTotalCapacity(totalCapacity);
        X8AppSettingLog.setRcNotUpdateCnt(rcNotUpdateCnt);
    }

    public int getCc() {
        return cc;
    }

    public double getCell1Voltage() {
        return cell1Voltage / 100.0 + 2;
    }

    public double getCell2Voltage() {
        return cell2Voltage / 100.0 + 2;
    }

    public double getCell3Voltage() {
        return cell3Voltage / 100.0 + 2;
    }

    /**
     * A raw 0 still returns 2.0 here, unlike getTotalVoltageText, which skips a zero cell 4.
     */
    public double getCell4Voltage() {
        return cell4Voltage / 100.0 + 2;
    }

    public int getCurrentCapacity() {
        return currentCapacity;
    }

    public int getReserved() {
        return reserved;
    }

    public int getRcNotUpdateCnt() {
        return rcNotUpdateCnt;
    }

    public int getRemainPercentage() {
        return remainPercentage;
    }

    public int getRemainingTime() {
        return remainingTime;
    }

    public int getCycleCount() {
        return cycleCount;
    }

    public float getTemperature() {
        // The raw value is in tenths, so 253 returns 25.3.
        return temperature / 10.0f;
    }

    public int getTotalCapacity() {
        return totalCapacity;
    }

    public int getUvc() {
        return uvc;
    }

    @Override
    public String toString() {
        return "AutoFcBattery{" +
                "cell1Voltage=" + cell1Voltage +
                ", cell2Voltage=" + cell2Voltage +
                ", cell3Voltage=" + cell3Voltage +
                ", cell4Voltage=" + cell4Voltage +
                ", currentCapacity=" + currentCapacity +
                ", totalCapacity=" + totalCapacity +
                ", currents=" + currents +
                ", temperature=" + temperature +
                ", remainingTime=" + remainingTime +
                ", remainPercentage=" + remainPercentage +
                ", uvc=" + uvc +
                ", rcNotUpdateCnt=" + rcNotUpdateCnt +
                ", cc=" + cc +
                '}';
    }
}
