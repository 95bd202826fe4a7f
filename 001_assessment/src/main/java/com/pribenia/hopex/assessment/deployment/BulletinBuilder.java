/*
 * Builds the questionnaire objects of one assessment. buildForAssessment first enters a batch
 * update. It deletes the assessment's existing questionnaires and clears each node's contained
 * properties. It then walks the assessment nodes marked valid and groups each node's first
 * assessor signatory into Questionnaire entries, keyed by person id in group mode or by node id
 * otherwise. createQuestionnaires creates the objects from those entries, runs the post-deployment
 * macros and leaves the batch update, and only then are answers initialized. testNodes is a
 * separate check that sorts the nodes into four problem lists and writes them to a CSV file.
 */
package com.pribenia.hopex.assessment.deployment;

import com.pribenia.hopex.assessment.exceptions.BadAssessmentException;
import com.pribenia.hopex.assessment.utilities.IProgressReport;
import com.pribenia.hopex.assessment.utilities.Utilities;
import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaCurrentEnvironment;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.toolkit.errmngt.ErrorLogFormater;
import com.pribenia.modeling.api.util.MegaInstanceCreator;
import com.pribenia.modeling.api.util.MegaResources;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Builds the questionnaires of an assessment
 *
 */
public class BulletinBuilder {

	/* Static fields */
	private static final String MA_CREATE_QUESTIONNAIRE_BY_ASSESSMENT_NODE = "~dTbxk3VxK1wO[Create Questionnaire by Assessment Node]";
	/**
	 * Assessment Signatory
	 */
	public static String AssessmentSignatory = "~zs2udS(dEnKQ[Assessment Signatory]";
	/**
	 * Assessment Node
	 */
	public static String AssessmentNode = "~)0Gb81(DEL3o[Assessment Node]";
	/**
	 * Passed to getType to resolve the typed object behind a person assignment's assignable
	 * element, both when building questionnaires and in testNodes.
	 */
	private static final String MC_USER = "~T20000000s10";
	public static String MC_Mega_Person_Group = "~130000000640[Mega Person Group]";
	public static String MC_Questionnaire = "~Aihp0mTPETxE[Questionnaire]";

	/**
	 * Value codes compared with getProp results: "A" marks an assessor signatory, and only nodes
	 * whose validity is "V" get questionnaires.
	 */
	public static final String MA_SignatoryType = "~RubAV1ptED6T[X]";
	public static final String MAV_SignatoryType_Assessor = "A";

	public static final String MA_ValidityForAssessment = "~FOfrt0UxFLq2[X]";
	public static final String MAV_ValidityForAssessment_Valid = "V";
	public static final String MAV_ValidityForAssessment_NotValid = "N";

	/**
	 * Link identifiers passed to getCollection to navigate between assessment, node, signatory,
	 * person and assignment objects.
	 */
	public static final String MAE_AssessmentNode = "~dt2urS(dEXMQ[Assessment Signatory.Assessment Node]";
	public static final String MAE_MegaPersonAssignment = "~YEh4ZFbtELXP[Assessment Signatory.Mega Person Assignment]";
	public static final String MAE_MegaPerson = "~V0g69FotEflK[Assessment Signatory.Mega Person]";
	public static final String MAE_AssessmentQuestionnaire = "~z1Ky18LeELQP[Assessment Signatory.Assessment Questionnaire]";

	public static final String MAE_AssessmentParticipant = "~(1Ky18LeEPQP[Questionnaire.Assessment Participant]";
	public static final String MAE_Assessment = "~BYdAa83EEfse[Assessment Node.Assessment]";

	public static final String MAE_Assessment_AssessmentNode = "~CYdAa83EEjse[Assessment.Assessment Node]";
	public static final String MAE_AssessmentSignatory = "~et2urS(dEbMQ[Assessment Node.Assessment Signatory]";
	public static final String MAE_MegaAssignableElement = "~L2000000Ca80[Mega Person Assignment.Mega Assignable Element]";

