package com.pribenia.hopex.assessment.commands;

import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.util.MegaWizard;

/**
 * The Assessment Execution Scheduler wizard: runs the task whose code the command put in "Task to
 * Schedule" through its callback, and leaves the callback's error text (empty when none) in
 * "Assessment - Error Message" for the command to show.
 */
public class AssessmentExecutionScheduler {

	public Object run(MegaObject contextObject, MegaWizard wizard) {
		StringBuffer sbError = new StringBuffer("");
		String sTask = String.valueOf(wizard.context().property("~rUwtFcU8HHTS[Task to Schedule]"));
		if (sTask.equals("1")) {
			new InvokeDeployment().executeDeployment(contextObject, 0, sbError, false, false);
		}
		else if (sTask.equals("2")) {
			new InvokeBuildQuestionnaire().generateQuestionnaires(contextObject, 0, sbError, false, false);
		}
		else if (sTask.equals("3")) {
			new InvokeDeployment().deploySessions(contextObject, 0, sbError, false, false);
		}
		else if (sTask.equals("4")) {
			new InvokeAggregation().executeAggregation(contextObject, 0, sbError, false, false);
		}
		else if (sTask.equals("5")) {
			new InvokeAggregationValueComputer().computeAggregationValues(contextObject, sbError, false, false);
		}
		wizard.context().property("~0j5uGZVcHvJ5[Assessment - Error Message]", sbError.toString());
		return null;
	}
}
