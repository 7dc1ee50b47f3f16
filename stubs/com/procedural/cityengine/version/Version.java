// Stand-in for the host's version (com.procedural.cityengine.version).
package com.procedural.cityengine.version;

public final class Version {
	public static final String VERSION_STRING = "stand-in";

	private Version() {}
}
