// Stand-in for the host's 3D library (org.corebounce.lib3d2): a place that renders a 3D context.
package org.corebounce.lib3d2;

public interface IC3DRenderHost {
	void makeContextCurrent();

	void releaseContext();

	C3DContext getC3DContext();
}
