// Stand-in for the host's scene model (com.procedural.cemodel): a named group of layers.
package com.procedural.cemodel;

public class CELayerGroup implements IVisibilityToggleable {
	private final String name;
	private boolean visible = true;

	public CELayerGroup(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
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
