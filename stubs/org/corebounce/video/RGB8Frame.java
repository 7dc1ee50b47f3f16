// Stand-in for the host's video library (org.corebounce.video): an RGB frame, 3 bytes a pixel.
package org.corebounce.video;

public class RGB8Frame {
	public final int dimI;
	public final int dimJ;
	public final byte[] pixels;

	public RGB8Frame(RGBA8Frame frame) {
		dimI = frame.dimI;
		dimJ = frame.dimJ;
		pixels = new byte[dimI * dimJ * 3];
		for (int p = 0, q = 0; q < pixels.length; p += 4, q += 3)
			System.arraycopy(frame.pixels, p, pixels, q, 3);
	}
}
