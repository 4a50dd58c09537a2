/*
 * Keeps one LeftToolsBar in a static field; each register call replaces the previous one.
 */
package app.callback;

import app.midaro.panel.LeftToolsBar;

public class AgpsConfig {
	private static LeftToolsBar sdk;
	public static void setSdk(LeftToolsBar sdk) {
		AgpsConfig.sdk = sdk;
	}

	public static void register(LeftToolsBar sdk) {
		setSdk(sdk);
	}
}
