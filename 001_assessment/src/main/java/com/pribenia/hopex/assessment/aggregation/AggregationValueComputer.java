/*
 * Computes the assessed values of aggregation nodes in an assessment session or an assessment
 * aggregation. Results are written onto each node's assessed values and, for some characteristics,
 * onto a MetaAttribute of the assessed object. The constructor uses the session's type to pick the
 * node set and the initial value context. computeAllValues counts assessed values to size the
 * progress bar, then starts from nodes with no higher or distributed node and lets callMacros
 * recurse into lower and source nodes before computing each node, through built-in rules, rule
 * macros or a plain copy for distribution steps. Steps, rules, meta attributes, value lists and
 * macros are cached for the run and released together after the post aggregation macros run.
 */
package com.pribenia.hopex.assessment.aggregation;

import com.pribenia.hopex.assessment.exceptions.BadAssessmentException;
import com.pribenia.hopex.assessment.pojos.AggregationRule;
import com.pribenia.hopex.assessment.pojos.AssessedValue;
import com.pribenia.hopex.assessment.pojos.NodeInfo;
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

public class AggregationValueComputer {

	private final MegaObject session;
	private MegaObject template;
	private final MegaRoot root;
	/**
	 * Cache of each aggregation step already met, keyed by the step's unnamed field, so its
	 * weighting factor and rules are read only once per run; relaseCaches releases every entry.
	 */
	private final Map<String, Step> aggregationRulePerStep;
	private final IProgressReport oControl;
	/**
	 * Current position of the progress bar. initProgressReport resets it to 0, and each
	 * setProgressReport call adds one.
	 */
	private int gauge;
	/**
	 * Unnamed fields of nodes already computed, either directly or as a brother; callMacros skips
	 * them, so a node with an aggregation step is computed at most once per run. computeAllValues
	 * creates the set, so callMacros must not run before it.
	 */
	private HashSet<String> computedNodes;
	private String indexStep = "";
	/**
	 * Nodes whose values are given rather than computed; callMacros does not recurse into a lower
	 * or source node found here.
	 */
	private MegaCollection sessionValueContext;
	/**
	 * The nodes this run may compute; callMacros returns at once for a node outside this
	 * collection.
	 */
	private MegaCollection aggregationNodes;
	int iterate;
	/**
	 * Total number of assessed values over aggregationNodes; it is the progress range and the n in
	 * the "(i/n)" status messages.
	 */
	private int assessValueNumber;
	/**
	 * The i in the "(i/n)" status messages, starting at 1 and raised once per value written,
	 * brother copies included; post aggregation macro messages advance gauge but not this counter.
	 */
	private int indexProgessValueComputation;
	private final String CT_ComputingValues;

	private static final String CT_COMPUTING_ASSESSED_VALUES_FOR__VCONTEXT = "~KJlGJK9RF9TQ[Computing Aggregation values]";

	/**
	 * For each MetaAttribute, its internal values that parse as numbers, in Internal Value order,
	 * stored the first time updateAttribute maps a value onto it.
	 */
	private final Map<String, ArrayList<String>> mapListMetaAttributeValues = new HashMap<String, ArrayList<String>>();
	private final Map<String, MegaObject> mapListMetaAttributes = new HashMap<String, MegaObject>();
	/**
	 * Updating macros per output characteristic; an entry is added only when the characteristic
	 * has such a macro.
	 */
	private final Map<String, MegaCOMObject> mapListMacros = new HashMap<String, MegaCOMObject>();
	/**
	 * NodeInfo per node unnamed field, created on first need in callRules; their assessed objects
	 * are released in relaseCaches.
	 */
	private final Map<String, NodeInfo> listNodesInfo = new HashMap<String, NodeInfo>();

	private final MegaCurrentEnvironment environment;

	/**
	 * Cached view of one aggregation step. The constructor sets only isDistribution; callMacros
	 * fills weightingFactor and rules right after construction, before the Step is put in
	 * aggregationRulePerStep.
	 */
	static class Step {
		MegaObject step;
		MegaObject weightingFactor;
		LinkedHashMap<String, AggregationRule> rules;
		boolean isDistribution;

		public Step(MegaObject step) {
			this.step = step;
			MegaObject distributionType = step.getType(Statics.MC_Distribution);

			// isDistribution is true exactly when the step has the Distribution type; the type
			// object is released once it has been tested.
			if (distributionType.exists())
				isDistribution = true;

			else
				isDistribution = false;

			distributionType.release();
		}

	}

	/**
	 * 
	 * @param localSession
	 *            : the assessment session or the assessment aggregation
	 * @param selection
	 *            : aggregation schemas to restrict the computation to, or null/empty for all
	 * @param control
	 *            : the progress report
	 * @param index
	 *            : prefix of the progress messages
	 */
	public AggregationValueComputer(MegaObject localSession, 
			MegaCollection selection,
			IProgressReport control, String index) {
		this.root = localSession.getRoot();
		this.session = localSession;
		this.oControl = control;
		this.indexStep = index;
		this.environment = this.root.currentEnvironment();
		MegaResources resources = this.environment.resources();
		// Only the resolved text is kept, so the resources base object is released right away.
		CT_ComputingValues = Utilities.getCodeTemplate(CT_COMPUTING_ASSESSED_VALUES_FOR__VCONTEXT, this.root, resources);
		resources.basedObj.release();
		this.aggregationRulePerStep = new HashMap<String, Step>();

		// An assessment session reads its assessment nodes as the initial value context and keeps
		// its first Assessment Type as the template for post macros; an assessment aggregation
		// reads its Initial Value Context instead and has no template.
		MegaObject sessionType = this.session.getType(Statics.MC_Session);

		if (sessionType.exists()) {
			this.sessionValueContext = this.session.getCollection("~CYdAa83EEjse[Assessment.Assessment Node]", new Object[] {});
			this.aggregationNodes = getAggregationNodes("session",selection);

			MegaCollection assessmentType = this.session.getCollection("~EawhJUnhDnCH[Assessment.Assessment Type]", new Object[] {});

			// template stays null when the session has no assessment type, and executePostMacros
			// then finds no schema to run.
			if (assessmentType.size() > 0) {
				this.template = assessmentType.get(1);
				assessmentType.release();
			}
		} else {
			MegaObject aggregationType = this.session.getType(Statics.MC_AssessmentAggregation);

			if (aggregationType.exists()) {
				this.sessionValueContext = this.session.getCollection("~81F)fA0LH5xM[Assessment Aggregation.Initial Value Context]", new Object[] {});
				this.aggregationNodes = getAggregationNodes("aggregation",selection);
			}

			aggregationType.release();
		}

		sessionType.release();
	}

