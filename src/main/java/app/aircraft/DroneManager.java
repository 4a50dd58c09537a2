/*
 * Holds one shared state object per aircraft part and passes reports from EventHub on to typed
 * listener lists. The constructor registers the link's UpdateConnection and the private reports
 * listener with EventHub. Reports reach listeners only while sessionStarted is true, which
 * startSession and stopSession switch and release clears along with every list. Connect-state
 * changes are different: they are posted to the main looper whatever the session flag says. Remote
 * events, gimbal updates and pairing results are posted through post(), while the reports listener
 * calls its listeners directly on the thread that delivers the report.
 */
package app.aircraft;

import android.os.Handler;
import android.os.Looper;

import com.briritor.x8sdk.entity.ConectState;

import java.util.concurrent.CopyOnWriteArrayList;

import listener.CompassListener;
import listener.ComponentListener;
import listener.ConnectStateListener;
import listener.ConnectionListener;
import listener.ErrorListener;
import listener.FlightDataListener;
import listener.FlightStatusListener;
import listener.GimbalListener;
import listener.HomeLocationListener;
import listener.ParamListener;
import listener.SensorListener;
import listener.VideoListener;

import app.connection.CommandResult;
import app.events.EventHub;
import app.listener.TargetListener;
import app.message.MessageBase;
import app.model3.AckAutoHomeInfo;
import app.model3.AckGetSignalQuality;
import app.model3.AutoCameraStateADV;
import app.model3.AutoFcBattery;
import app.model3.AutoFcHeart;
import app.model3.AutoFcSportState;
import app.model3.AutoRelayHeart;
import app.model3.AckNoFlyNormal;
import app.nofly.ShapeChangeListener;

import app.model3.AckCheckState;
import app.model3.AckGetApMode;
import app.model3.AckPanoramaPhotographType;

/**
 * The aircraft as the app knows it: one state object for each part, filled by the dispatcher.
 * Several getters hand out the same object under the names their callers use: the flight
 * controller's FlightState is also the drone state (its timeout and version); the relay's
 * PowerState is also the config manager; the aircraft link's AircraftState is also the camera
 * manager and the remote state; VersionInfo is also the version state and manager.
 */
public class DroneManager {

    /**
     * Eager singleton: loading the class builds it, and the constructor registers with EventHub at
     * that moment; getInstance and getCurrentAircraft both return this one object.
     */
    private static final DroneManager INSTANCE = new DroneManager();

    /**
     * Also passed whole to each mode listener on every flight-controller heart report, so those
     * listeners read the shared state rather than a copy.
     */
    private final FlightState fcManager = new FlightState();
    /**
     * The error-code branch of reports reads its codes from here rather than from the incoming
     * message.
     */
    private final ErrorCodeState alarmManager = new ErrorCodeState();
    private final AircraftState aircraftState = new AircraftState();
    private final PowerState powerState = new PowerState();
    private final GimbalState gimbalState = new GimbalState();
    private final ReceiverState nfzManager = new ReceiverState();
    private final RcMatchState remoteIdManager = new RcMatchState();
    private final VersionInfo versionInfo = new VersionInfo();
    /**
     * Two separate ParamCache instances that do not share data: this one is returned by
     * getParamCache, the next by getRepeaterSettings.
     */
    private final ParamCache paramCache = new ParamCache();
    private final ParamCache repeaterSettings = new ParamCache();
    /**
     * Not final: notifyConnectState replaces the whole object rather than changing it in place.
     */
    private ConectState connectState = new ConectState();
    /**
     * Copy-on-write lists let a posted loop iterate a snapshot while other threads add or remove
     * listeners, without ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<ConnectStateListener> connectStateListeners = new CopyOnWriteArrayList<>();
    /**
     * Null until updatePanorama is first called.
     */
    private AckPanoramaPhotographType panoramaState;
    /**
     * Null until onRemoteEvent is first called.
     */
    private AckCheckState remoteEvent;
    /**
     * Starts as a fresh reply object so getRcInfo does not return null before the first real
     * reply.
     */
    private AckGetApMode rcInfo = new AckGetApMode();
    /**
     * Plain int with default 0; it is written and read only through setLinkStatus and
     * getLinkStatus.
     */
    private int linkStatus;
    private final UpdateConnection connection = new UpdateConnection();
    private final SessionSequence sequence = new SessionSequence();
    private final CopyOnWriteArrayList<ConnectionListener> linkListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<GimbalListener> gimbalListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<SensorListener> sensorListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<CompassListener> compassListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<HomeLocationListener> homeListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<FlightDataListener> flightListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<FlightStatusListener> modeListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ParamListener> paramListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ComponentListener> componentListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ShapeChangeListener> shapeListeners = new CopyOnWriteArrayList<>();
    /**
     * Reports reach the listeners only between startSession and stopSession.
     */
    private volatile boolean sessionStarted;

