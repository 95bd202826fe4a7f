/*
 * Turns an assessment session, a campaign or a template into assessment nodes in the repository.
 * The deployer loads the deployment collections with their query parameters (loadData,
 * fillCollection, browseQuery). It orders them so that each collection follows the collections its
 * parameters refer to (sort), and pre-formats every query once (formatQueries). It then walks,
 * depth first, the combinations of current values across the ordered collections (browseFirstColl,
 * browseColls) to build assessor and no-assessor nodes. filterNodes merges the two node sets, and
 * createMeasureContexts writes the nodes inside a batch update before the post-deployment macros
 * run. Each public entry point runs these stages in this order, because every stage reads fields
 * left by the previous one: sortedColls, formatedQueries, the node sets and the scope lists.
 */
package com.pribenia.hopex.assessment.deployment;

import com.pribenia.hopex.assessment.api.CollectionParameters;
import com.pribenia.hopex.assessment.exceptions.BadAssessmentException;
import com.pribenia.hopex.assessment.pojos.AssessmentContext;
import com.pribenia.hopex.assessment.pojos.AssessmentDeploymentCollection;
import com.pribenia.hopex.assessment.pojos.AssessmentNode;
import com.pribenia.hopex.assessment.pojos.AssessmentNodeAssessor;
import com.pribenia.hopex.assessment.pojos.AssessmentNodeNoAssessor;
import com.pribenia.hopex.assessment.pojos.CollResult;
import com.pribenia.hopex.assessment.pojos.ExecutedQuery;
import com.pribenia.hopex.assessment.pojos.FormatedQuery;
import com.pribenia.hopex.assessment.pojos.IntersectionColl;
import com.pribenia.hopex.assessment.pojos.Path;
import com.pribenia.hopex.assessment.pojos.QueryParameter;
import com.pribenia.hopex.assessment.reports.DeploymentPreviewExcel;
import com.pribenia.hopex.assessment.utilities.IProgressReport;
import com.pribenia.hopex.assessment.utilities.Statics;
import com.pribenia.hopex.assessment.utilities.Utilities;
import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaCurrentEnvironment;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.util.MegaResources;
import com.pribenia.toolkit.errmngt.ErrorLogFormater;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds all working state of a deployment run. The node sets, query caches and scope lists are
 * filled by the run and are not reset by the entry points, so results accumulate in an instance
 * across calls.
 */
public class AssessmentDeployer {

	// CODE TEMPLATE VARIABLE
	private String CT_NoCollections, CT_BrowsingColls, CT_NotAssessedObjet, CT_NotContext, CT_ValueContextCreating, CT_ValueContextDeleting, CT_QuestionnaireDeleting, CT_NotAssessor, CT_FormattingQuery, CT_MatchingParameter, CT_NoValueDefined;

	// the computed assessment nodes
	private final HashSet<AssessmentNodeAssessor> assessmentNodesSet;
	/**
	 * Nodes built when no collection supplied a respondent; filterNodes removes those that match
	 * an assessor node.
	 */
	private final HashSet<AssessmentNodeNoAssessor> assessmentNodesNoAssessorSet;
	/**
	 * Cache of executed queries, keyed by the query together with its resolved parameter values.
	 * The key maps to itself so that a lookup returns the stored instance that holds the result
	 * ids.
	 */
	private final Map<ExecutedQuery, ExecutedQuery> executedqueries;

	/**
	 * Per-combination buffers filled at the leaf of browseColls and emptied again by initLists
	 * after each leaf.
	 */
	private HashSet<AssessmentContext> valuedObjects, respondents;
	/**
	 * A list rather than a set, because the position of a context becomes its Context Order on the
	 * created node.
	 */
	private ArrayList<AssessmentContext> contextsObjects;
	/**
	 * Formatted queries keyed by the query id. formatQueries must fill this before
	 * computeCollection runs a query, because computeCollection reads the entry without a null
	 * check.
	 */
	private final Map<String, FormatedQuery> formatedQueries;

	/**
	 * Collections in dependency order. The position of each collection equals the index set by
	 * sort, and the "&n" placeholders of the formatted queries refer to that position.
	 */
	private ArrayList<AssessmentDeploymentCollection> sortedColls;
	/**
	 * The depth at which browseColls stops recursing and builds nodes.
	 */
	private int sortedCollsNumber;
	/**
	 * Cache of populating/filtering intersections, mapped to itself so that the stored values can
	 * be reused.
	 */
	private final Map<IntersectionColl, IntersectionColl> collIntersection;
	/**
	 * Holds the collection last read by getNameFromOtherLanguage.
	 */
	private MegaCollection lowers;
	/**
	 * Current progress value; setProgressReport shows it and then increments it.
	 */
	private int gauge;
	private final IProgressReport oControl;

	/**
	 * Repository root, from which every object and selection is read.
	 */
	private final MegaRoot root;
	// assessment nodes
	private MegaCollection assesmentNodesForAssessment;

	// collections in scope mode
	public HashSet<String> assessedObjectsList;
	public HashSet<String> assessorsList;
	public HashSet<String> contextsList;

	/**
	 * Records which of the session, the template and the campaign were found by the constructor;
	 * loading, parameter lookup and metaclass selection branch on these flags.
	 */
	private boolean isTemplateExist;
	private boolean isAssessmentExist;
	/**
	 * Set only by getAssessmentScope. While it is true, computeCollection neither delegates to a
	 * substituting collection nor filters by its classes.
	 */
	private boolean isScope;
	// assessment bulletins
	private MegaCollection assessmentBulletins;
	/**
	 * Metaclasses chosen for assessment. When the set is empty, any subclass of the
	 * assessable-object metaclass is accepted.
	 */
	private final HashSet<String> listAssessedMetaclassess;

	private MegaObject assessment, assessmentTemplate, campaign;
	/**
	 * enterBatch records that a batch update was opened, so that leaveBatch closes it when
	 * deployment fails.
	 */
	private boolean isCampaignExist, enterBatch;
	/**
	 * Cache from association-end id to its composition flag, filled by isComposition.
	 */
	private final Map<String, Boolean> listCompositions;
	private MegaCollection collParamValuesFromSession, collParameterValuesFromCampaign;
	private MegaCollection collParameterValuesFromTemplate;
	/**
	 * Context metaclasses in path order, rebuilt by each formatPath call; it stays null until a
	 * scope path has been formatted.
	 */
	private ArrayList<String> contextMetaClasses;
	/**
	 * Objects kept alive by QueryParameter instances; releaseObjects releases them.
	 */
	private final ArrayList<MegaObject> objectsToRelease;
	private MegaCurrentEnvironment currentEnvironment;
	/**
	 * Chooses which signatory collection receives the assessor of a node.
	 */
	public static enum AssessorType {
		MegaPerson, PersonAssignement
	}
	/**
	 * Marker stored as a collection's current value when it has no value. Value arrays are
	 * compared to it through their first element.
	 */
	private final String[] emptyValueArray;
	private final String emptyValue;
	/**
	 * For each value-context collection, a space-joined list of the valued-object collections
	 * reachable downstream of it, built in sort. An empty string means that the contexts of the
	 * collection apply to every valued object.
	 */
	private final Map<String, String> contextReferencedCollections;

	/**
	 * Releases repository handles held for loading and browsing. Callers run this only after
	 * filterNodes, since the deployment collections can no longer be queried afterwards.
	 */
	private void releaseObjects() {
		if (assessmentBulletins != null) {
			assessmentBulletins.release();
		}
		if (collParamValuesFromSession != null) {
			collParamValuesFromSession.release();
		}
		if (collParameterValuesFromTemplate != null) {
			collParameterValuesFromTemplate.release();
		}
		if (collParameterValuesFromCampaign != null) {
			collParameterValuesFromCampaign.release();
		}
		for (AssessmentDeploymentCollection dCol : sortedColls) {
			dCol.release();
		}

		for (MegaObject obj : objectsToRelease) {
			obj.release();
		}
		for (FormatedQuery fQuery: formatedQueries.values()){
			if (fQuery.getGo() != null) {
				fQuery.getGo().release();
			}
		}

	}

	/**
	 * construcutor
	 *
	 * @param session
	 *            - assessment ,assessment template, campain
	 * @param oControl
	 *            - the progress bare
	 */
	public AssessmentDeployer(MegaObject session, IProgressReport oControl) {
		// The root and its environment are taken first because every later lookup, including
		// getAssessedMetaclasses and initCodeTemplates below, uses them.
		root = session.getRoot();
		currentEnvironment = root.currentEnvironment();

		// first deployment scenario
		if (session.getType(Statics.MC_Session).exists()) {
			assessment = session;
			isAssessmentExist = true;;
			MegaCollection colltypes = assessment.getCollection("~EawhJUnhDnCH[Assessment.Assessment Type]");
			// get(1) takes the first element. The template may be absent, in which case the
			// template flag stays false and its parameter values are never read.
			assessmentTemplate = colltypes.get(1);
			colltypes.release();
			if (assessmentTemplate.exists()) {
				collParameterValuesFromTemplate = assessmentTemplate.getCollection("~DRjM0dPmDvEI[Assessment Template.Assessment Query Parameter Value]");
				isTemplateExist = true;
			}
			assesmentNodesForAssessment = assessment.getCollection("~CYdAa83EEjse[Assessment.Assessment Node]");
			assessmentBulletins = assessment.getCollection("~(ihpOmTPEDzE[Assessment.Assessment Bulletin]");
			colltypes = assessment.getCollection("~iLuo5KUnFv04[Assessment Session.Assessment Campaign]");
			campaign = colltypes.get(1);
			colltypes.release();
			// The campaign is optional here; its parameter values are read by getParamValue only
			// when isCampaignExist is set.
			if (campaign.exists()) {
				collParameterValuesFromCampaign = campaign.getCollection("~x3tgqlgXGD2I[Assessment Deployment Query Parameter Value]");
				isCampaignExist = true;
			}
			collParamValuesFromSession = assessment.getCollection("~zRjMEdPmDzGI[Assessment Session.Assessment Deployment Query Parameter Value]");

		} else {

			// third scenario
			if (session.getType(Statics.MC_Template).exists()) {
				assessmentTemplate = session.getType(Statics.MC_Template);
				collParameterValuesFromTemplate = assessmentTemplate.getCollection("~DRjM0dPmDvEI[Assessment Template.Assessment Query Parameter Value]");
				isTemplateExist = true;
				// second scenario
			} else if (session.getType(Statics.MC_CAMPAIGN).exists()) {
				campaign = session.getType(Statics.MC_CAMPAIGN);
				collParameterValuesFromCampaign = campaign.getCollection("~x3tgqlgXGD2I[Assessment Deployment Query Parameter Value]");
				assesmentNodesForAssessment = campaign.getCollection("~QwLQJ2u4HrzV[Assessment Campaign.Value Context]");
				isCampaignExist = true;
				MegaCollection colltypes = campaign.getCollection("~UNuofFUnFzv3[Assessment Campaign.Assessment Template]");
				assessmentTemplate = colltypes.get(1);
				colltypes.release();
				if (assessmentTemplate.exists()) {
					collParameterValuesFromTemplate = assessmentTemplate.getCollection("~DRjM0dPmDvEI[Assessment Template.Assessment Query Parameter Value]");
					isTemplateExist = true;
				}
			}

		}

		// The fields are initialised after the scenario branch because getAssessedMetaclasses
		// reads the flags set above.
		executedqueries = new HashMap<ExecutedQuery, ExecutedQuery>();
		collIntersection = new HashMap<IntersectionColl, IntersectionColl>();
		assessmentNodesSet = new HashSet<AssessmentNodeAssessor>();
		assessmentNodesNoAssessorSet = new HashSet<AssessmentNodeNoAssessor>();
		sortedColls = new ArrayList<AssessmentDeploymentCollection>();
		formatedQueries = new HashMap<String, FormatedQuery>();
		this.oControl = oControl;
		assessedObjectsList = new HashSet<String>();
		assessorsList = new HashSet<String>();
		contextsList = new HashSet<String>();
		valuedObjects = new HashSet<AssessmentContext>();
		respondents = new HashSet<AssessmentContext>();
		contextsObjects = new ArrayList<AssessmentContext>();;
		listCompositions = new HashMap<String, Boolean>();
		listAssessedMetaclassess = getAssessedMetaclasses();
		initCodeTemplates();
		objectsToRelease = new ArrayList<>();
		currentEnvironment = root.currentEnvironment();
		contextReferencedCollections = new HashMap<String, String>();
		// Keeps the empty marker both as a string and as a one-element array, so that it can be
		// assigned as a current value without allocation.
		emptyValue = "~000000000000[<Empty Object>]";
		emptyValueArray = new String[1];
		emptyValueArray[0] = emptyValue;
	}

