// Stand-in for the host's file system helpers (com.esri.zrh.util.filesystem): whether a text can
// name a file on this system.
package com.esri.zrh.util.filesystem;

import java.io.File;
import java.nio.file.InvalidPathException;

public final class Paths {
	private Paths() {}

	public static boolean isValidPath(String path) {
		try {
			return path != null && !path.isEmpty() && java.nio.file.Paths.get(path) != null;
		} catch (InvalidPathException e) {
			return false;
		}
	}

	/** A valid folder and a file name in it, with no folder part of its own. */
	public static boolean isValidPath(String folder, String name) {
		return name != null && !name.isBlank() && name.equals(new File(name).getName())
				&& isValidPath(new File(folder, name).getPath());
	}
}
