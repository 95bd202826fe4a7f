/*
 * Computes assessed values for the assessment nodes of a session and writes combined results back
 * onto meta-attributes of the assessed objects. The constructors fill caches first: answers, then
 * quotation rules (which look their answers up in the answer cache), then characteristics in
 * Order. computeForAssessment runs computeForNode on each node. computeForNode orders the node's
 * assessed values by characteristic, and compute picks a matching quotation rule, runs its macro
 * or writes initial answer values, and files the value under an (assessed object, attribute) pair
 * in objectsToUpdate. Post-deployment macros and updateAttributes then run, and releaseCaches
 * releases every held object including the root, so the instance is not usable after
 * computeForAssessment returns.
 */
package com.pribenia.hopex.assessment.deployment;

import com.pribenia.hopex.assessment.api.ScoringRule;
import com.pribenia.hopex.assessment.exceptions.BadAssessmentException;
import com.pribenia.hopex.assessment.pojos.AssessmentQuotationRule;
import com.pribenia.hopex.assessment.pojos.NodeInfo;
import com.pribenia.hopex.assessment.pojos.ObjectToUpdate;
import com.pribenia.hopex.assessment.utilities.IProgressReport;
import com.pribenia.hopex.assessment.utilities.Statics;
import com.pribenia.hopex.assessment.utilities.Utilities;
import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaCurrentEnvironment;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.util.MegaResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds repository objects across calls; which class owns and releases each one is spelled out on
 * the fields and in releaseCaches.
 */
public class AssessedValueComputer
{
	/**
	 * session is the assessment passed in; template is the first object on its Assessment Type
	 * link and may not exist, which is why later code checks template.exists().
	 */
	private final MegaObject session, template;
	private final MegaRoot root;
	private final MegaObject assessmentNodeMetaClass;
	/**
	 * Receives gauge and status updates and is polled by testIfAbort; it is destroyed only at the
	 * end of a successful computeForAssessment.
	 */
	private final IProgressReport oControl;
	/**
	 * Current gauge position; initProgressReport resets it to 1 and each setProgressReport call
	 * reports it and then increments it.
	 */
	private int gauge;

	/**
	 * Localized status texts, read once by initCodeTemplates and prefixed to the progress
	 * messages.
	 */
	private String CT_ComputingAssessedValues, CT_updatingMetaAttributes, CT_InitializeValues;
	/**
	 * Answer objects keyed by their unnamed-field id, filled by loadAnswers from the questionnaire
	 * template and kept alive until releaseCaches; loadQuotationRules resolves rule answers
	 * against this map, so it must be filled first.
	 */
	final private Map<String, MegaObject> cAnswers;
	/**
	 * Cached quotation rules keyed by rule id; compute scans the values in HashMap order and stops
	 * at the first match, so insertion order does not decide which of several matching rules wins.
	 */
	final private Map<String,AssessmentQuotationRule> cQuotationRules;
	
	/**
	 * Meta-attributes keyed by characteristic id, read in compute before querying the
	 * characteristic's MetaAttribute link; releaseCaches releases the values.
	 */
	private final Map<String,MegaObject> mapListMetaAttributes = new HashMap<String, MegaObject>();
	/**
	 * Numeric internal values of each meta-attribute, keyed by attribute id, built the first time
	 * updateAttributes rounds a value for that attribute and reused for every later pair with the
	 * same attribute.
	 */
	private final Map<String,ArrayList<String>> mapListMetaAttributeValues = new HashMap<String, ArrayList<String>>();
	/**
	 * Updating macros keyed by characteristic id; an entry is stored only when the characteristic
	 * has a macro link, so characteristics without one re-read the link each time.
	 */
	private final Map<String,MegaCOMObject> mapListMacros = new HashMap<String, MegaCOMObject>();
	/**
	 * Keyed by assessed object id concatenated with meta-attribute id, so every assessed value
	 * that targets the same attribute of the same object lands in one ObjectToUpdate for
	 * updateAttributes to combine.
	 */
	private final Map<String, ObjectToUpdate> objectsToUpdate = new HashMap<String, ObjectToUpdate>();
	
	static class SpecificGroup
	{
		public MegaObject oValueContext;
		MegaObject oMetaclassGroup;
		MegaObject oAssessedObjectGroup;
		MegaObject oScoringRule;
		MegaCollection cAnswers;
		MegaObject oAssessedValue;
		Double valueFromMetaclassGroup;
		Double valueFromAssessedObjectGroup;

		public SpecificGroup() {}
	}
	
	
	/**
	 * Node collection iterated by getAssessedValueNumber; computeForAssessment and
	 * computeForBulletin set it before counting, and releaseCaches releases it.
	 */
	private MegaCollection sessionValueContexts;

	/**
	 * Total number of assessed values over all nodes, used as the progress range and shown as the
	 * denominator in the status text.
	 */
	private int assessValueNumber;
	/**
	 * 1-based running index shown in the status text; it advances only in normal mode, once per
	 * assessed value.
	 */
	private int indexProgessValueComputation;
	/**
	 * Characteristics keyed by id in Order, session ones first and then template ones; a template
	 * characteristic with an id already present replaces the stored object but keeps its earlier
	 * position, because LinkedHashMap keeps insertion order on re-put.
	 */
	private final LinkedHashMap<String,MegaObject> sortedCharacteristics;
	/**
	 * Meta test results keyed by test id concatenated with the id of the object the test was
	 * evaluated on, so each test runs at most once per evaluated object.
	 */
	private final Map<String,Boolean> executedMetaTests;
	private final MegaCurrentEnvironment currentEnvironment;
	private MegaObject questionnaireTemplate;
		
	/**
	 * One NodeInfo per node id, created on first use in compute and reused for the node's later
	 * assessed values.
	 */
	private final Map<String, NodeInfo> listNodesInfo = new HashMap<String, NodeInfo>();

	/**
	 * Set only by the three-argument constructor; switches compute from running scoring macros to
	 * writing initial answer values.
	 */
	private boolean bInitializeAnswers = false;
	
	/**
	 * Initial answer values keyed by answer id; each loader skips ids already present, so the
	 * first non-empty value seen for an answer wins.
	 */
	private Map<String,String> mapInitialValues = new HashMap<String, String>();
	
	/**
	 * Answer ids already written onto the current node; computeForNode replaces it per node, so
	 * each answer is written at most once per node.
	 */
	private HashSet<String> hashAlreadyTreatedAnswers = new HashSet<String>();
	
	/**
	 * Order matters: initCodeTemplates needs currentEnvironment, loadAnswers needs
	 * questionnaireTemplate, and loadQuotationRules needs the answers that loadAnswers cached.
	 */
	public AssessedValueComputer(MegaObject session, IProgressReport oControl)
	{
		this.session = session;
		root = session.getRoot();
		currentEnvironment = root.currentEnvironment();
		assessmentNodeMetaClass = root.getClassDescription(Statics.MC_AssessmentNode);
		this.oControl = oControl;
		this.template = Utilities.getFirstElement(session, "~EawhJUnhDnCH[Assessment.Assessment Type]");
		questionnaireTemplate = Utilities.getUsedQuestionnaireTemplate(this.session, this.template);
		this.cAnswers = new HashMap<String, MegaObject>();
		this.cQuotationRules = new HashMap<String,AssessmentQuotationRule>();
		this.sortedCharacteristics = new LinkedHashMap<String, MegaObject>();
		initCodeTemplates();		
		loadAnswers();
		loadQuotationRules();
		loadCharacteristics();
		this.executedMetaTests = new HashMap<String, Boolean>();

	}
	/**
	 * Only the exact string "InitializeAnswers" enables initialization mode; any other value
	 * leaves normal mode, and a null mode throws NullPointerException from equals.
	 */
	public AssessedValueComputer(MegaObject session, IProgressReport oControl, String mode)
	{
		this(session,oControl);
		if (mode.equals("InitializeAnswers"))
		{
			bInitializeAnswers = true;
		}
	}
	
