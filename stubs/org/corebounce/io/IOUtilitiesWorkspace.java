// Stand-in for the host's base library (org.corebounce): zips a folder.
package org.corebounce.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;

public final class IOUtilitiesWorkspace {
	private IOUtilitiesWorkspace() {}

	/** Writes every file below dir into zip, named by its path relative to baseDir with '/' separators. */
	public static void saveZipFile(IProgressMonitor monitor, File zip, File baseDir, File dir) throws IOException {
		List<Path> files;
		try (Stream<Path> walk = Files.walk(dir.toPath())) {
			files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
		monitor.beginTask(zip.getName(), files.size());
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (Path file : files) {
				out.putNextEntry(new ZipEntry(baseDir.toPath().relativize(file).toString().replace(File.separatorChar, '/')));
				Files.copy(file, out);
				out.closeEntry();
				monitor.worked(1);
			}
		}
		monitor.done();
	}
}
