// Stand-in for the host's change notification (org.corebounce.adapters): nothing in this stand-in
// listens to changes, so there is nothing to deliver or flush.
package org.corebounce.adapters;

public class ChangeCore {
	public enum Change { PROPERTY_CHANGED }

	public void change(Change change, Object source, Object value) {}

	public static void flushAllCores() {}
}