	/**
	 * The thrown BadAssessmentException is caught by computeForAssessment, which then returns
	 * "Canceled" as its result text.
	 */
	private void testIfAbort() {
		if (oControl.isAborted())
			throw new BadAssessmentException("Canceled");
	}
	
	/**
	 * Returns an empty string on success, otherwise the exception's message or, when the message
	 * is null, its toString; on any failure the remaining nodes, the post macros and the attribute
	 * updates are skipped but the caches are still released.
	 */
	public String computeForAssessment(MegaObject assessment)
	{
		String txtResult = "";
		try
		{
			// The progress range is the total count of assessed values over all nodes, computed
			// before any node is processed.
			this.sessionValueContexts = assessment.getCollection("~CYdAa83EEjse[Assessment.Assessment Node]");
			this.assessValueNumber = getAssessedValueNumber();
			this.indexProgessValueComputation = 1;
			initProgressReport("", assessValueNumber);
			for(Iterator iter = this.sessionValueContexts.iterator(); iter.hasNext();) {
				MegaObject node= (MegaObject)iter.next();
				testIfAbort();
				computeForNode(node);
				node.release();
			}

			// Post macros run only after every node is computed, and the attribute write-back
			// follows them.
			executePostMacros();
			
			updateAttributes();
			
			oControl.destroy();
			
			releaseCaches(); 
		}
		catch(BadAssessmentException ex)
		{
			txtResult = ex.getMessage();
			Utilities.catchBadAssessmentException(root, ex, oControl);
			releaseCaches(); 
		}
		catch (Exception ex)
		{
			txtResult = ex.getMessage() == null ? ex.toString() : ex.getMessage();
			Utilities.catchException(root, ex, oControl);
			releaseCaches(); 
		}
		return txtResult;
	}
	
	/**
	 * For each collected (object, attribute) pair, derives a number from the characteristic's X
	 * property: "C" reads the single assessed value, "A" averages all of them, "M" hands the pair
	 * to the characteristic's updateMetaAttribute macro. A derived number is then written, rounded
	 * up to a listed internal value when the attribute format is "F" or "T".
	 */
	private void updateAttributes() {
		if(objectsToUpdate.size()>0) {
			initProgressReport("", objectsToUpdate.size());
			for(ObjectToUpdate objToUpdate : objectsToUpdate.values())
			{
				MegaObject oCharacteristic = objToUpdate.getoCharactersitc();
				MegaObject oAttribute = objToUpdate.getoMetaAttribute();
				MegaCollection cAssessedValue =  objToUpdate.getcAssessedValue();
				MegaObject oAssessedObject = objToUpdate.getoAssessedObject();
				
				setProgressReport(CT_updatingMetaAttributes+" : "+oAttribute.getProp("~Z20000000D60[ShortName]"));
				
				// Pairs are written only when the assessed object returns a property id for the
				// attribute.
				if(oAssessedObject.getPropID(oAttribute.megaUnnamedField())!=null)
				{
					String value = "";
					Double dblMoy = null;
					MegaObject oAVVector = null;
					if(oCharacteristic.getProp("~Rh4GV6qvKDyS[X]").equals("C"))
					{
						// With two or more non-empty signatory entries collected for the pair,
						// this path leaves dblMoy null and the attribute is not written.
						if(objToUpdate.getAssessors().size()<2)
						{
							MegaObject oAsAV = cAssessedValue.get(1);
							oAVVector = Utilities.getFirstElement(oAsAV, "~o18yT9lCE1(K[Assessed Value.Property Value]");
							String txtSynthesisValue = oAsAV.getProp("~ebwhMB3iDLiH[X]");
							// An empty synthesis value leaves dblMoy null, so nothing is written
							// for the pair.
							if(!txtSynthesisValue.equals(""))
							{
								dblMoy = Double.parseDouble(txtSynthesisValue);
							}
							oAsAV.release();
						}
					}
					else if(oCharacteristic.getProp("~Rh4GV6qvKDyS[X]").equals("A"))
					{
						// Sums the non-empty synthesis values but divides by the whole collection
						// size; for values "2", "" and "4" the sum is 6, the divisor 3 and the
						// result 2.0.
						if(cAssessedValue.size()>0)
						{
							Double dblSumValue = null;
							for(Iterator i = cAssessedValue.iterator();i.hasNext();)
							{
								MegaObject oAsAV = (MegaObject) i.next();
								String txtSynthesisValue = oAsAV.getProp("~ebwhMB3iDLiH[X]");
								if(!txtSynthesisValue.equals(""))
								{
									if(dblSumValue==null)
										dblSumValue = 0d;
									dblSumValue += Double.parseDouble(txtSynthesisValue);
								}
							}
							// When every synthesis value is empty the sum stays null, so no
							// average and no write happen.
							if(dblSumValue!=null)
							{
								dblMoy = dblSumValue / cAssessedValue.size();
							}
						}
					}
					else if(oCharacteristic.getProp("~Rh4GV6qvKDyS[X]").equals("M"))
					{
						MegaCOMObject oMacro = null;
						
						if(mapListMacros.containsKey(oCharacteristic.megaUnnamedField()))
						{
							oMacro = mapListMacros.get(oCharacteristic.megaUnnamedField());
						}
						else {

							MegaObject oUpdatingMacro = Utilities.getFirstElement(oCharacteristic, "~eh4GoFqvKXdT[Assessed Characteristics.Updating MetaAttribute Macro]");
							if(oUpdatingMacro.exists())
							{
								oMacro = (MegaCOMObject) currentEnvironment.getMacro(oUpdatingMacro.megaUnnamedField());
								mapListMacros.put(oCharacteristic.megaUnnamedField(),oMacro);
							}
							oUpdatingMacro.release();
						}
						try
						{
							if(oMacro!=null)
							{
								// This path never sets dblMoy, so the generic write below is
								// skipped and any update is left to the macro, which receives the
								// session, object, values, characteristic and attribute.
								oMacro.invokeFunction("updateMetaAttribute", new Object[]{session, oAssessedObject, cAssessedValue, oCharacteristic, oAttribute});
							}
							
						}
						catch (Exception ex)
						{
							// A failing macro is only reported; the loop continues with the next
							// pair.
							Utilities.printError("Error on function 'updateMetaAttribute'", root);
						}
						
					}
					
					if(dblMoy!=null)
					{
						// Uses Double's default text form, e.g. 2.5 gives "2.5" and 3 gives "3.0".
						value=""+dblMoy;
						String txtAttributeFormat = oAttribute.getProp("~S10000000n10[MetaAttribute Format]");
						if(txtAttributeFormat.equals("F")
								|| txtAttributeFormat.equals("T")
								)
						{
							if (oAVVector!=null && oAVVector.exists()) {
								oAssessedObject.setProp(oAttribute.megaUnnamedField(), oAVVector.getProp("~L20000000L50[Internal Value]"));
							}
							
							else
							{
								// map the computed value onto the first listed internal value that bounds it
								if(mapListMetaAttributeValues.containsKey(oAttribute.megaUnnamedField()))
								{
									// Picks the first cached entry, in list order, that is greater
									// than or equal to the number: with entries "1", "3", "5" and
									// 2.4 the value becomes "3"; when no entry bounds it, value
									// keeps the plain number text, and non-numeric entries are
									// skipped.
									ArrayList<String> listValues = mapListMetaAttributeValues.get(oAttribute.megaUnnamedField());
									Double dblValue = null, dblTemp = null;
									for (String str : listValues) {
										
										try
										{
											dblTemp = Double.parseDouble(str);
											if(
													(dblValue == null && dblMoy <= dblTemp) 
													|| (dblValue != null && dblMoy > dblValue &&  dblMoy <= dblTemp)
													){
												dblMoy = dblTemp;
												dblValue = dblTemp;
												value = str;
											}
										}
										catch(NumberFormatException ex){}
									}
								}
								else {

									// First use for this attribute: reads its values ordered by
									// Internal Value, keeps the numeric ones for the cache, and
									// applies the same rounding; e.g. 2.4 against 1, 3, 5 fails on
									// 1, then matches 3 because 2.4 lies above 1 and at most 3.
									MegaCollection cMetaAttributeValue = oAttribute.getCollection("~(0000000C830[MetaAttributeValue]", 
											new Object[] {"~L20000000L50[Internal Value]"});
									ArrayList<String> listValues = new ArrayList<String>();
									
									Double dblValue = null, dblTemp = null;
									String strTemp= "";
									for (Iterator iter = cMetaAttributeValue.iterator(); iter.hasNext();) {
										MegaObject oAttributeValue = (MegaObject) iter.next();
										
										try
										{
											strTemp = oAttributeValue.getProp("~L20000000L50[Internal Value]");
											dblTemp = Double.parseDouble(strTemp);
											
											listValues.add(strTemp);
											
											if(
													(dblValue == null && dblMoy <= dblTemp) 
													|| (dblValue != null && dblMoy > dblValue &&  dblMoy <= dblTemp)
													){
												dblMoy = dblTemp;
												value = strTemp;
											}
											dblValue = dblTemp;
											
										}
										catch(NumberFormatException ex){}
										
										oAttributeValue.release();
									}
									// Stores only the internal values that parsed as numbers, so
									// later pairs for this attribute skip the repository query.
									mapListMetaAttributeValues.put(oAttribute.megaUnnamedField(), listValues);
									cMetaAttributeValue.release();
								}
							}
						}
						oAssessedObject.setProp(oAttribute.megaUnnamedField(), value);
					}
				}
			}
		}
	}
	
