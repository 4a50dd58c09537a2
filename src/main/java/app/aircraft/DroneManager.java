package app.aircraft;

import android.os.Handler;
import android.os.Looper;

import com.briritor.x8sdk.entity.ConectState;

import java.util.concurrent.CopyOnWriteArrayList;

import listener.ConnectStateListener;

import app.events.EventHub;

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

    private static final DroneManager INSTANCE = new DroneManager();

    private final FlightState fcManager = new FlightState();
    private final ErrorCodeState alarmManager = new ErrorCodeState();
    private final AircraftState aircraftState = new AircraftState();
    private final PowerState powerState = new PowerState();
    private final GimbalState gimbalState = new GimbalState();
    private final ReceiverState nfzManager = new ReceiverState();
    private final RcMatchState remoteIdManager = new RcMatchState();
    private final VersionInfo versionInfo = new VersionInfo();
    private final ParamCache paramCache = new ParamCache();
    private final ParamCache repeaterSettings = new ParamCache();
    private ConectState connectState = new ConectState();
    private final CopyOnWriteArrayList<ConnectStateListener> connectStateListeners = new CopyOnWriteArrayList<>();
    private AckPanoramaPhotographType panoramaState;
    private AckCheckState remoteEvent;
    private AckGetApMode rcInfo = new AckGetApMode();
    private int linkStatus;
    private final UpdateConnection connection = new UpdateConnection();

    public static DroneManager getInstance() {
        return INSTANCE;
    }

    private DroneManager() {
        EventHub.getInstance().addListener(connection);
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
        this.connectState = state;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ConnectStateListener listener : connectStateListeners) {
                listener.onConnectStateChanged(state);
            }
        });
    }

    public void addConnectStateListener(ConnectStateListener listener) {
        if (!connectStateListeners.contains(listener)) {
            connectStateListeners.add(listener);
        }
    }

    public void removeConnectStateListener(ConnectStateListener listener) {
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
        this.remoteEvent = remoteEvent;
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
}
