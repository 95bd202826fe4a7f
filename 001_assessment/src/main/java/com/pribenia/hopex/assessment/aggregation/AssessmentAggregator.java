package com.pribenia.hopex.assessment.aggregation;

import com.pribenia.hopex.assessment.exceptions.BadAssessmentException;
import com.pribenia.hopex.assessment.pojos.AggregationSchema;
import com.pribenia.hopex.assessment.pojos.AggregationStep;
import com.pribenia.hopex.assessment.pojos.CarteImpact;
import com.pribenia.hopex.assessment.pojos.Dimensions;
import com.pribenia.hopex.assessment.pojos.NodeImpl;
import com.pribenia.hopex.assessment.pojos.Rule;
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
import java.util.Map;

public class AssessmentAggregator {
	/*
	 * releated to the session
	 */
	private final MegaObject session;
	private MegaObject assessmentTemplate;
	private final MegaRoot root;
	private Map<CarteImpact, CarteImpact> carteImpacts;
	private HashSet<NodeImpl> candidateNodes;
	private Map<NodeImpl, ArrayList<Rule>> nodesForThisStep;
	private Map<NodeImpl, NodeImpl> treeNodes;

	/*
	 * related to the progress bar
	 */
	private final IProgressReport oControl;

	private int gauge;

	private AggregationSchema currentSchema;

	private AggregationStep currentStep;

	private AggregationStep currentDistribution;

	// all the schemas will be loaded when we have only one session
	// the map contains all schemas for all getSelection and links ant schema for
	// the distrubution
	private Map<String, AggregationSchema> aggregationSchemaList;

	ArrayList<AggregationSchema> sortedSchemas;

	// all the steps will be loaded when we have only one session
	// the map contains all steps for all getSelection and links ant schema for
	// the distrubution it will be used for distributions
	private Map<String, AggregationStep> aggregationStepList;

	// All value context of the session
	private MegaCollection sessionValueContext;

	// all aggregation nodes growing from the VCs
	private MegaCollection aggregationNodes;

	int iterate;

	// short name and metaclass of every object met, by identifier
	private final Map<String, Data> storedData;

	// fot the progress bar
	private int treeNodesSize;

	private int indexBarProgress;

	// codeTemplates:
	private String CT_LoadingSchemas;
	private String CT_StepOrder;
	private String CT_ExecutingSchema;
	private String CT_Confirmation;
	private String CT_DeletingNodes;
	private String CT_CycleDeteted;
	private String CT_CreatingNodes;

	private boolean enterBatch;

	private String contextAggregation;

	private final MegaCurrentEnvironment currentEnvironment;

	/**
	 * @param currentMegaObject
	 */
	public AssessmentAggregator(MegaObject currentMegaObject, IProgressReport oControl) {
		root = currentMegaObject.getRoot();
		currentEnvironment = root.currentEnvironment();
		session = currentMegaObject;
		this.oControl = oControl;
		carteImpacts = new HashMap<CarteImpact, CarteImpact>();
		candidateNodes = new HashSet<NodeImpl>();
		nodesForThisStep = new HashMap<NodeImpl, ArrayList<Rule>>();
		treeNodes = new HashMap<NodeImpl, NodeImpl>();
		aggregationSchemaList = new HashMap<String, AggregationSchema>();
		aggregationStepList = new HashMap<String, AggregationStep>();
		sortedSchemas = new ArrayList<AggregationSchema>();
		storedData = new HashMap<String, Data>();

		sessionValueContext = root.getSelection("", new Object[] {});
		aggregationNodes = root.getSelection("", new Object[] {});

		// Two contexts are supported: a session, which reads its assessment nodes, and an
		// aggregation, which reads its initial value contexts. Otherwise both collections stay
		// empty selections.
		MegaObject megaSession = currentMegaObject.getType(Statics.MC_Session);
		if (megaSession.exists()) {
			contextAggregation = "session";
			sessionValueContext = getValideValueContextForAggregation();
			aggregationNodes = session.getCollection("~YgElfrx9FL(U[Assessment.Aggregation Node]", new Object[] {});
			assessmentTemplate = Utilities.getFirstElement(currentMegaObject,
					"~EawhJUnhDnCH[Assessment.Assessment Type]");
		} else {
			MegaObject megaAggregation = currentMegaObject.getType(Statics.MC_AssessmentAggregation);
			if (megaAggregation.exists()) {
				contextAggregation = "aggregation";
				sessionValueContext = getValueContextForMultipleAggregation();
				aggregationNodes = session.getCollection("~60F)DA0LHjuM[Assessment Aggregation.Owned Value Context]",
						new Object[] {});
			}
			megaAggregation.release();
		}
		megaSession.release();
		initCodeTemplates();
	}

	/**
	 * 
	 *         This function will :
	 *         <ul>
	 *         <li>load all the schemas and their steps involved in execution of the aggregation</li>
	 *         <li>calculate the nodes if one isn't displayed elsewhere is pulled of the candidates Set</li>
	 *         <li>sort the schemas to resolve possible dependencies of the mean of the distribution connectors in the
	 *         steps of the schemas</li>
	 *         <li>
	 *         calculate the cycles between schemas</li>
	 *         <li>build schema by schema the aggregations such that deleting existing nodes by the way</li>
	 *         <li>link schemas by the distribution</li> <li>release all the main objects used in the method</li>
	 *         <ul>
	 */
	public String buildAllNodes(MegaCollection theSelection, boolean suppress) {
		String errorLog = "";
		try {
			// initiate The collection of the Aggregation Schemas
			MegaCollection schemas = theSelection;

			// An empty or null selection falls back to the schemas of the session and its
			// template, or to those of the aggregation.
			if (schemas == null || schemas.size() == 0) {
				schemas = getAggregationSchemas();
			}

			// load all the schemas of the getSelection
			// and sort them such that the distributions would be hooked
			// after the schemas which contain the source steps
			initProgressReport("[1/2]", schemas.size() + schemas.size());
			loadSchemas(schemas);
			sortedSchemas = sort(aggregationSchemaList);

			for (AggregationSchema schema : sortedSchemas) {
				buildNodesForSchema(schema);
			}
			// The rule, step and schema caches are released before the tree is written. Only
			// treeNodes and aggregationNodes are needed from here on.
			releaseCaches();
			treeNodesSize = treeNodes.size();

			// We would create the tree of aggregations
			initProgressReport("[2/2]", aggregationNodes.size() + treeNodes.size());
			createTree(suppress);

			executePostMacros();

			releaseObjects();
			oControl.destroy();
			root.release();
		} catch (BadAssessmentException e) {
			// The batch is left before the error is reported, whichever phase failed.
			leaveBatch();
			errorLog = e.getMessage();
			Utilities.catchBadAssessmentException(root, e, oControl);
			root.release();
			releaseObjects();
		} catch (Exception e) {
			leaveBatch();
			errorLog = e.toString();
			Utilities.catchException(root, e, oControl);
			root.release();
			releaseObjects();
		}
		// Empty on success, otherwise the message of the error that stopped the run.
		return errorLog;
	}

	/**
	 * Runs the post aggregation macros of the schemas, errors raised by a macro are logged.
	 */
	private void executePostMacros() {
		MegaObject megaSession = session.getType(Statics.MC_Session);
		MegaCollection schemas = null;
		if (megaSession.exists()) {
			if (assessmentTemplate != null && assessmentTemplate.exists()) {
				schemas = assessmentTemplate.getCollection("~IbwhDPnhDT5H[Assessment Template.Aggregation Schema]",
						new Object[] { "~410000000H00[Order]" });
			}
		} else {
			MegaObject megaAggregation = session.getType(Statics.MC_AssessmentAggregation);
			if (megaAggregation.exists()) {
				schemas = megaAggregation.getCollection("~T3F)H70LH1YM[Assessment Aggregation.Aggregation Schema]",
						new Object[] { "~410000000H00[Order]" });
			}
			megaAggregation.release();
		}

		// Macros run schema by schema and, within a schema, in Order.
		if ((schemas != null) && (schemas.size() > 0)) {
			Iterator itr = schemas.iterator();
			while (itr.hasNext()) {
				MegaObject schema = (MegaObject) itr.next();
				MegaCollection macros = schema.getCollection("~v3FhtXypIjZm[Aggregation Schema.Post Aggregation]",
						new Object[] { "~410000000H00[Order]" });
				Iterator itrMacros = macros.iterator();
				while (itrMacros.hasNext()) {
					MegaObject macro = (MegaObject) itrMacros.next();
					setProgressReport(Utilities.getCodeTemplate("~HDktFGEsIPGR[Execution of macros post agregation]",
							root));
					// Errors raised by a macro are logged, and the remaining macros still run.
					try {
						MegaCOMObject macroObject = (MegaCOMObject) currentEnvironment.getMacro(macro.megaField());
						macroObject.invokeFunction("post_aggregation", new Object[] { session });
					} catch (Exception e) {
						Utilities.printError("Error on function 'post_aggregation'", root);
					}

				}
			}
		}
		megaSession.release();
	}

