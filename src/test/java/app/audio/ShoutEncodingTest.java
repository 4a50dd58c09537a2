package app.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briritor.media.OpusHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 24: a recorded shout (8 kHz mono 16-bit PCM) is Opus-encoded in 100 ms frames, numbered in order. */
@RunWith(RobolectricTestRunner.class)
public class ShoutEncodingTest {

    @Test
    public void recordedPcmBecomesNumberedOpusFramesThatDecodeBack() throws Exception {
        // 250 ms of a 440 Hz tone: two full 1600-byte frames and a half one.
        byte[] pcm = new byte[2000 * 2];
        for (int i = 0; i < 2000; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        File file = File.createTempFile("record", ".pcm");
        Files.write(file.toPath(), pcm);

        final List<byte[]> frames = new CopyOnWriteArrayList<>();
        final List<Integer> indexes = new CopyOnWriteArrayList<>();
        AudioEncoder encoder = new AudioEncoder();
        encoder.setFrameListener((out, encoded, index) -> {
            byte[] frame = new byte[encoded];
            System.arraycopy(out, 0, frame, 0, encoded);
            frames.add(frame);
            indexes.add(index);
        });
        encoder.start();
        encoder.enqueueFile(file.getPath(), 0);
        for (int i = 0; i < 500 && frames.size() < 3; i++) {
            Thread.sleep(10);
        }
        encoder.stop();

        assertEquals(3, frames.size());
        assertEquals(List.of(0, 1, 2), indexes);
        OpusHelper opus = OpusHelper.getInstance();
        long decoder = opus.createDecoder(8000, 1);
        // Full frames come back as 100 ms; the half frame as the 60 ms Opus frame that holds it.
        int[] decoded = new int[3];
        for (int k = 0; k < 3; k++) {
            assertTrue(frames.get(k).length < 1600);
            decoded[k] = opus.decode(decoder, frames.get(k), new byte[1600]);
        }
        assertArrayEquals(new int[]{1600, 1600, 960}, decoded);
        opus.destroyDecoder(decoder);
    }
}
