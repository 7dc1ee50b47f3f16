// Stand-in for the host's 3D library (org.corebounce.lib3d2): a 3D view on screen. It has no GL
// context here, so making it current and releasing it do nothing.
package org.corebounce.lib3d2;

import org.corebounce.lib3d2.state.C3DCameras;

public class C3DOnscreen implements IC3DRenderHost {
	private final C3DContext context;

	public C3DOnscreen(String cameraName) {
		context = new C3DContext(this, new C3DCameras.Camera(cameraName));
	}

	@Override
	public void makeContextCurrent() {}

	@Override
	public void releaseContext() {}

	@Override
	public C3DContext getC3DContext() {
		return context;
	}
}