	private MegaCollection getAggregationSchemas() {
		MegaCollection schemas = root.getSelection("", new Object[] {});
		if (contextAggregation.equals("session")) {
			MegaCollection sessionSchemas = session.getCollection("~R3sOy8dDEPAG[Assessment.Aggregation Schema]",
					new Object[] { "~410000000H00[Order]" });
			schemas.insert(sessionSchemas);
			sessionSchemas.release();
			if (assessmentTemplate.exists()) {
				MegaCollection templateSchemas = assessmentTemplate.getCollection(
						"~IbwhDPnhDT5H[Assessment Type.Aggregation Schema]", new Object[] { "~410000000H00[Order]" });
				schemas.insert(templateSchemas);
				templateSchemas.release();
			}
		} else {
			MegaCollection aggregationAssmentSchemas = session.getCollection(
					"~T3F)H70LH1YM[Assessment Aggregation.Aggregation Schema]", new Object[] {});
			schemas.insert(aggregationAssmentSchemas);
			aggregationAssmentSchemas.release();
		}
		return schemas;
	}

	/**
	 * Builds the nodes for the schema: the candidate nodes are read from the value contexts,
	 * then each step of the schema is applied to them as a reduction ("R"), a substitution ("S")
	 * or a distribution ("D").
	 */
	public void buildNodesForSchema(AggregationSchema schema) {
		initSchema();
		currentSchema = schema;
		setProgressReport(
				"[1/2] " + CT_ExecutingSchema + " {" + schema.getShortName() + "}...."); //$NON-NLS-1$ //$NON-NLS-2$

		candidateNodes = getcandidateNodes();
		// get the list of steps and apply the adequate treatment
		for (AggregationStep aggregationStep : schema.getSteps()) {
			currentStep = aggregationStep;
			testIfAbort();
			String stepType = aggregationStep.getType();
			if (stepType.equals("R")) {
				browseAggregationReduction(aggregationStep);
			} else if (stepType.equals("S")) {
				browseAggregationSubstitution(aggregationStep);
			} else if (stepType.equals("D")) {
				browseDistribution(aggregationStep);
			}
		}
	}

	/**
	 * @param aggregationStep
	 */
	private void browseDistribution(AggregationStep aggregationStep) {
		MegaObject megaMetaAssoEndOrQuery = aggregationStep.getMetaAssoEndOrQuery();
		String megaMetaclassTarget = aggregationStep.getMetaclassSource();
		if ((megaMetaclassTarget == null) || (!megaMetaAssoEndOrQuery.exists())) {
			return;
		}
		// The previous distribution is passed along, and this step becomes the distribution
		// recorded on every node built afterwards in the schema.
		AggregationStep previousStep = currentDistribution;
		currentDistribution = aggregationStep;
		HashSet<NodeImpl> previousNodes = getCandidateNodesForDistribution(aggregationStep.getStepSource(),
				aggregationStep.getSchemaSource(), previousStep);
		Map<NodeImpl, ArrayList<Rule>> nodes = getNodesForDistribution(aggregationStep, previousNodes);
		for (NodeImpl element : nodes.keySet()) {
			HashSet<String> targetObjects = calculateObjects(element, megaMetaAssoEndOrQuery, megaMetaclassTarget);
			// The source node leaves the candidates only when it has at least one target. Nodes
			// without targets stay candidates unchanged.
			if (targetObjects.size() > 0) {
				candidateNodes.remove(element);
			}
			for (String target : targetObjects) {
				NodeImpl distributedNode = new NodeImpl(root, false, currentSchema, currentStep,
						currentDistribution);
				distributedNode.getAssessmentContext().addAll(element.getAssessmentContext());
				distributedNode.getAssessmentContext().add(target);
				distributedNode.setAssessedObject(element.getAssessedObject());
				// With no rules on the step, the copy keeps every characteristic of the source.
				// Otherwise it gets one characteristic per rule the source matched.
				if (aggregationStep.isUseDefault()) {
					distributedNode.getAssessedCharacteristics().addAll(element.getAssessedCharacteristics());
				} else {
					ArrayList<Rule> rules = nodes.get(element);
					for (Rule rule : rules) {
						distributedNode.getAssessedCharacteristics().add(rule.getCharacteristic());
					}
				}
				distributedNode.setAgregationSchema(currentSchema.getMegaobject());
				distributedNode.setAgregationStep(aggregationStep.getMegaobject());
				distributedNode.setSourceNode(element);
				element.getDistributedNodes().add(distributedNode);
				candidateNodes.add(distributedNode);
				treeNodes.put(distributedNode, distributedNode);
			}

		}
	}

	/**
	 * @param previousSchema
	 * @param previousStep
	 * @return
	 */
	private HashSet<NodeImpl> getCandidateNodesForDistribution(AggregationStep previousStep,
			AggregationSchema previousSchema, AggregationStep schemaUsedForDistribution) {
		HashSet<NodeImpl> list = new HashSet<NodeImpl>();
		// When the step names a source step, that step's nodes are used, limited to the source
		// schema when one is set. Blocked nodes are skipped. Without a source step, the current
		// candidates are used as the same set.
		if (previousStep != null) {
			// if we have a step with source a distribution all the
			// nodes on this distribution will be used
			for (NodeImpl nod : previousStep.getNodes()) {
				if ((previousSchema == null) || ((previousSchema != null) && (previousSchema.nodes().contains(nod)))) {
					// the blocked nodes will not be spread over
					if (!nod.isAgregated()) {
						list.add(nod);
					}
				}
			}
		} else {
			list = candidateNodes;
		}
		return list;
	}

	private HashSet<String> calculateObjects(NodeImpl node, MegaObject megaMetaAssoEndOrQuery,
			String megaMetaclassTarget) {
		HashSet<String> targetObjects = new HashSet<String>();
		MegaObject assessedObject = null;
		MegaObject currentObject = root.getObjectFromID(node.getAssessedObject());
		// The target relation is read from the assessed object when it is of the source metaclass.
		// Otherwise it is read from the first context element that is.
		MegaObject megaFilterObject = currentObject.getType(megaMetaclassTarget);
		currentObject.release();
		if (!megaFilterObject.exists()) {
			Iterator contextItr = node.getAssessmentContext().iterator();
			while (contextItr.hasNext()) {
				String context = (String) contextItr.next();
				currentObject = root.getObjectFromID(context);
				MegaObject contextFilterObject = currentObject.getType(megaMetaclassTarget);
				currentObject.release();
				if (contextFilterObject.exists()) {
					assessedObject = contextFilterObject;
					break;
				} else {
					release(contextFilterObject);
				}
			}
		} else {
			assessedObject = megaFilterObject;
		}
		if (assessedObject != null) {
			MegaCollection targets = assessedObject.getCollection(megaMetaAssoEndOrQuery.megaUnnamedField(), new Object[] {});
			String target = "";
			Iterator itr = targets.iterator();
			while (itr.hasNext()) {
				MegaObject targetObj = (MegaObject) itr.next();
				// Only targets that are assessment context objects become new context elements.
				// Their names are stored so getValueContextName can show them.
				if (isTypeOf(targetObj, Statics.MC_Assessment_Context_Object)) {
					target = targetObj.megaUnnamedField();
					targetObjects.add(target);
					MegaObject targetClass = targetObj.getType();
					targetObj.release();
					MegaObject classObj = targetClass.getClassObject();
					storedData.put(target,
							new Data(targetClass.getProp("~Z20000000D60[ShortName]"), classObj.megaUnnamedField()));
					release(classObj, targetClass);
				}
				release(targetObj);
			}
			assessedObject.release();
			targets.release();
		}
		megaFilterObject.release();
		return targetObjects;
	}

	/**
	 * The batch is left before throwing, so the caller's error path finds it closed.
	 */
	private void testIfAbort() {
		if (oControl.isAborted()) {
			leaveBatch();
			throw new BadAssessmentException("Canceled");
		}
	}

