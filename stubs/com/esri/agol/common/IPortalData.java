// Stand-in for the host's portal library (com.esri.agol.common): the signed-in portal and user.
package com.esri.agol.common;

import com.esri.core.portal.Portal;

public interface IPortalData {
	Portal getPortal();

	String getUser();
}
