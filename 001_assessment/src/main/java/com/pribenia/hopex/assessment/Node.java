/*
 * Builds the form description for one assessment node, or for a questionnaire preview, as text
 * lines declaring maps, groups, items and conditions for the questions and answers that apply to
 * the assessed object. The constructor reads the bulletin status, rights, session, template and
 * presentation flags, then walks the questionnaire elements into lOrderedQuestionGroups. It ends
 * with buildAssessedCharacteristics, which follows the accepted scoring rules to collect the
 * reachable questions into lQuestionGroup and may insert motivated groups into the ordered list.
 * getGroupAndMap or getGroupAndMapForSession then sets the shared sMap, ways and rights and emits
 * the header lines. The question text comes from getAssessedCharacteristic, which pairs each
 * ordered entry with its scored counterpart and renders it through QuestionGroup, Question and
 * BuildItem.
 */
package com.pribenia.hopex.assessment;

import com.pribenia.hopex.assessment.utilities.Statics;
import com.pribenia.hopex.assessment.utilities.Utilities;
import com.pribenia.modeling.analysis.AnalysisRenderingToolbox;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.util.MegaCollectionScannerContext;
import com.pribenia.modeling.api.util.MegaResources;
import com.pribenia.toolkit.errmngt.ErrorLogFormater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//
// cette classe est la représentation d'un noeud de bulletin
//
public class Node 
{
	public MegaRoot oRoot = null;								// objet MegaRoot
	public MegaObject m_oNode = null;							// le noeud "Assessment Session" ou "Bulletin Node" à traiter
	public MegaObject m_oBulletin = null;						// le questionnaire en cours de traitement non nécessairement passé.
	public QuestionnaireContext m_oBulletinContext = null;
	public MegaObject oQuestionnaire = null;
	public MegaObject oQuestionnairePresentation = null;
	public MegaObject oAssessedObject = null;					// objet évalué dans le noeud 
	/**
	 * Answers already expanded by browseQuotationRules for this node; an answer listed by a second
	 * scoring rule is found here and not scanned again, so its questions are filed only once.
	 */
	public MegaCollection cmoAlreadyTreatedAnswers = null;
	/**
	 * Specific answers returned by getAllAnswers for the last accepted scoring rule, since
	 * browseQuotationRules replaces it for each rule; Question.getQuestion also grants an answer
	 * that is found here. It stays null when no rule is accepted.
	 */
	public MegaCollection m_mgcolSpecificAnswers = null;
	/**
	 * Scoring rules accepted for this node by browseQuotationRules; Question.getQuestion emits an
	 * answer only when one of the answer's scoring rules is in this selection or the answer is a
	 * specific answer.
	 */
	public MegaCollection cmoQuotationRulesForThisValueContext = null;
	public MegaResources mr = null;
	/**
	 * Display order of entries (groups, single questions and presentation tools), filled by the
	 * constructor from the questionnaire elements in their order attribute and extended by
	 * addQuestionsToMap with motivated groups.
	 */
	public List<QuestionGroup> lOrderedQuestionGroups = null;
	/**
	 * Scan modes are bit values, so synchrone plus ordered gives 1 + 16 = 17; answers are scanned
	 * in the ordered mode, and the other scans use the plain synchronous mode.
	 */
	public int scanMode = synchrone;
	public int scanModeWithOrder = synchrone + ordered;
	/**
	 * False means bulletin level: getGroupAndMap then declares a map on the node, answer items
	 * read through sMap, and conditions use ConditionFrom; true means node level, where conditions
	 * use Condition directly.
	 */
	public Boolean m_bNodeLevel = false;
	/**
	 * A previous node shows its session block, gets neither the history nor the scoring button,
	 * and has every answer item disabled in Question.getQuestion.
	 */
	public Boolean m_bPreviousNode = false;
	/**
	 * Name of the bulletin-level node map, set by getGroupAndMap only at bulletin level; answer
	 * items use it as their From and conditions name it in ConditionFrom. At node level it stays
	 * empty, and BuildItem then leaves the From clause out.
	 */
	public String sMap = "";
	/**
	 * Ways used by Question.getQuestion to build the question and answer maps; they are set by
	 * getGroupAndMap or getGroupAndMapForSession, so one of those must run before any question
	 * text is generated.
	 */
	public String sWayToNodes = "";
	public String sWayToAnswers = "";
	/**
	 * Rights string: "R" when there is no bulletin, otherwise whatever the bulletin function
	 * returns; "R" makes Question.getQuestion disable every answer item.
	 */
	public String rights;
	/**
	 * Status read from the bulletin; closed, automatically closed and cancelled disable answers,
	 * and the delegation status disables answers whose question or group does not allow
	 * delegation.
	 */
	public QuestionnaireStatus qsStatus = QuestionnaireStatus.Unknown;
	public Boolean bDisplayQuestionComment = false;
	public Boolean bDisplayAnswerComment = false;				//  add comment for answers
	public Boolean bIsEachQuestionInAGroup = false;
	public Boolean bDisplayVCPresentation = true;
	public Boolean bContextgroupfolded = false;
	public Boolean bContextinagroup = true;
	public Boolean bDisplayexplanatoryexternalreferences = false;
	public Boolean bDisplayexplanatorydocuments = false;
	public Boolean bHistoricDisplaying = false;
	public Boolean bScoringDisplaying = false;
	/**
	 * Preview is on only when a bulletin is given and the preview string is non-empty; in preview
	 * the assessed object, the scoring-rule tests and the meta tests are not used.
	 */
	public Boolean bIsQuestionnairePreview = false;
	private MegaObject oAssessmentSession;
	/**
	 * Entries reached through the accepted scoring rules, each group holding its questions with
	 * their answers already scanned; getAssessedCharacteristic looks them up by id to render the
	 * entries of the ordered list.
	 */
	List<QuestionGroup> lQuestionGroup = new ArrayList<QuestionGroup>();
	/**
	 * Metaclass a preview is restricted to, read from the node comment as an object id; null
	 * outside preview, or when the id is empty or names no existing object.
	 */
	private MegaObject oOnlyMC;
	/**
	 * Reports whether a question without a parent container was emitted since the last reset, in
	 * which case getGroupAndMap must declare the hidden node group.
	 */
	public boolean isExtraHiddenGroup() {
		return extraHiddenGroup;
	}


	public void setExtraHiddenGroup(boolean extraHiddenGroup) {
		this.extraHiddenGroup = extraHiddenGroup;
	}


	/**
	 * Cache of meta-test outcomes keyed by the test field followed by the unnamed field of the
	 * object the test ran on, so a test is evaluated once per object for the life of this node.
	 */
	private final Map<String,Boolean> executedMetaTests;
	private boolean extraHiddenGroup;

	/**
	 * Leaves every object reference null and only creates the meta-test cache, so the fields must
	 * be set before any other method is used.
	 */
	public Node()
	{
		executedMetaTests = new HashMap<String, Boolean>();
	}

	/**
	 * Reads status, preview mode and rights from the bulletin, then the session, template and
	 * presentation flags, and finally walks the questionnaire elements in order.
	 * m_sPreviewIsOpened is read only when oBulletin is non-null, and it must not be null in that
	 * case; any non-empty value turns preview on. oBulletinContext must be non-null whenever a
	 * questionnaire exists, because each accepted element registers its presentation tool there.
	 */
	public Node(MegaObject oNode, Boolean bNodeLevel, MegaObject oBulletin, QuestionnaireContext oBulletinContext, Boolean m_bPrevious, String m_sPreviewIsOpened)	{
		m_oNode = oNode;
		m_oBulletin = oBulletin;
		m_oBulletinContext = oBulletinContext;
		executedMetaTests = new HashMap<String, Boolean>();
		if (m_oBulletin!=null) 
		{
			qsStatus = getQuestionnaireStatus(m_oBulletin);
			if (m_sPreviewIsOpened.equals("")) 
				bIsQuestionnairePreview=false;
			else
				bIsQuestionnairePreview=true;
		}
		// Without a bulletin the node is read-only; otherwise the bulletin function is called with
		// "CRUD" and its result is kept as the rights string.
		if (m_oBulletin==null) {
			rights="R";
		} else {
			rights = (String) m_oBulletin.callFunction("~R2mHVReGFP46[WFQuery]", "CRUD");
		}
		m_bNodeLevel = bNodeLevel;
		m_bPreviousNode = m_bPrevious;
		oRoot = m_oNode.getRoot();
		mr = oRoot.currentEnvironment().resources();
		// Both selections start empty: the first collects answers already expanded, and the second
		// collects the scoring rules accepted by buildAssessedCharacteristics.
		cmoAlreadyTreatedAnswers = oRoot.getSelection("");
		cmoQuotationRulesForThisValueContext = oRoot.getSelection("");

		lOrderedQuestionGroups = new ArrayList<QuestionGroup>();
		// A preview has no assessed object, so oAssessedObject stays null there; the later reads
		// of it are guarded by the preview flag.
		if (bIsQuestionnairePreview==false) 
			oAssessedObject = m_oNode.getCollection("~(GsYd9vKEziv[Assessed Object]").get(1).getType(null);
		// Only the first linked session is used; its template and presentation come back in a map
		// under the keys 0 and 1.
		oAssessmentSession = m_oNode.getCollection("~BYdAa83EEfse[Assessment]").get(1);
		Map<Integer, MegaObject> m_mapQuestionnaireAndTemplate = getQuestionnaireTemplateAndPresentation(oAssessmentSession);
		oQuestionnaire = m_mapQuestionnaireAndTemplate.get(0);
		oQuestionnairePresentation = m_mapQuestionnaireAndTemplate.get(1);
		// The three "Y" flags are on only for exactly "Y". The folded, in-a-group and explanatory
		// flags are on unless the value is exactly "N", so an empty value turns them on. The node
		// displaying mode hides the context block only for "L". Without a presentation, the field
		// defaults apply.
		if (oQuestionnairePresentation!=null && oQuestionnairePresentation.exists()) {
			if ((oQuestionnairePresentation.getProp(sPropEachQuestionInAGroup).equals("Y")))
				bIsEachQuestionInAGroup = true; 
			else
				bIsEachQuestionInAGroup = false;
			if (oQuestionnairePresentation.getProp(sPropCommentForAnswer).equals("Y"))
				bDisplayAnswerComment = true; 
			else
				bDisplayAnswerComment = false;
			if (oQuestionnairePresentation.getProp(sPropCommentForQuestion).equals("Y")) 
				bDisplayQuestionComment = true; 
			else
				bDisplayQuestionComment = false;
			if (oQuestionnairePresentation.getProp(sPropNodeDisplayingMode).equals("L"))
				bDisplayVCPresentation = false; 
			else
				bDisplayVCPresentation = true;
			if (oQuestionnairePresentation.getProp(sPropContextgroupfolded).equals("N"))
				bContextgroupfolded = false; 
			else
				bContextgroupfolded = true;
			if (oQuestionnairePresentation.getProp(sPropContextinagroup).equals("N"))
				bContextinagroup = false; 
			else
				bContextinagroup = true;
			if (oQuestionnairePresentation.getProp(sPropDisplayexplanatorydocuments).equals("N"))
				bDisplayexplanatorydocuments = false; 
			else
				bDisplayexplanatorydocuments = true;
			if (oQuestionnairePresentation.getProp(sPropDisplayexplanatoryexternalreferences).equals("N"))
				bDisplayexplanatoryexternalreferences = false; 
			else
				bDisplayexplanatoryexternalreferences = true;
			// History and scoring are enabled by any value other than "N" or "YQ", the empty value
			// included, and history is also off in preview. For example, "Y" enables both flags
			// and "YQ" enables neither.
			if (bIsQuestionnairePreview==false && !oQuestionnairePresentation.getProp(sPropHistoricDisplaying).equals("N") && !oQuestionnairePresentation.getProp(sPropHistoricDisplaying).equals("YQ"))
				bHistoricDisplaying = true;
			else
				bHistoricDisplaying = false;
			if ( !oQuestionnairePresentation.getProp(sPropScoringDisplaying).equals("N") && !oQuestionnairePresentation.getProp(sPropScoringDisplaying).equals("YQ"))
				bScoringDisplaying = true;
			else
				bScoringDisplaying = false;
		}
		String sID_MC = "";
		oOnlyMC = null;
		// In preview, the display form of the node comment is taken as the id of a metaclass. When
		// that id names an existing object, isNodeToBeTested and getQuestionGroupFromMetaClass
		// keep only the elements for that metaclass, so this must run before the element loop.
		if (bIsQuestionnairePreview) {
			sID_MC = (String)oNode.getProp(sPropExplanation,"display");
			if(!sID_MC.equals("")) {
				MegaObject oMC = oRoot.getObjectFromID(sID_MC);
				if(oMC.exists())
					oOnlyMC = oMC;
			}
		}
		// Presentation tools are always added and flagged as tools. Questions and groups are added
		// only when isNodeToBeTested accepts them, and inside a group each question is tested
		// again, so a group can be kept with fewer questions, or none. Nothing is added when the
		// questionnaire itself is rejected.
		if (Utilities.exists(oQuestionnaire) && isNodeToBeTested(oAssessedObject,oQuestionnaire)) 
		{
			// Elements are read sorted by their order attribute, which fixes the display order of
			// the ordered list.
			MegaCollection cmoQuestionnaireElement = oQuestionnaire.getCollection("~r)JjTOh1FzcQ[Questionnaire Element]", sAttOrder);	
			for (Iterator itE = cmoQuestionnaireElement.iterator(); itE.hasNext();) 
			{		
				MegaObject oQuestionnaireElement = (MegaObject) itE.next();
				MegaObject oQEType = oQuestionnaireElement.getType(null);
				if (IsFromType(oQEType, "~2DHoX8UfI9b6[Presentation tool]"))
				{
					// The second argument false skips the answer scan; the third marks a
					// presentation tool, so in preview the mandatory flag and the min/max text are
					// not read.
					Question qQE = new Question(new ObjectThroughScanner(oQEType.getProp(sAbsId)),false,true);
					lOrderedQuestionGroups.add(new QuestionGroup(qQE,true));
					m_oBulletinContext.addPresentationToolForQuestionnaire(oQEType.getType());
				} 
				else 
					if (IsFromType(oQEType, sMCQuestion)) 
					{	
						// Answers are scanned here only in preview; outside preview, rendering
						// uses the copy of the question filed in lQuestionGroup by
						// browseQuotationRules, whose answers were scanned there.
						boolean bPreview=false;
						if (bIsQuestionnairePreview==true) bPreview=true;
						Question qQE = new Question(new ObjectThroughScanner(oQEType.getProp(sAbsId)),bPreview);
						m_oBulletinContext.addPresentationToolForElementQuestionnaire(oQEType.getType());
						if(isNodeToBeTested(oAssessedObject,oQEType))
							lOrderedQuestionGroups.add(new QuestionGroup(qQE));
					} 
					else 
						if (IsFromType(oQEType, "~OZigAbxNErLM[Question Group]")) 
						{
							if(isNodeToBeTested(oAssessedObject,oQEType))
							{
								// The group keeps its absolute id property; addQuestionsToMap
								// later finds it by comparing against that same property.
								QuestionGroup g = new QuestionGroup(new ObjectThroughScanner(oQEType.getProp(sAbsId)),true);
								m_oBulletinContext.addPresentationToolForElementQuestionnaire(oQEType.getType());
								MegaCollection cmoQuestions = oQEType.getCollection(sMAEQuestion, sAttOrder);
								for (Iterator itQ = cmoQuestions.iterator(); itQ.hasNext();) 
								{
									MegaObject oQuestion = (MegaObject) itQ.next();
									// Each question of the group is checked on its own against the
									// assessed object before it is attached, and questions are
									// taken in their order attribute.
									if (isNodeToBeTested(oAssessedObject,oQuestion)) 
									{
										boolean bPreview=false;
										if (bIsQuestionnairePreview==true) bPreview=true;
										g.addQuestion(new Question(new ObjectThroughScanner(getIdAbsBase64(oQuestion.getID())),bPreview));
										m_oBulletinContext.addPresentationToolForElementQuestionnaire(oQuestion.getType());
									}
									oQuestion.release();
								}
								cmoQuestions.release();
								lOrderedQuestionGroups.add(g);
							}
						}
				oQEType.release();
			}
			cmoQuestionnaireElement.release();
		}
		// Runs last, because it needs the ordered list, the assessed object, oOnlyMC and the
		// presentation context built above, and it may insert motivated groups into the ordered
		// list.
		buildAssessedCharacteristics();
	}

	/**
	 * Delegates to the shared helper that picks the template actually used by a session.
	 */
	public MegaObject getQuestionnaireTemplate(MegaObject oSession, MegaObject oTemplate)
	{
		return Utilities.getUsedQuestionnaireTemplate(oSession, oTemplate);
	}

	/**
	 * Takes the first template linked to the session and resolves the template actually used
	 * through the helper. The presentation is looked for first on the session, then on that
	 * template. Key 0 holds the questionnaire and key 1 the presentation; either may be null or
	 * may not exist, which is why the constructor tests both.
	 */
	static Map<Integer, MegaObject> getQuestionnaireTemplateAndPresentation(MegaObject oAssessmentSession)
	{
		MegaObject oQuestionnaire = null;
		MegaObject oQuestionnairePresentation = null;
		Map<Integer, MegaObject> map = new HashMap<Integer, MegaObject>();
		MegaObject oTemplate = oAssessmentSession.getCollection("~EawhJUnhDnCH[Assessment Template]").get(1);
		oQuestionnaire = Utilities.getUsedQuestionnaireTemplate(oAssessmentSession, oTemplate);
		MegaCollection cmoAssessmentPresentation = oAssessmentSession.getCollection("~fBEzbmFuEnB2[Questionnaire presentation]");
		if (cmoAssessmentPresentation.size() != 0)
			oQuestionnairePresentation = cmoAssessmentPresentation.get(1);
		else 
		{
			// Without a session presentation and without a template, the presentation stays null.
			if (oQuestionnaire != null)
				oQuestionnairePresentation = oQuestionnaire.getCollection("~y9Ez)qFuEDJ2[Questionnaire Template Presentation]").get(1);
		}
		map.put(0, oQuestionnaire);
		map.put(1, oQuestionnairePresentation);
		return map;
	}

