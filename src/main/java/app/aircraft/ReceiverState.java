/*
 * Holds the last no-fly report; it stays null until setReceiver is called.
 */
package app.aircraft;

import app.model3.AckNoFlyNormal;

public class ReceiverState extends BaseState{
    AckNoFlyNormal receiver;

	public AckNoFlyNormal getReceiver() {
		return receiver;
	}

	public void setReceiver(AckNoFlyNormal receiver) {
		this.receiver = receiver;
	}
    
    
}
