// Stand-in for the host's portal library (com.esri.core.portal): an item on a portal.
package com.esri.core.portal;

public class PortalItem {
	private final String id;

	public PortalItem(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
