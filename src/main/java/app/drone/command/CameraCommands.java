/*
 * Builds camera command packets sent from the ground-station module to the camera module, plus
 * static helpers for the ISO and EV label tables. Every public builder gets a fresh packet from
 * newPacket, fills a payload, calls pack and returns the packet without sending it, so the caller
 * decides when to send. Non-empty payloads start with a group byte, an id byte and two zero bytes,
 * followed by any arguments. The media builders share this layout through mediaPacket. Retry and
 * timeout overrides are applied only after pack.
 */
package app.drone.command;

import com.briritor.x8sdk.entity.VoiceInitParam;

import app.util.ByteUtil;
import app.connection.Connection;
import protocol.frame.CommandFrame;
import app.callback2.ResultCallback2;

public class CameraCommands extends BaseCommandBuilder {
    /**
     * Connection and result callback attached to every packet this builder makes; the constructor
     * sets both once.
     */
    private Connection connection;
    private ResultCallback2 sender;
    public CameraCommands(Connection conn, ResultCallback2 cb) {
        this.connection = conn;
        this.sender = cb;
    }
    /**
     * Fills the header with version 1, flag 0, source GCS and target camera, plus the frameType
     * inherited from BaseCommandBuilder. The module ids are enum ordinals, so reordering
     * ModuleType changes the bytes on the wire. Each call returns a new packet that has not been
     * packed.
     */
    private CommandPacket newPacket() {
        CommandFrame frame = new CommandFrame();
        frame.getHeader().setVersion((byte) 1);
        frame.getHeader().setFlag((byte) 0);
        frame.getHeader().setSourceModule((byte) ModuleType.MODULE_GCS.ordinal());
        frame.getHeader().setTargetModule((byte) ModuleType.MODULE_CAMERA.ordinal());
        frame.getHeader().setFrameType(frameType);
        CommandPacket packet = new CommandPacket(frame);
        packet.setConnection(connection);
        packet.setResultCallback(sender);
        return packet;
    }
    /**
     * Positions in these arrays are the indices the static helpers take and return; for example,
     * indexOfIgnoreCase(ISO_LABELS, "400") is 3.
     */
    public static final String[] ISO_LABELS = {"Auto","100","200","400","800","1600","3200","6400"};
    /**
     * Nineteen EV steps from -3.0 to +3.0 in thirds, in ascending order, so "0.0" sits at index 9.
     */
    public static final String[] EV_LABELS = {"-3.0","-2.7","-2.3","-2.0","-1.7","-1.3","-1.0","-0.7","-0.3","0.0","+0.3","+0.7","+1.0","+1.3","+1.7","+2.0","+2.3","+2.7","+3.0"};

    /**
     * The same nineteen values ordered by distance from zero, with the positive value first: "0.0"
     * is index 0, "+0.3" is 1 and "-0.3" is 2.
     */
    public static final String[] EV_LABELS_ALT = {"0.0","+0.3","-0.3","+0.7","-0.7","+1.0","-1.0","+1.3","-1.3","+1.7","-1.7","+2.0","-2.0","+2.3","-2.3","+2.7","-2.7","+3.0","-3.0"};

    /**
     * Maps only indices 0, 1 and 2, rotated so that 0 gives the second label, 1 the third and 2
     * the first; any other index gives "". Options needs at least three entries. Example: with
     * ISO_LABELS, 0 gives "100" and 2 gives "Auto".
     */
    public static String labelForIndex(String[] options, int idx) {
        if (idx == 0) return options[1];
        if (idx == 1) return options[2];
        if (idx == 2) return options[0];
        return "";
    }

    /**
     * Trims v and returns the index of the first case-insensitive match. When nothing matches it
     * returns 0, so a miss looks the same as a match on the first entry. A null v throws
     * NullPointerException at trim. Example: " AUTO " in ISO_LABELS gives 0, and "1600" gives 5.
     */
    public static int indexOfIgnoreCase(String[] options, String v) {
        v = v.trim();
        for (int i = 0; i < options.length; i++) {
            if (options[i].equalsIgnoreCase(v)) return i;
        }
        return 0;
    }

    /**
     * Returns arr[idx] for an index inside the array, and "" instead of throwing for a negative or
     * too-large index; for example, valueAt(EV_LABELS, 19) is "".
     */
    public static String valueAt(String[] arr, int idx) {
        for (int i = 0; i < arr.length; i++) {
            if (i == idx) return arr[i];
        }
        return "";
    }

