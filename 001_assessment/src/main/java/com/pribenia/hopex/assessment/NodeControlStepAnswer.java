package com.pribenia.hopex.assessment;

import com.pribenia.hopex.assessment.utilities.Statics;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;

import java.util.Iterator;

/**
 * Gathers the answers that apply to an assessable object from the question groups of a scoring
 * rule.
 */
public class NodeControlStepAnswer {

	/**
	 * Collects the answers of the question groups matching the assessable
	 * object, according to the scoring rule passed in parameter
	 * 
	 * @param oScoringRule
	 *            the executed scoring rule
	 * @param oDefinedAssessmentInstrument
	 *            the assessable object executed by the scenario
	 * @param oAssessable
	 *            the object on which the instrument meta tests are evaluated
	 * @param bMetaclassOnly
	 *            true to skip the checks on the assessable object
	 * @return a collection containing the answers of the matching question
	 *         groups
	 */
	public MegaCollection getAllAnswers(MegaObject oScoringRule, MegaObject oDefinedAssessmentInstrument,
			MegaObject oAssessable, boolean bMetaclassOnly) {

		// 1 - creation de la Collection resultat
		MegaCollection colAllAnswers = oScoringRule.getRoot().getSelection("");

		// 2 - boucle sur les groupes de question
		for (Iterator i = oScoringRule.getCollection("~jxnKQrrHHXH5[Scoring Rule.Question Group]").iterator(); i
				.hasNext();) {
			MegaObject oQuestionGroup = (MegaObject) i.next();

			// 2a - verification que le groupe de question s'applique a l'objet evalue
			if (!isGroupValidForAssObject( oQuestionGroup, oDefinedAssessmentInstrument, bMetaclassOnly))
				continue;

			// 2b - recuperation du groupe de question liee au metamodel
			MegaObject oQuestionGroupFromMetaClass = getQuestionGroupFromMetaClass( oAssessable, oDefinedAssessmentInstrument, oQuestionGroup,
					bMetaclassOnly);
			// A null result means no matching group, and nothing is added.
			if (oQuestionGroupFromMetaClass != null)
				colAllAnswers.insert(getAnswersFromQuestionGroup(oQuestionGroupFromMetaClass));

			// In metaclass-only mode, the assessable object's own specific question groups are
			// never consulted.
			if (!bMetaclassOnly) {
				// 2c - recuperation du groupe de question liee a l'objet evalue
				MegaObject oQuestionGroupFromAssObject = getQuestionGroupFromAssObject( oAssessable, oDefinedAssessmentInstrument,
						oQuestionGroup);
				if (oQuestionGroupFromAssObject != null)
					colAllAnswers.insert(getAnswersFromQuestionGroup(oQuestionGroupFromAssObject));
			}

			// Only the first question group that passes the check is used. Answers from the
			// metaclass group are inserted before those from the specific group.
			break;
		}

		return colAllAnswers;
	}

	/**
	 * Checks that the question group applies to the metaclass or the type of
	 * the assessable object
	 * 
	 * @param a_oDefinedAssessmentInstrument
	 * @param a_oAssessable
	 * @param a_bMetaclassOnly
	 * @return
	 */
	private boolean isGroupValidForAssObject( MegaObject a_oDefinedAssessmentInstrument, MegaObject a_oAssessable, boolean a_bMetaclassOnly) {
		// definitions
		MegaObject oAssessableMetaclass = null;
		MegaCollection colMetaclassOnly = null;
		MegaCollection colAssessableOnly = null;
		// init
		if (a_bMetaclassOnly)
			return true;

		// The group passes if the instrument lists the object's metaclass, or lists its type among
		// the assessable objects. Metaclass-only mode skips this check.
		oAssessableMetaclass = a_oAssessable.getClassObject();
		colMetaclassOnly = a_oDefinedAssessmentInstrument.getCollection("~VRrF7N9UEvjI[Assessment Instrument.MetaClass]");
		colAssessableOnly = a_oDefinedAssessmentInstrument.getCollection("~0QrFyI9UEjeI[Assessment Instrument.Assessable Object]");

		if ((colMetaclassOnly.get(oAssessableMetaclass).exists())
				|| colAssessableOnly.get(a_oAssessable.getType()).exists()) {
			// ok
		} else {
			colMetaclassOnly.release();
			colAssessableOnly.release();
			oAssessableMetaclass.release();
			return false;
		}

		// otherwise
		return true;
	}

