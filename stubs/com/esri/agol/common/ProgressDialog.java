// Stand-in for the host's portal library (com.esri.agol.common): the share dialog's progress,
// printed to the console.
package com.esri.agol.common;

public class ProgressDialog {
	private volatile boolean open;

	public void open() {
		open = true;
	}

	public boolean isOpen() {
		return open;
	}

	public void setMessage(String message) {
		System.out.println(message);
	}
}
