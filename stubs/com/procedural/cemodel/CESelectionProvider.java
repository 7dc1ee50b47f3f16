// Stand-in for the host's scene model (com.procedural.cemodel): what is selected in the scene.
package com.procedural.cemodel;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class CESelectionProvider {
	private ISelection selection = StructuredSelection.EMPTY;

	public ISelection getSelection() {
		return selection;
	}

	public void setSelection(ISelection selection) {
		this.selection = selection;
	}

	public void clearSelection() {
		selection = StructuredSelection.EMPTY;
	}
}