	/**
	 * Get the aggregation nodes, restricted to the given aggregation schemas if any
	 * 
	 * @param type
	 * @param selection
	 * @return
	 */
	private MegaCollection getAggregationNodes(String type,MegaCollection selection) {
		MegaCollection nodeSelection;
		// A null or empty selection means no filter, and the whole node collection is returned as
		// it is.
		if (selection == null || (selection != null && selection.size() == 0)) {
			if (type.equals("session"))
				return this.session.getCollection("~YgElfrx9FL(U[Assessment.Aggregation Node]", new Object[] {});
			else
				return this.session.getCollection("~60F)DA0LHjuM[Assessment Aggregation.Owned Value Context]", new Object[] {});
		}
		else{
			
			if(type.equals("session")) 
				nodeSelection = this.session.getCollection("~YgElfrx9FL(U[Assessment.Aggregation Node]", new Object[] {});
			else 
				nodeSelection = this.session.getCollection("~60F)DA0LHjuM[Assessment Aggregation.Owned Value Context]", new Object[] {});
				// With a selection, nodes are copied into a fresh selection, keeping each node
				// whose first aggregation schema's ID is found in the selection.
				MegaCollection nodesWithAggregationStep = root.getSelection("", new Object[] {});
				for (MegaObject node : nodeSelection) {
					MegaObject aggregationSchema = Utilities.getFirstElement(node, "~kZ26CrnxEnBJ[Assessment Node.Aggregation Schema]");
					
					if (selection.get(aggregationSchema.getID()).exists())
						nodesWithAggregationStep.add(node);
				}
				return nodesWithAggregationStep;
		}
	}

	/**
	 * Releases everything held for the run, root and environment included, so the instance must
	 * not be reused once computeAllValues has returned; it runs on both the success and the
	 * failure path.
	 */
	private void relaseCaches() {
		this.root.release();
		this.sessionValueContext.release();
		this.aggregationNodes.release();
		for (Step s : this.aggregationRulePerStep.values()) {
			s.step.release();
			s.weightingFactor.release();
			for (AggregationRule rule : s.rules.values()) {
				rule.getCharatersiticOut().release();
				rule.getCharatersiticsIn().release();
				if (rule.getMacro() != null)
					rule.getMacro().release();
				rule.getMegaobj().release();
			}
		}

		for (NodeInfo nodeInfo : this.listNodesInfo.values()) {
			if (nodeInfo.getoAssessedObject() != null)
				nodeInfo.getoAssessedObject().release();
		}

		for (MegaObject obj : this.mapListMetaAttributes.values()) {
			obj.release();
		}

		this.environment.release();
	}

	/**
	 * Compute all aggregation values
	 * 
	 * @return the error message, or an empty string
	 */
	public String computeAllValues() {

		// Stays empty on success; on failure it holds the exception message, for example
		// "Canceled" when testIfAbort sees an abort.
		String error = "";

		try {

			MegaCollection higherNodes;
			int higherNodesCount;

			MegaCollection distributedNodes;
			int higherdistributedNodesCount;

			this.assessValueNumber = 0;
			this.indexProgessValueComputation = 1;

			// First pass: only counts assessed values, so the progress range is known before any
			// value is written.
			for (Iterator<MegaObject> iterator = this.aggregationNodes.iterator(); iterator.hasNext();) {
				MegaObject node = iterator.next();
				MegaCollection assValues = node.getCollection("~O1Gbp3(DEDAo[Assessment Node.Assessed Value]", new Object[] {});

				this.assessValueNumber += assValues.size();
				release(node, assValues);
			}

			this.computedNodes = new HashSet<String>();
			initProgressReport("", this.assessValueNumber);

			// computes values starting with the higher nodes
			for (Iterator<MegaObject> iterator = this.aggregationNodes.iterator(); iterator.hasNext();) {
				MegaObject node = iterator.next();

				higherNodes = node.getCollection("~BHsY8DvKEflv[Assessment Node.Higher Node]", new Object[] {});
				distributedNodes = node.getCollection("~XIZ61TJ1GHYO[Assessment Value Context.Distributed Node]", new Object[] {});

				boolean fromAssessmentCtx = false;

				// fromAssessmentCtx is true when the node has no assessment context, and it is
				// passed down unchanged through the recursion.
				MegaCollection collctn = node.getCollection("~tJsYk5vKE9ev[Assessment Node.Assessment Context]", new Object[] {});

				if (collctn.size() == 0)
					fromAssessmentCtx = true;

				collctn.release();

				higherNodesCount = higherNodes.size();
				higherdistributedNodesCount = distributedNodes.size();

				release(higherNodes, distributedNodes);

				// Only top nodes, with neither higher nodes nor distributed nodes, are entry
				// points; every other node is reached by callMacros recursing into lower and
				// source nodes.
				if (higherNodesCount == 0 && higherdistributedNodesCount == 0)
					callMacros(node, fromAssessmentCtx);

				node.release();
			}

			// Post macros run only after every entry node has been processed; then the progress
			// control is destroyed and the caches are released.
			executePostMacros();

			this.oControl.destroy();

			relaseCaches();

			return error;
		}

		catch (BadAssessmentException e) {
			error = e.getMessage();
			Utilities.catchBadAssessmentException(this.root, e, this.oControl);
		}

		catch (Exception e) {
			error = e.getMessage();
			Utilities.catchException(this.root, e, this.oControl);
		}

		relaseCaches();
		return error;
	}

