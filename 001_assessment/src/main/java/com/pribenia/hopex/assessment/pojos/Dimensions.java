/*
 * Pairs a valued object id with a list of context ids and treats the list as a set for equality
 * and hashing, so dimensions match regardless of the order of their contexts.
 */
package com.pribenia.hopex.assessment.pojos;

import java.util.ArrayList;
import java.util.TreeSet;

public class Dimensions {
	private String valuedObject;
	private ArrayList<String> context;

	public void release() {
		if (this.getValuedObject() != null) {
		}
	}

	public Dimensions(String valuedObject, ArrayList<String> context) {
		super();
		this.setValuedObject(valuedObject);
		this.context = context;
	}

	/**
	 * Leaves both fields null. hashCode treats them as empty, while equals requires a non-null
	 * context list on both sides.
	 */
	public Dimensions() {
		super();
	}

	public boolean equals(Object obj) {
		boolean isequals = false;
		if (obj instanceof Dimensions) {
			Dimensions other = (Dimensions) obj;

			if ((this.getValuedObject() == null && other.getValuedObject() == null)
					|| (this.getValuedObject() != null && other.getValuedObject() != null)
							&& this.getValuedObject().equals(other.getValuedObject())) {
				// Contexts are checked both ways, so a list with duplicates does not match a
				// different list of the same size: [A,A] versus [A,B] fails on B.
				if (other.context.size() == this.context.size()) {
					isequals = true;

					for (String contextId : this.context) {
						if (!other.context.contains(contextId)) {
							isequals = false;
							break;
						}
					}
					for (String contextId : other.context) {
						if (!this.context.contains(contextId)) {
							isequals = false;
							break;
						}
					}
				}
			}
		}

		return isequals;
	}

	@Override
	public int hashCode() {
		String sig = "";
		if (this.getValuedObject() != null) {
			sig = sig + this.getValuedObject();
		}

		// A TreeSet sorts the ids and removes duplicates: valuedObject "V" with contexts
		// [c2,c1,c2] gives "Vc1c2".
		TreeSet<String> context = new TreeSet<String>();

		if (this.context != null) {
			for (String contextId : this.context) {
				context.add(contextId);
			}
		}

		for (String contextId : context) {
			sig = sig + contextId;
		}

		return sig.hashCode();
	}

	public String getValuedObject() {
		return valuedObject;
	}

	public ArrayList<String> getContext() {
		return context;
	}

	public void setValuedObject(String valuedObject) {
		this.valuedObject = valuedObject;
	}
}
