/*
 * Wraps a single path string, set at construction and changeable through its setter.
 */
package com.pribenia.hopg.objectsforjson;

public class MegaObj {
	
	private String megaPath = null;

	public MegaObj(String megaPath) {
		this.megaPath = megaPath;
	}

	public String getMegaPath() {
		return megaPath;
	}

	public void setMegaPath(String megaPath) {
		this.megaPath = megaPath;
	}

}
