/*
 * Builds a form template as text for one bulletin: a "[Template]" header followed by
 * "name=definition" entries, each ending in a newline. InvokeOnObject reads the assessment linked
 * to the bulletin and loads display flags from its presentation object into the public fields. It
 * then reads values from the session's MetaWizard cookie and settles the display mode. Finally it
 * appends shared entries (header group, buttons) and then the entries for that mode. getPageName,
 * addWarningForPreview and addWarningForMatrix each return a text fragment that InvokeOnObject
 * appends. The fields are overwritten on each call, and addWarningForPreview iterates the
 * oQuestionnaireTemplate field, so it relies on InvokeOnObject having set that field first.
 */
package com.pribenia.hopex.assessment;

import com.pribenia.modeling.analysis.AnalysisRenderingToolbox;
import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BulletinExecution {
	public MegaRoot oRoot = null;
	public MegaObject oQuestionnaireTemplate = null;
	public MegaObject oQuestionnairePresentation = null;
	/**
	 * The boolean flags below are set only when a presentation object exists. Without one they
	 * keep their earlier value: the initial false, or whatever a previous call on this instance
	 * left.
	 */
	public Boolean bHistoricDisplaying = false;
	public Boolean bScoringDisplaying = false;
	public Boolean bDisplayexplanatorydocuments = false;
	public Boolean bDisplayexplanatoryexternalreferences = false;
	public Boolean bTriggerTransition = false;

	/**
	 * Returns the complete template string. Mode "P" returns early after its node entries; every
	 * other mode falls through to the single return at the end.
	 */
	public String InvokeOnObject(MegaObject oBulletin, Object oNavContext, Object oSessionObj) {
		String sItem = "";

		oRoot = oBulletin.getRoot();
		// Default mode, kept when no presentation object exists or its mode property is read as
		// "A".
		String sDisplayMode = "A";
		
		MegaObject oAssessment = oBulletin.getCollection("~zihpOmTPE9zE[Assessment]").get(1);
		// Key 0 holds the questionnaire template and key 1 the presentation. Either may be null,
		// which is why both are tested before use here and further down.
		Map<Integer, MegaObject> mapTemplate = Node.getQuestionnaireTemplateAndPresentation(oAssessment);
		oQuestionnaireTemplate = mapTemplate.get(0);
		oQuestionnairePresentation = mapTemplate.get(1);
		if ((oQuestionnairePresentation != null) && (oQuestionnairePresentation.exists())) {
			sDisplayMode = oQuestionnairePresentation.getProp("~bQZ)h60BFrGF[Node Displaying Mode]");
			// Only the exact value "N" turns a flag off. Any other value, including an empty
			// string, turns it on.
			if (oQuestionnairePresentation.getProp(Node.sPropHistoricDisplaying).equals("N"))
				bHistoricDisplaying = false;
			else
				bHistoricDisplaying = true;
			if (oQuestionnairePresentation.getProp(Node.sPropScoringDisplaying).equals("N"))
				bScoringDisplaying = false;
			else
				bScoringDisplaying = true;
			if (oQuestionnairePresentation.getProp(Node.sPropDisplayexplanatorydocuments).equals("N"))
				bDisplayexplanatorydocuments = false;
			else
				bDisplayexplanatorydocuments = true;
			if (oQuestionnairePresentation.getProp(Node.sPropDisplayexplanatoryexternalreferences).equals("N"))
				bDisplayexplanatoryexternalreferences = false;
			else
				bDisplayexplanatoryexternalreferences = true;
			if (oQuestionnairePresentation.getProp("~zmRdXeAiHTTG[X]").equals("N"))
				bTriggerTransition = false;
			else
				bTriggerTransition = true;
		}

		// The session object must be a MegaCOMObject, or this cast throws. Every later cookie read
		// goes through the same oCookie.
		MegaCOMObject oCookie = (MegaCOMObject) ((MegaCOMObject)oSessionObj).invokeFunction("Cookie", new Object[] {"~DutIllKV5X40[MetaWizard]"});
		// Boxed Short that may be null. The assessment header entries below are added only when it
		// equals 1.
		Short iFirstEntry = (Short) oCookie.invokePropertyGet("~mGL)o40RG5vN[FromPreviousSession]", new Object[] {});
		String sIdListQuestionnaireObjectToDelete = (String) oCookie.invokePropertyGet("~lXnPDU9CHjFK[Assessment - Questionnaire Preview Objects to Delete]", new Object[] {});
		// Normalised to "" so the later equals checks cannot throw. A non-empty list marks the
		// questionnaire as a preview, and that boolean is passed to every
		// QuestionnaireContext.getContext call.
		if (sIdListQuestionnaireObjectToDelete == null)
			sIdListQuestionnaireObjectToDelete = "";
		String sNodeToDisplay = (String) oCookie.invokePropertyGet("~D2xgTowkJzB7[Node to Display]", new Object[] {});
		// Looks up the node whose identifier is stored in the cookie. When it is absent, exists()
		// is false and modes A, L and N work on all bulletin nodes instead.
		MegaObject oNode = oBulletin.getCollection("~IesYkZS3FrhJ[Bulletin Nodes]").get(oBulletin.getRoot().currentEnvironment().toolkit().getIDFromString(sNodeToDisplay));
		if (oNode.exists()) {
			// With a node to display, modes L, O and C become A. For example, a presentation in
			// mode "C" plus a cookie node yields a single page for that node in mode A.
			if ((sDisplayMode.equals("L")) || (sDisplayMode.equals("O")) || (sDisplayMode.equals("C")))
				sDisplayMode = "A";
		}
		String sTemplate = "[Template]" + "\n";
		// The title entries for mode L are added only if the mode survived the switch above. They
		// are placed before the preview warnings.
		if (sDisplayMode.equals("L"))  {
			sTemplate += "GroupTitle=Group(Hidden),Pos(Top)" + "\n";
			sTemplate += "Title=Item(~tjk(gEWMKHyS[Questionnaire title]),In(GroupTitle),Control(HelpComment),Param(Border)" + "\n";
		}
		// A non-empty deletion list means the questionnaire is a preview. Matrix modes O and C are
		// then replaced by A and a warning is added. If the node-to-display fallback above has
		// already switched the mode to A, no warning is added.
		if (!sIdListQuestionnaireObjectToDelete.equals("")) {
			if ((sDisplayMode.equals("O")) || (sDisplayMode.equals("C"))) {
				sDisplayMode = "A";
				sTemplate += addWarningForMatrix();
			}
		}
		// Called after all mode changes, so the warning goes into GroupNodeList only when the
		// final mode is L.
		sTemplate += addWarningForPreview(oQuestionnaireTemplate, !sIdListQuestionnaireObjectToDelete.equals(""), sDisplayMode);
		// Hidden top group that holds the buttons built below. Its name embeds the bulletin id,
		// and each button's In(...) must match it exactly.
		sTemplate += "GroupB" + Node.getIdAbsWithoutParentheses(oBulletin) + "=Group(Hidden),Pos(Top)" + "\n";
		// Header items for the assessment, its start date and its effective end date, all read
		// through one Map entry named after the assessment id.
		if ((iFirstEntry != null) && (iFirstEntry.shortValue() == 1)) {
			sTemplate += "Map" + Node.getIdAbsWithoutParentheses(oAssessment) + "=Map(" + "~zihpOmTPE9zE[Assessment]" + "),Child(" + oAssessment.megaField() + ")" + "\n";
			Node.BuildItem oAssessmentItem = new Node.BuildItem();
			oAssessmentItem.sItemName = "PrevS" + Node.getIdAbsWithoutParentheses(oAssessment);
			oAssessmentItem.sItemContent = Node.sAttShortName;
			oAssessmentItem.sFrom = "Map" + Node.getIdAbsWithoutParentheses(oAssessment);
			oAssessmentItem.sControl = "Image";
			oAssessmentItem.sParam = "Click=PopupMenu,ImageFrom:Object,Value:IncludeTitle";
			oAssessmentItem.sName = oAssessment.getProp(Node.sAttShortName);
			sTemplate += oAssessmentItem.getItem();
			Node.BuildItem oAssessmentSDBegin = new Node.BuildItem();
			oAssessmentSDBegin.sItemName = "PrevSDB" + Node.getIdAbsWithoutParentheses(oAssessment);
			oAssessmentSDBegin.sItemContent = "~aKFDYrsyEbgG[Assessment Start Date]";
			oAssessmentSDBegin.sFrom = "Map" + Node.getIdAbsWithoutParentheses(oAssessment);
			sTemplate += oAssessmentSDBegin.getItem();
			Node.BuildItem oAssessmentSDEnd = new Node.BuildItem();
			oAssessmentSDEnd.sItemName = "PrevSDE" + Node.getIdAbsWithoutParentheses(oAssessment);
			oAssessmentSDEnd.sItemContent = "~1MFDsrsyE9lG[Assessment Effective End Date]";
			oAssessmentSDEnd.sFrom = "Map" + Node.getIdAbsWithoutParentheses(oAssessment);
			sTemplate += oAssessmentSDEnd.getItem();
		}
		// Horizontal cursor for the buttons in GroupB. Each button takes the current value as X,
		// and the cursor then advances by Node.iSize + 1. For example, with both the historic and
		// the scoring button shown, the scoring button sits at X = 1 + Node.iSize + 1.
		int iPos = 1;
		if (bHistoricDisplaying) {
			MegaCollection oBulletinPreviousSession = oBulletin.getCollection("~Do8vEW(QGPa9[previousSession]");
			// The previous-session button appears only when the bulletin actually has a previous
			// session.
			if (oBulletinPreviousSession.size() > 0) {
				Node.BuildItem oNodePreviousSession = new Node.BuildItem();
				oNodePreviousSession.sItemName = "PQuest" + Node.getIdAbsWithoutParentheses(oBulletin);
				oNodePreviousSession.sItemContent = "~v6X7QJoQGzeG[PreviousSession]";
				oNodePreviousSession.sControl = "Button";
				oNodePreviousSession.sName = AnalysisRenderingToolbox.getCodeTemplate("~)dTpFfz8GHPA[Display Previous Questionnaire]", oRoot);
				oNodePreviousSession.sTitle = "";
				oNodePreviousSession.sIn = "GroupB" + Node.getIdAbsWithoutParentheses(oBulletin);
				oNodePreviousSession.sSize = Node.sImageSize;
				oNodePreviousSession.sX = String.valueOf(iPos);
				iPos += Node.iSize + 1;
				oNodePreviousSession.sY = "5";
				oNodePreviousSession.sParam = "Bitmap=~MpkW6Iu7GzAG[previous node]";
				sTemplate += oNodePreviousSession.getItem();
			}
		}
		if (bScoringDisplaying) {
			Node.BuildItem oNodeScoring = new Node.BuildItem();
			oNodeScoring.sItemName = "NodeScoring" + Node.getIdAbsWithoutParentheses(oBulletin);
			oNodeScoring.sItemContent = "~c4Kffaw8G5gM[Scoring Display]";
			oNodeScoring.sControl = "Button";
			oNodeScoring.sName = AnalysisRenderingToolbox.getCodeTemplate("~qEpteUXDGr44[Display Questionnaire Scoring]", oRoot);
			oNodeScoring.sTitle = "";
			oNodeScoring.sIn = "GroupB" + Node.getIdAbsWithoutParentheses(oBulletin);
			oNodeScoring.sSize = Node.sImageSize;
			oNodeScoring.sX = String.valueOf(iPos);
			iPos += Node.iSize + 1;
			oNodeScoring.sY = "5";
			oNodeScoring.sParam = "Bitmap=~OZX4YTnQGv1N[Assessment Questionnaire scorring]";
			sTemplate += oNodeScoring.getItem();
		}

		// MapB is emitted only with a template object. The explanation buttons read From(MapB...),
		// so they depend on this entry and stay inside this block.
		if (oQuestionnaireTemplate != null) {
			sTemplate += "MapB" + Node.getIdAbsWithoutParentheses(oBulletin) + "=Map(" + "~IN8mb3(bGDeN[FromQuestionnaireToQuestionnaireTemplate]" + "),Child(" + oQuestionnaireTemplate.megaField() + ")" + "\n";
			// The button needs both the flag and at least one attached document. The
			// external-reference button below follows the same rule.
			if ((bDisplayexplanatorydocuments) && (oQuestionnaireTemplate.getCollection("~6BOwd0XJGf5B[Attached System Document]").size() != 0)) {
				Node.BuildItem oNodeExplanation = new Node.BuildItem();
				oNodeExplanation.sItemName = "Expl" + Node.getIdAbsWithoutParentheses(oBulletin);
				oNodeExplanation.sItemContent = "~qEI2G03RGLmX[ExplanationButton]";
				oNodeExplanation.sFrom = "MapB" + Node.getIdAbsWithoutParentheses(oBulletin);
				oNodeExplanation.sControl = "Button";
				oNodeExplanation.sName = AnalysisRenderingToolbox.getCodeTemplate(Node.sExplanationCT, oRoot);
				oNodeExplanation.sTitle = "";
				oNodeExplanation.sIn = "GroupB" + Node.getIdAbsWithoutParentheses(oBulletin);
				oNodeExplanation.sSize = Node.sImageSize;
				oNodeExplanation.sX = String.valueOf(iPos);
				iPos += Node.iSize + 1;
				oNodeExplanation.sY = "5";
				oNodeExplanation.sParam = Node.sExplanationBitmap;
				oNodeExplanation.bMandatory = false;
				sTemplate += oNodeExplanation.getItem();
			}
			if ((bDisplayexplanatoryexternalreferences) && (oQuestionnaireTemplate.getCollection("~QRWD)UpRAzE0[System External Reference]").size() != 0)) {
				Node.BuildItem oNodeExplanationRef = new Node.BuildItem();
				oNodeExplanationRef.sItemName = "ExplR" + Node.getIdAbsWithoutParentheses(oBulletin);
				oNodeExplanationRef.sItemContent = "~4N8myPzbGbUN[ExplanationRefButton]";
				oNodeExplanationRef.sFrom = "MapB" + Node.getIdAbsWithoutParentheses(oBulletin);
				oNodeExplanationRef.sControl = "Button";
				oNodeExplanationRef.sName = AnalysisRenderingToolbox.getCodeTemplate(Node.sExplanationRefCT, oRoot);
				oNodeExplanationRef.sTitle = "";
				oNodeExplanationRef.sIn = "GroupB" + Node.getIdAbsWithoutParentheses(oBulletin);
				oNodeExplanationRef.sSize = Node.sImageSize;
				oNodeExplanationRef.sX = String.valueOf(iPos);
				iPos += Node.iSize + 1;
				oNodeExplanationRef.sY = "5";
				oNodeExplanationRef.sParam = Node.sExplanationRefBitmap;
				oNodeExplanationRef.bMandatory = false;
				sTemplate += oNodeExplanationRef.getItem();
			}
		}
		// Mode P first builds a Node for every bulletin node and registers each one with the
		// context, then writes the entries. No getGroupAndMap call happens until all nodes are
		// constructed.
		if (sDisplayMode.equals("P")) {
			List<Node> listNode = new ArrayList();
			QuestionnaireContext oContext = QuestionnaireContext.getContext(oBulletin, (!sIdListQuestionnaireObjectToDelete.equals("")));
			for (Iterator itNode = oBulletin.getCollection("~IesYkZS3FrhJ[Bulletin Nodes]").iterator(); itNode.hasNext(); ) {
				MegaObject oTNode = (MegaObject)itNode.next();
				listNode.add(new Node(oTNode, Boolean.valueOf(false), oBulletin, oContext, Boolean.valueOf(false), sIdListQuestionnaireObjectToDelete));
				oContext.addContextToNode(oTNode);
			}
			for (Node oTNode : listNode) {
				sTemplate += oTNode.getGroupAndMap();
			}
			return sTemplate;
		}
		// Mode A gives each node a bar group, a map to its node and a subpage named by
		// getPageName. When a cookie node exists, only that node gets these entries.
		if (sDisplayMode.equals("A")) {
			QuestionnaireContext oContext = QuestionnaireContext.getContext(oBulletin, (!sIdListQuestionnaireObjectToDelete.equals("")));
			
			if (oNode.exists() == true) {
				sTemplate += "Group" + Node.getIdAbsWithoutParentheses(oNode) + "=Group(Bar)" + "\n";
				sTemplate += "Map" + Node.getIdAbsWithoutParentheses(oNode) + "=Map(~IesYkZS3FrhJ[Bulletin Nodes]),Child(" + oNode.megaUnnamedField() + ")" + "\n";
				sTemplate += "Page" + Node.getIdAbsWithoutParentheses(oNode) + "=Item(~XBkvqf1AFvgP[NodeGroup])" + ",From(" + ("Map" + Node.getIdAbsWithoutParentheses(oNode)) + "),Control(SubPage),VClip(TopToBottom),HClip(LeftToRight)" + getPageName(oNode) + "\n";
				oContext.addContextToNode(oNode);
			}
			else {
				for (Iterator itNode = oBulletin.getCollection("~IesYkZS3FrhJ[Bulletin Nodes]").iterator(); itNode.hasNext(); ) {
					MegaObject oTNode = (MegaObject)itNode.next();
					sTemplate += "Group" + Node.getIdAbsWithoutParentheses(oTNode) + "=Group(Bar)" + "\n";
					sTemplate += "Map" + Node.getIdAbsWithoutParentheses(oTNode) + "=Map(~IesYkZS3FrhJ[Bulletin Nodes]),Child(" + oTNode.megaUnnamedField() + ")" + "\n";
					sTemplate += "Page" + Node.getIdAbsWithoutParentheses(oTNode) + "=Item(~XBkvqf1AFvgP[NodeGroup])" + ",From(" + ("Map" + Node.getIdAbsWithoutParentheses(oTNode)) + "),Control(SubPage),VClip(TopToBottom),HClip(LeftToRight)" + getPageName(oTNode) + "\n";
					oContext.addContextToNode(oTNode);
				}
			}
		} else if (sDisplayMode.equals("L")) {
			QuestionnaireContext oContext = QuestionnaireContext.getContext(oBulletin, (!sIdListQuestionnaireObjectToDelete.equals("")));
			if (oNode.exists() == true)
				oContext.addContextToNode(oNode);
			else {
				for (Iterator itNode = oBulletin.getCollection("~IesYkZS3FrhJ[Bulletin Nodes]").iterator(); itNode.hasNext(); ) {
					MegaObject oTNode = (MegaObject)itNode.next();
					
					oContext.addContextToNode(oTNode);
				}
			}
			sTemplate += "Cookies=Map(~IesYkZS3FrhJ[Bulletin Nodes])" + "\n";
			// In preview only the assessed name is shown. Otherwise the name is hidden and the
			// assessed object item is shown in its place.
			if (!sIdListQuestionnaireObjectToDelete.equals("")) {
				sTemplate += "AssessedName=Item(~1sBtizDEFT)7[Assessment Element Unindexed Name]),From(Cookies)" + "\n";
				
			} else {
				sTemplate += "AssessedName=Item(~1sBtizDEFT)7[Assessment Element Unindexed Name]),From(Cookies),Size(1),HiddenOn(Always)" + "\n";
				sTemplate += "AssessedObject=Item(~(GsYd9vKEziv[Assessed Object]),From(Cookies),Size(400)" + "\n";
			}
			sTemplate += "AssessedMC=Item(~XfoA3koIHXeE[Assessed Object Type]),From(Cookies),Size(150),DisabledOn(Always)" + "\n";
			sTemplate += "AssessmentContext=Item(~3SBhYrw5GLSP[Assessment Context]),From(Cookies),Size(150),DisabledOn(Always)" + "\n";
			sTemplate += "AssessmentMABegun=Item(~iEqYubf(FDLC[Assessment begun]),From(Cookies),DisabledOn(Always)" + "\n";
			sTemplate += "GroupNodeList=Group(Hidden),Pos(Top)" + "\n";
			// The ListView parameters come from the platform's own format. Keep them as written,
			// including OrderOverloadProp, which gives the property used for ordering.
			sTemplate += "NodeList=Item(~IesYkZS3FrhJ[Bulletin Nodes]),Contains(Cookies),In(GroupNodeList),Control(ListView),Title(No),Param(NoBar,ReOrder,NoDefaultColumn,ToolBar[-C,-L,-O,+P,-U,-D,-E,-R],OrderOverloadProp=~rRGHkL4iHTwJ[Assessment Order])" + "\n";
			sTemplate += "NodePilot=Map(~)0Gb81(DEL3o[Assessment Node]),Pilot(NodeList)" + "\n";
			// The page name is taken from a code template in the DefaultGui resources, not from
			// getPageName.
			String sPageName = ",Name(" + this.oRoot.currentEnvironment().resources().codeTemplate("~83(hCb(zG1KV[X]", "DefaultGui") + ")";
			sTemplate += "Page=Item(~XBkvqf1AFvgP[NodeGroup]),From(NodePilot),Control(SubPage),VClip(TopToBottom),HClip(LeftToRight)" + sPageName + ",Param(Name=Off)" + "\n";
		} else if (sDisplayMode.equals("B")) {
			// Mode B creates no QuestionnaireContext. It only maps nodes through the MetaWizard
			// cookie into a remoted selector.
			sTemplate += "Cookies=Map(~u(iQqIgAF5MJ[NodePresentation]),Cookie(~DutIllKV5X40[MetaWizard])" + "\n";
			sTemplate += "NodeList=Map(~)0Gb81(DEL3o[Assessment Node])" + "\n";
			sTemplate += "NodeSelector=Item(~)0Gb81(DEL3o[Assessment Node]),From(Cookies),Remoting(NodeList)" + "\n";
			sTemplate += "Page=Item(~XBkvqf1AFvgP[NodeGroup]),From(NodeList),Control(SubPage),Param(Name=Off)" + "\n";
		} else if (sDisplayMode.equals("N")) {
			QuestionnaireContext oContext = QuestionnaireContext.getContext(oBulletin, (!sIdListQuestionnaireObjectToDelete.equals("")));
			if (oNode.exists() == true)
				oContext.addContextToNode(oNode);
			else {
				for (Iterator itNode = oBulletin.getCollection("~IesYkZS3FrhJ[Bulletin Nodes]").iterator(); itNode.hasNext(); ) {
					MegaObject oTNode = (MegaObject)itNode.next();
					
					oContext.addContextToNode(oTNode);
				}
			}
			// Mode N wraps the cookie's Assessment Node value in an empty selection so item 1 can
			// be read as a MegaObject. Its Map entry uses megaField, where mode A uses
			// megaUnnamedField.
			MegaCollection oTmpColl = this.oRoot.getSelection("");
			oTmpColl.insert(oCookie.invokePropertyGet("~)0Gb81(DEL3o[Assessment Node]", new Object[] {}));
			MegaObject oTNode = oTmpColl.get(1);
			sTemplate += "Group" + Node.getIdAbsWithoutParentheses(oTNode) + "=Group(Bar)" + "\n";
			sTemplate += "Map" + Node.getIdAbsWithoutParentheses(oTNode) + "=Map(~IesYkZS3FrhJ[Bulletin Nodes]),Child(" + oTNode.megaField() + ")" + "\n";
			sTemplate += "Page" + Node.getIdAbsWithoutParentheses(oTNode) + "=Item(~XBkvqf1AFvgP[NodeGroup])" + ",From(" + ("Map" + Node.getIdAbsWithoutParentheses(oTNode)) + "),Control(SubPage),VClip(TopToBottom),HClip(LeftToRight)" + getPageName(oTNode) + "\n";
		} else if ((sDisplayMode.equals("O")) || (sDisplayMode.equals("C"))) {
			MegaCollection oTmpColl = this.oRoot.getSelection("");
			oTmpColl.insert(oCookie.invokePropertyGet("~)0Gb81(DEL3o[Assessment Node]", new Object[] {}));
			QuestionnaireContext oContext = QuestionnaireContext.getContext(oBulletin, (!sIdListQuestionnaireObjectToDelete.equals("")));
			NodeMatrix oNodeMatrix = new NodeMatrix(oBulletin, sDisplayMode, oQuestionnaireTemplate, oQuestionnairePresentation, oTmpColl.size());
			sTemplate += oNodeMatrix.getTemplate();
			// The trace receives the whole template built so far, including the matrix part.
			oContext.writeTrace(sTemplate);
		}
		// Any mode other than the ones tested returns only the shared header, warning and button
		// entries.
		return sTemplate;
	}

	/**
	 * Builds the ",Name(...)" suffix for a node page. With no context it gives "Obj"; with one
	 * context "Obj[Ctx]"; with two or more "Obj[Ctx ... ]", naming only context item 1. When the
	 * node has no assessed object, the name is Node.formatText of an empty string.
	 */
	private String getPageName(MegaObject oNode) {
		String pageName = "";
		MegaObject oAssessedObject = oNode.getCollection("~(GsYd9vKEziv[Assessed Object]").get(1);
		if (oAssessedObject.exists() == true) {
			int nombreContext = oNode.getCollection("~tJsYk5vKE9ev[Assessment Context]").size();
			if (nombreContext == 0)
				pageName = (String)oAssessedObject.getProp(Node.sAttShortName, "display");
			else {
				MegaObject oAssessmentContext = oNode.getCollection("~tJsYk5vKE9ev[Assessment Context]").get(1);
				if (nombreContext == 1)
					pageName = 
					(String)oAssessedObject.getProp(Node.sAttShortName, "display") + 
					"[" + 
					(String)oAssessmentContext.getProp(Node.sAttShortName, "display") + "]";
				else {
					pageName = 
					(String)oAssessedObject.getProp(Node.sAttShortName, "display") + 
					"[" + 
					(String)oAssessmentContext.getProp(Node.sAttShortName, "display") + " ... ]";
				}
			}
			
		}
		return ",Name(" + Node.formatText(pageName) + ")";
	}
	/**
	 * Returns a warning entry only for a preview with a template that has no Question or Question
	 * Group among its elements; otherwise it returns an empty string. The loop checks elements in
	 * Node.sAttOrder order and stops at the first match. In mode L the entry is placed in
	 * GroupNodeList, a group defined later in the template.
	 */
	private String addWarningForPreview(MegaObject oQuestionnaireTemplate, boolean bIsProvisional, String sDisplayMode) {
		String sTempTemplate = "";
		if ((bIsProvisional) && (oQuestionnaireTemplate != null)) {
			boolean isEmpty = true;
			for (Iterator itElt = this.oQuestionnaireTemplate.getCollection("~r)JjTOh1FzcQ[Questionnaire Element]", new Object[] {Node.sAttOrder}).iterator(); itElt.hasNext(); ) {
				MegaObject oElt = (MegaObject)itElt.next();
				MegaObject oType = oElt.getType(null);
				if (Node.IsFromType(oType, "~aWigJbxNE1QM[Question]")) {
					isEmpty = false;
				} else if (Node.IsFromType(oType, "~OZigAbxNErLM[Question Group]")) {
					isEmpty = false;
				}
				if (!isEmpty) break;
			}
			if (isEmpty) {
				if (sDisplayMode.equals("L")) {
					sTempTemplate += "Preview=Item(~)24ey2A4JvhO[Preview Warning Empty]),In(GroupNodeList),Control(HelpComment),Param(Info,Border)" + "\n";
				} else {
					sTempTemplate += "Preview=Item(~)24ey2A4JvhO[Preview Warning Empty]),Control(HelpComment),Param(Info,Border)" + "\n";
				}
			}
		}
		return sTempTemplate;
	}
	/**
	 * Its only caller is the preview branch that switches modes O and C to A.
	 */
	private String addWarningForMatrix() {
		String sTempTemplate = "";
		// Warns that the matrix presentation is replaced in preview mode
		sTempTemplate += "PreviewMatrix=Item(~i04ev3A4JvkO[Preview Warning Presentation Tool]),Control(HelpComment),Param(Info,Border)" + "\n";
		return sTempTemplate;
	}

}
