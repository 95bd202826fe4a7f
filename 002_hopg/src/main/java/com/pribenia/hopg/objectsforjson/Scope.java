/*
 * Holds a scope's path, fixed at construction, plus a generic local name and a type that stay null
 * until set. The type is a plain string, not tied to any enum here.
 */
package com.pribenia.hopg.objectsforjson;

/**
 * Scope : chemin MEGA, nom local générique et type.
 */
public class Scope {
	
	private String megaPath = null;
	private String genericLocalName = null;
	private String type = null;
	
	public Scope(String megaPath) {
		this.megaPath = megaPath;
	}
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMegaPath() {
		return megaPath;
	}

	public void setMegaPath(String megaPath) {
		this.megaPath = megaPath;
	}

	public String getGenericLocalName() {
		return genericLocalName;
	}

	public void setGenericLocalName(String genericLocalName) {
		this.genericLocalName = genericLocalName;
	}
	
}