	//===========================================================================================================================
	// Détermine si un MetaElement peut être placé.
	//===========================================================================================================================
	public boolean isNodeToBeTested(MegaObject oPresentedObject, MegaObject oElement) {
		// In preview, an element is refused only when it lists metaclasses, a restriction
		// metaclass is known, and that metaclass is not among them; assessable objects and queries
		// are ignored there. Outside preview, isNodeCompatible decides against the presented
		// object. The three collections are released on every path.
		MegaCollection cmoMetaClass = oElement.getCollection(sMAEMetaClass);
		MegaCollection cmoAssessableObject = oElement.getCollection(sMAEAssessableObject);
		MegaCollection cmoQuery = oElement.getCollection(sMAEQuery);
		if(bIsQuestionnairePreview) {
			if(cmoMetaClass.size()!=0 && oOnlyMC!=null && !cmoMetaClass.get(oOnlyMC.getID()).exists()) {
				cmoMetaClass.release();
				cmoAssessableObject.release();
				cmoQuery.release();
				return false;
			} else {
				cmoMetaClass.release();
				cmoAssessableObject.release();
				cmoQuery.release();
				return true;
			}
		} else {
			boolean bNodeCompatibility = isNodeCompatible(oPresentedObject, cmoMetaClass, cmoAssessableObject, cmoQuery);
			cmoMetaClass.release();
			cmoAssessableObject.release();
			cmoQuery.release();
			return bNodeCompatibility;
		}
	}

	//===========================================================================================================================
	// Détermine si un noeud est compatible avec un élément du questionnaire template.
	// En l'absence de propriétés aucune condition n'est émise et dans ce cas le résultat est forcément Vrai.
	//===========================================================================================================================
	static boolean isNodeCompatible(MegaObject oNode, MegaCollection cmoMetaClass, MegaCollection cmoAssessableObject, MegaCollection cmoQuery)	{
		// The conditions are alternatives: the node passes if nothing is listed, if its class is
		// listed, if the node itself is listed, or if a query without parameters returns it. For
		// example, with metaclasses {A} and assessable objects {n}, a node n of class B fails the
		// class test and passes on the second list. Queries with parameters are not run.
		if (cmoMetaClass.size() == 0 && cmoAssessableObject.size() == 0 && cmoQuery.size() == 0)
			return true;
		else
			if (cmoMetaClass.size() != 0 && cmoMetaClass.get(oNode.getClassID()).exists())
				return true;
			else
				if (cmoAssessableObject.size() != 0 && cmoAssessableObject.get(oNode.getID()).exists())
					return true;
				else
					if (cmoQuery.size() != 0)
						for (Iterator cmoIt = cmoQuery.iterator(); cmoIt.hasNext();) {
							MegaObject oQuery = (MegaObject) cmoIt.next();
							MegaCollection cmoParameters = oQuery.getCollection("~fr2tZ3UHxq10[Parameter]");
							// The query is run by asking the root for the collection named by the
							// query field, and the node's id is then looked up in the result.
							if (cmoParameters.size() == 0 && oQuery.getRoot().getCollection(oQuery.megaField()).get(oNode.getID()).exists())
								return true;
						}
		return false;
	}

	//===========================================================================================================================
	// Pour un assessment session.
	//	
	//  Alimenter sWayToNodes 
	//  Alimenter sWayToAnswers 
	//===========================================================================================================================
	public String getGroupAndMapForSession()
	{
		// Session form: the node is always read through the node-level ways, and rights become
		// "CRUD" whatever the bulletin said. sMap keeps its current value, no header groups are
		// emitted, and only the question text is returned.
		String m_sGroups = "";
		sWayToNodes = "~3FE6BfXFFjuI[FromNodeToQuestion]";
		sWayToAnswers = "~AZF1POWMF9CH[FromNodeToAnswer]";
		rights = "CRUD";
		m_sGroups = getAssessedCharacteristic();
		return m_sGroups;
	}