	/* Fields */
	private final MegaObject assessment;
	/**
	 * Taken from the assessment; buildForAssessment releases it on its success path and on both
	 * error paths.
	 */
	private final MegaRoot root;
	/* contains the assessment nodes of the assessment */
	private final MegaCollection assessmentNodes;
	/* contains the list of assessment nodes with no signatory */
	private MegaCollection nodesWithoutSignatory;
	/* contains the list of assessment nodes with more than one assessor signatory */
	private MegaCollection nodesWitMoreAssessorSignatoryType;
	/* contains the list of assessment nodes with Megaperson group */
	private MegaCollection nodesWithMegaPersonGroupAssessor;
	/* contains the list of assessment nodes with more than one person */
	private MegaCollection nodesWitMorePersonsAsAssessor;
	/* Contains the list of questionnaires to create indexed by person or assessment node ID */
	private final Map<String, Questionnaire> mapQuestionnaires;
	/* Progress report */
	private final IProgressReport oControl;
	/**
	 * Current progress step; setProgressReport shows it and then increments it, and
	 * initProgressReport resets it to 1.
	 */
	private int gauge;

	/**
	 * Localized texts loaded once by initCodeTemplates; they serve as progress messages and as the
	 * CSV section headers.
	 */
	private String CT_CreatingQuestionnaires;
	private String CT_DeletingQuestionnaires;
	private String CT_NodeWithNobuletins;
	private String CT_Signatory;
	private String CT_Person;
	private String CT_Persons;
	private String CT_BuildingQuestionnaires;
	/**
	 * Assigned only at the start of buildForAssessment; it is also the collection the
	 * MegaInstanceCreator adds new questionnaires to.
	 */
	private MegaCollection assessmentQuestionnaires;
	private MegaCurrentEnvironment currentEnvironment;
	/**
	 * Computed once in the constructor; it decides whether questionnaires are keyed by person
	 * (true) or by assessment node (false) and how they are named.
	 */
	private boolean isGroupQuestionnaire;
	/**
	 * Names already used in node mode, so that a repeated name can be told apart by appending
	 * context names.
	 */
	private HashSet<String> listQuestionnairesNames = new HashSet<String>();

	/**
	 * assessmentQuestionnaires is only set by buildForAssessment, so this is meant to run after
	 * that method has started.
	 */
	private void releaseCaches() {
		assessmentNodes.release();
		assessmentQuestionnaires.release();
		currentEnvironment.release();
	}

	/**
	 * Gathers the assessment's nodes sorted by Order, loads the texts and fixes the questionnaire
	 * mode; no database change happens until buildForAssessment.
	 */
	public BulletinBuilder(MegaObject assessment, IProgressReport oControl) {
		// Initialize assessment and root
		this.assessment = assessment;
		root = this.assessment.getRoot();
		currentEnvironment = root.currentEnvironment();

		// Initialize collections : assessmentNode, ...
		assessmentNodes = this.assessment.getCollection(MAE_Assessment_AssessmentNode, new Object[] { "~410000000H00[Order]" });

		// Filled by fillQuestionnairesList during the node walk and read by createQuestionnaires.
		mapQuestionnaires = new HashMap<String, Questionnaire>();

		this.oControl = oControl;
		// Needs root, so it must follow its assignment above.
		initCodeTemplates();
		isGroupQuestionnaire = isGroupQuestionnaire(assessment);
	}

	/**
	 * Updates the status of the progress report
	 * 
	 * @param sMessage
	 *            - message to set
	 */
	private void setProgressReport(String sMessage) {
		// The gauge is shown before it is incremented, so the first status after
		// initProgressReport appears at step 1.
		oControl.setGauge(gauge);
		oControl.status(sMessage);
		gauge++;
	}

	/**
	 * Initializes progress bar
	 * 
	 * @param title
	 *            - Title of the window
	 * @param higherLimit
	 *            - High range
	 */
	private void initProgressReport(String title, int higherLimit) {
		// Range starts at 1, matching the reset gauge; higherLimit is the number of steps the
		// caller expects.
		gauge = 1;
		oControl.text(title);
		oControl.setRange(1, higherLimit);
		oControl.setGauge(gauge);
	}