	/**
	 * @param suppress
	 * @return
	 */
	private boolean confirmDelete(int suppress) {
		boolean result = false;
		// No confirmation is asked for when there is nothing to delete or when suppress is not 1.
		if ((suppress == 1) && (aggregationNodes.size() > 0)) {
			int input = (Integer) root.callFunction("~U7afnoxbAPw0[MessageBox]",
					new Object[] { CT_Confirmation, "", 52 });
			if (input == 6) {
				result = true;
			}
		} else {
			result = true;
		}
		return result;
	}

	private void releaseObjects() {
		for (NodeImpl node : treeNodes.values()) {
			node.release();
			node = null;
		}
		treeNodes = null;
		aggregationNodes.release();
		sessionValueContext.release();
		if (assessmentTemplate != null) {
			assessmentTemplate.release();
		}

	}

	/**
	 * @param contextCollection
	 * @return
	 */
	private ArrayList<String> getContextList(MegaCollection contextCollection) {
		ArrayList<String> contextList = new ArrayList<String>();
		String context;
		Iterator it = contextCollection.iterator();
		while (it.hasNext()) {
			MegaObject contextObject = (MegaObject) it.next();
			context = contextObject.megaUnnamedField();
			MegaObject objClass = contextObject.getType();
			MegaObject classObj = objClass.getClassObject();
			storedData.put(context,
					new Data(objClass.getProp("~Z20000000D60[ShortName]"), classObj.megaUnnamedField()));
			contextList.add(contextObject.megaUnnamedField());
			release(contextObject, classObj, objClass);
		}
		return contextList;
	}

	private void deleteExistantNodes() {
		int oldSize = aggregationNodes.size();
		int size = oldSize;
		for (; size > 0; --size) {
			if (oControl.isAborted()) {
				throw new BadAssessmentException("Canceled");
			}
			setProgressReport("[2/2] " + CT_DeletingNodes + " (" + size + "/" + oldSize + ")...."); //$NON-NLS-1$ //$NON-NLS-2$
			// Always takes the first item. Each delete removes it from the collection, and these
			// collections are indexed from 1. For example, with 3 nodes it runs three times,
			// showing (3/3), (2/3), (1/3).
			MegaObject node = aggregationNodes.get(1);
			node.delete("NoCheck");
			release(node);
		}
		if (size > 0) {
			System.gc();
		}

	}

	/**
	 * Creates the value contexts of all the tree nodes, starting from the nodes which are not
	 * children; the existing nodes are erased first following the parameter
	 * 
	 * @param suppress
	 */
	public void createTree(boolean suppress) {
		// All creations and deletions run in one batch update. The flag lets the error paths leave
		// the batch only if it was entered.
		currentEnvironment.enterBatchUpdate();
		enterBatch = true;
		if (suppress) {
			deleteExistantNodes();
		}
		indexBarProgress = 1;

		// Only nodes that are not children start a creation. Every other node is reached through
		// its parent.
		for (NodeImpl element : treeNodes.keySet()) {
			if (!element.isChildNode()) {
				createValueContext(element);
			}
		}
		currentEnvironment.leaveBatchUpdate();
	}

	private void leaveBatch() {
		if (enterBatch) {
			currentEnvironment.leaveBatchUpdate();
		}
	}

	/**
	 * @param currentNode
	 */
	private String createValueContext(NodeImpl currentNode) {
		String nodeName = getValueContextName(currentNode);
		if (oControl.isAborted()) {
			throw new BadAssessmentException("Canceled");
		}
		setProgressReport("[2/2] " + CT_CreatingNodes + nodeName + "(" + (indexBarProgress++) + "/" + treeNodesSize + ")....");
		MegaObject ValueContext = aggregationNodes.create("");
		String megaValueContext = ValueContext.megaUnnamedField();

		MegaCollection sourceValueContext = ValueContext.getCollection(
				"~WIZ61TJ1GDYO[Assessment Value Context.Source Node]", new Object[] {});
		MegaCollection distributionValueContext = ValueContext.getCollection(
				"~XIZ61TJ1GHYO[Assessment Value Context.Distributed Node]", new Object[] {});
		currentNode.setNode(megaValueContext);
		MegaCollection assessedObjectCollection = ValueContext
				.getCollection("~(GsYd9vKEziv[Assessment Node.Assessed Object]", new Object[] {});
		MegaObject assessedObject = assessedObjectCollection.add(currentNode.getAssessedObject());
		ValueContext.setProp("~1sBtizDEFT)7[Assessment Element Unindexed Name]",
				assessedObject.getProp("~Z20000000D60[ShortName]"));
		release(assessedObjectCollection, assessedObject);

		MegaCollection contextProperty = ValueContext.getCollection(
				"~tJsYk5vKE9ev[Assessment Node.Assessment Context]", new Object[] {});

		for (String context : currentNode.getAssessmentContext()) {
			MegaObject contextElement = contextProperty.add(context);
			contextElement.release();
		}
		contextProperty.release();

		MegaCollection aggregationProperty = ValueContext.getCollection(
				"~y1GbV1(DEj5o[Assessment Node.Aggregation]", new Object[] {});
		MegaObject aggregationElement = aggregationProperty.add(currentNode.getAgregationStep());
		release(aggregationElement, aggregationProperty);

		MegaCollection aggregationSchemaProperty = ValueContext.getCollection(
				"~kZ26CrnxEnBJ[Assessment Node.Aggregation Schema]", new Object[] {});
		MegaObject schemaElement = aggregationSchemaProperty.add(currentNode.getAgregationSchema());
		release(schemaElement, aggregationSchemaProperty);

		// links to the source node and to the distributed nodes already created
		if (currentNode.getSourceNode() != null) {
			String sourceNode = currentNode.getSourceNode().getNode();
			if (sourceNode != null && !sourceNode.equals("")) {
				MegaObject sourceElement = sourceValueContext.add(sourceNode);
				sourceElement.release();
			}
		}
		if (currentNode.getDistributedNodes().size() > 0) {
			for (NodeImpl distributedNode : currentNode.getDistributedNodes()) {
				String node = distributedNode.getNode();
				if (node != null && !node.equals("")) {
					MegaObject targetElement = distributionValueContext.add(node);
					targetElement.release();
				}
			}
		}

		HashSet<NodeImpl> childNodes = currentNode.getChilds();

		MegaCollection childProperty = ValueContext.getCollection(
				"~CHsY8DvKEjlv[Assessment Node.Lower Node]", new Object[] {});
		MegaCollection valuedProperty = ValueContext.getCollection(
				"~O1Gbp3(DEDAo[Assessment Node.Assessed Value]", new Object[] {});

		// Only the object is released here; the collections taken from it stay in use until the
		// end of the method.
		ValueContext.release();
		createAssessedValues(currentNode, valuedProperty);

		for (NodeImpl aNode : childNodes) {
			// Nodes read from existing value contexts are linked by their existing id and are not
			// created again. New children are created recursively first, depth first.
			if (aNode.isOriginal()) {
				MegaObject childElement = childProperty.add(aNode.getNode());
				release(childElement);
			} else {
				MegaObject childElement = childProperty.add(createValueContext(aNode));
				release(childElement);
			}
		}
		sourceValueContext.release();
		distributionValueContext.release();
		childProperty.release();
		valuedProperty.release();
		return megaValueContext;
	}

	/**
	 * @param currentNode
	 * @param valuedCollection
	 */
	private void createAssessedValues(NodeImpl currentNode, MegaCollection valuedCollection) {
		for (String characteristic : currentNode.getAssessedCharacteristics()) {
			MegaObject assessedValue = valuedCollection.create("");
			MegaCollection characteristics = assessedValue.getCollection(
					"~kJsYO2FLEnUw[Assessed Value.Assessed Characteristic]", new Object[] {});
			MegaObject characteristicObj = characteristics.add(characteristic);
			assessedValue.setProp("~1sBtizDEFT)7[Assessment Element Unindexed Name]",
					characteristicObj.getProp("~Z20000000D60[ShortName]"));
			release(characteristicObj, characteristics, assessedValue);
		}
		release(valuedCollection);
	}

