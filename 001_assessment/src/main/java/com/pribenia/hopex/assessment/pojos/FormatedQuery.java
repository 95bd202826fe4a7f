package com.pribenia.hopex.assessment.pojos;

import com.pribenia.modeling.api.MegaObject;

import java.util.Map;

/**
 * A deployment query once formatted: its select text, the object it runs on when it has no select
 * text (null when none), the index of the deployment collection that gives that object (-1 when
 * none) and its parameters by id.
 */
public class FormatedQuery {
	private String select;
	private MegaObject go;
	private int index;
	private Map<String, String> params;

	public FormatedQuery(String select, MegaObject go, int index, Map<String, String> params) {
		this.select = select;
		this.go = go;
		this.index = index;
		this.params = params;
	}

	public String getSelect() {
		return select;
	}

	public MegaObject getGo() {
		return go;
	}

	public int getIndex() {
		return index;
	}

	public Map<String, String> getParams() {
		return params;
	}
}
