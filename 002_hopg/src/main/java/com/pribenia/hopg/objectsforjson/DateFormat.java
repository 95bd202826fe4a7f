/*
 * A plain bean of six string fields with a getter and setter each; every field starts null until
 * its setter runs. The tests read date back as a pattern such as n/j/y from
 * desktop.localization.dateFormat, and am and pm sit beside it as the two day-half markers.
 */
package com.pribenia.hopg.objectsforjson;

/**
 * Date and time formats of the current locale, exported inside Localization.
 */
public class DateFormat {

	private String am = null;
	private String pm = null;
	private String date = null;
	private String dateTime = null;
	private String time = null;
	private String separator = null;

	public String getAm() {
		return am;
	}

	public void setAm(String am) {
		this.am = am;
	}

	public String getPm() {
		return pm;
	}

	public void setPm(String pm) {
		this.pm = pm;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

}