	//===========================================================================================================================
	// Génère les maps, groupes et items du noeud (objet évalué, contextes, rôles, boutons) suivis des questions.
	//===========================================================================================================================
	public String getGroupAndMap(	)
	{
		// Assembles the node section: the node map (bulletin level only), optional session items,
		// the presentation block with the assessed object, contexts and roles, the history and
		// scoring buttons, and then the question text. Group declarations are prepended last, so
		// that they come before every item that names them in In(...).
		String m_sGroups = "";
		if (bIsQuestionnairePreview) {
			sWayToNodes = "~KO8nBQCCHffN[QuestionnairePreviewQuestionGroup]";
			sWayToAnswers = "~RP8nVQCCHriN[QuestionnairePreviewAnswer]";
		} else {
			// At bulletin level the node is reached through a map built on its unnamed field, and
			// sMap keeps that map's name for answer items and conditions. Names use the absolute
			// id with parentheses turned into brackets; for example, an id a(b) gives Mapa[b].
			if (m_bNodeLevel == false) {
				m_sGroups = m_sGroups + "Map" + getIdAbsWithoutParentheses(m_oNode) + "=Map(~IesYkZS3FrhJ[Bulletin Nodes]),Child(" + m_oNode.megaUnnamedField() + ")" + "\n";
				sMap = "Map" + getIdAbsWithoutParentheses(m_oNode);
				sWayToNodes = "~EQqjYWxHFfzH[FromBulletinToQuestion]";
				sWayToAnswers = "~qc2whbELFX4P[FromBulletinToAnswer]";
			} else {
				sWayToNodes = "~3FE6BfXFFjuI[FromNodeToQuestion]";
				sWayToAnswers = "~AZF1POWMF9CH[FromNodeToAnswer]";
			}
		}
		String m_sAssessedObject = "";
		// Outside preview, the group title is the assessed object's short name with line breaks
		// removed, and it is wrapped in double quotes when it contains a parenthesis; for example,
		// Sales (EU) becomes "Sales (EU)".
		if(bIsQuestionnairePreview==false && oAssessedObject.exists()) m_sAssessedObject = (String)oAssessedObject.getProp(sAttShortName,"display");
		String m_sFolded = "";
		// A folded context group gets the Initially(Always) option; otherwise no option is added.
		if(bContextgroupfolded) m_sFolded = ",Initially(Always)";
		String m_sTitle="";
		String m_sType="";
		// The context group is a visible bar or a hidden group, depending on the in-a-group flag.
		if(bContextinagroup) m_sType="Group(Bar)";
		else m_sType="Group(Hidden)";
		// Each flag records that at least one item was placed in the matching group, so that group
		// is declared at the end only when it is used.
		Boolean bGroupValueContext = false;
		Boolean bGroupPresentationTool = false;
		Boolean bGroupButtons = false;

		m_sTitle = m_sAssessedObject;
		m_sTitle = treatParenthesis(removeForbiddenChar(m_sTitle));
		// Bulletin-level ways are used when the node is not at node level, and node-level ways
		// otherwise.
		String m_sWayToAssessedObject = (m_bNodeLevel == false) ? "~45b9H7Z6GL0N[FromBulletinToAssessedObject]" : "~K5b9H7Z6GL1N[FromNodeToAssessedObject]";
		String m_sWayToContext = (m_bNodeLevel == false) ? "~D5b9H7Z6Gv0N[FromBulletinToContext]" : "~R5b9H7Z6Gn1N[FromNodeToContext]";
		String m_sWayToRole = (m_bNodeLevel == false) ? "~bWWrqiD8GPbS[FromBulletinToRole]" : "~kWWrqiD8GzbS[FromNodeToRole]";
		//===========================================================================================================================================================
		// groupe spécifique au "Assessment session"
		//===========================================================================================================================================================
		String m_sPreviousWay = "";
		// A previous node shows its session in the hidden G_N group as an image with its name,
		// followed by the start and end dates; all three items read from a map on the first linked
		// session.
		if (m_bPreviousNode)
		{
			MegaObject oSession = m_oNode.getCollection("~BYdAa83EEfse[Assessment Session]").get(1);
			m_sPreviousWay = "Map" + getIdAbsWithoutParentheses(m_oNode) + "_" + getIdAbsWithoutParentheses(oSession) + "=Map(" + "~BYdAa83EEfse[Assessment Session]" + "),Child(" + oSession.megaField() + ")";
			m_sGroups = m_sGroups + m_sPreviousWay + "\n";

			// image du Assessment Session
			BuildItem oBuildItem = new BuildItem();
			oBuildItem.sItemName = "AS" + getIdAbsWithoutParentheses(m_oNode) + "_" + getIdAbsWithoutParentheses(oSession);
			oBuildItem.sItemContent = sAttShortName;
			oBuildItem.sFrom = "Map" + getIdAbsWithoutParentheses(m_oNode) + "_" + getIdAbsWithoutParentheses(oSession);
			oBuildItem.sIn = "G_N" + getIdAbsWithoutParentheses(m_oNode);
			oBuildItem.sControl = "Image";
			oBuildItem.sParam = "Click=PopupMenu,ImageFrom:Object,Value:IncludeTitle";
			oBuildItem.sName = oSession.getProp(sAttShortName);
			m_sGroups = m_sGroups + oBuildItem.getItem();
			// item pour début du Assessment
			oBuildItem = new BuildItem();
			oBuildItem.sItemName = "ASDB" + getIdAbsWithoutParentheses(m_oNode) + "_" + getIdAbsWithoutParentheses(oSession);
			oBuildItem.sItemContent = "~aKFDYrsyEbgG[Assessment Start Date]";
			oBuildItem.sFrom = "Map" + getIdAbsWithoutParentheses(m_oNode) + "_" + getIdAbsWithoutParentheses(oSession);
			oBuildItem.sIn = "G_N" + getIdAbsWithoutParentheses(m_oNode);		
			m_sGroups = m_sGroups + oBuildItem.getItem();
			// item pour Fin du Assessment
			oBuildItem = new BuildItem();
			oBuildItem.sItemName = "ASDE" + getIdAbsWithoutParentheses(m_oNode) + "_" + getIdAbsWithoutParentheses(oSession);
			oBuildItem.sItemContent = "~1MFDsrsyE9lG[Assessment Effective End Date]";
			oBuildItem.sFrom = "Map" + getIdAbsWithoutParentheses(m_oNode) + "_" + getIdAbsWithoutParentheses(oSession);
			oBuildItem.sIn = "G_N" + getIdAbsWithoutParentheses(m_oNode);		
			m_sGroups = m_sGroups + oBuildItem.getItem();
			bGroupValueContext = true;
		}
		//===========================================================================================================================================================
		//===========================================================================================================================================================
		int m_currentID = 0;
		int m_currentAY = 10;
		int xForImage = 250;
		int yForImage = 15;
		int xForZoomImage = 250;
		int yForZoomImage = 20;
		int xForLabel = 64;
		int yForLabel = 5;
		int m_currentY = m_currentAY + yForImage;
		// The context block is emitted only when the node displaying mode is not "L"; the assessed
		// object, contexts and roles below are all placed in G_P.
		if (bDisplayVCPresentation) 
		{
			// génération de l'image initiale associée au VC	
			MegaCollection cmoValueContexts = m_oNode.getCollection("~tJsYk5vKE9ev[Assessment Context]");
			String m_sAssessedObjectMap = "";

			// Outside preview, and only when the assessed object exists, it gets a label, a map
			// through the assessed-object way and an image item reading its short name. In
			// preview, one image item sized 250 by 20 is emitted instead, with no map.
			if(bIsQuestionnairePreview==false){
				if (oAssessedObject.exists())
				{    
					// ajout d'un item comme indication
					BuildItem oBuildItem = new BuildItem();
					oBuildItem.sItemName = "AOT" + getIdAbsWithoutParentheses(m_oNode);
					oBuildItem.sItemContent = "~JTbNNPeEFH31[Assessed Object]";
					oBuildItem.sIn = "G_P" + getIdAbsWithoutParentheses(m_oNode);
					oBuildItem.sControl = "Label";
					m_sGroups = m_sGroups + oBuildItem.getItem();
					bGroupPresentationTool = true;
					//	définition de l'objet pour le contexte
					m_sAssessedObjectMap = "Map" + getIdAbsWithoutParentheses(m_oNode) + "_" + getIdAbsWithoutParentheses(oAssessedObject) + "=Map(" + m_sWayToAssessedObject + "),Child(" + oAssessedObject.megaField() + ")";
					m_sGroups = m_sGroups + m_sAssessedObjectMap + "\n";
					// item pour l'objet
					oBuildItem = new BuildItem();
					oBuildItem.sItemName = "AObj" + getIdAbsWithoutParentheses(m_oNode) + "_" + getIdAbsWithoutParentheses(oAssessedObject);
					oBuildItem.sItemContent = sAttShortName;
					oBuildItem.sFrom = "Map" + getIdAbsWithoutParentheses(m_oNode) + "_" + getIdAbsWithoutParentheses(oAssessedObject);
					oBuildItem.sIn = "G_P" + getIdAbsWithoutParentheses(m_oNode);

					// For a title of 130 characters, getHeightForLabel(title, 64, 20, 5) gives 20
					// + 5 × 2 = 30, so the label height is 25 + 30 = 55.
					if (cmoValueContexts.size() > 0)
					{
						// ici on va ajuster la hauteur de l'image en fonction du nom de l'objet
						int m_currentLabelY = m_currentY + getHeightForLabel(m_sTitle, xForLabel, yForZoomImage, yForLabel);
					}
					oBuildItem.sControl = "Image";
					oBuildItem.sParam = "Click=PopupMenu,ImageFrom:Object,ValueFrom:Attribute";	
					m_sGroups = m_sGroups + oBuildItem.getItem();
				}
			} else {
				BuildItem oBuildItem = new BuildItem();
				oBuildItem.sItemName = "VCQP" + getIdAbsWithoutParentheses(m_oNode);
				oBuildItem.sItemContent = sAttShortName;
				oBuildItem.sIn = "G_P" + getIdAbsWithoutParentheses(m_oNode);
				oBuildItem.sSize = String.valueOf(xForZoomImage) + "," + String.valueOf(yForZoomImage);
				oBuildItem.sControl = "Image";
				oBuildItem.sParam = "Click=PopupMenu,ImageFrom:Object,ValueFrom:Attribute";	
				m_sGroups = m_sGroups + oBuildItem.getItem();
				bGroupPresentationTool = true;
			}
			//===========================================================================================================================================================
			// il faudra gérer le Title si il y a plusieurs Assessment Ctx
			//===========================================================================================================================================================
			if (cmoValueContexts.size() > 0) {
				BuildItem oBuildItem = new BuildItem();
				oBuildItem.sItemName = "ACont" + getIdAbsWithoutParentheses(m_oNode);
				oBuildItem.sItemContent = "~6VbNAQeEFH71[Assessment Context]";
				oBuildItem.sIn = "G_P" + getIdAbsWithoutParentheses(m_oNode);
				oBuildItem.sControl = "Label";
				m_sGroups = m_sGroups + oBuildItem.getItem();
				bGroupPresentationTool = true;
			}

			// il va falloir gérer la hauteur en tenant compte du nombre de Value Ctx et de la hauteur des images desdites VC.
			int m_currentVCY = 0;
			// Each context gets its own map, named from the node id and the context id, and an
			// image item reading the context's short name from that map.
			for (Iterator cmoItemCtx = cmoValueContexts.iterator(); cmoItemCtx.hasNext();) 
			{
				// définition de l'objet pour le contexte
				MegaObject oValueContext = (MegaObject) cmoItemCtx.next();

				m_sAssessedObjectMap = "Map" + getIdAbsWithoutParentheses(m_oNode) + "_" + getIdAbsWithoutParentheses(oValueContext) + "=Map(" + m_sWayToContext + "),Child(" + oValueContext.megaField() + ")";
				m_sGroups = m_sGroups + m_sAssessedObjectMap + "\n";

				BuildItem oBuildItem = new BuildItem();
				oBuildItem.sItemName = "ACont" + getIdAbsWithoutParentheses(m_oNode) + "_" + getIdAbsWithoutParentheses(oValueContext);
				oBuildItem.sItemContent = sAttShortName;
				oBuildItem.sFrom = "Map" + getIdAbsWithoutParentheses(m_oNode) + "_" + getIdAbsWithoutParentheses(oValueContext);
				oBuildItem.sIn = "G_P" + getIdAbsWithoutParentheses(m_oNode);

				// pour les principaux VC
				m_currentVCY = m_currentVCY + yForZoomImage;
				oBuildItem.sControl = "Image";
				oBuildItem.sParam = "Click=PopupMenu,ImageFrom:Object,ValueFrom:Attribute";	
				m_sGroups = m_sGroups + oBuildItem.getItem();
				bGroupPresentationTool = true;

			}
			//===========================================================================================================================================================
			// il faudra gérer le Title si il y a plusieurs Assessment Ctx
			// il va falloir gérer la hauteur en tenant compte du nombre de Value Ctx et de la hauteur des images desdites VC.
			// il va falloir gérer la hauteur en tenant compte du nombre de rôles et de la hauteur des images desdites rôles.
			//===========================================================================================================================================================
			Boolean bRole = false;
			// Roles are read only from the first participant and that participant's first person
			// assignment. bRole is still false at the test, so the label is emitted whenever that
			// assignment has roles.
			MegaCollection cmoParticipants = m_oNode.getCollection(sMAEAssessmentParticipant);
			if (cmoParticipants.size() > 0)
			{
				MegaCollection cmoPMA = cmoParticipants.get(1).getCollection(sMAEMegaPersonAssignment);
				if (cmoPMA.size() > 0)
				{
					MegaCollection cmoRoles = cmoPMA.get(1).getCollection(sMAERole);
					if (cmoRoles.size() > 0 && bRole == false) {
						// création du Label pour les rôles
						bRole = true;
						BuildItem oBuildItem = new BuildItem();
						oBuildItem.sItemName = "Role" + getIdAbsWithoutParentheses(m_oNode);
						oBuildItem.sItemContent = "~eXWrUDE8GPsS[Participant Role]";
						oBuildItem.sIn = "G_P" + getIdAbsWithoutParentheses(m_oNode);
						oBuildItem.sControl = "Label";
						m_sGroups = m_sGroups + oBuildItem.getItem();
						bGroupPresentationTool = true;
					}
					int m_currentRY = 0;
					// Each role gets a map through the role way and an image item, in the same way
					// as the contexts.
					for (Iterator cmoItemR = cmoRoles.iterator(); cmoItemR.hasNext();) 
					{
						// définition de l'objet pour le rôle
						MegaObject oRole = (MegaObject) cmoItemR.next();
						m_sAssessedObjectMap = "Map" + getIdAbsWithoutParentheses(m_oNode) + "_" + getIdAbsWithoutParentheses(oRole) + "=Map(" + m_sWayToRole + "),Child(" + oRole.megaField() + ")";
						m_sGroups = m_sGroups + m_sAssessedObjectMap + "\n";

						BuildItem oBuildItem = new BuildItem();
						oBuildItem.sItemName = "Role" + getIdAbsWithoutParentheses(m_oNode) + "_" + getIdAbsWithoutParentheses(oRole);
						oBuildItem.sItemContent = sAttShortName;
						oBuildItem.sFrom = "Map" + getIdAbsWithoutParentheses(m_oNode) + "_" + getIdAbsWithoutParentheses(oRole);
						oBuildItem.sIn = "G_P" + getIdAbsWithoutParentheses(m_oNode);

						m_currentRY = m_currentRY + yForZoomImage;

						oBuildItem.sControl = "Image";
						oBuildItem.sParam = "Click=PopupMenu,ImageFrom:Object,ValueFrom:Attribute";	
						m_sGroups = m_sGroups + oBuildItem.getItem();
						bGroupPresentationTool = true;
					}
				}
			}
		}
		//===========================================================================================================================================================
		// bouton pour le questionnaire historique
		//===========================================================================================================================================================
		Boolean bPNode = false;
		// The history button needs the history flag, a node that is not a previous node, and at
		// least one previous questionnaire. It sits at 1,5 in the hidden button group and reads
		// from the node map only at bulletin level.
		if (bHistoricDisplaying && m_bPreviousNode == false && m_oNode.getCollection("~Xi8vg2G8Gz4I[previousQuestionnaire]").size() > 0) {
			BuildItem oBuildItem = new BuildItem();
			oBuildItem.sItemName = "PNode" + getIdAbsWithoutParentheses(m_oNode);
			oBuildItem.sItemContent = "~Nyuwmw(6GPYR[PastQuestionnaire]"; // action "Display previous questionnaire"
			if (!m_bNodeLevel)
				oBuildItem.sFrom = "Map" + getIdAbsWithoutParentheses(m_oNode);
			oBuildItem.sIn = "G_B" + getIdAbsWithoutParentheses(m_oNode);
			oBuildItem.sControl = "Button";
			oBuildItem.sName = AnalysisRenderingToolbox.getCodeTemplate( "~)dTpFfz8GHPA[Display Previous Questionnaire]", oRoot);
			oBuildItem.sTitle = "";
			oBuildItem.sSize = sImageSize;
			oBuildItem.sX = "1";
			oBuildItem.sY = "5";
			oBuildItem.sParam = "Bitmap=~MpkW6Iu7GzAG[previous node]";
			m_sGroups = m_sGroups + oBuildItem.getItem();
			bPNode = true;
			bGroupButtons = true;
		}
		// The scoring button follows the same rules but needs no previous questionnaire. When the
		// history button exists, this one is sized 20,20 and placed at 22,5, that is 1 + 20 + 1,
		// to the right of it; otherwise it gets no position or size.
		if (bScoringDisplaying && m_bPreviousNode==false) {
			BuildItem oBuildItem = new BuildItem();
			oBuildItem.sItemName = "NScor" + getIdAbsWithoutParentheses(m_oNode);
			oBuildItem.sItemContent = "~c4Kffaw8G5gM[Scoring Display]"; // action "Display value context scoring"
			if (!m_bNodeLevel)
				oBuildItem.sFrom = "Map" + getIdAbsWithoutParentheses(m_oNode);
			oBuildItem.sIn = "G_B" + getIdAbsWithoutParentheses(m_oNode);
			oBuildItem.sControl = "Button";
			oBuildItem.sName = AnalysisRenderingToolbox.getCodeTemplate("~caTpafz8GPQA[Display Value Context Scoring]", oRoot);
			oBuildItem.sTitle = "";
			bGroupButtons = true;
			if (bPNode) {
				oBuildItem.sSize = sImageSize;
				oBuildItem.sX = "22";
				oBuildItem.sY = "5";
			}
			oBuildItem.sParam = "Bitmap=~CeDf7Dx8GzhO[calculator]";
			m_sGroups = m_sGroups + oBuildItem.getItem();
		}

		// The flag is cleared before the question text is built, because Question.getQuestion sets
		// it for a question without a container; read right after, it decides whether the hidden
		// node group is declared.
		setExtraHiddenGroup(false);
		m_sGroups = m_sGroups + getAssessedCharacteristic();
		// Each declaration goes in front of the text, so the final order is G_B, G_P, G_N, then
		// the hidden node group, then the items.
		if(isExtraHiddenGroup())
			m_sGroups = "Group" + getIdAbsWithoutParentheses(m_oNode) + "=Group(Hidden)" + "\n" + m_sGroups;
		if(bGroupValueContext)
			m_sGroups = "G_N" + getIdAbsWithoutParentheses(m_oNode) + "=Group(Hidden)" + "\n" + m_sGroups;
		if(bGroupPresentationTool)
			m_sGroups = "G_P" + getIdAbsWithoutParentheses(m_oNode) + "=" + m_sType + ",Name(" + m_sTitle + ")" + m_sFolded + "\n" + m_sGroups; // le groupe a pour titre le nom de l'objet évalué
		if(bGroupButtons)
			m_sGroups = "G_B" + getIdAbsWithoutParentheses(m_oNode) + "=Group(Hidden)" + "\n" + m_sGroups;

		return m_sGroups;
	}
	/**
	 * Collects, from scoring rules, the questions this node can answer. Outside preview, the rules
	 * come from the first assessed characteristic of each assessed value of the node, taken in
	 * order. In preview, they come from the rules used by the questionnaire, and every one is
	 * accepted. The local list is shared across all rules, so a question reached by two rules is
	 * stored once.
	 */
	public void buildAssessedCharacteristics() 
	{
		List<ObjectThroughScanner> lObjectThroughScanner = new ArrayList<ObjectThroughScanner>();
		if (bIsQuestionnairePreview==false) {
			MegaCollection cmoAssessedValues = m_oNode.getCollection("~O1Gbp3(DEDAo[Assessed Value]", sAttOrder);
			for (Iterator it = cmoAssessedValues.iterator(); it.hasNext();) {
				MegaObject oAssessedValue = (MegaObject) it.next();
				MegaObject oAssessedCharacteristic = oAssessedValue.getCollection("~kJsYO2FLEnUw[Assessed Characteristic]", sAttOrder).get(1);
				if (oAssessedCharacteristic.exists()) {
					MegaCollection cmoScoringRules = oAssessedCharacteristic.getCollection("~1WHPGIOdEnJI[Assessment Quotation Rule]", sAttOrder);
					browseQuotationRules(lObjectThroughScanner, cmoScoringRules, false);
					cmoScoringRules.release();
					oAssessedCharacteristic.release();
					oAssessedValue.release();
				}
			}
			cmoAssessedValues.release();
		} else {
			MegaCollection cmoScoringRules = Utilities.getUsedScoringRules(oRoot, oQuestionnaire);
			browseQuotationRules(lObjectThroughScanner, cmoScoringRules, true);
			cmoScoringRules.release();
		}
	}
	/**
	 * For each accepted rule, the rule is recorded, its own answers are merged with the specific
	 * answers from getAllAnswers, and each answer not seen before is expanded into its questions.
	 * Each new question is stored in lObjectThroughScanner and filed in lQuestionGroup under its
	 * first question group, or as a single-question entry when it has none.
	 */
	private void browseQuotationRules(List<ObjectThroughScanner> lObjectThroughScanner, MegaCollection cmoScoringRules, boolean m_bIsPreview) {
		for (Iterator it = cmoScoringRules.iterator(); it.hasNext();) {
			MegaObject oScoringRule = (MegaObject) it.next();
			// Outside preview, only a result of 1 from EvaluateQuotationRule accepts the rule; 2
			// (a test evaluated false) and 3 (a test's metaclass is missing or fits neither
			// object) skip it.
			if (m_bIsPreview==true || EvaluateQuotationRule(oScoringRule, m_oNode) == 1) {
				cmoQuotationRulesForThisValueContext.insert(oScoringRule);
				MegaCollection cmoAnswer = oScoringRule.getRoot().getSelection("");
				// Rappel : On doit Ajouter les réponses "standards" et les réponses calculées
				m_mgcolSpecificAnswers = getAllAnswers(oScoringRule, m_bIsPreview);				
				cmoAnswer.insert(oScoringRule.getCollection("~HXHP(IOdEvLI[Answer]", sAttOrder));
				cmoAnswer.insert(m_mgcolSpecificAnswers);				
				for (Iterator itA = cmoAnswer.iterator(); itA.hasNext();) {
					MegaObject oAnswer = (MegaObject) itA.next();
					// Answers are matched by id, so an answer listed by several rules is expanded
					// only once per node.
					if (cmoAlreadyTreatedAnswers.get(oAnswer.getID()).exists() == false) {
						cmoAlreadyTreatedAnswers.insert(oAnswer);
						// The property list joins each property id followed by ":T" with commas,
						// so the scanner can read these properties from its context while it fills
						// each question.
						MyScannerObject questionScanner = new MyScannerObject(oRoot, mr, propertiesForQuestions);
						String sProp = SEPARATOR + sPropExplanation + TARGET_PROPERTY;
						sProp = sProp + SEPARATOR + sPropQuestionnaireElementText + TARGET_PROPERTY;
						sProp = sProp + SEPARATOR + sPropDelegationForQuestion + TARGET_PROPERTY;
						sProp = sProp + SEPARATOR + sPropMandatoryElement + TARGET_PROPERTY;
						mr.scanCollection(oAnswer.getID(), "~QWigfdxNEzlM[Question]", questionScanner, scanMode, sProp);
						// tout le monde ne contient pas les mêmes questions
						for (ObjectThroughScanner objectThroughScanner : questionScanner.getObjects()) {
							Boolean bFound = false;
							for (ObjectThroughScanner objectThroughScannerStore : lObjectThroughScanner) {
								if (objectThroughScannerStore.m_Object.equals(objectThroughScanner.m_Object)) {
									bFound = true;
									break;
								}
							}
							if (bFound == false) {
								lObjectThroughScanner.add(objectThroughScanner);
								// An answer with an implementation makes its question computed,
								// which disables the question's answers and adds Refresh(Always)
								// to their items.
								if (isComputedAnswer(oAnswer)) {
									objectThroughScanner.m_isComputed = true;
								}
								MyScannerObject questionGroupScanner = new MyScannerObject(oRoot, mr, propertiesForQuestionGroups);
								String sPropQg = sPropDelegationForQuestion + TARGET_PROPERTY;
								sPropQg = sPropQg + SEPARATOR + sPropQuestionnaireElementText + TARGET_PROPERTY;
								// Only the first question group returned by the scan is used: the
								// question joins the stored group with that id, or a new group is
								// created.
								mr.scanCollection(objectThroughScanner.m_Object, "~NYigscxNEzgM[Question Group]", questionGroupScanner, scanMode, sPropQg);
								if (questionGroupScanner.getObjects().size() != 0) {
									bFound = false;
									for (QuestionGroup objectThroughScannerStore : lQuestionGroup) {
										if (objectThroughScannerStore.m_bIsQuestionGroup==true && objectThroughScannerStore.m_oQuestionGroup.m_Object.equals(questionGroupScanner.getObjects().get(0).m_Object)) {
											bFound = true;
											objectThroughScannerStore.addQuestion(objectThroughScanner);
											break;
										}
									}
									if (bFound == false) {
										QuestionGroup g = new QuestionGroup(questionGroupScanner.getObjects().get(0),true);
										g.addQuestion(objectThroughScanner);
										lQuestionGroup.add(g);
									}
								} else {
									// A question without a group becomes a single-question entry
									// whose answers are scanned now, because the second argument
									// is true.
									Question q = new Question(objectThroughScanner, true);
									QuestionGroup g = new QuestionGroup(q);
									lQuestionGroup.add(g);
								}
							}
						}
					}
				}
			}
			oScoringRule.release();
		}
	}
	/**
	 * An answer counts as computed when it has at least one implementation link.
	 */
	private boolean isComputedAnswer(MegaObject oAnswer) {
		MegaCollection m_mgcolComputedAnswer = oAnswer.getCollection("~hVz4nBYoETvF[Implementation]");
		boolean m_bComputedAnswer = false;
		if(m_mgcolComputedAnswer.size() > 0)
			m_bComputedAnswer = true;
		m_mgcolComputedAnswer.release();
		return m_bComputedAnswer;
	}
	/**
	 * Looks at the question groups of the scoring rule in turn and handles only the first one
	 * valid for the assessed object, then stops. For that group, two groups are each inserted into
	 * the ordered list, and those of their answers whose meta tests pass are returned: the group
	 * motivated through the metaclass, and, outside preview, the group specific to the assessed
	 * object with the same motives.
	 */
	private MegaCollection getAllAnswers(MegaObject oScoringRule, boolean m_bIsPreview) {
		// Recherche de tous les réponses associées aux questions concernant l'objet évalué
		MegaCollection cmoAllAnswersMC = oRoot.getSelection(""); // réponses issues du métaclass associé à la question
		MegaCollection cmoScoringRuleQuestionGroup = oScoringRule.getCollection("~jxnKQrrHHXH5[Scoring Rule.Question Group]");
		for (Iterator itm = cmoScoringRuleQuestionGroup.iterator(); itm.hasNext();) {
			MegaObject oQuestionGroup = (MegaObject) itm.next();
			// Groups that fail the check are passed over; when none passes, the result is an empty
			// selection.
			if (isGroupValidForAssObject(oQuestionGroup, oAssessedObject, m_bIsPreview)) {
				// le QG est compatible avec l'objet évalué - reste à vérifier que les questions associées sont valides
				MegaObject oMotivatedQuestionGroup = getQuestionGroupFromMetaClass(oAssessedObject, oQuestionGroup, m_bIsPreview);
				if (oMotivatedQuestionGroup != null) {
					addQuestionsToMap(oMotivatedQuestionGroup, oQuestionGroup);
					cmoAllAnswersMC.insert(getAnswersFromQuestionGroup(oMotivatedQuestionGroup));
				}
				// In preview, only the metaclass-motivated group is taken; outside preview, the
				// assessed object may also carry its own specific group, which is added after it.
				if (m_bIsPreview == false) // if in preview mode just take the first that match, else check in object
				{
					// recherche s'il y a d'autres QuestionGroup au niveau de l'objet évalué
					oMotivatedQuestionGroup = getQuestionGroupFromAssObject(oAssessedObject, oQuestionGroup);
					if (oMotivatedQuestionGroup != null) {
						addQuestionsToMap(oMotivatedQuestionGroup, oQuestionGroup);
						cmoAllAnswersMC.insert(getAnswersFromQuestionGroup(oMotivatedQuestionGroup));
					}
				}
				break;
			}
		}
		return cmoAllAnswersMC;
	}
	/**
	 * Searches the ordered list for a group whose stored id equals the absolute id of the original
	 * group; entries without a group, such as single questions and presentation tools, are
	 * skipped. A new group is built from the motivated group with all of its questions and no
	 * compatibility filter. It goes right after the match, or at the end; for example, order [A,
	 * B, C] with B matching gives [A, B, M, C].
	 */
	private void addQuestionsToMap(MegaObject oMotivatedQuestionGroup, MegaObject oQuestionGroup) {
		// si le question group associé à la réponse est déjà présent alors on ajout les questions associées au QG
		// sinon on crée le question group associé aux questions de la réponse qui peuvent être placées en fin de map.
		int indice = -1;
		Boolean bFound=false;
		int index=0;
		for (QuestionGroup o : lOrderedQuestionGroups) {
			indice = indice + 1;
			if(o.m_oQuestionGroup!=null) {
			// Ordered groups store the absolute id property as a String, both in the constructor
			// and below, so this compares two values of the same kind.
			int iTest = ((String) o.m_oQuestionGroup.m_Object).compareTo(oQuestionGroup.getProp(sAbsId));
			if (iTest == 0) {
					bFound = true;
					index = indice;
					break;
				}
			}
		}
		// The new group is keyed by the motivated group's own absolute id, and its questions by
		// their base64 ids.
		QuestionGroup g = new QuestionGroup(new ObjectThroughScanner(oMotivatedQuestionGroup.getProp(sAbsId)),true);
		m_oBulletinContext.addPresentationToolForElementQuestionnaire(oMotivatedQuestionGroup.getType());
		MegaCollection cmoQuestions = oMotivatedQuestionGroup.getCollection(sMAEQuestion, sAttOrder);
		for (Iterator itQ = cmoQuestions.iterator(); itQ.hasNext();) {
			MegaObject oQuestion = (MegaObject) itQ.next();
			boolean bPreview=false;
			if (bIsQuestionnairePreview==true) bPreview=true;
			g.addQuestion(new Question(new ObjectThroughScanner(getIdAbsBase64(oQuestion.getID())),bPreview));
			m_oBulletinContext.addPresentationToolForElementQuestionnaire(oQuestion.getType());
		}
		if (bFound==true) 
			lOrderedQuestionGroups.add(index+1,g); // si QuestionGroup était dans la liste
		else
			lOrderedQuestionGroups.add(g);
	}


