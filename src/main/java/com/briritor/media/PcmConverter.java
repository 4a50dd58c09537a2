package com.briritor.media;

public class PcmConverter {

    /**
     * native_init receives ordinal(), so the order of these constants is part of the native
     * contract; reordering or inserting changes which format is meant.
     */
    public enum SampleFormat {
        AV_SAMPLE_FMT_U8,  ///< unsigned 8 bits
        AV_SAMPLE_FMT_S16, ///< signed 16 bits
        AV_SAMPLE_FMT_S32, ///< signed 32 bits
        AV_SAMPLE_FMT_FLT, ///< float
        AV_SAMPLE_FMT_DBL, ///< double

        AV_SAMPLE_FMT_U8P,  ///< unsigned 8 bits, planar
        AV_SAMPLE_FMT_S16P, ///< signed 16 bits, planar
        AV_SAMPLE_FMT_S32P, ///< signed 32 bits, planar
        AV_SAMPLE_FMT_FLTP, ///< float, planar
        AV_SAMPLE_FMT_DBLP, ///< double, planar
        AV_SAMPLE_FMT_S64,
        AV_SAMPLE_FMT_S64P,
    }

    /**
     * native_init receives the channel count (1 or 2), not the enum itself.
     */
    public enum ChannelLayout {
        MONO(1),
        STEREO(2),;

        private final int channels;

        private ChannelLayout(int channels) {
            this.channels = channels;
        }

        public int getChannels() {
            return channels;
        }
    }

    /**
     * Passed as the converter handle to every native call after init.
     */
    private long nativeConverterId = 0;

    static {
        System.loadLibrary("fpvplayer");
        System.loadLibrary("ffmpeg");
    }

    public PcmConverter() {
    }

    /**
     * Returns channels × bytes per sample × numSamples. Example: STEREO, AV_SAMPLE_FMT_S16, 1024
     * samples gives 2 × 2 × 1024 = 4096 bytes.
     */
    public int getBufferSize(SampleFormat sampleFormat, ChannelLayout channelLayout, int numSamples) {

        int bufferSize = 0;

        // Starts as the channel count and, after the switch, holds bytes per sample frame. A null
        // layout gives 0 and so a size of 0.
        int bytesPerSample = 0;
        if (channelLayout == ChannelLayout.MONO) {
            bytesPerSample = 1;
        } else if (channelLayout == ChannelLayout.STEREO) {
            bytesPerSample = 2;
        } else {
            bytesPerSample = 0;
        }

        switch (sampleFormat) {
            case AV_SAMPLE_FMT_U8:
                bytesPerSample *= 1;
                break;
            case AV_SAMPLE_FMT_S16:
                bytesPerSample *= 2;
                break;
            case AV_SAMPLE_FMT_FLT:
            case AV_SAMPLE_FMT_S32:
                bytesPerSample *= 4;
                break;
            case AV_SAMPLE_FMT_DBL:
                bytesPerSample *= 8;
                break;
            // Planar and 64-bit formats are not sized here and return 0.
            default:
                return 0;
        }

        bufferSize = bytesPerSample * numSamples;
        return bufferSize;
    }

    /**
     * 初始化
     * @param inLayout 输入时的通道布局
     * @param inSample 输入时的采样格式
     * @param inSampleRate 输入时的采样率
     * @param outLayout 输出时的通道布局
     * @param outSample 输出时的采样格式
     * @param outSampleRate 输出时的采样率
     * @return >0 表成功，是返回的转换器 ID
     */
    public int init(ChannelLayout inLayout, SampleFormat inSample, int inSampleRate, ChannelLayout outLayout, SampleFormat outSample, int outSampleRate) {
        // Per the doc, a value above 0 is the converter ID; it is kept for the later native calls.
        int id = native_init(inLayout.getChannels(), inSample.ordinal(), inSampleRate, outLayout.getChannels(), outSample.ordinal(), outSampleRate);
        if (id > 0) {
            nativeConverterId = id;
        }
        return id;
    }

    /**
     * 放数据
     * @param data 数据
     * @param dataSize 数据大小
     * @return >= 0 成功，否则失败
     */
    public int feedData(byte[] data, int dataSize) {
        return native_feed_data(nativeConverterId, data, dataSize);
    }

    /**
     * 获取已转换的数据大小，可以根据该大小设置 native 层接受转换的数据的缓存区大小
     * @return 已转换的数据大小
     */

    public int getConvertedSize() {
        // Call before receiveConvertedData to allocate a buffer large enough for the converted
        // output.
        return native_get_converted_size(nativeConverterId);
    }

    /**
     * 取出已转换的数据
     * @param buffer 用于保存已转换的数据先分配出来
     * @return >= 0 成功，否则失败
     */
    public int receiveConvertedData(byte[] buffer) {
        return native_receive_converted_data(nativeConverterId, buffer);
    }

    /**
     * 刷新转换器
     */
    public void flush() {
        native_flush(nativeConverterId);
    }

    /**
     * 关闭，释放资源
     */
    public void close() {
        native_close(nativeConverterId);
    }

    /**
     * 初始化
     * @param inLayout 输入时的通道布局
     * @param inSample 输入时的采样格式
     * @param inSampleRate 输入时的采样率
     * @param outLayout 输出时的通道布局
     * @param outSample 输出时的采样格式
     * @param outSampleRate 输出时的采样率
     * @return >0 表成功，是返回的转换器 ID
     */
    private native int native_init(int inLayout, int inSample, int inSampleRate, int outLayout, int outSample, int outSampleRate);

    /**
     * 放数据
     * @param converterId native 层的音频转换上下文
     * @param data 数据
     * @param dataSize 数据大小
     * @return >= 0 成功，否则失败
     */
    private native int native_feed_data(long converterId, byte[] data, int dataSize);

    /**
     * 获取已转换的数据大小，可以根据该大小设置 native 层接受转换的数据的缓存区大小
     * @param converterId native 层的音频转换上下文
     * @return 已转换的数据大小
     */
    private native int native_get_converted_size(long converterId);

    /**
     * 取出已转换的数据
     * @param converterId native 层的音频转换上下文
     * @param buffer 用于保存已转换的数据先分配出来
     * @return >= 0 成功，否则失败
     */
    private native int native_receive_converted_data(long converterId,byte[] buffer);

    /**
     * 刷新转换器
     * @param converterId native 层的音频转换上下文
     */
    private native void native_flush(long converterId);

    /**
     * 关闭，释放资源
     * @param converterId native 层的音频转换上下文
     */
    private native void native_close(long converterId);
}
