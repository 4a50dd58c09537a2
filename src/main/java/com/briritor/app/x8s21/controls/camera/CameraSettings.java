/*
 * Keeps the camera capture mode and photo size as mutable static fields shared app-wide, with
 * initial defaults.
 */
package com.briritor.app.x8s21.controls.camera;

public class CameraSettings {

    public static CaptureMode captureMode = CaptureMode.ideal;
    public enum CaptureMode {
        ideal, takePhoto, record, recording;
    }

    public static PhotoSize photoSize = PhotoSize.PHOTO_8M_SIZE;
    public enum PhotoSize {
        PHOTO_12M_SIZE, PHOTO_8M_SIZE, PHOTO_48M_SIZE;
    }

}