	/**
	 * Follows the first motive of the group to the instruments it motivates, and keeps those that
	 * are question groups other than the original. Returns the first whose referenced metaclass is
	 * the preview metaclass (in preview) or the assessed object's class. Returns null when the
	 * group has no motive or nothing matches; in preview without a restriction metaclass, nothing
	 * matches.
	 */
	private MegaObject getQuestionGroupFromMetaClass(MegaObject oAssessedObject, MegaObject oQuestionGroup, boolean m_bIsPreview) {
		MegaObject oMotivatedQuestionGroup = null;
		MegaCollection cmoMotives = null;
		MegaObject oMotive = null;
		cmoMotives = oQuestionGroup.getCollection("~3OrFAG8UE9DI[Assessment Instrument.Questionning Motive]");
		// Only the first motive is followed; further motives of the group are not read here.
		oMotive = cmoMotives.get(1);
		if (oMotive.exists()) {
			MegaCollection cmoMotivatedAssInstrument = oMotive.getCollection("~4OrFAG8UEDDI[Questioning Motive.Motivated Assessment Instrument]");
			for (Iterator itI = cmoMotivatedAssInstrument.iterator(); itI.hasNext();) {
				MegaObject oMotivation = (MegaObject) itI.next();
				oMotivatedQuestionGroup = oMotivation.getType(Statics.MC_QuestionGroup);
				// le QuestionGroup motivé ne doit pas être identique au QG d'origine
				if (oMotivatedQuestionGroup.exists() && !oQuestionGroup.sameID(oMotivatedQuestionGroup.getID())) {
					// getting the MC of the QuestionGroup
					MegaObject oMCOfMotivatedGroup = oMotivatedQuestionGroup.getCollection("~wVgyxboHHThR[Question Group.Referenced MetaClass]").get(1);
					if (oMCOfMotivatedGroup.exists()) {
						// comparison of the MC to the MC of the node or of the oOnlyMC if bIsQuestionnairePreview=true
						if (m_bIsPreview == true) {
							// In preview, the comparison is against oOnlyMC, because there is no
							// assessed object whose class could be used.
							if (oOnlyMC!=null && oMCOfMotivatedGroup.sameID(oOnlyMC.getID())) {
								return oMotivatedQuestionGroup;
							}
						} else {
							if (oMCOfMotivatedGroup.sameID(oAssessedObject.getClassID())) {
								return oMotivatedQuestionGroup;
							}
						}
					}
				}
			}						
		}		
		return null;
	}
	/**
	 * Returns the first group specific to the assessed object whose motives pass
	 * hasSameMotivations against the original group, or null when none does.
	 */
	private MegaObject getQuestionGroupFromAssObject(MegaObject oAssessedObject, MegaObject oQuestionGroup) {
		MegaCollection cmoQuestionGroupInAssObject = oAssessedObject.getCollection("~YUgykboHHncR[Assessable Object.Question Group Specific]");
		// recherche du QuestionGroupIntance dont les motivations sont identiques à celle du QuestionGroup
		for (Iterator itW = cmoQuestionGroupInAssObject.iterator(); itW.hasNext();) {
			MegaObject oQuestionGroupInAssObject = (MegaObject) itW.next();
			if (hasSameMotivations(oQuestionGroupInAssObject, oQuestionGroup)) {
				return oQuestionGroupInAssObject;
			}
		}			
		return null;
	}
	/**
	 * The check is one-way: each motive of the specific group must also be a motive of the
	 * original group. For example, {M1} against {M1, M2} passes, {M1, M3} against {M1, M2} fails,
	 * and a specific group with no motive passes whatever the original has.
	 */
	private boolean hasSameMotivations(MegaObject oSpecifiedQuestionGroup, MegaObject oQuestionGroup) {
		// recherche de la motivation
		MegaCollection cmoMotivationsFromInstance = oSpecifiedQuestionGroup.getCollection("~3OrFAG8UE9DI[Assessment Instrument.Questionning Motive]");
		MegaCollection cmoMotivationsFromGroup = oQuestionGroup.getCollection("~3OrFAG8UE9DI[Assessment Instrument.Questionning Motive]");
		if (cmoMotivationsFromInstance.size() == 0 && cmoMotivationsFromGroup.size() == 0) {
			cmoMotivationsFromInstance.release();
			cmoMotivationsFromGroup.release();
			return true;
		} else {
			for (Iterator itX = cmoMotivationsFromInstance.iterator(); itX.hasNext();) {
				MegaObject oMotivationFromInstance = (MegaObject) itX.next();
				MegaObject oMotivationFromGroup = cmoMotivationsFromGroup.get(oMotivationFromInstance);
				if (!oMotivationFromGroup.exists()) {
					oMotivationFromInstance.release();
					return false;					
				}
				oMotivationFromInstance.release();
			}
		}
		return true;
	}
	/**
	 * Returns false at the first failing test and true otherwise; in preview every test passes.
	 * For each test, a cached outcome is looked for first under the passed object's key and then
	 * under the assessed object's key. A test without a tested metaclass, or whose metaclass fits
	 * neither the passed object's class nor the assessed object's type, is not evaluated and does
	 * not block.
	 */
	private boolean isMetaTestsValid(MegaCollection cmoMetaTests, MegaObject oAnswerOfQuestion)
	{
		if (bIsQuestionnairePreview) return true;
		String sANSWER = oAnswerOfQuestion.megaUnnamedField();
		String sAssessedObject = oAssessedObject.megaUnnamedField();
		for (Iterator itN = cmoMetaTests.iterator(); itN.hasNext();)
		{
			MegaObject oMetaTest = (MegaObject) itN.next();
			String sMetaTest = oMetaTest.megaUnnamedField();

			if(executedMetaTests.containsKey(sMetaTest+sANSWER)){
				Boolean b = executedMetaTests.get(sMetaTest+sANSWER);
				if(b==false) return false; // interruption d'evaluation;
				else continue;
			}		
			if(executedMetaTests.containsKey(sMetaTest+sAssessedObject)){
				Boolean b = executedMetaTests.get(sMetaTest+sAssessedObject);
				if(b==false) return false; // interruption d'evaluation;
				else continue;
			}
			// add a sub selection to check if the MetaClass is the same as the node
			MegaObject oTestedMetaClass = oMetaTest.getCollection("~BhtscCbN(GL3[Tested MetaClass]").get(1);
			if(oTestedMetaClass.exists()){
				String sReferenceObject = "";
				MegaObject mmg_Referenceobject = null;
				String sTest = "ApplyTest(" + oMetaTest.megaField() + ")";
				// on verifie que la réponse est du même Metaclass que le méta test
				if (IsFromType(oAnswerOfQuestion, oTestedMetaClass.megaField())){	
					mmg_Referenceobject = oAnswerOfQuestion;
				} else {
					if (Utilities.isTypeOf(oAssessedObject.getType(null), oTestedMetaClass.megaField(), oRoot)) {
						mmg_Referenceobject = oAssessedObject;
					}
				}
				// on peut évaluer le resultat du metatest
				if(mmg_Referenceobject != null)	{
					// The outcome is cached under the test and the object it ran on, so later
					// calls that reach either key reuse it instead of evaluating again.
					Boolean bResult = (Boolean) mmg_Referenceobject.callFunction("ConditionEvaluate",sTest);
					executedMetaTests.put(sMetaTest+mmg_Referenceobject.megaUnnamedField(), bResult);
					bResult = (Boolean) mmg_Referenceobject.callFunction("ConditionEvaluate",sTest);
					if(bResult==false) return false; // interruption d'evaluation;
				}
			}
		}
		cmoMetaTests.release();
		return true;
	}
	/**
	 * Gathers the answers of each question of the group whose meta tests pass; the tests are run
	 * against the node, not against each answer.
	 */
	private MegaCollection getAnswersFromQuestionGroup(MegaObject oMotivatedQuestionGroup) {		
		MegaCollection cmoAnswers = oRoot.getSelection("");
		// il faut parser toutes les questions
		MegaCollection cmoQuestions = oMotivatedQuestionGroup.getCollection("~OYigscxNE1hM[Question Group.Question]");
		for (Iterator itQuestion = cmoQuestions.iterator(); itQuestion.hasNext();) {	
			MegaObject oQuestion = (MegaObject) itQuestion.next();
			MegaCollection cmoMetaTests = oQuestion.getCollection("~8QxavGgUHnrE[Question.MetaTest]");
			// With the node as the passed object, a test is evaluated on the node when the node's
			// class is the tested metaclass, and on the assessed object otherwise.
			if (isMetaTestsValid(cmoMetaTests, m_oNode))
			{
				cmoAnswers.insert(oQuestion.getCollection("~SWigfdxNE1mM[Question.Answer]"));
			}
			cmoMetaTests.release();
			oQuestion.release();
		}
		cmoQuestions.release();
		return cmoAnswers;
	}
	/**
	 * Outside preview, the group is valid when the assessed object's class is among its
	 * metaclasses or the object itself is among its assessable objects; when both lists are empty
	 * it is invalid.
	 */
	private boolean isGroupValidForAssObject(MegaObject oQuestionGroup, MegaObject oObject, boolean m_bIsPreview) {
		if (m_bIsPreview) return true;
		MegaObject oMC = oObject.getClassObject();
		MegaCollection cmoMC = oQuestionGroup.getCollection("~VRrF7N9UEvjI[Assessment Instrument.MetaClass]");
		MegaCollection cmoAO = oQuestionGroup.getCollection("~0QrFyI9UEjeI[Assessment Instrument.Assessable Object]");
		// on vérifie que l'objet évalué correspond soit au MC associé au QG ou soit associé à un objet spécifique
		if (!cmoMC.get(oMC).exists() && !cmoAO.get(oObject.getType()).exists())
		{
			cmoMC.release();
			cmoAO.release();
			oMC.release();
			return false;
		}
		return true;
	}
	/**
	 * Outside preview, each ordered entry is matched to its scored counterpart, which renders
	 * itself while using the ordered entry as filter and order. Entries without a counterpart
	 * produce nothing, so a question not reached by an accepted rule is not shown. In preview,
	 * every ordered entry renders itself.
	 */
	public String getAssessedCharacteristic() {
		String m_sText = "";
		if (bIsQuestionnairePreview == false) 
		{
			for (QuestionGroup oQuestionGroup : lOrderedQuestionGroups) 
			{
				// The counterpart, not the ordered entry, produces the text, because its questions
				// carry the answers scanned in browseQuotationRules.
				QuestionGroup oGroupInOrder = IsGroupInOrderedList(oQuestionGroup);
				if (oGroupInOrder != null) {
					m_sText = m_sText + oGroupInOrder.getQuestion(oQuestionGroup);
				}
			}
		}
		else
		{
			for (QuestionGroup oQuestionGroup : lOrderedQuestionGroups) 
			{
				m_sText = m_sText + oQuestionGroup.getQuestion(oQuestionGroup);
			}
		}
		return m_sText;
	}
	/**
	 * Presentation tools are their own counterpart. A group matches a stored group with the same
	 * group id, and a single question matches a stored single question with the same question id.
	 * Returns null when nothing matches.
	 */
	private QuestionGroup IsGroupInOrderedList(QuestionGroup qg) 
	{
		if (qg.m_bIsPresentationTool)
			return qg;
		else {
			for (QuestionGroup o : lQuestionGroup) {
				if (qg.m_bIsQuestionGroup==true) {
					if (o.m_bIsQuestionGroup==true && qg.m_oQuestionGroup.m_Object.equals(o.m_oQuestionGroup.m_Object)) 
						return o;
				} else {
					if (qg.m_bIsQuestionGroup==false && o.m_bIsQuestionGroup==false && qg.m_qQuestion.m_oQuestion.m_Object.equals(o.m_qQuestion.m_oQuestion.m_Object)) 
						return o;
				}
			}
		}
		return null;
	}
	// la classe QuestionGroup n'est chargée de génerer que des questions contenu dans l'ordre des questions il ne gère pas l'ordre des questions dans le Hoproject
	class QuestionGroup {
		/**
		 * One display entry: a question group (m_oQuestionGroup plus lQuestion), a single question
		 * (m_qQuestion), or a presentation tool (m_qQuestion with m_bIsPresentationTool). As an
		 * inner class, it reads the node's preview flag, root, context and presentation flags.
		 */
		public ObjectThroughScanner m_oQuestionGroup;
		public Question m_qQuestion;
		public boolean m_bIsQuestionGroup;
		public boolean m_bIsPresentationTool = false;
		List<Question> lQuestion = new ArrayList<Question>();

