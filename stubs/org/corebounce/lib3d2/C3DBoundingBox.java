// Stand-in for the host's 3D library (org.corebounce.lib3d2): an axis-aligned box, empty until a
// point or a box is added.
package org.corebounce.lib3d2;

public class C3DBoundingBox {
	private final double[] min = { Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY };
	private final double[] max = { Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY };

	public C3DBoundingBox() {}

	/** A box from its corners: xmin, ymin, zmin, xmax, ymax, zmax. */
	public C3DBoundingBox(double... corners) {
		add(new double[] { corners[0], corners[1], corners[2] });
		add(new double[] { corners[3], corners[4], corners[5] });
	}

	public void add(double[] point) {
		for (int i = 0; i < 3; i++) {
			min[i] = Math.min(min[i], point[i]);
			max[i] = Math.max(max[i], point[i]);
		}
	}

	public void add(C3DBoundingBox box) {
		if (box.min[0] <= box.max[0]) {
			add(box.min);
			add(box.max);
		}
	}

	public C3DVector getMin() {
		return new C3DVector(min.clone());
	}

	public C3DVector getMax() {
		return new C3DVector(max.clone());
	}
}
