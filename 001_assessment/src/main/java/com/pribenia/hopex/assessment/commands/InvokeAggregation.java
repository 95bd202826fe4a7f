/*
 * Commands for aggregating an assessment. CmdInvoke counts the existing value contexts of a
 * session or aggregation, asks for confirmation before replacing them, then runs the scheduler
 * wizard and shows its error text. aggregate and aggregateSchemas run an AssessmentAggregator
 * directly with a progress report and return its error text. CmdCheck hides the command when the
 * assessment has no nodes.
 */
package com.pribenia.hopex.assessment.commands;

import com.pribenia.hopex.assessment.aggregation.AssessmentAggregator;
import com.pribenia.hopex.assessment.utilities.MegaProgressControlProgressReport;
import com.pribenia.hopex.assessment.utilities.Statics;
import com.pribenia.hopex.assessment.utilities.Utilities;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.util.MegaProgressControl;
import com.pribenia.modeling.api.util.MegaWizard;

public class InvokeAggregation {
	
	public InvokeAggregation() {
	}
	
	public void CmdInvoke(MegaObject mgobjContext, Integer iPosition) {
		int iNbValueContexts = 0;
		// Only session and aggregation contexts are counted. For any other type the count stays 0,
		// so no confirmation is asked.
		if (mgobjContext.getType(Statics.MC_Session).exists()) {
			iNbValueContexts = mgobjContext.getCollection("~YgElfrx9FL(U[Assessment.Aggregation Node]").size();
		}
		else if (mgobjContext.getType(Statics.MC_AssessmentAggregation).exists()) {
			iNbValueContexts = mgobjContext.getCollection(
					"~60F)DA0LHjuM[Assessment Aggregation.Owned Value Context]").size();
		}
		MegaRoot root = mgobjContext.getRoot();
		
		boolean bOverWrite = true;
		if (iNbValueContexts > 0) { // we have value contexts => we need to ask
									// user if we want to delete
			Object[] params = { Utilities.getCodeTemplate(
					"~TZGTDgOMGve4[Are you sure you want to delete the Value Contexts]", root), "", 52 };
			// Any reply other than 6 leaves bOverWrite false, so the wizard never starts and the
			// existing value contexts are kept.
			if ((Integer) root.callFunction("~U7afnoxbAPw0[MessageBox]", params) != 6) {
				bOverWrite = false;
			}
		}
		if (bOverWrite) {
			// We have to check if the user wants to create a deployment or an
			// aggregation
			MegaWizard atkwPickerTaskToSchedule = new MegaWizard(mgobjContext,
					"~tTwtd2U8H19Q[Assessment Execution Scheduler.MetaWizard]");
			// Task code "4" selects the job for the shared scheduler wizard; the other commands
			// pass different codes to the same wizard.
			atkwPickerTaskToSchedule.context().property("~rUwtFcU8HHTS[Task to Schedule]", "4");
			atkwPickerTaskToSchedule.run();
			String sError = (String) atkwPickerTaskToSchedule.context().property(
					"~0j5uGZVcHvJ5[Assessment - Error Message]");
			// Empty text and "Canceled" pass silently; any other text is shown in a message box.
			if (!sError.equals("") && !sError.equals("Canceled")) {
				root.callMethod("MessageBox", sError);
			}
		}
		root.release();
	}
	
	public void executeAggregation(MegaObject mgobjContext, int iOption, StringBuffer sbError, boolean bIgnoreError,
			boolean bAskUserOption) {
		// iOption, bIgnoreError and bAskUserOption are not read. The error text from aggregate is
		// appended as is, even when it is empty.
		sbError.append(aggregate(mgobjContext));
	}
	
	public String aggregate(MegaObject mgobjContext) {
		String sError = "";
		MegaProgressControl pControl = new MegaProgressControl(mgobjContext.getRoot());
		MegaProgressControlProgressReport pReport = new MegaProgressControlProgressReport(pControl);
		pReport.create();
		// Passes null for the schemas and true for the root-context flag. aggregateSchemas makes
		// the same call with values chosen by its caller.
		sError = new AssessmentAggregator(mgobjContext, pReport).buildAllNodes(null, true);
		return sError;
	}
	
	public String aggregateSchemas(MegaObject mgobjContext, MegaCollection mgcolSchemas, boolean bUseRootContext) {
		String sError = "";
		MegaProgressControl pControl = new MegaProgressControl(mgobjContext.getRoot());
		MegaProgressControlProgressReport pReport = new MegaProgressControlProgressReport(pControl);
		pReport.create();
		sError = new AssessmentAggregator(mgobjContext, pReport).buildAllNodes(mgcolSchemas, bUseRootContext);
		return sError;
	}
	
	// UNDERSTANDING OF A CMDCHECK!!!
	// CHECKS MADE ON the CURRENT OBJECT
	// if 0 -> OK but if one test returns 1024 then can't display
	public void CmdCheck(MegaObject mgobjContext, Integer iPosition, Integer[] ioFlag) {
		// A flag of 1024 hides the command. When nodes exist, the flag is left as the caller set
		// it.
		if (mgobjContext.getCollection("~CYdAa83EEjse[Assessment.Assessment Node]").size() == 0) {
			// No Assessment Nodes so it cannot be aggregated
			ioFlag[0] = 1024;
		}
	}
	
}
