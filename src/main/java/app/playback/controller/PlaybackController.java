package app.playback.controller;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.aircraft.ErrorCodeState;
import app.aircraft.RemoteControlState;
import app.model3.AckGetLowPowerOpt;
import app.model3.AckGetRcMode;
import app.model3.AutoFcErrCode;
import protocol.frame.CommandFrame;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import flightdata.AircraftLocation;
import flightdata.BatteryStatus;
import flightdata.CameraState;
import flightdata.ErrorState;
import flightdata.HomeLocation;
import flightdata.RemoteControlInfo;
import flightdata.SystemState;
import flow.FlightPlaybackListener;

/**
 * Plays a flight log back. load() reads the recorder's file (AppConfig): records of a type byte,
 * a 2-byte little-endian length and a message body ([group, msgId, version, rpt] then fields),
 * closed by a 12-byte trailer (-3, 1, 0, 0, flight seconds, mileage). Each flight-controller
 * heart (12/1) starts a new moment of dataMap; the moment holds the values recorded with it,
 * decoded into the flightdata types. step is the number of moments a second, from the trailer's
 * flight time (1 when it is unknown). Playing hands one moment to the listener every 1000/step
 * ms and reports the progress in seconds.
 */
public class PlaybackController {
    public enum PlayState {Payback, Stop}

    private static final int RECORD_STATE = 1;
    private static final int RECORD_SETTINGS = 5;
    private static final int RECORD_DEVICE = 6;

    public PlayState playState = PlayState.Payback;
    public int position;
    public int step = 1;
    public List<List<Object>> dataMap;

