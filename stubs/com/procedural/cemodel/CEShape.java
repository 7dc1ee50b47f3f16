// Stand-in for the host's scene model (com.procedural.cemodel): a shape on a layer, with its bounds
// in render coordinates, the scenarios it belongs to (none: all of them) and, once generated, its
// model.
package com.procedural.cemodel;

import java.util.Set;

import com.esri.prt.clients.ce.DerivationContext;
import com.esri.prt.clients.ce.IDerivable;
import com.procedural.cga.UIDerivationContext;

import org.corebounce.lib3d2.C3DBoundingBox;

public class CEShape implements IDerivable, ICELayerObject {
	private final CELayer layer;
	private final C3DBoundingBox box;
	private final Set<String> scenarios;
	private final UIDerivationContext model;

	public CEShape(CELayer layer, C3DBoundingBox box, Set<String> scenarios, C3DBoundingBox modelBox) {
		this.layer = layer;
		this.box = box;
		this.scenarios = scenarios;
		this.model = modelBox == null ? null : new UIDerivationContext(this, modelBox);
	}

	@Override
	public CELayer getLayer() {
		return layer;
	}

	@Override
	public C3DBoundingBox getBoundingBox() {
		return box;
	}

	@Override
	public DerivationContext getDerivationContext() {
		return model;
	}

	public boolean isInVariant(CEVariant variant) {
		return scenarios.isEmpty() || variant != null && scenarios.contains(variant.getId());
	}
}
