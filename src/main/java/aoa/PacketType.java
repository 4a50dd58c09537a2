/*
 * Kinds of outgoing message that AoaConnection treats differently when queuing and writing.
 */
package aoa;

public enum PacketType {
    /**
     * FMLINK4协议包
     */
    FmLink4,
    JsonData,
    /**
     * 固件上传数据包
     */
    FwUploadData,
    /**
     * 媒体文件下载包
     */
    MediaDownData
}
