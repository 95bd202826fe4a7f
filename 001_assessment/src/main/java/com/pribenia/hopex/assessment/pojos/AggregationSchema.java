/*
 * Models an aggregation schema as a vertex in a graph of schemas. Each instance keeps the
 * repository object's identifier, its short name, its own nodes and ordered steps, and sets of
 * incoming and outgoing schemas. Identity rests only on the identifier string, so two instances
 * built from the same repository object are equal and collapse into one entry in the edge sets.
 */
package com.pribenia.hopex.assessment.pojos;

import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;

import java.util.ArrayList;
import java.util.HashSet;

public class AggregationSchema {
	
	private String megaobject;
	private HashSet<NodeImpl> nodes;
	private ArrayList<AggregationStep> steps;
	private HashSet<AggregationSchema> inEdges;
	private HashSet<AggregationSchema> outEdges;
	private String shortName;
	/**
	 * Holds the Post Aggregation collection only when it has at least one item; otherwise the
	 * collection is released in the constructor and this field stays null.
	 */
	private MegaCollection cPost_Aggregation;


	/**
	 * Drops the nodes and steps so they can be collected, after which nodes() and getSteps()
	 * return null. Edges, short name and the post-aggregation collection stay in place.
	 */
	public void release() {
		nodes = null;
		setSteps(null);
	}
	
	public AggregationSchema(MegaObject schemaObject) {
		super();
		this.setMegaobject(schemaObject.megaUnnamedField());
		this.nodes = new HashSet<NodeImpl>();
		this.setSteps(new ArrayList<AggregationStep>());
		this.setInEdges(new HashSet<AggregationSchema>());
		this.setOutEdges(new HashSet<AggregationSchema>());
		this.setShortName(schemaObject.getProp("~Z20000000D60[ShortName]") );

		MegaCollection postAggregation = schemaObject.getCollection("~v3FhtXypIjZm[Aggregation Schema.Post Aggregation]");

		if(postAggregation.size()>0)
			this.cPost_Aggregation = postAggregation;
		else
			postAggregation.release();
	}
	
	
	
	
	@Override
	public int hashCode() {
		return getMegaobject().hashCode();
	}
	
	public boolean equals(Object obj) {
		
		if(obj instanceof AggregationSchema)
			return ((AggregationSchema)obj).getMegaobject().equals(getMegaobject());
		
		return false;
		
	}
	public HashSet<NodeImpl> nodes()
	{
		return nodes;
	}

	public String getMegaobject() {
		return megaobject;
	}

	/**
	 * The hash depends on this value, so change it only before the schema is put into a HashSet,
	 * such as another schema's edge sets.
	 */
	public void setMegaobject(String megaobject) {
		this.megaobject = megaobject;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public ArrayList<AggregationStep> getSteps() {
		return steps;
	}

	public void setSteps(ArrayList<AggregationStep> steps) {
		this.steps = steps;
	}

	public HashSet<AggregationSchema> getInEdges() {
		return inEdges;
	}

	public void setInEdges(HashSet<AggregationSchema> inEdges) {
		this.inEdges = inEdges;
	}

	public HashSet<AggregationSchema> getOutEdges() {
		return outEdges;
	}

	public void setOutEdges(HashSet<AggregationSchema> outEdges) {
		this.outEdges = outEdges;
	}

	public MegaCollection getcPost_Aggregation() {
		return cPost_Aggregation;
	}

	public void setcPost_Aggregation(MegaCollection cPost_Aggregation) {
		this.cPost_Aggregation = cPost_Aggregation;
	}
	
	
	
	
	
}