	/**
	 * Removes every Property contained of every assessment node, then deletes the given
	 * questionnaires one by one, checking for a cancel before each delete.
	 */
	private void deleteAncientBuletins(MegaCollection buletins) {
		int bulletinsCount = buletins.size();
		// With no questionnaires the method returns at once, so node properties are left untouched
		// in that case.
		if (bulletinsCount == 0) {
			return;
		}

		initProgressReport("", bulletinsCount);

		int i = bulletinsCount;
		for (Iterator<MegaObject> iterator = assessmentNodes.iterator(); iterator.hasNext();) {
			MegaObject currentNode = iterator.next();

			// count is read once; each pass fetches the current first element again and removes
			// it, so exactly count removals are done.
			MegaCollection propertiesContained = currentNode.getCollection("~56WHcebpELMF[Property contained]", new Object[] {});
			int count = propertiesContained.size();
			for (; count > 0; count--) {
				Utilities.getFirstElement(currentNode, "~56WHcebpELMF[Property contained]").remove();
			}
			propertiesContained.release();
			currentNode.release();
		}

		while (i > 0) {

			// Cancelling throws BadAssessmentException, which buildForAssessment catches to leave
			// the batch update and report "Canceled".
			if (oControl.isAborted()) {
				oControl.destroy();
				throw new BadAssessmentException("Canceled");
			}

			// Counts down: with 3 questionnaires the messages end in "3/3", "2/3" and then "1/3".
			setProgressReport(CT_DeletingQuestionnaires + i + "/" + bulletinsCount + ".....");
			// Always takes position 1 and relies on each delete shrinking the collection, so the
			// next questionnaire moves to the front.
			MegaObject obj = buletins.get(1);
			obj.delete("NoCheck");
			i--;
			obj.release();
		}
		if (i > 0) {
			System.gc();
		}
	}

