package com.pribenia.hopex.assessment;

import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaObject;

public class NodeMultipleAnswer {
	public static final String SCCS_ID = "@(#) %full_filespec: NodeMultipleAnswer.java-1:java:1 %";

	/**
	 * @param oObject : Object the wizard page is shown on
	 * @param oProperties
	 * @param oWizardInfo : Object wizard information
	 * @return the template of the page
	 */
	public String InvokeOnObject(MegaObject oObject, Object oProperties, Object oWizardInfo) {	
		String sReturn = "";
		sReturn += "[Template]" +"\n"; // First tag "[Template]" needed for the beginning of a template
		
		
		// The cookie stores the multiple answer as an ID string, which is converted with
		// getIDFromString before the lookups.
		Object	oCookieNodeGroup							= ((MegaCOMObject)oWizardInfo).invokeFunction("Cookie", new Object[]{"~DutIllKV5X40[MetaWizard]"});
		String	oIDMultipleAnswerString = (String)((MegaCOMObject)oCookieNodeGroup).invokePropertyGet("~IwUzUt0QHLjD[Questionnaire Display Multiple Answer]", new Object[0]);
		
		MegaObject	oMultipleAnswer;
		// Look first into the object's own collection
		oMultipleAnswer = oObject.getCollection("~56WHcebpELMF[X]").get(oObject.getRoot().currentEnvironment().toolkit().getIDFromString(oIDMultipleAnswerString));
		// if not found, look into the repository
		if (!oMultipleAnswer.exists()) {
			oMultipleAnswer = oObject.getRoot().getCollection("~Ub8xiP)BFThK[X]").get(oObject.getRoot().currentEnvironment().toolkit().getIDFromString(oIDMultipleAnswerString));
		}

		sReturn = "[Template]\n"
			+ ("MultipleAnswer=Item(" + oMultipleAnswer.megaField() + ")," + "Control(ListView),Title(No),Param(NoDefaultColumn),XRef(True)" );

		
		return(sReturn);
	}

}