	/**
	 * execute common process
	 *
	 * @return the error message, or an empty string
	 */
	public String execute() {
		// Returns "" on success; stays "" when nothing fails.
		String exp = "";
		try {

			// Loading then sorting; sort throws a BadAssessmentException when parameter references
			// form a cycle.
			sortedColls = sort(loadData());
			sortedCollsNumber = sortedColls.size();
			if (sortedCollsNumber > 0) {
				// The progress range first covers the formatting of queries; browseFirstColl
				// resets it to the number of first-collection values.
				initProgressReport("", sortedCollsNumber);
				formatQueries("1/3");
				// Fills assessmentNodesSet and assessmentNodesNoAssessorSet through the recursive
				// walk.
				browseFirstColl("[2/3] ");
				HashSet<AssessmentNode> allAssessment = filterNodes();
				// Runs before node creation: from here on only node data, the template and
				// assesmentNodesForAssessment are used.
				releaseObjects();
				// Opens the batch update, deletes the existing nodes and writes the new ones.
				createMeasureContexts(allAssessment, "[3/3] ");
				executePostMacros();
				root.release();
				assessmentTemplate.release();
				currentEnvironment.release();
				if (campaign != null) {
					campaign.release();
				}
				oControl.destroy();
			} else {
				throw new BadAssessmentException(CT_NoCollections);
			}

		} catch (BadAssessmentException e) {
			// Closes the batch update when createMeasureContexts failed after opening it; without
			// this the environment would stay in batch mode.
			leaveBatch();
			exp = e.getMessage();
			Utilities.catchBadAssessmentException(root, e, oControl);
		} catch (Exception e) {
			leaveBatch();
			exp = e.getMessage() == null ? e.toString() : e.getMessage();
			Utilities.catchException(root, e, oControl);
		}
		// Returns "" on success, else the exception message (its toString() when it has none).
		return exp;
	}

	/**
	 * Runs the Post Deployment macros of the questionnaire template in their Order, calling
	 * post_deployment with the session. An exception from one macro is swallowed, so the following
	 * macros still run and execute still reports success.
	 */
	private void executePostMacros() {
		MegaObject questionnaireTemplate = Utilities.getUsedQuestionnaireTemplate(assessment, assessmentTemplate);
		if (questionnaireTemplate != null) {
			MegaCollection macros = questionnaireTemplate.getCollection("~f3Fh3cypIrnm[Questionnaire Template.Post Deployment]", "~410000000H00[Order]");
			String macroName;
			String fctName = "post_deployment";
			for (Iterator iterator = macros.iterator(); iterator.hasNext();) {
				MegaObject macro = (MegaObject) iterator.next();
				setProgressReport(Utilities.getCodeTemplate("~eEktiGEsI1KR[Execution of macros post deployment]", root));
				macroName = macro.megaField();
				try {
					MegaCOMObject comObject = (MegaCOMObject) currentEnvironment.getMacro(macroName);
					comObject.invokeFunction(fctName, new Object[] { assessment });
				} catch (Exception e) {
				}
			}
			questionnaireTemplate.release();
		}
	}

	/**
	 * set message and value for the progress bar
	 *
	 * @param message
	 */
	private void setProgressReport(String message) {
		oControl.setGauge(gauge);
		oControl.status(message);
		gauge += 1;
	}

	/**
	 * init progress bar
	 *
	 * @param message
	 * @param caption
	 */
	private void initProgressReport(String message, int caption) {
		// Resets the bar to the range 1..caption; for example, caption 5 gives five steps before
		// the bar is full.
		gauge = 1;
		oControl.text(message);
		oControl.setRange(1, caption);
		oControl.setGauge(gauge);

	}

	/**
	 * returns the metaclasses selected in assessment
	 *
	 * @return the set of metaclasses
	 */
	private HashSet<String> getAssessedMetaclasses() {
		// Session object types take precedence: the template list is read only when the session
		// has none at all. The exist flag is set by a non-empty session list even if none of its
		// types passes the assessable filter, and then the result may be empty.
		HashSet<String> lstMc = new HashSet<String>();
		boolean exist = false;
		if (isAssessmentExist) {
			MegaCollection coll = assessment.getCollection("~tMj)nUmjDzTI[Assessment Session.Assessed Object Type]");
			if (coll.size() > 0) {
				exist = true;
				for (Iterator iterator = coll.iterator(); iterator.hasNext();) {
					MegaObject mc = (MegaObject) iterator.next();
					// Only types derived from the assessable-object metaclass are kept.
					if (isSubClassOf(mc.megaUnnamedField(), Statics.MC_AssessableObject)) {
						lstMc.add(mc.megaUnnamedField());
					}
					mc.release();

				}

			}
			coll.release();

		}
		if (!exist && isTemplateExist) {
			MegaCollection coll = assessmentTemplate.getCollection("~PKj)6PmjDrQI[Assessment Template.Assessed Object Type]");
			if (coll.size() != 0) {
				for (Iterator iterator = coll.iterator(); iterator.hasNext();) {
					MegaObject mc = (MegaObject) iterator.next();
					if (isSubClassOf(mc.megaUnnamedField(), Statics.MC_AssessableObject)) {
						lstMc.add(mc.megaUnnamedField());
					}
					mc.release();
				}
			}
			coll.release();
		}
		return lstMc;
	}

	/**
	 * With no selected types, any assessable subclass qualifies. Otherwise the type must be a
	 * selected one or a subclass of one of them.
	 */
	private boolean isMetaClassToEvaluate(String mc) {
		if (listAssessedMetaclassess.size() > 0) {
			if (listAssessedMetaclassess.contains(mc)) {
				return true;
			} else {

				boolean find = false;
				for (String metaClass : listAssessedMetaclassess) {
					if (isSubClassOf(mc, metaClass)) {
						find = true;
						break;
					}
				}

				if (find) {
					return true;
				} else {
					return false;
				}
			}
		} else {
			return isSubClassOf(mc, Statics.MC_AssessableObject);

		}
	}

	/**
	 * returns the map of the contexts and the assessable object
	 *
	 * @param scope
	 * @return
	 */
	private Path formatPath(String scope) {
		// Parses one scope path of dot-separated elements "first:second[:third]". Each element is
		// wrapped as "~first[X]" (id) and "~second[X]" (metaclass); the last element is the
		// assessed object, and the third field is an association end. For example "P:Q:R.T:U"
		// gives assessable "~T[X]", checked as type "~U[X]", and element P gives id "~P[X]",
		// metaclass "~Q[X]" and end "~R[X]". contextMetaClasses is reset on each call.
		contextMetaClasses = new ArrayList<String>();
		String assessable;
		String[] tabElement = scope.split("\\.");
		Map<String, String> cxt = new HashMap<String, String>();
		int i, length = tabElement.length;
		// An assessed element without a type field yields null, and browseFirstColl then skips the
		// path.
		String[] tabTmp = tabElement[length - 1].split(":");
		if (tabTmp.length > 1) {

			assessable = "~" + tabTmp[0] + "[X]";
			if (isMetaClassToEvaluate("~" + tabTmp[1] + "[X]")) {

				if (length > 1) {
					String oldComposition = "";
					String oldMeta = "";
					String meta;
					// Walks back from the element nearest the assessed object toward the path
					// start, so contextMetaClasses lists the nearest context type first.
					for (i = length - 2; i >= 0; i--) {
						String[] names = tabElement[i].split(":");
						String id = "~" + names[0] + "[X]";
						meta = "~" + names[1] + "[X]";
						String composition = "";
						if (names.length > 2) {
							composition = "~" + names[2] + "[X]";
						}
						if (isSubClassOf(meta, Statics.MC_Assessment_Context_Object)) {

							if (!contextMetaClasses.contains(meta)) {
								contextMetaClasses.add(meta);
							}

							// The first element of a context metaclass is recorded. A later one of
							// the same metaclass is added (space-separated) only when it directly
							// follows an element of that metaclass whose association end is not a
							// composition. For example, elements X then Y of type MC, with no end
							// on X, give "~X[X] ~Y[X]".
							if (!cxt.containsKey(meta)) {
								cxt.put(meta, id);
							} else {
								String value = cxt.get(meta);
								if (meta.equals(oldMeta) && !isComposition(oldComposition)) {
									cxt.put(meta, value + " " + id);
								}
							}
						}
						// These are updated for every element, so an element of another type
						// between two elements of the same type breaks the run.
						oldMeta = meta;
						oldComposition = composition;
					}

				}
				return new Path(assessable, cxt);
			}

		}
		// Null means the path is skipped: either the assessed type is not evaluated or the last
		// element has no type.
		return null;
	}

	/**
	 * check if the association end is composition
	 *
	 * @param sId
	 * @return
	 */
	private boolean isComposition(String sId) {
		// the previous object is not association end
		if (sId.equals("")) {
			return false;
		}
		Boolean b = false;
		// Each id is resolved once; both true and false results are cached.
		if (listCompositions.containsKey(sId)) {
			b = listCompositions.get(sId);
		} else {
			MegaObject assoc, assocEnd = root.getObjectFromID(sId);
			// Only ends whose property "~W10000000120[X]" reads "0" are inspected; any other end
			// is cached as false.
			if (assocEnd.exists() && assocEnd.getProp("~W10000000120[X]").equals("0")) {
				assoc = assocEnd.getCollection("~d00000008y10[MetaAssociationEnd.MetaAssociation]").get(1);
				if (assoc.exists()) {
					MegaCollection collAssoc = assoc.getCollection("~H2000000CK80[MetaAssociation.MetaAssociation Type]");
					if (collAssoc.get("~gSt9yZZziO0C[Composition] ").exists()) {
						b = true;
					}
					collAssoc.release();
				}
				assoc.release();
			}

			assocEnd.release();
			listCompositions.put(sId, b);
		}
		return b;
	}

	/**
	 * browse the first collection to compute contexts
	 *
	 * @param prefix
	 *            - the prefix
	 */
	private void browseFirstColl(String prefix) {
		// The first sorted collection drives the outer loop. Its values are either scope paths
		// (when a path is set) or space-separated object ids.
		AssessmentDeploymentCollection firstColl = sortedColls.get(0);
		HashSet<String> initValues = computeCollection(firstColl);
		initProgressReport("", initValues.size());
		// With no values, a path-driven collection deploys nothing. Any other collection is given
		// the empty marker, and the walk continues so that later collections can still produce
		// nodes.
		if (initValues.size() == 0) {
			if (firstColl.getPath() != null) {
				return;
			}
			firstColl.currentValue(emptyValueArray);
			browseColls(1);

		} else {
			for (String key : initValues) {
				setProgressReport(prefix + CT_BrowsingColls);
				// A path fixes the assessed object and the contexts at once. Every metaclass-bound
				// collection gets the ids of its metaclass from the path, or those of the first
				// path metaclass that is a subclass of it.
				if (firstColl.getPath() != null) {
					Path p = formatPath(key);
					if (p == null) {
						continue;
					}
					Map<String, String> cxt = p.getContexts();
					firstColl.currentValue(p.getAssessable().split(" "));
					for (AssessmentDeploymentCollection dCol : sortedColls) {

						String meta = dCol.getMetaclass();
						if (meta != null) {
							// Clears the value left by the previous path, so that a collection
							// whose metaclass is absent from this path does not keep stale ids.
							dCol.currentValue(null);
							if (cxt.containsKey(meta)) {
								dCol.currentValue((cxt.get(meta)).split(" "));
							} else {
								for (String metaKey : cxt.keySet()) {
									if (isSubClassOf(metaKey, meta)) {
										dCol.currentValue(cxt.get(metaKey).split(" "));
										break;
									}
								}
							}
						}

					}
				} else {
					firstColl.currentValue(key.split(" "));
				}
				// Recursion starts at index 1 because index 0 is this collection.
				browseColls(1);
				// Resets to the marker before the next key, so no query sees this key's value.
				firstColl.currentValue(emptyValueArray);

			}
		}

	}

