package app.playback.view;

import app.callback2.ResultCallback2;

import app.model3.AckFloatValue;
import app.model3.AckGetFcParam;

/**
 * Argument order is not uniform here. Some methods put the callback first and others last, so
 * check each signature.
 */
public interface CameraCommands {
    void queryIso(ResultCallback2 callback);
    void queryZoom(ResultCallback2 callback);
    void queryFocus(ResultCallback2 callback);
    void queryWhiteBalance(ResultCallback2 callback);
    void queryColor(ResultCallback2 callback);
    void queryContrast(ResultCallback2 callback);
    void queryCrop(ResultCallback2 callback);
    void querySaturation(ResultCallback2 callback);
    void queryHue(ResultCallback2 callback);
    void querySharpness(ResultCallback2 callback);
    void queryDenoise(ResultCallback2 callback);
    void queryPhotoMode(ResultCallback2 callback);
    void queryVideoMode(ResultCallback2 callback);
    void queryPhotoSize(ResultCallback2 callback);
    void queryVideoSize(ResultCallback2 callback);
    void queryBitrate(ResultCallback2 callback);
    void queryQuality(ResultCallback2 callback);
    void queryResolution(ResultCallback2 callback);
    void queryFlicker(ResultCallback2 callback);
    void queryWindow(ResultCallback2 callback);
    void queryGamma(ResultCallback2 callback);
    void queryRatio(ResultCallback2 callback);
    void queryMetering(ResultCallback2 callback);
    void queryAntiFlicker(ResultCallback2 callback);
    void queryExposureTime(ResultCallback2 callback);
    void queryEv(ResultCallback2 callback);
    void queryBrightness(ResultCallback2 callback);
    void queryHistogram(ResultCallback2 callback);
    void queryLensMode(ResultCallback2 callback);
    void queryTilt(ResultCallback2 callback);
    void queryAudio(ResultCallback2 callback);
    void queryLed(ResultCallback2 callback);
    /**
     * These three are typed, so the callback receives the named acknowledgement class directly.
     */
    void queryFcStatus(ResultCallback2<AckGetFcParam> callback);
    void queryFcParams(ResultCallback2<AckGetFcParam> callback);
    void queryFloatValue(ResultCallback2<AckFloatValue> callback);

    void setIso(ResultCallback2 callback, int value);
    void setShutter(ResultCallback2 callback, int value);
    /**
     * Takes two ints, denominator first and then numerator.
     */
    void setAperture(ResultCallback2 callback, int denom, int num);
    void setExposureTime(ResultCallback2 callback, int value, int iso);
    void setExposure(int mode, ResultCallback2 callback);
    void setMeter(byte value, ResultCallback2 callback);
    void setFocusMode(int magSensorValue, int reason, ResultCallback2 callback);
    void setFocus(ResultCallback2 callback, float value);
    void setWhiteBalance(ResultCallback2 callback, float value);
    void setMetering(ResultCallback2 callback, byte value);
    void setSaturation(ResultCallback2 callback, int value);
    void setHue(ResultCallback2 callback, int value);
    void setContrast(ResultCallback2 callback, int sub);
    /**
     * Takes brightness, contrast, hue and saturation in that order. All are ints, so a misordering
     * still compiles.
     */
    void setCrop(ResultCallback2 callback, int brightness, int contrast, int hue, int saturation);
    void setSharpness(ResultCallback2 callback, byte value);
    void setAntiFlicker(int value, ResultCallback2 callback);
    void setGamma(ResultCallback2 callback, int value);
    void setEv(ResultCallback2 callback, float value);
    void setBrightness(ResultCallback2 callback, float value);
    void setLensMode(byte value, ResultCallback2 callback);
    void setPan(int type, int angleTenths, ResultCallback2 callback);
    /**
     * A short, so the value is limited to -32768 to 32767.
     */
    void setTilt(ResultCallback2 callback, short value);
    void setRegion(int x, int y, int mode, ResultCallback2 callback);
    void setStabilizer(boolean value, ResultCallback2 callback);
    void setAudio(ResultCallback2 callback, byte value);
    void setLed(int value, ResultCallback2 callback);
    /**
     * The only setter here without a callback, so no result is reported.
     */
    void setPhotoMode(int mode);
    void setVideoMode(int mode, ResultCallback2 callback);
    void setSize(ResultCallback2 callback, int width, int height);
    void setQuality(int mode, ResultCallback2 callback);
    void setFormat(ResultCallback2 callback, int format);
    void setResolution(int mode, int value, ResultCallback2 callback);
    void setFlicker(ResultCallback2 callback, byte value);
    void setWindowSize(int x, int y, int mode, ResultCallback2 callback);
    void setRatio(int index, int value, ResultCallback2 callback);
    void setSpot(byte spotIndex, ResultCallback2 callback);
    void setDisplay(int mode, ResultCallback2 callback);
    void setMirror(int direction, ResultCallback2 callback);
    void setStorage(int storageMode, ResultCallback2 callback);
    void setFilter(ResultCallback2 callback, int value);
    void setIntValue(int value, ResultCallback2 callback);
}
