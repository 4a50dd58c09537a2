/*
 * Captures 8 kHz mono 16-bit audio in 1600-byte (100 ms) reads and either writes it to a file or
 * passes each chunk to a PcmListener. prepare() must succeed before either start method. Each
 * start moves status to STATUS_START and runs the read loop on an ExecutorUtil thread;
 * stopRecord() ends that loop by setting STATUS_STOP, which the volatile status lets the loop see.
 * release() frees the AudioRecord and returns to STATUS_NO_READY, so prepare() is needed before
 * recording again.
 */
package app.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;

import app.util.ExecutorUtil;
import app.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音器
 */
public class AudioRecorder {

    private String outputPath;
    private int frameSize = 0;
    /**
     * Reused for every read. A listener must copy the data it keeps, as
     * AudioManager2.forwardEncoded does.
     */
    private byte[] buffer; //缓存
    private AudioRecord audioRecord;
    /**
     * Volatile because stopRecord is called on another thread from the one running the read loop.
     */
    private volatile RecordStatus status = RecordStatus.STATUS_NO_READY;

    /**
     * 录音状态
     */
    public enum RecordStatus {
        //未开始
        STATUS_NO_READY,
        //预备
        STATUS_READY,
        //录音
        STATUS_START,
        //暂停
        STATUS_PAUSE,
        //停止
        STATUS_STOP
    }

    /**
     * 准备流和样式
     */
    public void prepare() {
        frameSize = 1600;
        try {
            // audio source
            int audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            // sampling frequency
            int samplingRate = 8000;
            // mono channel
            int channelConfig = AudioFormat.CHANNEL_IN_MONO;
            // audio format PCM16BIT
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            // If this constructor throws, status stays STATUS_NO_READY and both start methods
            // throw IllegalStateException.
            audioRecord = new AudioRecord(audioSource, samplingRate, channelConfig, audioFormat, frameSize);

            status = RecordStatus.STATUS_READY;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Allocated even when creation failed, so the buffer always exists after prepare().
        buffer = new byte[frameSize];
        LogUtils.logVerbose("AudioRecorder", "bufferSizeInBytes=" + frameSize);
    }

    /**
     * 释放
     */
    public void release() {
        //资源释放
        Log.d("AudioRecorder", "===release===");
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        status = RecordStatus.STATUS_NO_READY;
    }

    /**
     * 开始录音
     */
    public void startRecordToFile(String path) {

        if (status == RecordStatus.STATUS_NO_READY) {
            throw new IllegalStateException("录音尚未初始化,请检查是否禁止了录音权限~");
        }
        // STATUS_STOP and STATUS_PAUSE are not rejected here, so recording can restart after
        // stopRecord without calling prepare() again.
        if (status == RecordStatus.STATUS_START) {
            throw new IllegalStateException("正在录音");
        }

        this.outputPath = path;
        Log.d("AudioRecorder", "===startRecord===" + audioRecord.getState());
        // When the recorder is not initialized, nothing starts and status stays unchanged, with no
        // error reported.
        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            try {
                audioRecord.startRecording();
                status = RecordStatus.STATUS_START;
                ExecutorUtil.execute(this::runFileLoop);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startRecordPcm(PcmListener listener) {
        if (status == RecordStatus.STATUS_NO_READY) {
            throw new IllegalStateException("录音尚未初始化,请检查是否禁止了录音权限~");
        }
        if (status == RecordStatus.STATUS_START) {
            throw new IllegalStateException("正在录音");
        }

        // Clearing the path means writeLoop opens no file in listener mode.
        this.outputPath = null;
        Log.d("AudioRecorder", "===startRecord===" + audioRecord.getState());
        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            try {
                audioRecord.startRecording();
                status = RecordStatus.STATUS_START;
                ExecutorUtil.execute(() -> runPcmLoop(listener));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void runPcmLoop(PcmListener listener) {
        writeLoop(listener);
    }

    private void writeLoop(PcmListener listener) {
        FileOutputStream fos = null;
        try {
            // In file mode any existing file is deleted and written anew, never appended to.
            if (!TextUtils.isEmpty(outputPath)) {
                File file = new File(outputPath);
                if (file.exists()) {
                    file.delete();
                }
                fos = new FileOutputStream(file);
            }
        } catch (IllegalStateException e) {
            Log.e("AudioRecorder", "打开写音频文件异常", e);
            throw new IllegalStateException(e.getMessage());
        } catch (FileNotFoundException e) {
            Log.e("AudioRecorder", "文件不存在", e);
            // When the output cannot be opened, the recording is stopped so the microphone is not
            // left running.
            audioRecord.stop();
            status = RecordStatus.STATUS_STOP;
            return;
        }
        // Set by the start methods; the loop runs until stopRecord sets STATUS_STOP.
        // 录音
        while (status == RecordStatus.STATUS_START) {
            // The read waits until 100 ms of sound is recorded, which paces the loop.
            int end = audioRecord.read(buffer, 0, frameSize);
            LogUtils.logVerbose("AudioRecorder", "read audio size " + end);
            // Zero or negative results, which include AudioRecord error codes, are skipped and the
            // loop reads again.
            if (end <= 0) {
                continue;
            }
            try {
                // The listener takes precedence; a chunk goes either to the listener or to the
                // file, never both.
                if (listener != null) {
                    listener.onPcmData(buffer, 0, end);
                } else if (fos != null) {
                    fos.write(buffer, 0, end);
                }
            } catch (IOException e) {
                LogUtils.logError("AudioRecorder", "读取录音数据异常", e);
            }
        }

        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                LogUtils.logDebug("AudioRecorder", e.getMessage());
            }
        }
    }

    private void runFileLoop() {
        writeLoop(null);
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        Log.d("AudioRecorder", "===stopRecord===");
        // Before any start there is nothing to stop; from the other states the recorder is stopped
        // and status becomes STATUS_STOP.
        if (status == RecordStatus.STATUS_NO_READY || status == RecordStatus.STATUS_READY) {
            LogUtils.logDebug("AudioRecorder", "record is not start");
            return;
        } else {
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.stop();
            }
            status = RecordStatus.STATUS_STOP;
        }
    }
}
