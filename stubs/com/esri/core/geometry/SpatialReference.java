// Stand-in for the host's geometry library (com.esri.core.geometry): a spatial reference by its
// well-known id, as JSON {"wkid": N}; no wkid (0) means none.
package com.esri.core.geometry;

import com.fasterxml.jackson.databind.JsonNode;

public class SpatialReference {
	private final int wkid;

	public SpatialReference(int wkid) {
		this.wkid = wkid;
	}

	public static SpatialReference fromJson(JsonNode json) {
		return new SpatialReference(json == null ? 0 : json.path("wkid").asInt());
	}

	public String toJson() {
		return wkid == 0 ? "{}" : "{\"wkid\":" + wkid + "}";
	}

	public int getID() {
		return wkid;
	}
}
