// Stand-in for the host's base UI library (org.corebounce.ui): holds an SWT widget.
package org.corebounce.ui;

import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

public class Managed<T extends Widget> {
	private final T widget;

	public Managed(T widget) {
		this.widget = widget;
	}

	public T get() {
		return widget;
	}

	public void addListener(int eventType, Listener listener) {
		widget.addListener(eventType, listener);
	}
}