	/**
	 * Nodes without an assessed object are skipped; the assessed object is released right after
	 * its type is taken, and only the type is passed on to compute.
	 */
	public void computeForNode(MegaObject node) {
		hashAlreadyTreatedAnswers = new HashSet<String>();
		
		String assessmentNodeName = getValueContextName(node);

		MegaCollection cAssessedValue = node.getCollection("~O1Gbp3(DEDAo[Assessment Node.Assessed Value]");
		MegaObject oAssessedObject = Utilities.getFirstElement(node, "~(GsYd9vKEziv[Assessment Node.Assessed Object]");
		
		if(oAssessedObject.exists()) {

			
			MegaObject assessableObjectType = oAssessedObject.getType();
			oAssessedObject.release();
	
			ArrayList<AssessedValue> assessedValues = sortedAssessedValues(cAssessedValue);
			for(AssessedValue a: assessedValues) {
				MegaObject assessedValue = a.getMegaobj();
				MegaObject AssessedCharacteritic = a.getCharacteristic();
				
				if (!bInitializeAnswers)
				{
					// The post-increment shows the current index and then advances it, so the
					// first message reads "(1/n)".
					setProgressReport(CT_ComputingAssessedValues+" "+assessmentNodeName+"\\"
							+AssessedCharacteritic.getProp("~Z20000000D60[ShortName]")
							+" ("+indexProgessValueComputation+++"/"+assessValueNumber+") ....");
				}
				else 
				{
					setProgressReport(CT_InitializeValues);
				}

				compute(assessedValue, node, AssessedCharacteritic, assessableObjectType); 
				
			}
		}
		else
		{
			oAssessedObject.release();
		}
		cAssessedValue.release();
	}
	

