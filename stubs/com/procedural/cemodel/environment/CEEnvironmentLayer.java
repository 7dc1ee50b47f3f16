// Stand-in for the host's scene model (com.procedural.cemodel.environment): a layer of the scene's
// environment (sky, water, terrain).
package com.procedural.cemodel.environment;

import com.procedural.cemodel.CELayer;

public class CEEnvironmentLayer extends CELayer {
	public CEEnvironmentLayer(String label, boolean visible) {
		super(label, visible);
	}
}
