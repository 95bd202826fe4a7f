/*
 * Regenerates the questionnaires of an assessment. CmdInvoke asks for confirmation when bulletins
 * already exist and then runs the scheduler wizard with task code "2". buildQuestionnaires runs
 * BulletinBuilder directly and records its progress in a status property. CmdCheck reads that
 * property and hides the command while a build is marked started. generateQuestionnaires appends
 * the build's error text to a buffer.
 */
package com.pribenia.hopex.assessment.commands;

import com.pribenia.hopex.assessment.deployment.BulletinBuilder;
import com.pribenia.hopex.assessment.utilities.MegaProgressControlProgressReport;
import com.pribenia.hopex.assessment.utilities.Utilities;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.util.MegaProgressControl;
import com.pribenia.modeling.api.util.MegaWizard;

/**
 * Command to build the questionnaires. It will delete existing questionnaires and then create them
 * again.
 */
public class InvokeBuildQuestionnaire {
	
	public InvokeBuildQuestionnaire() {
	}
	
	public void CmdInvoke(MegaObject mgobjContext, Integer iPosition) {
		int iNbBulletins = mgobjContext.getCollection("~(ihpOmTPEDzE[Assessment.Assessment Bulletin]").size();
		MegaRoot root = mgobjContext.getRoot();
		
		boolean bOverWrite = true;
		if (iNbBulletins > 0) { // we have bulletins => we need to ask user if we want to delete
			Object[] params = { Utilities.getCodeTemplate(
					"~4XGT2SPMG9t4[Are you sure you want to delete the Existant Questionnaires?]", root), "", 52 };
			// Any reply other than 6 leaves bOverWrite false, so the existing bulletins are kept
			// and the wizard is skipped.
			if ((Integer) root.callFunction("~U7afnoxbAPw0[MessageBox]", params) != 6) {
				bOverWrite = false;
			}
		}
		
		if (bOverWrite) {
			// We have to check if the user wants to create a deployment or an aggregation
			MegaWizard atkwPickerTaskToSchedule = new MegaWizard(mgobjContext,
					"~tTwtd2U8H19Q[Assessment Execution Scheduler.MetaWizard]");
			atkwPickerTaskToSchedule.context().property("~rUwtFcU8HHTS[Task to Schedule]", "2");
			atkwPickerTaskToSchedule.run();
			String sTaskToExcute = (String) atkwPickerTaskToSchedule.context().property(
					"~0j5uGZVcHvJ5[Assessment - Error Message]");
			// Empty text and "Canceled" pass silently; any other text is shown in a message box.
			if (!sTaskToExcute.equals("") && !sTaskToExcute.equals("Canceled")) {
				root.callMethod("MessageBox", sTaskToExcute);
			}
		}
		root.release();
	}
	
	public void generateQuestionnaires(MegaObject mgobjContext, Integer iPosition, StringBuffer sbError,
			boolean bIgnoreError, boolean bAskUserOption) {
		sbError.append(buildQuestionnaires(mgobjContext));
	}
	
	public String buildQuestionnaires(MegaObject mgobjContext) {
		String sReturn = "";
		MegaProgressControl pControl = new MegaProgressControl(mgobjContext.getRoot());
		MegaProgressControlProgressReport pProgressReport = new MegaProgressControlProgressReport(pControl);
		BulletinBuilder bulletinBuilder = new BulletinBuilder(mgobjContext, pProgressReport);
		pProgressReport.create();
		// The status is set to "ST" before building, so CmdCheck hides the command while the build
		// runs.
		mgobjContext.setProp("~BMzDzkp8HXxM[X]", "ST");
		sReturn = bulletinBuilder.buildForAssessment();
		// The result picks the final status: empty text gives "FN", exactly "Canceled" gives "NS",
		// and any other text gives "FL". For example, an error message "node failed" ends in "FL".
		if (sReturn.equals("")) {
			mgobjContext.setProp("~BMzDzkp8HXxM[X]", "FN");
		}
		else if (sReturn.equals("Canceled")) {
			mgobjContext.setProp("~BMzDzkp8HXxM[X]", "NS");
		}
		else {
			mgobjContext.setProp("~BMzDzkp8HXxM[X]", "FL");
		}
		return sReturn;
	}
	
	public void CmdCheck(MegaObject mgobjContext, Integer iPosition, Integer[] ioFlag) {
		// The flag is set to 1024 when the assessment has no nodes to build from or a build is
		// marked "ST".
		if (mgobjContext.getCollection("~CYdAa83EEjse[Assessment.Assessment Node]").size() == 0
				|| mgobjContext.getProp("~BMzDzkp8HXxM[X]").equals("ST")) {
			ioFlag[0] = 1024;
		}
	}
	
}