	/**
	 * Uses the first cached rule that lists the characteristic and whose meta tests all pass for
	 * the node and object type; without one the assessed value is released and nothing else
	 * happens. The assessed value is kept alive only when it is filed in objectsToUpdate, which
	 * then owns it.
	 */
	public void compute(MegaObject assessedValue, MegaObject assessmentNode, MegaObject assessedCharacteristic, MegaObject assessedObjectType) {
		
		AssessmentQuotationRule oScoringRuleTmp = null;
		for (AssessmentQuotationRule oCached: cQuotationRules.values()) {
			
			HashSet<String> cCharac = oCached.getCharacteristics();

			if(cCharac.contains(assessedCharacteristic.megaUnnamedField()))
			{
				if(this.isMetaTestsValid(oCached.getMetaTests(), assessmentNode, assessedObjectType))
				{
					oScoringRuleTmp = oCached;
					break;
				}
			}
		}
		
		if(oScoringRuleTmp!=null)
		{
			MegaObject oScoringRule = oScoringRuleTmp.getMegaobject();
			String strRule = oScoringRuleTmp.getRuleType();
			MegaCollection cAnswer = oScoringRuleTmp.getAnswers();
			
			StringBuffer strBuffAssAnswers = new StringBuffer("");
			
			// Called in both modes because it also fills the specific-group answers that
			// initialization mode writes; it appends to strBuffAssAnswers only when a question
			// group applied to the object type.
			ScoringRule oSpecificResults = getValuesFromSpecificGroups(oScoringRule, assessedObjectType, assessmentNode, assessedCharacteristic, strBuffAssAnswers);
			
			if(!bInitializeAnswers)
			{

				MegaCOMObject oMacro = oScoringRuleTmp.getMacro();

				
				if(strRule.equals("M"))
				{
					if(oMacro!=null)
					{
						// An empty buffer means no specific question group applied, so the plain
						// compute entry point is used; otherwise dynamicCompute receives one
						// ScoringRule holding the rule, node, answers, group values and the
						// assessed value.
						if(strBuffAssAnswers.toString().equals(""))
						{
							try
							{
								oMacro.invokeFunction("compute", new Object[]{oScoringRule, assessmentNode, cAnswer, assessedValue});
							}
							catch (Exception ex)
							{
								Utilities.printError("Error: no function 'compute' found or has an error", root);
							}
						}
						else
						{
							try
							{
								oSpecificResults.setMgobjAssessedValue(assessedValue);
								oSpecificResults.setMgcolAnswers(cAnswer);
								oMacro.invokeFunction("dynamicCompute", new Object[]{oSpecificResults});
							}
							catch (Exception ex)
							{
								Utilities.printError("Error: no function 'dynamicCompute' found or has an error", root);
							}
						}
					}
				}
				else if(strRule.equals("A"))
				{
					MegaCOMObject oMacroCompute = (MegaCOMObject) currentEnvironment.getMacro("~SAKMU6s(JTOB[Asssessment - Answer Value Default Macro]");
					try
					{
						oMacroCompute.invokeFunction("compute", new Object[]{oScoringRule, assessmentNode, cAnswer, assessedValue});
					}
					catch (Exception ex)
					{
						Utilities.printError("Error: no function 'compute' found or has an error", root);
					}
					oMacroCompute.release();
				}
			}
			else {
				
				// Writes initial values for the rule's answers and for both specific-group answer
				// sets; answers already written on this node are skipped.
				initializeNodeWithValues(cAnswer, assessmentNode);
				initializeNodeWithValues(oSpecificResults.getMgcolMCAnswers(), assessmentNode);
				initializeNodeWithValues(oSpecificResults.getMgcolAssAnswers(), assessmentNode);
				
			}

			boolean blUsed = false;
			
			// Only characteristics with a non-empty X property feed the attribute write-back.
			if(!assessedCharacteristic.getProp("~Rh4GV6qvKDyS[X]").equals(""))
			{
				NodeInfo oNodeInfo = null;
				
				if(listNodesInfo.containsKey(assessmentNode.megaUnnamedField()))
				{
					oNodeInfo = listNodesInfo.get(assessmentNode.megaUnnamedField());
				}
				else 
				{
					oNodeInfo = new NodeInfo(assessmentNode, true);
					listNodesInfo.put(assessmentNode.megaUnnamedField(), oNodeInfo);
				}
				
				// Nodes whose NodeInfo reports not absolute never contribute to the write-back,
				// and their assessed values are released below.
				if(oNodeInfo.isAbsolute())
				{
	
					String txtSignatories = oNodeInfo.getStrAssessor();
				
					String strCharacID = assessedCharacteristic.megaUnnamedField();
					MegaObject oAttribute = null;
					
					if(mapListMetaAttributes.containsKey(strCharacID))
					{
						oAttribute = mapListMetaAttributes.get(strCharacID);
					}
					else 
					{
						oAttribute = Utilities.getFirstElement(assessedCharacteristic, "~fJsYO0FLETMw[Assessed Characteristic.MetaAttribute]");
					}
					
					if(oAttribute.exists())
					{
						blUsed=true;

						// The key joins the assessed object id and the attribute id, so values
						// from different nodes that target the same object attribute share one
						// entry.
						String cleObjet=oNodeInfo.getoAssessedObject().megaUnnamedField()+oAttribute.megaUnnamedField();
						ObjectToUpdate oObj=null;
						if(objectsToUpdate.containsKey(cleObjet))
						{
							oObj=objectsToUpdate.get(cleObjet);
							// Empty signatory strings are not added, so updateAttributes'
							// single-value path counts only nodes with a signatory.
							if(!txtSignatories.equals(""))
							{
								oObj.getAssessors().add(txtSignatories);
							}
							oObj.getcAssessedValue().add(assessedValue);
						}
						else
						{
							oObj=new ObjectToUpdate(cleObjet, root, oNodeInfo.getoAssessedObject(), oAttribute, assessedCharacteristic);
							if(!txtSignatories.equals(""))
								oObj.getAssessors().add(txtSignatories);
							oObj.getcAssessedValue().add(assessedValue);
							objectsToUpdate.put(cleObjet, oObj);
						}
					}
				}
			}
			
			// Released here unless objectsToUpdate now holds the assessed value; releaseCaches
			// releases the held ones.
			if(!blUsed)
			{
				assessedValue.release();
			}
		}
		else
		{
			assessedValue.release();
		}
	}




	/**
	 * Sets the node property named by each answer id to that answer's initial value; answers
	 * without an initial value are untouched, and each answer object from the collection is
	 * released after use.
	 */
	private void initializeNodeWithValues(MegaCollection cAnswer, MegaObject assessmentNode) {
		
		for(Iterator iter = cAnswer.iterator(); iter.hasNext();) {
			MegaObject oAnswer = (MegaObject) iter.next();
			String answerID = oAnswer.megaUnnamedField();
			if(
					mapInitialValues.containsKey(answerID) 
					&& hashAlreadyTreatedAnswers.contains(answerID)==false
					)
			{
				assessmentNode.setProp(answerID,mapInitialValues.get(answerID));
				hashAlreadyTreatedAnswers.add(answerID);
			}
			oAnswer.release();
		}
	}
	


	/**
	 * Post deployment macros run in Order. An exception in one is ignored so the others still run.
	 * The questionnaire template is released here.
	 */
	private void executePostMacros()
	{
		if(questionnaireTemplate!=null)
		{
			MegaCollection collection = questionnaireTemplate.getCollection("~f3Fh3cypIrnm[Questionnaire Template.Post Deployment]", new Object[]{"~410000000H00[Order]"});
			for (Iterator i = collection.iterator(); i.hasNext();) {
				MegaObject oMacro = (MegaObject) i.next();
				
				setProgressReport(Utilities.getCodeTemplate("~eEktiGEsI1KR[Execution of macros post deployment]", root));
				
				try
				{
					// Each macro is looked up by the field of the linked macro object and called
					// with the session; status text is reported once per macro.
					MegaCOMObject oMacroDeployment = (MegaCOMObject) currentEnvironment.getMacro(oMacro.megaField());
					oMacroDeployment.invokeFunction("post_deployment_computation", new Object[]{session});	
				}
				catch(Exception ex)
				{
				}
				
			}
			questionnaireTemplate.release();
		}
	}
	

	/**
	 * Starts with empty answer selections and stops at the first of the rule's question groups
	 * that lists the object's MetaClass or the object. For that group it looks up a
	 * MetaClass-specific group and an object-specific group, evaluates each one found, and
	 * replaces the matching empty selection and value with its result. The returned ScoringRule is
	 * never null.
	 */
	private ScoringRule getValuesFromSpecificGroups(MegaObject oScoringRule, MegaObject oAssessedObjectType, MegaObject oMgobjValueContext, MegaObject oAssessedCharacteritic,
			StringBuffer strBuffAssAnswers)
	{
		ScoringRule oResult = new ScoringRule();
		
		oResult.setMgobjScoringRule(oScoringRule);
		oResult.setMgobjValueContext(oMgobjValueContext);
		
		MegaCollection cMCAnswers = root.getSelection("",new Object[]{});
		MegaCollection cASAnswers = root.getSelection("",new Object[]{});
		
		oResult.setMgcolAssAnswers(cASAnswers);
		oResult.setMgcolMCAnswers(cMCAnswers);
		
		
		MegaObject oQuestionGroup=null, oClassValidQuestionGroup = null, oAssessedObjQuestionGroup = null;
		
		MegaCollection cGroups = oScoringRule.getCollection("~jxnKQrrHHXH5[Scoring Rule.Question Group]"); 
		for (Iterator i = cGroups.iterator(); i.hasNext();) {
			oQuestionGroup = (MegaObject) i.next();
			
			if(isGroupValidForAssObject(oQuestionGroup, oAssessedObjectType))
			{
				oClassValidQuestionGroup = getQuestionGroupFromMetaClass(oAssessedObjectType, oQuestionGroup);

				oAssessedObjQuestionGroup = getQuestionGroupFromAssObject(oAssessedObjectType, oQuestionGroup);
				
				if(oClassValidQuestionGroup!=null)
				{
					ScoringRule oScoringRuleResult = getValueFromSpecificGroup("mc", oClassValidQuestionGroup, oMgobjValueContext, oAssessedObjectType, oAssessedCharacteritic);
					if(oScoringRuleResult!=null)
					{
						// The empty placeholder selection is released before the group's answers
						// take its place.
						cMCAnswers.release();
						oResult.setMgcolMCAnswers(oScoringRuleResult.getMgcolMCAnswers());
						oResult.setDblValueMC(oScoringRuleResult.getDblValueMC());
					}
				}
				
				if(oAssessedObjQuestionGroup!=null)
				{
					ScoringRule oScoringRuleResult = getValueFromSpecificGroup("as", oAssessedObjQuestionGroup, oMgobjValueContext, oAssessedObjectType, oAssessedCharacteritic);
					if(oScoringRuleResult!=null)
					{
						cASAnswers.release();
						oResult.setMgcolAssAnswers(oScoringRuleResult.getMgcolAssAnswers());
						oResult.setDblValueAss(oScoringRuleResult.getDblValueAss());
					}
				}
				
				// Marks that a group applied even when neither specific group was found, which
				// still sends an "M" rule to dynamicCompute.
				strBuffAssAnswers.append("true");
				
				if(oClassValidQuestionGroup!=null)
					oClassValidQuestionGroup.release();
				if(oAssessedObjQuestionGroup!=null)
					oAssessedObjQuestionGroup.release();
				oQuestionGroup.release();
				
				break;
			}
			oQuestionGroup.release();
		}
		cGroups.release();
		
		return oResult;
	}

