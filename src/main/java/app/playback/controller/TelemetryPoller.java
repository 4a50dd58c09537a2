/*
 * Polls once a second and decodes incoming binary frames. setStateListener starts a Timer. On each
 * tick it reports the traffic counted since the last tick, fetches the frequency-point table while
 * none is held, and sends a status request. onStop cancels the timer and clears the table. onFrame
 * dispatches on a 16-bit frame type: status frames update shared state, and data frames are parsed
 * and given the frequency for their channel. Data frames go to the data listener at once and to
 * the state listener at most once per second.
 */
package app.playback.controller;

import android.annotation.SuppressLint;

import app.midaro.mission.ControlCommands;
import app.callback2.CmdResult;
import app.callback2.DataCallback;
import app.callback2.ResultCallback2;
import app.drone.command.GeneralCommands;
import app.events.FrameListener;
import app.util.BytesToHex;
import app.locale.AppConfig;
import app.model3.AckFrequencyPoint;
import app.model3.AR8020Message;
import app.model3.Ar8020LinkDeviceInfo;
import app.playback.view.SensorCommands;
import app.playback.view.StateListener;
import app.util.LogUtils;
import x8.control.base.BaseCommandPresenter;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class TelemetryPoller extends BaseCommandPresenter implements SensorCommands, FrameListener {

    private DataCallback listener;
    private StateListener callback;
    /**
     * Each frame type is parsed into a single reused instance, so a listener receives the same
     * object on every frame of that type. Data frames read the latest status frame's hop mode,
     * registers and band.
     */
    private final AR8020Message dataFrame = new AR8020Message();
    private final Ar8020LinkDeviceInfo statusFrame = new Ar8020LinkDeviceInfo();
    private Timer timer;
    private TrafficSampleTask pollTask;
    /**
     * Indexed by the data frame's channel. It is null until the query in onStart succeeds, and
     * null again after onStop.
     */
    private short[] frequencyPoints;
    /**
     * The frequency of the last data frame whose channel was in range, or 0 before any such frame.
     */
    private short lastFrequency;
    /**
     * Starts at 0, so the first data frame after a state listener is set is reported at once.
     */
    private long lastReportTime;

    public TelemetryPoller() {
        // Registers this instance with the base presenter's command listener registration when it
        // is created.
        registerCommandListener(this);
    }

    // Scales the 4-byte register value according to the band type and formats it with at most one decimal
    @SuppressLint("DefaultLocale")
    private String formatScaled(byte[] data, int type) {
        byte[] bb = new byte[4];
        System.arraycopy(data, 0, bb, 0, 4);
        // This byte order (3, 2, 1 from high to low) is used only for type 4. Types 1 and 2
        // rebuild the value from bytes 1, 2, 3 and add byte 0 as a signed number; type 4 adds byte
        // 0 unsigned.
        double value = (bb[3] & 0xFF) << 16 | (bb[2] & 0xFF) << 8 | bb[1] & 0xFF;
        double remainder = bb[0] & 0xFF;
        double scaled = 0.0D;
        double multiplier;
        if (type == 1) {
            value = (bb[1] & 0xFF) << 16 | (bb[2] & 0xFF) << 8 | bb[3] & 0xFF;
            // For example, type 1 with bytes {2,0,0,0} gives (0 + 2) * 26 * 0.75 = 39.0, which is
            // formatted as "39".
            scaled = (value / 16777216.0D + bb[0]) * 26.0D;
            multiplier = 0.75D;
            scaled *= multiplier;
        } else if (type == 2) {
            value = (bb[1] & 0xFF) << 16 | (bb[2] & 0xFF) << 8 | bb[3] & 0xFF;
            // For example, type 2 with bytes {1,0,0,0} gives 1 * 40 * 1.5 = 60.0, formatted as
            // "60".
            scaled = (value / 16777216.0D + bb[0]) * 40.0D;
            multiplier = 1.5D;
            scaled *= multiplier;
        } else if (type == 4) {
            // The factor 80 / 16 is 5, so bytes {16,0,0,0} give 80.0 and "80". Any other type
            // leaves scaled at 0 and returns "0".
            scaled = (value / 8388593.0D + remainder) * 80.0D / 16.0D;
        }
        scaled = new BigDecimal(scaled).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        // Splits the rounded value into a whole part and a tenth. For a negative value the tenth
        // is negative, so only the absolute whole part is printed: -2.5 gives -25, dec -2, frac
        // -5, and the output "2".
        int scaledInt = (int)(10.0D * scaled);
        int dec = scaledInt / 10;
        int frac = scaledInt % 10;
        if (frac > 0) {
            return String.format("%d.%d", Math.abs(dec), frac);
        }
        return String.format("%d", Math.abs(dec));
    }

    @Override
    public void onStart() {
        // The query runs only while no table is held, and the callback fills the table later. The
        // timer calls onStart on every tick, so a failed query is tried again one second later.
        if (frequencyPoints == null) {
            ControlCommands.getInstance().queryFrequencyPoints(new ResultCallback2() {
                @Override
                public void onResult(CmdResult result, Object response) {
                    if (result.getSuccess() && (response instanceof AckFrequencyPoint)) {
                        AckFrequencyPoint ackFrequencyPoint = (AckFrequencyPoint) response;
                        LogUtils.logDebug("ackFrequencyPoint:", ackFrequencyPoint.toString());
                        frequencyPoints = ackFrequencyPoint.getFrequencyPointArray();
                    }
                }
            });
        }
    }

    @Override
    public void onStop() {
        if (this.timer != null) {
            // Nulling the timer lets a later setStateListener start a new one, and clearing the
            // table makes the next onStart fetch it again. The data listener set by sendAck is
            // kept.
            this.timer.cancel();
        }
        if (this.pollTask != null) {
            this.pollTask.cancel();
        }
        this.timer = null;
        this.pollTask = null;
        this.callback = null;
        this.frequencyPoints = null;
    }

    @Override
    public void onFrame(byte[] data) {
        // Frames shorter than 4 bytes have no type field and are ignored.
        if (data.length < 4) {
            return;
        }
        // The type is little-endian in bytes 2 and 3; for example, byte 2 = 0x19 and byte 3 = 0x00
        // give 25.
        int type = ((data[3] & 0xFF) << 8) + (data[2] & 0xFF);
        switch (type) {
            case 25:
                this.statusFrame.parse(data);
                if (this.listener != null) {
                    this.listener.onData(this.statusFrame);
                }
                break;
            case 17:
            case 104:
                this.dataFrame.parse(data);
                if (this.listener != null) {
                    this.listener.onData(this.dataFrame);
                }
                short[] points = this.frequencyPoints;
                // The channel must be below the table length. With no table, or a channel out of
                // range, the frequency and sequence number keep their earlier values.
                if ((points != null) && (this.dataFrame.getItChannel() < points.length)) {
                    this.lastFrequency = points[this.dataFrame.getItChannel()];
                    Ar8020LinkDeviceInfo ar8020LinkDeviceInfo = this.statusFrame;
                    // In hop mode 1 the sequence number comes from the status frame's registers,
                    // scaled by its band. A result with a decimal point, or one above 32767, fails
                    // parseShort and leaves the sequence number unchanged. In any other mode the
                    // looked-up frequency is used.
                    if (ar8020LinkDeviceInfo.getItHopMode() == 1) {
                        String formatted = formatScaled(this.statusFrame.itRegs, ar8020LinkDeviceInfo.band);
                        try {
                            short seqNum = Short.parseShort(formatted);
                            this.dataFrame.setSequenceNumber(seqNum);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        this.dataFrame.setSequenceNumber(this.lastFrequency);
                    }
                }
                // The field is read once into a local, so an onStop that nulls it between the
                // check and the call cannot cause a null dereference.
                StateListener currentCallback = this.callback;
                // Throttle: after a report at time t, a frame at t+400 ms is not reported, while a
                // frame at t+1100 ms is.
                if (currentCallback != null && System.currentTimeMillis() - this.lastReportTime >= 1000L) {
                    currentCallback.onResult(this.dataFrame);
                    this.lastReportTime = System.currentTimeMillis();
                }
                break;
            case 77:
                String.format("%02X ", data[13]);
                String logMsg = "ar1002";
                // Type 77 frames are only logged as a hex dump of the whole frame.
                String logValue = "寄存器：" + BytesToHex.toHex(data);
                LogUtils.logVerbose(logMsg, logValue);
        }

    }

    @Override
    public void setStateListener(StateListener stateCallback)
    {
        // Acts only while no timer runs, so a second call before onStop keeps the first listener.
        // The first tick runs immediately (delay 0), then every 1000 ms.
        if (this.timer == null)
        {
            this.callback = stateCallback;
            this.timer = new Timer();
            this.pollTask = new TrafficSampleTask();
            this.timer.schedule(this.pollTask, 0L, 1000L);
        }
    }

    public void requestStatus(DataCallback callback) {
        sendCommand(new GeneralCommands().buildEmptyCommand());
    }

    @Override
    public short[] readSamples() {
        return this.frequencyPoints;
    }

    @Override
    public void sendIntCommand(int value, DataCallback callback) {
        sendCommand(new GeneralCommands().buildFrequencyCommand(value));
    }

    @Override
    public void sendAck(DataCallback callback) {
        // Stores the listener that receives every parsed status and data frame; onStop does not
        // clear it.
        this.listener = callback;
    }

    @Override
    public void sendByteCommand(byte value, DataCallback callback) {
        sendCommand(new GeneralCommands().buildModeCommand(value));
    }

    @Override
    public short readStatus() {
        // Returns the frequency of the last data frame whose channel was in range, or 0 before
        // any.
        return this.lastFrequency;
    }

    @Override
    public void sendFlagCommand(byte value, DataCallback callback) {
        sendCommand(new GeneralCommands().buildToggleCommand(value));
    }

    private class TrafficSampleTask extends TimerTask {
        @Override
        public void run() {
            // A paused tick skips everything, including the counter reset. Bytes keep adding up
            // and are all reported on the next unpaused tick.
            if (AppConfig.paused) {
                return;
            }
            // getAndSet reads the counter and zeroes it in one call. Bytes * 8 / 1024 gives
            // kilobits per tick, so 256000 bytes report 2000. Counts above 268435455 bytes
            // overflow the int multiplication.
            int trafficKB = AppConfig.trafficBytes.getAndSet(0) * 8 / 1024;
            StateListener currentCallback = callback;
            if (currentCallback != null) {
                currentCallback.onState(trafficKB);
            }
            // Each tick also retries the table fetch and sends a status request.
            onStart();
            requestStatus(null);
        }
    }
}
