/*
 * Builds a tree report of the aggregation schemas of the assessment passed as a report parameter.
 * getReportContent picks the source: the assessment itself, or its first assessment type if it has
 * one. fillTree then walks the source's schemas and their steps in order. For each schema,
 * fillTree resets two working sets, the metaclasses reached by the deployment collections and the
 * assessed characteristics. fillDims replays each step against these sets, so a step shows only if
 * it acts on what earlier steps left. The instance fields carry this state between fillTree and
 * fillDims during one call.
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

public class AggregationSchemaTreeView implements AnalysisReport {

	public static String AggregationReduction = "~p0Gb5)fDEXcJ[Aggregation Reduction]";
	public static String AggregationSubstitution = "~tawhkInhDvzG[Aggregation Substitution]";
	public static String MC_AggregationDistribution = "~QIZ689J1GnHO[Distribution]";
	public static final String MAE_AggregationSchema = "~R3sOy8dDEPAG[Assessment.Aggregation Schema]";
	public static final String MAE_AggregationStep = "~BbwhBMnhDD1H[Aggregation Schema.Aggregation]";
	public static final String MAE_ReducedMetaClass = "~e2GbO0gDEbeJ[Aggregation Reduction.Reduced MetaClass]";
	public static final String MAE_ReducingMetaClass = "~uL51(tTQEDcA[Aggregation Reduction.Reducing MetaClass]";
	public static final String MAE_SubstitutingMetaAssociationEnd = "~abwhhSnhDf8H[Aggregation Substitution.Substituting MetaAssociationEnd]";
	public static final String MAE_Query2 = "~HcwhtSnhDjAH[Aggregation Substitution.Query]";
	public static final String MAE_AggregatingCharacteristic = "~kIsY04FLE9aw[Aggregation Rule.Aggregating Characteristic]";
	public static final String MAE_AggregatedCharacteristic = "~vGsY13FLErWw[Aggregation Rule.Aggregated Characteristic]";
	public static final String MAE_AggregationRule = "~5b9hqogCE5zJ[Aggregation.Aggregation Rule]";
	public static final String MAE_AssessedCharacteristic = "~kJsYO2FLEnUw[Assessed Value.Assessed Characteristic]";
	public static final String MAE_MetaOppositeClass = "~i0000000C020[MetaAssociationEnd.MetaOppositeClass]";
	public static final String MAE_MetaClass = "~j0000000C420[MetaAssociationEnd.MetaClass]";
	public static final String MAE_MetaClassSource = "~gg(UcqNJxe10[Query.MetaClass Source]";
	public static final String MAE_AssessmentDeploymentCollection = "~Br)68s1mDDZJ[Assessment.Assessment Deployment Collection]";
	public static final String MAE_AssessmentDeploymentCollectionForType = "~gt)69r1mD5XJ[Assessment Type.Assessment Deployment Collection]";
	public static final String MAE_AggregationSchemaForAssessmentType = "~IbwhDPnhDT5H[Assessment Type.Aggregation Schema]";
	public static final String MAE_AssessmentDeploymentPopulatingQuery = "~UEVeeBwxDX0F[Assessment Deployment Collection.Assessment Deployment Populating Query]";
	public static final String MAE_GenericObject = "~aEVeOrwxD9PF[Assessment Deployment Collection.Generic Object]";
	public static final String MAE_Query = "~uCVefAwxD9(E[Assessment Deployment Query.Query]";
	public static final String MAE_MetaClassTarget = "~MIXaICfyhqI0[Query.MetaClass Target]";
	public static final String MAE_AssessedCharacteristic_For_Assessment = "~OIsYZ1FLEjSw[Assessment.Assessed Characteristic]";
	public static final String MAE_AssessedCharacteristic_For_AssessmentType = "~cHsYI1FLEfQw[Assessment Type.Assessed Characteristic]";
	public static final String MAE_DistributingMetaAssociationEnd = "~FJZ6xGJ1GnLO[Distribution.Distributing MetaAssociationEnd]";
	public static final String MAE_SourceAggregationStep = "~zHZ6bPJ1GvTO[Distribution.Source Aggregation Step]";
	public static final String MAE_DistributionQuery = "~3GZ6JHJ1GXNO[Distribution.Distribution Query]";
	public static final String MAE_SourceAggregationSchema = "~9l(h5Hi1GPgA[Distribution.Source Aggregation Schema]";
	public static final String MAE_AssessmentType = "~EawhJUnhDnCH[Assessment.Assessment Type]";
	public static final String CT_NODATA = "~LshNx7Mw6zE0[No Data To Display]";
	/**
	 * Property ids read with getProp; getListMetaClasses keeps a deployment collection when
	 * MA_IsValuedObject or MA_IsValueContext reads "1".
	 */
	public static final String MA_IsValuedObject = "~qz4C))m(DD5J[X]";
	public static final String MA_IsAssessor = "~GVq2fZU(DDCf[X]";
	public static final String MA_IsValueContext = "~Jq)6r73mDbtJ[X]";

	// Used a Dimension to show hierarchy of Aggregation Schemas or Aggregation
	// Steps
	private Dimension dim1;
	/**
	 * Working set of metaclasses for the current schema. fillTree rebuilds it for each schema, and
	 * reduction, substitution and distribution steps in fillDims then narrow or swap it.
	 */
	private MegaCollection cMetaClasses;
	/**
	 * Working set of characteristics for the current schema. It starts as the assessed
	 * characteristics; each applied rule removes the characteristics it aggregates and adds its
	 * aggregating one.
	 */
	private MegaCollection cCharacteristics;

	/**
	 * Rebuilds dim1 on each call, fills it through fillTree and shows it with the tree renderer;
	 * dim2 gets no items. The parameters must hold at least one value, because the assessment
	 * taken from them is used at once.
	 */
	@Override
	public ReportContent getReportContent(MegaRoot mRoot, Map<String, List<AnalysisParameter>> parameters,
			Object environment) {
		ReportContent content = new ReportContent("");
		// This initialize the report
		Dataset dt = new Dataset("");
		// Create the dimension.
		dim1 = new Dimension("");
		Dimension dim2 = new Dimension("");
		// Get the context object
		MegaObject oAssessment = getAssessment(parameters);

		// Initialise the collection of MetaClasses
		if (oAssessment.getCollection(MAE_AssessmentType).size() == 0) {
			// Without an assessment type, the assessment's own schemas, characteristics and
			// deployment collections are used.
			fillTree(oAssessment, MAE_AggregationSchema, MAE_AssessedCharacteristic_For_Assessment,
					MAE_AssessmentDeploymentCollection);
		}
		else {
			// Otherwise get(1), the first assessment type, supplies the links instead.
			fillTree(oAssessment.getCollection(MAE_AssessmentType).get(1), MAE_AggregationSchemaForAssessmentType,
					MAE_AssessedCharacteristic_For_AssessmentType, MAE_AssessmentDeploymentCollectionForType);
		}

		dt.addItem(new Text("", false), "1,1");
		dt.addDimension(dim1);
		dt.addDimension(dim2);
		View view = new View(content.addDataset(dt));
		view.addRenderer("~IFgdENQqBnl1[tree]");
		content.addView(view);

		// Schema rows count as items too, so the no-data text appears only when the source has no
		// schema at all.
		if (dim1.getItemCount() == 0) {
			content.addText(new Text(CT_NODATA, true));
		}
		return content;
	}

	/**
	 * Adds each schema, in Order, as a level 1 row and passes its steps, also in Order, to
	 * fillDims. The parameters name the links to follow, so the same code serves an assessment or
	 * an assessment type.
	 */
	private void fillTree(MegaObject aAssessmentObject, String aMAESchema, String aMAECharacteristic, String aMAECollection) {
		// This populate the first line of the tree view
		for (Iterator ischemas = aAssessmentObject.getCollection(aMAESchema, "~410000000H00[Order]").iterator(); ischemas
				.hasNext();) {
			// An assessment may have multiple schemas, in some cases only one.
			MegaObject oSchema = (MegaObject) ischemas.next();
			dim1.addItem(new MegaObjectProperty(oSchema.megaField(), "~Z20000000D60[Short Name]"), 1);
			// Both working sets are rebuilt inside the schema loop, so each schema's steps start
			// from the same initial sets and one schema never sees what another removed.
			cMetaClasses = getListMetaClasses(aAssessmentObject, aMAECollection);
			cCharacteristics = aAssessmentObject.getRoot().getSelection("");
			// fillDims removes from and adds to this selection, not the link collection it was
			// filled from.
			cCharacteristics.insert(aAssessmentObject.getCollection(aMAECharacteristic));
			// Filling the dimension 1 with the list of aggregation step.
			for (Iterator isteps = oSchema
					.getCollection(MAE_AggregationStep, "~410000000H00[Order]").iterator(); isteps
							.hasNext();) {
				MegaObject stepI = (MegaObject) isteps.next();
				fillDims(stepI);
			}
		}

	}

	/**
	 * Replays one step against the working sets and shows it only if it applies. For example, with
	 * cMetaClasses {A}, a reduction of A removes A and is treated; a later reduction of A finds
	 * nothing and is skipped.
	 */
	private void fillDims(MegaObject aStepI) {

		MegaObject oMetaClass = null;
		boolean bIsTreatedAggregation = false;
		// Check the type of the aggregation step
		// the step is reduction
		if (aStepI.getType(AggregationReduction).exists()) {
			// Retrieve the object
			oMetaClass = aStepI.getType(AggregationReduction).getCollection(MAE_ReducedMetaClass).get(1);

			// Remove the reduced meta class from the collection
			if (cMetaClasses.get(oMetaClass.getID()).exists()) {
				cMetaClasses.remove(oMetaClass);
				bIsTreatedAggregation = true;
			}

		}
		else if (aStepI.getType(AggregationSubstitution).exists()) {

			// Retrieve the object
			MegaObject oSubstitution = aStepI.getType(AggregationSubstitution);
			MegaObject oSubstitutingAssociationEnd = oSubstitution
					.getCollection(MAE_SubstitutingMetaAssociationEnd).get(1);

			// Case if this aggregation step substitute on associaiton end
			if (oSubstitutingAssociationEnd.exists()) {
				// Example: with {A} and an end whose opposite class is A and whose MetaClass is B,
				// the set becomes {B}.
				MegaObject oReducedMetaClass = oSubstitutingAssociationEnd.getCollection(MAE_MetaOppositeClass).get(1);

				if (cMetaClasses.get(oReducedMetaClass.getID()).exists()) {
					cMetaClasses.remove(oReducedMetaClass);
					cMetaClasses.add(oSubstitutingAssociationEnd.getCollection("~j0000000C420[MetaClass]").get(1));
					bIsTreatedAggregation = true;
				}
			}
			else {
				// Without an association end, the substitution's query is used: its source
				// metaclass is swapped for its target. A step with neither is not shown.
				MegaObject oQuery = oSubstitution.getCollection(MAE_Query2).get(1);

				if (oQuery.exists()) {
					MegaObject oSourceMetaClass = oQuery.getCollection(MAE_MetaClassSource).get(1);

					if (cMetaClasses.get(oSourceMetaClass.getID()).exists()) {
						cMetaClasses.remove(oSourceMetaClass);
						cMetaClasses.add(oQuery.getCollection("~MIXaICfyhqI0[MetaClass Target]").get(1));
						bIsTreatedAggregation = true;
					}
				}
			}
		}
		else if (aStepI.getType(MC_AggregationDistribution).exists()) {
			MegaObject oDistribution = aStepI.getType(MC_AggregationDistribution);
			MegaObject oDistributingAssociationEnd = oDistribution.getCollection(MAE_DistributingMetaAssociationEnd)
					.get(1);
			// Unlike the other branches, this one needs no metaclass already in the set; it only
			// adds one.
			if (oDistributingAssociationEnd.exists()) {
				oMetaClass = oDistributingAssociationEnd.getCollection("~j0000000C420[MetaClass]").get(1);
				if (oMetaClass.exists()) {
					cMetaClasses.add(oMetaClass);
					bIsTreatedAggregation = true;
				}
			}
			else {
				MegaObject oDistributionQuery = oDistribution.getCollection(MAE_DistributionQuery).get(1);

				if (oDistributionQuery.exists()) {
					MegaObject oSourceMetaClass = oDistributionQuery.getCollection(MAE_MetaClassSource).get(1);
					if (cMetaClasses.get(oSourceMetaClass.getID()).exists()) {
						cMetaClasses.remove(oSourceMetaClass);
						cMetaClasses.add(oDistributionQuery.getCollection("~MIXaICfyhqI0[MetaClass Target]").get(1));
						bIsTreatedAggregation = true;
					}
				}

			}

		}

		// A treated distribution step with no rules is shown alone at level 2. A treated step of
		// another kind with no rules adds no row, since the rule loop does not run.
		if (bIsTreatedAggregation) {
			MegaCollection cRules = aStepI.getCollection(MAE_AggregationRule);
			if ((cRules.size() == 0) && (aStepI.getType(MC_AggregationDistribution)).exists()) {

				dim1.addItem(new MegaObjectProperty(aStepI.megaField(), "~Z20000000D60[Short Name]"), 2);
			}
			else {
				boolean bDisplayed = false;

				// A rule applies when at least one of its aggregated characteristics is still in
				// cCharacteristics. Those characteristics are removed, and the aggregating one is
				// added if it is absent. The step row comes before its first applying rule, and
				// each applying rule adds its aggregating characteristic at level 3. For example,
				// with {C1, C2}, a rule aggregating C1 and C2 into C3 leaves {C3}; a second rule
				// aggregating C1 into C4 then finds nothing and is skipped.
				for (Iterator irules = cRules.iterator(); irules.hasNext();) {
					MegaObject oRuleI = (MegaObject) irules.next();
					MegaObject oAggregatingCharacteristic = oRuleI.getCollection(MAE_AggregatingCharacteristic).get(1);

					// The flag is reset for each rule, so one applying rule does not make the next
					// one apply.
					bIsTreatedAggregation = false;

					// Check if the aggregation rule has an aggregating
					// characteristic
					if (oAggregatingCharacteristic.exists()) {
						// Removing aggregated characteristics from the
						// collection
						for (Iterator icharacs = oRuleI.getCollection(MAE_AggregatedCharacteristic).iterator(); icharacs
								.hasNext();) {
							MegaObject oCharacteristicI = (MegaObject) icharacs.next();

							if (cCharacteristics.get(oCharacteristicI).exists()) {
								cCharacteristics.remove(oCharacteristicI);

								if (!cCharacteristics.get(oAggregatingCharacteristic).exists()) {
									cCharacteristics.add(oAggregatingCharacteristic);
								}
								bIsTreatedAggregation = true;
							}
						}
					}

					// A rule without an aggregating characteristic leaves the flag false and adds
					// nothing.
					if (bIsTreatedAggregation) {
						if (!bDisplayed) {
							dim1.addItem(new MegaObjectProperty(aStepI.megaField(), "~Z20000000D60[Short Name]"), 2);
							bDisplayed = true;
						}
						oAggregatingCharacteristic = oRuleI.getCollection(MAE_AggregatingCharacteristic).get(1);
						// Add the aggregating characteristic under the step
						if (oAggregatingCharacteristic.exists()) {

							dim1.addItem(new MegaObjectProperty(oAggregatingCharacteristic.megaField(),
									"~Z20000000D60[Short Name]"), 3);
						}
					}
				}
			}
		}
	}

	/**
	 * Collects the distinct metaclasses reached by the source's deployment collections, keeping
	 * only collections marked as valued object or value context. A collection without a populating
	 * query contributes the class of each of its generic objects. A collection with a query
	 * contributes the query's target metaclass, and only when both the query and its target exist.
	 */
	private MegaCollection getListMetaClasses(MegaObject aContextObject, String aCollectionMAEString) {

		MegaCollection cMetaCl = aContextObject.getRoot().getSelection("");
		for (Iterator icolls = aContextObject.getCollection(aCollectionMAEString).iterator(); icolls.hasNext();) {
			MegaObject oCollI = (MegaObject) icolls.next();
			// Treat only collections which participate to the assessed value
			if (oCollI.getProp(MA_IsValuedObject).equals("1") || oCollI.getProp(MA_IsValueContext).equals("1")) {

				// Check the existance of a query
				if (oCollI.getCollection(MAE_AssessmentDeploymentPopulatingQuery).size() == 0) {
					// Get the collection of objects
					for (Iterator iobj = oCollI.getCollection(MAE_GenericObject).iterator(); iobj.hasNext();) {
						MegaObject oGenericObject = (MegaObject) iobj.next();
						// The id check keeps each metaclass once, even when several objects or
						// collections share it.
						if (!cMetaCl.get(oGenericObject.getType().getClassObject().getID()).exists()) {
							cMetaCl.add(oGenericObject.getType().getClassObject());
						}

					}
				}
				else {
					if (oCollI.getCollection(MAE_AssessmentDeploymentPopulatingQuery).size() > 0) {
						// Populate the metaclasses from the query
						MegaObject oPQuery = oCollI.getCollection(MAE_AssessmentDeploymentPopulatingQuery).get(1);
						if (oPQuery.exists()) {
							MegaObject oQuery = oPQuery.getCollection(MAE_Query).get(1);
							if (oQuery.exists()) {
								MegaObject oMetaClassTarget = oQuery.getCollection(MAE_MetaClassTarget).get(1);

								// Check the query is well defined
								if (oQuery.exists() && oMetaClassTarget.exists()) {
								// Populate the metaclasses collection
								if (!cMetaCl.get(oMetaClassTarget.getID()).exists()) {
										cMetaCl.add(oMetaClassTarget);
									}
								}
							}
						}
					}

				}
			}
		}
		return cMetaCl;
	}

	/**
	 * Returns the first value of the first parameter that has one, following the map's iteration
	 * order and then list order, and ignores every other value. Returns null when no parameter
	 * holds a value.
	 */
	private MegaObject getAssessment(Map<String, List<AnalysisParameter>> aParameters) {
		// Retreive the context object
		for (Iterator iparam = aParameters.keySet().iterator(); iparam.hasNext();) {
			String strcontext = (String) iparam.next();
			List<AnalysisParameter> param = aParameters.get(strcontext);
			for (Iterator iparam2 = param.iterator(); iparam2.hasNext();) {
				AnalysisParameter object = (AnalysisParameter) iparam2.next();
				for (Iterator ivalues = object.getValues().iterator(); ivalues.hasNext();) {
					return (MegaObject) ivalues.next();

				}
			}

		}
		return null;
	}

}
