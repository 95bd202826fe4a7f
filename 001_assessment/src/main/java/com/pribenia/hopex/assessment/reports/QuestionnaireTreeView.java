/*
 * Builds a tree-view report of the questionnaire questions that apply to each filling metaclass of
 * an assessment. getReportContent takes the assessment from the parameters, prefers its linked
 * assessment type when one exists, and otherwise reads the assessment itself. Both paths collect
 * metaclasses with getListMetaClasses and walk the questionnaire with fillQuestionnaire. Rows go
 * into the shared questionDimension field, which getReportContent recreates before any helper
 * runs, and each row's level sets its depth in the tree. An answer and its parent rows appear only
 * when characteristicOK accepts that answer for the current metaclass.
 */
package com.pribenia.hopex.assessment.reports;

import com.pribenia.modeling.analysis.AnalysisParameter;
import com.pribenia.modeling.analysis.AnalysisReport;
import com.pribenia.modeling.analysis.content.Dataset;
import com.pribenia.modeling.analysis.content.Dimension;
import com.pribenia.modeling.analysis.content.MegaObjectProperty;
import com.pribenia.modeling.analysis.content.ReportContent;
import com.pribenia.modeling.analysis.content.Text;
import com.pribenia.modeling.analysis.content.View;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QuestionnaireTreeView implements AnalysisReport {

	/**
	 * Repository identifiers passed to getType, getCollection and getProp to reach metaclasses,
	 * association ends and attributes of the assessment model.
	 */
	public static String MC_UniqueAnswer = "~vcb3wscFF5KN[Unique Answer]";
	public static String MC_MultipleAnswer = "~Ub8xiP)BFThK[Multiple Answer]";
	public static final String MAE_PossibleAnswerValue = "~4ordulg5G5rB[Unique Answer.Possible Answer Value]";

	public static String AggregationReduction = "~p0Gb5)fDEXcJ[Aggregation Reduction]";
	public static String AggregationSubstitution = "~tawhkInhDvzG[Aggregation Substitution]";

	public static String QuestionGroup = "~OZigAbxNErLM[Question Group]";
	public static String Question = "~aWigJbxNE1QM[Question]";

	public static final String MAE_Questionnaire = "~ZhR7z7ZUJrE9[Questionnaire Template of Session]";

	public static final String MAE_AggregationSchema = "~R3sOy8dDEPAG[Assessment.Aggregation Schema]";
	public static final String MAE_AggregationStep = "~BbwhBMnhDD1H[Aggregation Schema.Aggregation]";
	public static final String MAE_ReducedMetaClass = "~e2GbO0gDEbeJ[Aggregation Reduction.Reduced MetaClass]";
	public static final String MAE_ReducingMetaClass = "~uL51(tTQEDcA[Aggregation Reduction.Reducing MetaClass]";
	public static final String MAE_SubstitutingMetaAssociationEnd = "~abwhhSnhDf8H[Aggregation Substitution.Substituting MetaAssociationEnd]";
	public static final String MAE_Query2 = "~HcwhtSnhDjAH[Aggregation Substitution.Query]";
	public static final String MAE_AggregatingCharacteristic = "~kIsY04FLE9aw[Aggregation Rule.Aggregating Characteristic]";
	public static final String MAE_AggregatedCharacteristic = "~vGsY13FLErWw[Aggregation Rule.Aggregated Characteristic]";
	public static final String MAE_AggregationRule = "~5b9hqogCE5zJ[Aggregation.Aggregation Rule]";
	public static final String MAE_MetaOppositeClass = "~i0000000C020[MetaAssociationEnd.MetaOppositeClass]";
	public static final String MAE_MetaClass = "~j0000000C420[MetaAssociationEnd.MetaClass]";
	public static final String MAE_MetaClassSource = "~gg(UcqNJxe10[Query.MetaClass Source]";
	public static final String MAE_AssessmentDeploymentCollection = "~Br)68s1mDDZJ[Assessment.Assessment Deployment Collection]";
	public static final String MAE_AssessmentDeploymentCollectionForType = "~gt)69r1mD5XJ[Assessment Type.Assessment Deployment Collection]";
	public static final String MAE_AggregationSchemaForAssessmentType = "~IbwhDPnhDT5H[Assessment Type.Aggregation Schema]";

	public static final String MAE_AssessmentDeploymentPopulatingQuery = "~UEVeeBwxDX0F[Assessment Deployment Collection.Assessment Deployment Populating Query]";
	public static final String MAE_AssessmentDeploymentFilteringQuery = "~VEVe7UwxDL6F[Assessment Deployment Collection.Assessment Deployment Filtering Query]";

	public static final String MAE_GenericObject = "~aEVeOrwxD9PF[Assessment Deployment Collection.Generic Object]";
	public static final String MAE_Query = "~uCVefAwxD9(E[Assessment Deployment Query.Query]";
	public static final String MAE_AssessmentType = "~EawhJUnhDnCH[Assessment.Assessment Type]";

	public static final String MAE_AssessedCharacteristic_Type = "~cHsYI1FLEfQw[Assessment Type.Assessed Characteristic]";
	public static final String MAE_Questionnaire_Type = "~xZHPmeNdE9wH[Assessment Type.Questionnaire]";
	public static final String MAE_QuestionnaireElement = "~r)JjTOh1FzcQ[Assessment Questionnaire.Questionnaire Element]";
	public static final String MAE_Question = "~OYigscxNE1hM[Question Group.Question]";
	public static final String MAE_Answer = "~SWigfdxNE1mM[Question.Answer]";
	public static final String MAE_AssessedCharacteristic = "~2WHPGIOdErJI[Assessment Quotation Rule.Assessed Characteristic]";
	public static final String MAE_AssessmentQuotationRule = "~GXHP(IOdErLI[Answer.Assessment Quotation Rule]";
	public static final String MAE_CharacterizedMetaClass = "~SGsYf0FLEbOw[Assessed Characteristic.Characterized MetaClass]";
	public static final String MAE_AssessedCharacteristicForAssessment = "~OIsYZ1FLEjSw[Assessment.Assessed Characteristic]";
	public static final String MAE_MetaClassTarget = "~MIXaICfyhqI0[Query.MetaClass Target]";

	public static final String MA_IsValuedObject = "~qz4C))m(DD5J[X]";
	public static final String MA_IsAssessor = "~GVq2fZU(DDCf[X]";
	public static final String MA_IsValueContext = "~Jq)6r73mDbtJ[X]";

	public static final String CT_NODATA = "~LshNx7Mw6zE0[No Data To Display]";

	/**
	 * Row dimension written by the fill helpers. It is replaced at the start of every
	 * getReportContent call, so calling a helper before that writes into the previous report's
	 * dimension, or fails on null on a first call.
	 */
	Dimension questionDimension;

	public ReportContent getReportContent(MegaRoot megaRoot, Map<String, List<AnalysisParameter>> params, Object customParams) {
		ReportContent content = new ReportContent("");
		// Dataset
		Dataset data = new Dataset("");
		// Lines dimension
		questionDimension = new Dimension("");
		Dimension answerDimension = new Dimension("");

		MegaObject assessment = getAssessment(params);
		if (assessment == null) {
			content.addText(new Text(CT_NODATA, true));
			return content;
		}

		// Only the first linked assessment type is read. When none is linked, the returned object
		// does not exist, and the assessment's own deployment collections, questionnaire and
		// characteristics are used instead.
		MegaObject assessmentType = (assessment.getCollection(MAE_AssessmentType, new Object[0])).get(1);
		if (assessmentType.exists()) 
			fillDimForAssessType(assessmentType);
		else
			fillDimForAssess(assessment);

		// The dataset holds a single empty text cell at 1,1; the visible rows come from the
		// question dimension drawn by the tree renderer.
		data.addItem(new Text("", false), "1,1");
		data.addDimension(questionDimension);
		data.addDimension(answerDimension);

		View oView = new View(content.addDataset(data));
		oView.addRenderer("~IFgdENQqBnl1[tree]");
		content.addView(oView);
		// Checked after the view is added, so an assessment whose questionnaire yields no rows
		// gets the view followed by the no-data text.
		if (questionDimension.getItemCount() == 0) content.addText(new Text(CT_NODATA, true));
		return content;
	}

	/**
	 * Reads metaclasses, the first questionnaire and the assessed characteristics directly from
	 * the assessment; without a questionnaire no rows are added.
	 */
	private void fillDimForAssess(MegaObject assessment) {
		MegaCollection listMetaClasses = (getListMetaClasses(assessment, MAE_AssessmentDeploymentCollection)) ;
		MegaObject questionnaire =  (assessment.getCollection(MAE_Questionnaire, new Object[0])).get(1);

		MegaCollection listAssessedCharacteristics = (assessment.getCollection("~OIsYZ1FLEjSw[Assessed Characteristic]", new Object[0]));

		if (questionnaire.exists()) fillQuestionnaire(listMetaClasses, questionnaire, listAssessedCharacteristics);
	}
	
	/**
	 * Mirrors fillDimForAssess but follows the assessment type's own ends for deployment
	 * collections, questionnaire and assessed characteristics.
	 */
	private void fillDimForAssessType(MegaObject assessmentType) {
		MegaCollection listMetaClasses = (getListMetaClasses(assessmentType, MAE_AssessmentDeploymentCollectionForType)) ;
		MegaObject questionnaire =  (assessmentType.getCollection(MAE_Questionnaire_Type, new Object[0])).get(1);

		MegaCollection listAssessedCharacteristics = (assessmentType.getCollection(MAE_AssessedCharacteristic_Type, new Object[0]));

		if (questionnaire.exists()) fillQuestionnaire(listMetaClasses, questionnaire, listAssessedCharacteristics);
	}

	/**
	 * For every metaclass, writes a level 1 row, then the questionnaire's elements beneath it, so
	 * each element can repeat under every metaclass. Grouped questions start at level 2: group 2,
	 * question 3, answer 4, possible value 5. Ungrouped ones start at level 1: question 2, answer
	 * 3, possible value 4. Example: metaclass A and group G, with Q1 whose answers all fail and Q2
	 * whose answer R passes with values v1 and v2, give A(1), G(2), Q2(3), R(4), v1(5), v2(5).
	 */
	private void fillQuestionnaire(MegaCollection listMetaClasses, MegaObject questionnaire, MegaCollection listAssessedCharacteristics) {
		int level = 1;

		MegaCollection listQuestionnaireElement = questionnaire.getCollection(MAE_QuestionnaireElement, new Object[0]);


		Iterator<MegaObject> itListMetaClasses = listMetaClasses.iterator();
		while(itListMetaClasses.hasNext()) {

			MegaObject metaClass = itListMetaClasses.next();
			questionDimension.addItem(new MegaObjectProperty(metaClass.megaField(), "~Z20000000D60[Short Name]"), level);

			// A fresh iterator over the same element collection is taken for each metaclass.
			Iterator<MegaObject> itListQuestionnaireElement = listQuestionnaireElement.iterator();
			while(itListQuestionnaireElement.hasNext()) {

				MegaObject questionnaireElement = itListQuestionnaireElement.next();

				// QuestionGroup
				if (questionnaireElement.getType(QuestionGroup).exists()) {
					MegaObject questionGroup = questionnaireElement.getType(QuestionGroup);

					MegaCollection listQuestions = questionGroup.getCollection(MAE_Question, new Object[0]);

					Iterator<MegaObject> itListQuestions = listQuestions.iterator();
					MegaObject groupToAdd = questionGroup;
					while(itListQuestions.hasNext()) {

						MegaObject question = itListQuestions.next();

						// fill with answers
						int countBefore = questionDimension.getItemCount();
						fillQuestionsDim(listAssessedCharacteristics, metaClass, question, 2, groupToAdd);
						// The group row is written together with the first question that adds
						// rows. Comparing item counts detects this, and later questions then get
						// null, so the group appears once. In the example Q1 adds nothing, so G is
						// still passed with Q2.
						if (questionDimension.getItemCount() > countBefore) groupToAdd = null;
					}

				} else if (questionnaireElement.getType(Question).exists()) { // Question
					MegaObject question = questionnaireElement.getType(Question);

					// fill with answers
					fillQuestionsDim(listAssessedCharacteristics, metaClass, question, 1, null);
				}
			}
		}
	}
	
	/**
	 * Group and question rows are added only when one of the question's answers passes
	 * characteristicOK. addedGroup is local to this call; the caller passes the group only until
	 * its row has been added.
	 */
	private void fillQuestionsDim(MegaCollection listAssessedCharacteristics, MegaObject metaClass, MegaObject question, int level, MegaObject questionGroup) {

		// These flags put the group and question rows ahead of the first accepted answer and keep
		// them from repeating, since the tree depends on parents preceding children in insertion
		// order.
		boolean addedGroup = false;
		boolean addedQuestion = false;

		MegaCollection listAnswers = (question.getCollection(MAE_Answer, new Object[0]));

		Iterator<MegaObject> itListAnswers = listAnswers.iterator();
		while(itListAnswers.hasNext()) {
			MegaObject answer = itListAnswers.next();

			if(characteristicOK(answer, metaClass, listAssessedCharacteristics)) {
				
				if (questionGroup != null && !addedGroup) {
					addedGroup = true;
					questionDimension.addItem(new MegaObjectProperty(questionGroup.megaField(), "~Z20000000D60[Short Name]"), level);
				}
				if (!addedQuestion) {
					addedQuestion = true;
					questionDimension.addItem(new MegaObjectProperty(question.megaField(), "~Z20000000D60[Short Name]"), level + 1);
				}
				questionDimension.addItem(new MegaObjectProperty(answer.megaField(), "~Z20000000D60[Short Name]"), level + 2);				
				// Only unique answers list their possible answer values, each one level below the
				// answer; other answers get just their own row.
				if (answer.getType(MC_UniqueAnswer).exists()) {
					MegaObject uniqueAnswer = answer.getType(MC_UniqueAnswer);
					MegaCollection listPossibleAnwswers = uniqueAnswer.getCollection(MAE_PossibleAnswerValue, new Object[0]);
					Iterator<MegaObject> itListPossibleAnwswers = listPossibleAnwswers.iterator();
					while(itListPossibleAnwswers.hasNext()) {
						MegaObject possibleAnwswer = itListPossibleAnwswers.next();
						questionDimension.addItem(new MegaObjectProperty(possibleAnwswer.megaField(), "~Z20000000D60[Short Name]"), level+3);
				
					}
				}
			}
		}

	}

	/**
	 * tells if all characteristics of the answer's quotation rules are OK; an answer without quotation rule is NOT filled
	 */
	private boolean characteristicOK(MegaObject answer, MegaObject metaClass, MegaCollection listAssessedCharacteristics) {
		MegaCollection listQuotRules = answer.getCollection(MAE_AssessmentQuotationRule,  new Object[0]);

		if(listQuotRules.size() == 0) return false;
		
		Iterator<MegaObject> itListQuotRules = listQuotRules.iterator();

		// Every characteristic of every rule must pass, and the first failure rejects the answer.
		// A rule with no assessed characteristics adds no checks, so an answer whose rules all
		// lack characteristics is accepted.
		while(itListQuotRules.hasNext()) {
			MegaObject quotRule = itListQuotRules.next();
			MegaCollection listAssessedCh = quotRule.getCollection(MAE_AssessedCharacteristic, new Object[0]);
			Iterator<MegaObject> itListAssessedCh = listAssessedCh.iterator();
			while(itListAssessedCh.hasNext()) {
				MegaObject charac = itListAssessedCh.next();

				MegaObject characterizedMetaClass = charac.getCollection(MAE_CharacterizedMetaClass, new Object[0]).get(1);

				// A characteristic passes when its first characterized metaclass exists and either
				// has the ID of the metaclass being filled, or the characteristic itself is in
				// listAssessedCharacteristics. Example: a characteristic characterizing metaclass
				// B is rejected under metaclass A unless it is in that list.
				if( characterizedMetaClass.exists() &&
						( metaClass.sameID(characterizedMetaClass.getID())  || listAssessedCharacteristics.get(charac).exists() ) ) {
				}
				else {
					return false;
				}
			}
		}
		// All characteristics OK
		return true;
	}

	/**
	 * Collects the metaclasses the report fills rows for, each once, from deployment collections
	 * reached through the end passed in assessmentType. Callers here pass
	 * MAE_AssessmentDeploymentCollection or MAE_AssessmentDeploymentCollectionForType. Only
	 * collections whose MA_IsValuedObject property equals "1" count.
	 */
	private MegaCollection getListMetaClasses(MegaObject assessment, String assessmentType) {
		// List of filling meta classes
		MegaRoot megaRoot = assessment.getRoot();
		// Accumulator for the result; each addition below checks the ID first, so a metaclass
		// reached from several collections is added once.
		MegaCollection listMetaClasses = megaRoot.getSelection("", new Object[0]);


		// Assessment Deployment Collection
		MegaCollection listAssessmentDeploymentCollections = assessment.getCollection(assessmentType, new Object[0]);
		Iterator<MegaObject> itListAssessmentDeploymentCollection = listAssessmentDeploymentCollections.iterator();

		while(itListAssessmentDeploymentCollection.hasNext()) {
			MegaObject assessmentDeploymentCollection = itListAssessmentDeploymentCollection.next();

			// Add only filling MetaClass
			if (assessmentDeploymentCollection.getProp(MA_IsValuedObject).equals("1")) {

				// No Populating Query AND no Filtering Query:
				if (((assessmentDeploymentCollection.getCollection(MAE_AssessmentDeploymentPopulatingQuery, new Object[0])).size() == 0) &&  ( (assessmentDeploymentCollection.getCollection(MAE_AssessmentDeploymentFilteringQuery, new Object[0])).size() == 0)) {

					// Add GenericObject
					MegaCollection listGenericObject = assessmentDeploymentCollection.getCollection(MAE_GenericObject, new Object[0]);
					Iterator<MegaObject> itListGenericObject = listGenericObject.iterator();

					while (itListGenericObject.hasNext()) {
						MegaObject genericObject = itListGenericObject.next();

						// Adds the class object of the generic object's type unless one with that
						// ID is already present.
						if(listMetaClasses.get(genericObject.getType().getClassObject().getID()).exists()) {
						} else {		
							listMetaClasses.add(genericObject.getType().getClassObject());
						}
					}		    		
				}
				else if ( ! (((assessmentDeploymentCollection.getCollection(MAE_AssessmentDeploymentPopulatingQuery, new Object[0])).size() <= 0) &&  (assessmentDeploymentCollection.getCollection(MAE_AssessmentDeploymentFilteringQuery, new Object[0])).size() <= 0)) {

					// Add MetaClassTarget of query
					MegaObject populatingQueryCollection = (assessmentDeploymentCollection.getCollection(MAE_AssessmentDeploymentPopulatingQuery, new Object[0])).get(1);
					// Reached when a populating or filtering query is linked. Only the first
					// populating query is followed, so a collection with only a filtering query
					// adds nothing.
					if (populatingQueryCollection.exists()) {				

						MegaObject oQuery = ((populatingQueryCollection.getCollection(MAE_Query, new Object[0]))).get(1);

						// The first MetaClass Target of the query is added when no metaclass with
						// its ID is present yet.
						if (oQuery.exists() && !listMetaClasses.get((oQuery.getCollection(MAE_MetaClassTarget, new Object[0])).get(1).getID()).exists()) {			    			
							listMetaClasses.add((oQuery.getCollection(MAE_MetaClassTarget, new Object[0])).get(1));
						}												
					}		    		   		    	 		    		
				}										
			}
		}
		return listMetaClasses;
	}
	
	/**
	 * Returns the first value found across all parameters, cast to MegaObject, without looking at
	 * the parameter key; map key order decides which value wins when several exist. Parameters
	 * with empty value lists are skipped. Null is returned when no parameter has a value, which
	 * makes getReportContent show only the no-data text.
	 */
	private MegaObject getAssessment(Map<String, List<AnalysisParameter>> params) {
		// gets the parameter assessment
		for (Iterator<String> it = params.keySet().iterator(); it.hasNext();) {
			String param = it.next();
			for (AnalysisParameter p : params.get(param)) {
				Iterator<?> itemsIterator = p.getValues().iterator();
				if (itemsIterator.hasNext()) {
					return (MegaObject) itemsIterator.next();
				}
			}
		}
		return null;
	}
}
