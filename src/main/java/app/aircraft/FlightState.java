package app.aircraft;

import android.location.Location;

import com.briritor.x8sdk.entity.X8AppSettingLog;

import app.model3.AckAutoHomeInfo;
import app.model3.AckAutoNavigationState;
import app.model3.AckFlyLimit;
import app.model3.AckGetSignalQuality;
import app.model3.AckTwoInts;
import app.model3.AckVersion;
import app.model3.AutoFcBattery;
import app.model3.AutoFcHeart;
import app.model3.AutoFcSportState;

/**
 * Flight controller state. Many setters also pass the new value to X8AppSettingLog, so those
 * values must be set through the setters.
 */
public class FlightState extends BaseState{
	private Location gpsInfo;
	
	/**
	 * Static, so it is shared by all instances. setFlightMode updates it.
	 */
	public static long lastModeChange;
	
	AutoFcHeart navigation;
    AutoFcBattery missionState;
    private float heightLimit ;
    private AckTwoInts rcInfo;
    private float returnHeight;
    AutoFcSportState remoteState;
    AckAutoHomeInfo trackingState;
    
    private boolean sportMode;
    private boolean ready;
    private double homeLatitude,homeLongitude;
	private float homeAccuracy ;
	private float targetHeight;

	private AckFlyLimit homeInfo;
	
	private int vehicleType = 1;
    private int pilotMode=-1;//Pilot Mode Switch
    private int accurateLandingMode;
    private int lowPower;
    private int flightMode = 1;
    private boolean landingFlag;
    private float sensitivity ;
    private int dataRate = 10;
    
    private int interval = 10;
    private int statusA = 0;
    /**
     * These stay -1 until the first navigation status arrives; reset puts them back to -1.
     */
    private int statusB = -1;
    private int statusC = -1;
    private int statusD = -1;
    private int followAB = 0;
    private float distanceLimit;
    private float speedLimit ;
    private boolean motorPatternMode;
    private boolean lowSpeedMode;
    private AckGetSignalQuality sensorState;
    
    public final int maxRetries = 30;
    private long lastCheckTime;
    private int timeoutMs = 1500;
    
    /**
     * True only when a flight controller version exists and its value is above 0.
     * AircraftState.setSignalLevel(-1) clears that version.
     */
    public boolean hasHomeFix() {
		AckVersion snapshot = DroneManager.getInstance().getVersionState().getFcVersion();
		if (snapshot == null) {
			return false;
		}
		return snapshot.getSoftVersion() > 0;
	}
    
    /**
     * Reads the field directly, so it returns false before any heartbeat and does not create an
     * empty one.
     */
    public boolean isNavigating() {
		if (navigation == null) {
			return false;
		}
		return navigation.getFlightPhase() == 2;
	}
    
    /**
     * Unlike reset, this touches only the flight mode and the landing state.
     */
    public void resetMode() {
		flightMode = 1;
		statusA = 0;
	}
    
    public void updateNavigationStatus(AckAutoNavigationState status) {
		// statusA holds the landing state that getLandingState returns.
		statusA = status.getApStatus();
		statusB = status.getNaviTaskSta();
		statusC = status.getTaskMode();
		statusD = status.getWpNum();
	}
    
    public void setAccurateLandingMode(int mode) {
		accurateLandingMode = mode;
		// Logged as a boolean: 1 means on, and any other value means off.
		X8AppSettingLog.onChangeAccurateLanding(accurateLandingMode == 1);
	}


    
    public void setFlightMode(int mode) {
		// The timestamp is updated even when the mode is unchanged.
		lastModeChange = System.currentTimeMillis();
		this.flightMode = mode;
	}
    
    /**
     * Limits, pilot, sport and landing settings, navigation and lastModeChange are kept.
     */
    public void reset() {
		statusA = 0;
		flightMode = 1;
		statusB = -1;
		statusC = -1;
		statusD = -1;
		homeLatitude = 0;
		homeLongitude = 0;
		homeAccuracy = 0;
		targetHeight = 0;
		rcInfo = null;
		ready = false;
	}

	/**
	 * Returns an empty heartbeat, without storing it, before the first one arrives, so the
	 * predicates below never see null.
	 */
	public AutoFcHeart getNavigation() {
		if (navigation == null) {
			return new AutoFcHeart();
		}
		return navigation;
	}

	
	public void setDistanceLimit(float distance) {
		this.distanceLimit = distance;
		X8AppSettingLog.setDistanceLimit(distance);
	}
	public void setHeightLimit(float height) {
		this.heightLimit = height;
		X8AppSettingLog.setHeightLimit(height);
	}
	public void setFollowAB(int followAB) {
		this.followAB = followAB;
		X8AppSettingLog.setFollowAB(followAB == 1);
	}
	public void setSpeedLimit(float speed) {
		speedLimit = speed;
		X8AppSettingLog.setSpeedLimit(speed);
	}
	
