/*
 * Builds a space-separated request string of property codes, marking target properties with a
 * suffix; for example, a link code a followed by a target code b gives "a b:T". reset swaps in a
 * new empty buffer.
 */
package com.pribenia.hopg.properties;

public class ScannerProperties {

	private static String SEPARATOR = " ";
	private static String TARGET_PROPERTY = ":T";

	private StringBuffer m_strBufProperties;
	
	public ScannerProperties(){
		m_strBufProperties = new StringBuffer();
	}
	
	public void addTargetProperty(String p_strProp) {
		if (m_strBufProperties.length() > 0) {
			m_strBufProperties.append(SEPARATOR);
		}
		m_strBufProperties.append(p_strProp);
		m_strBufProperties.append(TARGET_PROPERTY);
	}
	
	public void addLinkProperty(String p_strProp){
		if (m_strBufProperties.length() > 0) {
			m_strBufProperties.append(SEPARATOR);
		}
		m_strBufProperties.append(p_strProp);
	}
	
	public String getAllProperties(){
		return m_strBufProperties.toString();
	}
	
	public void reset(){
		m_strBufProperties = new StringBuffer();
	}

}
