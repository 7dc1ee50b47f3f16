// Stand-in for the host's change notification (org.corebounce.adapters): changes are queued until
// the cores are flushed; nothing in this stand-in listens to them.
package org.corebounce.adapters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ChangeCore {
	public enum Change { PROPERTY_CHANGED }

	private static final Map<ChangeCore, Boolean> CORES = new WeakHashMap<>();
	private final List<Object[]> pending = new ArrayList<>();

	public ChangeCore() {
		synchronized (CORES) {
			CORES.put(this, Boolean.TRUE);
		}
	}

	public synchronized void change(Change change, Object source, Object value) {
		pending.add(new Object[] { change, source, value });
	}

	public static void flushAllCores() {
		synchronized (CORES) {
			for (ChangeCore core : CORES.keySet())
				synchronized (core) {
					core.pending.clear();
				}
		}
	}
}
