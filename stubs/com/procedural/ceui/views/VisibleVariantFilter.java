// Stand-in for the host's UI (com.procedural.ceui.views): shows the objects of one scenario.
package com.procedural.ceui.views;

import com.procedural.cemodel.CEModel;
import com.procedural.cemodel.CEShape;
import com.procedural.cemodel.CEVariant;
import com.procedural.cga.CGAUtilities;

import org.corebounce.lib3d2.IC3DObject;
import org.corebounce.lib3d2.IC3DVisibilityFilter;

public class VisibleVariantFilter implements IC3DVisibilityFilter {
	private CEVariant visibleVariant;
	private CEModel model;

	public void setVisibleVariant(CEVariant variant) {
		visibleVariant = variant;
	}

	public CEVariant getVisibleVariant() {
		return visibleVariant;
	}

	public void setModel(CEModel model) {
		this.model = model;
	}

	@Override
	public boolean isVisible(IC3DObject object) {
		for (Object shape : CGAUtilities.findDerivables(new Object[] { object }))
			if (shape instanceof CEShape s && !s.isInVariant(visibleVariant))
				return false;
		return true;
	}
}