	public void setLowPower(int lowPower) {
		this.lowPower = lowPower;
		X8AppSettingLog.setLowPower(lowPower);
	}
	
	public void setPilotMode(int pilotMode) {
		this.pilotMode = pilotMode;
		// A value of 0 is logged as true; the default of -1 counts as off.
		X8AppSettingLog.setPilotMode(pilotMode == 0);
	}

	public void setReturnHeight(float height) {
		returnHeight = height;
		X8AppSettingLog.setReturnHeight(height);
	}

	public void setSportMode(boolean isSport) {
		sportMode = isSport;
		X8AppSettingLog.setSportMode(isSport);
	}

	/**
	 * Longitude comes before latitude. The altitude is stored as targetHeight.
	 */
	public void setHome(double longitude, double latitude, float accuracy,
			float altitude) {
		homeLongitude = longitude;
		homeLatitude = latitude;
		homeAccuracy = accuracy;
		targetHeight = altitude;
	}

	public int getStatusD() {
		return statusD;
	}


	public boolean isAutoMode() {
		// Reads the singleton's flight state, not this instance.
		int mode = DroneManager.getInstance().getFlightState().getFlightMode();
		return mode == 2 || mode == 3 || mode == 7 || mode == 8 || mode == 9;

	}

	public boolean isManualMode() {
		int mode = DroneManager.getInstance().getFlightState().getFlightMode();
		// Also reads the singleton. Mode 1, the reset default, and mode 17 are in neither set.
		return mode == 4 || mode == 5 || mode == 6 || mode == 10 || mode == 11
				|| mode == 12 || mode == 13 || mode == 14 || mode == 15
				|| mode == 16 || mode == 18;

	}

	public boolean isReady() {
		return ready;
	}

	public boolean hasSensorError() {
		// Either value being 0 counts as a sensor error.
		return getNavigation().getSensorStatus() == 0 || getNavigation().getSensorHealth() == 0;
	}

	
	public boolean isTimedOut() {
		// The default limit is 1500 ms. Before markCheckTime, lastCheckTime is 0, so this is true.
		return System.currentTimeMillis() - lastCheckTime >= timeoutMs;
	}

	// Connected while flight-controller frames keep arriving within the timeout.
	public boolean isConnected() {
		return !isTimedOut();
	}
	
	public boolean isTripStarted() {
		return getNavigation().isInFlight();
	}

	public boolean isMissionReady() {
		return getNavigation().isPhaseFourActive();
	}

	public boolean isTrackingReady() {
		return getNavigation().isPhaseGround();
	}

	public boolean isAccurateLanding() {
		return accurateLandingMode == 1;
	}

	public boolean isPilotMode() {
		return pilotMode == 0;
	}



	public boolean isLandingFlag() {
		return landingFlag;
	}

	public boolean isSportMode() {
		return sportMode;
	}

	public boolean isRemoteReady() {
		return getNavigation().isPhaseTwo();
	}

	public void setReady(boolean ready) {
		this.ready = ready;
		
	}

	public void setHomeInfo(AckFlyLimit config) {
		this.homeInfo = config;
	}

	public void setRcInfo(AckTwoInts twoInts) {
		this.rcInfo = twoInts;
	}

	public void setVehicleType(int value) {
		vehicleType = value;
	}

	public void setMissionState(AutoFcBattery state) {
		this.missionState = state;
		
	}

	public void setDataRate(int dataRate) {
		this.dataRate = dataRate;
		
	}

	public void setNavigation(AutoFcHeart navigation) {
		this.navigation = navigation;
	}

	public void setSensorState(AckGetSignalQuality sensorState) {
		this.sensorState = sensorState;
	}

	public AckFlyLimit getHomeInfo() {
		return homeInfo;
	}