	/**
	 * True when the group lists either the object's MetaClass or the object itself.
	 */
	private boolean isGroupValidForAssObject(MegaObject oGroup, MegaObject oAssObj)
	{
		boolean blResult = false;
		
		MegaObject oMetaClass = oAssObj.getClassObject();
		MegaCollection cMetaClasses = oGroup.getCollection("~VRrF7N9UEvjI[Assessment Instrument.MetaClass]");
		MegaCollection cAssObj = oGroup.getCollection("~0QrFyI9UEjeI[Assessment Instrument.Assessable Object]");
		
		MegaObject oFindClass = cMetaClasses.get(oMetaClass);
		MegaObject oFindAssObj = cAssObj.get(oAssObj);
		
		if(oFindClass.exists() || (oFindAssObj.exists()))
		{
			blResult = true;
		}
		
		cMetaClasses.release();
		cAssObj.release();
		
		oMetaClass.release();
		
		return blResult;
	}
	
	/**
	 * Follows the group's first Questioning Motive to the Question Groups it motivates, other than
	 * oGroup itself, and returns the first whose Referenced MetaClass has the object's class id.
	 * The returned group is left unreleased for the caller, and the result is null when none
	 * matches.
	 */
	private MegaObject getQuestionGroupFromMetaClass(MegaObject oAssObj, MegaObject oGroup)
	{
		MegaObject oQuestionGroupResult = null;
		
		MegaObject oAssInstr = Utilities.getFirstElement(oGroup, "~3OrFAG8UE9DI[Assessment Instrument.Questionning Motive]");
		if(oAssInstr.exists())
		{
			MegaCollection cMotivatedAssInstr = oAssInstr.getCollection("~4OrFAG8UEDDI[Questioning Motive.Motivated Assessment Instrument]");
			for (Iterator i1 = cMotivatedAssInstr.iterator(); i1.hasNext();) {
				MegaObject oMotivatedAssInstr = (MegaObject) i1.next();
				MegaObject oMotivatedAssInstrQuestGroup = oMotivatedAssInstr.getType(Statics.MC_QuestionGroup);
				if(oMotivatedAssInstrQuestGroup.exists())
				{
					if(!oGroup.sameID(oMotivatedAssInstrQuestGroup.getID()))
					{
						MegaObject oQuestionGroupRefMetaClass = Utilities.getFirstElement(oMotivatedAssInstrQuestGroup, "~wVgyxboHHThR[Question Group.Referenced MetaClass]");
						if(oQuestionGroupRefMetaClass.exists() && oQuestionGroupRefMetaClass.sameID(oAssObj.getClassID()))
						{
							return oMotivatedAssInstrQuestGroup;
						}
						oQuestionGroupRefMetaClass.release();
						oMotivatedAssInstrQuestGroup.release();
					}
				}
				oMotivatedAssInstr.release();
			}
			cMotivatedAssInstr.release();
		}
		
		return oQuestionGroupResult;
	}
	
	/**
	 * Returns the first object-specific Question Group whose motives pass hasSameMotivations
	 * against oGroup, unreleased for the caller to release, or null.
	 */
	private MegaObject getQuestionGroupFromAssObject(MegaObject oAssessedObjectType, MegaObject oGroup)
	{
		MegaObject oQuestionGroupResult = null;
		
		MegaCollection cQuestionGroupSpecific = 
				oAssessedObjectType.getCollection("~YUgykboHHncR[Assessable Object.Question Group Specific]");
		for (Iterator i = cQuestionGroupSpecific.iterator(); i.hasNext();) {
			MegaObject oQuestionGroupSpecific = (MegaObject) i.next();
			
			if(hasSameMotivations(oQuestionGroupSpecific, oGroup))
			{
				oQuestionGroupResult = oQuestionGroupSpecific;
				break;
			}

			oQuestionGroupSpecific.release();
		}
		
		cQuestionGroupSpecific.release();
		
		return oQuestionGroupResult;
	}
	
	/**
	 * Collects the answers of the group's questions whose meta tests pass and stores them in the
	 * MC slot for mode "mc" and the AS slot for any other mode. When the group's first scoring
	 * rule lists the characteristic and has a computing macro, it calls SpecificCompute with the
	 * result object; otherwise the result carries only answers and context.
	 */
	private ScoringRule getValueFromSpecificGroup(String strMode, MegaObject oValidGroup, MegaObject oValueContext, MegaObject oAssessedObject, MegaObject oAssessedCharacteritic)
	{
		ScoringRule oResult = new ScoringRule();
		// The same object is passed as both the object and the type for the meta tests.
		MegaCollection cAnswers = getAnswersFromSpecificQuestionGroup(oValidGroup, oAssessedObject, oAssessedObject);
		if(strMode.equals("mc"))
			oResult.setMgcolMCAnswers(cAnswers);
		else
			oResult.setMgcolAssAnswers(cAnswers);
		oResult.setMgobjValueContext(oValueContext);
		MegaCollection cRules = oValidGroup.getCollection("~kxnKQrrHHbH5[Question Group.Scoring Rule]");
		
		// only the first scoring rule of the group is considered
		Iterator i1 = cRules.iterator();
		if (i1.hasNext()) {
			MegaObject oRule = (MegaObject) i1.next();
			
			MegaCollection cRuleCharacs = oRule.getCollection("~2WHPGIOdErJI[Assessment Quotation Rule.Assessed Characteristic]");
			if(cRuleCharacs.get(oAssessedCharacteritic).exists())
			{
				MegaCollection cMacros = oRule.getCollection("~wqegckQ1FzmJ[Assessment Quotation Rule.Computing Macro]");
				MegaObject oMacro = cMacros.get(1);
				cMacros.release();
				
				if(oMacro.exists())
				{

					MegaCOMObject oMacroComputation = (MegaCOMObject) currentEnvironment.getMacro(oMacro.megaField());

					try
					{
						oResult.setMgobjScoringRule(oRule);
						oMacroComputation.invokeFunction("SpecificCompute", new Object[]{oResult});

					}
					catch (Exception ex)
					{
						Utilities.printError("Error: function 'SpecificCompute' not found or has an error", root);
					}
					oMacroComputation.release();
				}
				oMacro.release();
			}
			cRuleCharacs.release();
			oRule.release();
		}
		
		cRules.release();
		
		return oResult;
	}
	