		/**
		 * In preview, the group's delegation, formatted title, attached documents and external
		 * references are read directly from the object, because no scanner fills them there.
		 */
		public QuestionGroup(ObjectThroughScanner oQuestionGroup, boolean bIsQuestionGroup) {
			m_oQuestionGroup = oQuestionGroup;
			m_bIsQuestionGroup = bIsQuestionGroup;
			if(bIsQuestionnairePreview && true) {
				MegaObject oQG = oRoot.getObjectFromID(m_oQuestionGroup.m_Object);
				m_oQuestionGroup.m_sDelegation = oQG.getProp(sPropDelegationForQuestion);
				m_oQuestionGroup.m_sQuestionnaireElementText = getFormatedForHtmlTitle(oQG.getRoot(), (String)oQG.invokeFunction("getFormated",sPropQuestionnaireElementText,"html",null,"NOFONT"));
				MegaCollection cmoDoc = oQG.getCollection(sMAEAttachedSystemDocument);
				for (Iterator itDoc = cmoDoc.iterator(); itDoc.hasNext();) 
				{
					MegaObject oDoc = (MegaObject) itDoc.next();
					m_oQuestionGroup.m_lSystemDocumentStatic.add(new ObjectThroughScanner(oDoc));
				}
				MegaCollection cmoExt = oQG.getCollection(sMAESystemExternalReference);
				for (Iterator itExt = cmoExt.iterator(); itExt.hasNext();) 
				{
					MegaObject oExt = (MegaObject) itExt.next();
					m_oQuestionGroup.m_lSystemExternalReference.add(new ObjectThroughScanner(oExt));
				}
			}
		}
		public QuestionGroup(Question qQuestion) {
			m_qQuestion = qQuestion;
			m_bIsQuestionGroup = false;
			m_bIsPresentationTool = false;
		}
		public QuestionGroup(Question qQuestion, boolean bIsPresentationTool) {
			m_qQuestion = qQuestion;
			m_bIsQuestionGroup = false;
			m_bIsPresentationTool = bIsPresentationTool;
		}
		/**
		 * Wraps a scanned question in a Question whose answers are scanned at once.
		 */
		public void addQuestion(ObjectThroughScanner oQuestion) {
			lQuestion.add(new Question(oQuestion,true));
		}			
		public void addQuestion(Question qQuestion) {
			lQuestion.add(qQuestion);
		}			
		/**
		 * Renders this entry. A presentation tool renders its context template. A group first
		 * replaces lQuestion with the questions that also appear in the given entry, in that
		 * entry's order. It then emits the group bar, its map, optional buttons and a preview
		 * warning, and the "T" and "B" templates around its questions. A single question gets a
		 * hidden container, or a titled bar when each question has its own group or it has several
		 * answers.
		 */
		public String getQuestion(QuestionGroup oQuestionGroup) {
			List<Question> lQuestionToStore = new ArrayList<Question>();
			String output = "";
			if(m_bIsPresentationTool)
				output = m_oBulletinContext.getTemplateForPresentationToolQuestionnaire((String)m_qQuestion.m_oQuestion.m_Object,getIdAbsWithoutParentheses(m_oNode),m_qQuestion.m_oQuestion.toString());
			else
				if(m_bIsQuestionGroup) {
					// For example, with given order [q3, q1] and stored [q1, q2, q3], lQuestion
					// becomes [q3, q1]; q2 is dropped, and later renders of this entry see only
					// the filtered list.
					for(int j=0;j<oQuestionGroup.lQuestion.size();j++) {
						for(int i=0;i<lQuestion.size();i++) {
							if(oQuestionGroup.lQuestion.get(j).m_oQuestion.m_Object.equals(lQuestion.get(i).m_oQuestion.m_Object)) 
							{
								lQuestionToStore.add(lQuestion.get(i));
								break;
							}
						}
					}	
					lQuestion = lQuestionToStore;
					String m_sDisplay = getDisplayMetaTest(m_oQuestionGroup);
					String m_sDMandatory = getMandatoryMetaTest(m_oQuestionGroup);

					String mstrOptionGroup = "";
					String sGName = "Group" + getIdAbsWithoutParentheses(m_oNode) + m_oQuestionGroup.toString();
					String sGTitle = m_oQuestionGroup.m_sQuestionnaireElementText;
					// The formatted text title is used when it is non-empty, at most 180
					// characters long and on one line; otherwise the short name is used.
					// formatText turns parentheses into entities so that the Name clause stays
					// balanced.
					if (sGTitle.length()<=titleLengthMax && !sGTitle.contains("\n") && !sGTitle.contains("\r") && !sGTitle.equals("")) 
					{
						sGTitle = formatText(sGTitle);
					}
					else
					{
						sGTitle = formatText(m_oQuestionGroup.m_sShortName);
					}
					output = output + sGName + "=Group(Bar)"+",Name("+ sGTitle +")"+mstrOptionGroup + "\n";
					// This local name hides the node field of the same name and only serves the
					// group map built just below.
					String sWayToNodes = "";
					if (bIsQuestionnairePreview) {
						sWayToNodes = "~KO8nBQCCHffN[QuestionnairePreviewQuestionGroup]";
					} else
						sWayToNodes = (m_bNodeLevel == false) ? "~zUzDe35RGj4S[FromBulletinToQuestionGroup]" : "~4VzDe35RG95S[FromNodeToQuestionGroup]";
					output = output + "MapQG" + getIdAbsWithoutParentheses(m_oNode) + "_" + m_oQuestionGroup.toString() + "=Map(" + sWayToNodes + "),Child(" + fromObjectToMegaField(m_oQuestionGroup) + ")" + "\n";
					// Buttons start at x = 1, and each one shifts the next by 20 + 1, so a second
					// button lands at x = 22.
					int iLengthItem = 1;
					if(bDisplayexplanatorydocuments==true && m_oQuestionGroup.m_lSystemDocumentStatic.size()!=0)
					{
						BuildItem oBuildItem = new BuildItem();
						oBuildItem.sItemName = "E_" + getIdAbsWithoutParentheses(m_oNode) + "_" + m_oQuestionGroup.toString();
						oBuildItem.sItemContent = "~qEI2G03RGLmX[ExplanationButton]";
						oBuildItem.sFrom = "MapQG" + getIdAbsWithoutParentheses(m_oNode) + "_" + m_oQuestionGroup.toString();
						oBuildItem.sIn = "Group" + getIdAbsWithoutParentheses(m_oNode) + m_oQuestionGroup.toString();
						oBuildItem.sControl = "Button";
						oBuildItem.sName = AnalysisRenderingToolbox.getCodeTemplate(sExplanationCT, oRoot);
						oBuildItem.sTitle = "";
						oBuildItem.sSize = sImageSize;
						oBuildItem.sX = String.valueOf(iLengthItem);
						iLengthItem = iLengthItem + iSize + 1;
						oBuildItem.sY = "5";
						oBuildItem.sParam = sExplanationBitmap;
						oBuildItem.bMandatory = false;
						oBuildItem.sHiddenOn = m_sDisplay;
						output = output + oBuildItem.getItem();
					}
					if(bDisplayexplanatoryexternalreferences==true && m_oQuestionGroup.m_lSystemExternalReference.size()!=0) // add Reference button
					{
						BuildItem oBuildItem = new BuildItem();
						oBuildItem.sItemName = "R_" + getIdAbsWithoutParentheses(m_oNode) + "_" + m_oQuestionGroup.toString();
						oBuildItem.sItemContent = "~4N8myPzbGbUN[ExplanationRefButton]";
						oBuildItem.sFrom = "MapQG" + getIdAbsWithoutParentheses(m_oNode) + "_" + m_oQuestionGroup.toString();
						oBuildItem.sIn = "Group" + getIdAbsWithoutParentheses(m_oNode) + m_oQuestionGroup.toString();
						oBuildItem.sControl = "Button";
						oBuildItem.sName = AnalysisRenderingToolbox.getCodeTemplate(sExplanationRefCT, oRoot);
						oBuildItem.sTitle = "";
						oBuildItem.sSize = sImageSize;
						oBuildItem.sX = String.valueOf(iLengthItem);
						iLengthItem = iLengthItem + iSize + 1;
						oBuildItem.sY = "5";
						oBuildItem.sParam = sExplanationRefBitmap;
						oBuildItem.bMandatory = false;
						oBuildItem.sHiddenOn = m_sDisplay;
						output = output + oBuildItem.getItem();
					}
					// In preview, a group with at least one motive gets a help-comment warning
					// item inside the group bar.
					if (bIsQuestionnairePreview) {
						MegaObject oQG = oRoot.getObjectFromID(m_oQuestionGroup.m_Object);
						if (oQG.exists()) {
							MegaCollection cmoMotives = oQG.getCollection("~3OrFAG8UE9DI[Questionning Motive]");
							if (cmoMotives.size()>0) {
								output = output + "Preview" + getIdAbsWithoutParentheses(m_oNode) + "_" + m_oQuestionGroup.toString() + "=Item(~h14e94A4JjnO[Preview Warning Control Step]),In(" + sGName + "),Control(HelpComment),Param(Info,Border)" + "\n";
							}
						}
					}
					// The context is given the element id before each template request, and the
					// "T" and "B" templates bracket the questions of the group.
					m_oBulletinContext.getPresentationTool((String)m_oQuestionGroup.m_Object);
					output = output + m_oBulletinContext.getTemplateForQuestion("T", sGName, getIdAbsWithoutParentheses(m_oNode), m_oQuestionGroup.toString());
					for (Question oQuestion : lQuestion) 
					{
						// Questions inside a group receive the group's delegation, display test
						// and mandatory test, so their own conditions are joined with the group's.
						output = output + oQuestion.getQuestion(m_oQuestionGroup.m_sDelegation,m_sDisplay,m_sDMandatory,sGName,true,false,true);
					}
					m_oBulletinContext.getPresentationTool((String)m_oQuestionGroup.m_Object);
					output = output + m_oBulletinContext.getTemplateForQuestion("B", sGName, getIdAbsWithoutParentheses(m_oNode), m_oQuestionGroup.toString());
				} else {
					String m_sItemContainer = "Group" + getIdAbsWithoutParentheses(m_oNode) + m_qQuestion.m_oQuestion.toString();
					// nbAnswer counts every scanned answer, before the scoring filter applied
					// inside Question.getQuestion.
					int nbAnswer = m_qQuestion.lAnswer.size();
					Boolean m_bAddContainer = nbAnswer>1 ? true : false;
					// A single-answer question gets a hidden container unless each question must
					// have its own group; otherwise it gets a titled bar, and getQuestion also
					// adds the title before all answers.
					if (bIsEachQuestionInAGroup==false && m_bAddContainer==false) { // ajout d'un container group ?
						output = output + m_sItemContainer + "=Group(Hidden)" + "\n";
						output = output + m_qQuestion.getQuestion("", "", "", m_sItemContainer, true, false, false);
					} else {
						String sGTitle = m_qQuestion.m_oQuestion.m_sQuestionnaireElementText;
						String m_sToolBarOption = "";
						if (sGTitle.length()<=titleLengthMax && !sGTitle.contains("\n") && !sGTitle.contains("\r") && !sGTitle.equals(""))
						{
							sGTitle = formatText(sGTitle);
						}
						else{
							sGTitle = formatText(m_qQuestion.m_oQuestion.m_sShortName);
						}

						output = output + m_sItemContainer + "=Group(Bar)"+",Name("+ sGTitle +")"+m_sToolBarOption + "\n";
						output = output + m_qQuestion.getQuestion("", "", "", m_sItemContainer, true, true, false);
					}
				}

			return output;					
		}
	}
	
	/**
	 * A question with its scanned answers (lAnswer), which getQuestion renders into a container.
	 */
	class Question {
		public ObjectThroughScanner m_oQuestion;
		public List<ObjectThroughScanner> lAnswer = new ArrayList<ObjectThroughScanner>();

		/**
		 * Always returns an empty size, so help comments get no Size clause.
		 */
		private String getSizeForHelpComment(String m_sExplanation) {
			return "";
		}

		/**
		 * Maps the one-letter format code scanned for the answer to AtFormat; an unknown or empty
		 * code gives None.
		 */
		public AtFormat getAtFormatFromAnswer(ObjectThroughScanner oAnswer) {
			AtFormat m_AtFormat = AtFormat.None;
			String m_sAtFormat_String = "";
			m_sAtFormat_String = oAnswer.m_sAtFormat;
			if (m_sAtFormat_String.equals("X")) {
				m_AtFormat = AtFormat.String;
			} else if (m_sAtFormat_String.equals("1")) {
				m_AtFormat = AtFormat.Boolean;
			} else if (m_sAtFormat_String.equals("S")) {
				m_AtFormat = AtFormat.Short;
			} else if (m_sAtFormat_String.equals("L")) {
				m_AtFormat = AtFormat.Long;
			} else if (m_sAtFormat_String.equals("D")) {
				m_AtFormat = AtFormat.DateTime;
			} else if (m_sAtFormat_String.equals("A")) {
				m_AtFormat = AtFormat.VarChar;
			} else if (m_sAtFormat_String.equals("B")) {
				m_AtFormat = AtFormat.VarBinary;
			} else if (m_sAtFormat_String.equals("Q")) {
				m_AtFormat = AtFormat.Binary;
			} else if (m_sAtFormat_String.equals("H")) {
				m_AtFormat = AtFormat.MegaIdentifier;
			} else if (m_sAtFormat_String.equals("F")) {
				m_AtFormat = AtFormat.Float;
			}
			return m_AtFormat;
		}
		/**
		 * Maps the external format code scanned for the answer to AtExternalFormat; an unknown or
		 * empty code gives None.
		 */
		public AtExternalFormat getAtExternalFormatFromAnswer(ObjectThroughScanner oAnswer) {
			AtExternalFormat m_AtExternalFormat = AtExternalFormat.None;
			String m_sAtExternalFormat_String = "";
			m_sAtExternalFormat_String = oAnswer.m_sAtExternalFormat;
			if (m_sAtExternalFormat_String.equals("S")) {
				m_AtExternalFormat = AtExternalFormat.Standard;
			} else if (m_sAtExternalFormat_String.equals("F")) {
				m_AtExternalFormat = AtExternalFormat.Enumeration;
			} else if (m_sAtExternalFormat_String.equals("T")) {
				m_AtExternalFormat = AtExternalFormat.EnumerationOpened;
			} else if (m_sAtExternalFormat_String.equals("D")) {
				m_AtExternalFormat = AtExternalFormat.Duration;
			} else if (m_sAtExternalFormat_String.equals("P")) {
				m_AtExternalFormat = AtExternalFormat.Percent;
			} else if (m_sAtExternalFormat_String.equals("E")) {
				m_AtExternalFormat = AtExternalFormat.Double;
			} else if (m_sAtExternalFormat_String.equals("O")) {
				m_AtExternalFormat = AtExternalFormat.Object;
			} else if (m_sAtExternalFormat_String.equals("Z")) {
				m_AtExternalFormat = AtExternalFormat.SignedNumber;
			}
			return m_AtExternalFormat;
		}

		public Question(ObjectThroughScanner oQuestion, boolean bInitAnswers) {
			this(oQuestion,bInitAnswers,false);
		}
		/**
		 * In preview, the question's delegation, comment, formatted title, documents and
		 * references are read directly from the object, and, for non-tools, also the mandatory
		 * flag and min/max text. With bInitAnswers, its answers are scanned in order along with
		 * their format, external format, comment, mandatory flag and title.
		 */
		public Question(ObjectThroughScanner oQuestion, boolean bInitAnswers,boolean m_bIsPresTool) {
			m_oQuestion = oQuestion;
			if(bIsQuestionnairePreview && true) {
				MegaObject oQ = oRoot.getObjectFromID(m_oQuestion.m_Object);
				m_oQuestion.m_sDelegation = oQ.getProp(sPropDelegationForQuestion);
				m_oQuestion.m_sExplanation = oQ.getProp(sPropExplanation);
				m_oQuestion.m_sExplanation = (String)oQ.getProp(sPropExplanation,"display");
				m_oQuestion.m_sQuestionnaireElementText = (String)oQ.invokeFunction("getFormated",sPropQuestionnaireElementText,"html",null,"NOFONT");
				if(m_bIsPresTool==false) 
				{
					m_oQuestion.m_sMandatoryElement = oQ.getProp(sPropMandatoryElement);
					m_oQuestion.m_sQuestionMinMaxValue = oQ.getProp(sPropMinMaxValueLayout);
				}
				MegaCollection cmoDoc = oQ.getCollection(sMAEAttachedSystemDocument);
				for (Iterator itDoc = cmoDoc.iterator(); itDoc.hasNext();) 
				{
					MegaObject oDoc = (MegaObject) itDoc.next();
					m_oQuestion.m_lSystemDocumentStatic.add(new ObjectThroughScanner(oDoc));
				}
				MegaCollection cmoExt = oQ.getCollection(sMAESystemExternalReference);
				for (Iterator itExt = cmoExt.iterator(); itExt.hasNext();) 
				{
					MegaObject oExt = (MegaObject) itExt.next();
					m_oQuestion.m_lSystemExternalReference.add(new ObjectThroughScanner(oExt));
				}
			}
			if (bInitAnswers==true) {
				MyScannerObject answerScanner = new MyScannerObject(oRoot, mr, propertiesForAnswers);
				String sProp = sAtFormat + TARGET_PROPERTY;
				sProp = sProp + SEPARATOR + sAtExternalFormat + TARGET_PROPERTY;
				sProp = sProp + SEPARATOR + sPropExplanation + TARGET_PROPERTY;
				sProp = sProp + SEPARATOR + sPropMandatoryElement + TARGET_PROPERTY;
				sProp = sProp + SEPARATOR + sPropQuestionnaireElementText + TARGET_PROPERTY;
				// The ordered scan mode keeps the answers in their defined order, which becomes
				// the order of the answer items.
				mr.scanCollection(m_oQuestion.m_Object, "~SWigfdxNE1mM[Answer]", answerScanner, scanModeWithOrder, sProp);
				for (ObjectThroughScanner objectThroughScannerStore : answerScanner.getObjects()) {
					lAnswer.add(objectThroughScannerStore);
				}					
			}
		}

