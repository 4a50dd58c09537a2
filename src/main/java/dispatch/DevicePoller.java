/*
 * Keeps device firmware versions and state fresh through a once-a-second Timer. Each tick sends a
 * state request while pollState is 1, then asks the FlightFacade for module versions. Successful
 * replies are stored in DroneManager's version info and in local firmware records. Nothing is
 * requested until setDeviceApi supplies a facade. Callback registration reruns whenever
 * DroneManager reports no remote state, and the class is used as a lazily created singleton.
 */
package dispatch;

import app.midaro.mission.CallbackRegistrar;
import app.midaro.mission.FlightFacade;
import app.aircraft.DroneManager;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.connection.ConnectionMonitor;
import app.events.SessionManager;
import app.locale.AppConfig;
import app.model3.AckVersion;
import app.drone.command.BaseCommandBuilder.ModuleType;
import settings.DeviceSettings;
import x8.control.base.OptionKeys;

import com.briritor.host.HostConstants;
import com.briritor.host.LocalFwEntity;

import java.util.Timer;
import java.util.TimerTask;

public class DevicePoller {

	private PollTask pollTask;
	private Timer pollTimer;
	private FlightFacade deviceApi;
	/**
	 * 1 lets each timer tick send a state request; stopPolling sets 0 and startPolling sets 1
	 * again. It is volatile because the timer thread reads it.
	 */
	public volatile int pollState = 1;
	private ConnectionMonitor workerThread;
	/**
	 * pollOnce clears this while remote state is missing, so registerAll runs again on that same
	 * tick.
	 */
	private boolean initialized;
	private static volatile DevicePoller INSTANCE;

	private DevicePoller() {
	}

	private void initOnce() {
		if (initialized)
			return;
		CallbackRegistrar.getInstance().registerAll();
		initialized = true;
	}

	/**
	 * Requests camera and CV versions only while they are missing. A failed reply stores null so
	 * the next poll retries. saveFirmwareInfo runs either way, and with a null entity it only
	 * notifies.
	 */
	private void queryMissingFirmware() {
		if (deviceApi == null) {
			return;
		}
		if (DroneManager.getInstance().getVersionInfo().getCameraVersion() == null) {
			deviceApi.requestVersion((byte) ModuleType.MODULE_CAMERA.ordinal(), (byte) 4,

					new ResultCallback2<AckVersion>() {
						@Override
						public void onResult(CmdResult result,
								AckVersion entity) {
							if (result.getSuccess()) {
								DroneManager.getInstance().getVersionInfo().setCameraVersion(entity);
							}else{
								DroneManager.getInstance().getVersionInfo().setCameraVersion(null);
							}
							saveFirmwareInfo(entity);
						}
					});
		}

		if (DroneManager.getInstance().getVersionInfo().getCvVersion() == null) {
			deviceApi.requestVersion((byte) ModuleType.MODULE_CV.ordinal(), (byte) 9,

					new ResultCallback2<AckVersion>() {
						@Override
						public void onResult(CmdResult result,
								AckVersion entity) {
							if (result.getSuccess()) {
								DroneManager.getInstance().getVersionInfo().setCvVersion(entity);
							}else{
								DroneManager.getInstance().getVersionInfo().setCvVersion(null);
							}
							saveFirmwareInfo(entity);
						}
					});
		}

	}