	/**
	 * Merges rules from the session, from the template when it exists, and from the questionnaire
	 * template into one selection. Each rule is cached with its characteristic ids, its meta tests
	 * (held until releaseCaches), its computing macro, and its answers as found in cAnswers.
	 */
	private void loadQuotationRules()
	{
		MegaCollection cRules = root.getSelection("",new Object[]{});
		
		
		MegaCollection cQuotationRulesTemplates = session.getCollection("~zYHP8KOdEzNI[Assessment.Assessment Quotation Rule]");
		
		cRules.insert(cQuotationRulesTemplates);
		
		cQuotationRulesTemplates.release();
	

		if(template.exists())
		{
			cQuotationRulesTemplates = template.getCollection("~hZHPLKOdE1QI[Assessment Type.Assessment Quotation Rule]");
			cRules.insert(cQuotationRulesTemplates);
			cQuotationRulesTemplates.release();
		}
		
		if(questionnaireTemplate!=null)
		{
			cQuotationRulesTemplates = questionnaireTemplate.getCollection("~vtv16X0JILFT[Questionnaire Template.Scoring Rule]");
			cRules.insert(cQuotationRulesTemplates);
			cQuotationRulesTemplates.release();
		}
		
		for (Iterator i = cRules.iterator(); i.hasNext();) {
			MegaObject oRule = (MegaObject) i.next();
			
			HashSet<String> cCharacs = getAssessedCharacteristics(oRule);
			
			MegaCollection cMetaTests = oRule.getCollection("~OCapfyi1FHg5[MetaTest]");
			ArrayList<MegaObject> arrMetaTests = new ArrayList<MegaObject>();
			for (Iterator i2 = cMetaTests.iterator(); i2.hasNext();) {
				MegaObject oTest = (MegaObject) i2.next();
				arrMetaTests.add(oTest);
			}
			cMetaTests.release();
			
			MegaObject oMacro = Utilities.getFirstElement(oRule, "~wqegckQ1FzmJ[Assessment Quotation Rule.Computing Macro]");
			MegaCOMObject oMacroComputed = null;
			if(oMacro.exists())
			{
				oMacroComputed = (MegaCOMObject) currentEnvironment.getMacro(oMacro.megaField());
			}
			oMacro.release();
			AssessmentQuotationRule oToCache = new AssessmentQuotationRule(root, oRule, cCharacs, oMacroComputed, arrMetaTests);
			
			MegaCollection cAnsThroughRule = oRule.getCollection("~HXHP(IOdEvLI[Assessment Quotation Rule.Answer]");

			for (Iterator i2 = cAnsThroughRule.iterator(); i2.hasNext();) {
				MegaObject oAnswerParallel = (MegaObject) i2.next();
				// cAnswers holds only answers read from the questionnaire template, so a rule
				// answer missing there gives null and is left out of the cached rule.
				MegaObject oAnswer = cAnswers.get(oAnswerParallel.megaUnnamedField());
				if(oAnswer!=null)
				{
					oToCache.getAnswers().insert(oAnswer);
				}
				oAnswerParallel.release();
			}
			cAnsThroughRule.release();
			
			// A second rule with the same id replaces the earlier cache entry.
			this.cQuotationRules.put(oRule.megaUnnamedField(), oToCache);
		}
	}
	
	/**
	 * Returns the ids of the rule's characteristics; compute matches a characteristic by id rather
	 * than by object.
	 */
	private HashSet<String> getAssessedCharacteristics(MegaObject oRule)
	{
		
		MegaCollection cTemp = oRule.getCollection("~2WHPGIOdErJI[Assessment Quotation Rule.Assessed Characteristic]");
		HashSet<String> hsResult = new HashSet<String>();

		for (Iterator i = cTemp.iterator(); i.hasNext();) {
			MegaObject oTemp = (MegaObject) i.next();
			hsResult.add(oTemp.megaUnnamedField());
			oTemp.release();
		}
		cTemp.release();
		
		return hsResult;
	}
	
	/**
	 * The check runs one way: true when both have no motives or when every motive of oObj1 is
	 * among oObj2's; e.g. oObj1 without motives and oObj2 with one still gives true.
	 */
	private boolean hasSameMotivations(MegaObject oObj1,MegaObject oObj2)
	{
		MegaCollection cObj1 = oObj1.getCollection("~3OrFAG8UE9DI[Assessment Instrument.Questionning Motive]");
		MegaCollection cObj2 = oObj2.getCollection("~3OrFAG8UE9DI[Assessment Instrument.Questionning Motive]");
		
		if(cObj1.size()==0 && cObj2.size()==0)
		{
			cObj1.release();
			cObj2.release();
			return true;
		}
		else
		{
			for (Iterator i = cObj1.iterator(); i.hasNext();) {
				MegaObject oMotive = (MegaObject) i.next();
				
				MegaObject oTemp = cObj2.get(oMotive);
				if(!oTemp.exists())
				{
					oMotive.release();
					cObj1.release();
					cObj2.release();
					return false;
				}
				oMotive.release();
			}
			cObj1.release();
			cObj2.release();
		}
			
		return true;
	}
	
	/**
	 * Collects every answer of every question in the group and records each question's non-empty
	 * value for that answer id as its initial value unless one is already known.
	 */
	private MegaCollection getAnswersFromQuestionGroup(MegaObject oQuestionGroup)
	{
		MegaCollection cResult = root.getSelection("",new Object[]{});
		
		MegaCollection cQuestionGroupQuestions = oQuestionGroup.getCollection("~OYigscxNE1hM[Question Group.Question]");
		for (Iterator i = cQuestionGroupQuestions.iterator(); i.hasNext();) {
			MegaObject oQuestionGroupQuestion = (MegaObject) i.next();

			MegaCollection cQuestionAnswers = oQuestionGroupQuestion.getCollection("~SWigfdxNE1mM[Question.Answer]");
			for (Iterator iterator = cQuestionAnswers.iterator(); iterator.hasNext();) {
				MegaObject oQuestionAnswer = (MegaObject) iterator.next();
				
				String strID = oQuestionAnswer.megaUnnamedField();
				String strValue = oQuestionGroupQuestion.getProp(strID);
				if(!strValue.equals("") && !this.mapInitialValues.containsKey(strID))
				{
					this.mapInitialValues.put(strID, strValue);
				}
				
				cResult.add(oQuestionAnswer);
				oQuestionAnswer.release();
			}
			cQuestionAnswers.release();
			
			oQuestionGroupQuestion.release();
		}
		cQuestionGroupQuestions.release();
		
		return cResult;
	}
	