	/**
	 * Releases each given COM object in argument order, so every argument must be non-null.
	 */
	private void release(MegaCOMObject... toRelease) {
		for (MegaCOMObject obj : toRelease) {
			obj.release();
			obj = null;
		}
	}

	/**
	 * Run the post aggregation macros of the aggregation schemas
	 */
	private void executePostMacros() {
		// A fresh environment handle is taken here and released at the end of the method, apart
		// from the one held in the environment field.
		MegaCurrentEnvironment environment = this.root.currentEnvironment();

		MegaObject sessionType = this.session.getType(Statics.MC_Session);
		MegaCollection aggregationSchemas = null;

		// in case of assessment session
		if (sessionType.exists()) {
			// For a session, the schemas come from the template, sorted by Order; without a
			// template none run.
			if (this.template != null)
				aggregationSchemas = this.template.getCollection("~IbwhDPnhDT5H[Assessment Template.Aggregation Schema]", new Object[] { "~410000000H00[Order]" });
		}

		else {
			MegaObject aggregationType = this.session.getType(Statics.MC_AssessmentAggregation);

			if (aggregationType.exists()) {
				aggregationSchemas = aggregationType.getCollection("~T3F)H70LH1YM[Assessment Aggregation.Aggregation Schema]", new Object[] { "~410000000H00[Order]" });
			}

			aggregationType.release();
		}

		if (aggregationSchemas != null && aggregationSchemas.size() > 0) {
			for (Iterator<MegaObject> iterator = aggregationSchemas.iterator(); iterator.hasNext();) {
				MegaObject schema = iterator.next();
				MegaCollection postMac = schema.getCollection("~v3FhtXypIjZm[Aggregation Schema.Post Aggregation]", new Object[] { "~410000000H00[Order]" });
				for (Iterator<MegaObject> iterator2 = postMac.iterator(); iterator2.hasNext();) {
					MegaObject megaObject2 = iterator2.next();
					// One status message per macro; it advances gauge but not the "(i/n)" counter.
					this.setProgressReport(Utilities.getCodeTemplate("~HDktFGEsIPGR[Execution of macros post agregation]", this.root));

					try {
						MegaCOMObject macroComObj = (MegaCOMObject) environment.getMacro(megaObject2.megaField());
						// Each post aggregation macro receives the session. A failing macro is
						// logged, and the remaining macros still run. Schemas and their macros
						// are taken in Order.
						macroComObj.invokeFunction("post_aggregation_computation", new Object[] { this.session });
					}

					catch (Exception e) {
						Utilities.printError("Error on function 'post_aggregation_computation'", this.root);
					}
				}
			}
		}

		sessionType.release();
		environment.release();
	}

