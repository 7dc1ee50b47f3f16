// Stand-in for the host's base library (org.corebounce): a plug-in's id is its package name.
package org.corebounce.rcp;

public final class IDUtilities {
	private IDUtilities() {}

	public static String id(Class<?> cls) {
		return cls.getPackageName();
	}
}
