package com.pribenia.hopex.assessment.commands;

import com.pribenia.hopex.assessment.deployment.AssessedValueComputer;
import com.pribenia.hopex.assessment.utilities.MegaProgressControlProgressReport;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.util.MegaProgressControl;

/**
 * The methods associated to the compute assessed values.
 * Compute all values for the assessed values the first time.
 */
public class InvokeDeploymentValueComputer {
	
	public InvokeDeploymentValueComputer() {
	}
	
	/**
	 * Action method called when the user launch the process
	 */
	public void CmdInvoke(MegaObject contextObject, Integer iPosition) {
		// Runs directly without the scheduler wizard; only texts other than empty and "Canceled"
		// are shown.
		MegaRoot root = contextObject.getRoot();
		
		String sReturn = "";
		sReturn = computeDeployment(contextObject);
		if (!sReturn.equals("") && !sReturn.equals("Canceled")) {
			root.callMethod("MessageBox", sReturn);
		}
	}
	
	public void computeAssessedValues(MegaObject contextObject, StringBuffer sbError, boolean bIgnoreError,
			boolean bAskUserOption) {
		String sReturn = computeDeployment(contextObject);
		if (sReturn != null && !sReturn.equals("")) {
			sbError.append(sReturn);
		}
	}
	
	public String computeDeployment(MegaObject mgobjContext) {
		String sReturn = "";
		MegaProgressControl pControl = new MegaProgressControl(mgobjContext.getRoot());
		MegaProgressControlProgressReport pReport = new MegaProgressControlProgressReport(pControl);
		pReport.create();
		// The context serves both as the computer's owner and as the assessment to compute.
		sReturn = new AssessedValueComputer(mgobjContext, pReport).computeForAssessment(mgobjContext);
		return sReturn;
	}
	
	/**
	 * To know if we display the launcher or not
	 */
	public void CmdCheck(MegaObject mgobjContext, Integer iPosition, Integer[] ioFlag) {
		
		// Hidden with 1024 until the assessment has at least one bulletin, so questionnaires must
		// be built first.
		if (mgobjContext.getCollection("~(ihpOmTPEDzE[Assessment.Assessment Bulletin]").size() == 0) {
			// No bulletin so it cannot be computed
			ioFlag[0] = 1024;
		}
	}
	
}