	/**
	 * Compute the values of a node, after computing its lower and source nodes
	 * 
	 * @param node
	 * @param fromAssessmentCtx
	 */
	public void callMacros(MegaObject node, boolean fromAssessmentCtx) {
		
		// A node outside aggregationNodes, for example one filtered out by the schema selection,
		// is never computed, even when it is reached by recursion.
		if (!aggregationNodes.get(node.megaUnnamedField()).exists())
			return;

		if (this.computedNodes.contains(node.megaUnnamedField()))
			return;

		// Checked on entry to each node, so an abort requested during a long recursion stops at
		// the next node.
		testIfAbort();

		String valueContextName = getValueContextName(node);
		MegaCollection sourceNodes = node.getCollection("~WIZ61TJ1GDYO[Assessment Value Context.Source Node]", new Object[] {});
		MegaCollection lowerNodes = node.getCollection("~CHsY8DvKEjlv[Assessment Node.Lower Node]", new Object[] {});

		// call macros for lower nodes
		for (Iterator<MegaObject> iterator = lowerNodes.iterator(); iterator.hasNext();) {
			MegaObject lowerNode = iterator.next();
			MegaObject localVC = this.sessionValueContext.get(lowerNode);

			if (!localVC.exists())
				callMacros(lowerNode, fromAssessmentCtx);

			localVC.release();
			lowerNode.release();
		}

		// call macros for source nodes
		for (Iterator<MegaObject> iterator = sourceNodes.iterator(); iterator.hasNext();) {
			MegaObject source = iterator.next();
			MegaObject localVC = this.sessionValueContext.get(source);

			if (!localVC.exists())
				callMacros(source, fromAssessmentCtx);

			source.release();
			localVC.release();
		}

		// A node without an aggregation step keeps its values and is not added to computedNodes,
		// so a later visit tests it again.
		MegaObject aggregationStep = Utilities.getFirstElement(node, "~y1GbV1(DEj5o[Assessment Node.Aggregation]");

		if (!aggregationStep.exists()) {
			release(sourceNodes, lowerNodes, aggregationStep);
			return;
		}

		MegaObject withFactoring = null;
		LinkedHashMap<String, AggregationRule> rules;

		String stepIdx = aggregationStep.megaUnnamedField();
		Step st;
		// For a known step the freshly fetched object is released and replaced by the cached one,
		// which is then used for the brother lookup and freed in relaseCaches.
		if (this.aggregationRulePerStep.containsKey(stepIdx)) {
			st = this.aggregationRulePerStep.get(stepIdx);

			withFactoring = st.weightingFactor;
			rules = st.rules;

			aggregationStep.release();
			aggregationStep = st.step;

		}

		else {
			st = new Step(aggregationStep);
			withFactoring = Utilities.getFirstElement(aggregationStep, "~kb9hDsgCEz1K[Aggregation Step.Weighting Factor]");
			st.weightingFactor = withFactoring;
			rules = getRules(aggregationStep);
			st.rules = rules;
			this.aggregationRulePerStep.put(stepIdx, st);
		}

		// get only the rules whose input characteristics are among source
		// node characteristics
		LinkedHashMap<String, AggregationRule> pertinentRules = getPertinentRules(rules, sourceNodes, lowerNodes);

		ArrayList<AssessedValue> sorted = null;

		// First source node; it may not exist, and then neither the distribution copy nor the
		// brother copy takes place.
		MegaObject sourceNode = sourceNodes.get(1);

		// if the step is a distribution just copy source assessed values to the
		// higher assessed value
		if (st.isDistribution && rules.size() == 0) {
			if (sourceNode.exists()) {
				sorted = getSortedAssessedValues(node, pertinentRules, true);
				copyValuesFromSourceNode(valueContextName, sorted, sourceNode);
			}
		}

		else {
			sorted = getSortedAssessedValues(node, pertinentRules, false);
			callRules(node, sorted, lowerNodes, sourceNodes, withFactoring, valueContextName);
		}

		// copy same values to the brother identical nodes
		if (sourceNode.exists()) {

			// Brothers are nodes distributed from the same source under the same step; they
			// receive this node's values and are marked computed, so they are never computed on
			// their own.
			MegaCollection brothers = getbrothersInStep(aggregationStep, node, sourceNode);

			for (Iterator<MegaObject> iterator = brothers.iterator(); iterator.hasNext();) {
				MegaObject brother = iterator.next();

				if (node.sameID(brother.getID())) {
					brother.release();
					continue;
				}

				copySameValue(sorted, brother);
				this.computedNodes.add(brother.megaUnnamedField());
				brother.release();
			}

			brothers.release();
		}

		// The node is marked computed even when no rule applied to it.
		this.computedNodes.add(node.megaUnnamedField());

		release(sourceNodes,sourceNode,lowerNodes);
		
		// Only the per-node AssessedValue wrappers are released here; the rules inside them stay
		// cached in the Step.
		if (sorted != null) {
			for (AssessedValue assval : sorted){
				assval.release();
			}
		}
	}

	/**
	 * Copy the assessed values of the source node to the matching assessed values
	 * 
	 * @param valueContextName
	 * @param sorted
	 * @param sourceNode
	 */
	private void copyValuesFromSourceNode(String valueContextName, ArrayList<AssessedValue> sorted, MegaObject sourceNode) {
		// Each source value is written to the first value in sorted that has the same
		// characteristic, and the break stops there; source values with no match are skipped. The
		// destination's first Property Value link is removed and the source's linked value is
		// added, and when the source has no such link the destination's link is left as it is.
		for (AssessedValue sourceAssValue : getAssessedValues(sourceNode)) {
			MegaObject megaObjSource = sourceAssValue.getMegaobj();
			String srcCharacteristic = sourceAssValue.getCharacteristic();
			MegaObject propertySource = Utilities.getFirstElement(megaObjSource, "~o18yT9lCE1(K[Assessed Value.Property Value]");
			for (AssessedValue aValue : sorted) {
				String characteristic = aValue.getCharacteristic();
				MegaObject megaObjDest = aValue.getMegaobj();
				if (srcCharacteristic.equals(characteristic)) {
					setProgressReport(this.indexStep + CT_ComputingValues + " " + valueContextName + "\\" + aValue.getCharacName() + " (" + (this.indexProgessValueComputation++) + "/" + this.assessValueNumber + ") ....");

					megaObjDest.setProp("~ebwhMB3iDLiH[X]", sourceAssValue.getMegaobj().getProp("~ebwhMB3iDLiH[X]"));
					megaObjDest.setProp("~5bwh9B3iDzgH[X]", sourceAssValue.getMegaobj().getProp("~5bwh9B3iDzgH[X]"));

					MegaCollection assessedValuePropertyDestination = megaObjDest.getCollection("~o18yT9lCE1(K[Assessed Value.Property Value]", new Object[] {});

					if (propertySource.exists()) {
						MegaObject megaObject = assessedValuePropertyDestination.get(1);

						if (megaObject.exists()) {
							megaObject.remove();
						}

						megaObject.release();
						assessedValuePropertyDestination.add(propertySource).release();
					}

					assessedValuePropertyDestination.release();
					break;
				}
			}

			propertySource.release();
			testIfAbort();
			megaObjSource.release();
		}
	}

	/**
	 * Test if the aggregation computation has been cancelled
	 */
	private void testIfAbort() {
		// The exception unwinds the whole recursion up to computeAllValues, which returns its
		// message as the error.
		if (this.oControl.isAborted()) {
			throw new BadAssessmentException("Canceled");
		}
	}

