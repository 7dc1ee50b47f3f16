// Stand-in for the host's scene model (com.procedural.cemodel): the scene's scenarios.
package com.procedural.cemodel;

import java.util.List;

public class CEVariants {
	private final List<CEVariant> variants;
	private CEVariant active;

	public CEVariants(List<CEVariant> variants) {
		this.variants = variants;
		this.active = variants.isEmpty() ? null : variants.get(0);
	}

	public List<CEVariant> getVariants() {
		return variants;
	}

	public CEVariant getActiveVariant() {
		return active;
	}

	public void setActiveVariant(CEVariant active) {
		this.active = active;
	}
}