	/**
	 * @param element
	 * @return
	 */
	public String getValueContextName(NodeImpl element) {
		String assessedName = element.getAssessedObject();
		ArrayList<String> context = element.getAssessmentContext();

		String contextList = "";
		for (String contextId : context) {
			// Every id in the node must already be in storedData, or this lookup fails on null.
			// For example, assessed "X" with context [A, B] gives " [X/A--B]", and an empty
			// context gives " [X]".
			String contextElement = storedData.get(contextId).shortName;
			contextList = contextList + "--" + contextElement;
		}

		contextList = contextList.replaceFirst("--", "");
		if (!contextList.equals("")) {
			contextList = "/" + contextList;
		}
		assessedName = storedData.get(assessedName).shortName;
		return " [" + assessedName + contextList + "]";
	}

	/**
	 * @param aggregationStep
	 * @param nodesFromInternalStrtucture
	 * @return
	 */
	private Map<NodeImpl, ArrayList<Rule>> getNodesForStep(AggregationStep aggregationStep,
			HashSet<NodeImpl> nodesFromInternalStrtucture) {
		Map<NodeImpl, ArrayList<Rule>> nodesToDelete = new HashMap<NodeImpl, ArrayList<Rule>>();
		ArrayList<Rule> rules = aggregationStep.getRules();

		for (NodeImpl nodeImpl : nodesFromInternalStrtucture) {
			boolean allCharacteristic;

			// if the node is blocked then we are not going to test it
			if (!nodeImpl.isAgregated()) {
				allCharacteristic = true;
				// let us get the assessed characteristics of the node
				HashSet<String> characteristicsSet = nodeImpl.getAssessedCharacteristics();

				// let us now chek for each rule if the node's characteristics
				// verify all the entry characteristics
				ArrayList<Rule> ruleList = new ArrayList<Rule>();
				// A node keeps every rule whose aggregated characteristics are all among its own.
				// A rule with no aggregated characteristics always matches. Nodes that match no
				// rule are left out.
				for (Rule rule : rules) {

					HashSet<String> characteristicsFromRules = rule.getAggregatedcharacteristics();
					allCharacteristic = true;

					for (String string : characteristicsFromRules) {
						if (!characteristicsSet.contains(string)) {
							allCharacteristic = false;
						}
					}
					if (allCharacteristic) {
						ruleList.add(rule);
					}
				}
				if (ruleList.size() > 0) {
					nodesToDelete.put(nodeImpl, ruleList);
				}
			}
		}
		return nodesToDelete;
	}

	private Map<NodeImpl, ArrayList<Rule>> getNodesForDistribution(AggregationStep aggregationStep,
			HashSet<NodeImpl> nodesFromInternalStrtucture) {
		Map<NodeImpl, ArrayList<Rule>> nodesToDelete = new HashMap<NodeImpl, ArrayList<Rule>>();
		ArrayList<Rule> rules = aggregationStep.getRules();

		for (NodeImpl nodeImpl : nodesFromInternalStrtucture) {
			boolean allCharacteristic;

			// if the node is blocked then we are not going to test it
			if (!nodeImpl.isAgregated()) {
				allCharacteristic = true;
				// let us get the assessed characteristics of the node
				HashSet<String> characteristicsSet = nodeImpl.getAssessedCharacteristics();

				// let us now chek for each rule if the node's characteristics
				// verify all the entry characteristics
				ArrayList<Rule> ruleList = new ArrayList<Rule>();
				for (Rule rule : rules) {

					HashSet<String> characteristicsFromRules = rule.getAggregatedcharacteristics();
					allCharacteristic = true;

					for (String string : characteristicsFromRules) {
						if (!characteristicsSet.contains(string)) {
							allCharacteristic = false;
						}
					}
					if (allCharacteristic) {
						ruleList.add(rule);
					}
				}
				// Unlike getNodesForStep, a step with no rules keeps every unblocked node with an
				// empty rule list. This is what lets distributions without rules copy all
				// characteristics.
				if (ruleList.size() > 0 || rules.size() == 0) {

					nodesToDelete.put(nodeImpl, ruleList);
				}
			}
		}
		return nodesToDelete;
	}

	/**
	 * @param nodeImpl
	 * @param aggregationStep
	 * @return
	 */
	private ArrayList<Rule> getRulesForNode(NodeImpl nodeImpl, AggregationStep aggregationStep) {
		HashSet<String> characteristicsSet;
		ArrayList<Rule> ruleList;
		boolean allCharacteristic;
		allCharacteristic = true;
		// let us get the assessed characteristics of the node
		characteristicsSet = nodeImpl.getAssessedCharacteristics();

		// let us now chek for each rule if the node's characteristics
		// verify all the entry characteristics
		ArrayList<Rule> rules = aggregationStep.getRules();
		ruleList = new ArrayList<Rule>();
		for (Rule rule : rules) {
			HashSet<String> characteristicsFromRules = rule.getAggregatedcharacteristics();
			allCharacteristic = true;
			for (String string : characteristicsFromRules) {
				if (!characteristicsSet.contains(string)) {
					allCharacteristic = false;
				}
			}
			if (allCharacteristic) {
				ruleList.add(rule);
			}
		}
		return ruleList;
	}

	/**
	 * @param elementID
	 * @param metaname
	 * @return
	 */
	private boolean isTypeOf(String elementID, String metaname) {
		// Precondition: the id must have been recorded in storedData. The test passes on an exact
		// metaclass match or on a subclass.
		Data data = storedData.get(elementID);
		String classname = data.metaclass;
		MegaObject currentMetaclass = root.getCollectionDescription(classname);
		boolean result = (classname.equals(metaname))
				|| (Boolean) currentMetaclass.invokeFunction("IsSubClassOf", new Object[] { metaname });
		release(currentMetaclass);
		return result;
	}

	/**
	 * @param megaObject
	 * @param metaName
	 * @return
	 */
	private boolean isTypeOf(MegaObject megaObject, String metaName) {
		MegaObject megaObjectMetaClass = megaObject.getType();
		MegaObject classObject = megaObjectMetaClass.getClassObject();
		String megaName = "" + classObject.megaUnnamedField();
		MegaObject currentMetaclass = root.getCollectionDescription(megaName);
		boolean result = (megaName.equals(metaName))
				|| (Boolean) currentMetaclass.invokeFunction("IsSubClassOf", new Object[] { metaName });
		release(currentMetaclass, classObject, megaObjectMetaClass);
		return result;
	}

	/**
	 * @param aggregationStep
	 */
	private void browseAggregationReduction(AggregationStep aggregationStep) {

		nodesForThisStep = getNodesForStep(aggregationStep, candidateNodes);

		currentStep = aggregationStep;
		// A reduction against the assessor needs no reduced metaclass.
		boolean reduceAssessor = aggregationStep.getReduceAssessor().equals("1");
		boolean recursive = false;
		boolean goUntilRoot = false;
		boolean multipleChoice = false;

		// if the reduction against the assessor, then it wouldn't need a rule to be applied

		recursive = aggregationStep.getIsRecursive().equals("1");
		// Going up to the root only applies to recursive steps with behaviour "B".
		goUntilRoot = recursive && (aggregationStep.getBehaviorOnRoot().equals("B")) ? true : false;

		String reducedMetaClass = aggregationStep.getReducedMetaClass();
		String reducingMetaClass = aggregationStep.getReducingMetaClass();

		// Outside assessor mode, a step with no reduced metaclass does nothing.
		if (!reduceAssessor) {
			if (reducedMetaClass.equals("")) {
				return;
			}
		}

		for (NodeImpl elementToDelete : nodesForThisStep.keySet()) {

			// get all the rules associated with this node
			ArrayList<Rule> rules = nodesForThisStep.get(elementToDelete);

			// when bypassing the blocked nodes ... we won't keep the tree over-heaved
			if ((!elementToDelete.isAgregated()) && (reduceAssessor ? (elementToDelete.getAssessor() != null) : true)) {

				boolean shallAggregate = false;

				// copy the context because if we created we add a parent to the node
				// therefore the child node has to keep the context which led to be reduced
				ArrayList<String> assessmentContext = elementToDelete.getAssessmentContext();
				String assessedObject = elementToDelete.getAssessedObject();

				// The dimensions hold their own copy of the context, so the removal below does not
				// change the child node's context.
				Dimensions dimensions = new Dimensions(assessedObject, new ArrayList<String>());
				dimensions.getContext().addAll(assessmentContext);

				if (!reduceAssessor) {
					ArrayList<String> typeMatching = new ArrayList<String>();
					boolean assessedObjectFeet = false;
					// If the assessed object itself is of the reduced class, the valued object is
					// cleared. The parent's assessed object is then chosen from the context in
					// fillParenNodeCharacteristics.
					if (isTypeOf(assessedObject, reducedMetaClass)) {
						dimensions.setValuedObject(null);
						typeMatching.add(assessedObject);
						shallAggregate = true;
						assessedObjectFeet = true;
					}
					for (String contextElement : assessmentContext) {
						// if the reduce Metaclass corresponds to the assessed context we should than reduce them
						if (isTypeOf(contextElement, reducedMetaClass)) {
							typeMatching.add(contextElement);
						}
					}

					// IN CASE OF GOUNTILROOT = TRUE IF THE HOMOGENEOUS QUANTITY OF REDUCTIONS MAKE THE
					// CONTEXT EMPTY WE SHOULD STOP THE RECURSION BUT THE CONTEXT WILL HAVE ONE ELEMENT
					// IF FOR EXAMPLE WE WANT TO ROLLL UP ALL APPLICATIONS IN THE NODE SHOULD WE JSUTTAKE
					// THEIR PARENTS WE CAN STAY WITH OUR ROOT.

					if (goUntilRoot && typeMatching.size() == 1) {
						continue;
					}

					// if we have one object we are going to keep one element and aggregate the rest.
					if (typeMatching.size() > 0 && !assessedObjectFeet) {
						dimensions.getContext().remove(typeMatching.get(0));
						shallAggregate = true;
					}

					// if we have many objects to back up
					if (typeMatching.size() > 1) {
						multipleChoice = true;
					}
				} else {
					shallAggregate = true;
				}

				// the rule will be on which element if the element has to be removed
				if (shallAggregate) {
					CarteImpact impact = new CarteImpact(root, "reduction", elementToDelete, dimensions,
							reducedMetaClass, reducingMetaClass, null, rules,
														 currentDistribution, currentSchema);

					Object response = createParentNode(impact, aggregationStep);
					if (response instanceof NodeImpl) {
						NodeImpl newNode = (NodeImpl) response;
						elementToDelete.setAgregated(true);
						candidateNodes.remove(elementToDelete);
						addToTreeNodes(newNode);
						candidateNodes.add(newNode);
					} else if (response.equals("1")) {
						elementToDelete.setAgregated(true);
						candidateNodes.remove(elementToDelete);
					}
				}
			}
		}
		// The whole step runs again on the updated candidates only when some node had more than
		// one element of the reduced class. Nodes reduced in this pass are already blocked and are
		// skipped.
		if (recursive) {
			if (multipleChoice) {
				browseAggregationReduction(aggregationStep);
			}
		}
	}

