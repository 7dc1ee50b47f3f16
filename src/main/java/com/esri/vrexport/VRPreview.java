/*
 * Editor launcher whose overridable openBrowser hook, by default, hands a URL to
 * WorkbenchUtilities.openBrowser.
 */
package com.esri.vrexport;

import java.net.URL;

import org.corebounce.ui.WorkbenchUtilities;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorLauncher;

/**
 * {@link IEditorLauncher} implementation; {@link #open(IPath)} does nothing.
 */
public class VRPreview implements IEditorLauncher {

	public void open(IPath p) {
	}
	 
	//-------------------------------------------------------------------------
	// Overrideable

	protected void openBrowser(URL previewUrl) {
		WorkbenchUtilities.openBrowser(previewUrl);
	}

}
