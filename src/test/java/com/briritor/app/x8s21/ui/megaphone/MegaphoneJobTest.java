/*
 * Exercises the megaphone against the linked drone and the phone's audio stack under Robolectric.
 * The main test presses the speak box on the real-time page, then reads the audio containers back
 * from the main screen's log and decodes each frame with Opus. It then saves a typed sentence on
 * the text-to-speech page. The Microphone source paces reads to the real clock so that recording
 * speed can be measured. The remaining tests check the recorder, renaming a recording and dropping
 * the oldest of five saved recordings.
 */
package com.briritor.app.x8s21.ui.megaphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8sMainActivity;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.media.OpusHelper;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.audio.AudioManager2;
import app.audio.AudioRecorder;
import app.audio.RenameAudioDialog;
import app.locale.AppContextHolder;

import start.DroneLink;
import start.MainScreen;
import start.StartRun;

/**
 * The megaphone button of the main screen's bottom bar opens the megaphone; on its
 * real-time shout page, holding "speak" sets up the drone's speaker (camera 20/32) and sends the
 * phone microphone's sound as Opus frames of 100 ms (audio containers, type 8). Its text to speech
 * page saves a typed sentence, resampled to 8 kHz, as resample.wav.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = DroneLink.PtyUsbManager.class)
public class MegaphoneJobTest {

    /**
     * This text is the log prefix that selects the sent audio containers from the main screen's
     * log.
     */
    private static final String AUDIO = "container type 8 ";

    @After
    public void tearDown() {
        // Closing the main screen also ends the link the shout used.
        MainScreen.close();
        // The saved sentence outlives the test in this process.
        SPStoreManager.getInstance().saveString("text_to_speech", null);
    }

    @Test
    public void aRealTimeShoutIsEncodedAndSentToTheDronesSpeaker() throws Exception {
        // The user allowed the microphone when the launcher asked for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The source is set before the main screen opens, so every recorder the megaphone creates
        // reads from this microphone.
        ShadowAudioRecord.setSource(new Microphone());
        X8sMainActivity main = MainScreen.open();
        // The start page is closed first, since the bottom bar's button is reached only after it.
        MainScreen.closeStartPage(main);

        // The button shows once the camera reports its accessory ready.
        View megaphone = main.findViewById(R.id.ib_megaphone);
        // The button appears only after the camera reports its accessory ready, which takes
        // polling time over the link.
        assertTrue(DroneLink.waitFor(() -> megaphone.getVisibility() == View.VISIBLE));
        StartRun.click(megaphone);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MegaphoneDialog);
        // The fourth tab of the megaphone's tab host is the real-time shout page.
        StartRun.click(((ViewGroup) dialog.findViewById(R.id.th_megaphone)).getChildAt(3));
        CheckBox speak = dialog.findViewById(R.id.cb_speak);
        StartRun.click(speak);

        assertTrue(MainScreen.received("CAMERA", 20, 32));
        // Two containers are enough to decode below; the second click on the box stops sending.
        assertTrue(DroneLink.waitFor(() -> MainScreen.log(AUDIO).size() >= 2));
        StartRun.click(speak);

        // Each frame is Opus that decodes back to 100 ms of 8 kHz mono 16-bit sound.
        OpusHelper opus = OpusHelper.getInstance();
        // The decoder uses the same 8 kHz mono setup as the sender; its handle must be freed with
        // destroyDecoder.
        long decoder = opus.createDecoder(8000, 1);
        for (String line : MainScreen.log(AUDIO).subList(0, 2)) {
            // The payload is logged as hex after "payload=", whose eight characters are skipped.
            String hex = line.substring(line.indexOf("payload=") + 8).trim();
            // Two hex digits make one byte: for example "1f" parses to 31.
            byte[] frame = new byte[hex.length() / 2];
            for (int i = 0; i < frame.length; i++) {
                frame[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            // Each frame must be shorter than the 1600 bytes of raw sound, so it is compressed.
            assertTrue(frame.length < 1600);
            // 8000 samples per second for 0.1 s of 2-byte mono samples gives 800 × 2 = 1600.
            assertEquals(1600, opus.decode(decoder, frame, new byte[1600]));
        }
        opus.destroyDecoder(decoder);

        // The second tab is the text-to-speech page; tapping its text field opens the typing
        // screen.
        StartRun.click(((ViewGroup) dialog.findViewById(R.id.th_megaphone)).getChildAt(1));
        Activity tts = StartRun.tap(main, "tv_text");
        ((EditText) tts.findViewById(R.id.edt_text)).setText("Hello from the drone");
        // The synthesis result is queued before the confirm tap, so the synthesis that the tap
        // starts reports success.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        StartRun.tap(tts, "btn_ensure");
        // The typing screen finishes only after the file is saved.
        assertTrue("saved", DroneLink.waitFor(tts::isFinishing));
        assertTrue(new File(tts.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "resample.wav").length() > 0);
    }

    /**
     * A microphone recording into the recorder's buffer of 100 ms of sound (1600 bytes), which
     * drops what comes while it is full; a read waits until the sound it asks for is recorded.
     * Times are in nanoseconds of sound.
     */
    static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Wall-clock time in nanoseconds of the first read, set on the first call; 0 means no read
         * has happened yet.
         */
        long start;
        /**
         * Nanoseconds of sound handed out so far, counted from start.
         */
        long read;
        /**
         * Nanoseconds of sound dropped because the buffer was full; volatile because the test
         * thread reads it while the recording thread writes it.
         */
        volatile long lost;

        @Override
        public synchronized int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            long now = System.nanoTime();
            if (start == 0) {
                start = now;
            }
            long recorded = now - start;
            // When more than 100 ms of sound has piled up beyond what was read, the excess is
            // counted lost and reading resumes 100 ms behind now. For example, at recorded 250 ms
            // and read 100 ms, 50 ms is lost and read becomes 150 ms.
            if (recorded - read > 100_000_000L) {
                lost += recorded - read - 100_000_000L;
                read = recorded - 100_000_000L;
            }
            // 1600 bytes per 100 ms is 62,500 ns per byte, so a 320-byte read adds 20 ms of sound.
            read += size * 62_500L;
            try {
                // The read sleeps until the sound it asked for exists, rounded up to whole
                // milliseconds; reads that are already behind do not sleep.
                Thread.sleep(Math.max(0, (read - recorded + 999_999) / 1_000_000));
            } catch (InterruptedException e) {
                // An interrupted read returns 0 bytes and does not advance the caller's buffer.
                return 0;
            }
            return size;
        }
    }

    @Test
    public void recordingKeepsPaceWithTheMicrophone() throws Exception {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        Microphone microphone = new Microphone();
        ShadowAudioRecord.setSource(microphone);
        AudioRecorder recorder = new AudioRecorder();
        recorder.prepare();
        int[] frames = {0};
        recorder.startRecordPcm((data, offset, size) -> frames[0]++);
        // Four delivered frames give the recording time to fall behind the microphone if it were
        // too slow.
        assertTrue(DroneLink.waitFor(() -> frames[0] >= 4));
        recorder.stopRecord();
        // Zero lost means the recorder read at least as fast as the microphone filled its 100 ms
        // buffer.
        assertEquals(0, microphone.lost);
    }

    @Test
    public void renamingARecordingToAnotherOnesNameKeepsTheOther() throws Exception {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.setupActivity(Activity.class);
        File dir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "audio");
        dir.mkdirs();
        File first = new File(dir, "first.pcm");
        File second = new File(dir, "second.pcm");
        Files.write(first.toPath(), "first".getBytes(StandardCharsets.UTF_8));
        Files.write(second.toPath(), "second".getBytes(StandardCharsets.UTF_8));

        // The dialog starts on first.pcm, and below the user types a name that another recording
        // already has.
        RenameAudioDialog dialog = new RenameAudioDialog(activity, "first.pcm");
        dialog.show();
        dialog.nameEdit.setText("second");
        dialog.findViewById(R.id.btn_right).performClick();

        // second.pcm still holds its own text, and first.pcm is not removed.
        assertEquals("second", new String(Files.readAllBytes(second.toPath()), StandardCharsets.UTF_8));
        assertTrue(first.exists());
    }

    @Test
    public void savingASixthRecordingDropsTheOldestOfTheList() throws Exception {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        File music = activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        File dir = new File(music, "audio");
        dir.mkdirs();
        // Five saved recordings, the oldest renamed by the user.
        String[] names = {"Gate.pcm", "2024-05-01 10:00:00.pcm", "2024-05-02 10:00:00.pcm",
                "2024-05-03 10:00:00.pcm", "2024-05-04 10:00:00.pcm"};
        // Modification times rise by one minute per file, so Gate.pcm, the first, is the oldest.
        for (int i = 0; i < names.length; i++) {
            File saved = new File(dir, names[i]);
            Files.write(saved.toPath(), new byte[1600]);
            saved.setLastModified(1_700_000_000_000L + i * 60_000L);
        }
        // record.pcm is the recording being saved: 16000 bytes, one second at 1600 bytes per 100
        // ms.
        Files.write(new File(music, "record.pcm").toPath(), new byte[16000]);

        InstantBroadcastView view = new InstantBroadcastView(activity, new AudioManager2());
        activity.setContentView(view);
        StartRun.click(view.findViewById(R.id.iv_upload));
        // The dialog's right button confirms the save.
        StartRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));

        assertTrue("the oldest dropped", DroneLink.waitFor(() -> !new File(dir, "Gate.pcm").exists()));
        // The new recording replaces the oldest, so the folder stays at five files.
        assertEquals(5, dir.list().length);
        controller.destroy();
    }
}
