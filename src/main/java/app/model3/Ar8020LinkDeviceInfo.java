/*
 * Parses a raw link status block by fixed byte offsets, after LinkInfoBase.parseBytes has handled
 * the same array. Blocks shorter than 52 bytes leave every field here unchanged. Reads start at
 * offset 10 and run through radio settings, bitrates, two 4-byte register sets and a flag byte,
 * then three id arrays, and end with the display mode at offset 47.
 */
package app.model3;

import app.link.LinkInfoBase;
import java.util.Arrays;

public class Ar8020LinkDeviceInfo extends LinkInfoBase {

    private int skyGrd;//用来区分天空端和地面端
    private int bandWidth;//信号带宽
    private int itHopMode;
    private int rcHopping;
    private int adaptBitrateCtl;
    private int channel1On;
    private int channel2On;
    private int itQam;
    private int itCodeRate;
    private int rcQam;
    private int rcCodeRate;
    private int chBitrate1;
    private int chBitrate2;
    public byte[] itRegs;
    private byte[] rcRegs;
    private int rvc;
    private int bandSwitch;//2G 5G开关
    private byte[] rcId;
    private byte[] chipId;
    private byte[] vtId;
    private byte displayMode;//显示模式

    public int band = 0;

    /**
     * The arrays are sized here and filled in place by parseBytes, so their lengths (4, 4, 5, 5
     * and 2) set how many bytes each copy takes.
     */
    public Ar8020LinkDeviceInfo() {
        itRegs = new byte[4];
        rcRegs = new byte[4];
        rcId = new byte[5];
        chipId = new byte[5];
        vtId = new byte[2];
    }

    @Override
    public void parseBytes(byte[] data) {
        super.parseBytes(data);
        // 52 bytes exceeds the highest offset read, 47, so every fixed read below stays within the
        // array.
        if (data.length < 52) {
            return;
        }
        int point = 10;
        // Single-byte fields are read signed, so 0xFF becomes -1. Offsets run 10 sky/ground, 11
        // band, 12 bandwidth, 13 and 14 hop modes, 15 adaptive bitrate, 16 and 17 channel
        // switches.
        skyGrd = data[point];
        point += 1;
        band = data[point];
        point += 1;
        bandWidth = data[point];
        point += 1;
        itHopMode = data[point];
        point += 1;
        rcHopping = data[point];
        point += 1;
        adaptBitrateCtl = data[point];
        point += 1;
        channel1On = data[point];
        point += 1;
        channel2On = data[point];
        // Skips offset 18, so itQam is read from 19.
        point += 2;
        itQam = data[point];
        point += 1;
        itCodeRate = data[point];
        point += 1;
        rcQam = data[point];
        point += 1;
        rcCodeRate = data[point];
        point += 1;

        chBitrate1 = data[point];
        point += 1;
        chBitrate2 = data[point];
        // Skips offset 25; the register copies start at 26, and rcRegs ends at 33.
        point += 2;

        System.arraycopy(data, point, itRegs, 0, getItRegs().length);

        point = point + getItRegs().length;
        System.arraycopy(data, point, rcRegs, 0, rcRegs.length);

        point = point + rcRegs.length;

        //第34个字节的bit6为2G/5G开关
        bandSwitch = (data[point] & 0x40) >> 6;
        point += 1;

        // rcId, chipId and vtId fill offsets 35 to 39, 40 to 44 and 45 to 46.
        System.arraycopy(data, point, rcId, 0, getRcId().length);

        point = point + getRcId().length;
        System.arraycopy(data, point, chipId, 0, getChipId().length);
        point = point + getChipId().length;
        System.arraycopy(data, point, vtId, 0, getVtId().length);

        // Display mode uses the fixed index 47, the byte right after vtId.
        setDisplayMode(data[47]);
        displayMode = data[47];
    }

    @Override
    public String toString() {
        return "Ar8020LinkDeviceInfo{" +
                "SkyGRD=" + skyGrd +
                ", band=" + band +
                ", bandWidth=" + bandWidth +
                ", itHopMode=" + itHopMode +
                ", rcHopping=" + rcHopping +
                ", adaptBitrateCtl=" + adaptBitrateCtl +
                ", channel1_On=" + channel1On +
                ", channel2_On=" + channel2On +
                ", itQAM=" + itQam +
                ", itCodeRate=" + itCodeRate +
                ", rcQAM=" + rcQam +
                ", rcCodeRate=" + rcCodeRate +
                ", chBitrate_1=" + chBitrate1 +
                ", chBitrate_2=" + chBitrate2 +
                ", itRegs=" + Arrays.toString(itRegs) +
                ", rcRegs=" + Arrays.toString(rcRegs) +
                ", rvc=" + rvc +
                ", switch_2G_5G=" + bandSwitch +
                ", rcID=" + Arrays.toString(rcId) +
                ", chipID=" + Arrays.toString(chipId) +
                ", vtID=" + Arrays.toString(vtId) +
                ", displayMode=" + displayMode +
                '}';
    }

    public int getBand() {
        return band;
    }

    public byte[] getChipId() {
        return chipId;
    }

    public int getItHopMode() {
        return itHopMode;
    }

    public byte[] getItRegs() {
        return itRegs;
    }

    public byte[] getRcId() {
        return rcId;
    }

    public byte[] getVtId() {
        return vtId;
    }

    public void setDisplayMode(byte displayMode) {
        this.displayMode = displayMode;
    }
}
