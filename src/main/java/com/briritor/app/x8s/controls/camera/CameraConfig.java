/*
 * Holds the camera capture mode and photo size as static mutable fields shared across the process,
 * starting in the ideal mode with the 8M photo size.
 */
package com.briritor.app.x8s.controls.camera;

public class CameraConfig {

    /**
     * Static and mutable, so every reader sees the last value assigned.
     */
    public static CaptureMode captureMode = CaptureMode.ideal;
    /**
     * 照片尺寸
     */
    public static PhotoSize photoSize = PhotoSize.PHOTO_8M_SIZE;

    public enum  PhotoSize{
        PHOTO_12M_SIZE,
        PHOTO_8M_SIZE
    }

    public static enum CaptureMode {
        /**
         * 空闲模式
         */
        ideal,
        /**
         * 拍照模式
         */
        takePhoto,
        /**
         * 录像模式
         */
        record,
        /**
         * 录制中
         */
        recording,
    }


}