	private void browseAggregationSubstitution(AggregationStep aggregationStep) {
		String replaceMetaClass = aggregationStep.getMetaclassSource();
		MegaObject replacingRelation = aggregationStep.getMetaAssoEndOrQuery();
		if ((!replacingRelation.exists()) || replaceMetaClass == null) {
			return;
		}
		nodesForThisStep = getNodesForStep(aggregationStep, candidateNodes);
		currentStep = aggregationStep;
		iterate = 1;
		if (!aggregationStep.getIsRecursive().equals("1")) {
			for (NodeImpl elementToDelete : nodesForThisStep.keySet()) {
				// get all the rules associated with this node
				ArrayList<Rule> rules = nodesForThisStep.get(elementToDelete);

				// when bypassing the blocked nodes ... we won't keep the tree over-heaved
				if ((!elementToDelete.isAgregated()) && (rules.size() > 0)) {

					String originalObjectID = null;
					originalObjectID = getReplacingObject(elementToDelete, replacingRelation, replaceMetaClass);

					// this value if we found one object it will then have a value
					String replacingObjectID = null;
					// The node is blocked and removed from the candidates before the parent is
					// built. It stays that way even when no parent can be created.
					if (originalObjectID != null && !originalObjectID.equals("")) {
						replacingObjectID = originalObjectID;
						// The object will be aggregated
						candidateNodes.remove(elementToDelete);
						elementToDelete.setAgregated(true);
						Dimensions dimensions = fillCarteImpactDimensions(elementToDelete, replaceMetaClass);

						CarteImpact impact = new CarteImpact(root, "substitution", elementToDelete, dimensions, null,
															 null, replacingObjectID, rules, currentDistribution,
															 currentSchema);
						Object response = createParentNode(impact, aggregationStep);
						if (response instanceof NodeImpl) {
							NodeImpl newNode = (NodeImpl) response;
							elementToDelete.setAgregated(true);
							addToTreeNodes(newNode);
							candidateNodes.add(newNode);
						} else if (response.equals("1")) {
							elementToDelete.setAgregated(true);
						}
					}
				}
			}
		} else {
			iterate(nodesForThisStep, aggregationStep, replacingRelation, replaceMetaClass);
		}
	}

	/**
	 * @param nodes
	 * @param aggregationStep
	 * @param replacingRelation
	 * @param replaceMetaClass
	 */
	private void iterate(Map<NodeImpl, ArrayList<Rule>> nodes, AggregationStep aggregationStep,
			MegaObject replacingRelation, String replaceMetaClass) {
		// HashMap used to get all the original nodes beind replaced, the keys would be one element per
		// parent.
		// we can't add this within the loop because we are already iterating on the nodes
		Map<NodeImpl, ArrayList<Rule>> flaggedNodes = new HashMap<NodeImpl, ArrayList<Rule>>();
		// Caps the substitution recursion. The counter is set to 1 by
		// browseAggregationSubstitution and goes up once per round, so at most 19 rounds build
		// parents. The twentieth call finds no flagged nodes and falls through to the stop branch
		// below.
		if (iterate != 20) {
			iterate++;
			for (NodeImpl elementToDelete : nodes.keySet()) {
				// get all the rules associated with this node
				ArrayList<Rule> rules = nodes.get(elementToDelete);

				// when bypassing the blocked nodes ... we won't keep the tree over-heaved
				if ((!elementToDelete.isAgregated()) && (rules.size() > 0)) {
					String originalObjectID = null;
					originalObjectID = getReplacingObject(elementToDelete, replacingRelation, replaceMetaClass);

					// this value if we found one object it will then have a value
					String replacingObjectID = null;
					if (originalObjectID != null && !originalObjectID.equals("")) {
						replacingObjectID = originalObjectID;
						// The object will be aggregated
						candidateNodes.remove(elementToDelete);
						elementToDelete.setAgregated(true);
						Dimensions dimensions = fillCarteImpactDimensions(elementToDelete, replaceMetaClass);

						CarteImpact impact = new CarteImpact(root, "substitution", elementToDelete, dimensions, null,
															 null, replacingObjectID, rules, currentDistribution,
															 currentSchema);
						Object response = createParentNode(impact, aggregationStep);
						if (response instanceof NodeImpl) {
							NodeImpl newNode = (NodeImpl) response;
							// A parent already flagged in this round is neither flagged nor added
							// to the tree again. That stops it from being climbed twice in the
							// next round.
							if (!flaggedNodes.containsKey(newNode)) {
								flaggedNodes.put(newNode, getRulesForNode(newNode, aggregationStep));
								addToTreeNodes(newNode);
							}
						} else if (response.equals("1")) {
						}
					} else {
						// The node found nothing to substitute, so it is the top of its chain and
						// goes back to the candidates for the next step.
						candidateNodes.add(elementToDelete);
					}
				}
			}
		}
		// The parents built in this round become the input of the next round. The rules for each
		// parent are computed from the characteristics it received.
		if (flaggedNodes.size() > 0) {
			iterate(flaggedNodes, aggregationStep, replacingRelation, replaceMetaClass);
		} else {
			// no more parent found: the recursion stops here
			if (aggregationStep.getBehaviorOnRoot().equals("B")) {
				if (nodes.size() == 1) {
					NodeImpl aNodeImpl = nodes.keySet().iterator().next();
					treeNodes.remove(aNodeImpl);
					HashSet<NodeImpl> childs = aNodeImpl.getChilds();
					for (NodeImpl aChildnode : childs) {
						candidateNodes.add(aChildnode);
						aChildnode.setAgregated(false);
						if (!aChildnode.isOriginal()) {
							aChildnode.setChildNode(false);
						}
					}
				}
			} else {
				for (NodeImpl aNodeImpl : nodes.keySet()) {
					candidateNodes.add(aNodeImpl);
				}
			}
		}
	}

