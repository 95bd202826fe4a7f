/*
 * Maps one-letter title position codes to JavaScript position names through a case-insensitive
 * static lookup. The lookup returns null for null and returns the input itself for unknown codes.
 */
package com.pribenia.hopg.objectsforjson.enums;

/**
 * Analogue de EnumRegion : on converti une position DB en une position Javascript.
 */
public enum EnumTitlePosition {

	// DB			  JS
	TOP("T", "top"),
	BOTTOM("B", "bottom"),
	LEFT("L", "left"),
	RIGHT("R", "right");
	
	private String m_strMegaValue;
	private String m_strJavascriptValue;
	
	private EnumTitlePosition(String p_strMegaValue, String JavascriptValue) {
		this.m_strMegaValue = p_strMegaValue;
		this.m_strJavascriptValue = JavascriptValue;
	}
	
	public String getValueMega() {
		return this.m_strMegaValue;
	}
	
	public String getValueJavascript() {
		return this.m_strJavascriptValue;
	}
	
	/**
	 * This enum shares letters with EnumRegion but not their meanings: "R" gives "right" here and
	 * "east" there, and "B" gives "bottom" here versus "south".
	 */
	public static String getValueJavaScript(String p_strTitlePosition) {
		if (p_strTitlePosition == null) {
			return null;
		}
		
		for (EnumTitlePosition titlePosition : EnumTitlePosition.values()) {
			if (titlePosition.getValueMega().equalsIgnoreCase(p_strTitlePosition)) {
				return titlePosition.getValueJavascript();
			}
		}
		
		return p_strTitlePosition;
	}
}
