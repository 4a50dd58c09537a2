/*
 * Exposes a global enabled flag, true by default, and a shared state instance that starts null.
 */
package state;

public class AppState {
	private static boolean enabled= true;
 	private static StateData instance= null;
 	
	public static boolean isEnabled() {
		return enabled;
	}

	public static StateData getInstance() {
		return instance;
	}
 	
}
