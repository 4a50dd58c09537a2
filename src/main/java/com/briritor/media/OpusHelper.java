package com.briritor.media;

/**
 * OpusHelper 类提供编码和解码 Opus 音频数据的功能。
 * <p>
 * OpusHelper 类提供了一系列用于创建和管理 Opus 编码器和解码器的方法，
 * 包括创建和销毁编码器/解码器实例、进行音频编码和解码等。
 * </p>
 */
public class OpusHelper {

    static {
        // All three libraries load once, when the class is first initialized; a missing one fails
        // here with UnsatisfiedLinkError.
        System.loadLibrary("fpvplayer");
        System.loadLibrary("ffmpeg");
        System.loadLibrary("opus");
    }

    /**
     * 获取 OpusHelper 的单例实例。
     *
     * @return OpusHelper 的单例实例
     */
    public static OpusHelper getInstance() {
        // Holder idiom: the instance is created on the first getInstance() call, and JVM class
        // initialization makes that thread-safe.
        return OpusHelperWrap.sInstance;
    }

    /**
     * 创建解码器
     *
     * @param sampleRateHz 采样率（赫兹）
     * @param channels     通道数
     * @return 解码器实例的指针
     */
    private native long nativeCreateDecoder(int sampleRateHz, int channels);

    /**
     * 创建编码器
     *
     * @param sampleRateHz 采样率（赫兹）
     * @param channels     通道数
     * @return 编码器实例的指针
     */
    private native long nativeCreateEncoder(int sampleRateHz, int channels);

    /**
     * 解码音频数据
     *
     * @param pointer 解码器实例的指针
     * @param src     输入的音频数据
     * @param dst     解码后的音频数据
     * @return 解码结果状态
     */
    private native int nativeDecode(long pointer, byte[] src, byte[] dst);

    /**
     * 销毁解码器
     *
     * @param pointer 解码器实例的指针
     */
    private native void nativeDestroyDecoder(long pointer);

    /**
     * 销毁编码器
     *
     * @param pointer 编码器实例的指针
     */
    private native void nativeDestroyEncoder(long pointer);

    /**
     * 编码音频数据
     *
     * @param pointer 编码器实例的指针
     * @param src     输入的音频数据
     * @param dst     编码后的音频数据
     * @return 编码结果状态
     */
    private native int nativeEncode(long pointer, byte[] src, byte[] dst);


    /**
     * Private, so getInstance() is the only way to obtain an instance.
     */
    private OpusHelper() {

    }

    /**
     * 创建解码器
     *
     * @param sampleRate 采样率
     * @param channels   通道数
     * @return 解码器实例的指针
     */
    public long createDecoder(int sampleRate, int channels) {
        // The returned long is a native handle. It must be passed back to decode() and freed
        // exactly once with destroyDecoder(); this class keeps no record of it.
        return nativeCreateDecoder(sampleRate, channels);
    }

    /**
     * 创建编码器
     *
     * @param sampleRate 采样率
     * @param channels   通道数
     * @return 编码器实例的指针
     */
    public long createEncoder(int sampleRate, int channels) {
        // Same contract as the decoder: pass the handle to encode() and free it once with
        // destroyEncoder().
        return nativeCreateEncoder(sampleRate, channels);
    }

    /**
     * 解码音频数据
     *
     * @param pointer 解码器实例的指针
     * @param src     输入的音频数据
     * @param dst     解码后的音频数据
     * @return 解码结果状态
     */
    public int decode(long pointer, byte[] src, byte[] dst) {
        return nativeDecode(pointer, src, dst);
    }

    /**
     * 销毁解码器
     *
     * @param pointer 解码器实例的指针
     */
    public void destroyDecoder(long pointer) {
        nativeDestroyDecoder(pointer);
    }

    /**
     * 销毁编码器
     *
     * @param pointer 编码器实例的指针
     */
    public void destroyEncoder(long pointer) {
        nativeDestroyEncoder(pointer);
    }

    /**
     * 编码音频数据
     *
     * @param pointer 编码器实例的指针
     * @param src     输入的音频数据
     * @param dst     编码后的音频数据
     * @return 编码结果状态
     */
    public int encode(long pointer, byte[] src, byte[] dst) {
        return nativeEncode(pointer, src, dst);
    }

    private static class OpusHelperWrap {
        static OpusHelper sInstance = new OpusHelper();
    }
}