	/**
	 * Finds the question group referencing the metaclass of the assessable
	 * object among the instruments sharing the motivation of the question group
	 * 
	 * @param a_oDefinedAssessmentInstrument
	 * @param a_oAssessable
	 * @param a_oMetaclassQuestionGroup
	 * @param a_bMetaclassOnly
	 * @return
	 */
	private MegaObject getQuestionGroupFromMetaClass(MegaObject a_oDefinedAssessmentInstrument, MegaObject a_oAssessable,
			MegaObject a_oMetaclassQuestionGroup, boolean a_bMetaclassOnly) {
		// definitions
		MegaCollection colMotivations = a_oMetaclassQuestionGroup.getCollection("~3OrFAG8UE9DI[Assessment Instrument.Questionning Motive]");
		MegaObject oMotivatedInstrument = null;
		// Only the first motivation of the group is followed.
		MegaObject oMotivation = colMotivations.get(1);

		if (oMotivation.exists()) {
			MegaCollection colMotivatedInstruments = oMotivation.getCollection("~4OrFAG8UEDDI[Questioning Motive.Motivated Assessment Instrument]");
			
			for (Iterator i = colMotivatedInstruments.iterator(); i.hasNext();) {
				oMotivatedInstrument = (MegaObject) i.next();

				// recuperation du group de question type dans le metamodel
				MegaObject oMotivationQuestionGroup = oMotivatedInstrument.getType(Statics.MC_QuestionGroup);
				// Skips instruments with no question group type, and the group being matched
				// itself.
				if (!oMotivationQuestionGroup.exists() || a_oMetaclassQuestionGroup.sameID(oMotivationQuestionGroup.getID()))
					continue;
				//Recherche de la meta classe référencée
				MegaObject oMC = oMotivationQuestionGroup.getCollection("~wVgyxboHHThR[Question Group.Referenced MetaClass]").get(1);

				//Si la metaclasse existe
				if (oMC.exists())
					//On vérifie que la metaclasse est exactement celle de l'assessable 
					if (oMC.sameID(a_oAssessable.getClassID()))
						//on teste si les metatests sont valides
						if (isMetaTestsValid(oMotivationQuestionGroup.getCollection("~eIq5OB2PHrO4[Question Group.MetaTest]"), a_oDefinedAssessmentInstrument,
								a_oAssessable))
							return oMotivationQuestionGroup;
			}

		}
		// Reached when there is no motivation or no match.
		return null;
	}

	/**
	 * Every applicable metatest must pass, so an empty collection is valid. A metatest whose
	 * tested metaclass is missing, or matches neither object, is ignored.
	 */
	private boolean isMetaTestsValid(MegaCollection a_colMetaTests, MegaObject a_oDefinedAssessmentInstrument, MegaObject a_oAssessable) {
		for (Iterator iMetaTest=a_colMetaTests.iterator(); iMetaTest.hasNext();){
			MegaObject oMetaTest = (MegaObject)iMetaTest.next();
			
			MegaObject oTestedMetaClass = oMetaTest.getCollection("~BhtscCbN(GL3[Tested MetaClass]").get(1);
			// Verifie que la metaclasse sur laquel s'appui le metatest existe
			if (oTestedMetaClass.exists()){
				
				// Verifie si l'instrument ou l'assessable est de la meme metaclasse 
				// qu'il y a dan le metatest verifie l'eventuelle relation d'heritage
				// puis verifie le metatest
				MegaObject oMetaObject = null;
				String sInheritedMetaclassId = "";
				// For example, a metatest with field F is evaluated as the condition
				// "ApplyTest(F)".
				String sTestExpression = "ApplyTest("+ oMetaTest.megaField() +")";
				
				// verifie dans l'instrument 
				if (Node.IsFromType(a_oDefinedAssessmentInstrument, oTestedMetaClass.megaField())) {
					oMetaObject = a_oDefinedAssessmentInstrument; 
				}
				// verifie dans l'assessable
				else if((Boolean)a_oAssessable.getType(null).getTypeObject().invokeFunction("IsSubClassOf", new Object[] { oTestedMetaClass.megaField() })){
						oMetaObject = a_oAssessable;
				}

				if ((oMetaObject != null) && !(Boolean)oMetaObject.callFunction("ConditionEvaluate", new Object[]{sTestExpression})) {
					a_colMetaTests.release();
					return false;
				}
			}
			
		}	
		a_colMetaTests.release();
		return true;
	}

