package com.pribenia.hopg.objectsforjson;

/**
 * Parameter of a tool, exported inside MegaTool.parameters. The value is a string, an array or a
 * list, as the scanner reads it.
 */
public class ToolParameter {

	private String parameterId = null;
	private String parameterName = null;
	private Object parameterValue = null;
	private String metaClassIdAbs = null;

	public String getParameterId() {
		return parameterId;
	}

	public void setParameterId(String parameterId) {
		this.parameterId = parameterId;
	}

	public String getParameterName() {
		return parameterName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	public Object getParameterValue() {
		return parameterValue;
	}

	public void setParameterValue(Object parameterValue) {
		this.parameterValue = parameterValue;
	}

	public String getMetaClassIdAbs() {
		return metaClassIdAbs;
	}

	public void setMetaClassIdAbs(String metaClassIdAbs) {
		this.metaClassIdAbs = metaClassIdAbs;
	}

}