	/**
	 * @param carteImpact
	 * @param aggregationStep
	 * @return the new parent node, "1" if the node was added to an existing parent, "0" if no parent could be built
	 */
	private Object createParentNode(CarteImpact carteImpact, AggregationStep aggregationStep) {
		NodeImpl baseNode = carteImpact.getNodeimpl();
		// this structure verifies whether we have already erased a node for a common aggregation target
		if (carteImpacts.containsKey(carteImpact)) {
			// we got one add the current element to the rollUpList of the aggregation
			CarteImpact alikeCarte = carteImpacts.get(carteImpact);
			NodeImpl parent = alikeCarte.getParent();
			parent.getChilds().add(baseNode);
			baseNode.setChildNode(true);
			addToTreeNodes(parent);
			// "1" means the base node joined an existing parent. Callers mark it aggregated but
			// add no new candidate.
			return "1";
		}
		// will fill up the child elements and the assessed characteristics
		NodeImpl newBaseNode = new NodeImpl(root, false, currentSchema, aggregationStep, currentDistribution);
		// "0" is returned when a reduction finds no assessed object for the parent. Nothing is
		// recorded, and the base node keeps no parent.
		if (fillParenNodeCharacteristics(newBaseNode, carteImpact)) {
			carteImpacts.put(carteImpact, carteImpact);
			newBaseNode.setAgregationStep(aggregationStep.getMegaobject());
			newBaseNode.setAgregationSchema(currentSchema.getMegaobject());
			carteImpact.setParent(newBaseNode);
			baseNode.setParent(newBaseNode);
			currentSchema.nodes().add(newBaseNode);
			currentStep.getNodes().add(newBaseNode);
			newBaseNode.getChilds().add(baseNode);
			// Child nodes are never used as roots by createTree; they are written through their
			// parent's recursion.
			baseNode.setChildNode(true);
			return newBaseNode;
		} else {
			return "0";
		}
	}

	/**
	 * @param newNode
	 */
	private void addToTreeNodes(NodeImpl newNode) {
		NodeImpl alikeNodeImpl = treeNodes.get(newNode);
		if (alikeNodeImpl != null) {
			// same node found, we just add all the child nodes to the existing node
			HashSet<NodeImpl> freshItemsChilds = newNode.getChilds();
			HashSet<NodeImpl> registeredNodesChilds = alikeNodeImpl.getChilds();
			for (NodeImpl childFreshItem : freshItemsChilds) {
				registeredNodesChilds.add(childFreshItem);
			}
		} else {
			treeNodes.put(newNode, newNode);
		}
	}

	/**
	 * @param elementToDelete
	 * @param replaceMetaClass
	 * @return
	 */
	private Dimensions fillCarteImpactDimensions(NodeImpl elementToDelete, String replaceMetaClass) {
		ArrayList<String> assessmentContext = elementToDelete.getAssessmentContext();
		String assessedObject = elementToDelete.getAssessedObject();

		Dimensions dimensions = new Dimensions(null, new ArrayList<String>());
		dimensions.getContext().addAll(assessmentContext);

		// If the assessed object is of the replaced class, it is dropped and the substituting
		// object takes its place. Otherwise only the first context element of that class is
		// removed.
		if (!isTypeOf(assessedObject, replaceMetaClass)) {
			dimensions.setValuedObject(assessedObject);
			for (String contextID : assessmentContext) {
				if (isTypeOf(contextID, replaceMetaClass)) {
					dimensions.getContext().remove(contextID);
					break;
				}
			}
		} else {
			dimensions.setValuedObject(null);
		}
		return dimensions;
	}

	/**
	 * @param elementToDelete
	 * @param metaQueryAsso
	 * @param replaceMetaClass
	 * @return
	 */
	private String getReplacingObject(NodeImpl elementToDelete, MegaObject metaQueryAsso, String replaceMetaClass) {
		ArrayList<String> assessmentContext = elementToDelete.getAssessmentContext();
		String assessedObject = elementToDelete.getAssessedObject();
		MegaObject replaceable = null;
		// first:
		// we will look for a member of the assessed object in order to replace it
		if (isTypeOf(assessedObject, replaceMetaClass)) {
			replaceable = root.getObjectFromID(assessedObject);
		}
		// second:
		// we will look for a member of the context objects in order to replace it
		if (replaceable == null) {
			for (String contextID : assessmentContext) {
				if (isTypeOf(contextID, replaceMetaClass)) {
					replaceable = root.getObjectFromID(contextID);
					break;
				}
			}
		}
		// we will collect the object from where the assessed object or one of the context objects
		// would be replaced.
		String replacingObjectID = null;
		if (replaceable != null) {
			// If the query can be called on the found replaceable object
			// we will try to evaluate, the query behind the relationShip and we will
			// gather the target objects
			MegaCollection assessedObjects = replaceable.getCollection(metaQueryAsso.megaUnnamedField(),
					new Object[] {});

			// more than one replacing object: no substitution
			if (assessedObjects.size() > 1) {
				release(assessedObjects, replaceable);
				return null;
			} else {
				replacingObjectID = "";
				MegaObject aReplacingObject = assessedObjects.get(1);

				if (aReplacingObject.exists()) {
					replacingObjectID = aReplacingObject.megaUnnamedField();
					MegaObject assessedObjectType = aReplacingObject.getType();
					MegaObject classObj = assessedObjectType.getClassObject();
					storedData.put(replacingObjectID,
							new Data(aReplacingObject.getProp("~Z20000000D60[ShortName]"), classObj.megaUnnamedField()));
					release(aReplacingObject, classObj, assessedObjectType);
				}
			}
			release(assessedObjects, replaceable);
		}
		return replacingObjectID;
	}

	/**
	 * Fills the assessed object, the context and the characteristics of the parent node;
	 * returns false when a reduction finds no assessed object for it
	 * 
	 * @param currentNode
	 * @param carteImpact
	 * @return
	 */
	private boolean fillParenNodeCharacteristics(NodeImpl currentNode, CarteImpact carteImpact) {
		String reducingMetaClass = carteImpact.getReducingMetaClass();
		ArrayList<String> currentContext = carteImpact.getConstantDimensions().getContext();
		if (carteImpact.getType().equals("reduction")) {
			// if the valued Object is null, this signifies that we have to verify which of the
			// context elements meets the reducting class
			if (carteImpact.getConstantDimensions().getValuedObject() == null) {
				// Only the first context element matching the reducing class becomes the assessed
				// object; the rest stay as context. With an empty reducing class, the first
				// element is taken. For example, context [A, B, C] with only B matching gives
				// assessed B and context [A, C].
				boolean aReducingCanBeAssociated = false;
				// the first context element meeting the reducing class becomes the assessed object
				for (String context : currentContext) {
					if (!aReducingCanBeAssociated && (reducingMetaClass.equals("") || isTypeOf(context, reducingMetaClass))) {
						aReducingCanBeAssociated = true;
						currentNode.setAssessedObject(context);
					} else {
						currentNode.getAssessmentContext().add(context);
					}
				}
			} else {
				// else if it exists we put it back and we add the context
				currentNode.setAssessedObject(carteImpact.getConstantDimensions().getValuedObject());
				currentNode.getAssessmentContext().addAll(currentContext);
			}

			// An empty context with no valued object leaves the parent without an assessed object,
			// and the reduction is abandoned.
			if (currentNode.getAssessedObject() == null) {
				return false;
			}
		}
		if (carteImpact.getType().equals("substitution")) {
			// if the valued Object is null, the substituting object becomes the assessed object
			if (carteImpact.getConstantDimensions().getValuedObject() == null) {
				if (!carteImpact.getSubstitutingMegaObject().equals(""))
					// this is as if the substitution chose the object after replacement
					currentNode.setAssessedObject(carteImpact.getSubstitutingMegaObject());
				currentNode.getAssessmentContext().addAll(currentContext);
			} else {
				currentNode.setAssessedObject(carteImpact.getConstantDimensions().getValuedObject());
				currentNode.getAssessmentContext().addAll(currentContext);
				if (!carteImpact.getSubstitutingMegaObject().equals("")) {
					currentNode.getAssessmentContext().add(carteImpact.getSubstitutingMegaObject());
				}
			}
		}

		ArrayList<Rule> rules = carteImpact.getRules();
		for (Rule rule : rules) {
			String characterstic = rule.getCharacteristic();
			// Rules without an aggregating characteristic add nothing to the parent.
			if (!characterstic.equals("")) {
				currentNode.getAssessedCharacteristics().add(characterstic);
			}
		}
		return true;
	}

