/*
 * Holds one valued object id with its list of assessment contexts and gives the pair value
 * identity, so nodes can be deduplicated in hash-based collections. equals and hashCode both
 * ignore the order of the contexts. usedCharacteristics is a separate mutable set that plays no
 * part in identity. release drops the id and the contexts.
 */
package com.pribenia.hopex.assessment.pojos;

import com.pribenia.modeling.api.MegaRoot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class AssessmentNode {
	private String idValuedObject;
	private ArrayList<AssessmentContext> tbidContext;
	private HashSet<String> usedCharacteristics;

	public HashSet<String> getUsedCharacteristics() {
		return usedCharacteristics;
	}

	public void setUsedCharacteristics(HashSet<String> usedCharacteristics) {
		this.usedCharacteristics = usedCharacteristics;
	}

	/**
	 * usedCharacteristics starts empty, and the context list is kept by reference, not copied.
	 */
	public AssessmentNode(String idValuedObject, ArrayList<AssessmentContext> tbidContext, MegaRoot root) {
		super();
		this.idValuedObject = idValuedObject;
		this.usedCharacteristics = new HashSet<String>();

		this.tbidContext = tbidContext;
	}

	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;
		if (obj instanceof AssessmentNode) {
			AssessmentNode other = (AssessmentNode) obj;
			// Equal when the ids match, both context lists have the same size and every context of
			// this list is contained in the other, whatever the order.
			if (this.idValuedObject.equals(other.idValuedObject)) {
				if (this.tbidContext.size() == other.tbidContext.size()) {
					isEqual = true;
					for (AssessmentContext context : this.tbidContext) {
						if (!other.tbidContext.contains(context)) {
							isEqual = false;
							break;
						}
					}
				}
			}
		}
		return isEqual;
	}

	@Override
	public int hashCode() {
		// Builds a signature from the id followed by the sorted context ids, so order does not
		// matter: id "X" with contexts B then A gives "XAB", the same as A then B.
		String sig = "" + this.idValuedObject;
		ArrayList<String> tb = new ArrayList<String>();
		for (AssessmentContext contexte : this.tbidContext) {
			tb.add(contexte.idContext);
		}

		Collections.sort(tb);
		for (String context : tb) {
			sig = sig + context;
		}
		return sig.hashCode();
	}

	public String getValuedObject() {
		return idValuedObject;
	}

	public String getIdValuedObject() {
		return idValuedObject;
	}

	public ArrayList<AssessmentContext> getContext() {
		return tbidContext;
	}

	/**
	 * After release, equals and hashCode must not be called, because both fields they read are
	 * null.
	 */
	public void release() {
		idValuedObject = null;
		tbidContext = null;
	}

}
