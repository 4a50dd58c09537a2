/*
 * Opens a TCP connection to a fixed host and port, sends one request string and reads the whole
 * reply until the server ends the stream. connect must succeed before request, because request
 * writes to the output stream and reads from the input stream that connect sets. request returns
 * an AgpsResponse with status 1 and the collected bytes, 0 after a read timeout, or -1 after a
 * write or other I/O failure. The connection is closed on 1 and -1 but left open on 0.
 */
package app.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

public class AgpsClient {
    private Socket socket;
    private InputStream input;
    private OutputStream output;
    private String host = "agps.u-blox.com";
    private int port = 46434;
    /**
     * readTimeout applies to each blocking read through setSoTimeout, while connectTimeout bounds
     * only the connect call; both are in milliseconds.
     */
    private int readTimeout = 5000;
    private int connectTimeout = 10000;

    /**
     * 写入数据，失败时关闭连接
     * @param data
     * @return
     */
    private boolean writeBytes(byte[] data) {
        try {
            output.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            this.close();
            return false;
        }
    }

    /**
     * Encodes with the platform default charset; a null string counts as a failed send and does
     * not touch the stream.
     */
    private boolean sendString(String s) {
        if (s == null) return false;
        return writeBytes(s.getBytes(Charset.defaultCharset()));
    }

    /**
     * 关闭输出流、输入流和socket
     */
    public void close() {
        // Each close has its own try, so a failure closing one stream still lets the others close;
        // the fields are not reset to null.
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
     * 连接服务器的方法
     */
    public boolean connect() {
        InetSocketAddress remote = new InetSocketAddress(host, port);
        // A new Socket is made on each call; setting the read timeout after connecting makes every
        // later read throw SocketTimeoutException after readTimeout ms without data.
        socket = new Socket();
        try {
            socket.connect(remote, connectTimeout);
            socket.setSoTimeout(readTimeout);
            output = socket.getOutputStream();
            input = socket.getInputStream();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            this.close();
            return false;
        }
    }

    /**
     * 发送请求并读取到流结束；status 为 1 成功，0 读取超时，-1 出错
     * @param data
     * @return
     */
    public AgpsResponse request(String data) {
        AgpsResponse response = new AgpsResponse();
        if (!this.sendString(data)) {
            response.status = -1;
            return response;
        }
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
        int length;
        try {
            // Reads in 1024-byte pieces until read returns -1, that is, until the server ends the
            // stream; a 2500-byte reply takes at least three reads, all appended to bodyStream.
            while ((length = input.read(buffer)) != -1) {
                bodyStream.write(buffer, 0, length);
            }
            response.status = 1;
            response.data = bodyStream.toByteArray();
            this.close();
            return response;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            response.status = 0;
            return response;
        } catch (IOException e) {
            e.printStackTrace();
            response.status = -1;
            this.close();
        }
        return response;
    }

    /**
     * Non-static inner holder; data is set only when status is 1.
     */
    class AgpsResponse {
        int status;
        byte[] data;
    }
}
