/*
 * Holds a language idabs, a DateFormat and a nullable integer LCID, all starting null and filled
 * only through setters; the constructor just calls Object's.
 */
package com.pribenia.hopg.objectsforjson;

public class Localization {
	
	private String idabsLanguage = null;
	private DateFormat dateFormat = null;
	private Integer lcid = null;
	
	
	public Localization() {
		super();
	}


	public String getIdabsLanguage() {
		return idabsLanguage;
	}
	public void setIdabsLanguage(String idabsLanguage) {
		this.idabsLanguage = idabsLanguage;
	}
	public DateFormat getDateFormat() {
		return dateFormat;
	}
	public void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}
	public Integer getLcid() {
		return lcid;
	}
	public void setLcid(Integer lcid) {
		this.lcid = lcid;
	}
	
	
}
