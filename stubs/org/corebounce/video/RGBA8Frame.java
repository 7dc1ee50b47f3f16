// Stand-in for the host's video library (org.corebounce.video): an RGBA frame, 4 bytes a pixel.
package org.corebounce.video;

public class RGBA8Frame {
	public final int dimI;
	public final int dimJ;
	public final byte[] pixels;

	public RGBA8Frame(int dimI, int dimJ) {
		this.dimI = dimI;
		this.dimJ = dimJ;
		this.pixels = new byte[dimI * dimJ * 4];
	}
}
