package com.pribenia.hopex.assessment.pojos;

import com.pribenia.modeling.api.MegaRoot;

import java.util.ArrayList;

/**
 * An assessment node without an assessor. Equality is AssessmentNode's: the same valued object and
 * contexts.
 */
public class AssessmentNodeNoAssessor extends AssessmentNode {

	public AssessmentNodeNoAssessor(String idValuedObject, ArrayList<AssessmentContext> tbidContext, MegaRoot root) {
		super(idValuedObject, tbidContext, root);
	}
}
