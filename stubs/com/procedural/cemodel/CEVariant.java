// Stand-in for the host's scene model (com.procedural.cemodel): a scenario.
package com.procedural.cemodel;

public class CEVariant {
	private final String id;
	private final String name;

	public CEVariant(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
