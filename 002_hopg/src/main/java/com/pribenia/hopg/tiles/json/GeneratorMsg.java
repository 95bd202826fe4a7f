/*
 * A plain bean holding a command string, a homepage id, a desktop id and a list of tiles, each
 * reachable only through its getter and setter.
 */
package com.pribenia.hopg.tiles.json;

import java.util.ArrayList;

public class GeneratorMsg {
	private String homepageId;
	private String desktopId;
	private String cmd;
	/**
	 * Stored and returned as the same list reference, with no copy made.
	 */
	private ArrayList<TileValueObject> tiles;

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getDesktopId() {
		return desktopId;
	}

	public void setDesktopId(String desktopId) {
		this.desktopId = desktopId;
	}

	public String getHomepageId() {
		return homepageId;
	}

	public void setHomepageId(String homepageId) {
		this.homepageId = homepageId;
	}

	public ArrayList<TileValueObject> getTiles() {
		return tiles;
	}

	public void setTiles(ArrayList<TileValueObject> tiles) {
		this.tiles = tiles;
	}
}