	/**
	 * browse all others DeploymentCol to compute contexts
	 *
	 * @param index
	 *            - the index of the colllection
	 */
	private void browseColls(Integer index) {
		// Depth-first walk. Each level assigns one value of the collection at index and recurses.
		// At index == sortedCollsNumber (the leaf), nodes are built from the current values.
		// checkAbort on each call lets a cancel stop the walk.
		checkAbort();
		if (index == sortedCollsNumber) {
			// At the leaf, collections without a metaclass keep their sorted order and come first.
			// Metaclass-bound ones follow in contextMetaClasses order, so that the contexts follow
			// the path order; bound collections whose metaclass is not in that list are left out.
			ArrayList<AssessmentDeploymentCollection> newSortedColls = new ArrayList<AssessmentDeploymentCollection>();
			Map<String, AssessmentDeploymentCollection> metaCol = new HashMap<String, AssessmentDeploymentCollection>();
			if (contextMetaClasses != null) {
				for (AssessmentDeploymentCollection dCol : sortedColls) {
					if (dCol.getMetaclass() == null) {
						newSortedColls.add(dCol);
						continue;
					}
					metaCol.put(dCol.getMetaclass(), dCol);
				}
				for (String m : contextMetaClasses) {
					AssessmentDeploymentCollection t = metaCol.get(m);
					if (t != null) {
						newSortedColls.add(t);
					}

				}
			} else {
				newSortedColls = sortedColls;
			}
			// initLists empties contextsObjects after each leaf, so inserting at valueOrder keeps
			// the collection order; the contains check drops a context that repeats.
			int valueOrder = 0;

			for (AssessmentDeploymentCollection dColl : newSortedColls) {
				String[] values = dColl.currentValue();
				String idColl = dColl.getMegaobject().megaUnnamedField();
				// A collection whose current value is null, empty or the marker contributes
				// nothing to this leaf.
				if (values != null && values.length > 0 && !values[0].equals(emptyValue)) {
					for (String value : values) {
						AssessmentContext contxt = new AssessmentContext(value, idColl);
						if (dColl.isValuedObject()) {
							valuedObjects.add(contxt);
						}
						if (dColl.isAssessor()) {
							respondents.add(contxt);
						}
						if (dColl.isValueContext() && !contextsObjects.contains(contxt)) {
							contextsObjects.add(valueOrder++, contxt);
						}

					}

				}
			}

			// With respondents, one node is built per assessor and valued-object pair; for
			// example, 2 assessors and 3 valued objects give 6 nodes. A context joins a node when
			// its collection's reference list is "" or contains (as a substring) the valued
			// object's source collection id.
			if (respondents.size() > 0) {
				for (AssessmentContext assessor : respondents) {
					for (AssessmentContext valueObj : valuedObjects) {
						ArrayList<AssessmentContext> cxtList = new ArrayList<AssessmentContext>();
						for (AssessmentContext obj : contextsObjects) {
							String contxtRef = contextReferencedCollections.get(obj.getSourceCollection());
							if (contxtRef != null && (contxtRef.equals("") || contxtRef.contains(valueObj.getSourceCollection()))) {
								cxtList.add(obj);
							}
						}

						AssessmentNodeAssessor assessmentNode = new AssessmentNodeAssessor(assessor.getIdContext(), valueObj.getIdContext(), cxtList, root);
						// The set keeps one copy of nodes that are equal under the node class's
						// equals, so repeated combinations produce one node.
						assessmentNodesSet.add(assessmentNode);

					}

				}

			} else {
				// Without respondents, one no-assessor node is built per valued object, with the
				// same context filter.
				for (AssessmentContext valueObj : valuedObjects) {
					ArrayList<AssessmentContext> cxtList = new ArrayList<AssessmentContext>();
					for (AssessmentContext obj : contextsObjects) {
						String contxtRef = contextReferencedCollections.get(obj.getSourceCollection());
						if (contxtRef != null && (contxtRef.equals("") || contxtRef.contains(valueObj.getSourceCollection()))) {
							cxtList.add(obj);
						}
					}
					AssessmentNodeNoAssessor assessmentNode = new AssessmentNodeNoAssessor(valueObj.getIdContext(), cxtList, root);
					assessmentNodesNoAssessorSet.add(assessmentNode);
				}
			}
			// Moves this leaf's ids into the scope lists and empties the buffers for the next
			// leaf.
			initLists();

		} else {
			AssessmentDeploymentCollection col = sortedColls.get(index);
			boolean bResult = true;
			// Metaclass-bound collections already hold the ids set from the path by
			// browseFirstColl, so they are passed over without enumeration.
			if (col.getMetaclass() != null) {
				browseColls(index + 1);
				return;
			}
			HashSet<String> currentResult;
			if (bResult) {
				// Recomputed at each visit because its queries may depend on the current values of
				// the earlier collections, which sort places before it.
				currentResult = computeCollection(col);
				col.setCurrentResult(currentResult);
			}
			currentResult = col.getCurrentResult();

			// A null result prunes this branch, and no node is built below it.
			if (currentResult == null) {
				return;
			}
			Iterator<String> iter;
			// An empty result still continues with the marker, so that collections further down
			// are evaluated and nodes can form without this value.
			if (currentResult.size() == 0) {
				if (!col.isHasOut()) {

					col.currentValue(emptyValueArray);
					browseColls(index + 1);

				} else {
					col.currentValue(emptyValueArray);
					browseColls(index + 1);
				}
			} else {

				// Each value is assigned, explored, then reset to the marker, so that a sibling
				// branch never sees the previous value.
				for (iter = currentResult.iterator(); iter.hasNext();) {
					String value = iter.next();
					col.currentValue(value.split(" "));
					browseColls(index + 1);
					col.currentValue(emptyValueArray);
				}
			}
		}
	}

	/**
	 * test the validity of the object of the collections
	 *
	 * @param dColl
	 *            the collection
	 * @param object
	 *            the current tested object
	 */
	private void testObjectValidity(AssessmentDeploymentCollection dColl, MegaObject object) {
		// A collection may hold several roles; each role is checked, and the first failed check
		// throws a BadAssessmentException naming the object.
		if (dColl.isValuedObject()) {
			isValuedOrContext(object, Statics.MC_AssessableObject, CT_NotAssessedObjet);
		}
		if (dColl.isValueContext()) {
			isValuedOrContext(object, Statics.MC_AssessmentContextObject, CT_NotContext);
		}
		if (dColl.isAssessor()) {
			isAssessor(object);
		}
	}

	/**
	 * get the IDs of the context collections
	 *
	 * @return an array of IDs
	 */
	private String[] getTbIdContextCollection() {
		// Two passes: the first counts the value-context collections to size the array, and the
		// second fills it with their ids in sorted order.
		int i = 0;
		for (AssessmentDeploymentCollection coll : sortedColls) {
			if (coll.isValueContext()) {
				i++;
			}
		}
		String[] tbIdColl = new String[i];
		i = 0;
		for (AssessmentDeploymentCollection coll : sortedColls) {
			if (coll.isValueContext()) {
				tbIdColl[i] = coll.getMegaobject().megaUnnamedField();
				i++;
			}
		}
		return tbIdColl;
	}

	/**
	 * format the Json path stored in CharacteriqtixqQuery or Template scope generation
	 *
	 * @param path
	 * @return
	 */
	private String formatJSONPath(String path) {
		// Text not starting with "[" is returned unchanged. Otherwise the outer brackets are
		// stripped and the text is split on "[". In each chunk, every "path":"..." value is
		// converted by getObjectInformationFromPath; conversions are joined with "." within a
		// chunk and chunks with ",". For example [[{"path":"P.Q-R"},{"path":"T.U"}]] becomes
		// "P:Q:R.T:U", which formatPath reads as element P followed by assessed T.
		String list = "";
		if (!path.startsWith("[")) {
			return path;
		}
		String listPath = "";
		if (path.length() > 1) {
			String s = path.substring(1, path.length() - 1);
			String[] t = s.split("\\[");

			for (String p : t) {
				String listEntity = "";
				String[] mayPath = p.split("\"path\":\"");
				if (mayPath.length > 0) {
					for (int i = 1; i < mayPath.length; i++) {
						String[] path1 = mayPath[i].split("\"")[0].split("\\.");
						String p1 = getObjectInformationFromPath(path1);
						// The empty chunk before the first "[" produces no entry, so listPath is
						// still "" when the first real chunk arrives.
						if (listEntity.equals("")) {
							listEntity = p1;
						} else {
							listEntity = listEntity + "." + p1;
						}
					}

					if (listPath.equals("")) {
						listPath = listEntity;
					} else {
						listPath = listPath + "," + listEntity;
					}
				}
			}
		}
		return listPath;

	}

	/**
	 *
	 * @param path
	 *            - className[ID-nbOccurence-pathOccurence]
	 * @return
	 */
	private String getObjectInformationFromPath(String[] path) {

		// Keeps the part before the first "." and the first two "-" fields after it. For example
		// "P.Q-R-S" gives "P:Q:R" and "T.U" gives "T:U"; further dotted parts are ignored.
		String info = "";
		String className = path[0];
		info += className;
		if (path.length > 1) {
			String[] parts = path[1].split("-");
			String ID = parts[0];
			info += ":" + ID;
			if (parts.length > 1) {
				String concatenatedList = parts[1].split("-")[0];
				info += ":" + concatenatedList;
			}
		}
		return info;

	}

	/**
	 * parse the assessment nodes and create the corresponding measure context
	 *
	 * @param assessmentNodes
	 * @param prefix
	 */
	private void createMeasureContexts(HashSet<AssessmentNode> assessmentNodes, String prefix) {
		// Writes the nodes inside a batch update: the existing nodes are deleted first, then one
		// repository node is created per computed node. The node's order starts at 1 and follows
		// the iteration order of the HashSet, which has no defined sequence. The progress range is
		// the number of new nodes plus the number of existing nodes.
		AssessedValueBuilder deployer = new AssessedValueBuilder(assessment, isAssessmentExist, assessmentTemplate, oControl, root, assesmentNodesForAssessment);
		MegaObject newAssessmentNode;
		MegaCollection assessedObjectColl, signatories, contextColl, valueColl;
		MegaCollection coll = assesmentNodesForAssessment;
		int wizardNb = 0;
		int n;
		int collNb = coll.size();
		// Set before entering batch mode so that execute's handlers call leaveBatchUpdate if
		// anything below throws.
		enterBatch = true;
		currentEnvironment.enterBatchUpdate();
		initProgressReport("", assessmentNodes.size() + collNb + wizardNb);
		if (collNb > 0) {
			// Existing nodes are removed before creation, so a redeployment replaces the nodes
			// instead of adding to them.
			deleteExistantValuesOcntext(collNb, prefix);
		}
		if (wizardNb > 0) {
			deleteAncientBuletins(wizardNb, prefix);
		}

		n = assessmentNodes.size();
		int order = 1;
		for (AssessmentNode newNode : assessmentNodes) {
			setProgressReport(prefix + CT_ValueContextCreating + " (" + order + "/" + n + ")" + " ...");
			checkAbort();
			coll = assesmentNodesForAssessment;
			newAssessmentNode = coll.create();
			// Order and Assessment Order receive the same value, and the counter advances after
			// the second assignment.
			newAssessmentNode.setProp("~410000000H00[Order]", order, "Internal");
			newAssessmentNode.setProp("~rRGHkL4iHTwJ[Assessment Order]", order++, "Internal");
			assessedObjectColl = newAssessmentNode.getCollection("~(GsYd9vKEziv[Assessment Node.Assessed Object]");
			String sId = newNode.getIdValuedObject();
			// A node with an empty valued-object id gets no Assessed Object link.
			if (!sId.equals("")) {
				assessedObjectColl.add(sId).release();
			}
			assessedObjectColl.release();
			if (newNode instanceof AssessmentNodeAssessor) {

				AssessmentNodeAssessor assessorNode = (AssessmentNodeAssessor) newNode;
				signatories = newAssessmentNode.getCollection("~et2urS(dEbMQ[Assessment Node.Assessment Signatory]");
				MegaObject signatory = signatories.create();
				signatories.release();
				signatory.setProp("~RubAV1ptED6T[]", "A");
				// The assessor type decides whether the id goes to the Mega Person or the Person
				// Assignment link of the new signatory.
				switch (assessorNode.getType()) {
				case MegaPerson:
					MegaCollection oCol = signatory.getCollection("~V0g69FotEflK[Assessment Signatory.Mega Person]");
					sId = assessorNode.getIdAssessor();
					oCol.add(sId).release();
					oCol.release();
					break;
				case PersonAssignement:
					oCol = signatory.getCollection("~YEh4ZFbtELXP[Assessment Signatory.Mega Person Assignment]");
					sId = assessorNode.getIdAssessor();
					oCol.add(sId).release();
					oCol.release();
					break;
				default:
					break;
				}
				signatory.release();

			}

			contextColl = newAssessmentNode.getCollection("~tJsYk5vKE9ev[Assessment Node.Assessment Context]");

			ArrayList<AssessmentContext> tbContext = newNode.getContext();
			int nb = 1;
			MegaObject assessmentContext;
			// Contexts keep the order of the node's list. Context Order and Order both run from 1,
			// and the source collection id is stored on each context link.
			for (AssessmentContext assessmentCXT : tbContext) {
				assessmentContext = contextColl.add(assessmentCXT.getIdContext());
				assessmentContext.setProp("~eIJDiNJFFrIP[]", assessmentCXT.getSourceCollection());
				assessmentContext.setProp("~Bo8z26XBHTgK[Context Order]", "" + nb);
				assessmentContext.setProp("~410000000H00[Order]", "" + (nb++));
				assessmentContext.release();
			}

			contextColl.release();
			valueColl = newAssessmentNode.getCollection("~O1Gbp3(DEDAo[Assessment Node.Assessed Value]");
			// AssessedValueBuilder fills the Assessed Value collection for the node just created.
			deployer.buildForNode(newAssessmentNode, valueColl);
			valueColl.release();
			newAssessmentNode.release();
		}

		deployer.releaseCaches();

		assesmentNodesForAssessment.release();

		// Reached only on success; on failure execute closes the batch through leaveBatch.
		currentEnvironment.leaveBatchUpdate();
	}

	/**
	 * Cancelling throws a BadAssessmentException "Canceled", which the entry points handle like
	 * any other deployment error.
	 */
	private void checkAbort() {
		if (oControl.isAborted()) {
			throw new BadAssessmentException("Canceled");
		}
	}

	/**
	 * delete existing values
	 *
	 * @param n
	 */
	private void deleteExistantValuesOcntext(int n, String prefix) {
		// Always deletes element 1, because each deletion shifts the rest. n is the size taken
		// before deletion starts, so exactly n nodes go.
		MegaObject value;
		int remaining;
		for (remaining = n; remaining > 0; remaining--) {
			setProgressReport(prefix + CT_ValueContextDeleting + " (" + remaining + "/" + n + ") ......");
			checkAbort();
			value = assesmentNodesForAssessment.get(1);
			value.delete("NoCheck");
			value.release();
		}
		if (remaining > 0) {
			System.gc();
		}
	}

	/**
	 * delete old assessment questionnaires
	 *
	 * @param nb
	 *            : nb of questionnaires to delete
	 * @param prefix
	 */
	private boolean deleteAncientBuletins(int nb, String prefix) {
		// Same first-element deletion as for nodes; here the progress bar is also destroyed before
		// the cancel exception is thrown.
		MegaObject bulletin;
		int remaining;
		remaining = nb;
		for (remaining = nb; remaining > 0; remaining--) {
			if (oControl.isAborted()) {
				oControl.destroy();
				throw new BadAssessmentException("Canceled");
			}
			setProgressReport(prefix + CT_QuestionnaireDeleting + " (" + remaining + "/" + nb + ")" + ".....");
			bulletin = assessmentBulletins.get(1);
			bulletin.delete("NoCheck");
			bulletin.release();
		}
		if (remaining > 0) {
			System.gc();
		}
		return true;
	}

