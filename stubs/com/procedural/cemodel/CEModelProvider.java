// Stand-in for the host's scene model (com.procedural.cemodel): the scene open in the host, with its
// bookmarks and camera states.
package com.procedural.cemodel;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.corebounce.lib3d2.state.C3DBookmarks;
import org.corebounce.lib3d2.state.C3DCameras;

public class CEModelProvider {
	private static final CEModelProvider DEFAULT = new CEModelProvider();

	private CEModel currentModel;
	private C3DBookmarks bookmarks = new C3DBookmarks(List.of());
	private C3DCameras cameras = new C3DCameras(Set.of());

	public static CEModelProvider getDefault() {
		return DEFAULT;
	}

	/** Opens a scene file of this stand-in's JSON format (see CEModel) as the current scene. */
	public CEModel open(File sceneFile) throws IOException {
		currentModel = new CEModel(sceneFile);
		bookmarks = currentModel.bookmarks;
		cameras = currentModel.cameras;
		return currentModel;
	}

	public CEModel getCurrentModel() {
		return currentModel;
	}

	public C3DBookmarks getBookmarks() {
		return bookmarks;
	}

	public C3DCameras getCameras() {
		return cameras;
	}
}