		/**
		 * Builds the lines of one question inside m_sParentName: top template, question condition,
		 * comment, title, min/max and buttons, middle template, one block per answer allowed by
		 * the scoring rules, and bottom template. The maps for the question and for each answer
		 * are prepended only when an item reads from them. bAddTitle enables the title item, and
		 * m_bAddTitleBeforeAllAnswers stops the title from falling back to the short name.
		 */
		public String getQuestion(String m_sDelegation,String m_sDisplay,String m_sDMandatory,String m_sParentName,boolean bAddTitle, boolean m_bAddTitleBeforeAllAnswers, boolean bIsGroup)
		{
			String sRes = "";
			String m_sCondition = "";
			String m_sToolBarOption = "";
			String m_sCondition_POINT = "";
			String m_sHiddenOn = "";
			String m_sDisableOn = "";
			String m_sText = "";
			int nbAnswer = lAnswer.size();
			Boolean m_bAddContainer = nbAnswer>1 ? true : false;
			m_oBulletinContext.getPresentationTool((String)m_oQuestion.m_Object);
			m_sText = m_sText + m_oBulletinContext.getTemplateForQuestion("T", m_sParentName, getIdAbsWithoutParentheses(m_oNode), m_oQuestion.toString());
			// The items are always disabled, and the list toolbar loses its commands, for a
			// computed question, read-only rights, a closed, automatically closed or cancelled
			// questionnaire, or a previous node.
			if(m_oQuestion.m_isComputed || rights.equals("R") || qsStatus.equals(QuestionnaireStatus.Closed) || qsStatus.equals(QuestionnaireStatus.AutomaticallyClosed) || qsStatus.equals(QuestionnaireStatus.Cancelled) || m_bPreviousNode)
			{
				m_sDisableOn = "Always";
				m_sToolBarOption = ",ToolBar[-C,-D,-P,-U,-L,-E]";
			}
			Boolean m_bContextAdded = false;
			String m_sItemContainer = m_sParentName;
			// An empty parent name means there is no container group: the node's hidden group is
			// used and flagged, so that getGroupAndMap declares it.
			if(m_sItemContainer.equals("")) {
				setExtraHiddenGroup(true);
				m_sItemContainer = "Group" + getIdAbsWithoutParentheses(m_oNode);
			}
			m_sText = m_sText + "";
			String m_sDisplayQ = getDisplayMetaTest(m_oQuestion);

			String m_sMandatoryQ = getMandatoryMetaTest(m_oQuestion);
			List<String> List4QConditions = new ArrayList<String>();
			List4QConditions.add(m_sDisplay);
			List4QConditions.add(m_sDisplayQ);
			// createCondition joins the group and question display tests with AND. At bulletin
			// level the condition is evaluated from the node map; at node level it is evaluated
			// directly.
			String m_sLinkedMetaTest_s = createCondition(List4QConditions);
			if (m_sLinkedMetaTest_s.equals("") == false) {
				// il y a un test sur les propriétés pour la question
				m_sCondition = "CondQO" + getIdAbsWithoutParentheses(m_oNode) + "_" + m_oQuestion.toString();
				if (m_bNodeLevel == false) {
					m_sText = m_sText + m_sCondition + "=ConditionFrom(" + sMap + "," + m_sLinkedMetaTest_s + ")" + "\n";
				} else {
					m_sText = m_sText + m_sCondition + "=Condition(" + m_sLinkedMetaTest_s + ")" + "\n";
				}
			}
			// The comment item appears only when the question has a comment and question comments
			// are enabled; it reads through the question map, which is then prepended.
			if (m_oQuestion.m_sExplanation.equals("")==false && bDisplayQuestionComment)
			{
				BuildItem oBuildItem = new BuildItem();
				oBuildItem.sItemName = "QE" + getIdAbsWithoutParentheses(m_oNode) + "_" + m_oQuestion.toString();
				oBuildItem.sItemContent = sPropExplanation;
				oBuildItem.sFrom = "Map" + getIdAbsWithoutParentheses(m_oNode) + "_" + m_oQuestion.toString();
				oBuildItem.sIn = m_sItemContainer;
				oBuildItem.sTitle = "No";
				oBuildItem.sSize = getSizeForHelpComment(m_oQuestion.m_sExplanation);
				oBuildItem.sControl = "HelpComment";
				oBuildItem.sHelp = "~" + m_oQuestion.m_Object + "[X]";
				oBuildItem.sParam = "TextMode";
				oBuildItem.bMandatory = false;
				oBuildItem.sHiddenOn = m_sCondition;
				oBuildItem.bXRef = false;
				m_sText = m_sText + oBuildItem.getItem();
				m_bContextAdded = true;
			}
			int len1 = 0;
			String sQTitle = "";
			if (bAddTitle)
			{
				// len1 measures the plain display title, while sQTitle is the formatted text; the
				// length limit is 180.
				len1 = m_oQuestion.m_sQuestionnaireTitle.length();
				sQTitle = m_oQuestion.m_sQuestionnaireElementText;
				if (sQTitle.equals("") && m_bAddTitleBeforeAllAnswers==false) sQTitle = m_oQuestion.m_sShortName;
				// A separate title item is added for a multi-answer question in a group, or for a
				// single-answer question whose title exceeds 180 characters, contains a line
				// break, or whose first answer has data type "EV". For example, a single-answer
				// question with a 200-character title gets an item here, and its answer item then
				// carries no name.
				if ((bIsGroup && m_bAddContainer) || (m_bAddContainer==false && (len1>titleLengthMax || sQTitle.contains("\n") || (lAnswer.size()>0 && lAnswer.get(0).m_sAnswerDataType.equals("EV"))))) // true => ajout d'un container group pour le texte de la question
				{
					// ajout d'un item pour le texte de la question
					BuildItem oBuildItem = new BuildItem();
					oBuildItem.sItemName = "Q_" + getIdAbsWithoutParentheses(m_oNode) + "_" + m_oQuestion.toString();
					oBuildItem.sItemContent = sPropQuestionnaireElementText;
					oBuildItem.sFrom = "Map" + getIdAbsWithoutParentheses(m_oNode) + "_" + m_oQuestion.toString();
					oBuildItem.sIn = m_sItemContainer;
					oBuildItem.sControl = "HelpComment";
					oBuildItem.sTitle = "No";
					oBuildItem.sSize = getSizeForHelpComment(m_oQuestion.m_sQuestionnaireTitle);
					oBuildItem.sHelp = "~" + m_oQuestion.m_Object + "[X]";
					oBuildItem.sParam = "TextMode";
					oBuildItem.bMandatory = false;
					oBuildItem.sHiddenOn = m_sCondition;
					oBuildItem.bXRef = false;
					m_sText = m_sText + oBuildItem.getItem();
					m_bContextAdded = true;
				}
			}
			// The min/max item is a static text read from the question map, hidden by the same
			// condition as the question.
			if (m_oQuestion.m_sQuestionMinMaxValue.equals("")==false)
			{
				// ajout d'un item pour les valeurs min/max de la question
				BuildItem oBuildItem = new BuildItem();
				oBuildItem.sItemName = "MM" + getIdAbsWithoutParentheses(m_oNode) + "_" + m_oQuestion.toString();
				oBuildItem.sItemContent = sPropMinMaxValueLayout;
				oBuildItem.sFrom = "Map" + getIdAbsWithoutParentheses(m_oNode) + "_" + m_oQuestion.toString();
				oBuildItem.sIn = m_sItemContainer;
				oBuildItem.sControl = "Static";
				oBuildItem.sTitle = "No";
				oBuildItem.sHiddenOn = m_sCondition;
				m_sText = m_sText + oBuildItem.getItem();
				m_bContextAdded = true;
			}					
			if(bDisplayexplanatorydocuments==true && m_oQuestion.m_lSystemDocumentStatic.size()!=0)
			{
				BuildItem oBuildItem = new BuildItem();
				oBuildItem.sItemName = "E_" + getIdAbsWithoutParentheses(m_oNode) + "_" + m_oQuestion.toString();
				oBuildItem.sItemContent = "~qEI2G03RGLmX[ExplanationButton]";
				oBuildItem.sFrom = "Map" + getIdAbsWithoutParentheses(m_oNode) + "_" + m_oQuestion.toString();
				oBuildItem.sIn = m_sItemContainer;
				oBuildItem.sControl = "Button";
				oBuildItem.sName = AnalysisRenderingToolbox.getCodeTemplate(sExplanationCT, oRoot);
				oBuildItem.sTitle = "";
				oBuildItem.sSize = sImageSize;
				oBuildItem.sParam = sExplanationBitmap;
				oBuildItem.bMandatory = false;
				oBuildItem.sHiddenOn = m_sCondition;
				m_sText = m_sText + oBuildItem.getItem();
				m_bContextAdded = true;
			}
			if(bDisplayexplanatoryexternalreferences==true && m_oQuestion.m_lSystemExternalReference.size()!=0) // add Reference button
			{
				BuildItem oBuildItem = new BuildItem();
				oBuildItem.sItemName = "R_" + getIdAbsWithoutParentheses(m_oNode) + "_" + m_oQuestion.toString();
				oBuildItem.sItemContent = "~4N8myPzbGbUN[ExplanationRefButton]";
				oBuildItem.sFrom = "Map" + getIdAbsWithoutParentheses(m_oNode) + "_" + m_oQuestion.toString();
				oBuildItem.sIn = m_sItemContainer;
				oBuildItem.sControl = "Button";
				oBuildItem.sName = AnalysisRenderingToolbox.getCodeTemplate( sExplanationRefCT, oRoot);
				oBuildItem.sTitle = "";
				oBuildItem.sSize = sImageSize;
				oBuildItem.sParam = sExplanationRefBitmap;
				oBuildItem.bMandatory = false;
				oBuildItem.sHiddenOn = m_sCondition;
				m_sText = m_sText + oBuildItem.getItem();
				m_bContextAdded = true;
			}
			m_oBulletinContext.getPresentationTool((String)m_oQuestion.m_Object);
			// The "M" template sits between the question's own items and its answers.
			m_sText = m_sText + m_oBulletinContext.getTemplateForQuestion("M", m_sParentName, getIdAbsWithoutParentheses(m_oNode), m_oQuestion.toString());
			for (ObjectThroughScanner objectThroughScannerStore : lAnswer) 
			{
				Boolean m_bAnswerContextAdded = false;
				Boolean bHasRight = false;
				// The answer object is loaded from its scanned id for the scoring-rule and class
				// checks that follow.
				MegaObject oAnswer = oRoot.getObjectFromID(objectThroughScannerStore.m_Object).getType(null);
				// recherche si la réponse est affectée à un scoring rule
				MegaCollection cmoScoringRule = oAnswer.getCollection("~GXHP(IOdErLI[Scoring Rule]");
				for(Iterator itA = cmoScoringRule.iterator();itA.hasNext();) {
					MegaObject oItA = (MegaObject)itA.next();
					if(cmoQuotationRulesForThisValueContext.get(oItA.getID()).exists()) {
						bHasRight = true;
						break;
					}
				}
				
				// Only answers with an accepted scoring rule or listed among the specific answers
				// produce items; the others produce nothing.
				if(bHasRight==false && m_mgcolSpecificAnswers!=null && m_mgcolSpecificAnswers.get(oAnswer.getID()).exists())
					bHasRight=true;
				if(bHasRight) {
					AtFormat m_AtFormat = getAtFormatFromAnswer(objectThroughScannerStore);
					m_sHiddenOn = "";
					m_sCondition_POINT = "";
					// définir la hidden condition pour la reponse
					List<String> List4Conditions = new ArrayList<String>();
					String m_sDisplayA = getDisplayMetaTest(objectThroughScannerStore);
					List4Conditions.add(m_sDisplay);
					List4Conditions.add(m_sDisplayQ);
					List4Conditions.add(m_sDisplayA);
					m_sLinkedMetaTest_s = createCondition(List4Conditions);

					String m_sMandatoryA = getMandatoryMetaTest(objectThroughScannerStore);
					List<String> List4MConditions = new ArrayList<String>();
					List4MConditions.add(m_sDMandatory);
					List4MConditions.add(m_sMandatoryQ);
					List4MConditions.add(m_sMandatoryA);
					String m_sLinkedMMetaTest_s = createCondition(List4MConditions);
					if (m_sLinkedMetaTest_s.equals("") == false) {
						// il y a un test sur les propriétés pour la réponse
						m_sHiddenOn = "CondH" + getIdAbsWithoutParentheses(oAnswer) + "_" + m_oQuestion.toString();
						if (m_bNodeLevel == false) {
							m_sText = m_sText + m_sHiddenOn + "=ConditionFrom(" + sMap + ",";
							m_sText = m_sText + m_sLinkedMetaTest_s + ")" + "\n";
						} else {
							m_sText = m_sText + m_sHiddenOn + "=Condition(" + m_sLinkedMetaTest_s + ")" + "\n";
						}
					}						
					if (m_sLinkedMMetaTest_s.equals("") == false) {
						// il y a un test d'obligation pour la réponse
						m_sCondition_POINT = "CondM" + getIdAbsWithoutParentheses(oAnswer) + "_" + m_oQuestion.toString();
						if (m_bNodeLevel == false) {
							m_sText = m_sText + m_sCondition_POINT + "=ConditionFrom(" + sMap + ",";
							m_sText = m_sText + m_sLinkedMMetaTest_s + ")" + "\n";
						} else {
							m_sText = m_sText + m_sCondition_POINT + "=Condition(" + m_sLinkedMMetaTest_s + ")" + "\n";
						}
					}						

					// Answer comment and text items appear only for questions with two or more
					// answers. The text item needs a title over 180 characters, a line break, or
					// the answer type "EV".
					if (m_bAddContainer==true) // on n'affiche le texte de la réponse que si on est dans le cas d'une question contenant 2 réponses ou plus
					{
						if(bDisplayAnswerComment && objectThroughScannerStore.m_sExplanation.equals("")==false)
						{
							// ajout d'un item pour le commentaire associé à la réponse
							BuildItem oBuildItem = new BuildItem();
							oBuildItem.sItemName = "AE" + getIdAbsWithoutParentheses(m_oNode) + "_" + objectThroughScannerStore.toString();
							oBuildItem.sItemContent = sPropExplanation;
							oBuildItem.sFrom = "Map" + getIdAbsWithoutParentheses(m_oNode) + "_" + objectThroughScannerStore.toString();
							oBuildItem.sIn = m_sItemContainer;
							oBuildItem.sTitle = "No";
							oBuildItem.sSize = "";
							oBuildItem.sControl = "HelpComment";
							oBuildItem.sHelp = "~" + m_oQuestion.m_Object + "[X]";
							oBuildItem.sParam = "TextMode";
							oBuildItem.bMandatory = false;
							oBuildItem.sHiddenOn = m_sHiddenOn;
							oBuildItem.bXRef = false;
							m_sText = m_sText + oBuildItem.getItem();
							m_bAnswerContextAdded = true;
						}
						int lenA = objectThroughScannerStore.m_sQuestionnaireTitle.length();
						String sATitle = objectThroughScannerStore.m_sQuestionnaireElementText;
						if (lenA>titleLengthMax || sATitle.contains("\n") || objectThroughScannerStore.m_sAnswerDataType.equals("EV")) // true => ajout d'un item pour le texte de la réponse
						{
							// ajout d'un item pour le texte de la réponse
							BuildItem oBuildItem = new BuildItem();
							oBuildItem.sItemName = "Q_" + getIdAbsWithoutParentheses(m_oNode) + "_" + objectThroughScannerStore.toString();
							oBuildItem.sItemContent = sPropQuestionnaireElementText;
							oBuildItem.sFrom = "Map" + getIdAbsWithoutParentheses(m_oNode) + "_" + objectThroughScannerStore.toString();
							oBuildItem.sIn = m_sItemContainer;
							oBuildItem.sControl = "HelpComment";
							oBuildItem.sTitle = "No";
							oBuildItem.sSize = getSizeForHelpComment(objectThroughScannerStore.m_sQuestionnaireTitle);
							oBuildItem.sHelp = "~" + objectThroughScannerStore.m_Object + "[X]";
							oBuildItem.sParam = "TextMode";
							oBuildItem.bMandatory = false;
							oBuildItem.sHiddenOn = m_sCondition;
							oBuildItem.bXRef = false;
							m_sText = m_sText + oBuildItem.getItem();
							m_bAnswerContextAdded = true;
						}
					}
					// A multiple answer gets its own map through the multiple-answer way, plus a
					// static min/max item when the answer has that text.
					if (oAnswer.getType(null).getClassObject().sameID(sMAEMultipleAnswer)) 
					{
						String m_mgListViewFilter = oAnswer.getProp(sPropMinMaxValueLayout);
						String m_sWay = "";
						if (bIsQuestionnairePreview) 
			    			m_sWay = "~xQ8nERCCHvlN[QuestionnairePreviewMultipleAnswer]";
						else
							m_sWay = (m_bNodeLevel == false) ? "~Cnzr0xDDGXmR[FromBulletinToMultipleAnswer]" : "~Lnzr0xDDG5nR[FromNodeToMultipleAnswer]";
						m_sText = m_sText + "MapMuA" + getIdAbsWithoutParentheses(m_oNode) + "_" + objectThroughScannerStore.toString() + "=Map(" + m_sWay + "),Child(" + fromObjectToMegaField(objectThroughScannerStore) + ")" + "\n";
						if(m_mgListViewFilter.equals("")==false) {
							BuildItem oBuildItem = new BuildItem();
							oBuildItem.sItemName = "MM" + getIdAbsWithoutParentheses(m_oNode) + "_" + objectThroughScannerStore.toString();
							oBuildItem.sItemContent = sPropMinMaxValueLayout;
							oBuildItem.sFrom = "MapMuA" + getIdAbsWithoutParentheses(m_oNode) + "_" + objectThroughScannerStore.toString();
							oBuildItem.sIn = m_sItemContainer;
							oBuildItem.sControl = "Static";
							oBuildItem.sTitle = "No";
							oBuildItem.sHiddenOn = m_sHiddenOn;
							oBuildItem.bXRef = false;
							m_sText = m_sText + oBuildItem.getItem();
						}
					}

					if(bDisplayexplanatorydocuments==true && objectThroughScannerStore.m_lSystemDocumentStatic.size()!=0)
					{
						BuildItem oBuildItem = new BuildItem();
						oBuildItem.sItemName = "E_" + getIdAbsWithoutParentheses(m_oNode) + "_" + objectThroughScannerStore.toString();
						oBuildItem.sItemContent = "~qEI2G03RGLmX[ExplanationButton]";
						oBuildItem.sFrom = "Map" + getIdAbsWithoutParentheses(m_oNode) + "_" + objectThroughScannerStore.toString();
						oBuildItem.sIn = m_sItemContainer;
						oBuildItem.sControl = "Button";
						oBuildItem.sName = AnalysisRenderingToolbox.getCodeTemplate(sExplanationCT, oRoot);
						oBuildItem.sTitle = "";
						oBuildItem.sSize = sImageSize;
						oBuildItem.sParam = sExplanationBitmap;
						oBuildItem.bMandatory = false;
						oBuildItem.sHiddenOn = m_sHiddenOn;
						m_sText = m_sText + oBuildItem.getItem();
						m_bAnswerContextAdded = true;
					}
					if(bDisplayexplanatoryexternalreferences==true && objectThroughScannerStore.m_lSystemExternalReference.size()!=0) // add Reference button
					{
						BuildItem oBuildItem = new BuildItem();
						oBuildItem.sItemName = "R_" + getIdAbsWithoutParentheses(m_oNode) + "_" + objectThroughScannerStore.toString();
						oBuildItem.sItemContent = "~4N8myPzbGbUN[ExplanationRefButton]";
						oBuildItem.sFrom = "Map" + getIdAbsWithoutParentheses(m_oNode) + "_" + objectThroughScannerStore.toString();
						oBuildItem.sIn = m_sItemContainer;
						oBuildItem.sControl = "Button";
						oBuildItem.sName = AnalysisRenderingToolbox.getCodeTemplate( sExplanationRefCT, oRoot);
						oBuildItem.sTitle = "";
						oBuildItem.sSize = sImageSize;
						oBuildItem.sParam = sExplanationRefBitmap;
						oBuildItem.bMandatory = false;
						oBuildItem.sHiddenOn = m_sHiddenOn;
						m_sText = m_sText + oBuildItem.getItem();
						m_bAnswerContextAdded = true;
					}

					// The main answer item edits the answer field through sMap. It starts with an
					// empty property selection, so getItem emits the simple form unless a list
					// view fills that selection.
					BuildItem oBuildItem = new BuildItem();

					oBuildItem.sItemName = "A_" + getIdAbsWithoutParentheses(m_oNode) + "_" + objectThroughScannerStore.toString();
					oBuildItem.sItemContent = fromObjectToMegaField(objectThroughScannerStore);
					oBuildItem.sFrom = sMap;
					oBuildItem.sIn = m_sItemContainer;
					oBuildItem.cmoProperties = oRoot.getSelection("");

					// A multiple answer in VarChar format becomes a list view whose columns are
					// the answer's contained properties. An "EV" answer becomes radio buttons. An
					// "O" answer becomes an edit menu targeting its referenced metaclass when one
					// exists. Any other answer leaves the control unset.
					if (oAnswer.getType(null).getClassObject().sameID(sMAEMultipleAnswer)) 
					{
						if (m_AtFormat.equals(AtFormat.VarChar)) 
						{
							oBuildItem.sControl = "ListView";
							oBuildItem.cmoProperties.insert(oRoot.getObjectFromID(objectThroughScannerStore.m_Object).getType(null).getCollection(sMAEPropertyContained));
							oBuildItem.sParam = "NoDefaultColumn" + m_sToolBarOption;
						}
					}
					else{
						if (objectThroughScannerStore.m_sAnswerDataType.equals("EV")) 
						{
							oBuildItem.sControl = "RadioButtons";
							oBuildItem.sTitle = "No";
						}
						else
							if (objectThroughScannerStore.m_sAnswerDataType.equals("O")) {
								oBuildItem.sControl = "EditMenu";
								MegaObject oMC = oAnswer.getCollection("~aKGNgvbpELRA[Referenced MetaClass]").get(1);
								if (oMC.exists())
									oBuildItem.sParam = "Capabilities=7,Target=" + oMC.megaField();
							}
					}
					// bAddShortName marks a title that is too long or multi-line to serve as the
					// item name: the question title for a single answer, the answer text when
					// there are several.
					boolean bAddShortName = false;
					if (m_bAddContainer==false) {
						if (len1>titleLengthMax || sQTitle.contains("\n")) bAddShortName = true; // dans le cas où le libelle de la question est trop grand
					} else {
						if (objectThroughScannerStore.m_sQuestionnaireElementText.length()>titleLengthMax || objectThroughScannerStore.m_sQuestionnaireElementText.contains("\n")) bAddShortName = true;
					}

					if (m_bAddContainer==true) // on n'affiche le texte de la réponse que si on est dans le cas d'une question contenant 2 réponses ou plus
					{
						if (bAddShortName==false) 
						{
							oBuildItem.sName = objectThroughScannerStore.m_sQuestionnaireElementText;
							if(oBuildItem.sName.equals("")) 
								oBuildItem.sName = objectThroughScannerStore.m_sShortName;
							oBuildItem.sName = formatText(oBuildItem.sName);
						}
					} else {
						if (bAddShortName==false) 
							oBuildItem.sName = formatText(sQTitle);
					}
					// For Boolean answers whose text is too long, the short name is used as the
					// name: the answer's own when there are several answers, the question's when
					// there is one.
					if (m_AtFormat.equals(AtFormat.Boolean) && bAddShortName) {
						if (m_bAddContainer==true)
							oBuildItem.sName = formatText(objectThroughScannerStore.m_sShortName);
						else 
							oBuildItem.sName = formatText(m_oQuestion.m_sShortName);
					}
					if (m_oQuestion.m_isComputed) oBuildItem.bRefresh = true;
					oBuildItem.sSize = "";
					// The item shows no title when its name was replaced, or when a single-answer
					// question has an empty title.
					if (bAddShortName || (sQTitle.equals("") && m_bAddContainer==false))
					{
						oBuildItem.sTitle = "No";
					}
					// m_sDisableOn holds one value for the whole loop. In the delegation status, a
					// question or group delegation of "N" sets it to Always, and a list view
					// resets it to empty. Later answers see whatever value is left here.
					if (oBuildItem.sControl.equals("ListView")==false) {
						if (qsStatus.equals(QuestionnaireStatus.InDelegation) && (m_oQuestion.m_sDelegation.equals("N") || m_sDelegation.equals("N"))) {
								m_sDisableOn="Always";
						}
					} else {
						m_sDisableOn="";
					}
					
					if (m_sLinkedMetaTest_s.equals("") == false) {
						oBuildItem.sHiddenOn = m_sHiddenOn;
					}
					if (m_sDisableOn.equals("")==false) {
						oBuildItem.sDisabledOn = m_sDisableOn;
					}
					// The item gets Mandatory(true) when the question or the answer is marked "Y";
					// otherwise it gets the named mandatory condition, if there is one.
					if(m_oQuestion.m_sMandatoryElement.equals("Y") || objectThroughScannerStore.m_sMandatoryElement.equals("Y"))
						oBuildItem.bMandatory = true;
					oBuildItem.sMandatory = m_sCondition_POINT;
					oBuildItem.bXRef = true;

					m_sText = m_sText + oBuildItem.getItem();
				}

				// The answer map goes in front of everything built so far, so it comes before the
				// items whose From names it.
				if (m_bAnswerContextAdded == true)
					m_sText = "Map" + getIdAbsWithoutParentheses(m_oNode) + "_" + objectThroughScannerStore.toString() + "=Map(" + sWayToAnswers + "),Child(" + fromObjectToMegaField(objectThroughScannerStore) + ")" + "\n" + m_sText;
			}
			// fin item answer
			m_oBulletinContext.getPresentationTool((String)m_oQuestion.m_Object);
			m_sText = m_sText + m_oBulletinContext.getTemplateForQuestion("B", m_sParentName, getIdAbsWithoutParentheses(m_oNode), m_oQuestion.toString());
			// The question map is added in front only when an item reads from it.
			if (m_bContextAdded == true)
				sRes = "Map" + getIdAbsWithoutParentheses(m_oNode) + "_" + m_oQuestion.toString() + "=Map(" + sWayToNodes + "),Child(" + fromObjectToMegaField(m_oQuestion) + ")" + "\n" + m_sText;
			else
				sRes = m_sText;
			return sRes;	
		}
	}

