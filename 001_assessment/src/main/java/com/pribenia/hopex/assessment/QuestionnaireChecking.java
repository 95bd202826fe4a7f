/*
 * Builds an analysis report that checks whether the nodes of an assessment session are answered as
 * their questionnaire requires. getReportContent takes the wizard information from the parameters
 * and the questionnaire template from Node.getQuestionnaireTemplateAndPresentation. For each
 * compatible node it gathers the questions reached through quotation rules that evaluate to 1. A
 * second pass sets count and mandatory error flags on CheckedNode and QuestionWithError. A last
 * pass renders either a success text or, for each node in error, a table followed by its failing
 * questions.
 */
package com.pribenia.hopex.assessment;

import com.pribenia.modeling.analysis.Analysis;
import com.pribenia.modeling.analysis.AnalysisParameter;
import com.pribenia.modeling.analysis.AnalysisReportWithContext;
import com.pribenia.modeling.analysis.content.Dataset;
import com.pribenia.modeling.analysis.content.Dimension;
import com.pribenia.modeling.analysis.content.MegaObjectProperty;
import com.pribenia.modeling.analysis.content.ReportContent;
import com.pribenia.modeling.analysis.content.Text;
import com.pribenia.modeling.analysis.content.View;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.toolkit.errmngt.ErrorLogFormater;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements AnalysisReportWithContext, so the analysis engine calls getReportContent and displays
 * the ReportContent it returns.
 */
public class QuestionnaireChecking implements AnalysisReportWithContext {
	//Property
	public static final String sAttShortName = "~Z20000000D60[Short Name]";
	public static final String sAttOrder = "~410000000H00[Order]";
	public static final String sPropAnswerMaxValue = "~AWigbCyNErfP[Answer Max Value]";
	public static final String sPropAnswerMinValue = "~AZigUCyNEHcP[Answer Min Value]";
	
	
	
	static String sMAEPropertyContained 		= "~56WHcebpELMF[Property contained]";
	static String sMAEMultipleAnswer 			= "~Ub8xiP)BFThK[Multiple Answer]";
	static String sMAEMandatoryTest 			= "~Jf2LdkfAFrRN[Mandatory Test]";
	static String sMAEMegaPerson 				= "~V0g69FotEflK[Mega Person]"; 
	static String sMAEMegaPersonAssignment 		= "~YEh4ZFbtELXP[Mega Person Assignment]";
	
	/**
	 * Filled in two phases: the collection phase adds one QuestionWithError per question to check,
	 * and the control phase sets m_bNodeWithError once any of those questions fails.
	 */
	public class CheckedNode{
		public CheckedNode(MegaObject i_oNode) {
			super();
			m_oNode = i_oNode;
		}
		
		public MegaObject m_oNode;
		public Boolean m_bNodeWithError = false;
		public List<QuestionWithError> lQuestionWithError = new ArrayList<QuestionWithError>();
	}
	
	/**
	 * The two flags are kept apart so that the report can print "Mandatory", "Number" or both
	 * under the question's title.
	 */
	public class QuestionWithError{
		public QuestionWithError(MegaObject i_oQuestion) {
			super();
			m_oQuestion = i_oQuestion;
		}
		
		public MegaObject m_oQuestion;
		public Boolean m_bNumError = false;
		public Boolean m_bMandatoryError = false;
	}
	
	/**
	 * Exact match only: the class object of the object's type must carry the given metaclass ID,
	 * so an instance of a subclass gives false here, unlike IsSubClass.
	 */
	static boolean IsFromType(MegaObject i_oObject, String i_sMetaClass)
	{
		if (i_oObject.getType(null).getClassObject().sameID(i_sMetaClass)){
			return true;
		}
			
		return false;		
	}
	
	/**
	 * Delegates to the type object's IsSubClassOf function and casts its result to Boolean.
	 */
	static boolean IsSubClass(MegaObject i_oObject, String i_sMetaClass)
	{
		if ((Boolean)i_oObject.getType(null).getTypeObject().invokeFunction("IsSubClassOf", new Object[]{i_sMetaClass})){
			return true;
		}
			
		return false;		
	}
	
