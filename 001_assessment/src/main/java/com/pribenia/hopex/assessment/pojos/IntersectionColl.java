/*
 * Holds the values shared by two result collections and is identified by the unordered pair of
 * those collections.
 */
package com.pribenia.hopex.assessment.pojos;

import java.util.HashSet;

public class IntersectionColl {
	private final CollResult coll1;
	private final CollResult coll2;
	private final HashSet<String> values;

	public IntersectionColl(CollResult coll1, CollResult coll2, HashSet<String> values) {

		super();
		this.coll1 = coll1;
		this.coll2 = coll2;
		this.values = values;
	}

	@Override
	public int hashCode() {

		// The sum stays the same when coll1 and coll2 are swapped, which matches equals, since it
		// accepts either order; values takes no part in identity.
		return coll1.hashCode() + coll2.hashCode();
	}

	public boolean equals(Object obj) {
		boolean isequals = false;
		IntersectionColl other = (IntersectionColl) obj;
		isequals = (coll1.equals(other.coll1) && coll2.equals(other.coll2))
				|| (coll1.equals(other.coll2) && coll2.equals(other.coll1));
		return isequals;
	}

	public HashSet<String> getValues() {
		return values;
	}
}