	/**
	 * Collects the clauses of one Item line; empty strings and false flags leave their clause out.
	 */
	static class BuildItem {
		public String sItemName = "";
		public String sItemContent = "";
		public String sFrom = "";
		public String sContains = "";
		public String sDuplicate = "";
		public String sIn = "";
		public String sControl = "";
		public String sName = "";
		public String sX = "";
		public String sY = "";
		public String sTitle = "";
		public String sSize = "";
		public String sParam = "";
		public String sHelp = "";
		public boolean bParameter = false;
		public boolean bMandatory = false;
		public String sMandatory = "";
		public String sHiddenOn = "";
		public String sDisabledOn = "";
		public MegaCollection cmoProperties = null;
		public boolean bXRef = false;
		public boolean bRefresh = false;

		public BuildItem() {
		}

		// génère la ligne de description de l'item (précédée de la map des propriétés contenues si besoin)
		public String getItem() {
			// Clauses come out in this order: Item, From, Contains, Duplicate, In, Control, At,
			// Size, Name, Title, Help, Param, HiddenOn, DisabledOn, Mandatory, XRef, Refresh. For
			// example, name L1, content X, In G1 and control Label give
			// L1=Item(X),In(G1),Control(Label) followed by a newline.
			String sItem = "";
			boolean bSimpleItem = true;
			// With contained properties, a map over the item content comes first, then one item
			// per property reading from that map, and the main item gets Contains on it; sContains
			// is ignored in that case.
			if (cmoProperties != null && cmoProperties.size() != 0) {
				String sContainedMap = sItemName + "MapContained";
				sItem = sItem + sContainedMap + "=Map(" + sItemContent + ")" + "\n";
				for (Iterator itP = cmoProperties.iterator(); itP.hasNext();) {
					MegaObject oProperty = (MegaObject) itP.next();
					sItem = sItem + sItemName + getIdAbsWithoutParentheses(oProperty) + "=Item(" + oProperty.megaField() + ")" + ",From(" + sContainedMap + ")" + "\n";
				}
				sItem = sItem + sItemName + "=Item(" + sItemContent + ")";
				if (!sFrom.equals(""))
					sItem = sItem + ",From(" + sFrom + ")";
				sItem = sItem + ",Contains(" + sContainedMap + ")";
				bSimpleItem = false;
			}
			if (bSimpleItem) {
				sItem = sItem + sItemName + "=Item(" + sItemContent + ")";
				if (!sFrom.equals(""))
					sItem = sItem + ",From(" + sFrom + ")";
				if (!sContains.equals(""))
					sItem = sItem + ",Contains(" + sContains + ")";
			}
			if (!sDuplicate.equals(""))
				sItem = sItem + ",Duplicate(" + sDuplicate + ")";
			if (!sIn.equals(""))
				sItem = sItem + ",In(" + sIn + ")";
			if (!sControl.equals(""))
				sItem = sItem + ",Control(" + sControl + ")";
			// At needs sX, and sY is optional; for example, sX "1" and sY "5" give At(1,5).
			if (!sX.equals("")) {
				String sAt = ",At(" + sX;
				if (sY.equals(""))
					sAt = sAt + ")";
				else
					sAt = sAt + "," + sY + ")";
				sItem = sItem + sAt;
			}
			if (!sSize.equals(""))
				sItem = sItem + ",Size(" + sSize + ")";
			if (!sName.equals(""))
				sItem = sItem + ",Name(" + sName + ")";
			if (!sTitle.equals(""))
				sItem = sItem + ",Title(" + sTitle + ")";
			if (!sHelp.equals(""))
				sItem = sItem + ",Help(" + sHelp + ")";
			// With bParameter, the Param clause names a separate Parameter line called Param_ plus
			// the item name, and that line is placed before the item.
			if (bParameter) {
				if (!sParam.equals(""))
					sItem = sItem + ",Param(@Param_" + sItemName + ")";
			} else if (!sParam.equals("")) {
				sItem = sItem + ",Param(" + sParam + ")";
			}
			if (!sHiddenOn.equals(""))
				sItem = sItem + ",HiddenOn(" + sHiddenOn + ")";
			if (!sDisabledOn.equals(""))
				sItem = sItem + ",DisabledOn(" + sDisabledOn + ")";
			// bMandatory takes precedence over the conditional sMandatory.
			if (bMandatory)
				sItem = sItem + ",Mandatory(true)";
			else if (!sMandatory.equals(""))
				sItem = sItem + ",Mandatory(" + sMandatory + ")";
			if (bXRef)
				sItem = sItem + ",XRef(True)";
			if (bRefresh)
				sItem = sItem + ",Refresh(Always)";
			sItem = sItem + "\n";
			if (bParameter && !sParam.equals(""))
				sItem = "Param_" + sItemName + "=Parameter(" + sParam + ")" + "\n" + sItem;
			return sItem;
		}
	}

	/**
	 * Carries an object id (the base64 form from scans, or the absolute id property) plus the
	 * properties read for it; the lists start empty and may be replaced by a scanner's list.
	 */
	class ObjectThroughScanner {
		public Object m_Object;
		public String m_sShortName = "";
		public String m_sQuestionnaireElementText = "";
		public String m_sQuestionnaireTitle = "";
		public String m_sDelegation = "";
		public String m_sExplanation = "";
		public String m_sAtFormat = "";
		public String m_sAtExternalFormat = "";
		public String m_sMandatoryElement = "";
		public String m_sAnswerDataType = "";
		public String m_sQuestionMinMaxValue = "";
		public boolean m_isComputed = false;
		public List<ObjectThroughScanner> m_lSystemDocumentStatic = new ArrayList<ObjectThroughScanner>();
		public List<ObjectThroughScanner> m_lSystemExternalReference = new ArrayList<ObjectThroughScanner>();

		public ObjectThroughScanner(Object Obj) {
			m_Object = Obj;
		}

		/**
		 * Turns the stored id into its string form through the toolkit; item and map names append
		 * it after the node id.
		 */
		@Override
		public String toString() { 
			return oRoot.currentEnvironment().toolkit().getStringFromID(m_Object); 
		}
	}

	/**
	 * Keeps the root and resources handed to a scanner, for use by nested scans.
	 */
	public class MyScanner {
		private final MegaRoot m_megaRoot;
		private final MegaResources m_megaResources;
		public MyScanner(MegaRoot megaRoot, MegaResources megaResources) {
			m_megaResources = megaResources;
			m_megaRoot = megaRoot;
		}
		public MegaRoot getMegaRoot() { return m_megaRoot; }
		public MegaResources getMegaResources() { return m_megaResources; }
	}
	/**
	 * Collection-scan callback that turns each scanned item into an ObjectThroughScanner; the kind
	 * given at construction decides which properties are read. Items are kept in a synchronized
	 * list, and each add also locks it.
	 */
	public class MyScannerObject extends MyScanner implements MegaResources.CollectionScanner{
		private final List<ObjectThroughScanner> m_lObjects = Collections
			.synchronizedList(new ArrayList<ObjectThroughScanner>());
		private final int m_iKind;
		public MyScannerObject(MegaRoot megaroot, MegaResources resource,
				int kind) {
			super(megaroot, resource);
			m_iKind = kind;
		}
		/**
		 * Each item gets its base64 id and short name. The question, group and answer kinds add
		 * properties, some from the scan context's target properties and some by loading the
		 * object. They also run two nested scans, with kind noProperties, for attached documents
		 * and external references, and a nested list replaces the default only when it is
		 * non-empty.
		 */
		@Override
		public void OnItem(MegaCollectionScannerContext context, Object idAbs) {
			String sIdAbs64 = getIdAbsBase64(idAbs);
			ObjectThroughScanner scannedItem = new ObjectThroughScanner(sIdAbs64);
			scannedItem.m_sShortName = mr.name(context, "ShortName");
			if(m_iKind == propertiesForQuestions) {
				scannedItem.m_sDelegation = context.targetProperty(sPropDelegationForQuestion);
				scannedItem.m_sExplanation = context.targetProperty(sPropExplanation);
				MegaObject oQ = oRoot.getObjectFromID(idAbs);
				scannedItem.m_sExplanation = (String)oQ.getProp(sPropExplanation,"display");
				scannedItem.m_sQuestionnaireElementText = (String)oQ.invokeFunction("getFormated",sPropQuestionnaireElementText,"html",null,"NOFONT");
				// The plain display title is kept next to the formatted text, because length
				// checks in getQuestion use the plain title.
				scannedItem.m_sQuestionnaireTitle = (String)oQ.getProp(sPropQuestionnaireElementText,"Display");
				scannedItem.m_sMandatoryElement = context.targetProperty(sPropMandatoryElement);
				scannedItem.m_sQuestionMinMaxValue = oQ.getProp(sPropMinMaxValueLayout);
				MyScannerObject documentScanner = new MyScannerObject(oRoot, getMegaResources(), noProperties);
				getMegaResources().scanCollection( context, sMAEAttachedSystemDocument, documentScanner, synchrone, "");
				if(documentScanner.getObjects().size()!=0) scannedItem.m_lSystemDocumentStatic = documentScanner.getObjects();
				MyScannerObject referenceScanner = new MyScannerObject(oRoot, getMegaResources(), noProperties);
				getMegaResources().scanCollection( context, sMAESystemExternalReference, referenceScanner, synchrone, "");
				if(referenceScanner.getObjects().size()!=0) scannedItem.m_lSystemExternalReference = referenceScanner.getObjects();
			}
			else
				if(m_iKind == propertiesForQuestionGroups) {
					MegaObject oQ = oRoot.getObjectFromID(idAbs);
					scannedItem.m_sDelegation = context.targetProperty(sPropDelegationForQuestion);
					scannedItem.m_sQuestionnaireElementText = getFormatedForHtmlTitle(oQ.getRoot(), (String)oQ.invokeFunction("getFormated",sPropQuestionnaireElementText,"html",null,"NOFONT"));
					scannedItem.m_sQuestionnaireTitle = (String)oQ.getProp(sPropQuestionnaireElementText,"Display");
					MyScannerObject documentScanner = new MyScannerObject(oRoot, getMegaResources(), noProperties);
					getMegaResources().scanCollection( context, sMAEAttachedSystemDocument, documentScanner, synchrone, "");
					if(documentScanner.getObjects().size()!=0) scannedItem.m_lSystemDocumentStatic = documentScanner.getObjects();
					MyScannerObject referenceScanner = new MyScannerObject(oRoot, getMegaResources(), noProperties);
					getMegaResources().scanCollection( context, sMAESystemExternalReference, referenceScanner, synchrone, "");
					if(referenceScanner.getObjects().size()!=0) scannedItem.m_lSystemExternalReference = referenceScanner.getObjects();
				}
				else
					if(m_iKind == propertiesForAnswers) {
						MegaObject oQ = oRoot.getObjectFromID(idAbs);
						scannedItem.m_sExplanation = (String)oQ.getProp(sPropExplanation,"display");
						scannedItem.m_sAtFormat = context.targetProperty(sAtFormat);
						scannedItem.m_sAtExternalFormat = context.targetProperty(sAtExternalFormat);
						scannedItem.m_sMandatoryElement = context.targetProperty(sPropMandatoryElement);
						scannedItem.m_sAnswerDataType = oQ.getProp(sAnswerDataType);
						scannedItem.m_sQuestionnaireElementText = (String)oQ.getProp(sPropQuestionnaireElementText,"display");
						scannedItem.m_sQuestionnaireTitle = (String)oQ.getProp(sPropQuestionnaireElementText,"Display");
						MyScannerObject documentScanner = new MyScannerObject(oRoot, getMegaResources(), noProperties);
						getMegaResources().scanCollection( context, sMAEAttachedSystemDocument, documentScanner, synchrone, "");
						if(documentScanner.getObjects().size()!=0) scannedItem.m_lSystemDocumentStatic = documentScanner.getObjects();
						MyScannerObject referenceScanner = new MyScannerObject(oRoot, getMegaResources(), noProperties);
						getMegaResources().scanCollection( context, sMAESystemExternalReference, referenceScanner, synchrone, "");
						if(referenceScanner.getObjects().size()!=0) scannedItem.m_lSystemExternalReference = referenceScanner.getObjects();
					}
			synchronized (m_lObjects) {
				m_lObjects.add(scannedItem);
			}
		}		
		/**
		 * Returns the live list, not a copy.
		 */
		public List<ObjectThroughScanner> getObjects() { return m_lObjects; }
	}

	/*
	   Tool Box 
	   */
	static String sPropHexaIdAbs = "~H20000000550[_HexaIdAbs]";
	/**
	 * Property and metaclass ids used throughout as field references in scans and in generated
	 * clauses.
	 */
	static String sAbsId = "~310000000D00[Absolute Identifier]";
	static String sAttOrder = "~410000000H00[Order]";
	static String sAttShortName = "~Z20000000D60[Short Name]";
	static String sAtFormat = "~Q10000000f10[_AtFormat]";
	static String sAtExternalFormat = "~S10000000n10[_AtExternalFormat]";
	static String sAnswerDataType = "~8YigLCyNEjYP[Answer Data Type]";		
	static String sPropExplanation = "~f10000000b20[Comment]";
	static String sPropQuestionnaireElementText = "~qXigM6yNEnfO[Text Title]";
	static String sPropDelegationForQuestion = "~aYig84yNEjLO[Delegation Allowed]";		
	static String sPropCommentForAnswer = "~CzQ4jCnNFf4L[Answer Comment Displaying]";		
	static String sPropCommentForQuestion = "~HyQ4D9nNF9lK[Question Comment Displaying]";		
	static String sPropEachQuestionInAGroup = "~mwKkg)z6Gb0R[Each Question in a group Displaying]";

