// Stand-in for the host's coordinate systems (com.procedural.coords).
package com.procedural.coords;

public final class CoordSysFactory {
	private static final CoordSys NULL_PROJECTION = new CoordSys(0);

	private CoordSysFactory() {}

	public static CoordSys getNullProjection() {
		return NULL_PROJECTION;
	}

	public static CoordSys fromEPSG(int epsg) {
		return epsg == 0 ? NULL_PROJECTION : new CoordSys(epsg);
	}
}