	/**
	 * Returns an empty string on success, or the exception message or text on failure. Every path
	 * releases the root and the caches.
	 */
	public String buildForAssessment() {
		String result = "";
		// True while the batch update opened below is still open; createQuestionnaires leaves it
		// itself, so the flag is cleared right after that call.
		boolean inBatchUpdate = true;

		try {

			// transaction starts here
			currentEnvironment.enterBatchUpdate();

			// Existing questionnaires of the assessment; they are deleted below and the new ones
			// are created in this same collection.
			assessmentQuestionnaires = assessment.getCollection("~(ihpOmTPEDzE[Assessment.Assessment Bulletin]", new Object[] {});

			initProgressReport("", assessmentQuestionnaires.size());
			deleteAncientBuletins(assessmentQuestionnaires);

			// One progress step per assessment node, including nodes skipped as invalid.
			initProgressReport(CT_BuildingQuestionnaires, assessmentNodes.size());

			for (Iterator<MegaObject> iterator = assessmentNodes.iterator(); iterator.hasNext();) {
				MegaObject currentNode = iterator.next();

				if (oControl.isAborted()) {
					oControl.destroy();
					throw new BadAssessmentException("Canceled");
				}
				setProgressReport(CT_BuildingQuestionnaires);

				String isNodeValid = currentNode.getProp(MA_ValidityForAssessment);

				// Nodes whose validity is anything other than "V" are skipped, apart from being
				// released.
				if (isNodeValid.equals(MAV_ValidityForAssessment_Valid)) {

					// Retrieve all "Asessment Signatory" linked to the current assessment node
					MegaCollection cAssessmentSignatory = currentNode.getCollection(MAE_AssessmentSignatory, new Object[] {});

					// Find the signatory which has a signatory type "Assessor"
					MegaObject assessorSignatory = null;
					// Stops at the first signatory of type "A". Non-matching signatories are
					// released here, and the matching one is kept and released further down.
					for (Iterator<MegaObject> iterator2 = cAssessmentSignatory.iterator(); iterator2.hasNext();) {
						MegaObject currentSignatory = iterator2.next();
						String signatoryType = currentSignatory.getProp(MA_SignatoryType);

						if (signatoryType.equals(MAV_SignatoryType_Assessor)) {
							assessorSignatory = currentSignatory;
							break;
						}
						currentSignatory.release();
					}
					cAssessmentSignatory.release();

					if (assessorSignatory != null) {

						// If person has a value we get the associated value
						MegaCollection cPersons = assessorSignatory.getCollection(MAE_MegaPerson, new Object[] {});
						// Stores the name of the related object to the assessment
						String nameAssessedObject = "";
						// The short name of the node's assessed object, if any, stays empty
						// otherwise; it is later used as a suffix of the questionnaire name.
						MegaObject assessedObjectAssociatedToNode = Utilities.getFirstElement(currentNode, "~(GsYd9vKEziv[Assessment Node.Assessed Object]");
						if (assessedObjectAssociatedToNode.exists()) {
							nameAssessedObject = assessedObjectAssociatedToNode.getProp("~Z20000000D60[ShortName]");
						}
						assessedObjectAssociatedToNode.release();
						MegaCollection cContext = null;

						// A directly linked person takes precedence; otherwise the signatory's
						// first person assignment is tried.
						if (cPersons.size() > 0) {
							MegaObject person = cPersons.get(1);
							String name = person.getProp("~Z20000000D60[ShortName]");
							String idPerson = "";
							// Key choice: if nodes N1 and N2 both name person P, group mode keys
							// both by P's id and yields one entry holding both signatories and
							// both assessed object names, while node mode yields two entries keyed
							// by the node ids, each with its contexts.
							if (isGroupQuestionnaire) {
								idPerson = person.megaUnnamedField();
							} else {
								cContext = currentNode.getCollection("~tJsYk5vKE9ev[Assessment Node.Assessment Context]", new Object[] {});
								idPerson = currentNode.megaUnnamedField();
							}
							String idAssessorSignatory = assessorSignatory.megaUnnamedField();

							person.release();
							assessorSignatory.release();

							fillQuestionnairesList(name, nameAssessedObject, idPerson, idAssessorSignatory, cContext);
						} else {
							// If the person has no value we get its assignable element type
							MegaCollection cPersonAssignments = assessorSignatory.getCollection(MAE_MegaPersonAssignment, new Object[] {});

							if (cPersonAssignments.size() > 0) {
								MegaObject personAssignment = cPersonAssignments.get(1);
								MegaCollection cAssignableElements = personAssignment.getCollection(MAE_MegaAssignableElement, new Object[] {});

								if (cAssignableElements.size() > 0) {
									MegaObject assignableElement = cAssignableElements.get(1);
									MegaObject elementType = assignableElement.getType(MC_USER);
									if (elementType.exists()) {
										String name = elementType.getProp("~Z20000000D60[ShortName]");
										String idElementType = elementType.megaUnnamedField();
										// In group mode the key stays the resolved element's id;
										// in node mode it is replaced by the node id, as in the
										// direct-person branch.
										if (!isGroupQuestionnaire) {
											cContext = currentNode.getCollection("~tJsYk5vKE9ev[Assessment Node.Assessment Context]", new Object[] {});
											idElementType = currentNode.megaUnnamedField();
										}
										String idAssessorSignatory = assessorSignatory.megaUnnamedField();
										assessorSignatory.release();
										fillQuestionnairesList(name, nameAssessedObject, idElementType, idAssessorSignatory, cContext);
									}
									elementType.release();
									assignableElement.release();
								}
								personAssignment.release();
								cAssignableElements.release();
							}
							cPersonAssignments.release();
						}
						cPersons.release();
					}
				}
				currentNode.release();
			}

			// Creates the questionnaires and closes the batch update, so answers are initialized
			// outside the transaction.
			createQuestionnaires();
			inBatchUpdate = false;

			initializeAnswers();

			// Success path: closes the progress window, then releases the collections, the
			// environment and the root.
			oControl.destroy();
			releaseCaches();
			root.release();
			return result;

		} catch (BadAssessmentException bae) {
			// Leaves the batch update only if the failure happened before createQuestionnaires
			// closed it, which avoids a second leave.
			if (inBatchUpdate)
				currentEnvironment.leaveBatchUpdate();
			String errorStatus = bae.getMessage();
			Utilities.catchBadAssessmentException(root, bae, oControl);
			root.release();
			releaseCaches();
			return errorStatus;
		} catch (Exception e) {
			if (inBatchUpdate)
				currentEnvironment.leaveBatchUpdate();
			String errorStatus = e.toString();
			Utilities.catchException(root, e, oControl);
			root.release();
			releaseCaches();
			return errorStatus;
		}
	}

	/**
	 * Runs the "InitializeAnswers" computation over the whole assessment, once the questionnaires
	 * exist.
	 */
	private void initializeAnswers() {
		AssessedValueComputer assessedValueComputer = new AssessedValueComputer(assessment, oControl, "InitializeAnswers");
		assessedValueComputer.computeForAssessment(assessment);
	}

