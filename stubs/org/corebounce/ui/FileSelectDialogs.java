// Stand-in for the host's base UI library (org.corebounce.ui): an SWT folder dialog that remembers
// the last folder chosen under each key.
package org.corebounce.ui;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

public final class FileSelectDialogs {
	private static final Map<String, File> LAST = new HashMap<>();

	private FileSelectDialogs() {}

	public static File selectFolder(Shell shell, String key, File folder, String title) {
		DirectoryDialog dialog = new DirectoryDialog(shell);
		dialog.setText(title);
		File start = folder != null ? folder : LAST.get(key);
		if (start != null)
			dialog.setFilterPath(start.getAbsolutePath());
		String selected = dialog.open();
		if (selected == null)
			return null;
		LAST.put(key, new File(selected));
		return new File(selected);
	}
}
