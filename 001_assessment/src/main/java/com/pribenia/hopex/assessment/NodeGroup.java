package com.pribenia.hopex.assessment;

import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;

/**
 * Wizard page callback that returns a page template. The ID of the current page, read from the
 * wizard information, picks one of two layouts.
 */
public class NodeGroup {
	final static String pageNodeGroupId = "{1A74E6E2-4F28-66AE-FFFF-FFFFFFFFFFFF}";
	final static String pageNodeGroupForSessionnId = "{31783046-52BD-5759-FFFF-FFFFFFFFFFFF}";

	/**
	 * @param oObject : Object the wizard page is shown on
	 * @param oProperties
	 * @param oWizardInfo : Object wizard information
	 * @return the template of the page
	 */
	public String InvokeOnObject(MegaObject oObject, Object oProperties, Object oWizardInfo) {	
		String sReturn = "";
		sReturn += "[Template]" +"\n"; // First tag "[Template]" needed for the beginning of a template
		
		QuestionnaireContext questionnaireContext;
		Node groupNode;
		// Only the two page IDs declared above add content. Any other page gets back just the
		// "[Template]" header line.
		if(((String)((MegaCOMObject)oWizardInfo).invokeFunction("getID")).equals(pageNodeGroupId)){ 
			// An empty selection is filled with the questionnaire held in the wizard cookie. Its
			// size below then chooses how the context and group node are built.
			MegaCollection oMetaClassCollection = oObject.getRoot().getSelection("",new Object[0]);
			// pageNodeGroupCookie properties
			Object	oCookieNodeGroup							= ((MegaCOMObject)oWizardInfo).invokeFunction("Cookie", new Object[]{"~DutIllKV5X40[MetaWizard]"});
			Object 	oAssessmentQuestionnaireNewInstance 		= ((MegaCOMObject)oCookieNodeGroup).invokePropertyGet("~Aihp0mTPETxE[Questionnaire]", new Object[0]);
			oMetaClassCollection.insert(oAssessmentQuestionnaireNewInstance);
			String	oAssessmentQuestionnairePreviewObjectToDelete = (String)((MegaCOMObject)oCookieNodeGroup).invokePropertyGet("~lXnPDU9CHjFK[Assessment - Questionnaire Preview Objects to Delete]", new Object[0]);
			// A missing property reads as null. It becomes "" so the Node constructor always
			// receives a non-null list of preview objects to delete.
			if (oAssessmentQuestionnairePreviewObjectToDelete == null)
				oAssessmentQuestionnairePreviewObjectToDelete = "";
			
			
			// With nothing selected, the context comes from the page object with the true flag.
			// Otherwise it is the one that the questionnaire page registered on this node, and the
			// node's questionnaire is the first selected item (MegaCollection indexes start at 1).
			if(oMetaClassCollection.size() == 0){
				questionnaireContext = QuestionnaireContext.getContext(oObject, true); 
				groupNode = new Node(oObject, true, null, questionnaireContext, false, oAssessmentQuestionnairePreviewObjectToDelete);
			}
			else {
				questionnaireContext = QuestionnaireContext.getContext(oObject, false);
				groupNode = new Node(oObject, true, oMetaClassCollection.get(1), questionnaireContext, false, oAssessmentQuestionnairePreviewObjectToDelete);
			}

			sReturn += groupNode.getGroupAndMap();	
			
			// Both traces are written after the group template is appended, so writeTrace records
			// the complete text returned to the wizard.
			questionnaireContext.writeTraceForPresentationTool();
			
			questionnaireContext.writeTrace(sReturn);
			
		}
		else if(((String)((MegaCOMObject)oWizardInfo).invokeFunction("getID")).equals(pageNodeGroupForSessionnId)){						
			questionnaireContext = QuestionnaireContext.getContext(oObject, false); 
			groupNode = new Node(oObject, true, null, questionnaireContext, false, "");
			sReturn += groupNode.getGroupAndMapForSession();	
		}
		
		return(sReturn);
	}

	public String getTemplate(MegaObject oObject) {
		String sReturn = "";
		sReturn += "[Template]" +"\n"; // First tag "[Template]" needed for the beginning of a template
		// Map for the page node: a map needs to return an object (its ID)
		sReturn += "MapNode=Map(~CYdAa83EEjse[Contexte de mesure])," + "Child(" + oObject.megaField() + ")" + "\n";
		// Page node
		sReturn += "PageNode=Item(~UR4Cu5JlIbrL[NodeGroupForSession])," + "From(MapNode)," + "Control(SubPage),Name(Node)";		
				
		return(sReturn);
	}    
}
