/*
 * Launcher for a deployment preview. CmdInvoke creates a progress report and has
 * AssessmentDeployer produce a preview in the "excel" format. CmdInit sets the launcher's label
 * from a code template.
 */
package com.pribenia.hopex.assessment.commands;

import com.pribenia.hopex.assessment.deployment.AssessmentDeployer;
import com.pribenia.hopex.assessment.utilities.MegaProgressControlProgressReport;
import com.pribenia.hopex.assessment.utilities.Utilities;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.util.MegaProgressControl;

/**
 * The preview deployment class
 */
public class InvokePreviewDeployment {
	
	public InvokePreviewDeployment() {
	}
	
	/**
	 * Generates the deployment preview in excel format
	 */
	public void CmdInvoke(MegaObject contextObject, Integer iPosition) {
		MegaProgressControl pControl = new MegaProgressControl(contextObject.getRoot());
		MegaProgressControlProgressReport pReport = new MegaProgressControlProgressReport(pControl);
		pReport.create();
		new AssessmentDeployer(contextObject, pReport).preview("excel");
	}
	
	/**
	 * Method to set the launcher's name
	 */
	public void CmdInit(MegaObject mgobjObject, Integer iPosition, StringBuffer sbText, Integer[] ioFlag) {
		// The label text is appended to sbText. ioFlag is not touched, so the launcher's state
		// stays as the caller set it.
		sbText.append(Utilities.getCodeTemplate("~BVvm9biVFzpK[Preview]", mgobjObject.getRoot()));
	}
	
}