    public static DroneManager getInstance() {
        return INSTANCE;
    }

    private DroneManager() {
        EventHub.getInstance().addListener(connection);
        // The reports field is declared below this constructor, but instance field initializers
        // run before the constructor body, so it is already set when it is registered here.
        EventHub.getInstance().addListener(reports);
    }

    /**
     * The update reports of the aircraft link (UpdateConnection).
     */
    public UpdateConnection getConnection() {
        return connection;
    }

    public FlightState getFcManager() {
        return fcManager;
    }

    public FlightState getFcState() {
        return fcManager;
    }

    public FlightState getFlightState() {
        return fcManager;
    }

    public FlightState getDroneState() {
        return fcManager;
    }

    public FlightState getAircraft() {
        return fcManager;
    }

    public FlightState getAircraftState() {
        return fcManager;
    }

    public FlightState getFlightInfo() {
        return fcManager;
    }

    public FlightState getFlightSettings() {
        return fcManager;
    }

    public FlightState getAiStatus() {
        return fcManager;
    }

    public ErrorCodeState getInspection() {
        return alarmManager;
    }

    public FlightState getGpsState() {
        return fcManager;
    }

    public ErrorCodeState getAlarmManager() {
        return alarmManager;
    }

    public AircraftState getCameraManager() {
        return aircraftState;
    }

    public AircraftState getRemoteState() {
        return aircraftState;
    }

    public GimbalState getGimbalState() {
        return gimbalState;
    }

    public PowerState getConfigManager() {
        return powerState;
    }

    public PowerState getRelayState() {
        return powerState;
    }

    public GimbalState getRcManager() {
        return gimbalState;
    }

    public ReceiverState getNfzManager() {
        return nfzManager;
    }

