/*
 * Pairs the CURR and INTR scope codes with the names current and interaction; unlike the other
 * enums here, it offers no static lookup from a code.
 */
package com.pribenia.hopg.objectsforjson.enums;

public enum EnumScopeType {

	// DB			  JS
	CURRENT("CURR", "current"),
	INTERACTION("INTR", "interaction"); 
	
	private String m_strTypeMega;
	private String m_strTypeJS;
	
	private EnumScopeType(String p_strTypeMega, String p_strTypeJS) {
		this.m_strTypeMega = p_strTypeMega;
		this.m_strTypeJS = p_strTypeJS;
	}
	
	public String getValueMega() {
		return this.m_strTypeMega;
	}
	
	public String getValueJavaScript() {
		return this.m_strTypeJS;
	}

}