	/**
	 * Same as getAnswersFromQuestionGroup, except that only questions whose meta tests all pass
	 * for the given object contribute answers and initial values.
	 */
	private MegaCollection getAnswersFromSpecificQuestionGroup(MegaObject oQuestionGroup, MegaObject oObjToEval, MegaObject oObjTypeToEval)
	{
		MegaCollection cResult = root.getSelection("",new Object[]{});
		
		MegaCollection cQuestionGroupQuestions = oQuestionGroup.getCollection("~OYigscxNE1hM[Question Group.Question]");
		for (Iterator i = cQuestionGroupQuestions.iterator(); i.hasNext();) {
			MegaObject oQuestionGroupQuestion = (MegaObject) i.next();

			MegaCollection cMetaTests = oQuestionGroupQuestion.getCollection("~8QxavGgUHnrE[Question.MetaTest]"); 
			if(isMetaTestsValid(cMetaTests, oObjToEval, oObjTypeToEval))
			{
				MegaCollection cQuestionAnswers = oQuestionGroupQuestion.getCollection("~SWigfdxNE1mM[Question.Answer]");
				for (Iterator iterator = cQuestionAnswers.iterator(); iterator.hasNext();) {
					MegaObject oQuestionAnswer = (MegaObject) iterator.next();
					
					String strID = oQuestionAnswer.megaUnnamedField();
					String strValue = oQuestionGroupQuestion.getProp(strID);
					if(!strValue.equals("") && !this.mapInitialValues.containsKey(strID))
					{
						this.mapInitialValues.put(strID, strValue);
					}
					
					cResult.add(oQuestionAnswer);
					oQuestionAnswer.release();
				}
			}
			cMetaTests.release();
			oQuestionGroupQuestion.release();
		}
		cQuestionGroupQuestions.release();
		
		return cResult;
	}
	
	
	/**
	 * Sums the sizes of the assessed-value collections of every node in sessionValueContexts,
	 * which must be set first.
	 */
	private int getAssessedValueNumber() {
		int nResult = 0;
		
		MegaObject oValueContext=null;
		for(Iterator iter = sessionValueContexts.iterator(); iter.hasNext();) {
			oValueContext = (MegaObject) iter.next();
			MegaCollection cAssessedValue = oValueContext.getCollection("~O1Gbp3(DEDAo[Assessment Node.Assessed Value]");
			nResult+=cAssessedValue.size();
			cAssessedValue.release();
			oValueContext.release();
		}

		return nResult;
	}


	private String getValueContextName(MegaObject oValueContext) {
		return oValueContext.getProp("~Z20000000D60[ShortName]");
	}

	

	/**
	 * Session characteristics are added first in Order, then template ones; a template
	 * characteristic reusing an id takes over the object while keeping the earlier position.
	 */
	private void loadCharacteristics()
	{
		
		
		MegaCollection cCharacs;
		if(session.exists())
		{
			
			cCharacs = session.getCollection("~OIsYZ1FLEjSw[Assessment.Assessed Characteristic]", new Object[]{"~410000000H00[Order]"});
			for(Iterator iter = cCharacs.iterator(); iter.hasNext();)
			{
				MegaObject oCharac = (MegaObject) iter.next();
				this.sortedCharacteristics.put(oCharac.megaUnnamedField(), oCharac);
			}
			cCharacs.release();
		}
	
		if(template.exists())
		{
			cCharacs = template.getCollection("~cHsYI1FLEfQw[Assessment Template.Assessed Characteristic]", new Object[]{"~410000000H00[Order]"});
			for(Iterator iter = cCharacs.iterator(); iter.hasNext();)
			{
				MegaObject oCharac = (MegaObject) iter.next();
				this.sortedCharacteristics.put(oCharac.megaUnnamedField(), oCharac);
			}
			cCharacs.release();
		}
	}
	
	/**
	 * Keeps one assessed value per characteristic id, releasing an earlier one replaced by a later
	 * duplicate, then emits them in characteristic order with the cached characteristic attached.
	 * E.g. values for B and A with order A, B give [A, B]; values whose characteristic is not
	 * cached are released and never computed.
	 */
	private ArrayList<AssessedValue> sortedAssessedValues(MegaCollection cAssessedValue) {
		ArrayList<AssessedValue> arrResult = new ArrayList<AssessedValue> ();

		Map<String,AssessedValue> mapAssignedAssValues = new HashMap<String,AssessedValue>();
		for(Iterator iter = cAssessedValue.iterator(); iter.hasNext();) {
			MegaObject oAssessedValue= (MegaObject)iter.next();
			
			MegaObject oAssessedCharac = Utilities.getFirstElement(oAssessedValue, "~kJsYO2FLEnUw[Assessed Value.Assessed Characteristic]");
			AssessedValue a = new AssessedValue(oAssessedValue,null);
			AssessedValue oReplaced = mapAssignedAssValues.put(oAssessedCharac.megaUnnamedField(), a);
			if(oReplaced!=null)
				oReplaced.release();

			
			oAssessedCharac.release();
			
		}
		Iterator i2 = sortedCharacteristics.keySet().iterator();
		while(i2.hasNext())
		{
			String oAssessedCaracteristic = (String)i2.next();
			AssessedValue oAssValue = mapAssignedAssValues.remove(oAssessedCaracteristic);
			if(oAssValue!=null)
			{
				oAssValue.setCharacteristic(this.sortedCharacteristics.get(oAssessedCaracteristic));
				arrResult.add(oAssValue);
			}
		}
		for (AssessedValue oDropped : mapAssignedAssValues.values()) {
			oDropped.release();
		}
		
		return arrResult;
	}
	

	/**
	 * Releases the cached rules, answers, characteristics, node objects, attributes and pending
	 * updates, then the metaclass, environment, root, node collection and template; it must be the
	 * last call on the instance.
	 */
	private void releaseCaches() {
		
		for (AssessmentQuotationRule o : this.cQuotationRules.values()) {
			for (MegaObject o2 : o.getMetaTests()) {
				o2.release();
			}
			if(o.getMacro()!=null)
			{
				o.getMacro().release();
			}
			o.getMegaobject().release();
			o.getAnswers().release();
		}
		
		for (MegaObject o : this.cAnswers.values()) {
			o.release();
		}
		
		for (MegaObject o : this.sortedCharacteristics.values()) {
			o.release();
		}
		
		for (NodeInfo o : this.listNodesInfo.values()) {
			if(o.getoAssessedObject()!=null){
				o.getoAssessedObject().release();
			}
		}
		
		for (MegaObject value : mapListMetaAttributes.values()) {
			value.release();
		}
		
		for (ObjectToUpdate object : objectsToUpdate.values()) {
			object.release();
		}
		
		assessmentNodeMetaClass.release();
		currentEnvironment.release();
		root.release();
		sessionValueContexts.release();
		template.release();
	}
	

	/**
	 * Pairs an assessed value with its characteristic; release frees only the assessed value
	 * because sortedCharacteristics owns the characteristic.
	 */
	static class AssessedValue {
		
		private MegaObject megaobj;

		private MegaObject characteristic;

		public AssessedValue(MegaObject megaobj,MegaObject characteristic) {
			setMegaobj(megaobj);
			setCharacteristic(characteristic);

		}

		public void release() {
			this.getMegaobj().release();
			
		}
		
		public MegaObject getMegaobj() {
			return this.megaobj;
		}

		public void setMegaobj(MegaObject megaobj) {
			this.megaobj = megaobj;
		}
		
		public MegaObject getCharacteristic() {
			return this.characteristic;
		}