	/**
	 * filter the possible assessment nodes
	 *
	 * @return A collection of nodes Assessor and No Assessor
	 */
	private HashSet<AssessmentNode> filterNodes() {
		// All assessor nodes, plus the no-assessor nodes that no assessor node covers. A
		// no-assessor node is dropped when its valued object and contexts equal those of an
		// assessor node. For example, assessor node (A, O1, [C1]) removes no-assessor node (O1,
		// [C1]) but keeps (O2, [C1]).
		AssessmentNodeNoAssessor n;
		HashSet<AssessmentNode> nodesColl = new HashSet<AssessmentNode>();
		nodesColl.addAll(assessmentNodesSet);

		if (assessmentNodesSet.size() > 0) {
			for (AssessmentNodeAssessor assessorNode : assessmentNodesSet) {
				n = new AssessmentNodeNoAssessor(assessorNode.getValuedObject(), assessorNode.getContext(), root);
				assessmentNodesNoAssessorSet.remove(n);
			}
		}

		nodesColl.addAll(assessmentNodesNoAssessorSet);
		return nodesColl;
	}

	/**
	 * compute collection
	 *
	 * @param dColl
	 *            - the deployment collection
	 * @return
	 */
	private HashSet<String> computeCollection(AssessmentDeploymentCollection dColl) {

		// Returns object ids, or scope paths for path-driven collections, after applying
		// substitution, the filtering query and the effective collection's class filter.
		HashSet<String> values = new HashSet<String>();
		String effCollConception = dColl.getTypeEffectiveCollection();
		checkAbort();
		// case when the collection is substituted
		if (dColl.getoEffectiveColl() != null && !isScope && !effCollConception.equals("IS") && dColl.getPath() == null) {
			return computeCollection(dColl.getoEffectiveColl());
		}

		// get the objects for the populating query
		HashSet<String> valuesFilter;
		boolean param = false;
		// Both the populating result (false) and the filtering result (true) are computed with the
		// current values of the earlier collections.
		CollResult cReturnValue = computeCollection(dColl, param);
		param = true;
		CollResult cResultfilter = computeCollection(dColl, param);

		// When the filter yields nothing, the populating values are used only if there is no
		// filtering query. An existing filtering query with an empty result leaves the collection
		// empty.
		if (cResultfilter.getParams().size() == 0) {
			// le bulletin filtering is not initiated
			if (!Utilities.exists(dColl.getFilteringquery())) {
				values = cReturnValue.getParams();
			}

		} else {
			// Keeps the populating values whose type key is in the filter result. The key is the
			// first colon field of the last dotted segment, wrapped as "~x[X]" unless it starts
			// with "~". For example "P:Q:R.T:U" gives "~T[X]". The result is cached by the pair as
			// IntersectionColl.equals defines it.
			IntersectionColl collInter = new IntersectionColl(cReturnValue, cResultfilter, new HashSet<String>());
			if (collIntersection.containsKey(collInter)) {
				IntersectionColl stored = collIntersection.get(collInter);
				valuesFilter = stored.getValues();
				values.addAll(valuesFilter);
			} else {

				for (String param1 : cReturnValue.getParams()) {
					String[] tmp = param1.split("\\.");
					String metaclassName = tmp[tmp.length - 1].split(":")[0];
					if (!metaclassName.startsWith("~")) {
						metaclassName = "~" + metaclassName + "[X]";
					}

					if (cResultfilter.getParams().contains(metaclassName)) {
						collInter.getValues().add(param1);
					}
				}

				collIntersection.put(collInter, collInter);
				values.addAll(collInter.getValues());
			}
		}

		// filtre les classes
		HashSet<String> valueFilter = new HashSet<String>();
		// With a substituting collection outside scope mode, a value is kept only when its type
		// key (built as above) appears in the substituting collection's own result.
		if (dColl.getoEffectiveColl() != null && !isScope) {

			for (String obj : values) {

				String[] tmp = obj.split("\\.");
				String mcn = tmp[tmp.length - 1].split(":")[0];
				if (!mcn.startsWith("~")) {
					mcn = "~" + mcn + "[X]";
				}

				if (computeCollection(dColl.getoEffectiveColl()).contains(mcn)) {
					valueFilter.add(obj);
				}

			}
		} else {
			valueFilter = values;
		}

		return valueFilter;

	}

	/**
	 * tests if the object is Assessor
	 *
	 * @param object
	 */
	private void isAssessor(MegaObject object) {

		// The object must be of the type "~T20000000s10" or a person assignment; otherwise the
		// message names its class and name.
		MegaObject v = object.getType("~T20000000s10");
		MegaObject m = object.getType(Statics.MC_MEGA_PERSON_ASSIGNMENT);
		if (!(v.exists() || m.exists())) {
			throw new BadAssessmentException(object.getClassObject().getProp("name") + "{" + object.getProp("name") + "} " + CT_NotAssessor);
		}
		v.release();
		m.release();
	}

	/**
	 * tests if the object is assessedObject or Context
	 *
	 * @param object
	 */
	private void isValuedOrContext(MegaObject object, String stType, String msg) {
		// isTypeOf returns false on any exception, so an object whose type cannot be read also
		// fails this check.
		if (!isTypeOf(object, stType)) {
			throw new BadAssessmentException(object.getClassObject().getProp("name") + "{" + object.getProp("name") + "} " + msg);
		}
	}

	/**
	 * compute collection from a deployment Collection
	 *
	 * @param dColl
	 *            the deployment collection
	 * @param typeQuery
	 *            true for the filtering query, false for the populating query
	 * @return
	 */
	private CollResult computeCollection(AssessmentDeploymentCollection dColl, boolean typeQuery) {

		MegaObject dCollObj = dColl.getMegaobject();
		HashSet<String> params = new HashSet<String>();

		String value = dColl.getPath();
		// A populating request on a path-driven collection returns the comma-separated scope paths
		// directly; paths of 2 characters or fewer after trimming, such as "[]", are ignored.
		if (value != null && value.trim().length() > 2 && !typeQuery) {
			String[] values = dColl.getPath().split(",");
			for (String s : values) {
				params.add(s);
			}
			return new CollResult(params);
		}

		MegaObject oMacro;
		checkAbort();
		ArrayList<String> alParameters = new ArrayList<String>();
		Object obj = null;
		// The populating result starts from the macro query and the linked generic objects and
		// systems; the filtering result starts empty.
		if (!typeQuery) {
			oMacro = null;
			oMacro = dColl.getMacroQuery();
			params.addAll(dColl.getGenericobjets());
			params.addAll(dColl.getGenericobjetsystems());
		} else {
			oMacro = null;
		}

		if (!typeQuery) {
			MegaObject MacroDS = dColl.getMacro();

			// A filling macro is called with the deployment collection and an empty selection. If
			// that call fails, a three-argument form with the session (or the campaign) comes
			// first. If both fail, an error is logged and whatever the selection holds is still
			// used.
			if ((MacroDS != null) && MacroDS.exists()) {

				// COM object
				MegaCOMObject comObject = (MegaCOMObject) currentEnvironment.getMacro(MacroDS.megaUnnamedField());
				MegaObject assessSessionDeploy = dColl.getMegaobject();

				// init Collection
				MegaCollection coll = root.getSelection("");

				// invoke fucntion
				try {
					comObject.invokeFunction("assessmentCollectionFill", new Object[] { assessSessionDeploy, coll });

				} catch (Exception e) {

					// invoke fucntion
					try {
						MegaObject assessmentSession = assessment == null || !assessment.exists() ? campaign : assessment;

						comObject.invokeFunction("assessmentCollectionFill", new Object[] { assessmentSession, assessSessionDeploy, coll });

					} catch (Exception e2) {
						printError("Error on function 'assessmentCollectionFill'");

					}

				}

				for (Iterator<MegaObject> iter = coll.iterator(); iter.hasNext();) {
					MegaObject obj1 = iter.next();
					params.add(obj1.megaUnnamedField());
					obj1.release();
				}

				coll.release();
				comObject.release();

			}
		}
		MegaObject Query = null;
		if (typeQuery) {
			Query = dColl.getFilteringquery();
		} else {
			Query = dColl.getQuery();
		}

		if (Utilities.exists(Query)) {
			// formatQueries must already have run for this query.
			FormatedQuery formattedQ = formatedQueries.get(Query.megaUnnamedField());
			String formatedSelect = formattedQ.getSelect();

			TreeMap<String, String> myMap = new TreeMap<String, String>();
			Map<String, String> tbParameters = formattedQ.getParams();
			// Resolves each parameter: an "&n" value reads the first current value of collection
			// n, and any other value is taken as is. A reference whose collection has no current
			// value is left out of the key.
			for (String ID : tbParameters.keySet()) {
				String p = tbParameters.get(ID);
				if (p != null && p.startsWith("&")) {
					AssessmentDeploymentCollection dCol = sortedColls.get(Integer.parseInt(p.substring(1)));
					String[] result;
					result = dCol.currentValue();
					if (result != null) {
						myMap.put(ID, result[0]);
					}
					continue;
				}

				myMap.put(ID, p);

			}

			// A hit reuses the stored ids without running the query again. The reused ids are not
			// passed through testObjectValidity again.
			ExecutedQuery executed = new ExecutedQuery(Query, myMap);
			if (executedqueries.containsKey(executed)) {
				ExecutedQuery ex = executedqueries.get(executed);
				params.addAll(ex.getValues());
			} else {
				// Each "&" piece of the formatted select starts with "n]". That prefix becomes the
				// quoted first current value of collection n, or the quoted empty marker when
				// there is none. For example "... Where x=&2] and y" with collection 2 holding V
				// becomes "... Where x= 'V' and y".
				if (!formatedSelect.equals("")) {
					String[] tabelCur = formatedSelect.split("&");
					for (int i = 1; i < tabelCur.length; i++) {
						String id = tabelCur[i];
						String[] indexAndRest = id.split("]", 2);
						int indexCollection = Integer.parseInt(indexAndRest[0]);
						String[] result;
						result = sortedColls.get(indexCollection).currentValue();
						if (result != null) {
							String s = result[0];
							alParameters.add(s);
							tabelCur[i] = "'" + s + "'" + indexAndRest[1];
						} else {
							String s = "~000000000000[<Empty Object>]";
							alParameters.add(s);
							tabelCur[i] = "'" + s + "'" + indexAndRest[1];

						}

					}
					String newForm = "";
					for (String str : tabelCur) {
						newForm = newForm + " " + str;
					}

					// Runs the rebuilt text as a selection. Each object is validated against the
					// collection's roles and stored both in the cache entry and in the result.
					MegaCollection mCollParam = root.getSelection(newForm);
					insertMegaCollIntoHash(executed.getValues(), mCollParam, dColl);
					insertMegaCollIntoHash(params, mCollParam, dColl);
					mCollParam.release();
					executedqueries.put(executed, executed);

				} else {

					// Without select text, the query runs as a collection of a start object: the
					// parameter's data source, else the object whose id is the current value of
					// the referenced collection, else the repository root.
					Object go = formattedQ.getGo();
					// case no param
					if (go == null && formattedQ.getIndex() >= 0) {
						String doc = sortedColls.get(formattedQ.getIndex()).currentValue()[0];
						go = root.getObjectFromID(doc);
					}
					if (go == null) {
						go = dCollObj.getRoot();
					}

					// The start object is used only when it is of the query's MetaClass Source
					// type; otherwise the empty selection is used, and the result is empty but
					// still cached.
					if (((MegaObject) go).exists()) {
						MegaCollection sel = root.getSelection("");
						MegaObject col1 = Query.getCollection("~gg(UcqNJxe10[MetaClass Source]").get(1);
						if (col1.exists() && isTypeOf((MegaObject) go, col1.megaUnnamedField())) {
							sel = ((MegaObject) go).getType().getCollection(Query.megaUnnamedField());
						}
						insertMegaCollIntoHash(executed.getValues(), sel, dColl);
						insertMegaCollIntoHash(params, sel, dColl);
						sel.release();
						executedqueries.put(executed, executed);
						((MegaObject) go).release();

					}
				}

			}

		} else {

			// A macro query gets its parameters as "name.value" pairs joined by commas, in map
			// iteration order. An empty-marker value adds nothing after its comma; for example
			// A="x" followed by B=marker gives "A.x,".
			if (oMacro != null && oMacro.exists()) {

				// COM object
				MegaCOMObject comObject = (MegaCOMObject) currentEnvironment.getMacro(oMacro.megaUnnamedField());
				String strParameters = "";
				AssessmentDeploymentCollection dColParam;
				for (QueryParameter param : dColl.getQueryParameters().values()) {
					dColParam = param.getReferedColl();
					String strValue = "";
					if (dColParam != null) {

						String[] result;
						result = dColParam.currentValue();
						strValue = result[0];
					} else {
						// A plain value takes precedence over an object value; with neither, the
						// value stays "".
						if (param.getValue() != null) {
							strValue = param.getValue();
						} else {
							if (param.getMegaobjectValue() != null) {
								strValue = param.getMegaobjectValue().megaUnnamedField();
							}
						}
					}
					if (!strParameters.equals("")) {
						strParameters = strParameters + ",";
					}

					if (!strValue.equals(emptyValue)) {
						strParameters = strParameters + param.getMatchingName() + "." + strValue;
					}

				}
				StringBuffer strPath = new StringBuffer("");

				// init Collection
				MegaObject assessSessionDeploy = dColl.getMegaobject();

				MegaCollection coll = root.getSelection("");

				// invoke fucntion
				try {
					// The four-argument call comes first. On failure a CollectionParameters bean
					// carries the same data, and the tree path is read back from it.
					comObject.invokeFunction("assessmentCollectionFill", new Object[] { assessSessionDeploy, coll, strPath, strParameters });

				} catch (Exception e) {

					// invoke fucntion
					try {
						CollectionParameters paramCol = new CollectionParameters();
						if (isAssessmentExist) {
							paramCol.setAssessment(assessment);
						} else {
							paramCol.setAssessment(campaign);
						}

						paramCol.setcCollections(coll);
						paramCol.setDeploymentCollection(assessSessionDeploy);
						paramCol.setParameters(strParameters);
						comObject.invokeFunction("assessmentCollectionFill", new Object[] { paramCol });
						strPath = paramCol.getTreePath();

					} catch (Exception e2) {
						printError("Error on function 'assessmentCollectionFill'");

					}

				}
				comObject.release();
				// A returned tree path is stored on the collection, so later populating calls on
				// it take the path branch above, and browseFirstColl treats it as path-driven.
				if (!strPath.toString().equals("")) {
					dColl.setPath(strPath.toString());
					String[] values = strPath.toString().split(",");
					for (String s : values) {
						params.add(s);
					}
				}

				if (coll.size() != 0) {
					for (Iterator<MegaObject> iter = coll.iterator(); iter.hasNext();) {
						MegaObject obj1 = iter.next();
						params.add(obj1.megaUnnamedField());
						obj1.release();
					}
				}

				coll.release();

			}

		}

		return new CollResult(params);

	}

