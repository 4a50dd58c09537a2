/*
 * Drives a remote-controller firmware upgrade as a chain of requests and acks, and streams the
 * firmware file in 400-byte blocks. startUpgrade starts a worker HandlerThread and a one-second
 * watchdog timer, then queues the first request. Each ack of classify 0x10 reaches
 * onCommandCompleted, which calls handleStep to send the next command or queue the next block on
 * the worker. Progress goes through sendProgress to a main-looper handler that calls the listener,
 * and every report resets the watchdog count. state, timeoutTicks and firmwareFile are shared by
 * the worker thread, the timer thread and the ack path.
 */
package app.playback.controller;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import app.drone.command.RcUpgradeCommands;
import app.model3.AckRcUpgradeData;
import app.model3.AckSimpleB;
import app.util.LogUtils;
import app.util.PathUtils;
import app.connection.CommandResult;
import app.message.MessageBase;
import app.firmware.FirmwareInfo;
import x8.control.base.BaseCommandPresenter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;

public class RcUpgradePresenter extends BaseCommandPresenter {
    private Timer timer;
    private HandlerThread rcThread;
    private Handler rcHandler;
    private UpgradeProgressListener listener;
    private FirmwareInfo firmwareFile;
    private int timeoutTicks;
    /**
     * Holds the last reported progress. Step 1 sets 1, blocks cover 2 to progressBase-4, and
     * verify, check, end and done use progressBase-3 up to progressBase.
     */
    private int state;
    private final int messageUpdateProgress = 200;
    private final int messageInitRequest = 130;
    private final int messageSendBlock = 110;
    private final int messageNextRequest = 100;
    /**
     * This is the top of the progress scale; with the default of 100, the last four steps report
     * 97, 98, 99 and 100.
     */
    private int progressBase = 100;
    private final RcUpgradeCommands commands;
    /**
     * Reused for every block read, so reads happen one at a time on the worker thread.
     */
    private final byte[] blockBuffer = new byte[400];

    public RcUpgradePresenter() {
        unregisterAllListeners();
        commands = new RcUpgradeCommands(this, null);
        timer = new Timer();
    }

    private void handleStep(boolean pass, int step, int param) {
        // Acks that arrive before startUpgrade has created the worker handler are ignored.
        if (rcHandler == null) {
            return;
        }
        // Any failed step marks the result as "1", jumps progress to the top and reports step code
        // 3; with progressBase at 100, sendProgress also cancels the timer.
        if (!pass) {
            firmwareFile.setUpdateResult("1");
            state = progressBase;
            sendProgress(state, 3, firmwareFile);
            return;
        }
        switch (step) {
            case 0:
                state = 0;
                sendCommand2(commands.buildInitRequest());
                break;
            // After the request ack, waits 2000 ms on the worker before asking for the next
            // request.
            case 1:
                state = 1;
                sendProgress(1, 1, firmwareFile);
                rcHandler.sendEmptyMessageDelayed(messageNextRequest, 2000);
                break;
            case 2:
                // Block sends are queued to the worker thread so the file is read there; param is
                // the sequence number the device reported.
                Message msg = rcHandler.obtainMessage();
                msg.what = messageSendBlock;
                msg.arg1 = param;
                msg.sendToTarget();
                break;
            case 3:
                state = progressBase - 3;
                sendProgress(state, 1, firmwareFile);
                sendCommand2(commands.buildVerify());
                break;
            case 4:
                state = progressBase - 2;
                sendProgress(state, 1, firmwareFile);
                sendCommand2(commands.buildCheck());
                break;
            case 5:
                if (timer != null) {
                    // A cancelled java.util.Timer accepts no new tasks, so startUpgrade creates a new
                    // timer for each upgrade.
                    timer.cancel();
                }
                firmwareFile.setUpdateResult("0");
                state = progressBase - 1;
                sendProgress(state, 1, firmwareFile);
                sendCommand2(commands.buildEnd());
                // Finishes right away, without waiting for an ack to the end command.
                handleStep(true, 6, 0);
                break;
            case 6:
                state = progressBase;
                sendProgress(state, 2, firmwareFile);
                break;
        }


    }