	/**
	 * Builds one questionnaire per map entry through a MegaInstanceCreator bound to
	 * assessmentQuestionnaires, setting the signatories and short name before each create.
	 */
	private void createQuestionnaires() {

		String assessmentShortName = assessment.getProp("~Z20000000D60[ShortName]");

		MegaInstanceCreator creator = new MegaInstanceCreator(assessmentQuestionnaires);
		creator.mode(3);

		int i = 1;
		int size = mapQuestionnaires.size();
		if (size != 0) {
			initProgressReport(CT_CreatingQuestionnaires, mapQuestionnaires.size());
			for (Iterator<Questionnaire> iterator = mapQuestionnaires.values().iterator(); iterator.hasNext();) {
				Questionnaire quest = iterator.next();
				// With assessment short name "A1", person name "P" and 4 entries, the first
				// message is the creation text followed by " A1-P (1/4)......".
				setProgressReport(CT_CreatingQuestionnaires + " " + assessmentShortName + "-" + quest.getMegapersonName() + " (" + i++ + "/" + size + ")" + "......");

				MegaCollection cContext = quest.getcContexts();
				String questName = "";
				// Group mode names a questionnaire after the person only; node mode appends "-"
				// plus each assessed object name in the set's iteration order, giving for example
				// "P-X".
				if (isGroupQuestionnaire) {
					questName = quest.getMegapersonName();
				} else {
					questName = quest.getMegapersonName();
					for (String assessedObjectName : quest.getAssessedObjectName()) {
						questName += "-" + assessedObjectName;
					}
				}

				ArrayList<String> signatories = quest.getSignatories();
				try {
					// Each signatory id is prefixed with a space, so ids "s1" and "s2" give " s1
					// s2".
					String ids = "";
					for (String string : signatories) {
						ids += " " + string;
					}
					creator.property("~gTMiQCRGIbPM[Assessment - Signatories]", ids);
					// if length name < 257
					if (!isGroupQuestionnaire) {
						// A name already used in node mode gets "-" plus each context's short name
						// appended while the result stays under 257 characters, so "P-X" with
						// contexts C1 and C2 becomes "P-X-C1-C2".
						if (!listQuestionnairesNames.contains(questName)) {
							listQuestionnairesNames.add(questName);
						} else {
							for (Iterator iterator2 = cContext.iterator(); iterator2.hasNext();) {
								MegaObject type = (MegaObject) iterator2.next();
								String tempQuestName = questName + "-" + type.getProp("~Z20000000D60[ShortName]");
								if (tempQuestName.length() < 257) {
									questName = tempQuestName;
								}
								type.release();
							}
						}
					}

					creator.property("~Z20000000D60[ShortName]", questName);

					creator.create();
				} catch (Exception e) {
					Utilities.printError(e.getMessage(), root);
				}
				// Cancel is checked after each creation attempt.
				if (oControl.isAborted()) {
					oControl.destroy();
					throw new BadAssessmentException("Canceled");
				}
				if (cContext != null)
					cContext.release();
			}
		}

		// Execute post macros after the questionnaires generation.
		executePostMacros();
		// Post macros run even when the map is empty. The batch update is left after this release,
		// which is why buildForAssessment clears its flag after this method.
		creator.basedObj.release();
		// transaction ends here
		currentEnvironment.leaveBatchUpdate();
	}

	/**
	 * Finds the questionnaire template used by the assessment and invokes
	 * post_questionnaires_generation on each of its post-deployment macros, in Order, passing the
	 * assessment.
	 */
	private void executePostMacros() {
		MegaObject assessmentType = Utilities.getFirstElement(assessment, "~EawhJUnhDnCH[Assessment.Assessment Type]");
		MegaObject questionnaireTemplate = Utilities.getUsedQuestionnaireTemplate(assessment, assessmentType);
		if (questionnaireTemplate != null) {
			MegaCollection cPostDeployTrt = questionnaireTemplate.getCollection("~f3Fh3cypIrnm[Questionnaire Template.Post Deployment]", new Object[] { "~410000000H00[Order]" });
			for (Iterator<MegaObject> iterator = cPostDeployTrt.iterator(); iterator.hasNext();) {
				MegaObject postTreatment = iterator.next();
				// One progress step per macro; the gauge continues from the creation phase without
				// being reset.
				setProgressReport(Utilities.getCodeTemplate("~eEktiGEsI1KR[Execution of macros post deployment]", root));
				try {
					/** Call post-deployment macro **/
					MegaCOMObject macro = (MegaCOMObject) currentEnvironment.getMacro(postTreatment.megaField());
					// Any exception from loading or calling a macro is swallowed, so the remaining
					// macros still run.
					macro.invokeFunction("post_questionnaires_generation", new Object[] { assessment });
				} catch (Exception e) {
					// do nothing
				}
			}
			questionnaireTemplate.release();
		}
		assessmentType.release();
	}

