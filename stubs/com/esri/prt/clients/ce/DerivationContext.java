// Stand-in for the host's procedural runtime client (com.esri.prt.clients.ce): what a shape's model
// is generated in. The models of this stand-in's scenes live as long as their scene.
package com.esri.prt.clients.ce;

public class DerivationContext {
	public boolean isDisposed() {
		return false;
	}
}
