// Stand-in for the host's base library (org.corebounce): a plug-in's log, on java.util.logging.
package org.corebounce.rcp;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
	private final Logger logger;

	private Log(Logger logger) {
		this.logger = logger;
	}

	public static Log get(Object owner) {
		return new Log(Logger.getLogger(owner.getClass().getName()));
	}

	public void severe(String message) {
		logger.severe(message);
	}

	public void severe(String message, Throwable t) {
		logger.log(Level.SEVERE, message, t);
	}

	public void warning(String message) {
		logger.warning(message);
	}
}
