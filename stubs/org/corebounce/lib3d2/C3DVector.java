// Stand-in for the host's 3D library (org.corebounce.lib3d2): a vector of three coordinates.
package org.corebounce.lib3d2;

public class C3DVector {
	public final double[] c;

	public C3DVector(double... c) {
		this.c = c;
	}

	public double x() {
		return c[0];
	}

	public double y() {
		return c[1];
	}
}
