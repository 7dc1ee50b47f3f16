// Stand-in for the host's portal library (com.esri.core.portal): who may see an item.
package com.esri.core.portal;

public enum PortalAccess {
	PRIVATE;

	@Override
	public String toString() {
		return name().toLowerCase();
	}
}
