// Stand-in for the host's CGA support (com.procedural.cga): finds the shapes and models among
// layers, shapes and models.
package com.procedural.cga;

import java.util.LinkedHashSet;
import java.util.Set;

import com.esri.prt.clients.ce.DerivationContext;
import com.esri.prt.clients.ce.IDerivable;
import com.procedural.cemodel.CELayer;
import com.procedural.cemodel.CEModel;
import com.procedural.cemodel.CEModelProvider;

import org.eclipse.ui.IEditorPart;

public final class CGAUtilities {
	private CGAUtilities() {}

	/** The current scene's editor, or null when no scene is open. */
	public static IEditorPart getActiveCEEditor(boolean activate) {
		CEModel model = CEModelProvider.getDefault().getCurrentModel();
		return model != null ? model.getEditor() : null;
	}

	public static IDerivable[] findDerivables(Object[] objects) {
		Set<IDerivable> found = new LinkedHashSet<>();
		for (Object o : objects) {
			if (o instanceof IDerivable d)
				found.add(d);
			else if (o instanceof UIDerivationContext dc)
				found.add(dc.getDerivable());
			else if (o instanceof CELayer layer)
				for (IDerivable d : findDerivables(layer.getLayerObjects().toArray()))
					found.add(d);
		}
		return found.toArray(new IDerivable[0]);
	}

	public static DerivationContext[] findDerivationContexts(Object[] objects) {
		Set<DerivationContext> found = new LinkedHashSet<>();
		for (IDerivable d : findDerivables(objects))
			if (d.getDerivationContext() != null)
				found.add(d.getDerivationContext());
		return found.toArray(new DerivationContext[0]);
	}
}
