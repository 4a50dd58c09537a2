/*
 * Wraps one logger given at construction and returns it unchanged through the provider interface.
 */
package logging;

import ch.qos.logback.classic.d_2;

public class LoggerHolder implements LoggerProvider {

	private d_2 logger= null;
	
	public LoggerHolder(d_2 logger){
		this.logger= logger;
	}
	
	@Override
	public d_2 getLogger() {
		return this.getBoundLogger();
	}

	public d_2 getBoundLogger() {
		return logger;
	}

}
