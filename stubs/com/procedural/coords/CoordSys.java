// Stand-in for the host's coordinate systems (com.procedural.coords): an EPSG coordinate system,
// projected by proj4j, or the null projection (no CRS, units of one meter).
package com.procedural.coords;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

public class CoordSys {
	private final int epsg;
	private final CoordinateReferenceSystem crs;

	CoordSys(int epsg) {
		this.epsg = epsg;
		this.crs = epsg == 0 ? null : new CRSFactory().createFromName("EPSG:" + epsg);
	}

	/** The EPSG code, 0 for the null projection. */
	public int getEPSGCode() {
		return epsg;
	}

	public double getToMeter() {
		return crs == null || crs.isGeographic() ? 1 : crs.getProjection().getUnits().value;
	}

	/** Turns the coordinates in place into longitudes and latitudes in degrees. */
	public void unproject2DLonLatDeg(double[] xs, double[] ys) throws ProjectionException {
		try {
			var toLonLat = new CoordinateTransformFactory().createTransform(crs, crs.createGeographic());
			for (int i = 0; i < xs.length; i++) {
				ProjCoordinate p = toLonLat.transform(new ProjCoordinate(xs[i], ys[i]), new ProjCoordinate());
				xs[i] = p.x;
				ys[i] = p.y;
			}
		} catch (RuntimeException e) {
			throw new ProjectionException("Cannot unproject from EPSG:" + epsg, e);
		}
	}
}
