package com.briritor.media;

import app.model3.AckVcSetRectF;

import java.nio.ByteBuffer;

/**
 * X8视频帧缓冲区监听器接口，用于处理视频帧缓冲区的回调。
 * <p>
 * OnX8VideoFrameBufferListener 接口定义了处理视频帧缓冲区的回调方法，
 * 包括视频帧缓冲区回调、H264帧数据回调、H264原始数据回调以及原生视频帧跟踪数据回调。
 * </p>
 */
public interface OnX8VideoFrameBufferListener {

    /**
     * 视频帧缓冲区回调
     *
     * @param bytes 视频帧缓冲区字节数组
     */
    void onFrameBuffer(byte[] bytes);

    /**
     * H264帧数据回调
     *
     * @param byteBuffer H264帧数据缓冲区
     */
    void onH264Frame(ByteBuffer byteBuffer);

    /**
     * H264原始数据回调
     *
     * @param bytes     H264原始数据字节数组
     * @param readCount 读取的字节数
     */
    void onH264RawData(byte[] bytes, int readCount);

    /**
     * 原生视频帧跟踪数据回调
     *
     * @param ackVcSetRectF 视频帧跟踪数据
     */
    void onNativePushTracking(AckVcSetRectF ackVcSetRectF);
}
