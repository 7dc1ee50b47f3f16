// Stand-in for the host's base library (org.corebounce): file helpers.
package org.corebounce.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class IOUtilities {
	private IOUtilities() {}

	/** A new empty folder in the temp folder, named PREFIX...SUFFIX; null if it cannot be made. */
	public static File createTempDir(String prefix, String suffix) {
		try {
			File dir = File.createTempFile(prefix, "." + suffix);
			return dir.delete() && dir.mkdir() ? dir : null;
		} catch (IOException e) {
			return null;
		}
	}

	public static void copy(InputStream in, File file) throws IOException {
		Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Deletes a file, or a folder with all it holds. */
	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}
}
