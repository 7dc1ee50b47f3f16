// Stand-in for the host's scene model (com.procedural.cemodel): a layer and the objects on it.
package com.procedural.cemodel;

import java.util.ArrayList;
import java.util.List;

public class CELayer implements IVisibilityToggleable {
	private final String label;
	private boolean visible;
	final List<ICELayerObject> objects = new ArrayList<>();

	public CELayer(String label, boolean visible) {
		this.label = label;
		this.visible = visible;
	}

	public String getLabel() {
		return label;
	}

	public List<ICELayerObject> getLayerObjects() {
		return objects;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
