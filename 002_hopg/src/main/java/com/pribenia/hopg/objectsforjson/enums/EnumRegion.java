/*
 * Maps single-letter MEGA region codes to JavaScript region names, and converts a code by scanning
 * the constants case-insensitively.
 */
package com.pribenia.hopg.objectsforjson.enums;

public enum EnumRegion {
	
	// MEGA          JS
	CENTER("C", "center"),
	EAST("R", "east"),
	WEST("L", "west"), 
	NORTH("T", "north"), 
	SOUTH("B", "south");
	
	private String m_strMegaRegion;
	private String m_strJsRegion;
	
	private EnumRegion(String p_strMegaValue, String p_strJSValue) {
		this.m_strMegaRegion = p_strMegaValue;
		this.m_strJsRegion = p_strJSValue;
	}

	/**
	 * @return the megaRegion
	 */
	public String getValueMega() {
		return m_strMegaRegion;
	}

	/**
	 * @return the jsRegion
	 */
	public String getValueJavaScript() {
		return m_strJsRegion;
	}
	
	public static String getValueJavaScript(String p_strMegaRegion) {
		if (p_strMegaRegion == null) {
			return null;
		}
		
		for (EnumRegion region : EnumRegion.values()) {
			if (region.getValueMega().equalsIgnoreCase(p_strMegaRegion)) {
				return region.getValueJavaScript();
			}
		}
		
		// When no code matches, the input passes through unchanged: "r" gives "east", but "X"
		// stays "X".
		return p_strMegaRegion;
	}
}
