// Stand-in for the host's portal library (com.esri.agol.common): the share dialog.
package com.esri.agol.common;

import java.io.File;

import com.esri.core.portal.PortalItem;

public interface IPackageDialog {
	File getPackageFile();

	IPortalData getPortal();

	/** The portal item to update, or null for a new one. */
	PortalItem getExistingItem();
}
