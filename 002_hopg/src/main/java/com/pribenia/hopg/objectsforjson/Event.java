/*
 * Plain bean pairing a macro id with an event string, read and filled through its getters and
 * setters.
 */
package com.pribenia.hopg.objectsforjson;

public class Event {
	private String macroId;
	private String event;
	
	public String getMacroId() {
		return macroId;
	}
	public void setMacroId(String macroId) {
		this.macroId = macroId;
	}
	public String getEvent() {
		return event;
	}
	public void setEvent(String event) {
		this.event = event;
	}

	
	
}
