/*
 * Base for the aircraft state classes, holding one integer mode set by setMode and read by
 * getMode.
 */
package app.aircraft;

public abstract class BaseState {
	public final int modeZero = 0;
	public final int modeOne = 1;
	public final int modeTwo = 2;
	//上一个状态
	private int lastMode = -1;
	//当前状态
	private int mode;
	
	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}
}