	/**
	 * Apply the aggregation rules to the assessed values of the higher node
	 * 
	 * @param higherNode
	 * @param sorted
	 * @param lowerNodes
	 * @param sourceNodes
	 * @param withFactoring
	 * @param valueContextName
	 */
	private void callRules(MegaObject higherNode, ArrayList<AssessedValue> sorted, MegaCollection lowerNodes, MegaCollection sourceNodes, MegaObject withFactoring, String valueContextName) {
		MegaObject charOut;
		String characName;
		MegaCollection charIn;

		Utilities.AggregationRuleType aggRuleType;
		AggregationRule aggregationRule;

		MegaObject higherAssessedValue;
		
		// Lower and source nodes are merged into one selection, so each built-in rule aggregates
		// over both kinds of input node.
		MegaCollection tostoreLowerNodes = this.root.getSelection("", new Object[] {});
		

		tostoreLowerNodes.insert(lowerNodes);
		tostoreLowerNodes.insert(sourceNodes);
		
		// Values arrive in ascending rule index from getSortedAssessedValues, so rules run in the
		// step's Order, and each value carries the rule set there.
		for (AssessedValue higherAssessHash : sorted) {
			
			aggregationRule = higherAssessHash.getRule();
			
			charIn = aggregationRule.getCharatersiticsIn();
			charOut = aggregationRule.getCharatersiticOut();
			aggRuleType = aggregationRule.getAggregationRuleType();

			testIfAbort(); 

			characName = higherAssessHash.getCharacName();
			higherAssessedValue = higherAssessHash.getMegaobj();

			setProgressReport(this.indexStep + CT_ComputingValues + " " + valueContextName + "\\" + characName + " (" + this.indexProgessValueComputation++ + "/" + this.assessValueNumber + ")");

			// if there is no aggregation rule type, the rule macro is used
			if (aggRuleType != null) {
				// A rule type other than the five cases shown leaves the value untouched.
				switch (aggRuleType) {
				case MACRO:
					callAggregationRuleMacro(aggregationRule, higherAssessedValue);
					break;

				case MIN:
					ApplyRule.computeMIN(charIn, charOut, tostoreLowerNodes, higherAssessedValue, withFactoring);
					break;

				case MAX:
					ApplyRule.computeMAX(charIn, charOut, tostoreLowerNodes, higherAssessedValue, withFactoring);
					break;

				case AVERAGE:
					ApplyRule.computeAVERAGE(charIn, charOut, tostoreLowerNodes,higherAssessedValue, withFactoring);
					break;

				case SUM:
					ApplyRule.computeSUM(charIn, charOut, tostoreLowerNodes,higherAssessedValue, withFactoring);
					break;

				default:
					break;
				}
			}

			else {
				// Without a rule type and without a macro, nothing is computed for this value, but
				// it still counts in the progress.
				if (aggregationRule.getMacro() != null)
					callAggregationRuleMacro(aggregationRule, higherAssessedValue);
			}

			// Values whose output characteristic has a non-empty value in this property are also
			// reported onto the assessed object, but only for nodes whose NodeInfo is absolute.
			if (!charOut.getProp("~Rh4GV6qvKDyS[X]").equals("")) {
				NodeInfo nodeInfo = null;

				if (this.listNodesInfo.containsKey(higherNode.megaUnnamedField())) {
					nodeInfo = this.listNodesInfo.get(higherNode.megaUnnamedField());
				}

				else {
					nodeInfo = new NodeInfo(higherNode, false);
					this.listNodesInfo.put(higherNode.megaUnnamedField(), nodeInfo);
				}

				if (nodeInfo.isAbsolute()) {
					MegaObject metaAttribute = null;

					String tmptValCharkey = charOut.megaUnnamedField();

					// A MetaAttribute found in mapListMetaAttributes is used as it is; otherwise
					// the first MetaAttribute linked to the output characteristic is read.
					if (this.mapListMetaAttributes.containsKey(tmptValCharkey))
						metaAttribute = this.mapListMetaAttributes.get(tmptValCharkey);

					else {
						metaAttribute = Utilities.getFirstElement(charOut, "~fJsYO0FLETMw[Assessed Characteristic.MetaAttribute]");
					}

					if (metaAttribute.exists())
						updateAttribute(charOut, metaAttribute, higherAssessedValue, nodeInfo.getoAssessedObject());
				}
			}
		}
		
		tostoreLowerNodes.release();
	}