    public CommandPacket setExposureParams(byte iso, byte ev) {
        CommandPacket pkt = newPacket();
        // Seven bytes: group 2, id 6, two zeros, iso, a fixed 0xff, then ev.
        byte[] data = new byte[]{0x02, 0x06, 0x00, 0x00, iso, (byte) 0xff, ev};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    public CommandPacket setCaptureParams(byte a, byte b) {
        CommandPacket pkt = newPacket();
        // Group 0x14, id 0x22, then a and b as given.
        byte[] data = new byte[]{0x14, 0x22, 0x00, 0x00, a, b};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    /**
     * The mode builders below differ only in the id byte after group 2 (2, 3, 5, 10, 11 and 4) and
     * take no argument.
     */
    public CommandPacket setPhotoMode() {
        CommandPacket pkt = newPacket();
        byte[] data = new byte[]{0x02, 0x02, 0x00, 0x00};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    public CommandPacket setVideoMode() {
        CommandPacket pkt = newPacket();
        byte[] data = new byte[]{0x02, 0x03, 0x00, 0x00};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    public CommandPacket setBurstMode() {
        CommandPacket pkt = newPacket();
        byte[] data = new byte[]{0x02, 0x05, 0x00, 0x00};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    public CommandPacket setTimelapseMode() {
        CommandPacket pkt = newPacket();
        byte[] data = new byte[]{0x02, 0x0a, 0x00, 0x00};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    public CommandPacket setSelfTimer() {
        CommandPacket pkt = newPacket();
        byte[] data = new byte[]{0x02, 0x0b, 0x00, 0x00};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    public CommandPacket setStandbyMode() {
        CommandPacket pkt = newPacket();
        byte[] data = new byte[]{0x02, 0x04, 0x00, 0x00};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    public CommandPacket setColorParams(byte a, byte b, byte c) {
        CommandPacket pkt = newPacket();
        byte[] data = new byte[]{0x02, 0x70, 0x00, 0x00, a, b, c};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    public CommandPacket setResolutionMode() {
        CommandPacket pkt = newPacket();
        byte[] data = new byte[]{0x02, 0x09, 0x00, 0x00};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    public CommandPacket startCapture() {
        CommandPacket pkt = newPacket();
        byte[] data = new byte[]{};
        pkt.setPayload(data);
        pkt.pack();
        // The retry count is forced to zero after packing; most other builders leave it at
        // whatever CommandPacket starts with.
        pkt.setRetries(0);
        return pkt;
    }
    public CommandPacket stopCapture() {
        CommandPacket pkt = newPacket();
        byte[] data = new byte[]{};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    /**
     * Generalises the mode builders by taking the id byte from value, so setParamByte((byte) 2)
     * gives the same payload as setPhotoMode.
     */
    public CommandPacket setParamByte(byte value) {
        CommandPacket pkt = newPacket();
        byte[] data = new byte[]{0x02, value, 0x00, 0x00};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    public CommandPacket resetCamera() {
        CommandPacket pkt = newPacket();
        byte[] data = new byte[]{};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    public CommandPacket queryStatus() {
        CommandPacket pkt = newPacket();
        byte[] data = new byte[]{};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    public CommandPacket queryVersion() {
        CommandPacket pkt = newPacket();
        // Group 0x10, id 0xB1, no arguments.
        byte[] data = new byte[]{0x10, (byte) 0xB1, 0x00, 0x00};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    public CommandPacket queryConfig() {
        CommandPacket pkt = newPacket();
        byte[] data = new byte[]{};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    /**
     * Builds sixteen bytes: header 0x14/0x20, then sampleRate, frameSize and frameCount at offsets
     * 4 to 9, two bytes each in ByteUtil.shortToBytes order. Offsets 10 to 15 hold playType,
     * channel, encodeType, volume, sound_type and streamId. Only the first two bytes of each
     * conversion are copied.
     */
    public CommandPacket setVoiceInit(VoiceInitParam p) {
        CommandPacket pkt = newPacket();
        byte[] data = new byte[16];
        data[0] = 0x14;
        data[1] = 0x20;
        data[2] = 0x00;
        data[3] = 0x00;
        byte[] sampleRate = ByteUtil.shortToBytes(p.sampleRate);
        data[4] = sampleRate[0];
        data[5] = sampleRate[1];
        byte[] frameSize = ByteUtil.shortToBytes(p.frameSize);
        data[6] = frameSize[0];
        data[7] = frameSize[1];
        byte[] frameCount = ByteUtil.shortToBytes(p.frameCount);
        data[8] = frameCount[0];
        data[9] = frameCount[1];
        data[10] = p.playType;
        data[11] = p.channel;
        data[12] = p.encodeType;
        data[13] = p.volume;
        data[14] = p.sound_type;
        data[15] = p.streamId;
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    public CommandPacket startVoiceStream(byte streamId) {
        CommandPacket pkt = newPacket();
        byte[] data = new byte[]{};
        pkt.setPayload(data);
        pkt.pack();
        // After packing, five retries and a timeout of 1000 replace the packet's own values.
        pkt.setRetries(0x05);
        pkt.setTimeout(1000);
        return pkt;
    }
    public CommandPacket queryVoiceState() {
        CommandPacket pkt = newPacket();
        byte[] data = new byte[]{};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }

    /** The RC wheel's EV: 2/25 with the EV_LABELS_ALT index, as the parameter page sends it. */
    public CommandPacket setFlipMode(byte mode) {
        CommandPacket pkt = newPacket();
        byte[] data = new byte[]{0x02, 0x19, 0x00, 0x00, mode};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    /** The RC wheel's ISO: 2/29 with the ISO index, as the parameter page sends it. */
    public CommandPacket setCaptureFormat(byte format) {
        CommandPacket pkt = newPacket();
        byte[] data = new byte[]{0x02, 0x1d, 0x00, 0x00, format};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    public CommandPacket setDisplayMode(byte mode) {
        CommandPacket pkt = newPacket();
        byte[] data = new byte[]{};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    /**
     * The caller supplies both the id and the value, so setTwoParam((byte) 0x19, m) builds the
     * same payload as setFlipMode(m).
     */
    public CommandPacket setTwoParam(byte a, byte b) {
        CommandPacket pkt = newPacket();
        byte[] data = new byte[]{0x02, a, 0x00, 0x00, b};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    public CommandPacket setStrobe(byte a, int b, int c) {
        CommandPacket pkt = newPacket();
        // Casting b and c to byte keeps only their low eight bits: b = 300 is sent as 44.
        byte[] data = new byte[]{0x02, 0x47, 0x00, 0x00, a, (byte) b, (byte) c};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    public CommandPacket setImageQuality(byte quality) {
        CommandPacket pkt = newPacket();
        byte[] data = new byte[]{};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    public CommandPacket setBurstCount(int mode, int a, int b) {
        CommandPacket pkt = newPacket();
        byte[] data = new byte[]{};
        pkt.setPayload(data);
        pkt.pack();
        // After packing, three retries replace the packet's own retry count.
        pkt.setRetries(0x03);
        return pkt;
    }
    public CommandPacket setTimeLapse(int interval) {
        CommandPacket pkt = newPacket();
        byte[] data = new byte[]{};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    public CommandPacket setLedMode(byte mode) {
        CommandPacket pkt = newPacket();
        byte[] data = new byte[]{};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }
    public CommandPacket setZoom(byte a, byte b, byte c) {
        CommandPacket pkt = newPacket();
        // Group 2, id 0x6d, then a, b and c unchanged.
        byte[] data = new byte[]{0x02, 0x6d, 0x00, 0x00, a, b, c};
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }

    /**
     * Media-file group 7, with the ids the dispatcher decodes: 1 download request (path), 2 send
     * request (file id, offset, length), 3 stop (file id), 4 indexed value. Name, query and status
     * take the remaining ids 6, 8 and 9 in that order, the plainest reading; values little-endian.
     */
    public CommandPacket sendCameraText(String path) {
        // getBytes uses the platform default charset. The path bytes follow the four-byte header
        // with no length prefix or terminator.
        return mediaPacket((byte) 0x01, path.getBytes());
    }
    public CommandPacket sendCameraTriple(short fileId, int offset, int length) {
        byte[] id = ByteUtil.shortToBytes(fileId);
        byte[] off = ByteUtil.intToBytes(offset);
        byte[] len = ByteUtil.intToBytes(length);
        // Ten body bytes: two for the file id, four for the offset and four for the length, each
        // in ByteUtil order, giving a 14-byte payload.
        return mediaPacket((byte) 0x02, new byte[]{id[0], id[1], off[0], off[1], off[2], off[3], len[0], len[1], len[2], len[3]});
    }
    public CommandPacket sendCameraShort(short fileId) {
        return mediaPacket((byte) 0x03, ByteUtil.shortToBytes(fileId));
    }
    public CommandPacket sendCameraPair(short fileId, int value) {
        byte[] id = ByteUtil.shortToBytes(fileId);
        byte[] v = ByteUtil.intToBytes(value);
        // Six body bytes, the file id and then the value, giving a ten-byte payload.
        return mediaPacket((byte) 0x04, new byte[]{id[0], id[1], v[0], v[1], v[2], v[3]});
    }
    public CommandPacket setCameraName(String name) {
        return mediaPacket((byte) 0x06, name.getBytes());
    }
    public CommandPacket queryCamera() {
        return mediaPacket((byte) 0x08, new byte[]{});
    }
    public CommandPacket queryCameraStatus() {
        return mediaPacket((byte) 0x09, new byte[]{});
    }
    /**
     * Allocates four header bytes plus the body. Bytes 2 and 3 stay zero because Java zero-fills
     * new arrays. Example: an empty body gives 07 id 00 00, and setCameraName("ab") gives six
     * bytes.
     */
    private CommandPacket mediaPacket(byte msgId, byte[] body) {
        CommandPacket pkt = newPacket();
        byte[] data = new byte[4 + body.length];
        data[0] = 0x07;
        data[1] = msgId;
        System.arraycopy(body, 0, data, 4, body.length);
        pkt.setPayload(data);
        pkt.pack();
        return pkt;
    }

    /**
     * split("") breaks the string into single chars, so this returns the first UTF-16 unit: "ISO"
     * gives "I", an empty string gives "" and null throws.
     */
    public static String firstChar(String v) {
        String[] parts = v.split("");
        return parts[0];
    }
}
