// Stand-in for the host's procedural runtime client (com.esri.prt.clients.ce): what a shape's model
// is generated in.
package com.esri.prt.clients.ce;

public class DerivationContext {
	private boolean disposed;

	public boolean isDisposed() {
		return disposed;
	}

	public void dispose() {
		disposed = true;
	}
}
