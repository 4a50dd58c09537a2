package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import app.locale.AppConfig;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 媒体文件保存管理器
 * 功能：封装图片和视频保存到系统相册的逻辑，Android 10+ 使用相对路径（分区存储）
 * 特点：单例模式、按产品类型名称创建子目录
 */
public class MediaSaver {
    /**
     * 媒体文件保存目录（相对路径，基于DCIM目录）
     * 格式：DCIM/[产品类型名称]
     */
    private static String saveDirectory;

    // 单例实例，volatile保证多线程可见性
    private static volatile MediaSaver instance;

    /**
     * 获取单例实例（双重检查锁定模式）
     * 优势：线程安全、延迟初始化
     *
     * @return MediaSaver单例实例
     */
    public static MediaSaver getInstance() {
        if (instance == null) {
            synchronized (MediaSaver.class) {
                if (instance == null) {
                    instance = new MediaSaver();
                }
            }
        }
        return instance;
    }

    /**
     * 保存图片到系统相册
     * 实现细节：
     * 1. 构建保存路径（DCIM/[产品类型名称]）
     * 2. 配置图片元数据（文件名、MIME类型、存储路径）
     * 3. 使用ContentResolver插入记录
     * 4. 压缩并写入Bitmap数据
     *
     * @param context  上下文对象，用于访问ContentResolver
     * @param bitmap   要保存的图片Bitmap对象
     * @param fileName 保存的文件名
     */
    public void saveImage(Context context, Bitmap bitmap, String fileName) {
        // The product type name becomes the album folder. The result is stored in the static
        // saveDirectory, which every save overwrites.
        // 构建保存路径（DCIM/[产品类型名称]）
        saveDirectory = Environment.DIRECTORY_DCIM + "/" + AppConfig.deviceType.name();

        // 配置图片元数据
        ContentValues imageValues = new ContentValues();
        imageValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        imageValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH exists only from Android 10; below that the file goes to the collection's
        // default location, not the product folder.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ 使用相对路径保存
            imageValues.put(MediaStore.Images.Media.RELATIVE_PATH, saveDirectory);
        }
        imageValues.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());

        // 获取ContentResolver并插入记录
        ContentResolver cr = context.getContentResolver();
        // Inserting first creates the gallery entry; the image bytes are written into it
        // afterwards through its URI.
        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues);
        if (uri == null) {
            return;
        }
        // 打开输出流并压缩保存
        try (OutputStream outputStream = cr.openOutputStream(uri)) {
            // Quality 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
            cr.delete(uri, null, null);
        }
    }

    /**
     * 保存视频到系统相册
     * 实现细节类似图片保存，数据从输入流复制到相册文件
     *
     * @param inputStream 视频输入流，保存完成后会被关闭
     * @param fileName    保存的文件名
     */
    public void saveVideo(Context context, InputStream inputStream, String fileName) {
        // The input stream is closed when the save ends. Any failure ends in the catch
        // below, including a null output stream.
        // 构建保存路径（DCIM/[产品类型名称]）
        saveDirectory = Environment.DIRECTORY_DCIM + "/" + AppConfig.deviceType.name();

        // 配置视频元数据
        ContentValues videoValues = new ContentValues();
        // Images.Media column names are the shared MediaColumns names, so they also apply to the
        // video row inserted below.
        videoValues.put(MediaStore.Images.Media.TITLE, "Video");
        videoValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        videoValues.put(MediaStore.Images.Media.MIME_TYPE, "video/mp4");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ 使用相对路径保存
            videoValues.put(MediaStore.Images.Media.RELATIVE_PATH, saveDirectory);
        }
        videoValues.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());

        // 获取ContentResolver并插入记录
        ContentResolver cr = context.getContentResolver();

        // Inserting into the video collection makes the file appear among videos.
        Uri uri = cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoValues);
        // 打开输出流并复制数据
        try (InputStream input = inputStream;
             OutputStream outputStream = cr.openOutputStream(uri)) {
            int read;
            // Copies in 1 KB chunks until read returns -1.
            byte[] buffer = new byte[1024];// 每次读取的数据量
            if (null != outputStream) {
                while ((read = inputStream.read(buffer)) != -1){
                    outputStream.write(buffer, 0, read);
                }
            }

            outputStream.flush();
            inputStream.close();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (uri != null) {
                cr.delete(uri, null, null);
            }
        }
    }


}
