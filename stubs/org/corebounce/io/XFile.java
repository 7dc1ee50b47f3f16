// Stand-in for the host's base library (org.corebounce): a workspace file read from disk.
package org.corebounce.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;

public final class XFile {
	private final File file;

	private XFile(File file) {
		this.file = file;
	}

	public static XFile get(IFile file) {
		return new XFile(WorkspaceResources.toFile(file));
	}

	public static File getFile(XFile xFile) {
		return xFile.file;
	}

	public InputStream getInputStream() throws IOException {
		return new FileInputStream(file);
	}
}
