// Stand-in for the host's portal library (com.esri.core.portal): an item on a portal.
package com.esri.core.portal;

public class PortalItem {
	private final String id;
	private final String title;

	public PortalItem(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