    private FlightPlaybackListener listener;
    private View loadingView;
    private int mode;
    private boolean stopped;
    private final RemoteControlState rcState = new RemoteControlState();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (dataMap == null || listener == null) {
                return;
            }
            if (position >= dataMap.size()) {
                playState = PlayState.Payback;
                listener.onPlaybackProgress(getTotal(), true);
                return;
            }
            if (mode == 1) {
                // After a seek: the latest value of each kind up to here, so the screen shows
                // this moment even where it recorded only some of them.
                mode = 0;
                Map<Class<?>, Object> latest = new LinkedHashMap<>();
                for (int i = 0; i <= position; i++) {
                    for (Object value : dataMap.get(i)) {
                        latest.remove(value.getClass());
                        latest.put(value.getClass(), value);
                    }
                }
                deliver(latest.values());
            } else {
                deliver(dataMap.get(position));
            }
            position++;
            listener.onPlaybackProgress(position / step, false);
            if (playState == PlayState.Stop && !stopped) {
                handler.postDelayed(this, 1000 / step);
            }
        }
    };

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    public void setListener(FlightPlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * 1 after a seek: the next moment shown carries the latest values up to it.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Reads the log off the main thread; the listener hears the total seconds when it is read.
     */
    public void load(final String path) {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<List<Object>> moments = new ArrayList<>();
                final int seconds = read(new File(path), moments);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dataMap = moments;
                        step = seconds > 0 ? Math.max(1, moments.size() / seconds) : 1;
                        position = 0;
                        if (listener != null) {
                            listener.onDataLoaded(getTotal(), seconds >= 0);
                        }
                    }
                });
            }
        }, "flight-log-reader").start();
    }

    /**
     * Shows the current moment, and goes on playing while the state is Stop (the stop icon shows).
     */
    public void startPlayback() {
        stopped = false;
        handler.removeCallbacks(tick);
        if (position == 0 && listener != null) {
            listener.onPlaybackReset();
        }
        handler.post(tick);
    }

    public void stopPlayback() {
        stopped = true;
        handler.removeCallbacks(tick);
    }

    /**
     * Lets playing go on after a seek.
     */
    public void resumePlayback() {
        stopped = false;
    }

    private int getTotal() {
        return dataMap == null ? 0 : (dataMap.size() + step - 1) / step;
    }

    private void deliver(Iterable<Object> values) {
        CameraState flightState = null;
        for (Object value : values) {
            if (value instanceof AircraftLocation) {
                listener.onFlightPoint((AircraftLocation) value);
            } else if (value instanceof HomeLocation) {
                listener.onTrackUpdate((HomeLocation) value);
            } else if (value instanceof BatteryStatus) {
                listener.onBatteryStatus((BatteryStatus) value);
            } else if (value instanceof CameraState) {
                flightState = (CameraState) value;
            } else if (value instanceof ErrorState) {
                listener.onAircraftState((ErrorState) value);
            } else if (value instanceof AutoFcErrCode) {
                ErrorCodeState codes = new ErrorCodeState();
                codes.update((AutoFcErrCode) value);
                listener.onErrorCodes(codes.getErrorCodes());
            } else if (value instanceof SystemState) {
                listener.onSystemState((SystemState) value);
            } else if (value instanceof RemoteControlInfo) {
                listener.onRemoteStatus((RemoteControlInfo) value);
            } else if (value instanceof AckGetRcMode) {
                listener.onRockerSetting((AckGetRcMode) value);
            } else if (value instanceof AckGetLowPowerOpt) {
                listener.onDeviceConfig((AckGetLowPowerOpt) value);
            }
        }
        // The flight state goes last, so its low-battery check sees this moment's battery.
        if (flightState != null) {
            listener.onFlightState(flightState, rcState);
        }
    }

    /**
     * Fills moments from the file and returns the trailer's flight seconds (0 without a
     * trailer, -1 when the file cannot be read). A record cut short ends the reading; what was
     * read before it stays.
     */
    static int read(File file, List<List<Object>> moments) {
        List<Object> moment = new ArrayList<>();
        try (InputStream in = new FileInputStream(file)) {
            DataInputStream data = new DataInputStream(in);
            while (true) {
                int type = data.read();
                if (type < 0) {
                    break;
                }
                if ((byte) type == -3) {
                    byte[] trailer = new byte[11];
                    data.readFully(trailer);
                    if (!moment.isEmpty()) {
                        moments.add(moment);
                    }
                    return ByteBuffer.wrap(trailer, 3, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                }
                int length = data.readUnsignedByte() | data.readUnsignedByte() << 8;
                byte[] message = new byte[length];
                data.readFully(message);
                if (message.length < 4) {
                    continue;
                }
                Object value;
                try {
                    value = decode(type, message);
                } catch (RuntimeException e) {
                    // A body shorter than its kind: not shown.
                    continue;
                }
                if (value instanceof CameraState && !moment.isEmpty()) {
                    moments.add(moment);
                    moment = new ArrayList<>();
                }
                if (value != null) {
                    moment.add(value);
                }
                if (value instanceof ErrorState) {
                    // The same report as the error list the main screen shows.
                    AutoFcErrCode codes = new AutoFcErrCode();
                    codes.decode(frame(message));
                    moment.add(codes);
                }
            }
        } catch (EOFException e) {
            // Cut off: keep what was read.
        } catch (IOException e) {
            return -1;
        }
        if (!moment.isEmpty()) {
            moments.add(moment);
        }
        return 0;
    }

    private static Object decode(int type, byte[] message) {
        int group = message[0] & 0xFF;
        int msgId = message[1] & 0xFF;
        if (type == RECORD_STATE && group == 12) {
            switch (msgId) {
                case 1:
                    return new CameraState(message);
                case 2:
                    return new AircraftLocation(message);
                case 3:
                    return new SystemState(message);
                case 4:
                    return new ErrorState(message);
                case 5:
                    return new BatteryStatus(message);
                case 6:
                    return new HomeLocation(message);
            }
        } else if (type == RECORD_SETTINGS && group == 11 && msgId == 2) {
            return new RemoteControlInfo(message);
        } else if (type == RECORD_SETTINGS && group == 11 && msgId == 18) {
            AckGetRcMode rcMode = new AckGetRcMode();
            rcMode.parseBody(frame(message));
            return rcMode;
        } else if (type == RECORD_DEVICE && group == 4 && msgId == 23) {
            AckGetLowPowerOpt lowPower = new AckGetLowPowerOpt();
            lowPower.parseBody(frame(message));
            return lowPower;
        }
        return null;
    }

    private static CommandFrame frame(byte[] message) {
        CommandFrame frame = new CommandFrame();
        frame.getBody().writeBytes(message);
        return frame;
    }
}
