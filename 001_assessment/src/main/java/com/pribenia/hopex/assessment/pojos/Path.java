/*
 * Pairs an assessable identifier with a map of contexts. The no-argument constructor starts with
 * an empty HashMap. The other constructor and setContexts keep the given map itself, so later
 * changes by the caller show through getContexts.
 */
package com.pribenia.hopex.assessment.pojos;

import java.util.HashMap;
import java.util.Map;

public class Path {
	private String assessable;
	private Map<String, String> contexts;

	public Path() {
		this.contexts= new HashMap<String, String>();
	}

	public String getAssessable() {
		return assessable;
	}

	public void setAssessable(String assessable) {
		this.assessable = assessable;
	}

	public Map<String, String> getContexts() {
		return contexts;
	}

	public void setContexts(Map<String, String> contexts) {
		this.contexts = contexts;
	}

	public Path(String assessable, Map<String, String> contexts) {
		super();
		this.assessable = assessable;
		this.contexts = contexts;
	}
	

	

}
