// Stand-in for the host's base UI plug-in (org.corebounce.ui): only its log.
package org.corebounce.ui;

import org.corebounce.rcp.Log;

public class Activator {
	private static final Activator DEFAULT = new Activator();

	public final Log log = Log.get(this);

	public static Activator getDefault() {
		return DEFAULT;
	}
}