	/**
	 * format queries
	 *
	 * @param prefix
	 *            - the prefix
	 */
	private void formatQueries(String prefix) {
		// Collects the queries of all collections (populating and filtering) together with their
		// parameter maps. It then builds one FormatedQuery per query id, and only the first one
		// built is kept.
		String strSelect;
		Map<MegaObject, Map<String, QueryParameter>> parameters = new HashMap<MegaObject, Map<String, QueryParameter>>();
		for (AssessmentDeploymentCollection deploymentCollection : sortedColls) {
			if ((deploymentCollection.getQuery() != null) && deploymentCollection.getQuery().exists()) {
				parameters.put(deploymentCollection.getQuery(), deploymentCollection.getQueryParameters());
			}
			if ((deploymentCollection.getFilteringquery() != null) && deploymentCollection.getFilteringquery().exists()) {
				parameters.put(deploymentCollection.getFilteringquery(), deploymentCollection.getFilteringqueryParameters());
			}

		}

		for (MegaObject q : parameters.keySet()) {
			checkAbort();
			setProgressReport("(" + prefix + ") " + CT_FormattingQuery + ": " + q.megaField());
			Map<String, String> queryParam = new HashMap<String, String>();
			Map<String, QueryParameter> params = parameters.get(q);
			int index = -1;
			String mcName;
			MegaObject dataSource;

			// Text queries ("Q") have their select rewritten: each "&" reference becomes either an
			// "&index]" placeholder for a referenced collection or a quoted value.
			if (q.getProp("~VIXaICfyhOJ0[X]").equals("Q")) {
				String strSelectCur = q.getProp("~ZIXaICfyheJ0[X]");
				QueryParameter valueParam;
				MegaCollection parametersColl;
				boolean queryHasOneParameter = false;
				parametersColl = q.getCollection("~fr2tZ3UHxq10[Query.Parameter]");
				// A query with exactly one formal parameter takes the first deployment parameter
				// whatever its name.
				if (parametersColl.size() == 1) {
					queryHasOneParameter = true;
				}
				parametersColl.release();
				MegaObject megaO;
				String[] tabelCur = strSelectCur.split("&");
				for (int i = 1; i < tabelCur.length; i++) {
					// The 12 characters after the first character of the piece are read as the
					// formal parameter id, and the text after the first "] is kept. An unknown id
					// throws, because the select text is inconsistent.
					String id = tabelCur[i].substring(1, 13);
					megaO = root.getObjectFromID(id);
					if (!megaO.exists()) {
						throw new BadAssessmentException(q.getClassObject().getProp("name") + "{" + q.getProp("name") + "} " + Utilities.getCodeTemplate("~Q(GbEwADGbVF[The text _Select is not coherent]", root));
					}

					mcName = megaO.getProp("~Z20000000D60[ShortName]");
					valueParam = null;
					if (queryHasOneParameter && params.size() > 0) {
						valueParam = params.values().iterator().next();
					} else {
						valueParam = params.get(mcName);
					}

					// Names are matched on the short name first, then on the values read by
					// getNameFromOtherLanguage. A parameter that matches neither throws
					// CT_MatchingParameter.
					if (valueParam == null) {
						String key = getNameFromOtherLanguage(megaO, params);
						if (key != null) {
							valueParam = params.get(key);
						} else {
							throw new BadAssessmentException(CT_MatchingParameter + " {" + megaO.megaField() + "}");

						}
					}
					String id1 = megaO.megaUnnamedField();
					String strParam = "";
					// A referenced collection becomes "&index]", resolved during the walk. An
					// object becomes its quoted id, and a literal becomes its quoted value.
					// queryParam records the same choice for the cache key.
					if (valueParam.getReferedColl() != null) {
						int idCol = valueParam.getReferedColl().getIndex();
						strParam = "&" + idCol + "]";
						queryParam.put(id1, "&" + idCol);
					} else {
						if (valueParam.getMegaobjectValue() != null) {
							String id2 = valueParam.getMegaobjectValue().megaUnnamedField();
							strParam = "'" + id2 + "'";
							queryParam.put(id1, id2);
						} else {
							String id2 = valueParam.getValue();
							strParam = "'" + id2 + "'";
							queryParam.put(id1, id2);
						}
					}

					tabelCur[i] = strParam + tabelCur[i].split("\"]", 2)[1];
					megaO.release();
				}

				// Pieces are re-joined with a leading space each, which gives the select text run
				// by getSelection.
				strSelect = "";
				for (String str : tabelCur) {
					strSelect = strSelect + " " + str;
				}
				FormatedQuery tbParam = new FormatedQuery(strSelect, null, index, queryParam);

				if (!formatedQueries.containsKey(q.megaUnnamedField())) {
					formatedQueries.put(q.megaUnnamedField(), tbParam);
				}

			} else {

				// Other implementations get no select text. Their first parameter supplies the
				// data source object, or the index of the referenced collection whose value
				// becomes the start object at execution.
				strSelect = "";
				dataSource = null;
				index = -1;
				QueryParameter param = params.values().iterator().next();
				String name;
				if (param != null) {
					name = param.getId();
					if (param.getMegaobjectValue() != null) {
						dataSource = param.getMegaobjectValue();
						queryParam.put(name, param.getMegaobjectValue().megaUnnamedField());
					} else {
						if (param.getReferedColl() != null) {
							index = param.getReferedColl().getIndex();
							queryParam.put(name, "&" + index);
						}
					}
				}

				FormatedQuery formatedQuery = new FormatedQuery(strSelect, dataSource, index, queryParam);

				if (!formatedQueries.containsKey(q.megaUnnamedField())) {
					formatedQueries.put(q.megaUnnamedField(), formatedQuery);
				}
			}
		}
	}

	private QueryParameter getEquivalentParameter(MegaObject objectToTest, Map<String, QueryParameter> originalParams) {
		QueryParameter differentParamm = null;
		if (originalParams.get(objectToTest.getProp("~Z20000000D60[ShortName]")) == null && getNameFromOtherLanguage(objectToTest, originalParams) == null) {
			MegaObject objectTested = objectToTest.getCollection("").get(1);
			QueryParameter originalParam;

			for (Iterator<QueryParameter> iter = originalParams.values().iterator(); iter.hasNext();) {
				originalParam = iter.next();

			}
		}
		return differentParamm;
	}

	/**
	 * get the value of the param in another language
	 *
	 * @param megaO
	 * @param arrayList
	 * @return
	 */
	private String getNameFromOtherLanguage(MegaObject megaO, Map<String, QueryParameter> arrayList) {
		// Reads every attribute in the _Lower collection of the short-name attribute, and returns
		// the first value of that property on megaO that is a key of the parameter map, or null.
		// The collection is kept in the lowers field and released before returning.
		MegaObject attribute = root.getObjectFromID("~Z20000000D60[Short Name]");
		lowers = attribute.getCollection("~11000000CK30[MetaAttribute._Lower]");
		MegaObject lowPropObj;
		for (Iterator iter = lowers.iterator(); iter.hasNext();) {
			lowPropObj = (MegaObject) iter.next();
			QueryParameter parameterName = arrayList.get(megaO.getProp(lowPropObj.megaUnnamedField()));
			if (parameterName != null) {
				attribute.release();
				lowers.release();
				return megaO.getProp(lowPropObj.megaUnnamedField());

			}

		}
		attribute.release();
		lowers.release();
		return null;
	}

	/**
	 * get the type of parameter from query side but the object from Session side
	 *
	 * @param formalParamObj
	 * @param formalQuery
	 * @param paramValueObj
	 * @return
	 */
	private String getTypeParameter(MegaObject formalParamObj, MegaObject formalQuery, MegaObject paramValueObj) {
		// no query: the type is deduced from the parameter value
		if (formalQuery == null) {
			MegaObject dObj = Utilities.getFirstElement(paramValueObj, "~pRjMK4PmDXCI[Assessment Deployment Query Parameter Value.Generic Object]");
			if (dObj.exists()) {
				dObj.release();
				return "object";
			} else {

				dObj.release();
				dObj = Utilities.getFirstElement(paramValueObj, "~o3VvwPayDDzI[Assessment Deployment Query Parameter Value.Generic Object System]");
				if (dObj.exists()) {
					dObj.release();
					return "system";
				} else {
					dObj.release();

				}
			}
			String sVal = paramValueObj.getProp("~B1VvzXayDP2J[X]");
			if (!sVal.equals("")) {
				return "literal";
			} else {
				return "object";
			}

		}
		String strName = getQueryParameterName(formalParamObj);
		MegaObject param = null;
		MegaObject parameterObj;

		// For non-"I" queries, the formal parameter with the same name decides. A MetaAttribute
		// makes it literal. A MetaClass derived from "~p20000000E30" makes it object, and one
		// derived from "~q20000000I30" makes it system. Anything else, including no matching
		// parameter, gives "object".
		if (!formalQuery.getProp("~VIXaICfyhOJ0[Query Implementation]").equals("I")) {
			MegaCollection colParameter = formalQuery.getCollection("~fr2tZ3UHxq10[Query.Parameter]");

			for (Iterator iterator = colParameter.iterator(); iterator.hasNext();) {
				parameterObj = (MegaObject) iterator.next();
				if (strName.equals(getName(parameterObj))) {
					param = parameterObj;
					break;
				}
				parameterObj.release();
			}
			colParameter.release();
			if (param != null) {
				// get the nature of the parameter (metaattribut or metaclass)
				MegaCollection colAttribute = param.getCollection("~1q2tQ9UHxm30[Query Parameter.MetaAttribute]");
				if (colAttribute.size() > 0) {
					colAttribute.release();
					param.release();
					return "literal";
				}

				else {
					colAttribute.release();
					MegaCollection colMetaClass = param.getCollection("~rt2tqCUHxK50[Query Parameter.MetaClass]");
					if (colMetaClass.size() > 0) {
						MegaObject metaclass = colMetaClass.get(1);
						if (isSubClassOf(metaclass.megaUnnamedField(), "~p20000000E30"))
						{
							metaclass.release();
							colMetaClass.release();
							param.release();
							return "object";

						} else {
							if (isSubClassOf(metaclass.megaUnnamedField(), "~q20000000I30")) {
								metaclass.release();
								colMetaClass.release();
								param.release();
								return "system";

							}
						}
						metaclass.release();

					}
					colMetaClass.release();
					param.release();
				}

			}

			return "object";
		} else {
			// For "I" queries, the type comes from the query's MetaClass Source using the same two
			// classes, again defaulting to "object".
			MegaObject cls = Utilities.getFirstElement(formalQuery, "~gg(UcqNJxe10[MetaClass Source]");
			if (isSubClassOf(cls.megaUnnamedField(), "~p20000000E30")) {
				cls.release();
				return "object";
			}

			if (isSubClassOf(cls.megaUnnamedField(), "~q20000000I30")) {
				cls.release();
				return "system";
			}

			cls.release();
			return "object";
		}

	}

	/**
	 * get the parameter of static query
	 *
	 * @parameter parameterObj the parameter in the Query side
	 * @return Short name of the parameter
	 */
	private String getName(MegaObject parameterObj) {
		return parameterObj.getProp("~Z20000000D60[ShortName]");
	}

