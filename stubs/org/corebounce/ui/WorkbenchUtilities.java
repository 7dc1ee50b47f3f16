// Stand-in for the host's base UI library (org.corebounce.ui).
package org.corebounce.ui;

import java.net.URL;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public final class WorkbenchUtilities {
	private WorkbenchUtilities() {}

	public static Shell getActiveShell() {
		return Display.getDefault().getActiveShell();
	}

	public static void openBrowser(URL url) {
		Program.launch(url.toString());
	}
}
