/*
 * Runs a two-way packet link over a USB accessory, or over any descriptor passed to open, using
 * three threads. A read thread copies each chunk it reads and posts it to a looper thread. On that
 * thread, dispatchPacket splits the chunk into frames with the two decoders and hands payloads to
 * the PacketListener under numeric channel codes. Outgoing CommandResults go through enqueue into
 * a blocking queue drained by a write thread, which registers some of them with FmLinkWorker or
 * MediaWorker before writing; firmware upload data skips the queue. Calls run as constructor (or
 * open), then start, then stop, and the running flag gates all three threads.
 */
package aoa;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;

import app.checksum.HexUtils;
import app.events.EventHub;
import app.events.SessionManager;
import app.locale.AppConfig;
import app.util.LogUtils;

import com.briritor.host.CmdLogBack;

import ioutils.IoUtils;

import app.connection.BaseConnection;
import app.connection.CommandResult;
import app.connection.PacketListener;

import channel.Handler2;
import channel.Pusher;
import channel.Receiver;
import channel.Sender;

import worker.FmLinkWorker;
import worker.MediaWorker;

import protocol.frame.CommandFrame;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Serves as its own Sender, Receiver, Handler2 and Pusher: start() attaches it to the listener and
 * passes it to both workers.
 */
public class AoaConnection extends BaseConnection implements Sender, Receiver, Handler2, Pusher {

    private final String  TAG = "AOAConnect";
    /**
     * Both workers are null until start() and again after stop(); isMediaReady, isUploadReady and
     * sendFmLink return false while they are null.
     */
    private FmLinkWorker fmLinkWorker;
    private MediaWorker mediaWorker;
    /**
     * <usb_manager service, initialized in constructor>
     */
    private final UsbManager usbManager;
    /**
     * <File descriptor object, an Object represent a open usb accessory file>
     */
    private ParcelFileDescriptor accessoryDescriptor;
    /**
     * <send channel, data sent through this file stream object>
     */
    private FileOutputStream outputStream;
    /**
     * <receive channel, data received through this file stream object>
     */
    private FileInputStream inputStream;

    /**
     * <callback object, notified when the usb connection fails>
     */
    private final ConnectionListener callback;

    /**
     * <packet listener, receives the parsed packets>
     */
    private final PacketListener listener;

    /**
     * Looper thread that runs the posted dispatchPacket calls in posting order, so frame decoding
     * happens off the read thread; started in the constructor and quit by stop().
     */
    private final HandlerThread packetThread;
    private final Handler packetHandler;
    /**
     * <true if accessory opened otherwise false>
     */
    private boolean accessoryOpened;

    /**
     * <send channel blocking queue>
     */
    private final LinkedBlockingQueue<Object> sendQueue = new LinkedBlockingQueue<>();

    /**
     * <flag indicate whether read thread and write thread should exit or not>
     */
    private volatile boolean running = false;
    /**
     * <read thread>
     */
    private Thread readThread;
    /**
     * <write thread>
     */
    private Thread writeThread;
    /**
     * <monitor object>
     */
    private final Object writeLock;
    /**
     * 对上交交互包做拆包处理
     */
    private final PacketDecoder decoderOne = new PacketDecoder("Decoder1");
    /**
     * Decodes the frames nested inside outer type-3 frames; it is kept separate from decoderOne
     * because each decoder buffers partial frames between calls.
     */
    private final PacketDecoder decoderTwo = new PacketDecoder("Decoder2");

    /**
     * <byte array for usb file descriptor>
     */
    private final byte[] readBuffer = new byte[256 * 1024];

    /**
     * The accessory is opened only when one is given. The packet thread is started either way, so
     * stop() can always quit it. The read and write threads wait for start().
     */
    public AoaConnection(Context context, UsbAccessory accessory, PacketListener listener,
                         ConnectionListener callback) {
        this.writeLock = new Object();
        this.listener = listener;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.callback = callback;
        accessoryOpened = false;
        if (accessory != null) {
            openAccessory(accessory);
        }
        // 开启data-packet解析的子线程
        packetThread = new HandlerThread("packet_thread");
        packetThread.start();
        packetHandler = new Handler(packetThread.getLooper());
    }

