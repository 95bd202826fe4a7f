/*
 * Reads computed assessment values of controls from closed assessment sessions and averages them.
 * getControlEvaluation picks, for one control and one characteristic, the value whose closed
 * session ended latest. getAverageFromPreventiveControls applies it to each preventive control and
 * averages the numeric results, returning them as text.
 */
package com.pribenia.hopex.assessment.macro.evaluation;

import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class ControlEvaluation {

	/**
	 * Looks only at the first session linked to each control. Returns the closed one with the
	 * latest effective end date, or null when no control has a closed session; on equal dates the
	 * earlier control is kept because before() is strict.
	 */
	private MegaObject getLastSession(MegaCollection assessedControlColl) {
		
		MegaObject lastSession = null;
		Date latest = null;
		for (Iterator iterator = assessedControlColl.iterator(); iterator.hasNext();) {
			MegaObject assessedControl = (MegaObject) iterator.next();
			// Computing the effective end date
			MegaObject session = assessedControl.getCollection("~BYdAa83EEfse[Assessment Session]").get(1);		
			if (session.exists() && session.getProp("~rlhJ(GrnFfXA[Assessment Session Status]").equals("CL")) {
				Date currSessionEndDate = (Date)session.getProp("~1MFDsrsyE9lG[Assessment Effective End Date]","Internal");
				if ( latest == null||  lastSession == null || latest.before(currSessionEndDate) ) {
					lastSession = session;
					latest = currSessionEndDate;
				}
			}
		}
		return lastSession;
	}

	/**
	 * Returns the value as text, or "" when no closed session holds a parsable value for the
	 * characteristic.
	 */
	private String getControlEvaluation(MegaObject control, String parentEffectivenessID) {
		
		String evalutationValue = "";
		Date latestEvaluationDate = null;
		MegaCollection cxContextCol = control.getCollection("~zGsYd9vKEviv[Assessing Value Context]", new Object[] {"~510000000L00[Creation Date]"});
		for (Iterator iterator = cxContextCol.iterator(); iterator.hasNext();) {
			MegaObject context = (MegaObject) iterator.next();
			MegaCollection valuesCol = context.getCollection("~O1Gbp3(DEDAo[Assessed Value]");
			for (Iterator iterator2 = valuesCol.iterator(); iterator2.hasNext();) {
				MegaObject assessedValue = (MegaObject) iterator2.next();
				MegaObject subChar = assessedValue.getCollection("~kJsYO2FLEnUw[Assessed Characteristic]").get(1);
				if (subChar.exists() && subChar.sameID(parentEffectivenessID)) {
					String tempEvaluationValue = assessedValue.getProp("~ebwhMB3iDLiH[Computed Value]");
					if (!tempEvaluationValue.equals(""))
						try {
							Double evalutationValuenum = Double.parseDouble(tempEvaluationValue);
							// Computing the effective end date
							MegaObject session = context.getCollection("~BYdAa83EEfse[Assessment Value Context.Assessment Session]").get(1);
							// Falls back to the aggregating session when the context has no direct
							// assessment session.
							if (!session.exists())
								session = context.getCollection("~XgElfrx9FH(U[Assessment Value Context.Aggregating for Assessment Session]").get(1);
							if (session.exists() && session.getProp("~rlhJ(GrnFfXA[Assessment Session Status]").equals("CL") ) {
								Date currEvaluationDate = (Date)session.getProp("~1MFDsrsyE9lG[Assessment Effective End Date]","Internal");
								// Equal dates also replace the stored value, so among ties the
								// value met last wins.
								if ( latestEvaluationDate == null ||  ( (latestEvaluationDate.before(currEvaluationDate) ||  latestEvaluationDate.compareTo(currEvaluationDate) == 0) ) ){
									// Stores the Double's text, e.g. "3" becomes "3.0".
									evalutationValue = evalutationValuenum+"";
									latestEvaluationDate = currEvaluationDate;
								}									
							}								
						} catch (NumberFormatException e) {
							// An unparsable computed value stops the scan of the rest of this
							// context's values, but the other contexts are still read.
							break;
						}
				}
			}
		}
		return evalutationValue;
	}



	// Averages
	public String getAverageFromPreventiveControls(MegaObject assessedControlsCollection, String parentEffectivenessID) {
		MegaCollection preventivesCol = assessedControlsCollection.getCollection("~PVzy3YK84Hz2[Preventive Control]");
		ArrayList<Double> values = new ArrayList<Double>();
		for (Iterator iterator = preventivesCol.iterator(); iterator.hasNext();) {
			MegaObject control = (MegaObject) iterator.next();
			String evalutationValue = getControlEvaluation(control, parentEffectivenessID);
			if (!(evalutationValue.equals("")))
				try {
					values.add(Double.parseDouble(evalutationValue));
				}catch (NumberFormatException e){
					continue;
				}
		}
		// Example: evaluations 2.0, 3.0 and 4.0 give 9.0 / 3 = 3.0, returned as "3.0". Controls
		// without a value are left out rather than counted as zero.
		if (values.size() != 0)
			 return ""+getAverage(values);
		return "";
	}

	private Double getAverage(ArrayList<Double> values) {
		Double temp = 0.0;
		for (Double val : values) {
			temp = temp + val;
		}
		// Callers must pass a non-empty list; an empty one gives 0.0 / 0, which is NaN.
		return temp / values.size();
	}
}
