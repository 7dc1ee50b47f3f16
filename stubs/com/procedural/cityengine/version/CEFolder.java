// Stand-in for the host's project layout (com.procedural.cityengine.version): a project's folders.
package com.procedural.cityengine.version;

public enum CEFolder {
	MODELS("models");

	public final String folderName;

	CEFolder(String folderName) {
		this.folderName = folderName;
	}
}
