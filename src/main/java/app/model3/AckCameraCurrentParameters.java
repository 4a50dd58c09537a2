/*
 * Decodes a camera status reply into one field per setting and lets callers read or overwrite
 * selected settings afterwards. parseCameraParameters first has the base class consume the header.
 * It then reads the payload in wire order: state, mode and SD card data, the image block, the
 * video block and the photo block, ending with the short-video smart mode. Field declaration order
 * differs from wire order, so the parse method, not the field list, defines the layout. The
 * setters change only this object's copy.
 */
package app.model3;

import protocol.frame.CommandFrame;

public class AckCameraCurrentParameters extends X8BaseMessage {


    private byte cameraVideoEncode;//视频编码格式
    private byte cameraVideoTimelapse;//视频延时拍摄
    private byte cameraVideoSlowmotion;//视频慢动作
    private byte cameraVideoPiv;//视频PIV
    private byte cameraVideoFormat;//视频格式

    private byte cameraPhotoFormat;//照片格式
    private byte cameraPhotoTimelapse;//照片定时拍摄
    private byte cameraPhotoPano;//照片全景
    private byte cameraPhotoBurst;//照片连拍

    private byte cameraImageAe;//图像AE
    private byte cameraImageZoom;//图像变焦
    private byte cameraVideoSmartMode;//短视频智能模式

    private byte cameraState;//相机工作状态
    private byte cameraMode;//相机模式
    private byte cameraSdInfo;//SD 卡信息
    /**
     * Read as a signed 16-bit value, so a raw count above 32767 shows up negative.
     */
    private short cameraRecTime;//录像时间
    /**
     * Both SD card sizes are signed 32-bit ints, read in the order free then total.
     */
    private int freeSdMemory;//SD 卡剩余空间
    private int totalSdMemory;//SD 卡总可用大小


    //image param  图像模式参数
    private byte cameraImageEv;//图像EV值
    private byte cameraImageShutter;//图像快门级别
    private byte cameraImageIso;//图像ISO级别
    /**
     * Saturation and contrast are the only image settings carried as 16-bit values; every other
     * image field is one byte.
     */
    private short cameraImageSaturation;//图像饱和度级别
    private short cameraImageContrast;//图像对比度级别
    private byte cameraImageWb;//图像白平衡级别
    private byte cameraImageColor;//图像颜色级别
    private byte cameraImageSharp;//图像锐度级别
    private byte cameraImageMeter;//图像测光级别
    private byte cameraImageStyle;//图像样式级别
    private byte cameraImageMode;//图像模式

    //video param 视频模式参数
    private byte cameraVideoResolution = -1;//视频分辨率
    private byte cameraVideoQuality;//视频质量
    private byte cameraPhotoSize = -1;//照片大小
    /**
     * The photo mode last chosen in the camera settings; not part of the wire block.
     */
    private byte cameraPhotoMode;


    /**
     * Expects a frame whose payload cursor is at the start, since parseHeader consumes the common
     * header and its four skipped bytes before these reads. After the header, the status block is
     * 13 bytes (three bytes, a short and two ints), the image block 13, the video block 7, photo
     * settings with AE and zoom 7, and smart mode 1, for 41 bytes in all.
     */
    public void parseCameraParameters(CommandFrame commandFrame) {
        super.parseHeader(commandFrame);
        // All reads share one cursor through payload(), so reordering or dropping any line shifts
        // every later field.
        cameraState = commandFrame.payload().readByte();
        cameraMode = commandFrame.payload().readByte();
        cameraSdInfo = commandFrame.payload().readByte();
        cameraRecTime = commandFrame.payload().readShort();
        freeSdMemory = commandFrame.payload().readInt();
        totalSdMemory = commandFrame.payload().readInt();
        //image param
        cameraImageEv = commandFrame.payload().readByte();
        cameraImageShutter = commandFrame.payload().readByte();
        cameraImageIso = commandFrame.payload().readByte();
        cameraImageSaturation = commandFrame.payload().readShort();
        cameraImageContrast = commandFrame.payload().readShort();
        cameraImageWb = commandFrame.payload().readByte();
        cameraImageColor = commandFrame.payload().readByte();
        cameraImageSharp = commandFrame.payload().readByte();
        cameraImageMeter = commandFrame.payload().readByte();
        cameraImageStyle = commandFrame.payload().readByte();
        cameraImageMode = commandFrame.payload().readByte();
        //video param 视频模式参数
        cameraVideoResolution = commandFrame.payload().readByte();
        cameraVideoQuality = commandFrame.payload().readByte();
        cameraVideoEncode = commandFrame.payload().readByte();
        cameraVideoTimelapse = commandFrame.payload().readByte();
        cameraVideoSlowmotion = commandFrame.payload().readByte();
        cameraVideoPiv = commandFrame.payload().readByte();
        cameraVideoFormat = commandFrame.payload().readByte();

        // Photo size opens the photo block, right after video format.
        cameraPhotoSize = commandFrame.payload().readByte();
        cameraPhotoFormat = commandFrame.payload().readByte();
        cameraPhotoTimelapse = commandFrame.payload().readByte();
        cameraPhotoPano = commandFrame.payload().readByte();
        cameraPhotoBurst = commandFrame.payload().readByte();
        // AE and zoom are declared among the video fields but are read here, after the photo
        // fields.
        cameraImageAe = commandFrame.payload().readByte();
        cameraImageZoom = commandFrame.payload().readByte();

        // Last field of the reply; any bytes after it stay unread.
        cameraVideoSmartMode = commandFrame.payload().readByte();
    }

