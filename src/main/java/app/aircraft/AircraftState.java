package app.aircraft;

import com.briritor.x8sdk.entity.CameraSystemState;

import app.model3.AutoCameraStateADV;
import app.util.BitUtil;

public class AircraftState extends BaseState{
	private int signalLevel = -1;//信号等级
	public boolean connected;//连接状态
	public boolean paused;//pause状态
	private long lastUpdate;//最后更新时间
	
	CameraSystemState cameraState = new CameraSystemState();
	AutoCameraStateADV controller;
	
	/**
	 * Reports the controller's recording flag. Returns false before a controller is set.
	 */
	public boolean isLinked() {
		if (controller == null) {
			return false;
		}
		return controller.isRecording();
	}

	public void setRawMode(int rawMode) {
		setMode(BitUtil.getBit(rawMode, 2));
	}

	public void setSignalLevel(int signalLevel){
		this.signalLevel=signalLevel;
        // A level of -1 clears the pause flag and both versions. hasHomeFix and
        // PowerState.hasBattery then report false until new versions arrive.
        if(signalLevel==-1){
            paused=false;
            DroneManager.getInstance().getVersionState().setFcVersion(null);
            DroneManager.getInstance().getVersionState().setRelayVersion(null);
        }
    }

	public AutoCameraStateADV getController() {
		return controller;
	}

	public int getSignalLevel() {
		return signalLevel;
	}

	/**
	 * True 15000 ms or more after markUpdated, and always true before the first markUpdated.
	 */
	public boolean isTimedOut() {
		return System.currentTimeMillis() - lastUpdate >= 15000;
	}

	public boolean hasSignal() {
		return getSignalLevel() >= 0;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setController(AutoCameraStateADV controller) {
		this.controller = controller;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public void markUpdated() {
		lastUpdate = System.currentTimeMillis();
	}	

	/**
	 * The camera is busy while its last report's idle flag is clear; false before any report.
	 */
	public boolean isBusy() {
		return controller != null && !controller.isIdle();
	}

	/**
	 * The camera's last state report (the controller), null before the first.
	 */
	public AutoCameraStateADV getAutoCameraState() {
		return controller;
	}

	/**
	 * A panorama is being taken: the camera is in panorama mode and busy.
	 */
	public boolean isPanoramaActive() {
		return controller != null && controller.isPanoramaMode() && !controller.isIdle();
	}

	/**
	 * The current state (BaseState's mode); -1 marks it unknown until the next report.
	 */
	public void setState(int state) {
		setMode(state);
	}

	public AutoCameraStateADV getAutoCameraStateAdv() {
		return controller;
	}

	public AutoCameraStateADV getCameraState() {
		return controller;
	}

	public int getState() {
		return getMode();
	}

	/**
	 * The camera link state (BaseState's mode, from the relay heartbeat's camera bit); 0 or less
	 * while no camera answers.
	 */
	public int getLinkState() {
		return getMode();
	}

	public boolean isPanoramaTaking() {
		return isPanoramaActive();
	}
}