    private final Handler.Callback workCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case messageInitRequest:
                    sendInitRequest();
                    break;
                case messageSendBlock:
                    sendFirmwareBlock(msg.arg1);
                    break;
                case messageNextRequest:
                    sendCommand2(commands.buildNextRequest());
                    break;
            }
            return false;
        }
    };

    @WorkerThread
    private void sendFirmwareBlock(int seq) {
        if (firmwareFile == null) {
            return;
        }
        final int byteLen = 400;
        int blockCount;
        int paddedLen;
        File file = new File(PathUtils.resolvePath(firmwareFile.getDescription()));
        if (file.isFile() && file.exists()) {
            RandomAccessFile rf = null;
            try {
                int blockLen = byteLen;
                // A 1000-byte file gives ceil(1000/400) = 3 blocks: two of 400 bytes and one of
                // 200.
                blockCount = (int) Math.ceil(file.length() / (double) blockLen);
                // Maps the sequence onto the range 2 to progressBase-4: with 10 blocks and a base
                // of 100, seq 5 gives 2 + 94*5/10 = 49.
                state = 2 + ((progressBase - 6) * seq) / blockCount;
                sendProgress(state, 1, firmwareFile);
                if (seq < blockCount) {
                    rf = new RandomAccessFile(file, "r");
                    rf.seek(blockLen * seq);
                    int readSize = rf.read(blockBuffer);
                    // pad the block length up to a multiple of 16 bytes
                    paddedLen = (int) Math.ceil(readSize / 16.0) * 16;
                    // A 200-byte last block is sent as 208 bytes, its last 8 bytes zero.
                    byte[] sendByte = new byte[paddedLen];
                    System.arraycopy(blockBuffer, 0, sendByte, 0, readSize);
                    // The sent sequence is seq + 1, so blocks are numbered from 1 in the command.
                    sendCommand2(commands.buildFirmwareBlock(seq + 1, sendByte, paddedLen));
                    LogUtils.logVerbose("rcupgrade", "send rc firm data len:" + paddedLen + " totalblock=" + blockCount);
                } else {
                    // Once seq reaches the block count, the whole file has been sent and the
                    // verify step starts.
                    handleStep(true, 3, seq);
                }
            } catch (IOException e) {
                // A read failure is only logged, with no progress or failure report, so only the
                // watchdog ends the upgrade.
                LogUtils.logError("rcupgrade", "rc发送数据失败", e);
            } finally {
                try {
                    if (null != rf) {
                        rf.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void sendProgress(int progress, int step, FirmwareInfo firmwareFile) {
        // Reaching exactly 100 stops the watchdog, for both success and failure reports.
        if (progress == 100) {
            if (timer != null) {
                timer.cancel();
            }
        }
        // Every report resets the watchdog count, so the timeout measures seconds since the last
        // progress, not since the start.
        timeoutTicks = 0;
        Message message = uiHandler.obtainMessage();
        message.what = messageUpdateProgress;
        message.arg1 = progress;
        message.arg2 = step;
        message.obj = firmwareFile;
        message.sendToTarget();
    }


    public void startUpgrade(FirmwareInfo info) {
        this.firmwareFile = info;
        if (firmwareFile == null) {
            return;
        }
        // The worker thread is created once and reused by later calls to startUpgrade.
        if (rcThread == null) {
            rcThread = new HandlerThread("rc_upgrade");
            rcThread.start();
            rcHandler = new Handler(rcThread.getLooper(), workCallback);
        }
        // Init is queued on the worker before the timer is replaced.
        if (rcHandler != null) {
            rcHandler.sendEmptyMessage(messageInitRequest);
        }

        // reports a timeout once more than 20 ticks pass without progress
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                timeoutTicks++;
                // Ticks run once per second after a one-second delay, so 21 seconds without any
                // progress report trigger a final report of 100 with step code 3, and that report
                // cancels the timer.
                if (timeoutTicks > 20) {
                    LogUtils.logVerbose("RcUpdatePresenter", "遥控固件升级超时了");
                    sendProgress(100, 3, info);
                }
            }
        };

        // Any watchdog left from an earlier upgrade is stopped before the new one is scheduled.
        timer.cancel();
        timer = new Timer();
        timer.schedule(timerTask, 1000, 1000);
    }

    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case messageUpdateProgress:
                    if (listener != null) {
                        // Runs on the main looper, so the listener is always called on the main
                        // thread.
                        listener.onProgress(msg.arg1, msg.arg2, (FirmwareInfo) msg.obj);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCommandCompleted(boolean pass, int classify, int type, MessageBase messageBase, CommandResult errorInfo) {
        if (classify == 0x10) {
            // A failed result for any of the five step types aborts the upgrade; other failures in
            // this class are ignored.
            if (!pass) {
                if (type == 0xC3 || type == 0xC5 || type == 0xC6 || type == 0xC7 || type == 0xC8) {
                    handleStep(false, 0, 0);
                }
                return;
            }
            if (type == 0xC3) {
                AckSimpleB ack = (AckSimpleB) messageBase;
                LogUtils.logVerbose("rcupgrade", "请求升级:" + ack.toString());
                // An ack result of 0 means success; any other value takes the failure path in
                // handleStep.
                handleStep(ack.getResult() == 0, 1, 0);
            } else if (type == 0xC5) {
                AckSimpleB ack = (AckSimpleB) messageBase;
                LogUtils.logVerbose("rcupgrade", "初始化:" + ack.toString());
                handleStep(ack.getResult() == 0, 2, 0);
            } else if (type == 0xC6) {
                AckRcUpgradeData data = (AckRcUpgradeData) messageBase;
                LogUtils.logVerbose("rcupgrade", "返回序号:" + data.toString() + "  rpt=" + data.getResult());
                // The device's current sequence decides which block is sent next, so a repeated
                // sequence resends the same block.
                handleStep(messageBase.getResult() == 0, 2, data.getCurrentSeq());
            } else if (type == 0xC7) {
                AckSimpleB ack = (AckSimpleB) messageBase;
                LogUtils.logVerbose("rcupgrade", "检查结果:" + ack.toString());
                handleStep(messageBase.getResult() == 0, 4, 0);
            } else if (type == 0xC8) {
                AckSimpleB ack = (AckSimpleB) messageBase;
                LogUtils.logVerbose("rcupgrade", "结束:" + ack.toString());
                handleStep(messageBase.getResult() == 0, 5, 0);
            } else if (type == 0xC9) {
                AckSimpleB ack = (AckSimpleB) messageBase;
                LogUtils.logVerbose("rcupgrade", "重置:" + ack.toString());
            }
        }
    }

    private void sendInitRequest() {
        sendCommand2(commands.buildInitRequest());
    }

    public void setListener(UpgradeProgressListener listener) {
        this.listener = listener;
    }

    private void sendCommand2(CommandResult command) {
        sendCommand(command);
    }

    public interface UpgradeProgressListener {
        void onProgress(int progress, int state, FirmwareInfo firmwareFile);
    }

    @Override
    public void deliverPending(int classify, int type, MessageBase messageBase) {
        onCommandCompleted(true, classify, type, messageBase, null);
    }

    @Override
    public void deliverIncoming(int classify, int type, CommandResult command) {
        onCommandCompleted(false, classify, type, null, command);
    }

    @Override
    public void onNotify(int classify, int type, MessageBase messageBase) {
        onCommandCompleted(true, classify, type, messageBase, null);
    }
}