	/**
	 * Always returns content, even after an exception, in which case it holds only what was added
	 * before the failure.
	 */
	public ReportContent getReportContent(MegaRoot root, Map<String, List<AnalysisParameter>> parameters, Analysis analysis,Object obj) {

		// The log session is opened before the try block so that the finally block can always
		// close it.
		ErrorLogFormater oErrorLogFormater = new ErrorLogFormater();
		oErrorLogFormater.openSession(root);
		oErrorLogFormater.addSessionInfo("Component", "(Java) New Analysis Engine: QuestionnaireChecking: getReportContent");
		ReportContent content = new ReportContent("");
		
		try {			
			List<AnalysisParameter> metaClassParameters = parameters.get("9DABA2E5502C52E2");
			MegaObject oWizardInformation = null;
			// When several parameters are present, the first value of the last one is kept.
			for (AnalysisParameter p : metaClassParameters) {				
				oWizardInformation = (MegaObject)p.getValues().get(0);				
			}

			List<CheckedNode> lCheckedNode = new ArrayList<CheckedNode>();
			// Without wizard information, nothing is added and the returned content stays empty.
			if(oWizardInformation != null)
			{		
				// Report-wide flag: 0 while no node has failed, set to 1 by any failed check, and
				// it chooses between the success text and the error listing.
				int iNodeWithError = 0;

				MegaObject oCookieInstance = oWizardInformation.getCollection("~zihpOmTPE9zE[Assessment Session]").get(1);
				MegaObject oQuestionnaireTemplateAndPres = null;
				
				Map<Integer, MegaObject> lGroupNodeInstance = Node.getQuestionnaireTemplateAndPresentation(oCookieInstance);
				// Entry 0 of the map is the questionnaire template and presentation. It
				// is tested for null and existence before any node is scanned.
				oQuestionnaireTemplateAndPres = lGroupNodeInstance.get(0);
				analysis.getMegaContext();
				
				// If the template is missing, lCheckedNode stays empty, iNodeWithError stays 0,
				// and the report shows "Correctly filled".
				if (oQuestionnaireTemplateAndPres != null && oQuestionnaireTemplateAndPres.exists())
				{
					for (MegaObject oNodeInstance : oWizardInformation.getCollection("~IesYkZS3FrhJ[Bulletin Nodes]")){
						//On ne récupère dans la collection que les node compatible avec les metaClass liées au groupnode		
						MegaObject oAssessableObject= oNodeInstance.getCollection("~(GsYd9vKEziv[Assessed Object]").get(1);
						// This type is tested for compatibility against the template, then against
						// each question group and each question.
						MegaObject oAssessableObjectType = oAssessableObject.getType(null);
						if (Node.isNodeCompatible(oAssessableObjectType, oQuestionnaireTemplateAndPres.getCollection(Node.sMAEMetaClass), oQuestionnaireTemplateAndPres.getCollection(Node.sMAEAssessableObject), oQuestionnaireTemplateAndPres.getCollection(Node.sMAEQuery))){
							
							CheckedNode oCheckedNode = new CheckedNode(oNodeInstance);
							
							//Creation de collection de réponse qui vont être utilisés pour vérifier l'instance						
							MegaCollection oAssessmentElementContext = root.getSelection("",new Object[0]); //Attention -- ne pas utiliser la même collection pour les deux
							MegaCollection oQuestion = root.getSelection("",new Object[0]);
							
							//Parcours des value instance
							for(MegaObject oValue : oNodeInstance.getCollection("~O1Gbp3(DEDAo[Assessed Value]")){

								for(MegaObject oChar : oValue.getCollection("~kJsYO2FLEnUw[Assessed Characteristic]")){
									
									for(MegaObject oAsessRule : oChar.getCollection("~1WHPGIOdEnJI[Assessment Quotation Rule]")){
										// Only rules that evaluate to 1 for this node contribute
										// answers, and through them questions, to check.
										if (Node.EvaluateQuotationRule(oAsessRule, oNodeInstance) == 1)
										{
											for(MegaObject oAns : oAsessRule.getCollection("~HXHP(IOdEvLI[Answer]")){
												//Recherche des question à vérifier niveau élément
												if ( !oAssessmentElementContext.get(oAns.getID()).exists() )
												{
													oAssessmentElementContext.insert(oAns);
													
													MegaObject oQuest = oAns.getCollection("~QWigfdxNEzlM[Question]").get(1);
													
													if ( !oQuestion.get(oQuest.getID()).exists() )
													{
														oQuestion.insert(oQuest);
														
														// A question is kept only if its group, when it has
														// one, and the question itself are both compatible.
														// For example, with a compatible group and an
														// incompatible question it is skipped, yet it stays
														// in oQuestion so it is not examined again.
														boolean bAddQuestion = true;
														MegaObject oQuestionGroup = oQuest.getCollection("~NYigscxNEzgM[Question Group]").get(1);
														if(oQuestionGroup.exists()){
															bAddQuestion = Node.isNodeCompatible(	oAssessableObjectType,
																									oQuestionGroup.getCollection(Node.sMAEMetaClass),
																									oQuestionGroup.getCollection(Node.sMAEAssessableObject),
																									oQuestionGroup.getCollection(Node.sMAEQuery));
														}
														if (bAddQuestion && Node.isNodeCompatible(	oAssessableObjectType,
																					oQuest.getCollection(Node.sMAEMetaClass),
																					oQuest.getCollection(Node.sMAEAssessableObject),
																					oQuest.getCollection(Node.sMAEQuery)))
															oCheckedNode.lQuestionWithError.add(new QuestionWithError(oQuest));
													}																			
												}
											}
										}								
									}	
								}
							}

							// Compatible nodes are added even when no question was kept, and then
							// they cannot produce an error.
							lCheckedNode.add(oCheckedNode);
						}
					}
				}
				
				//**********************************************************************************************************************************************
				//												 Controle d'erreur
				//**********************************************************************************************************************************************

				for(CheckedNode oCheckNode : lCheckedNode){
					
					// This collection holds what the node actually answered, and lookups into it
					// use the answer type's ID.
					MegaCollection oAssessmentElementContext = oCheckNode.m_oNode.getCollection(sMAEPropertyContained);
					
					for(QuestionWithError oQuestionWithError : oCheckNode.lQuestionWithError){

						MegaObject oQuestion = oQuestionWithError.m_oQuestion;
						// Rebuilt for each question with the types of its answers, so that its
						// size tells the grouped case (more than one) from the single-answer case.
						MegaCollection answContext = oQuestion.getRoot().getSelection("",new Object[0]);//Pour question à réponse unique il y aura une seule reponse
						for(MegaObject ouAns : oQuestion.getCollection("~SWigfdxNE1mM[Answer]")){
							// Answers are compared through their type object, which is also what
							// the node's contained collection is looked up by.
							MegaObject oAns = ouAns.getType(null);
							Boolean bAddElement = true;
							//Les réponses multiples de type document statique ne sont pas comptées
							if(IsFromType(oAns, Node.sMAEMultipleAnswer)){
								// A multiple answer whose collection type is the static document
								// one is left out of answContext, so it neither counts toward the
								// bounds nor selects the single-answer branch.
								if(	oAns.getCollection("~KOTxwFGkELDU[Collection Type]").get(1).sameID("~UkPT)TNyFDK5[Document (Static)]")){
									bAddElement = false;
								}
							}
							if (bAddElement){
								answContext.insert(oAns);// Dans le cas ou on a une reponse qui est multiple
							}					
						}
						
						// An empty string means the bound is not set.
						String sMin = oQuestion.getProp(sPropAnswerMinValue);
						String sMax = oQuestion.getProp(sPropAnswerMaxValue);
						
						//1 - regle regroupement suivant l'élément "Answer Min Value" et "Answer Max Value"
						if(answContext.size() > 1){							
							if(!sMin.equals("") || !sMax.equals(""))//"Answer Min Value" ou "Answer Max Value" renseigné
							{		
								int iNbAnswerContext = 0;
								for(MegaObject oAC : answContext)
								{
									if(oAssessmentElementContext.get(oAC.getType(null).getID()).exists())
										iNbAnswerContext ++;										
								}
								
								// A non-numeric bound makes Integer.parseInt throw, which ends the
								// whole report through the catch block below.
								if(!sMin.equals("") && Integer.parseInt(sMin) > iNbAnswerContext)
								{
									oQuestionWithError.m_bNumError = true;
									oCheckNode.m_bNodeWithError = true;
									iNodeWithError = 1;
								}
								
								if(!sMax.equals("") && Integer.parseInt(sMax) < iNbAnswerContext)
								{
									oQuestionWithError.m_bNumError = true;
									oCheckNode.m_bNodeWithError = true;
									iNodeWithError = 1;
								}
								
							}	
						}
						//2 - vérification des réponses multiple.						
						else{//choix unique
							//les multiples Validation par cardinalité
							MegaObject oOne =  answContext.get(1);							
							// With a single answer, the bounds are read from the answer itself
							// rather than from the question.
							oOne = oOne.getType(null);
							//Recuperation de la définition cote Instance assessment (Assessment Element Context)
							if(IsFromType(oOne, sMAEMultipleAnswer))
							{
								String sInstMin = oOne.getProp(sPropAnswerMinValue);
								String sInstMax = oOne.getProp(sPropAnswerMaxValue);
								
								// The count is the size of the node's collection named by the
								// multiple answer. For example, a min of "1" and an empty
								// collection set m_bNumError.
								int iCount = oCheckNode.m_oNode.getCollection(oOne.megaField()).size();
								
								if(!sInstMin.equals("") && Integer.parseInt(sInstMin) > iCount)
								{
									oQuestionWithError.m_bNumError = true;
									oCheckNode.m_bNodeWithError = true;
									iNodeWithError = 1;
								}
								if(!sInstMax.equals("") && Integer.parseInt(sInstMax) < iCount)
								{
									oQuestionWithError.m_bNumError = true;
									oCheckNode.m_bNodeWithError = true;
									iNodeWithError = 1;
								}
													
							}
						}
						
						
						//3 Controle Mandatory
						int iComputedMandQuest = 0;						
												
						// The question is mandatory if its single question group's test or its own
						// test holds for the node. A group with zero or several links is not
						// consulted.
						MegaCollection oQuestionGroup = oQuestion.getCollection("~NYigscxNEzgM[Question Group]");
						if(oQuestionGroup.size() == 1){
							if (iComputedMandQuest == 1 || computeMandatoryMetaTest(oQuestionGroup.get(1), oCheckNode.m_oNode))
								iComputedMandQuest = 1;
							else
								iComputedMandQuest = 0;
						}
						
						//compute question mandatory
						if (iComputedMandQuest == 1 || computeMandatoryMetaTest(oQuestion, oCheckNode.m_oNode))
							iComputedMandQuest = 1;
						else
							iComputedMandQuest = 0;
						
						// The mandatory check covers only a question with exactly one answer that
						// is not a multiple answer.
						if(answContext.size() == 1){
							MegaObject oAnswer = answContext.get(1);
							oAnswer = oAnswer.getType(null);
							if(!IsFromType(oAnswer, sMAEMultipleAnswer))
							{
								int iComputedMandAnsw=0;
								//first mandatory test
								if (iComputedMandQuest == 1 || computeMandatoryMetaTest(oAnswer, oCheckNode.m_oNode))
									iComputedMandAnsw = 1;
								else
									iComputedMandAnsw = 0;
								//second mandatory test attribute
								String sMandAns = oQuestion.getProp("~wprdW0g5GjgB[Mandatory Element]");
								// The answer becomes mandatory if the question is, if the answer's
								// own test holds, or if Mandatory Element is "Y" on either the
								// question or the answer.
								if(sMandAns.equals("Y") || oAnswer.getProp("~wprdW0g5GjgB[Mandatory Element]").equals("Y"))
									iComputedMandAnsw = 1;
								
								if (iComputedMandAnsw == 1)
								{
									// A mandatory answer that is missing from the node's contained
									// collection marks both the question and the node as being in
									// error.
									if(	!oAssessmentElementContext.get(oAnswer.getID()).exists()	)
									{
										oQuestionWithError.m_bMandatoryError = true;
										oCheckNode.m_bNodeWithError = true;									
										iNodeWithError = 1;
									}
								}
								
							}
						}
					}
					
				}


				//**********************************************************************************************************************************************
				//												 Restitution du résultat
				//**********************************************************************************************************************************************
				if (iNodeWithError == 0)
				{
					// Reached also when no node was checked at all.
					Text text = new Text("~BSj(OMXBGPQQ[Correctly filled]",true);
					content.addText(text);
				}
				else //error
				{	
					// The error listing covers only nodes with m_bNodeWithError set, each rendered
					// as a table followed by its failing questions.
					Text text = new Text("~2Sj(hTXBGXSQ[The following questions are not correctly answered]",true);
					content.addText(text);
					
					text = new Text("<br/>", false);
					text.isHtml(true);
					content.addText(text);
					
					for(CheckedNode oCheckNode : lCheckedNode)
					{						
						if(oCheckNode.m_bNodeWithError)
						{
							// Outer 3×2 grid with labels in column 1 and values in column 2: row 1
							// is the value context, row 2 the assessed object, row 3 a nested
							// table of the contexts.
							Dataset node = new Dataset("");									
							Dimension dNode = new Dimension("");
							Dimension dField = new Dimension("");
							dNode.setSize(3);
							dField.setSize(2);
							
							node.addDimension(dNode);						
							node.addDimension(dField);
								
							// The row label is the Short Name of the Assessment Value Context
							// metaclass, read from the repository.
							text = new Text(root.getCollection("~P20000000c10[MetaClass]").get("~)0Gb81(DEL3o[Assessment Value Context]").getProp(sAttShortName), false);						
							node.addItem(text, "1,1");
							node.addItem(new MegaObjectProperty(oCheckNode.m_oNode.megaUnnamedField(), sAttShortName), "1,2");
							
							MegaObject oADO = oCheckNode.m_oNode.getCollection("~(GsYd9vKEziv[Assessed Object]").get(1);
							text = new Text("~SaTpDdz8GHJA[Assessed Object]",true);
							node.addItem(text, "2,1");
							node.addItem(new MegaObjectProperty(oADO.megaUnnamedField(), sAttShortName), "2,2");
								
							MegaCollection oInvolvedContext = oCheckNode.m_oNode.getCollection("~tJsYk5vKE9ev[Assessment Context]");								
							text = new Text("~saTpOdz8GDKA[Assessment Context]",true);
							node.addItem(text, "3,1");
								
							// Nested dataset with one row and one column per context. It must be
							// added to content first so that its index can be given to the View
							// placed in cell "3,2".
							Dataset dContext = new Dataset("");
							Dimension dContextLine = new Dimension("");
							Dimension dContextCol = new Dimension("");
							dContextLine.setSize(oInvolvedContext.size());
							dContextCol.setSize(1);
								
							dContext.addDimension(dContextLine);									
							dContext.addDimension(dContextCol);
								
							// MegaCollection indexes start at 1, which matches the "row,column"
							// coordinates. For example, the second context goes to "2,1".
							for(int i = 1 ; i <= oInvolvedContext.size() ; i ++){								
								dContext.addItem( new MegaObjectProperty(oInvolvedContext.get(i).megaUnnamedField(), sAttShortName) , i + "," + 1);
							}
								
							View vContext = new View(content.addDataset(dContext));
							vContext.addParameter("borderWidth", "0");
							vContext.addRenderer("~WCgdfMQqBzc1[table]");
							node.addItem(vContext, "3,2");									
								
							// Adding the outer dataset after the nested one gives it its own
							// index, and only this outer table is added as a view to the content
							// flow.
							int iTableId = content.addDataset(node);
							View table = new View(iTableId);
							table.addParameter("borderWidth", "0");
							table.addRenderer("~WCgdfMQqBzc1[table]");
							content.addView(table);
							
							
							text = new Text("<br/>", false);
							text.isHtml(true);
							content.addText(text);
							
							// Questions are listed in the order they were collected, and only
							// those with at least one flag appear.
							for(QuestionWithError oQuestionWithError : oCheckNode.lQuestionWithError)
							{
								if(	oQuestionWithError.m_bMandatoryError || oQuestionWithError.m_bNumError)
								{
									// The title is read in its "display" format and shown in bold
									// as HTML.
									text = new Text("<b>" + (String)oQuestionWithError.m_oQuestion.getProp("~qXigM6yNEnfO[Title Text]", "display") + "</b>", false);
									text.isHtml(true);
									content.addText(text);
									
									if(oQuestionWithError.m_bMandatoryError)
									{
										text = new Text("~3Uj(AVXBGfUQ[Mandatory]",true);
										content.addText(text);
									}
									
									if(oQuestionWithError.m_bNumError){									
										text = new Text("~fVj(CWXBGnWQ[Number]",true);
										content.addText(text);
									}
									
									text = new Text("<br/>", false);
									text.isHtml(true);
									content.addText(text);
								}
							}
						}							
					}	
				}
			}
				
		} catch (Exception e) {
			// The failure is only logged and the partial content is still returned to the engine.
			oErrorLogFormater.logMessage("Report generation failed:");
			oErrorLogFormater.logMessage(e.toString());
			oErrorLogFormater.logError(e);
		} finally {
			oErrorLogFormater.closeSession();
		}
		

		return content;
	}
	
	/**
	 * Applies to both questions and answers: only when exactly one mandatory test is linked does
	 * it build "ApplyTest(<test field>)" and evaluate it on oInput through ConditionEvaluate. With
	 * zero or several tests it returns false.
	 */
	public boolean computeMandatoryMetaTest(MegaObject oQuestionOrAnswer, MegaObject oInput){
		MegaCollection oTestCol = oQuestionOrAnswer.getCollection(sMAEMandatoryTest);
		if(oTestCol.size() == 1)
		{
			MegaObject oTest = oTestCol.get(1);
			String sDynamicTest = "";
			sDynamicTest = "ApplyTest(" + oTest.megaField() + ")";						
			// The evaluation result is unboxed to boolean.
			return (boolean)oInput.callFunction("ConditionEvaluate", new Object[] {sDynamicTest});		
		}
		return false;
	}
}