    public RcMatchState getRemoteIdManager() {
        return remoteIdManager;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public VersionInfo getVersionState() {
        return versionInfo;
    }

    public VersionInfo getVersionManager() {
        return versionInfo;
    }

    /**
     * Parameter frames of the remote controller's repeater.
     */
    public ParamCache getParamCache() {
        return paramCache;
    }

    /**
     * Parameter frames of the aircraft's repeater.
     */
    public ParamCache getRepeaterSettings() {
        return repeaterSettings;
    }

    public ConectState getConnectState() {
        return connectState;
    }

    /**
     * Stores the state and tells the listeners on the main thread.
     */
    public void notifyConnectState(ConectState state) {
        // The field is written before the post, so a listener that calls getConnectState sees this
        // state, or a newer one if another call came in first.
        this.connectState = state;
        // This path is not gated by sessionStarted: connect-state listeners hear every change once
        // they are added, on the main thread. The lambda captures the state it delivers.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ConnectStateListener listener : connectStateListeners) {
                listener.onConnectStateChanged(state);
            }
        });
    }

    public void addConnectStateListener(ConnectStateListener listener) {
        // Duplicates are detected with equals, so adding the same listener twice leaves one entry
        // and it is notified once per change.
        if (!connectStateListeners.contains(listener)) {
            connectStateListeners.add(listener);
        }
    }

    public void removeConnectStateListener(ConnectStateListener listener) {
        // Removing a listener that was never added does nothing.
        connectStateListeners.remove(listener);
    }

    public int getLinkStatus() {
        return linkStatus;
    }

    public void setLinkStatus(int linkStatus) {
        this.linkStatus = linkStatus;
    }

    /**
     * A flight-controller battery report came: the aircraft link is alive.
     */
    public void refreshStatus() {
        // Only the shared AircraftState is touched; no listener hears about it here.
        aircraftState.markUpdated();
    }

    public AckPanoramaPhotographType getPanoramaState() {
        return panoramaState;
    }

    public void updatePanorama(AckPanoramaPhotographType panoramaState) {
        this.panoramaState = panoramaState;
    }

    public AckCheckState getRemoteEvent() {
        return remoteEvent;
    }

    public void onRemoteEvent(AckCheckState remoteEvent) {
        // The latest event is kept even when no session is running, so getRemoteEvent stays
        // current and only the delivery to listeners is skipped.
        this.remoteEvent = remoteEvent;
        if (!sessionStarted) {
            return;
        }
        // Delivered later on the main thread; the lambda holds this event even if a newer one
        // replaces the field before it runs.
        post(() -> {
            for (ParamListener listener : paramListeners) {
                listener.onAckCheck(remoteEvent);
            }
        });
    }

    /**
     * The remote controller's last AP-mode reply; AP mode 0 until the first one.
     */
    public AckGetApMode getRcInfo() {
        return rcInfo;
    }

    public void setRcInfo(AckGetApMode rcInfo) {
        this.rcInfo = rcInfo;
    }

    public static DroneManager getCurrentAircraft() {
        return INSTANCE;
    }

    /**
     * Further names the panels use for the state objects above.
     */
    public FlightState getStatus() {
        return fcManager;
    }

    public FlightState getStateManager() {
        return fcManager;
    }

    public FlightState getFlightStatus() {
        return fcManager;
    }

    public FlightState getAiSettings() {
        return fcManager;
    }

    public FlightState getFcController() {
        return fcManager;
    }

    public FlightState getAircraftControl() {
        return fcManager;
    }

    public FlightState getDevice() {
        return fcManager;
    }

    public AircraftState getLinkState() {
        return aircraftState;
    }

    public AircraftState getLinkInfo() {
        return aircraftState;
    }

    public AircraftState getCamera() {
        return aircraftState;
    }

    public AircraftState getCameraState() {
        return aircraftState;
    }

    public AircraftState getCameraController() {
        return aircraftState;
    }

    /**
     * The alarms: cleared when the link is lost.
     */
    public ErrorCodeState getSafetyState() {
        return alarmManager;
    }

    public SessionSequence getSequence() {
        return sequence;
    }

    /**
     * From here on the reports reach the listeners.
     */
    public void startSession() {
        // The flag is volatile, so threads that deliver reports see the change on their next check
        // without any locking.
        sessionStarted = true;
    }

    public void stopSession() {
        sessionStarted = false;
    }

    /**
     * Drops every state listener; the screen that added them is going away.
     */
    public void release() {
        // Clearing the flag first stops new deliveries. Stored state objects and the two EventHub
        // registrations stay in place; only the listener lists are emptied.
        sessionStarted = false;
        connectStateListeners.clear();
        linkListeners.clear();
        videoListeners.clear();
        errorListeners.clear();
        gimbalListeners.clear();
        sensorListeners.clear();
        compassListeners.clear();
        homeListeners.clear();
        flightListeners.clear();
        modeListeners.clear();
        paramListeners.clear();
        componentListeners.clear();
        shapeListeners.clear();
    }

    public void addStateListener(ConnectStateListener listener) {
        // Same list and same duplicate check as addConnectStateListener.
        addConnectStateListener(listener);
    }

    public void addLinkListener(ConnectionListener listener) {
        addOnce(linkListeners, listener);
    }

    public void addSensorListener(SensorListener listener) {
        addOnce(sensorListeners, listener);
    }

    public void addFlightListener(FlightDataListener listener) {
        addOnce(flightListeners, listener);
    }

    public void addModeListener(FlightStatusListener listener) {
        addOnce(modeListeners, listener);
    }

    /**
     * Compass listeners get only the heading taken from each sport-state report.
     */
    public void addAltitudeListener(CompassListener listener) {
        addOnce(compassListeners, listener);
    }

    /**
     * Shares its list with addAircraftListener, and these listeners hear remote events
     * (onAckCheck) as well as camera reports (onCameraInfo).
     */
    public void addBatteryListener(ParamListener listener) {
        addOnce(paramListeners, listener);
    }

    /**
     * Shares the error list with addTimeListener; these listeners get the alarm codes when group
     * 12, message 4 arrives.
     */
    public void addPowerListener(ErrorListener listener) {
        addOnce(errorListeners, listener);
    }

    public void addCommandListener(ComponentListener listener) {
        addOnce(componentListeners, listener);
    }

    /**
     * These gimbal listeners are notified through onGimbalUpdate.
     */
    public void addAttitudeListener(GimbalListener listener) {
        addOnce(gimbalListeners, listener);
    }

    /**
     * Same list as addHomeLocationListener, so a listener added through both names is still stored
     * once.
     */
    public void addHomeListener(HomeLocationListener listener) {
        addOnce(homeListeners, listener);
    }

    public void addHomeLocationListener(HomeLocationListener listener) {
        addOnce(homeListeners, listener);
    }

    /**
     * Connect-state and home listeners have remove methods; the other lists are emptied only by
     * release.
     */
    public void removeHomeLocationListener(HomeLocationListener listener) {
        homeListeners.remove(listener);
    }

    public void addTimeListener(ErrorListener listener) {
        addOnce(errorListeners, listener);
    }

    /**
     * These video listeners receive only the recording flag from each camera state report.
     */
    public void addRemoteListener(VideoListener listener) {
        addOnce(videoListeners, listener);
    }

    public void addAircraftListener(ParamListener listener) {
        addOnce(paramListeners, listener);
    }

    /**
     * Shape listeners receive each no-fly-zone report.
     */
    public void addShapeListener(ShapeChangeListener listener) {
        addOnce(shapeListeners, listener);
    }

    /**
     * contains uses equals, so a listener that counts as equal to one already in the list is not
     * added again.
     */
    private static <T> void addOnce(CopyOnWriteArrayList<T> list, T listener) {
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    private static void post(Runnable runnable) {
        // A new Handler on each call, all bound to the main looper, so runnables run on the main
        // thread in the order they were posted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * The gimbal report is stored, not delivered (GimbalState.update); its listeners hear it here.
     */
    void onGimbalUpdate(GimbalState state) {
        // Gated like the reports, so a gimbal update that arrives before startSession or after
        // stopSession reaches no listener.
        if (!sessionStarted) {
            return;
        }
        post(() -> {
            for (GimbalListener listener : gimbalListeners) {
                listener.onGimbalState(state);
            }
        });
    }

    /**
     * The remote controller's pairing result is stored, not delivered (RcMatchState); the link
     * listeners hear it here.
     */
    void onPairUpdate(RcMatchState state) {
        if (!sessionStarted) {
            return;
        }
        // Link listeners hear pairing results here and relay heartbeats from the reports listener.
        post(() -> {
            for (ConnectionListener listener : linkListeners) {
                listener.onPairState(state);
            }
        });
    }

    /**
     * The reports the dispatcher delivers (on the main thread, through EventHub) go on to the
     * state listeners: FC heart 12/1, sport state 12/2, signal 12/3, errors 12/4, battery 12/5,
     * home 12/6; camera state 2/21; relay heart 14/5; no-fly zones 17/1-2.
     */
    private final TargetListener reports = new TargetListener() {
        @Override
        public void onTargetComplete(int group, int msgId, MessageBase message) {
            // Reports that arrive outside a session are dropped for listeners; any storing into
            // the state objects is not done here.
            if (!sessionStarted) {
                return;
            }
            // The first matching branch wins, so order matters: a group-12 message with ID 4 that
            // is an AutoFcHeart, AutoFcSportState or AckGetSignalQuality goes to that earlier
            // branch and never to the error listeners.
            if (message instanceof AutoFcHeart) {
                AutoFcHeart heart = (AutoFcHeart) message;
                for (FlightStatusListener listener : modeListeners) {
                    // The second argument is true only when getCtrlType() returns 2; for example 2
                    // gives true and 0 gives false.
                    listener.onSetFlight(heart, heart.getCtrlType() == 2);
                    listener.onFlightState(fcManager);
                }
            } else if (message instanceof AutoFcSportState) {
                AutoFcSportState sportState = (AutoFcSportState) message;
                // Each sport-state report goes to both the flight-data and the compass lists, in
                // that order.
                for (FlightDataListener listener : flightListeners) {
                    listener.onFlightInfo(sportState);
                }
                for (CompassListener listener : compassListeners) {
                    listener.onCompassChanged(sportState.getHeading());
                }
            } else if (message instanceof AckGetSignalQuality && group == 12) {
                for (SensorListener listener : sensorListeners) {
                    listener.onSignalQuality((AckGetSignalQuality) message);
                }
            } else if (group == 12 && msgId == 4) {
                for (ErrorListener listener : errorListeners) {
                    listener.onErrorCodes(alarmManager.getErrorCodes());
                }
            } else if (message instanceof AutoFcBattery) {
                // Battery reports go to the mode listeners, the same list that hears the heart
                // reports.
                for (FlightStatusListener listener : modeListeners) {
                    listener.onFcStatus((AutoFcBattery) message);
                }
            } else if (message instanceof AckAutoHomeInfo) {
                for (HomeLocationListener listener : homeListeners) {
                    listener.onMyLocationChanged((AckAutoHomeInfo) message);
                }
            } else if (message instanceof AutoCameraStateADV) {
                AutoCameraStateADV cameraState = (AutoCameraStateADV) message;
                for (ParamListener listener : paramListeners) {
                    listener.onCameraInfo(cameraState);
                }
                // Camera state reaches the param listeners whole, while the video listeners
                // receive only the boolean from isRecording.
                for (VideoListener listener : videoListeners) {
                    listener.onRecordingChanged(cameraState.isRecording());
                }
            } else if (message instanceof AckNoFlyNormal) {
                for (ShapeChangeListener listener : shapeListeners) {
                    listener.onShapeChanged((AckNoFlyNormal) message);
                }
            } else if (message instanceof AutoRelayHeart) {
                for (ConnectionListener listener : linkListeners) {
                    listener.onRelayHeart((AutoRelayHeart) message);
                }
            }
        }

        // Progress callbacks carry nothing these listeners use, so they are ignored.
        @Override
        public void onTargetProgress(int group, int msgId, CommandResult command) {
        }
    };
}
