/*
 * Commands for computing aggregation values. CmdInvoke runs the scheduler wizard with task code
 * "5" and shows any error text other than empty or "Canceled". computeAggregation and
 * computeAggregationForSchemas build an AggregationValueComputer over all schemas or over the
 * given ones, with a progress report, and return its error text. CmdCheck hides the command when
 * there are no aggregation nodes.
 */
package com.pribenia.hopex.assessment.commands;

import com.pribenia.hopex.assessment.aggregation.AggregationValueComputer;
import com.pribenia.hopex.assessment.utilities.MegaProgressControlProgressReport;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.util.MegaProgressControl;
import com.pribenia.modeling.api.util.MegaWizard;

public class InvokeAggregationValueComputer {
	
	public InvokeAggregationValueComputer() {
	}
	
	/**
	 * Unlike the aggregation command, nothing is counted here and no confirmation is asked before
	 * the wizard runs.
	 */
	public void CmdInvoke(MegaObject mgobjContext, Integer iPosition) {
		MegaRoot root = mgobjContext.getRoot();
		
		// We have to check if the user wants to create a deployment or an
		// aggregation
		MegaWizard atkwPickerTaskToSchedule = new MegaWizard(mgobjContext,
				"~tTwtd2U8H19Q[Assessment Execution Scheduler.MetaWizard]");
		atkwPickerTaskToSchedule.context().property("~rUwtFcU8HHTS[Task to Schedule]", "5");
		atkwPickerTaskToSchedule.run();
		String sError = (String) atkwPickerTaskToSchedule.context().property(
				"~0j5uGZVcHvJ5[Assessment - Error Message]");
		if (!sError.equals("") && !sError.equals("Canceled")) {
			root.callMethod("MessageBox", sError);
		}
		// The root is released only after the wizard and the message box no longer need it.
		root.release();
	}
	
	public void computeAggregationValues(MegaObject mgobjContext, StringBuffer sbError, boolean bIgnoreError,
			boolean bAskUserOption) {
		// bIgnoreError and bAskUserOption are not read, and the error text is appended even when
		// it is empty.
		sbError.append(computeAggregation(mgobjContext));
	}
	
	public String computeAggregation(MegaObject mgobjContext) {
		String sError = "";
		MegaProgressControl pControl = new MegaProgressControl(mgobjContext.getRoot());
		MegaProgressControlProgressReport pReport = new MegaProgressControlProgressReport(pControl);
		pReport.create();
		// A null schema collection and an empty trailing string are passed.
		// computeAggregationForSchemas differs only in passing the caller's schemas.
		AggregationValueComputer e = new AggregationValueComputer(mgobjContext, null, pReport, "");
		sError = e.computeAllValues();
		return sError;
	}
	
	public String computeAggregationForSchemas(MegaObject mgobjContext, MegaCollection mgcolSchemas) {
		String sError = "";
		MegaProgressControl pControl = new MegaProgressControl(mgobjContext.getRoot());
		MegaProgressControlProgressReport pReport = new MegaProgressControlProgressReport(pControl);
		pReport.create();
		AggregationValueComputer e = new AggregationValueComputer(mgobjContext, mgcolSchemas, pReport, "");
		sError = e.computeAllValues();
		return sError;
	}
	
	// UNDERSTANDING OF A CMDCHECK!!!
	// CHECKS MADE ON the CURRENT OBJECT
	// if 0 -> OK but if one test returns 1024 then can't display
	public void CmdCheck(MegaObject mgobjContext, Integer iPosition, Integer[] ioFlag) {
		// With no aggregation nodes there is nothing to compute, so 1024 hides the command;
		// otherwise the flag is left untouched.
		if (mgobjContext.getCollection("~YgElfrx9FL(U[Assessment.Aggregation Node]").size() == 0) {
			// No Aggregation Nodes so nothing can be computed
			ioFlag[0] = 1024;
		}
	}
	
}
