/*
 * Creates Assessed Value objects under assessment nodes for the characteristics whose quotation
 * rules apply to each node. The main constructor collects, once, the characteristics of the
 * assessment and template that carry a rule used by the questionnaire template, together with each
 * rule's MetaTest collection. buildForAssessment then walks the session's node contexts inside a
 * batch update and calls buildForNode for each. buildForNode and getCharacteristicsForNode apply
 * the same matching: metaclass first, then a rule with no MetaTests or one whose MetaTests all
 * pass, with outcomes cached in executedMetaTests. MetaTest collections are shared and are
 * released through releaseCaches or releaseMetaTests.
 */
package com.pribenia.hopex.assessment.deployment;

import com.pribenia.hopex.assessment.exceptions.BadAssessmentException;
import com.pribenia.hopex.assessment.pojos.AssessmentNode;
import com.pribenia.hopex.assessment.pojos.Characteristic;
import com.pribenia.hopex.assessment.pojos.QuotationRule;
import com.pribenia.hopex.assessment.utilities.IProgressReport;
import com.pribenia.hopex.assessment.utilities.Statics;
import com.pribenia.hopex.assessment.utilities.Utilities;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaCurrentEnvironment;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AssessedValueBuilder {
    /**
     * Null unless isAssessmentExist is true; every read of it is guarded by that flag except the
     * call to getUsedQuestionnaireTemplate, which receives it as it is.
     */
    private MegaObject assessment;
    private MegaObject template;
    private boolean isAssessmentExist;
    private MegaObject questionnaireTemplate;
    private final MegaRoot root;
    private IProgressReport oControl;
    /**
     * Next step number shown by setProgressReport; reset to 1 by initProgressReport.
     */
    private int gauge;
    private MegaCollection sessionValueContexts;
    /**
     * Cache of MetaTest outcomes keyed by the MetaTest ID concatenated with the ID of the object
     * it was evaluated on (the node or its type), so a MetaTest runs once per node or per node
     * type for as long as this builder lives.
     */
    private Map<String, Boolean> executedMetaTests;
    /**
     * Characteristics with at least one usable quotation rule, each mapped to those rules; filled
     * in the constructor and read by buildForNode.
     */
    private Map<Characteristic, ArrayList<QuotationRule>> collCaracteristics;
    private MegaCurrentEnvironment currentEnvironment;
    private String CT_BuildingAssessedValues;

    /**
     * Order matters here: questionnaireTemplate must be resolved before fillAssessedCaracteristics
     * runs, since that method reads it to find the used scoring rules.
     */
    public AssessedValueBuilder(MegaObject assessment, boolean isAssessmentExist, MegaObject template,
            IProgressReport oController, MegaRoot root,
            MegaCollection sessionValueContexts) {
        this.root = root;
        this.isAssessmentExist = isAssessmentExist;
        if (isAssessmentExist) {
            this.assessment = assessment;
        }
        this.template = template;
        this.oControl = oController;
        this.executedMetaTests = new HashMap();
        this.CT_BuildingAssessedValues = Utilities.getCodeTemplate(
                "~bTvm(iiVFzjL[Building Assesd values...]", this.root);
        this.sessionValueContexts = sessionValueContexts;

        this.questionnaireTemplate = Utilities.getUsedQuestionnaireTemplate(
                this.assessment,
                this.template);

        this.collCaracteristics = this.fillAssessedCaracteristics();

    }

    /**
     * Sets only root; template, oControl, the MetaTest cache and the characteristic map stay null.
     */
    public AssessedValueBuilder(MegaRoot root) {
        this.root = root;
    }

    public void releaseCaches() {
        releaseMetaTests(collCaracteristics);
    }

    /**
     * fillAssessedCaracteristics gives every rule with the same ID the same collection instance,
     * so the identity set makes sure each instance is released once, however many rules point to
     * it.
     */
    private static void releaseMetaTests(Map<Characteristic, ArrayList<QuotationRule>> map) {
        Set<MegaCollection> released = Collections.newSetFromMap(new IdentityHashMap<MegaCollection, Boolean>());
        for (ArrayList<QuotationRule> rules : map.values()) {
            for (QuotationRule q : rules) {
                if (released.add(q.getMetatests())) {
                    q.getMetatests().release();
                }
            }
        }
    }

    /**
     * Creates the assessed values of every node in sessionValueContexts through buildForNode,
     * advancing the progress gauge once per node. Errors are not thrown back: their text goes into
     * oResult and Utilities handles the report. iCodeTemplate prefixes each status text.
     */
    public void buildForAssessment(String iCodeTemplate, StringBuffer oResult) {

        try {

            this.currentEnvironment = this.root.currentEnvironment();
            // All creations happen in one batch update, which is left both on success and in the
            // catch blocks.
            this.currentEnvironment.enterBatchUpdate();

            String CTprefix = iCodeTemplate;
            int max = this.sessionValueContexts.size();
            int count = 1;
            this.initProgressReport("", max);

            for (Iterator itr = this.sessionValueContexts.iterator(); itr.hasNext(); ) {
                MegaObject nodeContext = (MegaObject) itr.next();
                MegaCollection collAssessedValue = null;
                try {
                    // With 10 contexts the first status ends in " (1/10) ..."; count is
                    // incremented only after being shown.
                    this.setProgressReport(CTprefix + CT_BuildingAssessedValues
                            + " (" + count++ + "/" + max + ")" + " ...");

                    collAssessedValue = nodeContext
                            .getCollection("~O1Gbp3(DEDAo[Assessment Node.Assessed Value]");

                    this.buildForNode(nodeContext, collAssessedValue);
                } finally {
                    if (collAssessedValue != null) {
                        collAssessedValue.release();
                    }
                    nodeContext.release();
                }

            }

            // On success the progress report is destroyed before caches are released and the batch
            // update is left; the catch blocks instead pass oControl to the Utilities handlers.
            this.oControl.destroy();
            this.releaseCaches();

            this.currentEnvironment.leaveBatchUpdate();
            this.currentEnvironment.release();

            // On success only an empty string is appended; the catches append the error text
            // instead.
            oResult.append("");

            System.gc();

        } catch (BadAssessmentException e) {
            oResult.append(e.getMessage());
            this.releaseCaches();
            this.root.currentEnvironment().leaveBatchUpdate();
            this.currentEnvironment.release();

            Utilities.catchBadAssessmentException(root, e, this.oControl);

        } catch (Exception e) {
            oResult.append(e.toString());
            this.releaseCaches();
            this.root.currentEnvironment().leaveBatchUpdate();
            this.currentEnvironment.release();

            Utilities.catchException(root, e, this.oControl);
        }
    }

    /**
     * Throws BadAssessmentException when the user aborted, before touching the gauge; otherwise
     * shows the current gauge and then advances it, so calls after initProgressReport show 1, 2, 3
     * and so on.
     */
    private void setProgressReport(String CodeTemplate) {
        if (this.oControl.isAborted()) {
            throw new BadAssessmentException("Canceled");
        }

        this.oControl.setGauge(this.gauge);
        this.oControl.status(CodeTemplate);
        gauge++;
    }

    /**
     * Resets gauge to 1 to match the range start, so the first setProgressReport call shows step 1
     * of max.
     */
    private void initProgressReport(String iCodeTemplate, int max) {
        this.gauge = 1;
        this.oControl.text(iCodeTemplate);
        this.oControl.setRange(1, max);
    }

    /**
     * Gathers the assessed characteristics of the assessment (when it exists) and of the template,
     * and keeps those with at least one quotation rule among the scoring rules used by the
     * questionnaire template. Each kept characteristic becomes a Characteristic carrying its ID
     * and the ID of its characterized MetaClass, or an empty string when it has none.
     */
    private Map<Characteristic, ArrayList<QuotationRule>> fillAssessedCaracteristics() {
        Map<Characteristic, ArrayList<QuotationRule>> collCaracteristics = new HashMap();
        MegaCollection collAssessedCaracteristics = this.root.getSelection("");
        Map<String, MegaCollection> collMetatests = new HashMap();
        MegaCollection collScoringRules = this.root.getSelection("");

        if (this.isAssessmentExist) {
            MegaCollection execAssessedCaracteristics = this.assessment
                    .getCollection("~OIsYZ1FLEjSw[Assessment.Assessed Characteristic]");
            collAssessedCaracteristics.insert(execAssessedCaracteristics);
            execAssessedCaracteristics.release();
        }

        if (this.template.exists()) {
            MegaCollection modelAssessedCaracteristics = this.template
                    .getCollection("~cHsYI1FLEfQw[Assessment Template.Assessed Characteristic]");
            collAssessedCaracteristics.insert(modelAssessedCaracteristics);
            modelAssessedCaracteristics.release();
        }

        MegaCollection usedScoringRules = Utilities.getUsedScoringRules(this.root, this.questionnaireTemplate);
        collScoringRules.insert(usedScoringRules);
        usedScoringRules.release();

        for (Iterator itr = collAssessedCaracteristics.iterator(); itr.hasNext(); ) {
            MegaObject assessedCaracteristic = (MegaObject) itr.next();
            ArrayList<QuotationRule> collQR = new ArrayList();

            MegaCollection availablesQuotationRules = assessedCaracteristic
                    .getCollection("~1WHPGIOdEnJI[Assessed Characteristic.Assessment Quotation Rule]");

            for (Iterator itr1 = availablesQuotationRules.iterator(); itr1.hasNext(); ) {
                MegaObject quotationRule = (MegaObject) itr1.next();
                // Looking the rule up in the used scoring rules serves as a membership test:
                // exists() tells whether the rule is one of them.
                MegaObject scoringRuleTemp = collScoringRules.get(quotationRule);

                if (scoringRuleTemp.exists()) {
                    String megafield = quotationRule.megaUnnamedField();
                    QuotationRule iQuotationRule = new QuotationRule();

                    iQuotationRule.setMegafield(megafield);
                    QuotationRule quotationRuleContext = null;

                    MegaCollection collMetatestsValid;
                    // MetaTest collections are cached per rule ID, so a rule shared by several
                    // characteristics reuses one collection; releaseMetaTests relies on this.
                    if (collMetatests.containsKey(megafield)) {
                        collMetatestsValid = collMetatests.get(megafield);
                    } else {
                        collMetatestsValid = quotationRule
                                .getCollection("~OCapfyi1FHg5[Assessment Quotation Rule.MetaTest]");
                        collMetatests.put(megafield, collMetatestsValid);
                    }

                    iQuotationRule.setMetatests(collMetatestsValid);
                    collQR.add(iQuotationRule);

                }
                scoringRuleTemp.release();
                quotationRule.release();

            }

            availablesQuotationRules.release();
            String MetaclassGuid = "";
            // A characteristic with no usable rule is left out of the map, so no assessed value is
            // built for it.
            if (collQR.size() > 0) {
                MegaObject charMC = Utilities.getFirstElement(assessedCaracteristic,
                        "~SGsYf0FLEbOw[Assessed Characteristic.Characterized MetaClass]");

                // An empty metaclass ID is later read as matching any node type.
                if (charMC.exists()) {
                    MetaclassGuid = charMC.megaUnnamedField();
                }

                charMC.release();
                Characteristic c = new Characteristic(
                        assessedCaracteristic.megaUnnamedField(), MetaclassGuid, "");
                collCaracteristics.put(c, collQR);
            }

            assessedCaracteristic.release();

        }
        collScoringRules.release();
        collAssessedCaracteristics.release();

        return collCaracteristics;
    }

    /**
     * Creates a new assessed value in the node's collection, links it to the characteristic by its
     * ID and copies the characteristic's ShortName into the assessed value's unindexed name.
     */
    private void createAssessedValue(Characteristic currentCaracteristic, MegaCollection collAssessedValue) {
        MegaObject assessedValue = collAssessedValue.create();
        MegaCollection collAssessedCaracteristics = assessedValue
                .getCollection("~kJsYO2FLEnUw[Assessed Value.Assessed Characteristic]");

        MegaObject assessedCaracteristic = collAssessedCaracteristics.add(currentCaracteristic.getMegafield());
        assessedValue.setProp("~1sBtizDEFT)7[Assessment Element Unindexed Name]",
                assessedCaracteristic.getProp("~Z20000000D60[ShortName]"));

        assessedCaracteristic.release();
        assessedValue.release();
        collAssessedCaracteristics.release();

    }

    /**
     * Adds to each node's used characteristics the IDs of characteristics applicable to its valued
     * object, judged from the object's type. It builds its own map rather than using
     * collCaracteristics and releases that map's MetaTest collections in finally, even on a cancel
     * from setProgressReport.
     */
    public void fillNodeWithUsedCharacteristics(HashSet<AssessmentNode> collNodes, String copy) {

        Map<Characteristic, ArrayList<QuotationRule>> map = this.fillAssessedCaracteristics();
        String CT = Utilities.getCodeTemplate("~qFL4KAKzGXGR[Fill Assessed Characteristics]", this.root);

        try {
            if (map.size() > 0) {

                this.initProgressReport(copy + CT, collNodes.size());
                Map<String, HashSet<String>> fastMap = new HashMap();
                for (AssessmentNode node : collNodes) {
                    this.setProgressReport(copy + CT);

                    // fastMap keeps the result per valued object ID, so nodes sharing a valued
                    // object are evaluated once.
                    HashSet<String> collCharacteristics = this.getCharacteristicsForNode(node.getValuedObject(), map, fastMap);
                    node.getUsedCharacteristics().addAll(collCharacteristics);

                }

            }
        } finally {
            releaseMetaTests(map);
        }
    }

    /**
     * Returns the IDs of characteristics whose metaclass matches the object's metaclass (equal, a
     * superclass of it, or none set) and which have a rule without MetaTests or a rule whose
     * MetaTests all pass on the object's type. The same set instance is stored in fastMap and
     * returned on later calls for that ID.
     */
    public HashSet<String> getCharacteristicsForNode(String node, Map<Characteristic, ArrayList<QuotationRule>> map,
                                                     Map<String, HashSet<String>> fastMap) {

        if (fastMap.containsKey(node)) {
            return fastMap.get(node);
        }

        MegaObject concret = this.root.getObjectFromID(node);
        MegaObject currentNodeType = concret.getType();
        concret.release();
        MegaObject currentNodeTypeMC = currentNodeType.getTypeObject();
        String currentNodeTypeGuid = currentNodeTypeMC.megaUnnamedField();

        HashSet<String> collCharacteristics = new HashSet();

        for (Characteristic context : map.keySet()) {
            String metaClassGuid = context.getMetaclass();

            if (metaClassGuid.equals("") || currentNodeTypeGuid.equals(metaClassGuid)
                    || (boolean) currentNodeTypeMC.invokeFunction("IsSubClassOf", metaClassGuid)) {
                boolean isGlobalRule = false;
                ArrayList<QuotationRule> collQMetatests = map.get(context);

                Iterator i$ = collQMetatests.iterator();

                QuotationRule quotationRuleContext;
                while (i$.hasNext()) {
                    quotationRuleContext = (QuotationRule) i$.next();
                    if (quotationRuleContext.getMetatests().size() == 0) {
                        isGlobalRule = true;
                        collCharacteristics.add(context.getMegafield());
                        break;
                    }
                }

                if (!isGlobalRule) {
                    i$ = collQMetatests.iterator();

                    while (i$.hasNext()) {
                        quotationRuleContext = (QuotationRule) i$.next();

                        // node is null here, so each MetaTest can only run on the type; one that
                        // does not apply to the type counts as passed.
                        if (this.isMetaTestsValid(quotationRuleContext.getMetatests(), (MegaObject) null, currentNodeType)) {
                            collCharacteristics.add(context.getMegafield());
                            break;
                        }
                    }
                }

            }
        }

        currentNodeTypeMC.release();
        currentNodeType.release();
        fastMap.put(node, collCharacteristics);
        return collCharacteristics;

    }

    /**
     * Creates at most one assessed value per characteristic in collAssessedValue, using the
     * metaclass of the node's assessed object. A characteristic qualifies when its metaclass
     * matches and either one of its rules has no MetaTests or, for some rule, every MetaTest
     * passes on the node or its type. A node without an assessed object gets nothing.
     */
    public void buildForNode(MegaObject node, MegaCollection collAssessedValue) {

        MegaObject assessedObject = Utilities.getFirstElement(node,
                "~(GsYd9vKEziv[Assessment Node.Assessed Object]");

        if (assessedObject.exists()) {

            MegaObject nodeType = assessedObject.getType("");
            assessedObject.release();
            MegaObject nodeTypeMC = nodeType.getTypeObject();
            String nodeTypeGuid = nodeTypeMC.megaUnnamedField();

            for (Characteristic context : this.collCaracteristics.keySet()) {

                // Abort is checked per characteristic; the type objects are released before the
                // throw because buildForAssessment does not hold them.
                if (this.oControl.isAborted()) {
                    nodeType.release();
                    nodeTypeMC.release();
                    throw new BadAssessmentException("Canceled");
                }

                String metaClassGuid = context.getMetaclass();

                // An empty metaclass ID matches any node type; otherwise the type must be that
                // metaclass or a subclass of it.
                if (metaClassGuid.equals("") || (nodeTypeGuid.equals(metaClassGuid)
                        || (boolean) nodeTypeMC.invokeFunction("IsSubClassOf", metaClassGuid))) {

                    boolean isValidated = false;
                    ArrayList<QuotationRule> collQMetatests = this.collCaracteristics.get(context);
                    Iterator i$;
                    QuotationRule quotationRuleContext;
                    for (i$ = collQMetatests.iterator(); i$.hasNext(); ) {
                        quotationRuleContext = (QuotationRule) i$.next();
                        // A rule without MetaTests applies to every matching node, so it is looked
                        // for first and spares running any MetaTest.
                        if (quotationRuleContext.getMetatests().size() == 0) {
                            isValidated = true;
                            this.createAssessedValue(context, collAssessedValue);
                            break;
                        }
                    }

                    if (!isValidated) {
                        // Otherwise the first rule whose MetaTests all pass creates the value; if
                        // none passes, nothing is created for this characteristic.
                        for (i$ = collQMetatests.iterator(); i$.hasNext(); ) {
                            quotationRuleContext = (QuotationRule) i$.next();
                            isValidated = true;
                            if (!this.isMetaTestsValid(quotationRuleContext.getMetatests(), node, nodeType)) {
                                isValidated = false;
                            }

                            if (isValidated) {
                                this.createAssessedValue(context, collAssessedValue);
                                break;
                            }

                        }
                    }

                }
            }
            nodeType.release();
            nodeTypeMC.release();
        }
    }

    /**
     * True unless some MetaTest in collMetaTest fails; an empty collection gives true. Each result
     * is looked up in executedMetaTests first under the node key, then under the type key, and a
     * cached true moves on to the next MetaTest. When node is null, nodeRef stays empty.
     */
    private boolean isMetaTestsValid(MegaCollection collMetaTest, MegaObject node, MegaObject nodetType) {
        String nodeRef = "";
        if (node != null) {
            nodeRef = node.megaUnnamedField();
        }
        String nodeTypeRef = nodetType.megaUnnamedField();

        for (Iterator itr = collMetaTest.iterator(); itr.hasNext(); ) {
            MegaObject metaTest = (MegaObject) itr.next();

            String metatestRef = metaTest.megaUnnamedField();

            if (this.executedMetaTests.containsKey(metatestRef + nodeRef)) {
                if (!this.executedMetaTests.get(metatestRef + nodeRef)) {
                    metaTest.release();
                    return false;
                }
            } else if (this.executedMetaTests.containsKey(metatestRef + nodeTypeRef)) {
                if (!this.executedMetaTests.get(metatestRef + nodeTypeRef)) {
                    metaTest.release();
                    return false;
                }
            } else {
                MegaObject executeOBJ = null;
                MegaObject MCtest = Utilities.getFirstElement(metaTest, "~BhtscCbN(GL3[Tested MetaClass]");

                if (MCtest.exists()) {
                    // evaluated on the node or on its type, depending on the tested MetaClass
                    String testExpression = "ApplyTest(" + metaTest.megaField() + ")";
                    // A MetaTest testing Assessment Node runs on the node itself and is cached
                    // under the node's ID. One testing the type's metaclass runs on nodetType and
                    // is cached under the type's ID, so every later node of that type reuses the
                    // result.
                    if (node != null && MCtest.sameID(Statics.MC_AssessmentNode)) {
                        executeOBJ = node;
                    } else if (Utilities.isTypeOf(nodetType.getType((String) null), MCtest.megaField(), this.root)) {
                        executeOBJ = nodetType;
                    }

                    // A MetaTest with no Tested MetaClass, or one fitting neither the node nor the
                    // type, is neither run nor cached and does not fail the check.
                    if (executeOBJ != null) {
                        Boolean result = (Boolean) executeOBJ.callFunction("ConditionEvaluate", testExpression);
                        this.executedMetaTests.put(metatestRef + executeOBJ.megaUnnamedField(), result);

                        if (!result) {
                            MCtest.release();
                            metaTest.release();
                            return false;
                        }
                    }
                }
                MCtest.release();
            }
            metaTest.release();
        }

        return true;
    }

    /**
     * Returns a new selection of the characteristics of the assessment and template none of whose
     * quotation rules is available in the assessment, the template or the questionnaire template's
     * used scoring rules. The caller owns the returned collection.
     */
    public MegaCollection testCharacteristics() {
        MegaCollection collAssessedCharacteristicsResult = this.root.getSelection("");

        MegaCollection collAssessedCharacteristicsTested = this.root.getSelection("");
        MegaCollection collQuotationRuleAvailables = this.root.getSelection("");

        if (this.isAssessmentExist) {
            MegaCollection execCharacteristics = this.assessment.getCollection("~OIsYZ1FLEjSw[Assessment.Assessed Characteristic]");
            collAssessedCharacteristicsTested
                    .insert(execCharacteristics);
            execCharacteristics.release();
            MegaCollection execQuotationRules = this.assessment.getCollection("~zYHP8KOdEzNI[Assessment.Assessment Quotation Rule]");
            collQuotationRuleAvailables
                    .insert(execQuotationRules);
            execQuotationRules.release();
        }

        if (this.template.exists()) {
            MegaCollection modelCharacteristics = this.template.getCollection("~cHsYI1FLEfQw[Assessment Template.Assessed Characteristic]");
            collAssessedCharacteristicsTested
                    .insert(modelCharacteristics);
            modelCharacteristics.release();
            MegaCollection modelQuotationRules = this.template.getCollection("~hZHPLKOdE1QI[Assessment Type.Assessment Quotation Rule]");
            collQuotationRuleAvailables
                    .insert(modelQuotationRules);
            modelQuotationRules.release();
        }

        if (this.questionnaireTemplate != null) {
            MegaCollection usedScoringRules = Utilities.getUsedScoringRules(this.root, this.questionnaireTemplate);
            collQuotationRuleAvailables
                    .insert(usedScoringRules);
            usedScoringRules.release();
        }

        for (Iterator itrAC = collAssessedCharacteristicsTested.iterator(); itrAC.hasNext(); ) {
            MegaObject assessedCaracteristic = (MegaObject) itrAC.next();
            boolean bExist = false;

            MegaCollection availablesQuotationRules = assessedCaracteristic
                    .getCollection("~1WHPGIOdEnJI[Assessed Characteristic.Assessment Quotation Rule]");

            for (Iterator itr1 = availablesQuotationRules.iterator(); itr1.hasNext(); ) {
                MegaObject quotationRule = (MegaObject) itr1.next();
                MegaObject quotationRuleAvailable = collQuotationRuleAvailables.get(quotationRule);

                if (quotationRuleAvailable.exists()) {
                    bExist = true;
                    quotationRuleAvailable.release();
                    quotationRule.release();
                    break;
                }
                quotationRuleAvailable.release();
                quotationRule.release();
            }
            availablesQuotationRules.release();

            // One available rule is enough to exclude a characteristic; it is listed only when the
            // loop above found none.
            if (!bExist) {
                collAssessedCharacteristicsResult.add(assessedCaracteristic);
            }
            assessedCaracteristic.release();

        }
        collAssessedCharacteristicsTested.release();
        collQuotationRuleAvailables.release();

        return collAssessedCharacteristicsResult;
    }

}
