package com.pribenia.hopex.assessment.commands;

import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;

import java.util.Iterator;

/**
 * All the operations together.
 */
public class InvokeBuildAll {
	
	public InvokeBuildAll() {
	}
	
	public void CmdInvoke(MegaObject mgobjContext, Integer iPosition) {
		buildAll(mgobjContext);
	}
	
	/**
	 * Steps run in this fixed order, and each step runs whatever the previous one returned, since
	 * every returned error string is discarded.
	 */
	public void buildAll(MegaObject mgobjContext) {
		deploy(mgobjContext);
		
		// Generate the questionnaires
		generateQuestionnaires(mgobjContext);
		
		// Simulate the values of each questionnaire
		simulateValues(mgobjContext);
		
		// Aggregate the questionnaires
		aggregate(mgobjContext);
		
		// Compute all the questionnaire values
		computeAggregationValues(mgobjContext);
	}
	
	private void deploy(MegaObject mgobjContext) {
		// Deploy the assessment !
		InvokeDeployment deplyment = new InvokeDeployment();
		StringBuffer sbAdditionnalText = new StringBuffer("");
		deplyment.deploy(mgobjContext);
	}
	
	private void simulateValues(MegaObject mgobjContext) {
		// Every assessed value of every value context gets a new random value; an empty collection
		// leaves everything unchanged.
		MegaCollection mgobjValueContexts = mgobjContext
				.getCollection("~CYdAa83EEjse[Value Context]");
		Iterator itValueContexts = mgobjValueContexts.iterator();
		while (itValueContexts.hasNext()) {
			MegaObject mgobjValueContext = (MegaObject) itValueContexts
					.next();
			MegaCollection mgobjAverageValues = mgobjValueContext
					.getCollection("~O1Gbp3(DEDAo[Assessed Value]");
			Iterator itAverageValues = mgobjAverageValues.iterator();
			while (itAverageValues.hasNext()) {
				MegaObject mgobjAssessedValue = (MegaObject) itAverageValues
						.next();
				// Uniform in [0, 10). Double.toString may use exponent form for small values, e.g.
				// 0.0005 becomes "5.0E-4".
				double dblNewValue = Math.random() * 10;
				String dblNewValueStr = "" + dblNewValue;
				// The same number is written to all three properties, so they always agree after a
				// simulation.
				mgobjAssessedValue.setProp(
						"~A7ItIQ(4FPCB[Assessment Simulated Value]",
						dblNewValueStr);
				mgobjAssessedValue.setProp("~ebwhMB3iDLiH[X]", ""
						+ dblNewValue);
				mgobjAssessedValue.setProp("~5bwh9B3iDzgH[X]", ""
						+ dblNewValue);
			}
		}
	}
	
	private void aggregate(MegaObject mgobjContext) {
		// Aggregate the Value Contexts !
		InvokeAggregation aggregation = new InvokeAggregation();
		StringBuffer sbAdditionnalText = new StringBuffer("");
		aggregation.aggregate(mgobjContext);
	}
	
	public void computeAggregationValues(MegaObject mgobjContext) {
		// Compute Vc Values
		InvokeAggregationValueComputer vc = new InvokeAggregationValueComputer();
		StringBuffer sbAdditionnalText = new StringBuffer("");
		vc.computeAggregation(mgobjContext);
	}
	
	private void computeAssesdValues(MegaObject mgobjContext) {
		// Compute assessed Values
		InvokeDeploymentValueComputer assValues = new InvokeDeploymentValueComputer();
		StringBuffer sbAdditionnalText = new StringBuffer("");
		assValues.computeDeployment(mgobjContext);
	}
	
	private void generateQuestionnaires(MegaObject mgobjContext) {
		InvokeBuildQuestionnaire questionnaire = new InvokeBuildQuestionnaire();
		StringBuffer sbAdditionnalText = new StringBuffer("");
		questionnaire.buildQuestionnaires(mgobjContext);
	}
	
	/**
	 * Restricts by profile only; it does not check that the context has anything to build.
	 */
	public void CmdCheck(MegaObject mgobjContext, Integer iPosition, Integer[] ioFlag) {
		
		// Only the Assessment Design profile (or one of its super profiles) may run the launcher
		// Get the Assessment Design Application instance
		MegaObject mgobjAssessmentDesign = mgobjContext.getRoot().getObjectFromID(
				"~nZJIQ8bZGfDJ[Assessment Design]");
		
		// Current profile
		Object mgobjCurrentProfile = mgobjContext.getRoot().currentEnvironment().getCurrentProfileID();
		
		boolean bCanDisplay = false;
		
		// Allowed when the current profile is Assessment Design itself or appears directly in its
		// Super Profile collection; no other profile is checked.
		if (!mgobjAssessmentDesign.sameID(mgobjCurrentProfile)) {
			// Authorized if the current profile is one of its super profiles
			for (Iterator itSuperProfile = mgobjAssessmentDesign.getCollection(
					"~K20000008m80[Super Profile]").iterator(); itSuperProfile.hasNext();) {
				if (((MegaObject) itSuperProfile.next()).sameID(mgobjCurrentProfile)) {
					bCanDisplay = true;
					break;
				}
			}
		}
		else {
			// Profile = Current profile : always authorized to access menu
			bCanDisplay = true;
		}
		
		if (!bCanDisplay) {
			// Not authorized: can't run the launcher
			ioFlag[0] = 1024;
		}
	}
	
}
