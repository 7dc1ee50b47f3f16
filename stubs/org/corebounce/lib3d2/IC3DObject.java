// Stand-in for the host's 3D library (org.corebounce.lib3d2): anything a 3D view shows.
package org.corebounce.lib3d2;

public interface IC3DObject {
}