	/**
	 * @param name
	 *            - name of the person
	 * @param nameAssessedObject
	 *            - name of the related value
	 * @param idPerson
	 *            - key of the questionnaire (person or assessment node id)
	 * @param idAssessorSignatory
	 *            - mega id of the current assessor signatory
	 * @param cContexts
	 *            - contexts of the assessment node
	 */
	private void fillQuestionnairesList(String name, String nameAssessedObject, String idPerson, String idAssessorSignatory, MegaCollection cContexts) {
		// If the questionnaires list does not include the current person
		if (!mapQuestionnaires.containsKey(idPerson)) {
			// New key: the signatory list starts with this signatory, and the contexts of this
			// first node are the ones kept for the entry.
			ArrayList<String> signatories = new ArrayList<String>();
			signatories.add(0, idAssessorSignatory);
			Questionnaire o = new Questionnaire(name, nameAssessedObject, signatories, cContexts);
			mapQuestionnaires.put(idPerson, o);
		} else {
			// Existing key: the signatory and the assessed object name are added only when not
			// already present, and the stored contexts are left unchanged.
			Questionnaire questionnaire = mapQuestionnaires.get(idPerson);
			if (!questionnaire.getSignatories().contains(idAssessorSignatory)) {
				questionnaire.getSignatories().add(idAssessorSignatory);
			}
			if (!questionnaire.getAssessedObjectName().contains(nameAssessedObject)) {
				questionnaire.getAssessedObjectName().add(nameAssessedObject);
			}
		}
	}

	/**
	 * Sorts nodes into four selections: no signatory or no assessor, more than one assessor, a
	 * person group as assignee, and an assignee of type MC_USER differing from the linked person.
	 * The report is then written by createCSV.
	 */
	public void testNodes() {
		nodesWithoutSignatory = root.getSelection("", new Object[] {});
		nodesWitMoreAssessorSignatoryType = root.getSelection("", new Object[] {});
		nodesWithMegaPersonGroupAssessor = root.getSelection("", new Object[] {});
		nodesWitMorePersonsAsAssessor = root.getSelection("", new Object[] {});

		for (Iterator<MegaObject> iterator = assessmentNodes.iterator(); iterator.hasNext();) {
			MegaObject currentNode = iterator.next();
			// Retrieve all "Asessment Signatory" linked to the current assessment node
			MegaCollection signatory = currentNode.getCollection(MAE_AssessmentSignatory, new Object[] {});
			if (signatory.size() == 0) {
				nodesWithoutSignatory.add(currentNode);
				continue;
			}
			// Find the signatory which has a signatory type "Assessor"
			MegaObject assessorSignatory = null;
			// Counts assessor signatories; assessorSignatory ends up as the last one found.
			int counter = 0;
			for (Iterator<MegaObject> iterator2 = signatory.iterator(); iterator2.hasNext();) {
				MegaObject signature = iterator2.next();
				String signatoryType = signature.getProp(MA_SignatoryType);
				if (signatoryType.equals(MAV_SignatoryType_Assessor)) {
					assessorSignatory = signature;
					counter++;
				}
			}
			// A node that has signatories but no assessor is also removed from assessmentNodes,
			// the collection buildForAssessment iterates.
			if (assessorSignatory == null) {
				nodesWithoutSignatory.add(currentNode);
				assessmentNodes.remove(currentNode);
				continue;
			}
			if (counter > 1) {
				nodesWitMoreAssessorSignatoryType.add(currentNode);
				continue;
			}

			MegaCollection persons = assessorSignatory.getCollection(MAE_MegaPerson, new Object[] {});
			// Elements are taken by position 1 without a size check; the exists() calls below
			// decide whether each one is real.
			MegaObject person = persons.get(1);
			MegaCollection personAssignments = assessorSignatory.getCollection(MAE_MegaPersonAssignment, new Object[] {});
			MegaObject assignation = personAssignments.get(1);
			if (assignation.exists()) {
				MegaCollection assignableElements = assignation.getCollection(MAE_MegaAssignableElement, new Object[] {});
				MegaObject assignableElement = assignableElements.get(1);
				if (assignableElement.exists()) {
					// The person group test comes first, so a group assignee is never compared
					// with the linked person.
					MegaObject group = assignableElement.getType(MC_Mega_Person_Group);
					if (group.exists()) {
						nodesWithMegaPersonGroupAssessor.add(currentNode);
						continue;
					} else {
						if (assignableElement.getType(MC_USER).exists()) {
							if (person.exists()) {
								// Listed only when both the linked person and the MC_USER-typed
								// element exist and their ids differ.
								if (!assignableElement.getType(MC_USER).sameID(person.getID())) {
									nodesWitMorePersonsAsAssessor.add(currentNode);
								}
							}
						}
					}
				}
			}
		}
		createCSV();
	}

