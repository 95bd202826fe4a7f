/*
 * Extends the valued-object node with an assessor, resolved through the repository root into a
 * field value and a kind of assessor. Identity adds the assessor field to the parent's
 * id-and-context comparison. The hash uses only the assessor field, which stays consistent with
 * equals because equal nodes share it.
 */
package com.pribenia.hopex.assessment.pojos;

import com.pribenia.hopex.assessment.deployment.AssessmentDeployer;
import com.pribenia.hopex.assessment.utilities.Statics;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;

import java.util.ArrayList;

public class AssessmentNodeAssessor extends AssessmentNode {

	private String idAssessor;
	private AssessmentDeployer.AssessorType enType;

	public AssessmentNodeAssessor(String idAssessor, String idValuedObject, ArrayList<AssessmentContext> tbidContext,
			MegaRoot root) {
		// The base part is set first; setAssessor then needs a non-null root to look up the
		// assessor.
		super(idValuedObject, tbidContext, root);
		this.setAssessor(idAssessor, root);
	}

	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;
		if (obj instanceof AssessmentNodeAssessor) {
			AssessmentNodeAssessor other = (AssessmentNodeAssessor) obj;
			isEqual = super.equals(other);
			if (isEqual) {
				isEqual = this.idAssessor.equals(other.idAssessor);
			}
		}
		return isEqual;
	}

	@Override
	public int hashCode() {
		return this.idAssessor.hashCode();
	}

	/**
	 * Looks the id up and keeps the object's megaUnnamedField rather than the id passed in. It
	 * classes the assessor as MegaPerson if the object has the first fixed type, otherwise as
	 * PersonAssignement if it has the assignment type; with neither, enType keeps its previous
	 * value, which is null for a new node. Each looked-up object is released before returning.
	 */
	public void setAssessor(String idAssessor, MegaRoot root) {
		MegaObject oAssessor = root.getObjectFromID(idAssessor);
		this.idAssessor = oAssessor.megaUnnamedField();
		MegaObject oPersonType = oAssessor.getType("~T20000000s10");
		if (oPersonType.exists()) {
			this.enType = AssessmentDeployer.AssessorType.MegaPerson;
		} else {
			MegaObject oAssignmentType = oAssessor.getType(Statics.MC_MEGA_PERSON_ASSIGNMENT);
			if (oAssignmentType.exists()) {
				this.enType = AssessmentDeployer.AssessorType.PersonAssignement;
			}
			oAssignmentType.release();
		}
		oPersonType.release();
		oAssessor.release();

	}

	public String getAssessor() {
		return idAssessor;
	}

	public String getIdAssessor() {
		return idAssessor;
	}

	public AssessmentDeployer.AssessorType getType() {
		return enType;
	}

	@Override
	public void release() {
		super.release();
		idAssessor = null;
	}
}
