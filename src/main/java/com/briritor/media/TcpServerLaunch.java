/*
 * Runs a blocking accept loop on port 54321 in its own thread, starting a TcpServer thread for
 * each client and posting "start" to a static Handler, which appends messages to a shared log
 * shown in a TextView.
 */
package com.briritor.media;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * TCP 服务器启动类，用于启动 TCP 服务器并监听客户端连接。
 * <p>
 * 此类继承自 Thread，并在新的线程中运行 TCP 服务器，用于处理客户端连接。
 * </p>
 */
public class TcpServerLaunch extends Thread {

    /**
     * Emptied once longer than 300 characters, before the next append, so 301 characters followed
     * by "start" leaves just "start".
     */
    static StringBuffer logBuffer = new StringBuffer();
    private static TextView logView;

    /**
     * 构造函数
     *
     * @param projectLog 用于显示日志的 TextView 组件
     */
    public TcpServerLaunch(TextView projectLog) {
        logView=projectLog;
    }

    /**
     * 主要逻辑方法，用于启动 TCP 服务器并监听客户端连接。
     */
    public void main() {
        ServerSocket serverSocket;
        try {
            // A failure to bind or accept falls to the catch, ending the loop and this thread.
            serverSocket = new ServerSocket(54321);
            while (true) {
                Socket client = serverSocket.accept();
                // msg.obj must be a String, because handleMessage casts it.
                mHandler.obtainMessage(0, "start").sendToTarget();
                TcpServer trThread = new TcpServer(client);
                trThread.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        main();
    }

    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that initialises
     * this class; setText needs that to be the UI thread.
     */
    public static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (logBuffer.length() > 300) {
                logBuffer.delete(0, logBuffer.length());
            }
            logBuffer.append((String) msg.obj);
            // Writes to the TextView passed to the most recent constructor, since logView is
            // static.
            logView.setText(logBuffer.toString());
        }
    };
}
