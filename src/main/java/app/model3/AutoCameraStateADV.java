/*
 * Decodes a periodic camera status report. It reads state, mode and info bytes, a packed recording
 * time, free and total space, a ratio, photo, file and video counts, and a flag byte. The
 * predicate methods test state, mode, info and single flag bits rather than returning raw fields.
 * The flag byte starts at -1, with all bits set, so before decode isReady returns true, isIdle
 * returns false and getFlagMode returns 3.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AutoCameraStateADV extends X8BaseMessage {

    private int state;
    private int mode;
    private int info;
    private short recTime;
    private int recSecond;
    private int recMinute;
    private int recHour;
    private int freeSpace;
    private int totalSpace;
    private float ratio;
    private int photoNum;
    private int fileNum;
    private int videoNum;
    private byte flags;
    private int flagMode;

    public AutoCameraStateADV() {

        this.flags = -1;
    }

    public void decode(CommandFrame cf) {
        super.parseHeader(cf);
        this.state = cf.getReader().readByte();
        this.mode = cf.getReader().readByte();
        // info is masked to the range 0 to 255, while state and mode keep their sign.
        this.info = cf.getReader().readByte() & 255;
        this.recTime = cf.getReader().readShort();
        // recTime packs bits 0-5 as seconds, 6-11 as minutes and 12 up as hours. Example: 4227
        // gives 1h 2m 3s.
        this.recSecond = this.recTime & 63;
        this.recMinute = this.recTime >> 6 & 63;
        // The 0xFFFF mask stops sign extension. A raw 0xF000 is the short -4096, which would shift
        // to -1, but it yields hour 15 here.
        this.recHour = (this.recTime & 0xFFFF) >> 12;
        this.freeSpace = cf.getReader().readInt();
        this.totalSpace = cf.getReader().readInt();
        this.ratio = cf.getReader().readFloat();
        this.photoNum = cf.getReader().readShort();
        this.fileNum = cf.getReader().readShort();
        this.videoNum = cf.getReader().readShort();
        this.flags = cf.getReader().readByte();
    }

    public boolean isPanoramaMode() {
        return this.mode == 22;
    }

    public boolean isReady() {
        // Tests bit 1 of the flag byte; bit 0 drives isIdle, and bits 2-3 drive getFlagMode.
        return (this.flags >> 1 & 1) != 0;
    }

    public boolean isIdle() {
        return (this.flags & 1) == 0;
    }

    public int getPhotoNum() {
        return this.photoNum;
    }

    public int getVideoNum() {
        return this.videoNum;
    }

    public int getFreeSpace() {
        return this.freeSpace;
    }

    public int getInfo() {
        return this.info;
    }

    public int getFileNum() {
        return this.fileNum;
    }

    public int getFlagMode() {
        // Recomputed from the flags on each call rather than in decode, so it always matches the
        // last decoded byte. For example, flags 0x0C gives 3.
        this.flagMode = this.flags >> 2 & 3;
        return this.flagMode;
    }

    public int getMode() {
        return this.mode;
    }

    public int getRecHour() {
        return this.recHour;
    }

    public int getRecMinute() {
        return this.recMinute;
    }

    public int getRecSecond() {
        return this.recSecond;
    }

    public short getRecTime() {
        return this.recTime;
    }

    public float getRatio() {
        return this.ratio;
    }

    public int getState() {
        return this.state;
    }

    public int getTotalSpace() {
        return this.totalSpace;
    }

    public boolean isRecording() {
        // Returns true only in mode 19 with state 4 or 5.
        return this.state != 10 && this.mode == 19 && (this.state == 4 || this.state == 5);
    }

    public boolean isInfoThree() {
        return this.info == 3;
    }

    public String toString() {
        return "AutoCameraStateADV{state=" + this.state + ", mode=" + this.mode + ", info=" + this.info + ", recTime=" + this.recTime + ", recSecond=" + this.recSecond + ", recMinute=" + this.recMinute + ", recHour=" + this.recHour + ", freeSpace=" + this.freeSpace + ", totalSpace=" + this.totalSpace + '}';
    }
}
