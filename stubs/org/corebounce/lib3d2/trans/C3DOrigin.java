// Stand-in for the host's 3D library (org.corebounce.lib3d2.trans): render coordinates are world
// coordinates less the origin's offset.
package org.corebounce.lib3d2.trans;

public class C3DOrigin<T> {
	private final double[] offset;

	public C3DOrigin(double[] offset) {
		this.offset = offset.clone();
	}

	public double[] render2wc(double[] render) {
		return new double[] { render[0] + offset[0], render[1] + offset[1], render[2] + offset[2] };
	}

	public double[] wc2render(double[] wc) {
		return new double[] { wc[0] - offset[0], wc[1] - offset[1], wc[2] - offset[2] };
	}

	public double[] getOffset(double[] result) {
		System.arraycopy(offset, 0, result, 0, 3);
		return result;
	}
}
