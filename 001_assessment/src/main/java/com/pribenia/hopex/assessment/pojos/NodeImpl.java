/*
 * Models a node of the assessment tree: an assessed object in a set of contexts, optionally with
 * an assessor and characteristics, linked to a parent, children, distributed nodes and a source
 * node. Non-original nodes also carry the ids of the aggregation schema, aggregation step and
 * distribution step they come from, read from those objects when the node is built. Identity
 * covers the object, the contexts, the assessor, the schema, the distribution source and the
 * original flag. release drops the links and sets but keeps the object, the contexts and the
 * assessor.
 */
package com.pribenia.hopex.assessment.pojos;

import com.pribenia.modeling.api.MegaRoot;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeSet;

public class NodeImpl {

	private String node;

	/**
	 * Final: the list is fixed at construction, though its contents can still change through the
	 * getter.
	 */
	private final ArrayList<String> assessmentContext;

	private String assessedObject;

	private String assessor;

	public String getAssessor() {
		return assessor;
	}

	public void setAssessor(String assessor) {
		this.assessor = assessor;
	}

	private HashSet<String> assessedCharacteristics;

	private HashSet<String> rules;

	private HashSet<NodeImpl> childs;

	private NodeImpl parent;

	private HashSet<NodeImpl> distributedNodes;

	private NodeImpl sourceNode;

	private boolean isChildNode;

	private boolean isAgregated;

	private String agregationStep;

	private String agregationSchema;

	private boolean isOriginal;

	/**
	 * Stays "" unless a non-original node is built with a distribution step; equals compares it.
	 */
	private String distributionSource;

	/**
	 * assessmentContext, assessedObject and assessor survive, so hashCode still works afterwards.
	 * equals must not be called, because distributionSource becomes null.
	 */
	public void release() {

		this.assessedCharacteristics = null;
		this.rules = null;

		this.setParent(null);
		this.setDistributedNodes(null);

		this.childs = null;

		this.setAgregationStep(null);
		this.setAgregationSchema(null);

		this.distributionSource = null;

	}

	/**
	 * Builds a node with no object or context yet; the empty strings let equals compare the schema
	 * and source without null checks. When original is false, schema and step must be non-null,
	 * while distributionStep may be null, which leaves the source as "". equals needs
	 * assessedObject set before use.
	 */
	public NodeImpl(MegaRoot root, boolean original, AggregationSchema schema, AggregationStep step,
			AggregationStep distributionStep) {
		this.setAgregationSchema("");
		this.distributionSource = "";

		this.setAgregationStep("");

		this.childs = new HashSet<NodeImpl>();
		this.assessmentContext = new ArrayList<String>();
		this.assessedCharacteristics = new HashSet<String>();

		this.rules = new HashSet<String>();
		this.setOriginal(original);
		if (!original) {
			this.setAgregationSchema(schema.getMegaobject());
			this.setAgregationStep(step.getMegaobject());

			if (distributionStep != null) {
				this.distributionSource = distributionStep.getMegaobject();
			}
		}
		this.setDistributedNodes(new HashSet<NodeImpl>());
		this.assessedObject = null;
	}

