/*
 * Records a query object with its parameter values and the result values collected for it, so that
 * executions with the same query and parameters compare equal. values starts empty and has no
 * setter, so it can only be filled through the set that getValues returns. release frees the query
 * object.
 */
package com.pribenia.hopex.assessment.pojos;

import com.pribenia.modeling.api.MegaObject;

import java.util.HashSet;
import java.util.TreeMap;

public class ExecutedQuery {
	private TreeMap<String, String> params;
	private MegaObject id;
	private HashSet<String> values;

	public TreeMap<String, String> getParams() {
		return params;
	}

	public void setParams(TreeMap<String, String> params) {
		this.params = params;
	}

	public MegaObject getId() {
		return id;
	}

	public void setId(MegaObject id) {
		this.id = id;
	}

	public HashSet<String> getValues() {
		return values;
	}

	public ExecutedQuery(MegaObject id, TreeMap<String, String> params) {
		super();
		this.id = id;
		this.params = params;
		this.values = new HashSet<String>();
	}

	@Override
	public int hashCode() {
		// The TreeMap yields its values in key order: id field "Q" with {a=1, b=2} gives "Q12".
		String sig = this.id.megaUnnamedField();
		for (String value : this.params.values()) {
			sig = sig + value;
		}
		return sig.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;

		if (obj instanceof ExecutedQuery) {
			ExecutedQuery other = (ExecutedQuery) obj;
			// A key missing from other gives null there, so the value test fails.
			if (this.id.megaUnnamedField().equals(other.id.megaUnnamedField())) {
				if (this.params.size() == other.params.size()) {
					isEqual = true;
					for (String key : this.params.keySet()) {
						if (!this.params.get(key).equals(other.params.get(key))) {
							isEqual = false;
							break;
						}
					}
				}
			}
		}

		return isEqual;
	}

	public void release() {
		this.id.release();
		this.id = null;
		this.values = null;
		this.params = null;
	}
}
