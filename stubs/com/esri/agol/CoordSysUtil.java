// Stand-in for the host's portal library (com.esri.agol): spatial references and coordinate systems
// by EPSG code.
package com.esri.agol;

import com.esri.core.geometry.SpatialReference;
import com.procedural.coords.CoordSys;
import com.procedural.coords.CoordSysFactory;

public final class CoordSysUtil {
	private CoordSysUtil() {}

	public static CoordSys getCoordSys(SpatialReference spatialReference) {
		return CoordSysFactory.fromEPSG(spatialReference.getID());
	}

	public static SpatialReference createSpatialReference(CoordSys coordSys) {
		return new SpatialReference(coordSys.getEPSGCode());
	}
}
