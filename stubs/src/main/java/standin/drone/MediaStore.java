// Stand-in for the drone camera's card as its media-file channel (group 7) serves it: a few small files it makes, their list, and their bytes sent in media containers.
package standin.drone;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The camera's files: two photos (each with its .JPGTHM thumbnail) and one video (.MP4 with its
 * .THM thumbnail and .LRV copy), and /dev/media/media.list listing the photos and the video in
 * 100-byte records (path 64 bytes, date "yyyy/MM/dd HH:mm:ss" 20, size 8 little-endian at 84,
 * type at 98). 7/1 (a path) gets the file's id (short), size (int) and one md5 byte (size 0 for
 * an unknown path); 7/2 (id, offset, end) and 7/4 (id, end) send the file's bytes from the offset
 * (or from where it stopped) up to the end, in chunks: a container of type 3 holding a container
 * of type 7 with {5, id (2), offset (4), length (2), bytes}; 7/3 (id) stops sending.
 */
final class MediaStore {
    static final int GROUP = 7;
    static final String LIST_PATH = "/dev/media/media.list";
    static final int CHUNK = 1000;

    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final List<String> ids = new ArrayList<>();
    private final Map<Integer, Integer> sentTo = new LinkedHashMap<>();

    MediaStore() {
        String[] media = {"/DCIM/100MEDIA/PIC_0001.JPG", "/DCIM/100MEDIA/PIC_0002.JPG", "/DCIM/100MEDIA/VID_0003.MP4"};
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        for (int i = 0; i < media.length; i++) {
            String path = media[i];
            byte[] data = content(path, 1500 + 700 * i);
            files.put(path, data);
            if (path.endsWith(".JPG")) {
                files.put(path.replace(".JPG", ".JPGTHM"), content(path + " thumb", 300));
            } else {
                files.put(path.replace(".MP4", ".THM"), content(path + " thumb", 300));
                files.put(path.replace(".MP4", ".LRV"), content(path + " lrv", 900));
            }
            ByteBuffer record = ByteBuffer.allocate(100).order(ByteOrder.LITTLE_ENDIAN);
            record.put(Arrays.copyOf(path.getBytes(StandardCharsets.UTF_8), 64));
            record.put(Arrays.copyOf(("2026/12/1" + i + " 10:2" + i + ":00").getBytes(StandardCharsets.UTF_8), 20));
            record.putLong(data.length);
            record.put(98, (byte) (path.endsWith(".MP4") ? 2 : 1));
            list.write(record.array(), 0, 100);
        }
        files.put(LIST_PATH, list.toByteArray());
        ids.addAll(files.keySet());
    }

    /** Bytes that name their file, repeated to the size. */
    private static byte[] content(String name, int size) {
        byte[] seed = (name + " ").getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) {
            out[i] = seed[i % seed.length];
        }
        return out;
    }

    /** Reply fields of a media-file command, or null where the default ack is the answer. */
    byte[] ackFields(Wire.Frame f) {
        ByteBuffer b = ByteBuffer.wrap(f.body).order(ByteOrder.LITTLE_ENDIAN);
        if (f.msgId() == 1) {
            String path = new String(f.body, 4, f.body.length - 4, StandardCharsets.UTF_8).trim();
            int id = ids.indexOf(path) + 1;
            byte[] data = files.get(path);
            DroneStandIn.log("  media file " + path + (data == null ? " not on the card" : " id=" + id + " size=" + data.length));
            return ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN).putShort((short) (data == null ? 0 : id))
                    .putInt(data == null ? 0 : data.length).put((byte) 0).array();
        }
        if ((f.msgId() == 2 || f.msgId() == 3 || f.msgId() == 4) && f.body.length >= 6) {
            return ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(b.getShort(4)).array();
        }
        return null;
    }

    /** The media containers a command asks for (none for most). */
    byte[] data(Wire.Frame f) {
        ByteBuffer b = ByteBuffer.wrap(f.body).order(ByteOrder.LITTLE_ENDIAN);
        if (f.body.length < 6) {
            return new byte[0];
        }
        int id = b.getShort(4);
        if (f.msgId() == 2 && f.body.length >= 14) {
            return chunks(id, b.getInt(6), b.getInt(10));
        }
        if (f.msgId() == 4 && f.body.length >= 10 && sentTo.containsKey(id)) {
            return chunks(id, sentTo.get(id), b.getInt(6));
        }
        if (f.msgId() == 3) {
            sentTo.remove(id);
        }
        return new byte[0];
    }

    private byte[] chunks(int id, int from, int end) {
        if (id < 1 || id > ids.size()) {
            return new byte[0];
        }
        byte[] data = files.get(ids.get(id - 1));
        int to = Math.min(data.length, end);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int at = from; at < to; at += CHUNK) {
            int n = Math.min(CHUNK, to - at);
            ByteBuffer p = ByteBuffer.allocate(9 + n).order(ByteOrder.LITTLE_ENDIAN);
            p.put((byte) 5).putShort((short) id).putInt(at).putShort((short) n).put(data, at, n);
            byte[] inner = Wire.container(7, p.array());
            byte[] outer = Wire.container(3, inner);
            out.write(outer, 0, outer.length);
        }
        sentTo.put(id, Math.max(from, to));
        return out.toByteArray();
    }
}