	/**
	 * Report the computed value on the MetaAttribute of the assessed object
	 * 
	 * @param charOut
	 * @param metaAttribute
	 * @param higherAssessedValue
	 * @param higherNode
	 */
	private void updateAttribute(MegaObject charOut, MegaObject metaAttribute, MegaObject higherAssessedValue, MegaObject higherNode) {
		String newVal = higherAssessedValue.getProp("~ebwhMB3iDLiH[X]");

		// if the meta attribute of the node is not set: we do nothing
		if (higherNode.getPropID(metaAttribute.megaUnnamedField()) == null)
			return;

		// if the assessed value is not set : we do nothing
		if (newVal.equals(""))
			return;

		// For characteristics with A or C in this property the value is written directly; for any
		// other value, the characteristic's updating macro is called instead.
		if (charOut.getProp("~Rh4GV6qvKDyS[X]").equals("A") || charOut.getProp("~Rh4GV6qvKDyS[X]").equals("C")) {
			if (!metaAttribute.getProp("~S10000000n10[MetaAttribute Format]").equals("F") && !metaAttribute.getProp("~S10000000n10[MetaAttribute Format]").equals("T"))
				higherNode.setProp((metaAttribute.megaUnnamedField()), newVal);

			else {
				// With an F or T format the value must be numeric; a non-numeric value throws
				// NumberFormatException, which ends the run through the generic catch in
				// computeAllValues.
				double doubleNewVal = Double.parseDouble(newVal);
				MegaObject attributeValue = Utilities.getFirstElement(higherAssessedValue, "~o18yT9lCE1(K[Assessed Value.Property Value]");

				// When the assessed value is linked to a property value, that value's internal
				// value is written and no numeric matching takes place.
				if (attributeValue.exists())
					higherNode.setProp((metaAttribute.megaUnnamedField()), attributeValue.getProp("~L20000000L50[Internal Value]"));

				else {
					Double max = null;

					// match the new value against the internal values of the MetaAttribute
					if (this.mapListMetaAttributeValues.containsKey(metaAttribute.megaUnnamedField())) {
						ArrayList<String> listInterval = this.mapListMetaAttributeValues.get(metaAttribute.megaUnnamedField());

						for (String internalVal : listInterval) {
							double intValDef = 0.0;
							try {
								intValDef = Double.parseDouble(internalVal);

								if ((max == null && doubleNewVal <= intValDef) || (max != null && doubleNewVal > max && doubleNewVal <= intValDef)) {
									doubleNewVal = intValDef;
									newVal = internalVal;
									max = intValDef;
								}
							} catch (NumberFormatException e) {
							}
						}
					}

					else {
						// First use of this MetaAttribute: its values are read in Internal Value
						// order, and the numeric ones are stored for later calls.
						MegaCollection values = metaAttribute.getCollection("~(0000000C830[MetaAttributeValue]", new Object[] { "~L20000000L50[Internal Value]" });
						ArrayList<String> listInterval = new ArrayList<String>();

						for (Iterator<MegaObject> iterator = values.iterator(); iterator.hasNext();) {
							MegaObject megaObject = iterator.next();
							double intValDef = 0.0;
							try {
								String internalVal = megaObject.getProp("~L20000000L50[Internal Value]");
								intValDef = Double.parseDouble(internalVal);
								listInterval.add(internalVal);

								// max follows the previous numeric value, so a value matches when
								// it is the first not below the new one. With internal values 1,
								// 2, 3, a new value of 0.5 maps to "1", and a new value of 5
								// matches none and is written unchanged as "5"; non-numeric
								// internal values are skipped and not stored.
								if ((max == null && doubleNewVal <= intValDef) || (max != null && doubleNewVal > max && doubleNewVal <= intValDef)) {
									doubleNewVal = intValDef;
									newVal = internalVal;
								}

								max = intValDef;

							} catch (NumberFormatException e) {
							}

							megaObject.release();
						}

						this.mapListMetaAttributeValues.put(metaAttribute.megaUnnamedField(), listInterval);
						values.release();
					}

					higherNode.setProp((metaAttribute.megaUnnamedField()), newVal);
				}
			}
		}

		else {
			MegaCOMObject macro = null;

			// A characteristic without an updating macro is not cached, so it is looked up again
			// on each call.
			if (this.mapListMacros.containsKey(charOut.megaUnnamedField())) {
				macro = this.mapListMacros.get(charOut.megaUnnamedField());
			}

			else {
				MegaObject macroAssessedCharac = Utilities.getFirstElement(charOut, "~eh4GoFqvKXdT[Assessed Characteristics.Updating MetaAttribute Macro]");

				if (macroAssessedCharac.exists()) {
					macro = (MegaCOMObject) this.environment.getMacro(macroAssessedCharac.megaUnnamedField());
					this.mapListMacros.put(charOut.megaUnnamedField(), macro);
				}

				macroAssessedCharac.release();
			}

			try {
				if (macro != null) {
					MegaCollection selection = this.root.getSelection("", new Object[] {});
					selection.add(higherAssessedValue);

					// The macro gets the session, the assessed object, the assessed value, the
					// output characteristic and the MetaAttribute; an exception is logged and the
					// run goes on.
					macro.invokeFunction("updateMetaAttribute", new Object[] { this.session, higherNode, higherAssessedValue, charOut, metaAttribute });
					selection.release();
				}
			} catch (Exception e) {
				Utilities.printError("Error on function 'updateMetaAttribute'", this.root);
			}
		}
	}

	/**
	 * Call the macro of the aggregation rule
	 * 
	 * @param rule
	 * @param result
	 */
	private void callAggregationRuleMacro(AggregationRule rule, MegaObject result) {
		if (rule.getMacro() != null) {
			MegaObject megaobjRule = rule.getMegaobj();

			try {
				// The rule macro receives the rule object and the higher assessed value to write
				// into; an exception is logged and the next rule still runs.
				rule.getMacro().invokeFunction("aggregationRuleCompute", new Object[] { megaobjRule, result });
			}

			catch (Exception e) {
				Utilities.printError("Error: no function 'compute' found", this.root);
			}
		}
	}

	/**
	 * Set the gauge message and the progress bar value
	 * 
	 * @param message
	 *            : the message to place in the progress bar
	 */
	private void setProgressReport(String message) {
		// Each message moves the bar one step; the range was set from assessValueNumber in
		// initProgressReport.
		this.oControl.setGauge(this.gauge++);
		this.oControl.status(message);
	}

	/**
	 * initialize the progress report bar
	 * 
	 * @param title
	 * @param max
	 */
	private void initProgressReport(String title, int max) {
		// Sets the bar range from 0 to max and puts the bar back at 0.
		this.gauge = 0;
		this.oControl.text(title);
		this.oControl.setRange(this.gauge, max);
		this.oControl.setGauge(this.gauge);
	}

	public String getValueContextName(MegaObject node) {
		return node.getProp("~Z20000000D60[ShortName]");
	}

