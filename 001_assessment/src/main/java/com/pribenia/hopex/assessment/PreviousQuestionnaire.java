package com.pribenia.hopex.assessment;

import com.pribenia.modeling.api.MegaObject;

public class PreviousQuestionnaire {
	/**
	 * @param oObject : Object the wizard page is shown on
	 * @param oProperties
	 * @param oWizardInfo : Object wizard information
	 * @return the template of the page
	 */
	public String InvokeOnObject(MegaObject oObject, Object oProperties, Object oWizardInfo) {	
		String sReturn = "";
		sReturn += "[Template]" +"\n"; // First tag "[Template]" needed for the beginning of a template
			
		// Same layout as the group page, but with the fifth Node argument set to true and no
		// preview objects to delete.
		QuestionnaireContext questionnaireContext = QuestionnaireContext.getContext(oObject, false);
		Node groupNode = new Node(oObject, true, null, questionnaireContext, true, "");
		sReturn += groupNode.getGroupAndMap();
			
		return(sReturn);
	}
}
