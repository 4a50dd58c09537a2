/*
 * Tracks the relay heartbeat and relay info, and judges the relay link by freshness. markUpdated
 * stamps each arrival, and isStale reports true once 1500 ms pass without one, which
 * isConnectRelay inverts. Battery presence comes from the relay version held in DroneManager's
 * version state.
 */
package app.aircraft;

import app.model3.AckVersion;
import app.model3.AutoRelayHeart;
import app.model3.AutoRelayInfo;
import app.util.BitUtil;

public class PowerState extends BaseState{

	private AutoRelayHeart powerInfo;
	private AutoRelayInfo batteryInfo;
    private long lastUpdate;
    
    public AutoRelayInfo getBatteryInfo() {
		if (batteryInfo == null) {
			batteryInfo = new AutoRelayInfo();
		}
		return batteryInfo;
	}
    
    /**
     * A relay version with a soft version above 0 counts as present; no version yet gives false.
     */
    public boolean hasBattery() {
		AckVersion batteryStatus = DroneManager.getInstance().getVersionState().getRelayVersion();
		if (batteryStatus == null) {
			return false;
		}
		return batteryStatus.getSoftVersion() > 0;
	}
    public int getPowerPercent() {
		if (powerInfo == null) {
			return 0;
		}
		return BitUtil.getBit(powerInfo.getStatus(), 10);
	}
    public AutoRelayInfo getBatteryInfoRaw() {
		return batteryInfo;
	}

	public AutoRelayHeart getPowerInfo() {
		return powerInfo;
	}

	public AckVersion getBatteryStatus() {
		return DroneManager.getInstance().getVersionState().getRelayVersion();
	}

	public boolean isStale() {
		return System.currentTimeMillis() - lastUpdate >= 1500;
	}

	public boolean isConnectRelay() {
		return !isStale();
	}

	public void setPowerInfo(AutoRelayHeart info) {
		this.powerInfo = info;
		
	}

	public void markUpdated() {
		lastUpdate = System.currentTimeMillis();
		
	}
	
}
