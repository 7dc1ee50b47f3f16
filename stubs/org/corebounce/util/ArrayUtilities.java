// Stand-in for the host's base library (org.corebounce): array helpers.
package org.corebounce.util;

import java.util.Arrays;

public final class ArrayUtilities {
	private ArrayUtilities() {}

	public static char[] cat(char[] a, char[] b) {
		char[] result = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	public static boolean containsEquals(Object[] array, Object value) {
		return Arrays.asList(array).contains(value);
	}
}
