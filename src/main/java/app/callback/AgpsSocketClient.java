/*
 * Sends one text request over a TCP socket and collects the reply bytes. connect must succeed
 * before request is called. request writes the string, then reads until the server ends the
 * stream, and reports the outcome as a status code in Response2. A failed connect or write, or a
 * read error, closes the socket; a read timeout leaves it open so the caller can send again on the
 * same connection.
 */
package app.callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

import com.briritor.host.HostConstants;

/**
 * 通过 socket 获取 agps 数据
 */
public class AgpsSocketClient {
    private Socket socket;
    private OutputStream output;
    private InputStream input;

    private String host = HostConstants.AGPS_HOST;
    private int port = 46434;

    /**
     * 读取服务器的返回信息
     */
    private int readTimeout = 5000;
    /**
     * 连接服务器的耗时
     */
    private int connectTimeout = 10000;

    /**
     * Returns false and closes the connection on any write error, so a later request on this
     * client needs a new connect.
     */
    private boolean write(byte[] bytes) {
        try {
            output.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        close();
        return false;
    }

    private boolean writeString(String str) {
        if (str == null) {
            return false;
        }

        byte[] bytes = str.getBytes(Charset.defaultCharset());
        return write(bytes);
    }

    /**
     * 关闭和服务器的连接
     */
    public void close() {
        // Each resource is closed in its own try, so a failure on the output stream does not leave
        // the input stream or socket open.
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接服务器
     */
    public boolean connect() {
        InetSocketAddress socketAddress = new InetSocketAddress(host, port);
        socket = new Socket();
        try {
            socket.connect(socketAddress, connectTimeout);
            // Every later read blocks at most readTimeout ms before throwing
            // SocketTimeoutException.
            socket.setSoTimeout(readTimeout);

            output = socket.getOutputStream();
            input = socket.getInputStream();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        close();
        return false;
    }

    /**
     * 发送请求，如果返回 -1 则表示请求出错
     */
    public Response2 request(String str) {
        Response2 response2 = new Response2();
        if (!writeString(str)) {
            response2.status = -1;
            return response2;
        }

        byte[] bytes = new byte[1024];
        int len;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            // Reads chunks of up to 1024 bytes until read returns -1, meaning the server closed
            // its side; a 2500-byte reply needs at least three reads, for example 1024, 1024 and
            // 452.
            while ((len = input.read(bytes)) != -1) {
                outputStream.write(bytes, 0, len);
            }

            response2.status = 1;
            response2.data = outputStream.toByteArray();
            close();
            return response2;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            response2.status = 0;
            return response2;
        } catch (IOException e) {
            e.printStackTrace();
            response2.status = -1;
            close();
        }
        return response2;
    }

    /**
     * data is set only when status is 1.
     */
    class Response2 {
        /**
         * 0表示超时  1表示成功  -1表示完全失败
         */
        int status;
        byte[] data;
    }
}
