// Stand-in for the host's CGA support (com.procedural.cga): the model generated from a shape.
package com.procedural.cga;

import com.esri.prt.clients.ce.DerivationContext;
import com.esri.prt.clients.ce.IDerivable;

import org.corebounce.lib3d2.C3DBoundingBox;
import org.corebounce.lib3d2.IC3DObject;

public class UIDerivationContext extends DerivationContext implements IC3DObject {
	private final IDerivable derivable;
	private final C3DBoundingBox box;

	public UIDerivationContext(IDerivable derivable, C3DBoundingBox box) {
		this.derivable = derivable;
		this.box = box;
	}

	public IDerivable getDerivable() {
		return derivable;
	}

	public C3DBoundingBox getBoundingBox() {
		return box;
	}
}
