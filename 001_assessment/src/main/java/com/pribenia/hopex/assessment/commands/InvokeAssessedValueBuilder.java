/*
 * Builds assessed values for an assessment session. It creates a progress report, takes the
 * session's assessment type as the template along with its assessment nodes, and runs
 * AssessedValueBuilder, which appends any error to the given buffer. CmdInvoke passes a fresh
 * buffer that it then drops, so its errors are never shown.
 */
package com.pribenia.hopex.assessment.commands;

import com.pribenia.hopex.assessment.deployment.AssessedValueBuilder;
import com.pribenia.hopex.assessment.utilities.MegaProgressControlProgressReport;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.util.MegaProgressControl;

public class InvokeAssessedValueBuilder {
	
	public InvokeAssessedValueBuilder() {
	}
	
	public void CmdInvoke(MegaObject mgobjContext, Integer iPosition) {
		buildAssessedValues(mgobjContext, iPosition, new StringBuffer(""), true);
	}
	
	public void buildAssessedValues(MegaObject mgobjContext, Integer iPosition, StringBuffer sbError,
			boolean bAskUserOption) {
		MegaProgressControl progressControl = new MegaProgressControl(mgobjContext.getRoot());
		MegaProgressControlProgressReport pReport = new MegaProgressControlProgressReport(progressControl);
		pReport.create();
		// The session's template and nodes, read as the deployer reads them.
		MegaObject template = mgobjContext.getCollection("~EawhJUnhDnCH[Assessment.Assessment Type]").get(1);
		MegaCollection nodes = mgobjContext.getCollection("~CYdAa83EEjse[Assessment.Assessment Node]");
		new AssessedValueBuilder(mgobjContext, true, template, pReport, mgobjContext.getRoot(), nodes)
				.buildForAssessment("", sbError);
	}
	
}