    /**
     * Checks the queue and waits under the same lock that notifyWriter takes. Since enqueue adds
     * before notifying, a message added after the check can only notify once this thread is
     * waiting, so the wake-up is not lost. Running is checked too, so a stopped writer does not
     * wait.
     */
    private void waitForWrite() {
        synchronized (writeLock) {
            try {
                if (sendQueue.isEmpty() && running) {
                    writeLock.wait();
                }
            } catch (InterruptedException e) {
                // An interrupt from stop() lands here, and the write loop then exits because
                // running is already false.
                LogUtils.logDebug(TAG, "writeLock exception " + e.getMessage());
            }
        }
    }

    private void notifyWriter() {
        synchronized (writeLock) {
            writeLock.notify();
        }
    }


    /**
     * Closes the descriptor before the streams built on it and nulls each field, so the read loop
     * sees a null stream and sendData skips writing; the session is detached only for a link whose
     * probe write succeeded.
     */
    private void closeStreams() {
        if (accessoryDescriptor != null) {
            synchronized (accessoryDescriptor) {
                IoUtils.closeQuietly(accessoryDescriptor);// 关闭文件描述符
            }
            accessoryDescriptor = null;
        }

        if (inputStream != null) {
            synchronized (inputStream) {
                IoUtils.closeQuietly(inputStream);// 关闭数据流
            }
            inputStream = null;
        }

        if (outputStream != null) {
            synchronized (outputStream) {
                IoUtils.closeQuietly(outputStream);
            }
            outputStream = null;
        }
        if (accessoryOpened) {
            SessionManager.getInstance().detach();
        }
    }

    /**
     * A null descriptor leaves both streams null, so both threads started by start() return at
     * once.
     */
    private void openAccessory(UsbAccessory accessory) {
        open(usbManager.openAccessory(accessory));
    }

    /**
     * Takes the link's descriptor: the accessory's, or a socket's for the TCP transport.
     */
    public void open(ParcelFileDescriptor descriptor) {
        accessoryDescriptor = descriptor;
        if (accessoryDescriptor != null) {
            FileDescriptor fd = accessoryDescriptor.getFileDescriptor();
            inputStream = new FileInputStream(fd);
            outputStream = new FileOutputStream(fd);
            try {
                // 写入一个字节，成功即视为已打开
                outputStream.write(0);
                accessoryOpened = true;
            } catch (IOException e) {
                LogUtils.logVerbose(TAG, "openUsbAccessory  IOException : " + e.getMessage());
                accessoryOpened = false;
                // A failed probe reports code 1 to the callback at once, the same code the read
                // thread uses for a lost link.
                callback.onConnectionLost(1);
            }
        } else {
            LogUtils.logVerbose(TAG, "usbManager.openAccessory return null");
        }
    }


    /**
     * Must follow a successful open: each thread reads its stream field once at its start and
     * returns if it is null. The workers are built after the threads start, and the listener is
     * then attached to this connection.
     */
    public void start() {
        running = true;
        readThread = new ReadThread();
        readThread.setPriority(Thread.MAX_PRIORITY);
        readThread.start();
        writeThread = new WriteThread();
        writeThread.start();

        fmLinkWorker = new FmLinkWorker(this);
        listener.attachSender(this);
        listener.attachReceiver(this);
        listener.attachHandler(this);
        mediaWorker = new MediaWorker(this);

        fmLinkWorker.start();
        mediaWorker.start();
    }

    @Override
    public void sendMessage(int tag, int key, CommandResult commandResult) {
        // Uses the progress callback carried by the result when there is one; otherwise EventHub
        // reports progress without a callback.
        if (commandResult.getProgressCallback() == null) {
            EventHub.getInstance().onTargetProgress(tag, key, commandResult);
        } else {
            EventHub.getInstance().sendTargetProgress(tag, key, commandResult, commandResult.getProgressCallback());
        }
    }

    @Override
    public boolean isMediaReady(int key) {
        if (mediaWorker == null) {
            return false;
        }
        return mediaWorker.isMediaReady(key);
    }

    @Override
    public boolean sendFmLink(int tag, int key, int token, CommandFrame commandFrame) {
        if (fmLinkWorker == null) {
            return false;
        }
        return fmLinkWorker.handleFrame(tag, key, token, commandFrame);
    }

    @Override
    public boolean isUploadReady(int key) {
        if (mediaWorker == null) {
            return false;
        }
        return mediaWorker.isUploadReady(key);
    }

