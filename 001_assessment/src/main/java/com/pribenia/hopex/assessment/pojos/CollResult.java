/*
 * Wraps a set of parameter strings and gives it set identity, so equal parameter sets map to the
 * same key in hash-based collections.
 */
package com.pribenia.hopex.assessment.pojos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class CollResult {
	private final HashSet<String> params;

	public CollResult(HashSet<String> params) {
		super();
		this.params = params;
	}

	public int hashCode() {
		// Sorts before concatenating, so the set's iteration order does not matter: {"b","a"}
		// gives the signature "ab".
		String sig = "";
		ArrayList<String> coll = new ArrayList<String>();
		for (String param : this.getParams()) {
			coll.add(param);
		}
		Collections.sort(coll);
		for (String param : coll) {
			sig = sig + param;
		}
		return sig.hashCode();
	}

	public boolean equals(Object obj) {
		boolean isEqual = false;

		CollResult other = (CollResult) obj;

		if (this.getParams().size() == other.getParams().size()) {
			isEqual = true;
			for (String param : this.getParams()) {
				if (!other.getParams().contains(param)) {
					isEqual = false;
					break;
				}
			}
		}
		return isEqual;
	}

	public HashSet<String> getParams() {
		return params;
	}
}
