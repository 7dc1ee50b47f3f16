// Stand-in for the host's base library (org.corebounce): a workspace file's place on disk.
package org.corebounce.io;

import java.io.File;

import org.eclipse.core.resources.IFile;

public final class WorkspaceResources {
	private WorkspaceResources() {}

	public static File toFile(IFile file) {
		return file.getLocation().toFile();
	}
}
