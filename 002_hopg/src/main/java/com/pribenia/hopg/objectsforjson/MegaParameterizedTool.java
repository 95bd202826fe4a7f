/*
 * Describes a parameterized tool for JSON export: its path, one emitted scope and a list of
 * received scopes for both current and interaction, the system MegaTool it refers to, a click
 * manager and two integer ids. Its getIdabs for IStatefulElement returns the path. The iid comes
 * from ExportDesktop's add methods, while iidTool is set only through its own setter.
 */
package com.pribenia.hopg.objectsforjson;

import com.pribenia.hopg.stateprovider.megaparameter.IStatefulElement;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class MegaParameterizedTool implements IStatefulElement {
	
	/**
	 * Stays null until ExportDesktop's add methods number the tool, starting at 1.
	 */
	private Integer iid = null;
	private String megaPath = null;
	/**
	 * Emitted scopes are single strings while received scopes are lists, so there is one emitted
	 * value per kind but possibly several received ones.
	 */
	private String emittedCurrentScope;
	private String emittedInteractionScope;
	private List<String> receivedCurrentScope;
	private List<String> receivedInteractionScope;
	private MegaTool systemTool;
	private String clickManager;
	private Integer iidTool;
	
	public MegaParameterizedTool(String megaPath) {
		this.megaPath = megaPath;
	}
	
	public String getMegaPath() {
		return megaPath;
	}
	public void setMegaPath(String megaPath) {
		this.megaPath = megaPath;
	}
	public MegaTool getSystemTool() {
		return systemTool;
	}
	public void setSystemTool(MegaTool systemTool) {
		this.systemTool = systemTool;
	}
	public String getEmittedCurrentScope() {
		return emittedCurrentScope;
	}
	public void setEmittedCurrentScope(String emittedCurrentScope) {
		this.emittedCurrentScope = emittedCurrentScope;
	}
	public String getEmittedInteractionScope() {
		return emittedInteractionScope;
	}
	public void setEmittedInteractionScope(String emittedInteractionScope) {
		this.emittedInteractionScope = emittedInteractionScope;
	}
	public List<String> getReceivedCurrentScope() {
		return receivedCurrentScope;
	}
	public void setReceivedCurrentScope(List<String> receivedCurrentScope) {
		this.receivedCurrentScope = receivedCurrentScope;
	}
	public List<String> getReceivedInteractionScope() {
		return receivedInteractionScope;
	}
	public void setReceivedInteractionScope(List<String> receivedInteractionScope) {
		this.receivedInteractionScope = receivedInteractionScope;
	}

	public String getClickManager() {
		return clickManager;
	}

	public void setClickManager(String clickManager) {
		this.clickManager = clickManager;
	}

	@JsonIgnore
	@Override
	public String getIdabs() {
		return this.getMegaPath();
	}

	public Integer getIidTool() {
		return iidTool;
	}

	public void setIidTool(Integer iidTool) {
		this.iidTool = iidTool;
	}

	public Integer getIid() {
		return iid;
	}

	public void setIid(Integer iid) {
		this.iid = iid;
	}

}