	/**
	 * Double-checked locking; the volatile field makes the constructed instance visible to threads
	 * that skip the lock.
	 */
	public static DevicePoller getInstance() {
		if (INSTANCE == null) {
			synchronized (DevicePoller.class) {
				if (INSTANCE == null) {
					INSTANCE = new DevicePoller();
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * Persists the reply's type, model and software version when there is an entity, then always
	 * notifies SessionManager with state 1.
	 */
	private void saveFirmwareInfo(AckVersion version) {
		if (version != null) {
			HostConstants.saveLocalFirmware(new LocalFwEntity(version.getType(),
					version.getModel(), version.getSoftVersion(), ""));
		}
		SessionManager.getInstance().notifyState(1);
	}

	/**
	 * Repeater RC, RC, repeater vehicle, NFZ and ultrasonic are requested only while their version
	 * is null. ESC and battery are requested on every call, and FC too unless
	 * DeviceSettings.skipFcQuery is set.
	 */
	public void queryAllModules() {
		if (deviceApi == null) {
			return;
		}
		if (DroneManager.getInstance().getVersionInfo().getRepeaterRcVersion() == null) {
			deviceApi.requestVersion(
					(byte) ModuleType.MODULE_REPEATER_RC.ordinal(),
					(byte) 11,

					new ResultCallback2<AckVersion>() {
						@Override
						public void onResult(CmdResult result,
								AckVersion entity) {
							if (result.getSuccess()) {
								AppConfig.repeaterRcModel = entity.getModel();
								// Debug options are switched on only for a repeater RC reporting
								// model 14; any other model turns them off.
								if (entity.getModel() == 14) {
									OptionKeys.debugEnabled = true;
								}else{
									OptionKeys.debugEnabled = false;
								}
								DroneManager.getInstance().getVersionInfo().setRepeaterRcVersion(entity);
								saveFirmwareInfo(entity);
							}
						}
					});
		}

		if (DroneManager.getInstance().getVersionInfo().getRcVersion() == null) {
			deviceApi.requestVersion((byte) ModuleType.MODULE_RC.ordinal(), (byte) 1,

					new ResultCallback2<AckVersion>() {
						@Override
						public void onResult(CmdResult result,
								AckVersion entity) {
							if (result.getSuccess()) {
								DroneManager.getInstance().getVersionInfo().setRcVersion(entity);
								saveFirmwareInfo(entity);
							}
						}
					});
		}

		if (DroneManager.getInstance().getVersionInfo().getRepeaterVehicleVersion() == null) {
			deviceApi.requestVersion(
					(byte) ModuleType.MODULE_REPEATER_VEHICLE.ordinal(),
					(byte) 12,

					new ResultCallback2<AckVersion>() {
						@Override
						public void onResult(CmdResult result,
								AckVersion entity) {
							if (result.getSuccess()) {
								AppConfig.repeaterVehicleModel = entity.getModel();
								DroneManager.getInstance().getVersionInfo().setRepeaterVehicleVersion(entity);
								saveFirmwareInfo(entity);
							}else{
								DroneManager.getInstance().getVersionInfo().setRepeaterVehicleVersion(null);
							}
						}
					});
		}

		// No null check, so ESC and battery are requested on every poll, and each successful reply
		// is saved again.
		deviceApi.requestVersion((byte) ModuleType.MODULE_ESC.ordinal(), (byte) 14,

				new ResultCallback2<AckVersion>() {
					@Override
					public void onResult(CmdResult result, AckVersion entity) {
						if (result.getSuccess()) {
							DroneManager.getInstance().getVersionInfo().setEscVersion(entity);
							saveFirmwareInfo(entity);
						}

					}
				});

		deviceApi.requestVersion((byte) ModuleType.MODULE_BATTERY.ordinal(), (byte) 5,

				new ResultCallback2<AckVersion>() {
					@Override
					public void onResult(CmdResult result,
							AckVersion entity) {
						if (result.getSuccess()) {
							DroneManager.getInstance().getVersionInfo().setBatteryVersion(entity);
							saveFirmwareInfo(entity);
						}

					}
				});

		if (DroneManager.getInstance().getVersionInfo().getNfzVersion() == null) {
			deviceApi.requestVersion((byte) ModuleType.MODULE_NFZ.ordinal(), (byte) 10,

					new ResultCallback2<AckVersion>() {
						@Override
						public void onResult(CmdResult result,
								AckVersion entity) {
							if (result.getSuccess()) {
								DroneManager.getInstance().getVersionInfo().setNfzVersion(entity);
								saveFirmwareInfo(entity);
							}
						}
					});
		}

		if (DroneManager.getInstance().getVersionInfo().getUltrasonicVersion() == null) {
			deviceApi.requestVersion((byte) ModuleType.MODULE_ULTRASONIC.ordinal(),
					(byte) 13,

					new ResultCallback2<AckVersion>() {
						@Override
						public void onResult(CmdResult result,
								AckVersion entity) {
							if (result.getSuccess()) {
								DroneManager.getInstance().getVersionInfo().setUltrasonicVersion(entity);
								saveFirmwareInfo(entity);
							}
						}
					});
		}

		if(!DeviceSettings.skipFcQuery){
			deviceApi.requestVersion((byte) ModuleType.MODULE_FC.ordinal(), (byte) 0,
					new ResultCallback2<AckVersion>() {
						@Override
						public void onResult(CmdResult result,
								AckVersion entity) {
							if (result.getSuccess()) {
								DroneManager.getInstance().getVersionInfo().setFcVersion(entity);
								saveFirmwareInfo(entity);
							}
						}
					});
		}
	}

	public void startWorker() {
		workerThread = new ConnectionMonitor();
		workerThread.start();
	}

	public void stopWorker() {
		if (workerThread != null)
			workerThread.stopMonitoring();
	}

	/**
	 * Retries camera and CV when either is missing, queries the modules, then registers callbacks
	 * if registration is still pending.
	 */
	public void pollOnce() {
		AckVersion videoVersion = DroneManager.getInstance().getVersionInfo().getCameraVersion();
		AckVersion cvVersion = DroneManager.getInstance().getVersionInfo().getCvVersion();
		if (videoVersion == null || cvVersion == null)
			queryMissingFirmware();
		// A missing remote state makes the initOnce call at the end of this tick register
		// callbacks again.
		if (DroneManager.getInstance().getFlightState().getRemoteState() == null) {
			initialized = false;
		}
		queryAllModules();
		initOnce();
	}

	/**
	 * Synchronized and guarded by pollTimer == null, so repeated calls keep one timer; the first
	 * tick runs at once, then every 1000 ms.
	 */
	public synchronized void startPolling() {
		if (pollTimer == null) {
			pollState = 1;
			pollTimer = new Timer();
			pollTask = new PollTask();
			pollTimer.schedule(pollTask, 0, 1000);
		}
	}

	/**
	 * Nulling both lets startPolling build a fresh Timer, because a cancelled Timer cannot
	 * schedule again.
	 */
	public void stopPolling() {
		if (pollTimer != null)
			pollTimer.cancel();
		if (pollTask != null)
			pollTask.cancel();
		pollTimer = null;
		pollTask = null;
		pollState = 0;
	}

	public void setDeviceApi(FlightFacade deviceApi) {
		this.deviceApi = deviceApi;
	}

	private class PollTask extends TimerTask {
		@Override
		public void run() {
			// Reading the field once makes the null check and the call use the same facade.
			FlightFacade api = deviceApi;
			if (pollState == 1 && api != null) {
				api.requestState(null);
			}
			// Runs on every tick whatever pollState is; only the state request depends on it.
			pollOnce();
		}
	}
}
