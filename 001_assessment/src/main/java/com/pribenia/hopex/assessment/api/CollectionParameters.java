/*
 * Holds the inputs for work on an assessment's collections as a plain mutable bean. These are the
 * assessment and deployment collection objects, a collection, a tree path buffer, a parameter
 * string and the repository root. No setter validates or copies its argument, and every field
 * stays null until it is set.
 */
package com.pribenia.hopex.assessment.api;

import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;

public class CollectionParameters {
	
	private MegaObject assessment;
	private MegaObject deploymentCollection;
	private MegaCollection cCollections;
	/**
	 * This is kept as a mutable StringBuffer, and getTreePath returns the same reference. Appends
	 * made by one holder of the buffer are therefore seen by every other holder.
	 */
	private StringBuffer treePath;
	private String parameters;
	private MegaRoot root;
	
	public CollectionParameters() {
	}
	
	public MegaRoot getRoot() {
		return root;
	}

	public void setRoot(MegaRoot root) {
		this.root = root;
	}

	public MegaObject getAssessment() {
		return assessment;
	}

	public MegaObject getDeploymentCollection() {
		return deploymentCollection;
	}

	public MegaCollection getcCollections() {
		return cCollections;
	}

	public StringBuffer getTreePath() {
		return treePath;
	}

	public String getParameters() {
		return parameters;
	}

	public void setAssessment(MegaObject assessment) {
		this.assessment = assessment;
	}

	public void setDeploymentCollection(MegaObject deploymentCollection) {
		this.deploymentCollection = deploymentCollection;
	}

	public void setcCollections(MegaCollection cCollections) {
		this.cCollections = cCollections;
	}

	public void setTreePath(StringBuffer treePath) {
		this.treePath = treePath;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}
	
}
