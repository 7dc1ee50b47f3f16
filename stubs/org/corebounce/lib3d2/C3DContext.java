// Stand-in for the host's 3D library (org.corebounce.lib3d2): the state of one 3D view.
package org.corebounce.lib3d2;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.corebounce.lib3d2.state.C3DCameras;
import org.corebounce.lib3d2.state.C3DLightState;

public class C3DContext {
	public final IC3DRenderHost renderHost;
	public C3DColor backgroundColor = new C3DColor(0.5f, 0.6f, 0.7f);
	public int animationDelay = 40;
	public final C3DLightState light = new C3DLightState();
	private final Map<String, Object> preferences = new HashMap<>();
	private final Set<IC3DObject> objects = new LinkedHashSet<>();
	private C3DCameras.Camera camera;
	private IC3DVisibilityFilter visibilityFilter;

	public C3DContext(IC3DRenderHost renderHost, C3DCameras.Camera camera) {
		this.renderHost = renderHost;
		this.camera = camera;
	}

	public C3DCameras.Camera getCamera() {
		return camera;
	}

	public void setCamera(C3DCameras.Camera camera) {
		this.camera = camera;
	}

	public Map<String, Object> getPreferences() {
		return preferences;
	}

	public IC3DVisibilityFilter getVisibilityFilter() {
		return visibilityFilter;
	}

	public void setVisibilityFilter(IC3DVisibilityFilter visibilityFilter) {
		this.visibilityFilter = visibilityFilter;
	}

	public void clearObjects() {
		objects.clear();
	}

	public void addObjects(Collection<? extends IC3DObject> objects) {
		this.objects.addAll(objects);
	}
}
