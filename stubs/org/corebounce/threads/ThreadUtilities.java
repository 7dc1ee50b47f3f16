// Stand-in for the host's base library (org.corebounce).
package org.corebounce.threads;

public final class ThreadUtilities {
	private ThreadUtilities() {}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
