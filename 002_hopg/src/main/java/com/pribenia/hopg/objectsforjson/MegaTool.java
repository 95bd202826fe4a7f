/*
 * Describes a tool for JSON export: path, object factory, parameters, parameterization text, batch
 * and asynchronous flags, iid, display name, icon moniker and affinities. The Boolean and Integer
 * wrappers start null, which keeps an unset value apart from false or 0. Its getIdabs for
 * IStatefulElement returns the path. ExportDesktop holds these as launched tools, and
 * MegaParameterizedTool keeps one as its system tool.
 */
package com.pribenia.hopg.objectsforjson;

import com.pribenia.hopg.stateprovider.megaparameter.IStatefulElement;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class MegaTool implements IStatefulElement{
	
	private String megaPath = null;  
	private String objectFactory;  
	
	/**
	 * Typed as Object so that setParameters can take any values, while addParameter only appends
	 * ToolParameter instances.
	 */
	private List<Object> parameters;  
	private String parameterization;

	private Boolean isBatch = null;
	private Boolean isAsynchronous = null;
	
	private Integer iid = null;
	private String guiName = null;
	private String monikerOfIcon = null;
	private List<String> affinities = null;
	
	public MegaTool(String megaPath) {
		this.megaPath = megaPath;
	}
	public String getParameterization() {
		return parameterization;
	}
	public void setParameterization(String parameterization) {
		this.parameterization = parameterization;
	}
	public String getMegaPath() {
		return megaPath;
	}
	public void setMegaPath(String megaPath) {
		this.megaPath = megaPath;
	}
	public String getObjectFactory() {
		return objectFactory;
	}
	public void setObjectFactory(String objectFactory) {
		this.objectFactory = objectFactory;
	}
	public void addParameter(ToolParameter param) {
		// The list is created lazily on the first add, so getParameters returns null for a tool
		// that never received a parameter.
		if (this.parameters==null) this.parameters = new ArrayList<>();
		this.parameters.add(param);
	}
	public List<Object> getParameters() {
		return parameters;
	}
	public void setParameters(List<Object> parameters) {
		this.parameters = parameters;
	}
	public Boolean getIsBatch() {
		return isBatch;
	}
	public void setIsBatch(Boolean isBatch) {
		this.isBatch = isBatch;
	}
	public Boolean getIsAsynchronous() {
		return isAsynchronous;
	}
	public void setIsAsynchronous(Boolean isAsynchronous) {
		this.isAsynchronous = isAsynchronous;
	}
	public Integer getIid() {
		return iid;
	}
	public void setIid(Integer iid) {
		this.iid = iid;
	}
	public String getGuiName() {
		return guiName;
	}
	public void setGuiName(String guiName) {
		this.guiName = guiName;
	}
	public String getMonikerOfIcon() {
		return monikerOfIcon;
	}
	public void setMonikerOfIcon(String monikerOfIcon) {
		this.monikerOfIcon = monikerOfIcon;
	}
	/**
	 * Hidden from Jackson so that the path is not written twice.
	 */
	@JsonIgnore
	@Override
	public String getIdabs() {
		return this.getMegaPath();
	}
	public List<String> getAffinities() {
		return affinities;
	}
	public void setAffinities(List<String> affinities) {
		this.affinities = affinities;
	}
	
	
}
