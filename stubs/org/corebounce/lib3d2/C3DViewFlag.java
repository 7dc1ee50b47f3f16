// Stand-in for the host's 3D library (org.corebounce.lib3d2): the view flags of each 3D view, all
// shown at first.
package org.corebounce.lib3d2;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.corebounce.lib3d2.ui.ViewFlagAction;

public enum C3DViewFlag {
	MODEL, INITIAL_SHAPE, ANALYSIS, ATTRIBUTE, GRAPH;

	private static final Map<C3DContext, Map<String, ViewFlagAction>> FLAGS = new WeakHashMap<>();

	private static synchronized Map<String, ViewFlagAction> flags(C3DContext context) {
		return FLAGS.computeIfAbsent(context, c -> {
			Map<String, ViewFlagAction> flags = new LinkedHashMap<>();
			for (C3DViewFlag flag : values()) {
				flags.put(flag.name(), new ViewFlagAction(flag.name()));
				flags.get(flag.name()).setChecked(true);
			}
			return flags;
		});
	}

	public static ViewFlagAction getViewFlagAction(C3DContext context, String name) {
		return flags(context).get(name);
	}

	public static Map<ViewFlagAction, Boolean> captureAllViewFlags(C3DContext context) {
		Map<ViewFlagAction, Boolean> states = new HashMap<>();
		for (ViewFlagAction action : flags(context).values())
			states.put(action, action.isChecked());
		return states;
	}

	public static void restoreAllViewFlags(C3DContext context, Map<ViewFlagAction, Boolean> states) {
		states.forEach(ViewFlagAction::setChecked);
	}
}
