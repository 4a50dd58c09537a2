/*
 * Receives each recorded chunk; the data array is reused after the call returns.
 */
package app.audio;

/**
 * PCM数据监听，直接从录音线程调过来
 */
public interface PcmListener {
    void onPcmData(byte[] data, int offset, int size);
}
