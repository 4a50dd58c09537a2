/*
 * Keeps the gimbal's last reported error code, state code and roll, pitch and yaw angles.
 */
package app.aircraft;

import app.model3.AutoGimbalState;

public class GimbalState extends BaseState{
	
    public int errorCode;
    public int stateCode;
    public int rollAngle;
    public int pitchAngle;
    public int yawAnagle;
    
    /**
     * Copies every field from the report before notifying DroneManager, so listeners reading this
     * object see the complete new values.
     */
    public void update(AutoGimbalState state) {
		errorCode = state.getErrorCode();
		stateCode = state.getStateCode();
		rollAngle = state.getRollAngle();
		pitchAngle = state.getPitchAngle();
		yawAnagle = state.getYawAngle();
		DroneManager.getInstance().onGimbalUpdate(this);
	}

	public int getPitchAngle() {
		return pitchAngle;
	}

	public int getYawAngle() {
		return yawAnagle;
	}
	
	@Override
	public String toString() {
		return "GimbalState{errorCode=" + errorCode + ", stateCode="
				+ stateCode + ", rollAngle=" + rollAngle + ", pitchAngle="
				+ pitchAngle + ", yawAnagle=" + yawAnagle + "}";
	}
}
