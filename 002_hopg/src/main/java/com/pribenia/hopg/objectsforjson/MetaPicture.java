/*
 * Pairs a path, given at construction, with an icon string set afterwards; the class has no
 * no-argument constructor.
 */
package com.pribenia.hopg.objectsforjson;

public class MetaPicture {

	private String megaPath = null;
	private String icon;
	
	public MetaPicture(String megaPath) {
		this.megaPath = megaPath;
	}

	public String getMegaPath() {
		return megaPath;
	}

	public void setMegaPath(String megaPath) {
		this.megaPath = megaPath;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
	


}
