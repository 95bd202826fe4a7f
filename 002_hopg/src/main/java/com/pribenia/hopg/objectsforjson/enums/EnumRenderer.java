/*
 * Maps MEGA renderer codes to JavaScript layout names. The static getValueJavaScript compares
 * codes case-insensitively, so "tabpan" gives "tabpanel".
 */
package com.pribenia.hopg.objectsforjson.enums;

/**
 * Analogue de EnumTitlePosition : on converti un renderer MEGA en un layout JS.
 */
public enum EnumRenderer {

	TABPANEL("TABPAN", "tabpanel"),
	ACCORDION("ACCORD", "accordion"),
	BORDER("BORDER", "border");
	
	private String m_strMegaRenderer;
	private String m_strJsLayout;
	
	private EnumRenderer(String p_strRendererMega, String p_strComponentJS) {
		this.m_strMegaRenderer = p_strRendererMega;
		this.m_strJsLayout = p_strComponentJS;
	}

	/**
	 * @return the m_strMegaRenderer
	 */
	public String getValueMega() {
		return m_strMegaRenderer;
	}

	/**
	 * @return the m_strJsLayout
	 */
	public String getValueJavaScript() {
		return m_strJsLayout;
	}
	
	public static String getValueJavaScript(String p_strRendererMega) {
		if (p_strRendererMega == null) {
			return null;
		}
		
		for (EnumRenderer enumComponent : EnumRenderer.values()) {
			if (enumComponent.getValueMega().equalsIgnoreCase(p_strRendererMega)) {
				return enumComponent.getValueJavaScript();
			}
		}
		
		// Unknown renderers are passed through as given rather than rejected, so callers still get
		// a value for a code not listed here; null returns null before the scan.
		return p_strRendererMega;
	}
}
