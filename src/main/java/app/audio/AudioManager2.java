/*
 * Connects recording, Opus encoding and OpusSender to play audio through the drone via
 * DroneCommands. start() prepares the sender and encoder threads. initVoice sends the playback
 * parameters, and on success either queues the PCM file for encoding (types 1 and 2) or starts
 * live recording whose chunks are encoded as they arrive (type 0). Encoded frames go to the sender
 * by index; when the sender reports a lost frame, that frame is re-encoded from pcmPath on an
 * executor thread. pcmPath is shared state, set by setPcmPath or startRecordToFile and read at
 * init and at resend time.
 */
package app.audio;

import android.text.TextUtils;

import app.util.ExecutorUtil;
import app.util.LogUtils;

import com.briritor.x8sdk.entity.VoiceInitParam;

import app.midaro.mission.DroneCommands;

import app.callback2.CmdResult;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * pcm --> opus编码 --> opus发送器
 */
public class AudioManager2 {
    // 录音器
    private AudioRecorder recorder;
    // opus编码器
    private AudioEncoder encoder = new AudioEncoder();
    /**
     * PCM file used for file playback and for every resend; it is read at the moment it is needed,
     * so changing it mid-stream changes which file resends come from.
     */
    private String pcmPath;

    // 发送器
    private OpusSender pcmBuffer = new OpusSender();
    private int playType;

    public AudioManager2() {
        // 发送器发现丢包时，重新编码该帧并重发
        pcmBuffer.setListener(new OpusSender.FrameListener() {
            @Override
            public void onFrame(int streamId, int index) {
                LogUtils.logVerbose("AudioManager", "丢包开始重发：streamid=" + streamId + "index=" + index);
                // Moves the file read and encode off the sender's callback thread.
                ExecutorUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        encoder.resendFile(pcmPath, index);
                    }
                });
            }
        });

        // 编码器
        encoder.setFrameListener(new AudioEncoder.EncodedFrameListener() {
            @Override
            public void onFrameEncoded(byte[] out, int encoded, int index) {
                // 编完了就丢指定id发送
                pcmBuffer.queueFrame(out, encoded, index);
            }
        });
    }

    /**
     * 复制录音数据并交给编码器
     */
    private void forwardEncoded(byte[] pcm, int offset, int end) {
        // Copies because the recorder reuses its buffer for the next read. end is the chunk length
        // counted from offset; offset 0 and end 1600 copy one whole frame.
        byte[] bytes = new byte[end];
        System.arraycopy(pcm, offset, bytes, 0, end);
        encoder.enqueueEncode(bytes, 0, end);
    }

    /**
     * 初始化放音参数
     */
    public void initVoice(int playType, int streamId, int format) {
        RandomAccessFile file = null;
        long size = 0;
        try {
            if (!TextUtils.isEmpty(pcmPath)) {
                // Opened only to measure its length; the frame count below is derived from it.
                file = new RandomAccessFile(pcmPath, "r");
                size = file.length();
                LogUtils.logVerbose("AudioManager", "pcm file size=" + size);
                file.close();
            }
        } catch (IOException e) {
            LogUtils.logDebug("AudioManager", "file open exception:" + e.getMessage());
        }

        // 类型1需要能打开的pcm文件
        if (file == null && playType == 1) {
            return;
        }
        this.playType = playType;

        // Counts whole 1600-byte frames only: 48000 bytes gives 30 and 48100 also gives 30. The
        // cast to short wraps above 32767 frames.
        short frameCount = (short) (size / 1600);
        LogUtils.logVerbose("AudioManager", "pcm file count = " + frameCount);

        VoiceInitParam param = new VoiceInitParam();
        // opus 固定参数
        param.sampleRate = 8000;
        // 800 samples of 2 bytes each match the 1600-byte frames the encoder reads.
        param.frameSize = 800;
        param.frameCount = frameCount;
        param.playType = (byte) playType;
        param.channel = 1;
        param.encodeType = 0;
        param.volume = 32;
        // The caller passes the list row id (position+1), which is the same id later used to stop
        // that stream.
        param.streamId = (byte) streamId;
        param.sound_type = (byte) format;
        DroneCommands.getInstance().initVoice(param, (success, response) -> {
            onVoiceInit(playType, success, response);
        });
    }

    // 放音参数初始化成功后：文件放音通知编码器，实时对讲开始录音
    private void onVoiceInit(int playType, CmdResult success, Object response) {
        LogUtils.logVerbose("AudioManager", "init voice result : " + success.success);
        if (success.success) {
            switch (playType) {
                case 1:
                case 2:
                    // 开始通知编码插件编码
                    encoder.enqueueFile(pcmPath, 0);
                    break;
                case 0: // 实时对讲，录音，编码，发包
                    startRecordPcm((pcm, offset, end) -> forwardEncoded(pcm, offset, end));
                    break;
            }
        }
    }

    /**
     * 初始化发送器和编码器
     */
    public void start() {
        // 初始化发送线程
        pcmBuffer.flush();
        pcmBuffer.start();
        // 初始化编码线程
        encoder.start();
    }

    /**
     * 录音到pcm文件
     */
    public void startRecordToFile(String path) {
        if (recorder == null) {
            recorder = new AudioRecorder();
            recorder.prepare();
        }
        pcmPath = path;
        recorder.startRecordToFile(path);
    }

    /**
     * 录音转pcm，这个直接编码发送了
     */
    public void startRecordPcm(PcmListener listener) {
        try {
            if (recorder == null) {
                recorder = new AudioRecorder();
                recorder.prepare();
            }
            recorder.startRecordPcm(listener);
        } catch (Exception e) {
            LogUtils.logError("AudioManager", "start record exception", e);
        }
    }

    /**
     * 停止放音
     */
    public void sendPlayCommand(int id) {
        // Ends any file-encoding loop whatever id is given, then sends the mask command for that
        // id.
        encoder.requestStop();
        DroneCommands.getInstance().setMask((byte) id, (byte) 0, (success, response) -> {
            onPauseResult(success, response);
        });
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        if (recorder != null) {
            recorder.stopRecord();
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // The sender is stopped first, so no resend can start while the recorder is released; the
        // encoder's DESTROY is only queued and runs on its own thread.
        pcmBuffer.stop();
        stopRecord();
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        encoder.stop();
        pcmBuffer.release();
    }

    private static void onPauseResult(CmdResult success, Object response) {
        LogUtils.logVerbose("AudioManager", "暂停喊话器：" + success.success);
    }

    public void setPcmPath(String path) {
        pcmPath = path;
    }
}
