// Stand-in for the host's base library (org.corebounce): text helpers.
package org.corebounce.util;

import java.util.Arrays;
import java.util.Set;

public final class TextUtilities {
	private TextUtilities() {}

	/**
	 * Appends the lowest number from 1 that makes the name unique among the names. With keepIfUnique,
	 * a name that is not taken comes back unchanged.
	 */
	public static String makeUniqueByNumber(String name, Set<String> names, boolean keepIfUnique) {
		if (keepIfUnique && !names.contains(name))
			return name;
		int n = 1;
		while (names.contains(name + " " + n))
			n++;
		return name + " " + n;
	}

	public static String stripFileExtension(String name) {
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public static String toString(double[][] values) {
		return Arrays.deepToString(values);
	}
}
