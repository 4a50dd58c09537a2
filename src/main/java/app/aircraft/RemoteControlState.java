/*
 * Reads remote link conditions from a CameraState that is created empty on first access.
 */
package app.aircraft;

import app.remote.CameraState;

public class RemoteControlState extends BaseState{
	CameraState remote;
    private int rcMode=1;
    private int statusA=-1;
    private int statusB=-1;
    private int statusC=-1;
    private int errorA=0;
    private int errorB=0;
    private int pollInterval=1500;
    private int sampleRate=1;
    private int retryLimit=10;
    private int bufferSize=10;

	public CameraState getRemote() {
		 if(remote==null){
	            remote= new CameraState();
	        }
	        return remote;
	}
	
    /**
     * States 0, 1 and 5 count as connected, and 2, 3 and 4 as warnings, of which 4 is recovering
     * and 2 is linking, so no state is both connected and a warning.
     */
    public boolean isConnectedState(){
        return getRemote().getState()==0||getRemote().getState()==1||getRemote().getState()==5;
    }

    /**
     * A zero signal status or a zero strength counts as an error.
     */
    public boolean hasSignalError() {
		return getRemote().getSignalStatus() == 0 || getRemote().getSignalStrength() == 0;
	}

    public boolean isWarning(){
        return getRemote().getState()==3||getRemote().getState()==2||getRemote().getState()==4;
    }

    public boolean isRecovering(){
        return getRemote().getState()==4;
    }

    public boolean isLinking(){
        return getRemote().getState()==2;
    }

    public void setRemote(CameraState remote) {
		this.remote = remote;
	}
}