	/**
	 * browse the dispatch collection and compute the value of Parameters
	 *
	 * @param listDeploymentCols
	 *            : the loaded deployment collections
	 * @param deploymentQuery
	 *            : the deployment query
	 * @param qCharacteristic
	 *            : the formal query
	 * @return the QueryParameter for each collection
	 */
	private Map<String, QueryParameter> browseQuery(Map<String, AssessmentDeploymentCollection> listDeploymentCols,

	MegaObject deploymentQuery, MegaObject qCharacteristic) {

		// each objet of the Deployment parameter Colelction
		MegaCollection deploymentParameterColl;
		// The parameters are copied into a selection and iterated from there. Each produces a
		// QueryParameter keyed by its query-parameter name; parameters that resolve to nothing are
		// left out, and a repeated name keeps the last one.
		MegaCollection deployParamColl = root.getSelection("");
		MegaObject deployParamObj;
		Map<String, QueryParameter> queryParameters = new HashMap<String, QueryParameter>();
		checkAbort();

		deploymentParameterColl = deploymentQuery.getCollection("~VEVeSExxD9aF[Assessment Deployment Query.Assessment Deployment Query Parameter]");
		deployParamColl.insert(deploymentParameterColl);
		deploymentParameterColl.release();
		String queryParameterName;
		QueryParameter queryParameter;
		for (Iterator iterDeployParam = deployParamColl.iterator(); iterDeployParam.hasNext();) {
			deployParamObj = (MegaObject) iterDeployParam.next();

			queryParameterName = getQueryParameterName(deployParamObj);
			queryParameter = null;

			MegaObject refParamColObj;
			AssessmentDeploymentCollection refColl = null;
			// 2 cases : parameter with a referenced assessment Deployment
			// Collection

			MegaCollection tbRealCollected = root.getSelection("", new Object[0]);
			refParamColObj = getReferedColl(deployParamObj, tbRealCollected);

			if (refParamColObj != null && refParamColObj.exists()) {

				// A referred collection that was not loaded into the map gives no reference, and
				// the parameter falls back to its values.
				refColl = listDeploymentCols.get(refParamColObj.megaUnnamedField());
				if (refColl != null) {
					queryParameter = new QueryParameter(refColl, null, null);
				}
			}

			tbRealCollected.release();
			// 2nd cases : parameter Type object/duration .....
			if (queryParameter == null) {
				MegaCollection tbModified = root.getSelection("", new Object[0]);

				MegaObject[] colParamValue = getParamValue(deployParamObj, tbModified);
				MegaObject paramValue1 = colParamValue[0];
				MegaObject paramValue2 = colParamValue[1];
				// The session value is tried first, then the campaign value or, failing that, the
				// template value.
				queryParameter = computeValueForParamValue(paramValue1, deployParamObj, qCharacteristic);
				if (queryParameter == null) {
					queryParameter = computeValueForParamValue(paramValue2, deployParamObj, qCharacteristic);
				}
				if (paramValue1 != null) {
					paramValue1.release();
				}

				if (paramValue2 != null) {
					paramValue2.release();
				}

				tbModified.release();
			}

			if (queryParameter != null) {
				queryParameter.setId(deployParamObj.megaUnnamedField());
				queryParameter.setMatchingName(queryParameterName);

				queryParameters.put(queryParameterName, queryParameter);

				deployParamObj.release();

			}

		}
		deploymentParameterColl.release();
		deployParamColl.release();

		return queryParameters;

	}

	/**
	 * A linked macro may supply the value, as a MegaObject or a String. The typed lookup below
	 * runs after it and replaces that value whenever it finds one. A null or non-existent value
	 * gives null.
	 */
	private QueryParameter computeValueForParamValue(MegaObject paramValue, MegaObject deployParamObj, MegaObject oInstantiation) {
		QueryParameter queryParameter = null;
		if (Utilities.exists(paramValue)) {
			MegaObject macro = Utilities.getFirstElement(paramValue, "~1KFDbYsyEnaF[Assessment Deployment Query Parameter Value.Implemented by Macro]");
			if (macro.exists()) {
				MegaCOMObject comObject = (MegaCOMObject) currentEnvironment.getMacro(macro.megaUnnamedField());
				Object paramObj = comObject.invokeFunction("computeValueForParameterValue", new Object[] { paramValue });

				if (paramObj instanceof MegaObject) {
					queryParameter = new QueryParameter(null, null, (MegaObject) paramObj);
				} else {
					if (paramObj instanceof String) {
						queryParameter = new QueryParameter(null, (String) paramObj, null);
					}
				}
				comObject.release();

			}
			macro.release();
			// getting type parameter object, time
			String typeParam = getTypeParameter(deployParamObj, oInstantiation, paramValue);
			if (typeParam.equals("object")) {
				MegaObject dObj = Utilities.getFirstElement(paramValue, "~pRjMK4PmDXCI[Assessment Deployment Query Parameter Value.Generic Object]");
				if (dObj.exists()) {
					queryParameter = new QueryParameter(null, null, dObj);
				}

				// Queued for releaseObjects, because the QueryParameter keeps using the object
				// after this method returns.
				objectsToRelease.add(dObj);

			} else {
				if (typeParam.equals("system")) {
					MegaObject dObj = Utilities.getFirstElement(paramValue, "~o3VvwPayDDzI[Assessment Deployment Query Parameter Value.Generic Object System]");
					if (dObj.exists()) {
						queryParameter = new QueryParameter(null, null, dObj);
					}
					objectsToRelease.add(dObj);

				} else {

					if (typeParam.equals("literal")) {
						String value = paramValue.getProp("~B1VvzXayDP2J[X]");
						if (!value.equals("")) {
							queryParameter = new QueryParameter(null, value, null);
						}
					}

				}
			}

		}
		return queryParameter;
	}

	/**
	 * load all deployment collections
	 *
	 */
	private Map<String, AssessmentDeploymentCollection> loadData() {
		// Builds the map from deployment-collection id to wrapper. Session collections are added
		// unless they substitute another collection. Template collections are added with their
		// substituting session collection, if any, attached as effective collection.
		Map<String, AssessmentDeploymentCollection> listDeploymentCols = new HashMap<String, AssessmentDeploymentCollection>();
		AssessmentDeploymentCollection deploymentColObj1;
		AssessmentDeploymentCollection deploymentColObj2;

		MegaCollection substitutingCols = root.getSelection("", new Object[0]);

		MegaObject substitutingColObj;
		MegaObject substitutedCol;
		MegaCollection deployColls;
		MegaCollection bulletinFilterColl = root.getSelection("", new Object[0]);
		if (isAssessmentExist) {
			bulletinFilterColl.release();
			bulletinFilterColl = assessment.getCollection("~zl1BHNpZE1wC[Assessment Session.Filter]");
			deployColls = assessment.getCollection("~Br)68s1mDDZJ[Assessment.Assessment Deployment Collection]");
			substitutingCols.insert(deployColls);
			deployColls.release();

			for (Iterator<MegaObject> iter = substitutingCols.iterator(); iter.hasNext();) {
				substitutedCol = iter.next();
				MegaObject effectiveColl = Utilities.getFirstElement(substitutedCol, "~wRt0aJWuFPWO[Assessment Deployment Collection.Substituted Collection]");
				// Session collections that substitute a template collection are not entries of
				// their own; they are reached through the template collection.
				if (!effectiveColl.exists()) {
					deploymentColObj2 = new AssessmentDeploymentCollection(substitutedCol);

					listDeploymentCols.put(substitutedCol.megaUnnamedField(), deploymentColObj2);
				}
				effectiveColl.release();
			}

		}
		if (isTemplateExist) {

			deployColls = assessmentTemplate.getCollection("~gt)69r1mD5XJ[Assessment Type.Assessment Deployment Collection]");

			// first step : list all deployment Collection with their substituting collection
			for (Iterator iter = deployColls.iterator(); iter.hasNext();) {
				substitutedCol = (MegaObject) iter.next();
				String effectiveCollConception = substitutedCol.getProp("~nU9aPKvPIz05[Type Effective Collection]");
				deploymentColObj1 = new AssessmentDeploymentCollection(substitutedCol);
				substitutingColObj = getSubstitutedColl(substitutedCol, substitutingCols);
				// A substitute is attached only when the type is not "CT"; it is filled at once
				// because it is not an entry of the map.
				if (substitutingColObj != null && !effectiveCollConception.equals("CT")) {

					deploymentColObj2 = new AssessmentDeploymentCollection(substitutingColObj);
					fillCollection(listDeploymentCols, bulletinFilterColl, deploymentColObj2);
					deploymentColObj1.setoEffectiveColl(deploymentColObj2);
					deploymentColObj1.setTypeEffectiveCollection(effectiveCollConception);
					substitutingColObj.release();
				}
				deploymentColObj1.setIsfromTemplate(true);

				listDeploymentCols.put(substitutedCol.megaUnnamedField(), deploymentColObj1);

			}

			deployColls.release();
		}

		substitutingCols.release();

		// second step : fill the query,criteria..
		for (AssessmentDeploymentCollection dCol : listDeploymentCols.values()) {
			fillCollection(listDeploymentCols, bulletinFilterColl, dCol);
		}
		bulletinFilterColl.release();

		return listDeploymentCols;
	}

	private void fillCollection(Map<String, AssessmentDeploymentCollection> listDeploymentCols, MegaCollection bulletinFilterColl, AssessmentDeploymentCollection deployCol) {
		MegaObject deploymentColObj = deployCol.getMegaobject();

		checkAbort();

		// The path is cleared first, so a path left by a previous run does not persist.
		deployCol.setPath(null);

		// get the scope Definition
		if (deployCol.isValuedObject()) {
			// A valued-object collection takes its scope path from the session (or the campaign).
			// When that is blank or "[]", the session's campaign path is used. Only paths longer
			// than 2 characters are formatted and stored.
			MegaObject sessionCampaign = null;
			MegaObject oInstantiation = assessment != null && assessment.exists() ? assessment : campaign;
			if (assessment != null && assessment.exists()) {
				sessionCampaign = Utilities.getFirstElement(assessment, "~iLuo5KUnFv04[Assessment Session.Assessment Campaign]");
			}
			String strScope = oInstantiation == null ? "" : oInstantiation.getProp("~kWkp2IF5HvpN[Path]");
			if (strScope.trim().equals("") || strScope.trim().equals("[]")) {
				if (sessionCampaign != null) {
					if (sessionCampaign.exists()) {
						strScope = sessionCampaign.getProp("~kWkp2IF5HvpN[Path]");
					}
					sessionCampaign.release();
				}
			}
			if (strScope.trim().length() > 2) {
				String formatScope = formatJSONPath(strScope);
				deployCol.setPath(formatScope);
			}

		}

		AssessmentDeploymentCollection eCollection = deployCol.getoEffectiveColl();
		boolean toDo = true;
		// the effective collection does not exist
		if (!(eCollection == null || deployCol.getTypeEffectiveCollection().equals("IS"))) {
			toDo = false;

		}
		if (toDo) {
			// Get the query if exist
			MegaObject qContainer = Utilities.getFirstElement(deploymentColObj, "~UEVeeBwxDX0F[Assessment Deployment Collection.Assessment Deployment Populating Query]");

			// Get the filtering query if exist
			MegaObject qContainerFilter = Utilities.getFirstElement(deploymentColObj, "~VEVe7UwxDL6F[Assessment Deployment Collection.Assessment Deployment Filtering Query]");

			MegaObject query;
			MegaObject oMacroQuery;
			MegaObject bulletteinFilterObj;
			// The populating query is read only when no scope path was set. It is either a Query
			// with its parameters or a Macro, whose parameters are typed from their values.
			if (qContainer.exists() && deployCol.getPath() == null) {
				query = Utilities.getFirstElement(qContainer, "~uCVefAwxD9(E[Assessment Deployment Query.Query]");
				if (query.exists()) {
					deployCol.setQuery(query);
					Map<String, QueryParameter> acParameters = browseQuery(listDeploymentCols, qContainer, query);
					deployCol.getQueryParameters().putAll(acParameters);
				} else {
					oMacroQuery = Utilities.getFirstElement(qContainer, "~711uUGVlFvzM[Macro]");
					if (oMacroQuery.exists()) {
						deployCol.setMacroQuery(oMacroQuery);
						Map<String, QueryParameter> acParameters = browseQuery(listDeploymentCols, qContainer, null);
						deployCol.getQueryParameters().putAll(acParameters);
					}
				}

			}
			qContainer.release();

			// A filtering query applies only to template collections, and only when the session's
			// Filter collection includes its container.
			if (qContainerFilter.exists() && deployCol.IsfromTemplate()) {
				bulletteinFilterObj = bulletinFilterColl.get(qContainerFilter);
				if (bulletteinFilterObj.exists()) {
					query = Utilities.getFirstElement(qContainerFilter, "~uCVefAwxD9(E[Assessment Deployment Query.Query]");
					if (query.exists()) {
						deployCol.setFilteringquery(query);
						Map<String, QueryParameter> acParameters = browseQuery(listDeploymentCols, qContainerFilter, query);
						deployCol.setFilteringqueryParameters(acParameters);
					}
				}
				bulletteinFilterObj.release();
			}
			qContainerFilter.release();
		}

		// fill generic object objects from the deployment collection object
		MegaCollection genObjectCol = deploymentColObj.getCollection("~aEVeOrwxD9PF[Assessment Deployment Collection.Generic Object]");
		// Generic objects and systems are validated against the collection's roles as they are
		// added.
		insertMegaCollIntoHash(deployCol.getGenericobjets(), genObjectCol, deployCol);
		genObjectCol.release();
		// fill the genericObjectSystems
		genObjectCol = deploymentColObj.getCollection("~wr09)sJEF9w8[Assessment Deployment Collection.Generic Object System]");
		insertMegaCollIntoHash(deployCol.getGenericobjetsystems(), genObjectCol, deployCol);
		genObjectCol.release();

		genObjectCol = deploymentColObj.getCollection("~orEQk1NzFrfN[Assessment Deployment Collection.Macro]");
		if (genObjectCol.size() > 0) {
			deployCol.setMacro(genObjectCol.get(1));
		}
		genObjectCol.release();

		// A collection bound to a metaclass is fed from the contexts of the scope path instead of
		// being enumerated.
		MegaObject mcObj = Utilities.getFirstElement(deploymentColObj, "~s0KFkwa9HzyT[Assessment Deployment Collection.MetaClass]");
		if (mcObj.exists()) {
			deployCol.setMetaclass(mcObj.megaUnnamedField());

		}
		mcObj.release();

	}

