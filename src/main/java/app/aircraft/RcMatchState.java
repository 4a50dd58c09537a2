/*
 * Holds the last pairing result and hands this state to DroneManager.onPairUpdate each time a
 * result is set.
 */
package app.aircraft;

import app.model3.AckFlagValue;

public class RcMatchState extends BaseState{
    private AckFlagValue matchResult;

	public void setMatchResult(AckFlagValue matchRt) {
		this.matchResult = matchRt;
		DroneManager.getInstance().onPairUpdate(this);
	}

    @Override
	public String toString() {
		return "RCMatchState{matchRt=" + matchResult + "}";
	}
	
    
    
}