	/**
	 * Writes nodesWithoutBulletins.csv under the local application data path. Each non-empty list
	 * adds a blank line, its header and numbered rows such as "1;Node A". Each name is also
	 * logged, and the file is then opened with the "?Open" command.
	 */
	private void createCSV() {
		try {
			ErrorLogFormater errLogFormater = new ErrorLogFormater();
			errLogFormater.openSession(root);
			String name = root.currentEnvironment().site().getLocalApplicationDataPath() + "nodesWithoutBulletins.csv";

			PrintStream out = new PrintStream(new FileOutputStream(name));
			if (nodesWithoutSignatory.size() > 0) {
				out.println("");
				out.println(CT_NodeWithNobuletins);
				int count = 1;
				for (Iterator<MegaObject> iterator = nodesWithoutSignatory.iterator(); iterator.hasNext();) {
					MegaObject megaObject = iterator.next();
					out.print("" + count);
					out.print(";");
					out.println(megaObject.getProp("~210000000900[Name]"));
					errLogFormater.logMessage(megaObject.getProp("~210000000900[Name]"));
					count++;
				}
			}
			if (nodesWitMoreAssessorSignatoryType.size() > 0) {
				out.println("");
				out.println(CT_Signatory);
				int count = 1;
				for (Iterator<MegaObject> iterator = nodesWitMoreAssessorSignatoryType.iterator(); iterator.hasNext();) {
					MegaObject megaObject = iterator.next();
					out.print("" + count);
					out.print(";");
					out.println(megaObject.getProp("~210000000900[Name]"));
					errLogFormater.logMessage(megaObject.getProp("~210000000900[Name]"));
					count++;
				}
			}
			if (nodesWithMegaPersonGroupAssessor.size() > 0) {
				out.println("");
				out.println(CT_Person);
				int count = 1;
				for (Iterator<MegaObject> iterator = nodesWithMegaPersonGroupAssessor.iterator(); iterator.hasNext();) {
					MegaObject megaObject = iterator.next();
					out.print("" + count);
					out.print(";");
					out.println(megaObject.getProp("~210000000900[Name]"));
					errLogFormater.logMessage(megaObject.getProp("~210000000900[Name]"));
					count++;
				}
			}
			if (nodesWitMorePersonsAsAssessor.size() > 0) {
				out.println("");
				out.println(CT_Persons);
				int count = 1;
				for (Iterator<MegaObject> iterator = nodesWitMorePersonsAsAssessor.iterator(); iterator.hasNext();) {
					MegaObject megaObject = iterator.next();
					out.print("" + count);
					out.print(";");
					out.println(megaObject.getProp("~210000000900[Name]"));
					errLogFormater.logMessage(megaObject.getProp("~210000000900[Name]"));
					count++;
				}
			}
			out.flush();
			out.close();
			root.currentEnvironment().toolkit().executeCmd(name, "?Open");
			errLogFormater.closeSession();
		} catch (Exception e) {
			// Any failure while writing or opening the report is only printed to standard output.
			System.out.println(e.toString());
		}
	}

