/*
 * Holds the app's single transport and opens it as TCP or USB accessory (AOA) on request. It also
 * closes it when asked or when the AOA transport reports a lost connection. Only one transport
 * exists at a time. open does nothing while one is present, so switching type needs close first.
 * An AOA transport is built with whatever accessory setAccessory stored last, or null if it was
 * never called.
 */
package app.connection;

import android.content.Context;
import android.hardware.usb.UsbAccessory;

import aoa.ConnectionListener;

import app.tcp.TcpTransport;
import app.usb.AoaTransport;

public class LinkManager implements ConnectionListener {

    /**
     * 单例实例，确保全局唯一的LinkManager
     */
    private static LinkManager INSTANCE = new LinkManager();

    /**
     * 当前的传输层实例，用于处理数据传输
     */
    private Transport transport;

    /**
     * 当前连接的USB配件，仅在USB连接时使用
     */
    private UsbAccessory accessory;

    /**
     * 标记是否正在关闭连接，防止并发关闭操作
     */
    private boolean closing;

    /**
     * 打开一个连接
     *
     * @param context     应用或Activity的Context，用于创建传输实例
     * @param connectType 连接类型（Tcp或Aoa），指定使用哪种类型的传输
     */
    public void open(Context context, ConnectType connectType) {
        // Both cases leave an existing transport untouched, whatever its type.
        switch (connectType) {
            case Tcp:
                // 如果传输实例为空，创建一个新的TCP传输实例
                if (transport == null) {
                    transport = new TcpTransport(context);
                }
                break;
            case Aoa:
                // 如果传输实例为空，创建一个新的USB AOA传输实例
                if (transport == null) {
                    // Passing this as the listener routes the transport's lost-connection events
                    // to onConnectionLost, which closes it.
                    transport = new AoaTransport(context, accessory, this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 关闭当前连接和释放资源
     * 将相关引用设置为null，确保资源被垃圾回收
     */
    public void close() {
        // 如果传输实例为空，不做处理
        Transport current = transport;
        if (current != null) {
            // 同步块，确保线程安全地关闭连接
            synchronized (current) {
                // The lock is reentrant, so if transport.close() leads back into close() on the
                // same thread, this flag makes the inner call return early.
                if (closing) {
                    return;
                }
                closing = true;
                // Rechecked under the lock because another thread may have closed and cleared the
                // transport while this one waited.
                if (transport != null) {
                    // 关闭传输层资源
                    transport.close();
                    // 将传输实例引用置为null，释放资源
                    transport = null;
                }
                // Cleared so that a transport opened later can be closed again.
                closing = false;
            }
        }
    }

    /**
     * 获取LinkManager的单例实例
     * 确保整个应用程序内只有一个LinkManager实例
     *
     * @return LinkManager的唯一实例
     */
    public static LinkManager getInstance() {
        return INSTANCE;
    }

    /**
     * 当连接丢失时调用的回调方法
     * 调用close方法来关闭和释放连接资源
     *
     * @param i 连接状态码
     */
    @Override
    public void onConnectionLost(int i) {
        // 当连接丢失时，关闭并释放与连接相关的资源
        close();
    }


    /**
     * 设置USB附件对象，供后续创建AOA传输实例时使用。
     *
     * @param accessory USB附件对象
     */
    public void setAccessory(UsbAccessory accessory) {
        // Only the next AOA open that finds no transport uses this value.
        this.accessory = accessory;
    }
}
