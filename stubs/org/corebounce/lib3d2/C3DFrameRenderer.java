// Stand-in for the host's renderer (org.corebounce.lib3d2): no scene is drawn here; each frame is
// plain, filled with the view's background color, at the asked size.
package org.corebounce.lib3d2;

import java.util.Arrays;

import org.corebounce.video.RGBA8Frame;
import org.eclipse.swt.graphics.Point;

public class C3DFrameRenderer {
	public enum StereoMode { NONE }

	private final Point size;

	public C3DFrameRenderer(Point size, int samples) {
		this.size = size;
	}

	public void multiGetFrameInit(IC3DRenderHost host) {}

	public RGBA8Frame multiGetFrame(IC3DRenderHost host) {
		RGBA8Frame frame = new RGBA8Frame(size.x, size.y);
		C3DColor color = host.getC3DContext().backgroundColor;
		byte[] rgba = { (byte) (color.r * 255), (byte) (color.g * 255), (byte) (color.b * 255), (byte) 255 };
		for (int i = 0; i < frame.pixels.length; i++)
			frame.pixels[i] = rgba[i % 4];
		return frame;
	}

	public void multiGetFrameEnd(IC3DRenderHost host) {}

	public void multiGetCubeFramesInit(IC3DRenderHost host) {}

	/** The six faces of a cube map: plain frames are all alike, so one frame serves them all. */
	public RGBA8Frame[] multiGetCubeFrames(IC3DRenderHost host, StereoMode mode, int index) {
		RGBA8Frame[] faces = new RGBA8Frame[6];
		Arrays.fill(faces, multiGetFrame(host));
		return faces;
	}

	public void multiGetCubeFramesEnd(IC3DRenderHost host) {}

	public void dispose() {}
}
