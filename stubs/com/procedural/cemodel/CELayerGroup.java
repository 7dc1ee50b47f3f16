// Stand-in for the host's scene model (com.procedural.cemodel): a group of layers.
package com.procedural.cemodel;

public class CELayerGroup implements IVisibilityToggleable {
	private boolean visible = true;

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
