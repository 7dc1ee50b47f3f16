// Stand-in for the host's 3D library (org.corebounce.lib3d2.ui): a view flag's check box action.
package org.corebounce.lib3d2.ui;

import org.eclipse.jface.action.Action;

public class ViewFlagAction extends Action {
	public ViewFlagAction(String name) {
		super(name, AS_CHECK_BOX);
	}
}