	/**
	 * Get the nodes distributed from the source node by the same aggregation step
	 * 
	 * @param aggregationStep
	 * @param higherNode
	 * @param sourceNode
	 * @return
	 */
	private MegaCollection getbrothersInStep(MegaObject aggregationStep, MegaObject higherNode, MegaObject sourceNode) {
		MegaCollection aggregation;
		MegaObject affectedNode;

		MegaCollection brothers = this.root.getSelection("", new Object[] {});

		MegaCollection distributedNodes = sourceNode.getCollection("~XIZ61TJ1GHYO[Assessment Value Context.Distributed Node]", new Object[] {});

		for (Iterator<MegaObject> iterator = distributedNodes.iterator(); iterator.hasNext();) {
			affectedNode = iterator.next();

			aggregation = affectedNode.getCollection("~y1GbV1(DEj5o[Assessment Node.Aggregation]", new Object[] {});
			MegaObject comID = aggregation.get(aggregationStep);

			// if the distributed node has the same aggregation step and is not
			// the node itself
			if (aggregationStep.exists() && comID.exists() && !higherNode.sameID(affectedNode.getID())) {
				brothers.add(affectedNode);
			}

			else {
				affectedNode.release();
			}

			comID.release();
			aggregation.release();
		}

		distributedNodes.release();
		return brothers;
	}

	/**
	 * Copy the given assessed values to the matching assessed values of a brother node
	 * 
	 * @param valueList
	 * @param higherBrothers
	 */
	private void copySameValue(ArrayList<AssessedValue> valueList, MegaObject higherBrothers) {

		// Values are matched by characteristic ID: each given value is copied onto every brother
		// value with the same characteristic, the two value properties first and then the Property
		// Value link. The brother's wrappers are released at the end.
		HashSet<AssessedValue> assessedValues = getAssessedValues(higherBrothers);
		String characName;
		String characteristic;
		for (AssessedValue aValue : valueList) {
			MegaObject assessValue = aValue.getMegaobj();
			characteristic = aValue.getCharacteristic();
			for (AssessedValue assessedValueHigh : assessedValues) {
				MegaObject higherAssessValue = assessedValueHigh.getMegaobj();

				if (characteristic.equals(assessedValueHigh.getCharacteristic())) {
					characName = aValue.getCharacName();
					String valContextName = getValueContextName(higherBrothers);
					setProgressReport(this.indexStep + CT_ComputingValues + " " + valContextName + "\\" + characName + " (" + (this.indexProgessValueComputation++) + "/" + this.assessValueNumber + ")");

					higherAssessValue.setProp("~ebwhMB3iDLiH[X]", assessValue.getProp("~ebwhMB3iDLiH[X]"));
					higherAssessValue.setProp("~5bwh9B3iDzgH[X]", assessValue.getProp("~5bwh9B3iDzgH[X]"));

					MegaObject propertyValue = Utilities.getFirstElement(assessValue, "~o18yT9lCE1(K[Assessed Value.Property Value]");

					MegaCollection assessedValuePropertyValue = higherAssessValue.getCollection("~o18yT9lCE1(K[Assessed Value.Property Value]", new Object[] {});

					if (propertyValue.exists()) {
						MegaObject megaObject = assessedValuePropertyValue.get(1);

						if (megaObject.exists()) {
							megaObject.remove();
						}

						megaObject.release();
						assessedValuePropertyValue.add(propertyValue).release();
					}

					propertyValue.release();
					assessedValuePropertyValue.release();
				}
			}
		}

		for (AssessedValue assVal : assessedValues){
			assVal.release();
		}
	}

	/**
	 * Keep the rules whose input characteristics are all assessed on the first
	 * lower node, or else on the first source node
	 * 
	 * @param rules
	 * @param sourceNodes
	 * @param lowerNodes
	 * @return
	 */
	private LinkedHashMap<String, AggregationRule> getPertinentRules(Map<String, AggregationRule> rules, MegaCollection sourceNodes, MegaCollection lowerNodes) {
		// Reference node is the first lower node, or else the first source node, and a rule is
		// kept when every one of its input characteristics is assessed on it. For example, with
		// values for A and B, rules on {A} or {A, B} are kept, a rule on {A, C} is dropped, and a
		// rule with no input is kept. With neither node the result is empty.
		MegaObject compId = null;
		int id = 1;

		AggregationRule value;
		LinkedHashMap<String, AggregationRule> computedRules = new LinkedHashMap<String, AggregationRule>();

		compId = lowerNodes.get(id);

		if (!compId.exists()) {
			compId.release();
			compId = sourceNodes.get(id);
		}

		if (compId.exists()) {
			HashSet<String> charSet = new HashSet<String>();
			String charID;

			for (AssessedValue assessedValue : getAssessedValues(compId)) {
				charID = assessedValue.getCharacteristic();

				if (!charID.equals(""))
					charSet.add(charID);

				// Only the underlying objects are released; values with no characteristic give ""
				// and are left out of charSet.
				assessedValue.getMegaobj().release();
			}

			for (Iterator<String> iterator = rules.keySet().iterator(); iterator.hasNext();) {
				String rulID = iterator.next();
				boolean isPertinent = true;

				value = rules.get(rulID);

				for (Iterator<MegaObject> iterator2 = value.getCharatersiticsIn().iterator(); iterator2.hasNext();) {
					MegaObject megaObject = iterator2.next();

					if (!charSet.contains(megaObject.megaUnnamedField()))
						isPertinent = false;

					megaObject.release();
				}

				if (isPertinent)
					computedRules.put(rulID, value);
			}
		}

		compId.release();
		return computedRules;
	}

