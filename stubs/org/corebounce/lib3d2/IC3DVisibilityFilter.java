// Stand-in for the host's 3D library (org.corebounce.lib3d2).
package org.corebounce.lib3d2;

public interface IC3DVisibilityFilter {
	boolean isVisible(IC3DObject object);
}
