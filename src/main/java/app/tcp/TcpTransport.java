/*
 * Opens the socket off the main thread and wraps it in an AoaConnection that routes payloads
 * through AoaTransport.Router. The connection is attached to the session only when it opens. close
 * may run before the socket exists, so the connect thread checks the closed flag after connecting.
 */
package app.tcp;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import aoa.AoaConnection;

import app.connection.LinkManager;
import app.connection.Transport;
import app.events.SessionManager;
import app.usb.AoaTransport;
import app.util.LogUtils;

import java.io.IOException;
import java.net.Socket;

/**
 * The same link as AoaTransport over a TCP socket. The peer is the setting drone.host:drone.port
 * (system properties, default 127.0.0.1:54321). The socket is opened on its own thread, as Android
 * allows no network on the main thread.
 */
public class TcpTransport implements Transport {

    private final AoaConnection connection;
    private volatile Socket socket;
    private volatile boolean closed;

    public TcpTransport(Context context) {
        connection = new AoaConnection(context, null, new AoaTransport.Router(), LinkManager.getInstance());
        new Thread(this::connect, "tcp_connect").start();
    }

    private void connect() {
        try {
            socket = new Socket(System.getProperty("drone.host", "127.0.0.1"), Integer.getInteger("drone.port", 54321));
            // close may run while the Socket constructor blocks, and then it finds socket null. In
            // that case the socket is closed here instead and is never opened as a connection.
            if (closed) {
                socket.close();
                return;
            }
            connection.open(ParcelFileDescriptor.fromSocket(socket));
            connection.start();
            if (connection.isAccessoryOpened()) {
                SessionManager.getInstance().attach(connection);
            }
        } catch (IOException e) {
            LogUtils.logVerbose("TcpTransport", "connect failed: " + e.getMessage());
            // A failed connect is passed to LinkManager as a lost connection with code 1.
            LinkManager.getInstance().onConnectionLost(1);
        }
    }

    @Override
    public void close() {
        closed = true;
        connection.stop();
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                LogUtils.logVerbose("TcpTransport", "close: " + e.getMessage());
            }
        }
    }
}
