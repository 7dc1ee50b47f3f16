// Stand-in for the host's scene model (com.procedural.cemodel): the scene's UI, whose 3D scene is
// shown in the attached 3D views. UI and 3D scene are one object here.
package com.procedural.cemodel;

import java.util.List;

import org.corebounce.lib3d2.IC3DRenderHost;

public class CEModelUI {
	private final List<IC3DRenderHost> renderHosts;

	public CEModelUI(List<IC3DRenderHost> renderHosts) {
		this.renderHosts = renderHosts;
	}

	public CEModelUI getScene() {
		return this;
	}

	public List<IC3DRenderHost> getAttachedRenderHosts() {
		return renderHosts;
	}
}