	/* Utility class */
	static class Questionnaire {
		/**
		 * Data of one questionnaire to create. The getters return the live set and list, so
		 * fillQuestionnairesList adds to them in place, and the first signatory added stays at
		 * index 0.
		 */
		private String megapersonName;
		private HashSet<String> assessedObjectName;
		private MegaCollection cContexts;

		public MegaCollection getcContexts() {
			return cContexts;
		}

		private ArrayList<String> signatories;

		public HashSet<String> getAssessedObjectName() {
			return assessedObjectName;
		}

		/**
		 * Wraps the single assessed object name in a new set and stores the given signatory list
		 * and contexts as references.
		 */
		public Questionnaire(String megaPersonName, String assessedObjectName, ArrayList<String> signatories, MegaCollection cContexts) {
			this.megapersonName = megaPersonName;
			this.signatories = signatories;
			this.assessedObjectName = new HashSet<String>();
			this.assessedObjectName.add(assessedObjectName);
			this.cContexts = cContexts;
		}

		public String getMegapersonName() {
			return megapersonName;
		}

		public ArrayList<String> getSignatories() {
			return signatories;
		}
	}

	/**
	 * Resolves each text through Utilities.getCodeTemplate with the environment's resources, then
	 * releases the environment and the resources.
	 */
	private void initCodeTemplates() {

		MegaCurrentEnvironment env = root.currentEnvironment();
		MegaResources res = env.resources();

		CT_CreatingQuestionnaires = Utilities.getCodeTemplate("~TTvmtFiVFroJ[Creation Questionnaires]", root, res);
		CT_DeletingQuestionnaires = Utilities.getCodeTemplate("~LZGTiTPMGbv4[Deleting Existant Questionnaires]", root, res);
		CT_NodeWithNobuletins = Utilities.getCodeTemplate("~oSvmvHiVFztJ[without ]", root, res);
		CT_Signatory = Utilities.getCodeTemplate("~TTvmDLiVFLzJ[signatory ]", root, res);
		CT_Person = Utilities.getCodeTemplate("~ASvmiMiVF92K[Person ]", root, res);
		CT_Persons = Utilities.getCodeTemplate("~IUvmdNiVFz6K[persons ]", root, res);
		CT_BuildingQuestionnaires = Utilities.getCodeTemplate("~MOxTRXNqGvz5[Building Questionnaire for Value Contexts] ", root, res);

		env.release();
		res.basedObj.release();
	}

	/**
	 * Returns if the questionnaires to generate are at group-level or at operational value level
	 * 
	 * @param assessment
	 *            Assessment object
	 * @return true if by group questionnaire, else false.
	 */
	static boolean isGroupQuestionnaire(MegaObject assessment) {
		// Defaults to group mode; only a presentation whose create-by-node flag equals "1"
		// switches to node mode.
		boolean isGroupQuestionnaire = true;
		// The assessment's own presentation wins: if it exists, the template path below is not
		// consulted, even when its flag is not "1".
		MegaObject presentation = Utilities.getFirstElement(assessment, "~fBEzbmFuEnB2[Questionnaire presentation]");
		if (presentation.exists()) {
			if (presentation.getProp(MA_CREATE_QUESTIONNAIRE_BY_ASSESSMENT_NODE).equals("1")) {
				isGroupQuestionnaire = false;
			}
		} else {
			// Find questionnaire presentation from assessment type or assessment template
			MegaObject assessmentTemplate = Utilities.getFirstElement(assessment, "~EawhJUnhDnCH[Assessment Template]");
			if (assessmentTemplate.exists()) {
				MegaObject questionnaireTemplateFound = Utilities.getUsedQuestionnaireTemplate(assessment, assessmentTemplate);
				if ((questionnaireTemplateFound != null) && questionnaireTemplateFound.exists()) {
					MegaObject questionnaireTemplatePresentation = Utilities.getFirstElement(questionnaireTemplateFound, "~y9Ez)qFuEDJ2[Questionnaire Template Presentation]");
					if (questionnaireTemplatePresentation.exists()) {
						if (questionnaireTemplatePresentation.getProp(MA_CREATE_QUESTIONNAIRE_BY_ASSESSMENT_NODE).equals("1")) {
							isGroupQuestionnaire = false;
						}
					}
				}
			}
		}
		return isGroupQuestionnaire;
	}
}
