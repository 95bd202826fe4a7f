/*
 * Wraps an assessment node read from the repository and keeps the node's identifier. Only when the
 * node has no assessment context does the constructor mark it absolute, keep the type of its first
 * assessed object and, if asked, the assessor person. Equality and hashing use the identifier
 * alone, so nodes with the same identifier collapse into one entry in hash sets.
 */
package com.pribenia.hopex.assessment.pojos;

import com.pribenia.hopex.assessment.utilities.Utilities;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;

public class NodeInfo {

	private String id;
	private boolean isAbsolute;
	private MegaObject oAssessedObject;
	private String strAssessor;


	public NodeInfo(MegaObject mNodeInfo, boolean isAssessor) {

			id = mNodeInfo.megaUnnamedField();
			MegaCollection cObjectsContexts = mNodeInfo.getCollection("~tJsYk5vKE9ev[Assessment Node.Assessment Context]");

			// A node with one or more contexts keeps isAbsolute false and leaves the assessed
			// object and the assessor null.
			if ( cObjectsContexts.size()==0 ) {
				isAbsolute = true;
				MegaObject oAssessedObjectLink = Utilities.getFirstElement(mNodeInfo, "~(GsYd9vKEziv[Assessment Node.Assessed Object]");

				if (oAssessedObjectLink.exists()) {
					    oAssessedObject = oAssessedObjectLink.getType();
					}

				oAssessedObjectLink.release();

				if (isAssessor) {
					this.strAssessor=Utilities.getPerson(mNodeInfo);
				}
			}

			cObjectsContexts.release();
	}

	/**
	 * Changing id through setId while the node sits in a hash set or map breaks its lookup there.
	 */
	public int hashCode() {
		return id.hashCode();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof NodeInfo)) {
			return false;
		}
		NodeInfo nInfo = (NodeInfo) obj;
		return id.equals(nInfo.id);

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isAbsolute() {
		return isAbsolute;
	}

	public void setAbsolute(boolean isAbsolute) {
		this.isAbsolute = isAbsolute;

	}

	public MegaObject getoAssessedObject() {
		return oAssessedObject;
	}

	public void setoAssessedObject(MegaObject oAssessedObject) {
		this.oAssessedObject = oAssessedObject;

	}

	public String getStrAssessor() {
		return strAssessor;
	}

	public void setStrAssessor(String strAssessor) {
		this.strAssessor = strAssessor;

	}

}