	/**
	 * Finds the specific question group of the assessable object having the
	 * same motivations as the question group and valid meta tests
	 * 
	 * @param a_oDefinedAssessmentInstrument
	 * @param a_oAssessable
	 * @param a_oMetaclassQuestionGroup
	 * @return
	 */
	private MegaObject getQuestionGroupFromAssObject(MegaObject a_oDefinedAssessmentInstrument, MegaObject a_oAssessable,
			MegaObject a_oMetaclassQuestionGroup) {
		// definitions
		MegaCollection colQuestionGrpSpecific = a_oAssessable.getCollection("~YUgykboHHncR[Assessable Object.Question Group Specific]");
		MegaObject oQuestionGroupSpecific = null;

		// Returns the first specific group that has the same motivations and whose metatests pass.
		for (Iterator itQuesGrpSpec = colQuestionGrpSpecific.iterator(); itQuesGrpSpec.hasNext();) {
			oQuestionGroupSpecific = (MegaObject) itQuesGrpSpec.next();
			//verification du metatest
			if (hasSameMotivations(oQuestionGroupSpecific, a_oMetaclassQuestionGroup ) && isMetaTestsValid(oQuestionGroupSpecific.getCollection("~eIq5OB2PHrO4[Question Group.MetaTest]"), a_oDefinedAssessmentInstrument, a_oAssessable))
				return oQuestionGroupSpecific;
		}
		return null;
	}

	/**
	 * The check is one-directional: every motivation of o1 must also be in o2. For example, {A}
	 * against {A,B} is true, while {A,B} against {A} is false. An empty o1 is always true.
	 */
	private boolean hasSameMotivations(MegaObject o1, MegaObject o2) {
		MegaCollection colMotivations1 = o1.getCollection("~3OrFAG8UE9DI[Assessment Instrument.Questionning Motive]");
		MegaCollection colMotivations2 = o2.getCollection("~3OrFAG8UE9DI[Assessment Instrument.Questionning Motive]");

		// if both collections are empty
		if (colMotivations1.size()==0 && colMotivations2.size()==0) {
			colMotivations1.release();
			colMotivations2.release();
			return true;
		}

		// verification que chaque motivation du premier se retrouve dans le second
		MegaObject oMotivationQuestionGroup = null;
		for (Iterator itMotivations1 = colMotivations1.iterator(); itMotivations1.hasNext();) {
			oMotivationQuestionGroup = (MegaObject) itMotivations1.next();

			if (!colMotivations2.get(oMotivationQuestionGroup).exists()) {
				oMotivationQuestionGroup.release();
				colMotivations1.release();
				colMotivations2.release();
				return false;
			}
			oMotivationQuestionGroup.release();
		}
		
		colMotivations1.release();
		colMotivations2.release();
		return true;
	}

	/**
	 * Collects the answers of all the questions of a question group
	 * 
	 * @param a_oQuestionGroup
	 * @return
	 */
	private MegaCollection getAnswersFromQuestionGroup(MegaObject a_oQuestionGroup) {
		// definitions
		MegaCollection colQuestionItemAnswers = a_oQuestionGroup.getRoot().getSelection("");
		// Builds the union of the answers to every question in the group. Each question is
		// released after its answers have been inserted.
		MegaCollection colQuestions = a_oQuestionGroup.getCollection("~OYigscxNE1hM[Question Group.Question]");

		for (Iterator i = colQuestions.iterator(); i.hasNext();) {
			MegaObject oQuestion = (MegaObject) i.next();

			colQuestionItemAnswers.insert(oQuestion.getCollection("~SWigfdxNE1mM[Question.Answer]"));
			oQuestion.release();
		}
		colQuestions.release();
		return colQuestionItemAnswers;
	}
	
}