		public void setCharacteristic(MegaObject characteristic) {
			this.characteristic = characteristic;
		}
	}
	/**
	 * Computes only the nodes linked to the bulletin's signatories, once each even when several
	 * signatories share a node, while the progress range still counts every node of the session.
	 * Unlike computeForAssessment it runs no post macros, no attribute write-back and no cache
	 * release.
	 */
	public void computeForBulletin(MegaObject oBulletin) {
		this.sessionValueContexts = this.session.getCollection("~CYdAa83EEjse[Assessment.Assessment Node]");
		this.assessValueNumber = getAssessedValueNumber();
		this.indexProgessValueComputation = 1;
		initProgressReport("", assessValueNumber);
		
		MegaCollection cAssessmentSignatories = oBulletin.getCollection("~(1Ky18LeEPQP[Assessment Bulletin.Assessment Signatory]");
		HashSet<String> hashProcessedNodes = new HashSet<String>();
		for (Iterator iterator = cAssessmentSignatories.iterator(); iterator
				.hasNext();) {
			MegaObject oSignatory = (MegaObject) iterator.next();
			
			MegaCollection cSignatoryAM = oSignatory.getCollection("~dt2urS(dEXMQ[Assessment Signatory.Assessment Node]");
			for (Iterator iterator2 = cSignatoryAM.iterator(); iterator2.hasNext();) {
				MegaObject oAM = (MegaObject) iterator2.next();
				
				if(hashProcessedNodes.contains(oAM.megaUnnamedField())==false)
				{
					computeForNode(oAM);
					hashProcessedNodes.add(oAM.megaUnnamedField());
				}
				
				oAM.release();
			}
			cSignatoryAM.release();
			
			oSignatory.release();
		}
		cAssessmentSignatories.release();
	}

	/**
	 * Loads the three status texts using the environment's resources, then releases the resources'
	 * base object.
	 */
	private void initCodeTemplates()
	{
		MegaResources resources = this.currentEnvironment.resources();
		this.CT_ComputingAssessedValues = Utilities.getCodeTemplate("~SUvmshiVFzbL[Computing Deployment values]", root, resources);
		this.CT_InitializeValues = Utilities.getCodeTemplate("~8JowjjkvKPVC[Initialize Values ...]", root, resources);
		this.CT_updatingMetaAttributes = Utilities.getCodeTemplate("~9)5LoUtvKLQ3[Updating MetaAttribute]", root, resources);
		resources.basedObj.release();
	}
	private void setProgressReport(String strStatut)
	{
		oControl.setGauge(gauge);
		oControl.status(strStatut);
		gauge++;
	}
	
	/**
	 * Sets the gauge range to 1..nRange and restarts the gauge at 1.
	 */
	private void initProgressReport(String txtText, int nRange)
	{
		gauge = 1;
		oControl.text(txtText);
		oControl.setRange(1, nRange);
	}
	
	/**
	 * Uses a cached result keyed by test id plus node id, then by test id plus type id. Otherwise
	 * the test runs on the node when its tested MetaClass is the Assessment Node class, or on the
	 * type when the type is of that MetaClass, and the result is cached. A test without a tested
	 * MetaClass, or matching neither object, passes and is not cached.
	 */
	private boolean isMetaTestValid(MegaObject oTest, MegaObject oContext, MegaObject oAssessedType)
	{
		String strTestID=oTest.megaUnnamedField();
		String strContextID = oContext.megaUnnamedField();
		String strAssTypeID = oAssessedType.megaUnnamedField();
		
		if(executedMetaTests.containsKey(strTestID+strContextID)){
			if(!executedMetaTests.get(strTestID+strContextID)) return false;
			else return true;
		}
		else if(executedMetaTests.containsKey(strTestID+strAssTypeID)){
			if(!executedMetaTests.get(strTestID+strAssTypeID)) return false;
			else return true;
		}
		
		String strToEvaluateClassID = null;
		MegaObject oToEvaluateClass = Utilities.getFirstElement(oTest, "~BhtscCbN(GL3[Tested MetaClass]");
		if(oToEvaluateClass.exists())
		{
			String strCode ="ApplyTest("+oTest.megaField()+")"; 
			Boolean blTest = null;
		
			MegaObject oToEvaluate = null;
			if(oToEvaluateClass.sameID(this.assessmentNodeMetaClass.getID()))
			{
				oToEvaluate = oContext;
			}
			else if(Utilities.isTypeOf(oAssessedType, oToEvaluateClass.megaField(), root))
			{
				oToEvaluate = oAssessedType;
			}
			if(oToEvaluate!=null)
			{
				blTest = (Boolean) oToEvaluate.callFunction("ConditionEvaluate", new Object[]{strCode});
				executedMetaTests.put(strTestID+oToEvaluate.megaUnnamedField(), blTest);
				if(blTest==false)
				{
					oToEvaluateClass.release();
					return false;
				}
			}
		}
		oToEvaluateClass.release();
		
		return true;
	}
	
	/**
	 * All tests must pass, checked in list order and stopping at the first failure; an empty list
	 * passes.
	 */
	private boolean isMetaTestsValid(ArrayList<MegaObject> arrMetaTests, MegaObject oContext, MegaObject oAssessedType)
	{
		for (Iterator i = arrMetaTests.iterator(); i.hasNext();) {
			MegaObject oTest = (MegaObject) i.next();
			if(!isMetaTestValid(oTest, oContext, oAssessedType))
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Same check over a collection, releasing each test object once it has been evaluated.
	 */
	private boolean isMetaTestsValid(MegaCollection cMetaTests, MegaObject oContext, MegaObject oAssessedType)
	{
		for (Iterator i = cMetaTests.iterator(); i.hasNext();) {
			MegaObject oTest = (MegaObject) i.next();
			if(!isMetaTestValid(oTest, oContext, oAssessedType))
			{
				oTest.release();
				return false;
			}
			oTest.release();
		}
		return true;
	}
	
	/**
	 * For each questionnaire element, a Question contributes its answers and their initial values,
	 * and a Question Group contributes its answers through getAnswersFromQuestionGroup. The answer
	 * objects are kept in cAnswers until releaseCaches, and nothing is loaded without a
	 * questionnaire template.
	 */
	private void loadAnswers()
	{
		
		if(this.questionnaireTemplate!=null)
		{
			MegaObject
				oQuestionnaireTemplateQuestionnaireElement = null,
				oQuet = null;

			MegaCollection cQuestionaireElements = this.questionnaireTemplate.getCollection("~r)JjTOh1FzcQ[Questionnaire Template.Questionnaire Element]");

			for (Iterator i1 = cQuestionaireElements.iterator(); i1.hasNext();) {
				oQuestionnaireTemplateQuestionnaireElement = (MegaObject) i1.next();

				oQuet = oQuestionnaireTemplateQuestionnaireElement.getType(Statics.MC_Question);

				if(oQuet.exists())
				{
					MegaCollection cAnswers = oQuet.getCollection("~SWigfdxNE1mM[Question.Answer]");
					for (Iterator iterator = cAnswers.iterator(); iterator.hasNext();) {
						MegaObject oQuestionAnswer = (MegaObject) iterator.next();
						
						String strID = oQuestionAnswer.megaUnnamedField();
						String strValue = oQuet.getProp(strID);
						if(!strValue.equals("") && !this.mapInitialValues.containsKey(strID))
						{
							this.mapInitialValues.put(strID, strValue);
						}
						
						this.cAnswers.put(strID, oQuestionAnswer);
					}
					cAnswers.release();
				}
				else
				{
					MegaObject oQuestionGroup = oQuestionnaireTemplateQuestionnaireElement.getType(Statics.MC_QuestionGroup);
					if(oQuestionGroup.exists())
					{
						MegaCollection cAnswers = getAnswersFromQuestionGroup(oQuestionGroup);
						for (Iterator iterator = cAnswers.iterator(); iterator.hasNext();) {
							MegaObject oQuestionAnswer = (MegaObject) iterator.next();
							String strID = oQuestionAnswer.megaUnnamedField();
							this.cAnswers.put(strID, oQuestionAnswer);
						}
						cAnswers.release();
					}
					oQuestionGroup.release();
				}
				oQuet.release();
				oQuestionnaireTemplateQuestionnaireElement.release();
			}

			cQuestionaireElements.release();
		}
	}
}
