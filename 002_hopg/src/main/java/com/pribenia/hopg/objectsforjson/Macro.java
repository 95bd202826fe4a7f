/*
 * Holds a macro's path, display name and icon moniker, all null until set. The one-argument
 * constructor fills only the path, and the no-argument one gives an empty instance to be filled
 * through setters.
 */
package com.pribenia.hopg.objectsforjson;

/**
 * Classe Macro => regroupe les informations d'une macro
 */
public class Macro {
	
	private String megaPath = null;
	private String guiName = null;
	private String monikerOfIcon = null;
	
	public Macro() {}

	public Macro(String megaPath) {
		this.megaPath = megaPath;
	}

	public String getMegaPath() {
		return megaPath;
	}

	public void setMegaPath(String megaPath) {
		this.megaPath = megaPath;
	}

	public String getGuiName() {
		return guiName;
	}

	public String getMonikerOfIcon() {
		return monikerOfIcon;
	}

	public void setGuiName(String guiName) {
		this.guiName = guiName;
	}

	public void setMonikerOfIcon(String monikerOfIcon) {
		this.monikerOfIcon = monikerOfIcon;
	}

}
