/*
 * Carries one query parameter: the deployment collection it refers to, a text value and an object
 * value, all set through the constructor. It also has an identifier and a matching name, which
 * stay null until their setters run. There is no equals or hashCode, so two instances are equal
 * only when they are the same object.
 */
package com.pribenia.hopex.assessment.pojos;

import com.pribenia.modeling.api.MegaObject;

public class QueryParameter {
	private AssessmentDeploymentCollection referedColl;
	private String value;
	private MegaObject megaobjectValue;
	private String id;
	private String matchingName;
	/**
	 * @return the matchingName
	 */
	public String getMatchingName() {
		return matchingName;
	}

	/**
	 * @param matchingName the matchingName to set
	 */
	public void setMatchingName(String matchingName) {
		this.matchingName = matchingName;
	}

	/**
	 * Each argument is stored as given through its setter, with no check, so a null argument
	 * leaves that field null.
	 */
	public QueryParameter(AssessmentDeploymentCollection referedField,String valueStr, MegaObject megaValue) {
		this.setReferedColl(referedField);
		this.setValue(valueStr);
		this.setMegaobjectValue(megaValue);
	}

	/**
	 * @return the megaobjectValue
	 */
	public MegaObject getMegaobjectValue() {
		return megaobjectValue;
	}

	/**
	 * @param megaobjectValue the megaobjectValue to set
	 */
	public void setMegaobjectValue(MegaObject megaobjectValue) {
		this.megaobjectValue = megaobjectValue;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public AssessmentDeploymentCollection getReferedColl() {
		return referedColl;
	}

	public void setReferedColl(AssessmentDeploymentCollection field) {
		this.referedColl = field;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	

}