	/**
	 * Gets the substituting collection corresponding to a substituted
	 * collection.
	 *
	 * @param substitutedCol
	 *            the substituted deployment collection
	 * @param substitutingCols
	 *            the selected substituting collections
	 *
	 * @return the first substituting collection found among the selected
	 *         collections, otherwise null
	 */
	private MegaObject getSubstitutedColl(MegaObject substitutedCol, MegaCollection substitutingCols) {
		// Returns the first Substituting Collection of the template collection that is also among
		// the session's collections, or null; the caller releases the returned object.
		MegaObject substitutingCol;
		MegaCollection substitutingColls = substitutedCol.getCollection("~xRt0aJWuFTWO[Assessment Deployment Collection.Substituting Collection]");
		for (Iterator iter = substitutingColls.iterator(); iter.hasNext();) {
			substitutingCol = (MegaObject) iter.next();
			MegaObject obj = substitutingCols.get(substitutingCol);
			if (obj.exists()) {
				substitutingColls.release();
				obj.release();
				return substitutingCol;
			} else {
				obj.release();
				substitutingCol.release();

			}
		}
		substitutingColls.release();

		return null;
	}

	/**
	 * sort the deployment collections
	 *
	 * @param listDeploy
	 * @return the sorted collection
	 */
	private ArrayList<AssessmentDeploymentCollection> sort(Map<String, AssessmentDeploymentCollection> listDeploy) {

		// Kahn's topological sort. Each parameter referring to a collection adds an edge from that
		// collection to the dependent one. For example, A without parameters, B referring to A and
		// C referring to B are placed at indexes 0, 1 and 2.
		ArrayList<AssessmentDeploymentCollection> sortList = new ArrayList<AssessmentDeploymentCollection>();

		// connect to graph
		for (AssessmentDeploymentCollection dColl : listDeploy.values()) {
			ArrayList<QueryParameter> tbParams = new ArrayList<QueryParameter>();
			tbParams.addAll(dColl.getQueryParameters().values());
			tbParams.addAll(dColl.getFilteringqueryParameters().values());

			for (QueryParameter param : tbParams) {
				AssessmentDeploymentCollection cParam = param.getReferedColl();
				if (cParam != null) {
					dColl.getInEdges().add(cParam);
					cParam.getOutEdges().add(dColl);
					cParam.setHasOut(true);

				}
			}

		}

		// compute context order according to values dependences
		for (AssessmentDeploymentCollection deployColl : listDeploy.values()) {
			// Context references are computed before the sort loop, because that loop deletes the
			// out-edges they are read from.
			if (deployColl.isValueContext()) {
				StringBuffer contextRef = new StringBuffer("");
				browseOutEdges(deployColl, contextRef);
				contextReferencedCollections.put(deployColl.getMegaobject().megaUnnamedField(), contextRef.toString());
			}

		}

		ArrayList<AssessmentDeploymentCollection> sList = new ArrayList<AssessmentDeploymentCollection>();
		for (AssessmentDeploymentCollection col : listDeploy.values()) {
			if (col.getInEdges().isEmpty()) {
				if (col.isValuedObject()) {
					// Valued-object collections without inputs go to the front, so one of them
					// becomes collection 0 and drives browseFirstColl.
					sList.add(0, col);
				} else {
					sList.add(col);
				}

			}
		}

		AssessmentDeploymentCollection colEn;
		int k = 0;
		while (!sList.isEmpty()) {
			colEn = sList.get(0);
			sList.remove(0);
			sortList.add(k, colEn);
			colEn.setIndex(k);
			k = k + 1;
			for (Iterator iter = colEn.getOutEdges().iterator(); iter.hasNext();) {
				AssessmentDeploymentCollection mega = (AssessmentDeploymentCollection) iter.next();
				// Records, in the dependent collection, the index of the collection just placed.
				mega.getRefrencedValues().put(k - 1, "");
				// Consumed edges are removed; an in-edge left over after the loop means a cycle,
				// which throws below.
				iter.remove();
				mega.getInEdges().remove(colEn);
				if (mega.getInEdges().isEmpty()) {
					sList.add(mega);
				}
			}
		}
		boolean foundEn = false;
		// if any arc is not removed
		for (AssessmentDeploymentCollection col : listDeploy.values()) {
			if (!col.getInEdges().isEmpty()) {
				foundEn = true;
				break;
			}
		}

		// if there exists a edge not removed
		if (foundEn) {
			// alert
			oControl.destroy();
			throw new BadAssessmentException(Utilities.getCodeTemplate("~wlFSHWuLF1DW[Cycle present, topological sort not possible]", root));

		}

		return sortList;
	}

	private void browseOutEdges(AssessmentDeploymentCollection currentColl, StringBuffer contextRef) {
		browseOutEdges(currentColl, contextRef, new HashSet<AssessmentDeploymentCollection>());
	}

	/**
	 * Depth-first walk over the downstream collections, appending the id of each valued-object
	 * collection met. onPath stops loops on a cycle, and an id reachable by several routes may be
	 * appended more than once, which does not affect the later contains test.
	 */
	private void browseOutEdges(AssessmentDeploymentCollection currentColl, StringBuffer contextRef, HashSet<AssessmentDeploymentCollection> onPath) {
		if (!onPath.add(currentColl)) {
			return;
		}
		for (AssessmentDeploymentCollection dColl : currentColl.getOutEdges()) {
			if (dColl.isValuedObject()) {
				contextRef.append(" " + dColl.getMegaobject().megaUnnamedField());
			}
			browseOutEdges(dColl, contextRef, onPath);
		}
		onPath.remove(currentColl);

	}

	/**
	 * get the referred collection of a parameter
	 *
	 * @param parameterObj
	 * @return
	 */
	private MegaObject getReferedColl(MegaObject parameterObj, MegaCollection tbColReal) {

		// A direct Referred Collection wins. Otherwise the chain of referred parameters is
		// followed recursively, with the visited parameters collected in tbColReal. Reaching a
		// parameter already in it throws a cycle error.
		MegaCollection refCol = parameterObj.getCollection("~UgSHfHHmD5yG[Assessment Deployment Query Parameter.Referred Assessment Deployment Collection]");
		if (refCol.size() > 0) {
			refCol.release();
			refCol = null;
			return Utilities.getFirstElement(parameterObj, "~UgSHfHHmD5yG[Assessment Deployment Query Parameter.Referred Assessment Deployment Collection]");
		}

		refCol.release();
		refCol = null;

		MegaObject refParam = Utilities.getFirstElement(parameterObj, "~m1VvhhZyDvUI[Assessment Deployment Query Parameter.Assessment Deployment Referred Query Parameter]");
		if (refParam.exists()) {
			tbColReal.add(parameterObj);
			MegaObject ifExist = tbColReal.get(refParam);
			if (ifExist.exists()) {
				oControl.destroy();
				throw new BadAssessmentException(Utilities.getCodeTemplate("~kjFShXuLFfEW[Cycle Deteted of the parameter]  ", root) + parameterObj.getProp("~Z20000000D60[ShortName]"));
			} else {
				ifExist.release();
			}

			refCol = refParam.getCollection("~UgSHfHHmD5yG[Assessment Deployment Query Parameter.Referred Assessment Deployment Collection]");
			if (refCol.size() > 0) {
				MegaObject col = refCol.get(1);
				refCol.release();
				return col;
			} else {
				refCol.release();
				refCol = null;
				MegaObject obj = getReferedColl(refParam, tbColReal);
				refParam.release();
				return obj;

			}

		} else {
			return null;
		}

	}

	/**
	 * results[0] is the session value linked to this parameter, and results[1] the campaign value
	 * or else the template value. When the parameter refers to another parameter, these are
	 * discarded and the lookup is redone on that parameter, with the same cycle check.
	 */
	private MegaObject[] getParamValue(MegaObject formalObj, MegaCollection tbColReal) {

		MegaObject[] results = new MegaObject[2];
		MegaCollection paramValueCol = formalObj.getCollection("~BOjME1PmDTAI[Assessment Deployment Query Parameter.Assessment Deployment Query Parameter Value]");
		MegaObject refParam;
		MegaObject paramValueObj;

		MegaObject deployParamValue = null;
		// get deploymentParam Value from deployment

		if (isAssessmentExist) {

			for (Iterator iter = collParamValuesFromSession.iterator(); iter.hasNext();) {
				paramValueObj = (MegaObject) iter.next();
				MegaObject obj = paramValueCol.get(paramValueObj);
				if (obj.exists()) {
					results[0] = paramValueObj;
					break;
				}
				obj.release();
				paramValueObj.release();
			}

		}

		// get deploymentParam Value from scope
		if (isCampaignExist) {
			for (Iterator iter = collParameterValuesFromCampaign.iterator(); iter.hasNext();) {
				paramValueObj = (MegaObject) iter.next();
				MegaObject obj = paramValueCol.get(paramValueObj);
				if (obj.exists()) {
					obj.release();
					deployParamValue = paramValueObj;
					break;
				}
				obj.release();
				paramValueObj.release();
			}
		}

		// get deploymentParam Value from template
		if (isTemplateExist && deployParamValue == null) {

			MegaCollection colt = assessmentTemplate.getCollection("~DRjM0dPmDvEI[Assessment Template.Assessment Query Parameter Value]");
			for (Iterator iter = colt.iterator(); iter.hasNext();) {
				paramValueObj = (MegaObject) iter.next();
				MegaObject obj = paramValueCol.get(paramValueObj);
				if (obj.exists()) {
					obj.release();
					deployParamValue = paramValueObj;
					break;
				}
				obj.release();
				paramValueObj.release();
			}

			colt.release();
		}

		results[1] = deployParamValue;

		// 2 cases : parameter with a referenced Query Parameter
		paramValueCol = formalObj.getCollection("~m1VvhhZyDvUI[Assessment Deployment Query Parameter.Assessment Deployment Referred Query Parameter]");
		refParam = paramValueCol.get(1);
		paramValueCol.release();

		if (refParam.exists()) {
			tbColReal.add(formalObj);
			MegaObject ifExist = tbColReal.get(refParam);
			if (ifExist.exists()) {
				oControl.destroy();
				throw new BadAssessmentException(Utilities.getCodeTemplate("~kjFShXuLFfEW[Cycle Deteted of the parameter]  ", root) + formalObj.getProp("~Z20000000D60[ShortName]"));
			}
			return getParamValue(refParam, tbColReal);

		} else {
			return results;
		}

	}

	/**
	 * get Query Parameter Name from DeploymentParam or parameter query
	 *
	 * @param parameterObj
	 * @return
	 */
	private String getQueryParameterName(MegaObject parameterObj) {
		// The explicit query-parameter name is used first, then the short name, else "".
		if (!parameterObj.getProp("~66z88)aqD5nI[Query Parameter Name]").equals("")) {
			return parameterObj.getProp("~66z88)aqD5nI[Query Parameter Name]");
		} else {
			if (!parameterObj.getProp("~Z20000000D60[ShortName]").equals("")) {
				return parameterObj.getProp("~Z20000000D60[ShortName]");
			}

		}

		return "";
	}

	/**
	 * Writes the evaluation order to sortedColls.csv in the local application data folder as
	 * "i;name" lines numbered from 1. Each name is also logged, and the file is then opened.
	 * Failures are reported through Utilities and do not propagate.
	 */
	private void createCSV_Collection(ArrayList<AssessmentDeploymentCollection> results) {
		try {
			AssessmentDeploymentCollection object;
			String csv = "";
			String sEnviron = currentEnvironment.site().getLocalApplicationDataPath();
			csv = sEnviron + "sortedColls" + ".csv";
			PrintStream out = new PrintStream(new FileOutputStream(csv));
			// print header

			out.println("");
			out.println(Utilities.getCodeTemplate("~IlFSqYuLFHGW[The collections will be evaluated in the following order]", root));
			out.println("");
			int i = 1;
			for (Iterator iter = results.iterator(); iter.hasNext();) {
				object = (AssessmentDeploymentCollection) iter.next();

				out.print("" + i);
				out.print(";");
				out.println(object.getMegaobject().getProp("~Z20000000D60[ShortName]"));
				printError(object.getMegaobject().getProp("~Z20000000D60[ShortName]"));
				i++;
			}
			out.flush();
			out.close();
			// open the csv

			currentEnvironment.toolkit().executeCmd(csv, "?Open");
		} catch (Exception e) {
			Utilities.catchException(root, e, oControl);
		}

	}

