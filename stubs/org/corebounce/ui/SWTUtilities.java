// Stand-in for the host's base UI library (org.corebounce.ui).
package org.corebounce.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public final class SWTUtilities {
	private SWTUtilities() {}

	public static void setEnabledRecursive(Control control, boolean enabled) {
		control.setEnabled(enabled);
		if (control instanceof Composite composite)
			for (Control child : composite.getChildren())
				setEnabledRecursive(child, enabled);
	}
}
