// Stand-in for the host's base library (org.corebounce): hands out unique names and remembers them.
package org.corebounce.util;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class NamePreparator {
	private final boolean caseSensitive;
	private final char separator;
	private final Set<String> given = new HashSet<>();

	public NamePreparator(boolean caseSensitive, char separator) {
		this.caseSensitive = caseSensitive;
		this.separator = separator;
	}

	public String makeUniqueByNumber(String name) {
		String unique = name;
		for (int n = 2; !given.add(caseSensitive ? unique : unique.toLowerCase(Locale.ROOT)); n++)
			unique = name + separator + n;
		return unique;
	}
}
