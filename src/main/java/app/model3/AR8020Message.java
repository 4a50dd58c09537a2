/*
 * Decodes one fixed-layout link status record from a raw byte array into fields for signal
 * quality, channel, sweep energy, gain, modulation, video encoder settings and lock flags, and
 * renders them in toString. parse passes the array to the base class and to AppConfig first, then
 * reads every field at a fixed offset. Multi-byte values are little-endian, with the low byte at
 * the even offset. The two SNR readings and skySNR are converted from raw units to decibels as
 * they are read. sequenceNumber is not taken from the array and changes only through its setter.
 */
package app.model3;

import app.link.LinkInfoBase;
import java.util.Arrays;
import app.locale.AppConfig;

public class AR8020Message extends LinkInfoBase {
    private int messageID;
    private int paramLen;
    private float[] snrValue = new float[2];
    private int afterErr;
    private int optChannel;
    private int mcs;
    private short[] sweepEnergy = new short[168];
    private int ldpcError;
    private int[] agcValue = new int[4];
    private int harqCount;
    private int modulationMode;
    private int channelBandWidth;
    private int codeRate;
    private int itChannel;
    private int inDebug;
    private int lockStatus;
    private int[] width = new int[2];
    private int[] height = new int[2];
    private int[] frameRate = new int[2];
    private int[] encBitrate = new int[2];
    private int rcModulationMode;
    private int rcCodeRate;
    private int encStatus;
    private int encoderBitrate;
    private int errCnt;
    private int errCnt2;
    private int rcLock;
    private int nrLock;
    private int[] skyAgcVal = new int[4];
    private float skySNR;
    private short sequenceNumber;


    @Override
    public void parse(byte[] data) {
        // Offsets run up to byte 399. An array shorter than 400 bytes therefore ends in
        // ArrayIndexOutOfBoundsException, after the base parse and the AppConfig call have already
        // run.
        super.parse(data);
        AppConfig.getInstance().setRawData(data);
        // Example: data[2]=0x34 and data[3]=0x12 give messageID 0x1234, which is 4660.
        messageID = (data[3] & 0xff) << 8 | data[2] & 0xff;
        paramLen = (data[7] & 0xff) << 8 | data[6] & 0xff;
        //只获取前两个SNR值,换算公式:10*log10(SNRV/64)
        for (int i = 0; i < 2; i++) {
            // The pairs sit at bytes 10–11 and 12–13. The int is stored into the float array, so
            // the division on the next line is floating point.
            snrValue[i] = ((data[11 + (i << 1)] & 0xff) << 8 | data[10 + (i << 1)] & 0xff);
            // Worked number: raw 640 gives 640/64 = 10, and log10 of 10 is 1, so the result is 10
            // dB. Raw 64 gives 0 dB, and raw 0 gives negative infinity.
            snrValue[i] = (float) (10 * (Math.log(snrValue[i] / 64) / Math.log(10)));
        }
        afterErr = (data[15] & 0xff) << 8 | data[14] & 0xff;
        optChannel = data[16] & 0xff;
        mcs = data[17] & 0xff;
        //共168个
        for (int i = 0; i < 168; i++) {
            // Reads bytes 18 through 353. The cast to short makes raw values of 0x8000 and above
            // negative, so 0xFFFF becomes -1.
            sweepEnergy[i] = (short) ((data[19 + (i << 1)] & 0xff) << 8 | data[18 + (i << 1)] & 0xff);
        }
        ldpcError = ((data[355] & 0xff) << 8 | data[354] & 0xff);
        for (int i = 0; i < 4; i++) {
            agcValue[i] = data[356 + i] & 0xff;
        }
        // Only the low four bits are kept, so a byte of 0x2B yields 11.
        harqCount = data[360] & 0xf;
        modulationMode = data[361] & 0xff;
        channelBandWidth = data[362] & 0xff;
        codeRate = data[363] & 0xff;
        // Bytes 364 and 366 to 368 are not read.
        itChannel = data[365] & 0xff;
        // Only bit 0 of byte 369 is kept, so lockStatus is always 0 or 1.
        lockStatus = data[369] & 0x1;
        // Index 0 and index 1 of width and height are separate little-endian values, each in the
        // range 0 to 65535.
        width[0] = ((data[371] & 0xff) << 8) | data[370] & 0xff;
        width[1] = ((data[373] & 0xff) << 8) | data[372] & 0xff;
        height[0] = ((data[375] & 0xff) << 8) | data[374] & 0xff;
        height[1] = ((data[377] & 0xff) << 8) | data[376] & 0xff;
        frameRate[0] = data[378] & 0xff;
        frameRate[1] = data[379] & 0xff;
        encBitrate[0] = data[380] & 0xff;
        encBitrate[1] = data[381] & 0xff;
        rcModulationMode = data[382] & 0xff;
        rcCodeRate = data[383] & 0xff;
        encStatus = data[384] & 0xff;
        errCnt = data[385] & 0xff;
        errCnt2 = data[386] & 0xff;
        rcLock = data[387] & 0xff;
        nrLock = data[388] & 0xff;
        // skyAgcVal takes bytes 389 to 392. Bytes 393 to 397 are not read.
        for (int i = 0; i < 4; i++) {
            skyAgcVal[i] = data[389 + i] & 0xff;
        }
        skySNR = ((data[399] & 0xff) << 8) | data[398] & 0xff;
        // This uses the same conversion as snrValue. The raw value assigned on the line above is
        // read back through getSkySNR and replaced with 10*log10(raw/64). Because skySNR is a
        // float, the division by 64 keeps fractions.
        skySNR = (float) (10 * (Math.log(getSkySNR() / 64) / Math.log(10)));
    }

    public short getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(short sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    @Override
    public String toString() {
        return "AR8020Message{" +
                "messageID=" + messageID +
                ", paramLen=" + paramLen +
                ", snrValue=" + Arrays.toString(snrValue) +
                ", afterErr=" + afterErr +
                ", optChannel=" + optChannel +
                ", mcs=" + mcs +
                ", sweepEnergy=" + Arrays.toString(sweepEnergy) +
                ", ldpcError=" + ldpcError +
                ", agcValue=" + Arrays.toString(agcValue) +
                ", harqCount=" + harqCount +
                ", modulationMode=" + modulationMode +
                ", channelBandWidth=" + channelBandWidth +
                ", codeRate=" + codeRate +
                ", IT_channel=" + itChannel +
                ", in_Debug=" + inDebug +
                ", lockStatus=" + lockStatus +
                ", width=" + Arrays.toString(width) +
                ", height=" + Arrays.toString(height) +
                ", frameRate=" + Arrays.toString(frameRate) +
                ", encBitrate=" + Arrays.toString(encBitrate) +
                ", rc_modulationMode=" + rcModulationMode +
                ", rc_codeRate=" + rcCodeRate +
                ", encStatus=" + encStatus +
                ", errCnt=" + errCnt +
                ", errCnt2=" + errCnt2 +
                ", rcLock=" + rcLock +
                ", nrLock=" + nrLock +
                ", skyAgcVal=" + Arrays.toString(skyAgcVal) +
                ", skySNR=" + skySNR +
                ", encoderBitrate=" + encoderBitrate +
                '}';
    }

    public int getItChannel() {
        return itChannel;
    }

    /**
     * @return 返回SNR
     */
    public float getSkySNR() {
        return skySNR;
    }

    public short[] getSweepEnergy() {
        return sweepEnergy;
    }
}
