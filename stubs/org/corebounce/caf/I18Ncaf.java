// Stand-in for the host's base library (org.corebounce): marks a text that has no translation.
package org.corebounce.caf;

public final class I18Ncaf {
	private I18Ncaf() {}

	public static String flagText(String text) {
		return "!" + text + "!";
	}
}