	/**
	 * Takes the context list and the characteristic set by reference. Unlike the other
	 * constructor, agregationStep stays null for original nodes, and a non-original node needs a
	 * non-null distributionStep.
	 */
	public NodeImpl(ArrayList<String> assessmentContext, String assessedObject, String assessor,
			HashSet<String> assessedCharacteristics, boolean agregated, MegaRoot root, boolean original,
			AggregationSchema schema, AggregationStep step, AggregationStep distributionStep) {
		this.setAgregationSchema("");
		this.distributionSource = "";

		this.assessmentContext = assessmentContext;

		this.setAssessedObject(assessedObject);

		this.setAgregated(agregated);
		this.assessedCharacteristics = assessedCharacteristics;
		this.childs = new HashSet<NodeImpl>();
		this.setDistributedNodes(new HashSet<NodeImpl>());
		this.rules = new HashSet<String>();
		this.setOriginal(original);
		this.assessor = assessor;
		if (!original) {
			this.setAgregationSchema(schema.getMegaobject());
			this.setAgregationStep(step.getMegaobject());
			this.distributionSource = distributionStep.getMegaobject();
		}
		this.setDistributedNodes(new HashSet<NodeImpl>());
	}

	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;
		if (obj instanceof NodeImpl) {
			NodeImpl othernode = (NodeImpl) obj;

			// The cheapest field tests come first, and the assessed object must be non-null on
			// this node. agregationStep is not compared.
			isEqual = this.distributionSource.equals(othernode.distributionSource)
					&& this.getAgregationSchema().equals(othernode.getAgregationSchema())
					&& this.isOriginal() == othernode.isOriginal() && this.assessedObject.equals(othernode.assessedObject);

			if (isEqual) {

				// The sizes must match and each list must contain every item of the other, so
				// order is ignored: [k1,k2] equals [k2,k1].
				if (this.assessmentContext.size() != othernode.assessmentContext.size()) {
					isEqual = false;
				} else {
					isEqual = true;
					for (String item : this.assessmentContext) {
						if (!othernode.assessmentContext.contains(item)) {
							isEqual = false;
							break;
						}
					}
					for (String item : othernode.assessmentContext) {
						if (!this.assessmentContext.contains(item)) {
							isEqual = false;
							break;
						}
					}
				}
				
				if (isEqual) {
					// Checked last, through isSame, so two nodes without an assessor still match.
					isEqual = isSame(assessor, othernode.assessor);
				}
			}
		}

		return isEqual;
	}

	@Override
	public int hashCode() {
		// Uses only the object and the sorted contexts, fields that equals also compares, so equal
		// nodes hash alike; object "O" with contexts [k2,k1] gives "Ok1k2".
		String hash = "" + this.assessedObject;

		TreeSet<String> onode = new TreeSet<String>();
		for (String item : this.assessmentContext) {
			onode.add(item);
		}

		for (String item : onode) {
			hash = hash + item;
		}

		return hash.hashCode();
	}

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

	/**
	 * True when both are null, or when both are non-null and equal; a single null gives false.
	 */
	private boolean isSame(String distr1, String distr2) {

		boolean isequals = false;

		if (distr1 != null && distr2 != null) {

			if (distr1.equals(distr2)) {
				isequals = true;
			}
		} else if (distr1 == null && distr2 == null) {
			isequals = true;
		}

		return isequals;
	}

	public ArrayList<String> getAssessmentContext() {
		return assessmentContext;
	}

	public String getAssessedObject() {
		return assessedObject;
	}

	public void setAssessedObject(String assessedObject) {
		this.assessedObject = assessedObject;
	}

	public boolean isAgregated() {
		return isAgregated;
	}

	public void setAgregated(boolean isAgregated) {
		this.isAgregated = isAgregated;
	}

	public HashSet<NodeImpl> getChilds() {
		return childs;
	}

	public void setChilds(HashSet<NodeImpl> childs) {
		this.childs = childs;
	}

	public HashSet<String> getRules() {
		return rules;
	}

	public HashSet<String> getAssessedCharacteristics() {
		return assessedCharacteristics;
	}

	public String getNode() {
		return node;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public String getAgregationSchema() {
		return agregationSchema;
	}

	public void setAgregationSchema(String agregationSchema) {
		this.agregationSchema = agregationSchema;
	}

	public String getAgregationStep() {
		return agregationStep;
	}

	public void setAgregationStep(String agregationStep) {
		this.agregationStep = agregationStep;
	}

	public NodeImpl getSourceNode() {
		return sourceNode;
	}

	public void setSourceNode(NodeImpl sourceNode) {
		this.sourceNode = sourceNode;
	}

	public HashSet<NodeImpl> getDistributedNodes() {
		return distributedNodes;
	}

	public void setDistributedNodes(HashSet<NodeImpl> distributedNodes) {
		this.distributedNodes = distributedNodes;
	}

	public boolean isOriginal() {
		return isOriginal;
	}

	public void setOriginal(boolean isOriginal) {
		this.isOriginal = isOriginal;
	}

	public boolean isChildNode() {
		return isChildNode;
	}

	public void setChildNode(boolean isChildNode) {
		this.isChildNode = isChildNode;
	}

	public NodeImpl getParent() {
		return parent;
	}

	public void setParent(NodeImpl parent) {
		this.parent = parent;
	}

}
