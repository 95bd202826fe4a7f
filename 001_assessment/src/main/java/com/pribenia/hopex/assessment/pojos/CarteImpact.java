/*
 * Describes one impact-map entry: the constant dimensions (a valued object plus contexts) it
 * covers, the reducing and reduced metaclasses, a substituting object, the rules that apply, and
 * the distribution step and aggregation schema it belongs to. Each entry links to the node it
 * stands for (nodeimpl), to a parent node and to lower entries, which forms a tree. Identity
 * combines the distribution, schema, substituting object, reduced metaclass and constant
 * dimensions. release frees the distribution and the dimensions, then drops the tree links.
 */
package com.pribenia.hopex.assessment.pojos;

import com.pribenia.modeling.api.MegaRoot;

import java.util.ArrayList;
import java.util.HashSet;

public class CarteImpact {

	private String assessedObject;
	private HashSet<String> assessedCaracteristic;
	private ArrayList<Rule> rules;
	private ArrayList<CarteImpact> lowerNodes;
	private String type;
	private String substitutingMegaObject;
	private String reducingMetaClass;
	private String reducedMetaClass;
	private Dimensions constantDimensions;
	private HashSet<String> assessmentContext;
	private NodeImpl parent;
	private NodeImpl nodeimpl;
	private AggregationStep distribution;
	private AggregationSchema aggregationSchema;

	/**
	 * Releases the owned distribution step and constant dimensions before nulling them, then
	 * clears the tree links and sets; rules, nodeimpl, type and the string fields are kept. After
	 * this, equals and hashCode must not run, because both read constantDimensions.
	 */
	public void release() {

		if (assessedObject != null) {
		}

		if (this.distribution != null) {
			this.distribution.release();
			this.distribution = null;
		}

		if (this.getConstantDimensions() != null) {
			this.getConstantDimensions().release();
			this.setConstantDimensions(null);
		}

		lowerNodes = null;
		assessedCaracteristic = null;
		assessmentContext = null;
		parent = null;

		distribution = null;
		aggregationSchema = null;

	}

	/**
	 * assessedObject, lowerNodes and parent start null, while both sets start empty.
	 */
	public CarteImpact(MegaRoot root, String type, NodeImpl nodeimpl, Dimensions constantDimensions,
			String reducedMetaClass, String reducingMetaClass, String substitutingMegaObject, ArrayList<Rule> rules,
			AggregationStep distribution, AggregationSchema aggregationSchema) {

		this.nodeimpl = nodeimpl;
		this.reducedMetaClass = reducedMetaClass;
		this.setConstantDimensions(constantDimensions);
		this.substitutingMegaObject = substitutingMegaObject;
		this.rules = rules;
		this.reducingMetaClass = reducingMetaClass;
		this.type = type;
		this.distribution = distribution;
		this.aggregationSchema = aggregationSchema;

		assessedCaracteristic = new HashSet<String>();
		assessmentContext = new HashSet<String>();

	}

	@Override
	public boolean equals(Object obj) {
		boolean isequals = false;
		if (obj instanceof CarteImpact) {
			CarteImpact other = (CarteImpact) obj;

			// The distribution and the schema must each be both null or equal before the string
			// fields are checked.
			isequals = isEqual(other.distribution, this.distribution) && isEqual(other.aggregationSchema,
					this.aggregationSchema);

			if (isequals) {
				// Because && binds tighter than ||, each string test reads as "both null, or both
				// non-null and equal"; for example, null versus "M1" fails.
				if (((other.substitutingMegaObject == null && this.substitutingMegaObject == null)
						|| (other.substitutingMegaObject != null && this.substitutingMegaObject != null)
								&& other.substitutingMegaObject.equals(this.substitutingMegaObject))
						&& ((other.reducedMetaClass == null && this.reducedMetaClass == null)
								|| (other.reducedMetaClass != null && this.reducedMetaClass != null)
										&& other.reducedMetaClass.equals(this.reducedMetaClass))) {

					// Precondition: constantDimensions is non-null on this entry, since this last
					// step delegates to Dimensions.equals.
					if (this.getConstantDimensions().equals(other.getConstantDimensions())) {
						isequals = true;
					} else {
						isequals = false;
					}
				} else {
					isequals = false;
				}
			}
		}
		return isequals;
	}

	/**
	 * Null-safe equality: true when both are null, or when both are non-null and equals holds.
	 */
	private boolean isEqual(AggregationSchema distr1, AggregationSchema distr2) {

		boolean isequals = false;

		if (distr1 == null && distr2 == null) {
			isequals = true;
		} else if (distr1 != null && distr2 != null & distr1.equals(distr2)) {
			isequals = true;
		}
		return isequals;
	}

	private boolean isEqual(AggregationStep distr1, AggregationStep distr2) {

		boolean isequals = false;

		if (distr1 == null && distr2 == null) {
			isequals = true;
		} else if (distr1 != null && distr2 != null & distr1.equals(distr2)) {
			isequals = true;
		}
		return isequals;
	}

	@Override
	public int hashCode() {
		// Hashes only the substituting object and the reduced metaclass (skipping nulls) plus the
		// dimensions hash. These are a subset of what equals compares, so equal entries hash
		// alike; for "S" and null the result is "S".hashCode() plus the dimensions hash.
		String toHash = "";
		if (this.substitutingMegaObject != null) {
			toHash = toHash + this.substitutingMegaObject;
		}

		if (this.reducedMetaClass != null) {
			toHash = toHash + this.reducedMetaClass;
		}

		return toHash.hashCode() + this.getConstantDimensions().hashCode();
	}

	public ArrayList<CarteImpact> getLowerNodes() {
		return lowerNodes;
	}

	public void setLowerNodes(ArrayList<CarteImpact> lowerNodes) {
		this.lowerNodes = lowerNodes;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getReducingMetaClass() {
		return reducingMetaClass;
	}

	public void setReducingMetaClass(String reducingMetaClass) {
		this.reducingMetaClass = reducingMetaClass;
	}

	public String getAssessedObject() {
		return assessedObject;
	}

	public void setAssessedObject(String assessedObject) {
		this.assessedObject = assessedObject;
	}

	public HashSet<String> getAssessmentContext() {
		return assessmentContext;
	}

	public String getSubstitutingMegaObject() {
		return substitutingMegaObject;
	}

	public void setSubstitutingMegaObject(String substitutingMegaObject) {
		this.substitutingMegaObject = substitutingMegaObject;
	}

	public ArrayList<Rule> getRules() {
		return rules;
	}

	public void setRules(ArrayList<Rule> rules) {
		this.rules = rules;
	}

	public HashSet<String> getAssessedCaracteristic() {
		return assessedCaracteristic;
	}

	public NodeImpl getParent() {
		return parent;
	}

	public void setParent(NodeImpl parent) {
		this.parent = parent;
	}

	public NodeImpl getNodeimpl() {
		return nodeimpl;
	}

	public void setNodeimpl(NodeImpl nodeimpl) {
		this.nodeimpl = nodeimpl;
	}

	public Dimensions getConstantDimensions() {
		return constantDimensions;
	}

	public void setConstantDimensions(Dimensions constantDimensions) {
		this.constantDimensions = constantDimensions;
	}
}