	/**
	 * add the objects in the collections scope , objects valued, contexts and
	 * respondants
	 *
	 */
	private void initLists() {
		// Copies this leaf's contexts, valued objects and respondents into the cumulative id sets.
		// The buffers are then replaced with new empty ones, so the next leaf starts clean.
		for (AssessmentContext assessmentObj1 : contextsObjects) {
			contextsList.add(assessmentObj1.getIdContext());
		}
		for (AssessmentContext assessmentObj1 : valuedObjects) {
			assessedObjectsList.add(assessmentObj1.getIdContext());
		}

		for (AssessmentContext assessmentObj1 : respondents) {
			assessorsList.add(assessmentObj1.getIdContext());
		}
		valuedObjects = new HashSet<AssessmentContext>();
		respondents = new HashSet<AssessmentContext>();
		contextsObjects = new ArrayList<AssessmentContext>();

	}

	/**
	 * Each message opens and closes its own log session.
	 */
	private void printError(String str) {
		ErrorLogFormater error = new ErrorLogFormater();
		error.openSession(root);
		error.logMessage(str);
		error.closeSession();

	}

	/**
	 * Used by the preview and list paths: no node collection is given, so the builder only records
	 * the characteristics used on the computed nodes.
	 */
	private void fillNodeWithUsedCharacteristics(HashSet<AssessmentNode> allAssessment, MegaObject megaObject, String strPrefix) {

		AssessedValueBuilder deployer = new AssessedValueBuilder(megaObject, isAssessmentExist, assessmentTemplate, oControl, root, null);

		deployer.fillNodeWithUsedCharacteristics(allAssessment, strPrefix);
		deployer.releaseCaches();

	}

	/**
	 * compute the html for the assessment nodes and chracteristics
	 *
	 * @return
	 */
	private String createHtml() {
		ErrorLogFormater error = new ErrorLogFormater();
		error.openSession(root);
		error.addSessionInfo("Component", "Information  on my componant");

		// One row per computed node, assessor nodes first: the fillNodeWithUsedCharacteristics
		// call of the preview has filled the nodes of both sets with their characteristics.
		ArrayList<AssessmentNode> nodes = new ArrayList<AssessmentNode>(assessmentNodesSet);
		nodes.addAll(assessmentNodesNoAssessorSet);
		StringBuffer str = new StringBuffer("<html><body><table border=\"1\"><tr><th>Assessor</th><th>Assessed Object</th><th>Contexts</th><th>Characteristics</th></tr>");
		for (AssessmentNode node : nodes) {
			str.append("<tr><td>").append(node instanceof AssessmentNodeAssessor ? getHtmlName(((AssessmentNodeAssessor) node).getAssessor()) : "");
			str.append("</td><td>").append(getHtmlName(node.getValuedObject())).append("</td><td>");
			for (AssessmentContext context : node.getContext()) {
				str.append(getHtmlName(context.getIdContext())).append("<br/>");
			}
			str.append("</td><td>");
			for (String characteristic : node.getUsedCharacteristics()) {
				str.append(getHtmlName(characteristic)).append("<br/>");
			}
			str.append("</td></tr>");
		}
		str.append("</table></body></html>");
		error.closeSession();
		return str.toString();
	}

	/**
	 * Returns the object's short name converted to HTML text.
	 */
	private String getHtmlName(String id) {
		MegaObject object = root.getObjectFromID(id);
		String name = currentEnvironment.toolkit().convertAnsiToHTML(null, object.getProp("~Z20000000D60[ShortName]"));
		object.release();
		return name;
	}

	/**
	 * True when the object's type has a view of the given type, or when the class description
	 * reports a subclass of it. Any exception gives false.
	 */
	private boolean isTypeOf(MegaObject megaO, String sTypeColl) {
		try {
			// Object type
			MegaObject objectType = megaO.getType();
			MegaObject objectTypeClass = objectType.getClassObject();
			MegaObject mcDescription = root.getCollectionDescription(objectTypeClass.getID());

			MegaObject type = objectType.getType(sTypeColl);// get object type
			Boolean result = (type.exists() || ((Boolean) mcDescription.invokeFunction("IsSubClassOf", new Object[] { sTypeColl })).booleanValue());
			mcDescription.release();
			objectType.release();
			objectTypeClass.release();
			type.release();
			return result;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * An id counts as a subclass of itself. Any exception, such as an unknown id, gives false.
	 */
	private boolean isSubClassOf(String sId, String sMc) {
		try {
			MegaObject mcDescription = root.getCollectionDescription(sId);
			boolean result = (sId.equals(sMc) || ((Boolean) mcDescription.invokeFunction("IsSubClassOf", new Object[] { sMc })).booleanValue());
			mcDescription.release();
			return result;

		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * leave the batch mode without exception
	 *
	 */
	private void leaveBatch() {
		// Only calls leaveBatchUpdate when createMeasureContexts set enterBatch.
		if (enterBatch) {
			currentEnvironment.leaveBatchUpdate();
		}
	}

	/**
	 * Check an assessment ie launch the sorting algiirithm and generate a
	 * csv_file
	 */
	public void check() {
		// Only loads, sorts and writes the order CSV; a cycle is reported through
		// Utilities.catchException.
		try {
			sortedColls = sort(loadData());
			sortedCollsNumber = sortedColls.size();
			createCSV_Collection(sortedColls);
		} catch (BadAssessmentException e) {
			Utilities.catchException(root, e, oControl);
		}

	}

	/**
	 * generates the assessment scope: assessed objects, contexts and
	 * respondents
	 *
	 * @param oSessionManagement
	 * @param assessedObjectsColl
	 * @param assessmentCxtColl
	 * @param assessmentRespondants
	 * @param sException
	 */

	public void getAssessmentScope(MegaObject oSessionManagement, MegaCollection assessedObjectsColl, MegaCollection assessmentCxtColl,

			MegaCollection assessmentRespondants, StringBuffer sException) {
		// Computes the scope without creating nodes. isScope stays true for the rest of the
		// instance's life. The ids gathered over all leaves are added to the caller's three
		// collections, and errors are appended to sException instead of being thrown.
		try {
			isScope = true;
			sortedColls = sort(loadData());
			sortedCollsNumber = sortedColls.size();

			formatQueries("1/3");
			browseFirstColl("(2/3) ");

			insertHashIntoMegaColl(assessedObjectsColl, assessedObjectsList);

			insertHashIntoMegaColl(assessmentCxtColl, contextsList);

			insertHashIntoMegaColl(assessmentRespondants, assessorsList);

			oControl.destroy();
		} catch (BadAssessmentException e) {
			sException.append(e.getMessage());

			oControl.destroy();
			root.release();
		} catch (Exception e) {
			sException.append(e.toString());
			oControl.destroy();
			root.release();
		}
	}

	/**
	 * Adds each id that resolves to an existing object and is not already in the collection.
	 */
	public void insertHashIntoMegaColl(MegaCollection mColl, HashSet<String> params) {
		MegaObject object;
		for (String s : params) {

			object = root.getObjectFromID(s);
			if (object.exists()) {
				MegaObject ms = mColl.get(s);
				if (!ms.exists()) {
					mColl.add(object);
				}
			}
		}
	}

	/**
	 * Throws on the first object that does not fit the collection's roles; objects before it are
	 * already in params.
	 */
	public void insertMegaCollIntoHash(HashSet<String> params, MegaCollection col, AssessmentDeploymentCollection dColl) {
		MegaObject sortedColl;
		for (Iterator iter = col.iterator(); iter.hasNext();) {
			sortedColl = (MegaObject) iter.next();
			testObjectValidity(dColl, sortedColl);
			params.add(sortedColl.megaUnnamedField());
			sortedColl.release();

		}
	}

	/**
	 * Runs the walk and the characteristic lookup without writing anything, then copies the scope
	 * ids and the nodes into the caller's sets. Exceptions propagate to the caller, and with no
	 * collections only the progress bar is destroyed.
	 */
	public void FillListNodes(MegaObject megaObject, HashSet<String> assessedObjectsListfinal, HashSet<String> contextsListfinal, HashSet<String> assessorsListfinal, HashSet<AssessmentNode> nodesfinal) {

        sortedColls = sort(loadData());
        sortedCollsNumber = sortedColls.size();
        if (sortedCollsNumber > 0) {
			formatQueries("1/3");
			browseFirstColl("(2/3) ");

			HashSet<AssessmentNode> allAssessment = filterNodes();
			releaseObjects();
			fillNodeWithUsedCharacteristics(allAssessment, megaObject, "(3/3)");

			assessedObjectsListfinal.addAll(assessedObjectsList);
			contextsListfinal.addAll(contextsList);
			assessorsListfinal.addAll(assessorsList);
			nodesfinal.addAll(allAssessment);

		}
		oControl.destroy();

    }

	/**
	 * GenerateComponantReport
	 *
	 * @param format
	 *            - thtml
	 */
	public void preview(String format) {
		// Writes the nodes either as an HTML file or as an Excel workbook built by
		// DeploymentPreviewExcel. Errors are reported through Utilities and not rethrown.
		try {
			sortedColls = sort(loadData());
			sortedCollsNumber = sortedColls.size();
			if (sortedCollsNumber > 0) {
				initProgressReport("1/3", sortedCollsNumber);
				formatQueries("1/3");
				browseFirstColl("(2/3) ");

				HashSet<AssessmentNode> nodes = filterNodes();

				fillNodeWithUsedCharacteristics(nodes, assessment, "3/3");
				initProgressReport("3/3", nodes.size() + assesmentNodesForAssessment.size());
				if (format.equals("html")) {
					String oName = (isAssessmentExist ? assessment : campaign).getProp("~Z20000000D60[ShortName]");
					// The file name keeps letters, digits, spaces and "^", and replaces every
					// other character with "_"; for example "Risk/Plan A" gives "Risk_Plan
					// A.html".
					String noHtml = oName.replaceAll("[^\\p{L} ^\\p{Nd}]", "_");
					String html = ".html";
					String urlEnvi = currentEnvironment.site().getLocalApplicationDataPath();
					urlEnvi = urlEnvi + noHtml + html;

					PrintStream out = new PrintStream(new FileOutputStream(urlEnvi));

					out.print(createHtml());
					out.close();
					currentEnvironment.toolkit().executeCmd(urlEnvi, "?Open");
				} else if (format.equals("excel")) {
					new DeploymentPreviewExcel().generatePreview(isAssessmentExist ? assessment : campaign);
				}

				oControl.destroy();

			} else {

				throw new BadAssessmentException(Utilities.getCodeTemplate("~bWGTsZOMGzc4[No collections defined in this Session]", root));

			}
		} catch (BadAssessmentException e) {
			Utilities.catchBadAssessmentException(root, e, oControl);
		} catch (Exception e) {
			Utilities.catchException(root, e, oControl);
		}

	}

	/**
	 * return html chaacteristics
	 *
	 * @return
	 */
	public String previewHtmlFormatter() {
		// Returns the HTML table, or "" when any step fails. The first collection is computed once
		// here only to size the progress bar before the walk.
		String html = "";
		try {
			sortedColls = sort(loadData());
			sortedCollsNumber = sortedColls.size();

			initProgressReport("", sortedCollsNumber);
			formatQueries("1/3");
			HashSet<String> res = computeCollection(sortedColls.get(0));
			initProgressReport("", res.size());

			browseFirstColl("(2/3) ");

			HashSet<AssessmentNode> nodes = filterNodes();

			fillNodeWithUsedCharacteristics(nodes, assessment, "3/3");
			initProgressReport("3/3", nodes.size() + assesmentNodesForAssessment.size());
			html = createHtml();

			oControl.destroy();

		} catch (BadAssessmentException e) {
			Utilities.catchBadAssessmentException(root, e, oControl);
		} catch (Exception e) {
			Utilities.catchException(root, e, oControl);
		}
		return html;
	}

	/**
	 * initialiser of the Code Templates
	 */
	private void initCodeTemplates() {
		// Loads every localized message once, so later checks and progress updates reuse the
		// strings.
		MegaResources resources = currentEnvironment.resources();
		CT_NoCollections = Utilities.getCodeTemplate("~bWGTsZOMGzc4[No collections defined in this Session]", root, resources);
		CT_BrowsingColls = Utilities.getCodeTemplate("~AiFSQFuLFn1W[Browsing Collections]", root, resources);
		CT_NotAssessedObjet = Utilities.getCodeTemplate("~JyGbCb9DGbSF[Is not an Assessed Object]", root, resources);
		CT_NotContext = Utilities.getCodeTemplate("~pyGbTb9DGXTF[Is not a Context]", root, resources);
		CT_ValueContextCreating = Utilities.getCodeTemplate("~GkFS)GuLFn3W[Assessment : Creating Assessment Nodes]", root, resources);
		CT_ValueContextDeleting = Utilities.getCodeTemplate("~JjFS2DuLFv)V[Assessment:Deleting Existing Assessment Nodes]", root, resources);
		CT_QuestionnaireDeleting = Utilities.getCodeTemplate("~LZGTiTPMGbv4[Deleting Existant Questionnaires]", root, resources);
		CT_NotAssessor = Utilities.getCodeTemplate("~s)Gb(a9DGfRF[Is not an Assessor]", root, resources);
		CT_FormattingQuery = Utilities.getCodeTemplate("~clFSzHuLFH5W[Assessment : Formating query]", root, resources);
		CT_MatchingParameter = Utilities.getCodeTemplate("~6jFS5JuLFn6W[Assessment: There is no assessment query Parameter matching the query parameter]", root, resources);
		CT_NoValueDefined = Utilities.getCodeTemplate("~clFSCLuLFH8W[No  value defined for  the Assessment parameter]", root, resources);
		resources.basedObj.release();
	}

}
