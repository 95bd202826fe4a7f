/*
 * Launcher for checking a deployment. CmdInvoke runs AssessmentDeployer.check on the context with
 * a progress report, and CmdInit supplies the launcher's label from a code template.
 */
package com.pribenia.hopex.assessment.commands;

import com.pribenia.hopex.assessment.deployment.AssessmentDeployer;
import com.pribenia.hopex.assessment.utilities.MegaProgressControlProgressReport;
import com.pribenia.hopex.assessment.utilities.Utilities;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.util.MegaProgressControl;

/**
 * The methods assocated to the check deployment launcher
 */
public class InvokeCheckDeployment {
	
	public InvokeCheckDeployment() {
	}
	
	/**
	 * Invoke the process to check deployment
	 */
	public void CmdInvoke(MegaObject contextObject, Integer iPosition) {
		MegaProgressControl pControl = new MegaProgressControl(contextObject.getRoot());
		MegaProgressControlProgressReport pReport = new MegaProgressControlProgressReport(pControl);
		AssessmentDeployer deployer = new AssessmentDeployer(contextObject, pReport);
		deployer.check();
	}
	
	/**
	 * Displays the Action label
	 */
	public void CmdInit(MegaObject mgobjObject, Integer iPosition, StringBuffer sbText, Integer[] ioFlag) {
		// The label is appended, so any text already in sbText stays in front of it, and ioFlag is
		// left unchanged.
		sbText.append(Utilities.getCodeTemplate("~6SvmJbiVF1tK[Check]", mgobjObject.getRoot()));
	}
	
}
