// Stand-in for the host's procedural runtime client (com.esri.prt.clients.ce): a shape that models
// are generated from.
package com.esri.prt.clients.ce;

import org.corebounce.lib3d2.C3DBoundingBox;
import org.corebounce.lib3d2.IC3DObject;

public interface IDerivable extends IC3DObject {
	C3DBoundingBox getBoundingBox();

	DerivationContext getDerivationContext();
}
