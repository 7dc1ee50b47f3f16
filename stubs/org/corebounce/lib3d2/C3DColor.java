// Stand-in for the host's 3D library (org.corebounce.lib3d2): an RGB color, 0 to 1 a channel.
package org.corebounce.lib3d2;

public class C3DColor {
	public static final C3DColor WHITE = new C3DColor(1, 1, 1);

	public final float r, g, b;

	public C3DColor(float r, float g, float b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}
}