    @Override
    public void enqueue(CommandResult message) {
        // Firmware upload data is written on the caller's thread, so it is never registered with a
        // worker and never waits behind queued messages.
        if (message.getPacketType() == PacketType.FwUploadData) {
            // 固件上传数据直接发送，不进入队列
            sendData(message);
        } else {
            // Adding before notifying is what keeps a waiting writer from missing this message.
            sendQueue.add(message);
            notifyWriter();
        }
    }
    /**
     * Reads until running is cleared or the stream fails; a read of -1 is turned into an
     * IOException, so end of stream is handled like any other read error.
     */
    class ReadThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Returns at once when no descriptor was opened.
            if (inputStream == null) {
                return;
            }
            try {
                int numberBytes = 0;
                while (running) {
                    // Copied to a local because closeStreams can null the field from another
                    // thread; a null stream means the link was closed, so the loop polls every 100
                    // ms until running drops.
                    FileInputStream in = inputStream;
                    if (in != null) {
                        numberBytes = in.read(readBuffer);
                        if (numberBytes < 0) {
                            throw new IOException("end of stream");
                        }
                    } else {
                        numberBytes = 0;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (numberBytes > 0) {
                        // readBuffer is reused by the next read before the packet thread runs, so
                        // only the bytes read are copied: a 1500-byte read posts a fresh 1500-byte
                        // array.
                        byte[] bytes = new byte[numberBytes];
                        System.arraycopy(readBuffer, 0, bytes, 0, numberBytes);
                        packetHandler.post(()-> dispatchBytes(bytes));
                    }
                }
            } catch (IOException e) {
                // Drops any partial outer frame. Connection loss is reported only while running,
                // so the IOException caused by stop() closing the streams stays silent.
                decoderOne.reset();
                LogUtils.logVerbose(TAG, "usb read IOException:" + e);
                if (running) {
                    callback.onConnectionLost(1);
                }
            }
        }
        private void dispatchBytes(byte[] bytes) {
            dispatchPacket(bytes);
        }
    }

    /**
     * Drains the queue one message at a time and waits on writeLock when it is empty.
     */
    class WriteThread extends Thread {

        @Override
        public void run() {
            super.run();
            if (outputStream == null) {
                return;
            }

            try {
                while (running) {
                    if (!sendQueue.isEmpty()) {
                        CommandResult commandResult = (CommandResult) sendQueue.poll();
                        if (commandResult != null) {
                            // The send time is set before the message is handed to a worker, so a
                            // registered message already carries it.
                            commandResult.setSendTime(SystemClock.uptimeMillis());
                            // Only FmLink4 messages that need a response, and every MediaDownData
                            // message, are registered as pending; this happens before their bytes
                            // go out, and other types are just written.
                            switch (commandResult.getPacketType()) {
                                case FmLink4:
                                    if (commandResult.needsResponse()) {
                                        fmLinkWorker.addPending(commandResult);
                                    }
                                    break;
                                case MediaDownData:
                                    mediaWorker.addPending(commandResult);
                                    break;
                            }
                        }
                        sendData(commandResult);
                    } else {
                        waitForWrite();
                    }
                }
            } catch (Exception e) {
                // Any exception ends the writer thread for good; sendData catches its own write
                // errors, so only failures outside it reach here.
                LogUtils.logVerbose(TAG, "usb write exception:" + e);
            }
        }
    }
    /**
     * <stop read and write thread, close file descriptor and streams>
     */
    public void stop() {
        // Running is cleared before the streams close, so the read thread's resulting IOException
        // reports nothing. The writer is notified afterwards, so it wakes, sees running false and
        // exits.
        running = false;
        closeStreams();
        notifyWriter();
        if (readThread != null) {
            readThread.interrupt();
            readThread = null;
        }
        if (writeThread != null) {
            writeThread.interrupt();
            writeThread = null;
        }
        if (fmLinkWorker != null) {
            fmLinkWorker.shutdown();
            fmLinkWorker = null;
        }
        if (mediaWorker != null) {
            mediaWorker.shutdown();
            mediaWorker = null;
        }
        if (packetThread != null) {
            // Queued dispatches are dropped before the looper quits, so bytes already read but not
            // yet decoded are discarded.
            packetHandler.removeCallbacksAndMessages(null);
            packetThread.quit();
        }
    }

    /**
     * Runs on the packet thread. Outer types map to listener codes: 2 as 2, 0 and 1 as 0, 6 as 6,
     * 7 as 7, 8 as 8. Type 3 carries inner frames whose types 2 and 7 are forwarded the same way,
     * type 5 is routed by its command code, type 12 is only logged, and other types are dropped.
     * Only type 2 is still delivered after running is cleared.
     */
    private void dispatchPacket(byte[] bytes) {
        ArrayList<PacketDecoder.Packet> packets = decoderOne.decode(bytes);
        for (PacketDecoder.Packet packet : packets) {
            if (3 == packet.getType()) {
                // The same decoderTwo instance buffers across outer frames, so an inner frame
                // split over two type-3 payloads is still joined.
                ArrayList<PacketDecoder.Packet> cmds = decoderTwo.decode(packet.getPayload());
                for (PacketDecoder.Packet cmd: cmds) {
                    if (2 == cmd.getType()) {
                        if (listener != null) {
                            listener.onPacket(cmd.getPayload(), 2);
                        }
                    } else if (7 == cmd.getType()) {
                        if (listener != null && running) {
                            listener.onPacket(cmd.getPayload(), 7);
                        }
                    }
                }
            } else if (2 == packet.getType()) {
                if (listener != null) {
                    listener.onPacket(packet.getPayload(), 2);
                }
            } else if (5 == packet.getType()) {
                byte[] payLoad = packet.getPayload();
                byte[] cmd = payLoad;
                // Payloads shorter than 4 bytes have no command code and are skipped.
                if (cmd == null || cmd.length < 4) {
                    continue;
                }
                // 第2、3字节为小端序的命令码
                int commandCode = ((cmd[3] & 0xff) << 8) + (cmd[2] & 0xff);
                if (listener != null && running) {
                    switch (commandCode) {
                        case 0x01:
                            listener.onPacket(payLoad, 6);
                            break;
                        case 0x11:
                        case 0x19:
                            listener.onPacket(payLoad, 4377);
                            break;
                    }
                }
            } else if (packet.getType() == 0) {
                if (listener != null && running) {
                    listener.onPacket(packet.getPayload(), 0);
                }
            } else if (1 == packet.getType()) {
                if (listener != null && running) {
                    listener.onPacket(packet.getPayload(), 0);
                }
            } else if (6 == packet.getType()) {
                if (listener != null && running) {
                    listener.onPacket(packet.getPayload(), 6);
                }
            } else if (8 == packet.getType()) {
                LogUtils.logVerbose("mega", "上传音频文件应答：" + HexUtils.toHexString(packet.getPayload()));
                if (listener != null && running) {
                    listener.onPacket(packet.getPayload(), 8);
                }
            } else if (7 == packet.getType()) {
                if (listener != null && running) {
                    listener.onPacket(packet.getPayload(), 7);
                }
            } else if (12 == packet.getType()) {
                LogUtils.logVerbose("AOA", "X8HR 中继本地数据");
            }
        }
    }

    /**
     * Writes only while running with an open stream, and null or empty payloads are skipped.
     * Exceptions are logged and swallowed, so callers never learn of a failed write. Synchronized,
     * so firmware upload data written on the caller's thread cannot interleave with the writer's.
     */
    private synchronized void sendData(CommandResult commandResult) {
        try {
            if (outputStream != null && running) {
                CmdLogBack.getInstance().writeLog(commandResult.getBytes(), true);
                if (outputStream != null && commandResult.getBytes() != null && commandResult.getBytes().length > 0) {
                    // SE2地面端数据帧对齐4倍数
                    if (AppConfig.deviceType == AppConfig.DeviceType.X8SE2022) {
                        byte[] write = commandResult.getBytes();
                        if (write.length % 4 != 0) {
                            // Pads with the zero bytes of the freshly allocated ByteBuffer up to
                            // the next multiple of 4: a 10-byte frame gets 2 bytes and is written
                            // as 12, while a length already divisible by 4 is written as is.
                            int padding = 4 - (write.length % 4);
                            ByteBuffer par = ByteBuffer.allocate(write.length + padding);
                            par.put(write, 0, write.length);
                            write = par.array();
                        }
                        outputStream.write(write, 0, write.length);
                        // This device type pauses 1 ms after every write; the method lock is held
                        // during the pause, so any other sender waits as well.
                        Thread.sleep(1);
                    } else {
                        outputStream.write(commandResult.getBytes(), 0, commandResult.getBytes().length);
                    }
                }
            }
        }  catch (Exception e){
            LogUtils.logVerbose(TAG,"usb sendData exception:" +  e);
        }
    }

    @Override
    public void sendDirect(CommandResult commandResult) {
        sendData(commandResult);
    }

    /**
     * Set only by a successful probe write in open().
     */
    public boolean isAccessoryOpened() {
        return accessoryOpened;
    }
}
