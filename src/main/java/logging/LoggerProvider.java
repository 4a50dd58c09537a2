/*
 * Declares a single accessor through which callers obtain a logger.
 */
package logging;

import ch.qos.logback.classic.d_2;

public interface LoggerProvider {
	public d_2 getLogger();
}