	/**
	 * Retrieve a LinkedHashMap of all the rules to apply to a given step
	 * 
	 * @param step
	 *            : MegaObject MEGA_Assessment_Step
	 * @return a LinkedHashMap<String,AggregationRule>
	 */
	private LinkedHashMap<String, AggregationRule> getRules(MegaObject step) {
		String charIdOut;
		MegaCOMObject macro;
		int ruleIndex;
		AggregationRule rule;
		String propValueLikeAttribute;
		MegaCollection list;

		// Rules are read in Order, and ruleIndex numbers them 0, 1, 2 and so on, which later fixes
		// the order of computation.
		list = step.getCollection("~5b9hqogCE5zJ[Aggregation.Aggregation Rule]", new Object[] { "~410000000H00[Order]" });
		LinkedHashMap<String, AggregationRule> rules = new LinkedHashMap<String, AggregationRule>();
		ruleIndex = 0;
		for (Iterator<MegaObject> iterator = list.iterator(); iterator.hasNext();) {
			MegaObject rec = iterator.next();
			macro = null;

			// Get the implementing macro
			MegaObject computeMacC = Utilities.getFirstElement(rec, "~9lV2comwEvB7[Aggregation Rule.Implemented by Macro]");

			if (computeMacC.exists()) {
				macro = (MegaCOMObject) this.environment.getMacro(computeMacC.megaUnnamedField());
			}

			computeMacC.release();

			// Get the aggregating characteristic
			MegaObject characOut = Utilities.getFirstElement(rec, "~kIsY04FLE9aw[Aggregation Rule.Aggregating Characteristic]");

			// Get the aggregated characteristics
			MegaCollection charsIn = rec.getCollection("~vGsY13FLErWw[Aggregation Rule.Aggregated Characteristic]", new Object[] {});

			// Get the propValueLikeAttribute
			propValueLikeAttribute = rec.getProp("~d3hMUReIEzfG[X]");

			charIdOut="";

			// If the aggregating characteristic is defined, use its id
			if (characOut.exists())
				charIdOut = characOut.megaUnnamedField();

			// Otherwise, keep the rule id
			else
				charIdOut = rec.megaUnnamedField();

			// Create the rule object
			rule = new AggregationRule(rec, macro, charsIn, characOut, propValueLikeAttribute);
			rule.setIndex(ruleIndex++);

			// Add the rule into the rule pool
			rules.put(charIdOut, rule);
		}
		
		list.release();
		return rules;
	}

	/**
	 * Get the assessed values of a node
	 * 
	 * @param rec
	 * @return
	 */
	private HashSet<AssessedValue> getAssessedValues(MegaObject rec) {
		// Each assessed value of the node is wrapped with its characteristic ID, or "" when it has
		// none, and its characteristic's short name.
		HashSet<AssessedValue> listValues = new HashSet<AssessedValue>();

		MegaCollection asseValues = rec.getCollection("~O1Gbp3(DEDAo[Assessment Node.Assessed Value]", new Object[] {});
		String charId;
		AssessedValue assValue;

		for (Iterator<MegaObject> iterator = asseValues.iterator(); iterator.hasNext();) {
			MegaObject megaObject = iterator.next();
			MegaObject characterId = Utilities.getFirstElement(megaObject, "~kJsYO2FLEnUw[Assessed Value.Assessed Characteristic]");

			charId = "";

			if (characterId.exists())
				charId = characterId.megaUnnamedField();

			assValue = new AssessedValue(megaObject, charId);
			assValue.setCharacName(characterId.getProp("~Z20000000D60[ShortName]"));

			characterId.release();
			listValues.add(assValue);
		}

		asseValues.release();
		return listValues;
	}

	/**
	 * Get the assessed values of a node, ordered by the index of their rule
	 * 
	 * @param step
	 * @param rules
	 * @param onlyAssessedValue
	 *            : take all assessed values without matching them to rules
	 * @return
	 */
	private ArrayList<AssessedValue> getSortedAssessedValues(MegaObject step, LinkedHashMap<String, AggregationRule> rules, boolean onlyAssessedValue) {
		// In callMacros, the object passed as step is the node whose values are computed.
		AssessedValue value;
		ArrayList<AssessedValue> sortedValue = new ArrayList<AssessedValue>();

		// With no rule and no copy request the node is not read at all, and the caller gets an
		// empty list.
		if (rules.size() > 0 || onlyAssessedValue) {
			MegaCollection tmpList = step.getCollection("~O1Gbp3(DEDAo[Assessment Node.Assessed Value]", new Object[] {});
			for (Iterator<MegaObject> iterator = tmpList.iterator(); iterator.hasNext();) {
				MegaObject megaObject = iterator.next();
				MegaObject charac = Utilities.getFirstElement(megaObject, "~kJsYO2FLEnUw[Assessed Value.Assessed Characteristic]");

				String charId = "";
				if (charac.exists()) {
					charId = charac.megaUnnamedField();
				}

				value = new AssessedValue(megaObject, charId);
				value.setCharacName(charac.getProp("~Z20000000D60[ShortName]"));

				charac.release();
				if (onlyAssessedValue) {
					sortedValue.add(value);
				} else {
					AggregationRule rule = rules.get(charId);
					if (rule != null) {
						int index = rule.getIndex();
						value.setRule(rule);

						// Values are kept in ascending order of their rule index: each value is
						// inserted before the first value whose rule index is higher. Values whose
						// characteristic has no rule are left out.
						int pos = 0;
						// For example, values whose rules have indices 2, 0 and 1 arrive in that
						// order: the list is [2], then 0 goes in at position 0, giving [0, 2],
						// then 1 passes 0 and stops before 2, giving [0, 1, 2].
						while (pos < sortedValue.size() && sortedValue.get(pos).getRule().getIndex() < index) {
							pos++;
						}
						sortedValue.add(pos, value);
					}
				}
			}

			tmpList.release();
		}

		return sortedValue;
	}
}
