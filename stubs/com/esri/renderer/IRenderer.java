// Stand-in for the host's renderer (com.esri.renderer): its render modes.
package com.esri.renderer;

public interface IRenderer {
	enum Mode { M_TEXTURED }
}