	private HashSet<NodeImpl> getcandidateNodes() {
		HashSet<NodeImpl> list = new HashSet<NodeImpl>();
		// Value contexts without assessed values are skipped. Each remaining one becomes an
		// original node, marked as a child and carrying its existing id.
		Iterator itr = sessionValueContext.iterator();
		while (itr.hasNext()) {
			String id = "";
			MegaObject anObject = (MegaObject) itr.next();

			MegaCollection assessedValueCollection = anObject.getCollection("~O1Gbp3(DEDAo[Assessment Node.Assessed Value]",
					new Object[] {});
			if (assessedValueCollection.size() > 0) {
				HashSet<String> assessedValues = new HashSet<String>();
				Iterator valuesItr = assessedValueCollection.iterator();
				while (valuesItr.hasNext()) {
					MegaObject assessedValueObject = (MegaObject) valuesItr.next();

					MegaCollection characteristicCollection = assessedValueObject.getCollection(
							"~kJsYO2FLEnUw[Assessed Value.Assessed Characteristic]", new Object[] {});
					// Only the first characteristic of each assessed value is used.
					MegaObject characteristicObject = characteristicCollection.get(1);
					characteristicCollection.release();
					assessedValues.add(characteristicObject.megaUnnamedField());
					release(assessedValueObject, characteristicObject);
				}

				release(assessedValueCollection);

				MegaCollection assessedContext = anObject.getCollection(
						"~(GsYd9vKEziv[Assessment Node.Assessed Object]", new Object[] {});
				MegaObject assessedObject = assessedContext.get(1);
				assessedContext.release();

				String object = "";
				if (assessedObject.exists()) {
					object = assessedObject.megaUnnamedField();
					MegaObject objectType = assessedObject.getType();
					MegaObject classObj = objectType.getClassObject();
					storedData.put(object,
							new Data(assessedObject.getProp("~Z20000000D60[ShortName]"), classObj.megaUnnamedField()));
					release(objectType, classObj);
				}
				assessedObject.release();

				MegaCollection contextCollection = anObject.getCollection(
						"~tJsYk5vKE9ev[Assessment Node.Assessment Context]", new Object[] { "~Bo8z26XBHTgK[Context Order]",
								"~410000000H00[Order]" });
				ArrayList<String> context = getContextList(contextCollection);
				contextCollection.release();
				id = Utilities.getAssessor(anObject);
				NodeImpl valueNode = new NodeImpl(context, object, id, assessedValues, false, root, true, null, null, null);
				valueNode.setChildNode(true);
				valueNode.setNode(anObject.megaUnnamedField());
				list.add(valueNode);
			} else {
				release(assessedValueCollection);
			}
			anObject.release();
		}
		return list;
	}

	private ArrayList<AggregationSchema> sort(Map<String, AggregationSchema> schemas) {
		ArrayList<AggregationSchema> sorted = new ArrayList<AggregationSchema>();

		// first we need to link the schemas in order to be able to sort them following the distribution
		for (AggregationSchema aggregationSchema : schemas.values()) {

			ArrayList<AggregationStep> aggregationSteps = aggregationSchema.getSteps();
			for (AggregationStep aggregationStep : aggregationSteps) {
				if (aggregationStep.getType().equals("D")) {
					AggregationSchema sourceSchema = aggregationStep.getSchemaSource();
					AggregationStep sourceStep = aggregationStep.getStepSource();
					if (sourceSchema != null) {
						// A distribution whose source is its own schema adds no edge. A self-edge
						// would never be removed and would be reported as a cycle.
						if (!(aggregationSchema.getMegaobject().equals(sourceSchema.getMegaobject()))) {
							aggregationSchema.getInEdges().add(sourceSchema);
							sourceSchema.getOutEdges().add(aggregationSchema);
						}
					} else if ((sourceStep != null) && (sourceStep.getSchema() != null)
							&& (!(aggregationSchema.getMegaobject().equals(sourceStep.getSchema().getMegaobject())))) {
						aggregationSchema.getInEdges().add(sourceStep.getSchema());
						sourceStep.getSchema().getOutEdges().add(aggregationSchema);
					}
				}
			}
		}

		/*
		 * Each node without incoming edges is put in a set S of start nodes
		 * While S is nonempty do
		 * remove a node n from S
		 * insert n into L
		 * for each node m with an edge e from n to m do
		 * remove edge e from the graph
		 * if m has no other incoming edges then
		 * insert m into S
		 */

		HashSet<AggregationSchema> setS = new HashSet<AggregationSchema>();

		// Kahn's topological sort. An edge runs from the schema holding a distribution's source to
		// the schema holding the distribution, so sources are always built first.
		for (AggregationSchema aggregationSchema : schemas.values()) {
			if (aggregationSchema.getInEdges().isEmpty()) {
				setS.add(aggregationSchema);
			}
		}
		int position = 0;
		while (!(setS.isEmpty())) {
			AggregationSchema n = setS.iterator().next();
			setS.remove(n);
			sorted.add(position, n);
			position++;
			Iterator<AggregationSchema> mItr = n.getOutEdges().iterator();
			while (mItr.hasNext()) {
				AggregationSchema m = mItr.next();
				mItr.remove();
				m.getInEdges().remove(n);

				if (m.getInEdges().isEmpty()) {
					setS.add(m);
				}
			}
		}

		boolean cycleFound = false;

		// Any schema that still has incoming edges after the sort lies on a cycle. Its order
		// cannot be resolved, so the whole run stops.
		for (AggregationSchema aggregationSchema : schemas.values()) {
			if (!aggregationSchema.getInEdges().isEmpty()) {
				cycleFound = true;
				break;
			}
		}

		if (cycleFound) {
			oControl.destroy();
			throw new BadAssessmentException(CT_CycleDeteted);
		}

		// The edge sets are only needed for the sort and are cleared once it succeeds.
		for (AggregationSchema sortedElement : sorted) {
			sortedElement.setOutEdges(null);
			sortedElement.setInEdges(null);
		}

		return sorted;
	}

	private void releaseCaches() {
		for (CarteImpact x : carteImpacts.values()) {
			if (x != null) {
				x.release();
				x = null;
			}
		}
		carteImpacts = null;
		candidateNodes = null;
		currentSchema = null;
		currentStep = null;
		currentDistribution = null;
		sortedSchemas = null;

		for (AggregationSchema x : aggregationSchemaList.values()) {
			if ((x != null) && (x.getSteps() != null)) {
				for (AggregationStep y : x.getSteps()) {
					if ((y != null) && (y.getRules() != null)) {
						for (Rule z : y.getRules()) {
							if (z != null) {
								z.release();
								z = null;
							}
						}
						y.release();
						y = null;
					}
				}
				x.release();
				x = null;
			}
		}
		aggregationSchemaList = null;
		aggregationStepList = null;
		nodesForThisStep = null;

	}

	/**
	 * @param aggregationSchemasToBuild
	 */
	private void loadSchemas(MegaCollection aggregationSchemasToBuild) {
		Iterator itr = aggregationSchemasToBuild.iterator();
		while (itr.hasNext()) {
			MegaObject x = (MegaObject) itr.next();
			// Schemas already loaded as the source of an earlier distribution are not loaded
			// twice.
			if (!aggregationSchemaList.containsKey(x.megaUnnamedField())) {
				loadSchema(x);
			}
		}
		release(aggregationSchemasToBuild);
	}

	/**
	 * @param megaobject
	 * @return
	 */
	private AggregationSchema loadSchema(MegaObject megaobject) {
		testIfAbort();
		setProgressReport("[1/2] " + CT_LoadingSchemas
			+ "...."); //$NON-NLS-1$ //$NON-NLS-2$
		AggregationSchema aggregationSchema = new AggregationSchema(megaobject);
		// The schema is registered before its steps are loaded. A distribution pointing back to it
		// therefore reuses it instead of loading it again.
		aggregationSchemaList.put(megaobject.megaUnnamedField(), aggregationSchema);

		MegaCollection aggregationCollection = megaobject.getCollection("~BbwhBMnhDD1H[Aggregation Schema.Aggregation]",
				new Object[] { "~410000000H00[Order]" });
		megaobject.release();

		loadSteps(aggregationSchema, aggregationCollection);
		aggregationCollection.release();
		return aggregationSchema;
	}

