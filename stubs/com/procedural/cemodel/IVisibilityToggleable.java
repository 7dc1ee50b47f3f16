// Stand-in for the host's scene model (com.procedural.cemodel).
package com.procedural.cemodel;

public interface IVisibilityToggleable {
	boolean isVisible();

	void setVisible(boolean visible);
}