	public void setRemoteState(AutoFcSportState remoteState) {
		this.remoteState = remoteState;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public AckTwoInts getRcInfo() {
		return rcInfo;
	}

	public int getFlightMode() {
		return flightMode;
	}

	public int getVehicleType() {
		return vehicleType;
	}

	public float getTargetHeight() {
		return targetHeight;
	}

	public AutoFcBattery getMissionState() {
		return missionState;
	}

	public void setTrackingState(AckAutoHomeInfo trackingState) {
		this.trackingState = trackingState;
	}

	public int getDataRate() {
		return dataRate;
	}

	public AckGetSignalQuality getSensorState() {
		return sensorState;
	}

	public void setTimeoutMs(int value) {
		this.timeoutMs = value;
	}

	public AutoFcSportState getRemoteState() {
		return remoteState;
	}

	public int getInterval() {
		return interval;
	}

	public void setSensitivity(float value) {
		this.sensitivity = value;
	}

	public float getDistanceLimit() {
		return distanceLimit;
	}

	public float getHeightLimit() {
		return heightLimit;
	}

	public void setLandingFlag(boolean value) {
		this.landingFlag = value;
	}

	public int getFollowAB() {
		return followAB;
	}

	public float getSpeedLimit() {
		return speedLimit;
	}

	public float getHomeAccuracy() {
		return homeAccuracy;
	}

	
	public void markCheckTime() {
		lastCheckTime = System.currentTimeMillis();
		
	}

	public AckAutoHomeInfo getTrackingState() {
		return trackingState;
	}

	public double getHomeLongitude() {
		return homeLongitude;
	}

	public double getHomeLatitude() {
		return homeLatitude;
	}

	public int getLowPower() {
		return lowPower;
	}

	public float getSensitivity() {
		return sensitivity;
	}

	public float getReturnHeight() {
		return returnHeight;
	}

	public int getLandingState() {
		return statusA;
	}

	public AckVersion getHomeSnapshot() {
		return DroneManager.getInstance().getVersionState().getFcVersion();
	}
    

	/**
	 * The phone's last position fix, sent with the relay heartbeat; null without one.
	 */
	public Location getGpsInfo() {
		return gpsInfo;
	}

	public void setGpsInfo(Location gpsInfo) {
		this.gpsInfo = gpsInfo;
	}

	private int brakeSensitivity;
	private int yawSensitivity;

	public AckGetSignalQuality getSignalQuality() {
		return sensorState;
	}

	public void setTimeout(int value) {
		setTimeoutMs(value);
	}

	public int getBrakingSensitivity() {
		return brakeSensitivity;
	}

	public int getYawSensitivity() {
		return yawSensitivity;
	}

	public void setBrakeSensitivity(int value) {
		this.brakeSensitivity = value;
	}

	public void setYawSensitivity(int value) {
		this.yawSensitivity = value;
	}

	/**
	 * Position, heading and height come from the last sport-state report; 0 before the first.
	 */
	public AutoFcSportState getSportState() {
		return remoteState;
	}

	public double getLatitude() {
		return remoteState == null ? 0 : remoteState.getLatitude();
	}

	public double getLongitude() {
		return remoteState == null ? 0 : remoteState.getLongitude();
	}

	public float getDeviceAngle() {
		return remoteState == null ? 0 : remoteState.getHeading();
	}

	public float getHeading() {
		return getDeviceAngle();
	}

	public float getHeight() {
		return remoteState == null ? 0 : remoteState.getHeight();
	}

	public float getRelativeHeight() {
		return getHeight();
	}

	/**
	 * In the sky and on the ground follow the flight phase of the last heartbeat; before the first
	 * one the aircraft counts as on the ground.
	 */
	public boolean isInSky() {
		return navigation != null && navigation.isInFlight();
	}

	public boolean isOnGround() {
		return navigation == null || navigation.isPhaseGround();
	}

	/**
	 * Settings that move the aircraft (resets, IMU check) may change only on the ground.
	 */
	public boolean canChangeSettings() {
		return isOnGround();
	}

	/**
	 * True once an auto-home report (12/6) has arrived.
	 */
	public AckAutoHomeInfo getAutoHomeInfo() {
		return trackingState;
	}

	public void resetAiMode() {
		resetMode();
	}

	/**
	 * Pages enable their controls while flight-controller frames keep arriving.
	 */
	public boolean getPagesFlag() {
		return isConnected();
	}

	/**
	 * Set while the aircraft is in the sky.
	 */
	public boolean getRecordFlag() {
		return isInSky();
	}

	/**
	 * The control type of the last heartbeat (1 attitude, 2 GPS, 3 vision), 0 before the first.
	 */
	public int getConnectionState() {
		return navigation == null ? 0 : navigation.getCtrlType();
	}

	public boolean getGpsFlag() {
		return getConnectionState() == 2;
	}

	private int followReturn;

	/**
	 * The heartbeat's control model; the vehicle mode (VehicleMode ordinals, 7 = return home) is
	 * the same number. 0 before the first heartbeat.
	 */
	public int getCtrlMode() {
		return navigation == null ? 0 : navigation.getCtrlModel();
	}

	public int getVehicleMode() {
		return getCtrlMode();
	}

	/**
	 * Novice mode is pilot mode 0 (isPilotMode).
	 */
	public boolean isNoviceMode() {
		return isPilotMode();
	}

	/**
	 * Motor pattern and low speed as the flight-controller flags (4/4) last reported them.
	 */
	public boolean isMotorPatternMode() {
		return motorPatternMode;
	}

	public void setMotorPatternMode(boolean motorPatternMode) {
		this.motorPatternMode = motorPatternMode;
	}

	public boolean isLowSpeedMode() {
		return lowSpeedMode;
	}

	public void setLowSpeedMode(boolean lowSpeedMode) {
		this.lowSpeedMode = lowSpeedMode;
	}

	public int getFollowReturn() {
		return followReturn;
	}

	public void setFollowReturn(int followReturn) {
		this.followReturn = followReturn;
	}

	public void setReturnAltitude(int altitude) {
		setReturnHeight(altitude);
	}

	public boolean isGpsValid() {
		return getGpsFlag();
	}

	/**
	 * Parameter resets and gimbal tuning follow canChangeSettings (on the ground).
	 */
	public boolean canResetParams() {
		return canChangeSettings();
	}

	public boolean isSettingAllowed() {
		return canChangeSettings();
	}

	public boolean canSwitchRockerMode() {
		return canChangeSettings();
	}

	/**
	 * The heartbeat's take-off capability is a fault mask (the alarm manager lists its bits): 0
	 * means the aircraft may take off.
	 */
	public boolean isFlyable() {
		return navigation != null && navigation.getTakeOffCap() == 0;
	}

	/**
	 * The last heartbeat, null before the first.
	 */
	public AutoFcHeart getFcHeart() {
		return navigation;
	}

	/**
	 * The home point report carries a position other than 0, 0.
	 */
	public boolean isHomePointValid() {
		return trackingState != null && (trackingState.getHomeLatitude() != 0 || trackingState.getHomeLongitude() != 0);
	}

	public float getHomeAltitude() {
		return trackingState == null ? 0 : trackingState.getHeight();
	}

	public float getCurrentHeight() {
		return getHeight();
	}

	public float getAltitude() {
		return getHeight();
	}

	/**
	 * Ground speed in m/s from the last sport-state report (cm/s on the wire).
	 */
	public float getSpeed() {
		return remoteState == null ? 0 : remoteState.getGroupSpeed() / 100f;
	}

	/**
	 * A sport-state report with a position other than 0, 0 has come.
	 */
	public boolean hasValidPosition() {
		return remoteState != null && (remoteState.getLatitude() != 0 || remoteState.getLongitude() != 0);
	}

	public boolean isValid() {
		return hasValidPosition();
	}

	public boolean isLocationValid() {
		return hasValidPosition();
	}

	/**
	 * The unit setting is not cached here, so the sliders redraw their units on each refresh.
	/**
	 * The unit setting can change while the settings are closed, so the bars re-read it on each
	 * opening.
	 */
	public boolean needsUnitRefresh() {
		return true;
	}

	public void setBrakingProgress(int value) {
		setBrakeSensitivity(value);
	}

	public void setYawProgress(int value) {
		setYawSensitivity(value);
	}

	/**
	 * Accurate landing checks for the landing object.
	 */
	public boolean isCheckObjectSet() {
		return isAccurateLanding();
	}

	/**
	 * Leaving an AI mode resets the mode state (resetAiMode).
	 */
	public void exitAiMode() {
		resetAiMode();
	}

	public void stop() {
		resetAiMode();
	}

	public boolean isFlying() {
		return isInSky();
	}

	/**
	 * Landing: flight phase 4 of the last heartbeat.
	 */
	public boolean isLanded() {
		return navigation != null && navigation.isPhaseFourActive();
	}

	/**
	 * The fly-limit report (setHomeInfo), null before the first.
	 */
	public AckFlyLimit getFlyLimit() {
		return homeInfo;
	}

	/**
	 * The gimbal may not be calibrated in the air.
	 */
	public boolean isCalibrationBlocked() {
		return isInSky();
	}

	/**
	 * Whether the take-off point is too high for the return dialog's usual pictures. No report in
	 * the tree carries this flag, so it stays false.
	 */
	public boolean isTakeOffAltitudeTooHigh() {
		return false;
	}
}