	private void loadSteps(AggregationSchema aggregationSchema, MegaCollection aggregationCollection) {
		Iterator itr = aggregationCollection.iterator();
		while (itr.hasNext()) {
			MegaObject x = (MegaObject) itr.next();
			if (!aggregationStepList.containsKey(x.megaUnnamedField())) {
				AggregationStep aggregationStep = new AggregationStep(x);
				aggregationSchema.getSteps().add(aggregationStep);
				aggregationStep.setSchema(aggregationSchema);
				aggregationStepList.put(x.megaUnnamedField(), aggregationStep);

				// we get all the Rules
				MegaCollection ruleCollection = x.getCollection("~5b9hqogCE5zJ[Aggregation.Aggregation Rule]",
						new Object[] {});
				// A step without rules uses the default behaviour, which copies characteristics in
				// distributions.
				if (ruleCollection.size() == 0) {
					aggregationStep.setUseDefault(true);
				}
				loadAggregationRules(aggregationStep, ruleCollection);
				ruleCollection.release();

				// If we have a distribution schema we should check the substep or schema
				if (aggregationStep.getType().equals("D")) {
					MegaObject distribution = x.getType(Statics.MC_Distribution);
					MegaCollection sourceSchema = distribution.getCollection(
							"~9l(h5Hi1GPgA[Distribution.Source Aggregation Schema]", new Object[] {});
					MegaCollection sourceSteps = distribution.getCollection(
							"~zHZ6bPJ1GvTO[Distribution.Source Aggregation Step]", new Object[] {});
					MegaObject schemaObj = sourceSchema.get(1);
					sourceSchema.release();
					MegaObject stepObj = sourceSteps.get(1);
					sourceSteps.release();
					distribution.release();
					if (schemaObj.exists()) {
						// verify if the Schema has already been loaded in order to avoid to reload it
						AggregationSchema alreadyBuiltSchema = aggregationSchemaList.get(schemaObj.megaUnnamedField());
						if (alreadyBuiltSchema != null) {
							aggregationStep.setSchemaSource(alreadyBuiltSchema);
						} else {
							// has to load the schema from database
							AggregationSchema sourceAggregationSchema = loadSchema(schemaObj);
							aggregationStep.setSchemaSource(sourceAggregationSchema);
						}
					}
					schemaObj.release();

					if (stepObj.exists()) {
						AggregationStep alreadyBuiltStep = aggregationStepList.get(stepObj.megaUnnamedField());
						// A source step is resolved only if it was loaded before this
						// distribution; otherwise the distribution falls back to the current
						// candidates.
						if (alreadyBuiltStep != null) {
							aggregationStep.setStepSource(alreadyBuiltStep);
						}
					}
					stepObj.release();

				}
			} else {
				// A step shared by several schemas is one object, so it accumulates the nodes of
				// each schema that runs it.
				aggregationSchema.getSteps().add(aggregationStepList.get(x.megaUnnamedField()));
			}
			x.release();
		}

	}

	private void loadAggregationRules(AggregationStep step, MegaCollection rules) {
		Iterator rulesItr = rules.iterator();
		while (rulesItr.hasNext()) {
			MegaObject ruleObject = (MegaObject) rulesItr.next();
			// get the Macro of the aggregation if any
			MegaCOMObject macro = null;
			MegaObject macroObject = Utilities.getFirstElement(ruleObject,
					"~9lV2comwEvB7[Aggregation Rule.Implemented by Macro]");
			// A rule may have no macro; the rule then carries null.
			if (macroObject.exists()) {
				macro = (MegaCOMObject) currentEnvironment.getMacro(macroObject.megaUnnamedField());
			}
			macroObject.release();

			// bring aggregatingCharacteristic if any
			MegaObject aggregatingCharacteristicObject = Utilities.getFirstElement(ruleObject,
					"~kIsY04FLE9aw[Aggregation Rule.Aggregating Characteristic]");

			// get the characteristic
			MegaCollection aggregatedCharacteristicCollection = ruleObject.getCollection(
					"~vGsY13FLErWw[Aggregation Rule.Aggregated Characteristic]", new Object[] {});
			// An empty aggregating characteristic means the rule adds no characteristic to
			// parents.
			String aggregatingCharacteristic = "";
			if (aggregatingCharacteristicObject.exists()) {
				aggregatingCharacteristic = aggregatingCharacteristicObject.megaUnnamedField();
			}
			Rule rule = new Rule(ruleObject, macro, aggregatingCharacteristic);
			release(ruleObject, aggregatingCharacteristicObject);

			Iterator Itr = aggregatedCharacteristicCollection.iterator();
			while (Itr.hasNext()) {
				MegaObject x = (MegaObject) Itr.next();
				rule.getAggregatedcharacteristics().add(x.megaUnnamedField());
				x.release();
			}
			aggregatedCharacteristicCollection.release();
			step.getRules().add(rule);
		}
	}

	/**
	 * Candidates and current step state are reset per schema. carteImpacts and treeNodes are kept
	 * across schemas.
	 */
	private void initSchema() {
		candidateNodes = new HashSet<NodeImpl>();
		nodesForThisStep = new HashMap<NodeImpl, ArrayList<Rule>>();
		currentDistribution = null;
		currentStep = null;
		currentSchema = null;
	}

	private void isSameOrder(MegaObject schema, MegaCollection aggregationSteps) {
		ArrayList<String> orders = new ArrayList<String>();
		Iterator stepsItr = aggregationSteps.iterator();
		while (stepsItr.hasNext()) {
			MegaObject step = (MegaObject) stepsItr.next();
			String order = step.getProp("~410000000H00[Order]");
			// Two steps sharing the same Order value stop the run with an error naming the schema.
			if (!orders.contains(order)) {
				orders.add(order);
			} else {
				MegaObject schemaClass = schema.getClassObject();
				String cname = schemaClass.getProp("name");
				schemaClass.release();
				throw new BadAssessmentException(
						cname + "{" + schema.getProp("name") + "}" + CT_StepOrder);
			}
		}
	}

	/**
	 * Short name and metaclass id of an object, by its identifier.
	 */
	static class Data {

		public Data(String shortName, String metaclass) {
			this.metaclass = metaclass;
			this.shortName = shortName;
		}

		String shortName;
		String metaclass;
	}

	/**
	 * Releases each object in argument order.
	 */
	private void release(MegaCOMObject... megaObjects) {
		for (MegaCOMObject obj : megaObjects) {
			obj.release();
			obj = null;
		}
	}

	private void initCodeTemplates() {
		MegaResources resources = currentEnvironment.resources();
		CT_LoadingSchemas = Utilities.getCodeTemplate("~6FkPZ)cVG52F[Loading Aggregation Schemas from Repository]", root,
				resources);
		CT_StepOrder = Utilities.getCodeTemplate("~p(GbPS9DGvPF[Has some Aggregation Steps with  same order]", root,
				resources);
		CT_ExecutingSchema = Utilities.getCodeTemplate("~)JlGPF9RFbJQ[Executing Step]", root, resources);
		CT_Confirmation = Utilities.getCodeTemplate("~TZGTDgOMGve4[Are you sure you want to delete the Value Contexts]",
				root, resources);
		CT_DeletingNodes = Utilities.getCodeTemplate("~yN7oKay7GHpF[Deleting Existant nodes]", root, resources);
		CT_CreatingNodes = Utilities.getCodeTemplate("~iM7o2gy7GLtF[Building Aggregation Value Contexts]  ", root,
				resources);
		CT_CycleDeteted = Utilities.getCodeTemplate("~wlFSHWuLF1DW[Cycle present, topological sort not possible]", root,
				resources);

		resources.basedObj.release();
	}

	// --------------------------------------------------------------------------------
	// Name: getValueContextForMultipleAggregation
	// --------------------------------------------------------------------------------
	/**
	 * Returns the initial set of Value Context corresponding to the Multiple Aggregation process<br>
	 * 
	 * @return The initial set of Value Context
	 */
	private MegaCollection getValueContextForMultipleAggregation() {
		return session.getCollection("~81F)fA0LH5xM[Assessment Aggregation.Initial Value Context]", new Object[] {});
	}

	// --------------------------------------------------------------------------------
	// Name: getValideValueContextForAggregation
	// --------------------------------------------------------------------------------
	/**
	 * Returns the set of Value Context corresponding to the Aggregation Single process<br>
	 * 
	 * @return The assessment nodes of the session
	 */
	private MegaCollection getValideValueContextForAggregation() {
		return session.getCollection("~CYdAa83EEjse[Assessment.Assessment Node]", new Object[] {});
	}

	private void setProgressReport(String value) {
		oControl.setGauge(gauge++);
		oControl.status(value);
	}

	private void initProgressReport(String nameToPrint, int maxGauge) {
		gauge = 1;
		oControl.text(nameToPrint);
		oControl.setRange(gauge, maxGauge);
		oControl.setGauge(gauge);
	}
}