    public void setCameraImageEv(byte cameraImageEv) {
        this.cameraImageEv = cameraImageEv;
    }

    public void setCameraImageMode(byte cameraImageMode) {
        this.cameraImageMode = cameraImageMode;
    }

    /**
     * Takes a short because saturation is 16 bits on the wire; setCameraImageContrast takes a
     * short for the same reason.
     */
    public void setCameraImageSaturation(short cameraImageSaturation) {
        this.cameraImageSaturation = cameraImageSaturation;
    }

    public void setCameraImageShutter(byte cameraImageShutter) {
        this.cameraImageShutter = cameraImageShutter;
    }

    public void setCameraImageWb(byte cameraImageWb) {
        this.cameraImageWb = cameraImageWb;
    }

    public void setCameraMode(byte cameraMode) {
        this.cameraMode = cameraMode;
    }

    public void setCameraPhotoFormat(byte cameraPhotoFormat) {
        this.cameraPhotoFormat = cameraPhotoFormat;
    }

    public void setCameraPhotoPano(byte cameraPhotoPano) {
        this.cameraPhotoPano = cameraPhotoPano;
    }

    /**
     * Accepts any byte, including the -1 the field starts with.
     */
    public void setCameraPhotoSize(byte cameraPhotoSize) {
        this.cameraPhotoSize = cameraPhotoSize;
    }

    /**
     * The only way cameraPhotoMode gets a value; parsing leaves it at 0.
     */
    public void setCameraPhotoMode(byte cameraPhotoMode) {
        this.cameraPhotoMode = cameraPhotoMode;
    }

    /**
     * Only some fields have getters; values such as the SD card sizes, saturation, contrast and
     * sharpness can be read only through toString.
     */
    public byte getCameraImageColor() {
        return cameraImageColor;
    }

    public byte getCameraImageEv() {
        return cameraImageEv;
    }

    public byte getCameraImageIso() {
        return cameraImageIso;
    }

    public byte getCameraImageMeter() {
        return cameraImageMeter;
    }

    public byte getCameraImageMode() {
        return cameraImageMode;
    }

    public byte getCameraImageShutter() {
        return cameraImageShutter;
    }

    public byte getCameraImageWb() {
        return cameraImageWb;
    }

    public byte getCameraImageZoom() {
        return cameraImageZoom;
    }

    public byte getCameraMode() {
        return cameraMode;
    }

    public byte getCameraPhotoFormat() {
        return cameraPhotoFormat;
    }

    public byte getCameraPhotoPano() {
        return cameraPhotoPano;
    }

    public byte getCameraPhotoSize() {
        return cameraPhotoSize;
    }

    public byte getCameraVideoEncode() {
        return cameraVideoEncode;
    }

    public byte getCameraVideoQuality() {
        return cameraVideoQuality;
    }

    public byte getCameraVideoResolution() {
        return cameraVideoResolution;
    }

    public byte getCameraVideoTimelapse() {
        return cameraVideoTimelapse;
    }

    public void setCameraImageColor(byte cameraImageColor) {
        this.cameraImageColor = cameraImageColor;
    }

    public void setCameraImageContrast(short cameraImageContrast) {
        this.cameraImageContrast = cameraImageContrast;
    }

    /**
     * Lists the parsed fields in wire order and leaves out cameraPhotoMode; some labels, such as
     * cameraSDInfo, differ from the field names.
     */
    @Override
    public String toString() {
        return "AckCameraCurrentParameters{" +
                "cameraState=" + cameraState +
                ", cameraMode=" + cameraMode +
                ", cameraSDInfo=" + cameraSdInfo +
                ", cameraRecTime=" + cameraRecTime +
                ", freeSDMem=" + freeSdMemory +
                ", totalSDMem=" + totalSdMemory +
                ", cameraImageEV=" + cameraImageEv +
                ", cameraImageShutter=" + cameraImageShutter +
                ", cameraImageISO=" + cameraImageIso +
                ", cameraImageSaturation=" + cameraImageSaturation +
                ", cameraImageContrast=" + cameraImageContrast +
                ", cameraImageWb=" + cameraImageWb +
                ", cameraImageColor=" + cameraImageColor +
                ", cameraImageSharp=" + cameraImageSharp +
                ", cameraImageMeter=" + cameraImageMeter +
                ", cameraImageStyle=" + cameraImageStyle +
                ", cameraImageMode=" + cameraImageMode +
                ", cameraVideoResolution=" + cameraVideoResolution +
                ", cameraVideoQuality=" + cameraVideoQuality +
                ", cameraVideoEncode=" + cameraVideoEncode +
                ", cameraVideoTimelapse=" + cameraVideoTimelapse +
                ", cameraVideoSlowmotion=" + cameraVideoSlowmotion +
                ", cameraVideoPiv=" + cameraVideoPiv +
                ", cameraVideoFormat=" + cameraVideoFormat +
                ", cameraPhotoSize=" + cameraPhotoSize +
                ", cameraPhotoFormat=" + cameraPhotoFormat +
                ", cameraPhotoTimelapse=" + cameraPhotoTimelapse +
                ", cameraPhotoPano=" + cameraPhotoPano +
                ", cameraPhotoBurst=" + cameraPhotoBurst +
                ", cameraImageAe=" + cameraImageAe +
                ", cameraImageZoom=" + cameraImageZoom +
                ", cameraVideoSmartMode=" + cameraVideoSmartMode +
                '}';
    }
}
