/*
 * Holds the last relay info; getModule creates an empty one on demand, while peekModule may return
 * null.
 */
package app.aircraft;

import app.model3.AutoFcRelayInfo;

public class ModuleState extends BaseState{

	private AutoFcRelayInfo module;
	
	public AutoFcRelayInfo getModule() {
		if (module == null) {
			module = new AutoFcRelayInfo();
		}
		return module;
	}
	
	public AutoFcRelayInfo peekModule() {
		return module;
	}
	
	
}