	static String sPropQuestionnaireStatus = "~6esZ819uFPBK[Questionnaire Status]";
	static String sPropMandatoryElement = "~wprdW0g5GjgB[Mandatory Element]";
	static String sPropMinMaxValueLayout = "~XvFt6MUDGHpO[MinMaxValueLayout]";
	static String sPropNodeDisplayingMode = "~bQZ)h60BFrGF[Node Displaying Mode]";
	static String sPropDisplayexplanatorydocuments = "~2N5sDTEcG9s5[Display explanatory documents]"; 
	static String sPropDisplayexplanatoryexternalreferences = "~gN5sYTEcGLt5[Display explanatory external references]";
	static String sPropContextgroupfolded = "~7lxEvbaYG5FH[Context group folded]";
	static String sPropContextinagroup = "~0kxEAbaYGbDH[Context in a group]";
	static String sPropHistoricDisplaying = "~TSnVOB8oGjjE[Historic Displaying]";
	static String sPropScoringDisplaying = "~dVnVyA8oG5iE[Scoring Displaying]";
	/**
	 * MetaClass Question 
	 */
	static String sMCQuestion = "~aWigJbxNE1QM[Question]";
	/**
	 * MetaClass Hidden QuestionnaireElement 
	 */
	static String sMCHiddenQuestionnaireElement = "~pGqUFnN(Ev45[Hidden QuestionnaireElement]";

	/**
	 * MetaClass Mandatory QuestionnaireElement 
	 */
	static String sMCMandatoryQuestionnaireElement = "~ze2LcifAFb2N[Mandatory QuestionnaireElement]";

	static String sMAEQuestion = "~OYigscxNE1hM[Question]";
	static String sMAEQuestionnaireTemplate = "~ZhR7z7ZUJrE9[Questionnaire Template of Session]";
	static String sMAEMetaClass = "~VRrF7N9UEvjI[MetaClass]";
	static String sMAEAssessableObject = "~0QrFyI9UEjeI[Assessable Object]";
	static String sMAEQuery = "~v9EzSuFuE1r2[Query]";

	static String sMAEMultipleAnswer = "~Ub8xiP)BFThK[Multiple Answer]";

	static String sMAEDisplayTest = "~qg2LEWbAFbWJ[Display Test]";
	static String sMAEMandatoryTest = "~Jf2LdkfAFrRN[Mandatory Test]";

	static String sMAEAttachedSystemDocument = "~6BOwd0XJGf5B[Attached System Document]";
	static String sMAESystemExternalReference = "~QRWD)UpRAzE0[System External Reference]";
	static String sMAEWorflowStatus = "~zWRN)L64FjfI[Workflow Status]";
	static String sMAEPropertyContained = "~PTz4ThXoELoE[Property Contained]";

	static String sMAEAssessmentParticipant = "~et2urS(dEbMQ[Assessment Participant]";
	static String sMAEMegaPerson = "~V0g69FotEflK[Mega Person]";
	static String sMAEPersonAssignment = "~H20000008a80[Person Assignment]";
	static String sMAEMegaPersonAssignment = "~YEh4ZFbtELXP[Mega Person Assignment]";
	static String sMAERole = "~M2000000Ce80[Role]";

	// Explanation + explanationRef
	static String sExplanationCT = "~JbTp2gz8GLRA[Explanations]";
	static String sExplanationRefCT = "~UL5sd1EcGnk5[Explanation Ref]";
	static String sExplanationBitmap = "Bitmap=~j0dC)N3RGXoS[Explanation Button]";
	static String sExplanationRefBitmap = "Bitmap=~TM5szLEcGzm5[ExplanationRef Button]";

	/**
	 * Titles longer than this many characters are not used as names or bar titles; the short name
	 * or a separate text item is used instead.
	 */
	static int titleLengthMax = 180;
	enum AtFormat {
		None,
		String,
		Boolean,
		Short,
		Long,
		DateTime,
		VarChar,
		VarBinary,
		Binary,
		MegaIdentifier,
		Float
	}
	enum AtExternalFormat {
		None,
		Standard,
		Enumeration,
		EnumerationOpened,
		Duration,
		Percent,
		Double,
		Object,
		SignedNumber
	}
	/**
	 * A null id gives null; otherwise the toolkit's base64 string form of the id is returned.
	 */
	public String getIdAbsBase64(Object idAbs)
	{
		if(idAbs== null) return null;
		return oRoot.currentEnvironment().toolkit().getString64FromID(idAbs);
	}
	/**
	 * Builds the field reference "~" + id + "[X]" for an object id, used in Item and Child
	 * clauses.
	 */
	public String fromObjectToMegaField(ObjectThroughScanner o) {
		return "~" + o.m_Object + "[X]";
	}
	/**
	 * Removes CR and LF so that a value fits on one line of the description.
	 */
	public static String removeForbiddenChar(String s) {
		return s.replace("\n", "").replace("\r", "");
	}
	/**
	 * Wraps the string in double quotes when it contains a parenthesis; for example, a(b) gives
	 * "a(b)", while abc is unchanged.
	 */
	public static String treatParenthesis(String s) {
		if((s.contains("(")==false && s.contains(")")==false)==false)
			s = "\"" + s + "\"";
		return s;
	}
	/**
	 * An empty string stays empty. With both quote kinds, double quotes become single ones and the
	 * result is wrapped in double quotes; with single quotes only, the string is just wrapped;
	 * otherwise it is unchanged. For example, it's "x" becomes "it's 'x'".
	 */
	public static String replaceQuotes(String str) {
		if(str.equals("")) return "";
		if(str.contains("'") && str.contains("\"")) {
			str = str.replaceAll("\"", "'");
			return ("\"" + str + "\"");
		}
		if(str.contains("'")) 
			return ("\"" + str + "\"");
		else
			return str;
	}
	/**
	 * Parentheses would end the Name(...) clause early, so they become html entities: "A (B)"
	 * gives "<span>A &#40;B&#41;</span>".
	 */
	public static String formatText(String text) {
		text = text.replace("(", "&#40;");
		text = text.replace(")", "&#41;");
		return "<span>"+text+"</span>";
	}
	enum QuestionnaireStatus { ToBeCompleted, ToBeValidated, Closed, InDelegation, AutomaticallyClosed, Cancelled, Open, Pending, Rejected, ToBeReassigned, Unknown }

	/**
	 * Maps the status codes T, V, C, D, AC, CL, O, P and RJ to their values, and any other code to
	 * Unknown; the property is read again for each test.
	 */
	private QuestionnaireStatus getQuestionnaireStatus(MegaObject oBulletin) {
		QuestionnaireStatus oQuestionnaireStatus = QuestionnaireStatus.Unknown;
		if(oBulletin.getProp(sPropQuestionnaireStatus).equals("T")) return QuestionnaireStatus.ToBeCompleted;
		if(oBulletin.getProp(sPropQuestionnaireStatus).equals("V")) return QuestionnaireStatus.ToBeValidated;
		if(oBulletin.getProp(sPropQuestionnaireStatus).equals("C")) return QuestionnaireStatus.Closed;
		if(oBulletin.getProp(sPropQuestionnaireStatus).equals("D")) return QuestionnaireStatus.InDelegation;
		if(oBulletin.getProp(sPropQuestionnaireStatus).equals("AC")) return QuestionnaireStatus.AutomaticallyClosed;
		if(oBulletin.getProp(sPropQuestionnaireStatus).equals("CL")) return QuestionnaireStatus.Cancelled;
		if(oBulletin.getProp(sPropQuestionnaireStatus).equals("O")) return QuestionnaireStatus.Open;
		if(oBulletin.getProp(sPropQuestionnaireStatus).equals("P")) return QuestionnaireStatus.Pending;
		if(oBulletin.getProp(sPropQuestionnaireStatus).equals("RJ")) return QuestionnaireStatus.Rejected;
		if(oBulletin.getProp(sPropQuestionnaireStatus).equals("D")) return QuestionnaireStatus.ToBeReassigned;
		return oQuestionnaireStatus;
	}

	/**
	 * Item and map names use the absolute id with parentheses swapped for brackets, because
	 * parentheses delimit the clauses of the description.
	 */
	public static String getIdAbsWithoutParentheses(MegaObject o) {
		String s = o.getProp(sAbsId);
		s = s.replace("(","[");
		s = s.replace(")","]");
		return s;
	}
	/**
	 * Returns 1 when the rule applies, 2 when a meta test evaluates false, and 3 when a meta test
	 * has no tested metaclass or its metaclass is neither the node's class nor the assessed
	 * object's class. With no assessed object, or no meta tests, it returns 1. Tests run in order,
	 * and the first 2 or 3 ends the loop.
	 */
	public static int EvaluateQuotationRule(MegaObject oRule, MegaObject oNode)
	{
		// récupération de l'objet évalué
		int iResult = 1;
		MegaObject oAssObject = oNode.getCollection("~(GsYd9vKEziv[Assessed Object]").get(1).getType(null);
		if (oAssObject.exists()==false) return iResult;
		MegaCollection cmoMetaTests = oRule.getCollection("~OCapfyi1FHg5[MetaTest]");
		if (cmoMetaTests.size() == 0) return iResult;
		for (Iterator itN = cmoMetaTests.iterator(); itN.hasNext();)
		{
			MegaObject omgMetatest = (MegaObject) itN.next();

			if (omgMetatest.getCollection("~BhtscCbN(GL3[Tested MetaClass]").size() == 0) return 3;  // cas d'erreur de saisie
			MegaObject oTestedMetaClass = omgMetatest.getCollection("~BhtscCbN(GL3[Tested MetaClass]").get(1);

			String sTest = "ApplyTest(" + omgMetatest.megaField() + ")";
			// The node is tested when its class is exactly the tested metaclass; otherwise the
			// assessed object is tested.
			if (IsFromType(oNode, oTestedMetaClass.megaField()))
			{	                    
				Boolean bResult = (Boolean) oNode.callFunction("ConditionEvaluate", sTest);
				if(bResult == false) 
				{
					oTestedMetaClass.release();
					return 2;
				}
				else
					iResult = 1;
			}
			else
				if (IsFromType(oAssObject, oTestedMetaClass.megaField()))
				{
					Boolean bResult = (Boolean) oAssObject.callFunction("ConditionEvaluate", sTest);
					if(bResult == false) 
					{
						oTestedMetaClass.release();
						return 2;
					}
				}
				else 
				{
					oTestedMetaClass.release();
					return 3; // cas d'erreur : 
				}
		}
		return iResult;
	}
	/**
	 * Matches the class exactly by id, so subclasses do not match.
	 */
	public static boolean IsFromType(MegaObject o, String sMetaClass)
	{
		MegaObject omg = o.getType(null).getClassObject();
		if (omg.sameID(sMetaClass)) return true;
		return false; 
	}
	/**
	 * Tests for a subclass through the type object's IsSubClassOf function.
	 */
	public boolean IsSubClass(MegaObject o, String sMetaClass)
	{
		if ((Boolean) o.getType(null).getTypeObject().invokeFunction("IsSubClassOf", sMetaClass)) 
			return true;
		return false;
	}
	/**
	 * Returns ApplyTest on the test field only when exactly one display test is linked; zero or
	 * several give an empty string.
	 */
	public String getDisplayMetaTest(ObjectThroughScanner oQuestion) {
		MegaCollection cmoTests = oRoot.getSystemRoot().getObjectFromID(oQuestion.m_Object).getCollection(sMAEDisplayTest);
		if (cmoTests.size()==1) {
			return "ApplyTest(" + cmoTests.get(Integer.valueOf(1)).megaField() + ")";
		}
		return "";
	}
	/**
	 * Same rule as getDisplayMetaTest, applied to mandatory tests.
	 */
	public String getMandatoryMetaTest(ObjectThroughScanner oQuestion) {
		MegaCollection cmoTests = oRoot.getSystemRoot().getObjectFromID(oQuestion.m_Object).getCollection(sMAEMandatoryTest);
		if (cmoTests.size()==1) {
			return "ApplyTest(" + cmoTests.get(Integer.valueOf(1)).megaField() + ")";
		}
		return "";
	}

	/**
	 * Joins the non-empty tests with AND, starting from the first element even when it is empty.
	 * For example, ["A", "B"] gives "A AND B", ["", "B"] gives "B", and a list of empty strings
	 * gives an empty string.
	 */
	public String createCondition(List<String> l) {
		String sConjunction = "";
		String metaTest = l.get(0);
		for(int i=1;i<l.size();i++) {
			if(l.get(i).equals("")) continue;
			if(metaTest.equals("")==false) sConjunction = " AND ";
			metaTest = metaTest + sConjunction;
			// From the third element on, an extra space is inserted; for example, ["A", "B", "C"]
			// gives "A AND B AND  C".
			if(i!=1)
				metaTest = metaTest + " ";
			metaTest = metaTest + l.get(i);
		}
		if(metaTest.equals("")==false) {
			return metaTest;
		}
		return "";
	}

    /**
     * Returns y when the text is shorter than sizeGroup; otherwise it adds nbRound per full
     * sizeGroup of characters. For example, length 130, size 64, y 20 and step 5 give 20 + 5 × 2 =
     * 30.
     */
    private int getHeightForLabel(String sValue, int sizeGroup, int y, int nbRound) {
    	int s = sValue.length();
    	if(s<sizeGroup) return y;
    	y = y + nbRound * (s/sizeGroup);
    	return y;
    }
    
    /**
     * Shortens a formatted title longer than 220 characters. First it drops the style attribute
     * from the first span; then, if the title is still too long, it cuts the text between the last
     * tag before the first closing tag and that closing tag, so that the whole string is 220 long.
     * For example, an opening part of 30, a tail of 15 and text of 300 characters give 30 + 175 +
     * 15 = 220.
     */
    public String getFormatedForHtmlTitle(MegaRoot oRoot, String s) {
  	  String res = s;
  	try {
  	  int width = 220; // ajusted in function size for html code 
  	  if(res.length()>width) {
        // first step : remove all details except close-out of <span>
  	    String sTmp = getTag(res, "span");
  	    if(sTmp.length()>0) {
            String sStyle = getAttribute(sTmp,"style");
            if(sStyle.length()>0) {
          	  sTmp = sTmp.replaceFirst(sStyle,"");
          	  res = res.replaceFirst(getTag(res, "span"),sTmp);
            }
  	    }
        // second step : tronconnage
  	    if(res.length()>width) {
  	    	// When the tags alone already take 220 characters or more, ilt is not positive and the
  	    	// string is left as it is.
  	    	int ilt = res.indexOf("</");
  	    	if(ilt>-1) {
  	    		String sBegin = res.substring(0,ilt);
  	    		String sTail = res.substring(ilt);
  	    		// remove of headspan and tailspan	    		
  	    		ilt = sBegin.lastIndexOf(">")+1;
  	    		String sLimitedString = sBegin.substring(ilt);
  	    		sBegin = sBegin.substring(0,ilt);
  	    		ilt = width - sBegin.length() - sTail.length();
  	    		if(ilt>0) res = sBegin + sLimitedString.substring(0,ilt) + sTail;
  	    	}
  	    }
      }
  	}
  	catch (Exception e) {
  		String sDate= "";
			Date date = new Date();
			sDate = date.toString();
			String mstrLog = sDate + " Error to format title group" + "\n";
			ErrorLogFormater er = new ErrorLogFormater();
			er.openSession(oRoot);
			er.logMessage(mstrLog);
			er.closeSession();
		return res;
  	}
  	return res;
    }
    /**
     * Returns the text from the first "<tag" up to and including the first "/tag>" (the '/' index
     * plus the tag length plus 2), or an empty string when either is missing; for example, <span
     * a="1">x</span> returns the whole string.
     */
    private String getTag(String s, String sTag) {
      String sRes = "";
      String sHeadSpan = "<"+sTag;
      String sTailSpan = "/"+sTag+">";
      int i = s.indexOf(sHeadSpan);
      if(i>-1) {
    	  int j = s.indexOf(sTailSpan);
    	  if(j>-1) {
        	  sRes = s.substring(i, j+sTag.length()+2);
    	  }
      }
      return sRes;
    }
    /**
     * Returns the text from caption=" up to and including the second double quote after it, for
     * example style="color:red" from a span tag; it returns an empty string when the caption or
     * its closing quote is missing.
     */
    private String getAttribute(String s, String sCaption) {
      String sRes = "";
      String sQ = "\"";
      int i = s.indexOf(sCaption+"=");
      if(i>-1) {
  	    int j = s.indexOf(sQ,s.indexOf(sQ,i)+1);	    
  	    if(j>-1) {
  		  sRes = s.substring(i,j+1);
  	    }
      }
      return sRes;
    }
    /**
     * Size of the explanation, reference and history buttons, and the step between buttons in a
     * row.
     */
    static String sImageSize = "20,20";
    static int iSize = 20;
	/**
	 * Scanner kinds that select the properties OnItem reads; noProperties keeps only the id and
	 * short name.
	 */
	static int noProperties = 0;
	static int propertiesForAnswers = 1;
	static int propertiesForQuestions = 2;
	static int propertiesForQuestionGroups = 3;
	/**
	 * Scan mode bit flags; they are added together to combine them.
	 */
	final static int synchrone = 1;
	final static int parallel = 2;
	final static int asynchrone = 4;
	final static int once = 8;
	final static int ordered = 16;
	/**
	 * Property list syntax for scans: each id followed by ":T", joined with commas.
	 */
	static String TARGET_PROPERTY = ":T";
	static String SEPARATOR = ",";
}
