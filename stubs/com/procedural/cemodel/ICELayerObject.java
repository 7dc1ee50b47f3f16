// Stand-in for the host's scene model (com.procedural.cemodel): an object that lies on a layer.
package com.procedural.cemodel;

public interface ICELayerObject {
	CELayer getLayer();
}
