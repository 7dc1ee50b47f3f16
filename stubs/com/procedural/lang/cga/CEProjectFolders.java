// Stand-in for the host's project layout (com.procedural.lang.cga): a folder of the project that
// holds the editor's scene.
package com.procedural.lang.cga;

import java.io.File;

import com.procedural.cemodel.CEModel;
import com.procedural.cemodel.CEModelProvider;
import com.procedural.cityengine.version.CEFolder;

import org.eclipse.ui.IEditorPart;

public final class CEProjectFolders {
	private CEProjectFolders() {}

	public static File getFSFolder(CEFolder folder, IEditorPart editor, boolean create) {
		CEModel model = CEModelProvider.getDefault().getCurrentModel();
		if (model == null || model.getEditor() != editor)
			return null;
		File dir = new File(model.getProjectFolder(), folder.folderName);
		if (create)
			dir.mkdirs();
		return dir;
	}
}
