// Stand-in for the host's portal library (com.esri.core.portal): item types, by the portal's names.
package com.esri.core.portal;

public enum PortalItemType {
	VR_EXPERIENCE("360 VR Experience"),
	DESKTOP_APPLICATION_TEMPLATE("Desktop Application Template");

	private final String portalName;

	PortalItemType(String portalName) {
		this.portalName = portalName;
	}

	@Override
	public String toString() {
		return portalName;
	}
}
