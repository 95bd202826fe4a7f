/*
 * Builds a preview of what deploying an assessment would produce for a chosen session, campaign or
 * template, as a series of tables in a ReportContent. Each entry point resets the per-report
 * state, resolves the report object and its template, and lets AssessmentDeployer fill shared sets
 * of assessed objects, contexts, assessors and nodes. It then gathers the assessed
 * characteristics. The fill methods read those shared sets in a fixed order to emit the
 * information, characteristic, object, context, assessor and result tables, and the full report
 * adds legend rows between some of them unless the output is XLS. Labels come from code templates
 * that initCodeTemplates loads before any table is built.
 */
package com.pribenia.hopex.assessment.reports;

import com.pribenia.hopex.assessment.deployment.AssessmentDeployer;
import com.pribenia.hopex.assessment.exceptions.BadAssessmentException;
import com.pribenia.hopex.assessment.pojos.AssessmentContext;
import com.pribenia.hopex.assessment.pojos.AssessmentNode;
import com.pribenia.hopex.assessment.pojos.AssessmentNodeAssessor;
import com.pribenia.hopex.assessment.utilities.IProgressReport;
import com.pribenia.hopex.assessment.utilities.MegaProgressControlProgressReport;
import com.pribenia.hopex.assessment.utilities.Statics;
import com.pribenia.hopex.assessment.utilities.Utilities;
import com.pribenia.modeling.analysis.Analysis;
import com.pribenia.modeling.analysis.AnalysisParameter;
import com.pribenia.modeling.analysis.AnalysisRenderingToolbox;
import com.pribenia.modeling.analysis.AnalysisReportWithContext;
import com.pribenia.modeling.analysis.content.Dataset;
import com.pribenia.modeling.analysis.content.Dimension;
import com.pribenia.modeling.analysis.content.Image;
import com.pribenia.modeling.analysis.content.MegaObjectProperty;
import com.pribenia.modeling.analysis.content.ReportContent;
import com.pribenia.modeling.analysis.content.Text;
import com.pribenia.modeling.analysis.content.View;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaCurrentEnvironment;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.util.MegaProgressControl;
import com.pribenia.modeling.api.util.MegaResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The methods pass state through instance fields rather than through arguments, so two reports
 * built at the same time on one instance would mix their sets, counters and cached properties.
 */
public class DeploymentPreviewReport implements AnalysisReportWithContext {
	/**
	 * These four MetaAttribute ids serve twice in the session information table: to fetch the
	 * MetaAttribute object whose Name becomes the row label, and to read the session's own value
	 * in "external" format.
	 */
	private static final String MA_ASSESSMENT_EFFECTIVE_END_DATE = "~1MFDsrsyE9lG[Assessment Effective End Date]";
	private static final String MA_ASSESSMENT_VALIDATION_END_DATE = "~aWGUxjd8FvlF[Assessment Validation End Date]";
	private static final String MA_ASSESSMENT_PLANNED_END_DATE = "~rpO7IXI3Gvq9[Assessment Planned End Date]";
	private static final String MA_ASSESSMENT_PLANNED_START_DATE = "~UnO7QYI3Gzs9[Assessment Planned Start Date]";
	// initialise codes templates
	private String CT_AGGREGATION_SCHEMA;
	/**
	 * Like the field above, each CT_ label is null until initCodeTemplates runs, so every table
	 * builder depends on that call coming first in the entry point.
	 */
	private String CT_QUESTIONNAIRE_TEMPLATE;
	private String CT_ASSESSMENT_TEMPLATE_DESCRIPTION;
	private String CT_RESPONSIBLE;
	private String CT_DESCRIPTION;
	private String CT_ASSESSMENT_SESSION;
	private String CT_ASSESSMENT_TEMPLATE;
	private String CT_ASSESSED_CHARACTERISTIC;
	private String CT_ASSESSED_OBJECTS;
	private String CT_CONTEXTS;
	private String CT_ASSESSORS;
	private String CT_RESULT;
	private String CT_INFORMATION;
	private String CT_NUMBER_OF_ASSESSMENT_VALUE_CONTEXT;
	private String CT_NUMBER_OF_CONTEXTS;
	private String CT_NUMBER_OF_ASSESSORS;
	private String CT_NUMBER_OF_ASSESSED_OBJECTS;
	private String CT_NUMBER_VALUE_CONTEXT_TOO_BIG;
	private String CT_FILLING_TABLES;
	private String CT_OWNER_PACKAGE;
	private String CT_CAMPAIGN;

	// Const MAE, MA, MC
	public static final String MAE_Responsible = "~gCr81RIpErMH[Person Assignment]";
	/**
	 * Queried through root.getCollection so that a row label can be read from the Name of a
	 * MetaAttribute object rather than from a fixed string.
	 */
	public static final String MC_METAATTRIBUTE = "~O20000000Y10[MetaAttribute]";
	/**
	 * The session link is not read here; fillInformationTableForSession gets the questionnaire
	 * template through Utilities.getUsedQuestionnaireTemplate, while the campaign and template
	 * tables follow the FromTemplate link below.
	 */
	public static final String MAE_QuestionnaireTemplate = "~ZhR7z7ZUJrE9[Questionnaire Template of Session]";
	public static final String MAE_QuestionnaireTemplateFromTemplate = "~xZHPmeNdE9wH[Assessment Template.Questionnaire Template]";
	/**
	 * The session table unions both aggregation schema links into one selection, while the
	 * campaign and template tables use only the template link.
	 */
	public static final String MAE_AggregationSchema = "~R3sOy8dDEPAG[Assessment Session.Aggregation Schema]";
	public static final String MAE_AggregationSchemaFromTemplate = "~IbwhDPnhDT5H[Assessment Template.Aggregation Schema]";
	public static final String MAE_AssessedCharacteristic = "~OIsYZ1FLEjSw[Assessment Session.Assessed Characteristic]";
	public static final String MAE_AssessedCharacteristicFromTemplate = "~cHsYI1FLEfQw[Assessment Template.Assessed Characteristic]";
	public static final String MAE_CharacterizedMetaClass = "~SGsYf0FLEbOw[Assessed Characteristic.Characterized MetaClass]";
	public static final String MAE_MetaAttribute_From_AssessedCharacteristic = "~fJsYO0FLETMw[Assessed Characteristic.MetaAttribute]";
	public static final String MAE_ValueContext_From_Campaign = "~0HIvNiH4HD3S[Assessment Campaign.Value Context]";
	public static final String MAE_AssessmentDeploymentQueryParameterValue_From_Campaign = "~x3tgqlgXGD2I[Assessment Campaign.Assessment Deployment Query Parameter Value]";
	public static final String MAE_AssessmentTemplate_From_Campaign = "~UNuofFUnFzv3[Assessment Campaign.Assessment Template]";
	public static final String MAE_AssessmentSession_From_Campaign = "~jLuo5KUnFz04[Assessment Campaign.Assessment Session]";
	/**
	 * Only the campaign table follows this link, and it adds an Owner Package row only when the
	 * first packager exists.
	 */
	public static final String MAE_OwnerPackager = "~WI(ov(ir7jK0[Containable Element.Owner Packager]";
	public static final String MAE_AssignedPerson = "~L2000000Ca80[Assigned Person]";

	/**
	 * Holds object ids filled in place by the deployer; as a HashSet it drops duplicates, and the
	 * rows of the assessed object table follow hash order, not insertion order.
	 */
	private HashSet<String> listAssessedObjects;
	private HashSet<String> listContexts;
	private HashSet<String> listAssessors;
	/**
	 * One node per assessment value context; its size sets the result table height, the result
	 * title count and the last information row.
	 */
	HashSet<AssessmentNode> listNodes;
	/**
	 * Starts as an empty root selection on each call; fillAssessedCharacteristics inserts the
	 * session's and the template's characteristics, and the selection is released at the end of
	 * the report.
	 */
	private MegaCollection listAssessedCharacteristics;
	private MegaRoot root;
	/**
	 * Set by setParameter (or directly by the preview entry point); when several parameter values
	 * qualify, the last one read wins.
	 */
	private MegaObject reportObject; // context obj maybe campaign or session
	private MegaObject template;
	/**
	 * Scratch holder reused for each cell; its previous value has no meaning once the next cell is
	 * added.
	 */
	private MegaObjectProperty mobjprop;
	/**
	 * Replaced first in FillListNodes and again in fillLineNResult, so the error handlers in the
	 * entry points receive whichever progress control was created last.
	 */
	private IProgressReport oControl;

	private ReportContent reportContent;
	/**
	 * Cache keyed by object id followed by property id, so repeated cells for the same object and
	 * property share one MegaObjectProperty.
	 */
	private Map<String, MegaObjectProperty> megaObjectPropertyList;
	/**
	 * Progress position; initProgressReport resets it to 1 and setProgressReport raises it once
	 * per result node.
	 */
	private int gauge = 1;
	/**
	 * False only in generation mode 2, the mode isPDF tests for; when true, the result table stops
	 * at the node cap.
	 */
	private boolean isHtml;
	/**
	 * Set only inside fillLineNResult, so fillAssessmentValueContextTable reads it after filling
	 * the rows.
	 */
	private boolean valueContextTooBig;
	/**
	 * Appended after the count in the result title; with its empty value the title ends in a
	 * single space.
	 */
	String messageInfoTooBig = "";
	/**
	 * Maps an id to its short name for the XLS result rows; only ids whose object exists are
	 * stored, so an id with no object is looked up again each time it appears.
	 */
	private HashMap<String, String> mapNamesCache = new HashMap<String, String>();
	/**
	 * When true, legend tables are skipped and the contexts and characteristics of each result row
	 * become joined text instead of nested tables.
	 */
	private boolean isXLS = false;

	/**
	 * This method is called when the report is launching.
	 */
	@Override
	public ReportContent getReportContent(final MegaRoot root, final Map<String, List<AnalysisParameter>> parameters,
			final Analysis analysis, final Object argument) {
		// Any mode other than 2 counts as HTML here, which turns on the 500-node cap in the result
		// table.
		isHtml = AnalysisRenderingToolbox.getGenerationMode(analysis.getMegaContext()) != 2;
		// Taken from the string form of getDr: any value containing "XLS" switches on the
		// spreadsheet layout.
		isXLS = analysis.getDr().toString().contains("XLS");
		this.root = root;
		// All per-report state is rebuilt here, so the instance can be used again. mapNamesCache
		// and gauge are not reset.
		megaObjectPropertyList = new HashMap<String, MegaObjectProperty>();
		mobjprop = null;
		listAssessedObjects = new HashSet<String>();
		listContexts = new HashSet<String>();
		listAssessors = new HashSet<String>();
		listNodes = new HashSet<AssessmentNode>();
		// An empty selection that fillAssessedCharacteristics fills later, after the deployer has
		// run.
		listAssessedCharacteristics = this.root.getSelection("", new Object[0]);
		// Labels must be loaded now because the fill methods and the error path both run after
		// this point and read the CT_ fields.
		initCodeTemplates();

		// setParameter sets reportObject and template, which FillListNodes and every information
		// table below depend on.
		setParameter(parameters);
		reportContent = new ReportContent("");

		try {
			if (!isFromTree()) {
				// The deployer fills the four shared sets in place; the counts in the information
				// table and every list table come from what it adds.
				FillListNodes(reportObject);

			} else {
				FillListNodes(reportObject);

			}
			// Characteristics are collected from the model links, not from the deployer, so they
			// are gathered even when the deployer added nothing.
			fillAssessedCharacteristics();

		} catch (final BadAssessmentException e) {
			Utilities.catchBadAssessmentException(this.root, e, oControl);
		} catch (final Exception e) {
			Utilities.catchException(this.root, e, oControl);
			return reportContent;
		}

		// Two empty texts act as spacing above the first table.
		reportContent.addText(new Text("", false));
		reportContent.addText(new Text("", false));
		fillInformationTable();
		fillAssessedCharacteristicTable();
		fillAssessedObjectTable();
		fillContextTable();
		// The legend explains the red marker that the assessor table uses for people with no
		// e-mail, so it sits just before that table.
		if (!isXLS) {
			fillLegendTable(analysis, "~Qz9dO3C9IPyI[Legend No E-mail Defined]");
		}
		fillAssessorTable(analysis);
		if (!isXLS) {
			// Placed between the assessor table and the result table; it uses the same marker
			// image or red block as the other legend.
			fillLegendTable(analysis, "~Y(9di3C9If)I[Legend No Assessor Defined]");
		}
		// The result table comes last; it creates its own progress control and destroys it when
		// done.
		fillAssessmentValueContextTable(analysis);

		// Release happens only after every table, because the information tables still read
		// reportObject and template.
		releaseObjets();
		return reportContent;
	}

	/**
	 * Since && binds tighter than ||, the test is (neither session nor campaign) or empty Path;
	 * for example, a session whose Path is "" returns false, and a campaign with a non-empty Path
	 * returns true.
	 */
	private boolean isFromTree() {
		if (!reportObject.getType(Statics.MC_Session).exists() && !reportObject.getType(Statics.MC_CAMPAIGN).exists()
				|| reportObject.getProp("~kWkp2IF5HvpN[Path]").equals("")) {
			return false;
		}
		return true;
	}

	// ****************** FillInformationsTable*******************************

	private void fillInformationTable() {
		// Two dimensions: rows, sized later to the number of label/value rows written, and two
		// columns holding the label and the value.
		final Dataset dataset = new Dataset("");
		final Dimension dimension = new Dimension("");
		final Dimension dimension1 = new Dimension("");

		dimension1.setSize(2);
		dataset.addDimension(dimension);
		dataset.addDimension(dimension1);

		// Campaign is checked before session, and template only when neither matches; if the
		// object is none of these, no rows are added.
		if (reportObject.getType(Statics.MC_CAMPAIGN).exists()) {
			fillInformationTableForCampaign(dataset, dimension);
		} else if (reportObject.getType(Statics.MC_Session).exists()) {
			fillInformationTableForSession(dataset, dimension);
		} else {// from template
			if (reportObject.getType(Statics.MC_Template).exists()) {
				fillInformationTableForTemplate(dataset, dimension);

			}
		}
		// addDataset registers the dataset and returns the reference the View needs, so the
		// dataset must be added before the view is built.
		final View view = new View(reportContent.addDataset(dataset));
		view.addRenderer("~WCgdfMQqBzc1[table]");
		// With an empty size string addTilte adds no count, so this title shows only the label
		// followed by a space.
		addTilte(view, CT_INFORMATION, "", "");
		reportContent.addView(view);
	}

	private void fillAssessmentValueContextTable(final Analysis analysis) {

		final Dataset dataset = new Dataset("");
		final Dimension dimension = new Dimension("");
		final Dimension dimension1 = new Dimension("");

		// One header row plus one per node; the six columns are marker, assessor, assessed object,
		// contexts, e-mail and characteristics.
		dimension.setSize(listNodes.size() + 1);
		dimension1.setSize(6);

		// fillLineNResult sets valueContextTooBig, so both checks of that flag below must come
		// after this call.
		fillFirstLineResult(dataset);
		fillLineNResult(dataset, analysis);

		dataset.addDimension(dimension);
		dataset.addDimension(dimension1);

		final View view = new View(reportContent.addDataset(dataset));
		view.addRenderer("~WCgdfMQqBzc1[table]");

		if (valueContextTooBig) {
		}
		// The count in the title is the full number of nodes, not the number of rows written when
		// the cap applies.
		addTilte(view, CT_RESULT, listNodes.size() + "", messageInfoTooBig);
		if (valueContextTooBig) {
			// The warning text is added before the view, so it appears above the result table.
			reportContent.addText(new Text(CT_NUMBER_VALUE_CONTEXT_TOO_BIG, false));
		}
		reportContent.addView(view);
	}

	private void fillAssessorTable(final Analysis analysis) {
		final Dataset dataset = new Dataset("");
		final Dimension dimension = new Dimension("");
		final Dimension dimension1 = new Dimension("");

		dimension.setSize(listAssessors.size() + 1);
		// Four columns: the marker for a missing e-mail, person name, assignment and e-mail.
		dimension1.setSize(4);

		fillFirstLineAssessor(dataset);
		fillLineNAssessor(dataset, analysis);

		dataset.addDimension(dimension);
		dataset.addDimension(dimension1);

		final View view = new View(reportContent.addDataset(dataset));
		view.addRenderer("~WCgdfMQqBzc1[table]");
		addTilte(view, CT_ASSESSORS, listAssessors.size() + "", "");
		reportContent.addView(view);
	}

	private void fillContextTable() {
		reportContent.addText(new Text("", false));

		final Dataset dataset = new Dataset("");
		final Dimension dimension = new Dimension("");
		final Dimension dimension1 = new Dimension("");

		dimension.setSize(listContexts.size() + 1);
		// Three columns matching the header: short name, name and metaclass short name.
		dimension1.setSize(3);
		fillFirstLineContext(dataset);
		fillLineNContext(dataset);

		dataset.addDimension(dimension);
		dataset.addDimension(dimension1);
		final View view = new View(reportContent.addDataset(dataset));
		view.addRenderer("~WCgdfMQqBzc1[table]");
		addTilte(view, CT_CONTEXTS, listContexts.size() + "", "");
		reportContent.addView(view);
	}

	private void fillAssessedObjectTable() {
		reportContent.addText(new Text("", false));

		final Dataset dataset = new Dataset("");
		final Dimension dimension = new Dimension("");
		final Dimension dimension1 = new Dimension("");

		dimension.setSize(listAssessedObjects.size() + 1);
		// Same three-column layout as the context table; one row per distinct object id.
		dimension1.setSize(3);

		fillLineFirstLineAssessed(dataset);
		fillLineNAssessed(dataset);

		dataset.addDimension(dimension);
		dataset.addDimension(dimension1);

		final View view = new View(reportContent.addDataset(dataset));
		view.addRenderer("~WCgdfMQqBzc1[table]");
		addTilte(view, CT_ASSESSED_OBJECTS, listAssessedObjects.size() + "", "");
		reportContent.addView(view);

	}

	private void fillAssessedCharacteristicTable() {
		reportContent.addText(new Text("", false));

		final Dataset dataset = new Dataset("");

		final Dimension dimension = new Dimension("");
		final Dimension dimension1 = new Dimension("");

		dimension.setSize(listAssessedCharacteristics.size() + 1);
		// Three columns: characteristic name, MetaAttribute short name and characterized MetaClass
		// short name.
		dimension1.setSize(3);

		fillFirstLineAssessedCharacteristic(dataset);
		fillLineNAssessedCharacteristic(dataset);

		dataset.addDimension(dimension);
		dataset.addDimension(dimension1);

		final View view = new View(reportContent.addDataset(dataset));
		view.addRenderer("~WCgdfMQqBzc1[table]");
		addTilte(view, CT_ASSESSED_CHARACTERISTIC, listAssessedCharacteristics.size() + "", "");
		reportContent.addView(view);
	}

	/**
	 * j is the row and k the column: each row writes its label at k=1 and its value at k=2, then
	 * sets j to the next row and k back to 1. The last row does not advance j, so j ends equal to
	 * the row count; with no packager, responsible or template there are ten rows and the
	 * dimension is sized to 10.
	 */
	public void fillInformationTableForCampaign(final Dataset dataset, final Dimension dimension) {

		int j = 1;

		int k = 1;

		// If the campaign object does not exist, no row is written and the dimension is sized to
		// 1.
		if (Utilities.exists(reportObject)) {

			final MegaCollection mcetMetaAttributes = root.getCollection("" + MC_METAATTRIBUTE, new Object[0]);
			dataset.addItem(new Text(CT_CAMPAIGN, false), j + "," + k);
			k++;
			mobjprop = new MegaObjectProperty(reportObject.megaField(), "~210000000900[Name]");

			dataset.addItem(mobjprop, j + "," + k);
			j++;
			k = 1;
			dataset.addItem(new Text(CT_DESCRIPTION, false), j + "," + k);
			k++;
			// The comment is read in "display" format, while the date rows further down use
			// "external" format.
			dataset.addItem(new Text((String) reportObject.getProp("~f10000000b20[Comment]", "display"), false),
					j + "," + k);
			j++;
			k = 1;
			// The row label is the Name of the MetaAttribute fetched by the same id that the value
			// is read with on the next item.
			dataset.addItem(
					new Text(mcetMetaAttributes.get("~irD25nWIGX4L[X]")
							.getProp("~210000000900[Name]"), false),
					j + "," + k);
			k++;
			dataset.addItem(
					new Text(reportObject.getProp("~irD25nWIGX4L[X]"), false),
					j + "," + k);
			j++;
			k = 1;
			// Only the first packager is used, and the row appears only when that object exists.
			final MegaObject packager = reportObject.getCollection(MAE_OwnerPackager, new Object[0]).get(1);
			if (packager.exists()) {
				dataset.addItem(new Text(CT_OWNER_PACKAGE, false), j + "," + k);
				k++;
				mobjprop = new MegaObjectProperty(packager.megaField(), "~210000000900[Name]");
				dataset.addItem(mobjprop, j + "," + k);
				j++;
				k = 1;
			}
			dataset.addItem(
					new Text(mcetMetaAttributes.get("~qvLQAPt4HzWU[X]")
							.getProp("~210000000900[Name]"), false),
					j + "," + k);
			k++;
			dataset.addItem(new Text((String) reportObject.getProp("~qvLQAPt4HzWU[X]", "display"), false),
					j + "," + k);
			j++;
			k = 1;
			dataset.addItem(new Text(
					mcetMetaAttributes.get("~DMuoW6UnFff3[X]").getProp("~210000000900[Name]"), false),
					j + "," + k);
			k++;
			final String strPlannedStartDateCampaign = (String) reportObject
					.getProp("~DMuoW6UnFff3[X]", "external");
			dataset.addItem(new Text(strPlannedStartDateCampaign, false), j + "," + k);
			j++;
			k = 1;
			dataset.addItem(new Text(
					mcetMetaAttributes.get("~ENuoB7UnF1h3[X]").getProp("~210000000900[Name]"),
					false), j + "," + k);
			k++;
			final String strPlannedEndDateCampaign = (String) reportObject
					.getProp("~ENuoB7UnF1h3[X]", "external");
			dataset.addItem(new Text(strPlannedEndDateCampaign, false), j + "," + k);
			// Released once the last MetaAttribute label has been read; no later row in this
			// method uses it.
			mcetMetaAttributes.release();
			j++;
			k = 1;
			// The responsible row needs both the person assignment and its first assigned person;
			// a missing link at either step omits the row.
			final MegaObject campaignResponsible = reportObject.getCollection(MAE_Responsible, new Object[0]).get(1);
			if (campaignResponsible.exists()) {
				final MegaObject campaignResponsiblePerson = campaignResponsible.getCollection(MAE_AssignedPerson,
						new Object[0]).get(1);
				if (campaignResponsiblePerson.exists()) {
					dataset.addItem(new Text(CT_RESPONSIBLE, false), j + "," + k);
					k++;
					mobjprop = new MegaObjectProperty(campaignResponsiblePerson.megaField(),
							"~210000000900[Name]");
					dataset.addItem(mobjprop, j + "," + k);
					j++;
					k = 1;
				}
			}
			// The template comes from setParameter through the campaign's template link; without
			// it the template, questionnaire and aggregation schema rows are all skipped.
			if (template.exists()) {
				dataset.addItem(new Text(CT_ASSESSMENT_TEMPLATE, false), j + "," + k);
				k++;
				mobjprop = new MegaObjectProperty(template.megaField(), "~210000000900[Name]");
				dataset.addItem(mobjprop, j + "," + k);
				j++;
				k = 1;
				dataset.addItem(new Text(CT_ASSESSMENT_TEMPLATE_DESCRIPTION, false), j + "," + k);
				k++;
				dataset.addItem(new Text((String) template.getProp("~f10000000b20[Comment]", "display"), false), j + "," + k);
				j++;
				k = 1;
				final MegaObject questionnaireTemplate = template.getCollection(
						MAE_QuestionnaireTemplateFromTemplate, new Object[0]).get(1);
				if (questionnaireTemplate.exists()) {
					dataset.addItem(new Text(CT_QUESTIONNAIRE_TEMPLATE, false), j + "," + k);
					k++;
					mobjprop = new MegaObjectProperty(questionnaireTemplate.megaField(), "~210000000900[Name]");
					dataset.addItem(mobjprop, j + "," + k);
					j++;
					k = 1;
				}
				// Collection of aggregation schemas of the template
				final MegaCollection collAggSchemas = root.getSelection("", new Object[0]);
				collAggSchemas.insert(template.getCollection(
						MAE_AggregationSchemaFromTemplate, new Object[0]));
				// If Number of aggregation schemas greater than ZERO.
				if (collAggSchemas.size() > 0) {
					dataset.addItem(new Text(CT_AGGREGATION_SCHEMA, false), j + "," + k);
					// Only the label is written at column k; fillAggregationSchemaCell places a
					// nested table directly in column 2 of row j, so k is not advanced here.
					fillAggregationSchemaCell(collAggSchemas, dataset, j);
					j++;
					k = 1;
				}
				collAggSchemas.release();

			}
			// The four count rows read sets filled by the deployer, so FillListNodes must have run
			// before this method.
			dataset.addItem(new Text(CT_NUMBER_OF_ASSESSED_OBJECTS, false), j + "," + k);
			k++;
			dataset.addItem(new Text("" + listAssessedObjects.size(), false), j + "," + k);
			j++;
			k = 1;
			dataset.addItem(new Text(CT_NUMBER_OF_ASSESSORS, false), j + "," + k);
			k++;
			dataset.addItem(new Text("" + listAssessors.size(), false), j + "," + k);
			j++;
			k = 1;
			dataset.addItem(new Text(CT_NUMBER_OF_CONTEXTS, false), j + "," + k);
			k++;
			dataset.addItem(new Text("" + listContexts.size(), false), j + "," + k);
			j++;
			k = 1;
			dataset.addItem(new Text(CT_NUMBER_OF_ASSESSMENT_VALUE_CONTEXT, false), j + "," + k);
			k++;
			// This is the last row, so j is not advanced and already equals the number of rows.
			dataset.addItem(new Text("" + listNodes.size(), false), j + "," + k);

		}
		dimension.setSize(j);

	}

	/**
	 * Unlike the campaign table, this method does not check that reportObject exists before
	 * reading it.
	 */
	public void fillInformationTableForSession(final Dataset dataset, final Dimension dimension) {
		int j = 1;

		int k = 1;

		// General Informations for both fromTree and not.
		dataset.addItem(new Text(CT_ASSESSMENT_SESSION, false), j + "," + k);
		k++;
		mobjprop = new MegaObjectProperty(reportObject.megaField(), "~210000000900[Name]");
		dataset.addItem(mobjprop, j + "," + k);
		j++;
		k = 1;
		dataset.addItem(new Text(CT_DESCRIPTION, false), j + "," + k);
		k++;
		dataset.addItem(new Text((String) reportObject.getProp("~f10000000b20[Comment]", "display"), false), j + "," + k);
		j++;
		k = 1;
		// The responsible row is written only when both the assignment and its assigned person
		// exist; the assignment is released either way once tested.
		final MegaObject assessmentResponsible = Utilities.getFirstElement(reportObject, MAE_Responsible);
		if (assessmentResponsible.exists()) {
			final MegaObject sessionResponsible = Utilities.getFirstElement(assessmentResponsible, MAE_AssignedPerson);
			if (sessionResponsible.exists()) {
				dataset.addItem(new Text(CT_RESPONSIBLE, false), j + "," + k);
				k++;
				mobjprop = new MegaObjectProperty(sessionResponsible.megaField(),
						"~210000000900[Name]");
				dataset.addItem(mobjprop, j + "," + k);
				j++;
				k = 1;
			}
			assessmentResponsible.release();
		}
		final MegaCollection mcetMetaAttributes = root.getCollection("" + MC_METAATTRIBUTE, new Object[0]);

		// get date start
		MegaObject aDate = mcetMetaAttributes.get(MA_ASSESSMENT_PLANNED_START_DATE);
		dataset.addItem(new Text(aDate.getProp("~210000000900[Name]"), false), j + "," + k);
		k++;
		final String strPlannedStartDate = (String) reportObject.getProp(MA_ASSESSMENT_PLANNED_START_DATE, "external");
		dataset.addItem(new Text(strPlannedStartDate, false), j + "," + k);
		j++;
		aDate.release();
		k = 1;

		aDate = mcetMetaAttributes.get(MA_ASSESSMENT_PLANNED_END_DATE);
		dataset.addItem(new Text(aDate.getProp("~210000000900[Name]"), false), j + "," + k);
		k++;
		final String strPlannedEndDate = (String) reportObject.getProp(MA_ASSESSMENT_PLANNED_END_DATE, "external");
		dataset.addItem(new Text(strPlannedEndDate, false), j + "," + k);
		j++;
		aDate.release();
		k = 1;

		aDate = mcetMetaAttributes.get(MA_ASSESSMENT_VALIDATION_END_DATE);
		dataset.addItem(new Text(aDate.getProp("~210000000900[Name]"), false), j + "," + k);
		k++;
		final String strValidationEndDate = (String) reportObject.getProp(MA_ASSESSMENT_VALIDATION_END_DATE, "external");
		dataset.addItem(new Text(strValidationEndDate, false), j + "," + k);
		j++;
		aDate.release();
		k = 1;

		aDate = mcetMetaAttributes.get(MA_ASSESSMENT_EFFECTIVE_END_DATE);
		dataset.addItem(new Text(aDate.getProp("~210000000900[Name]"), false), j + "," + k);
		k++;
		final String strEffectiveEndDate = (String) reportObject.getProp(MA_ASSESSMENT_EFFECTIVE_END_DATE, "external");
		dataset.addItem(new Text(strEffectiveEndDate, false), j + "," + k);
		j++;
		aDate.release();
		k = 1;

		mcetMetaAttributes.release();
		// Template rows depend on the template found through the session's Assessment Type link in
		// setParameter.
		if (template.exists()) {
			dataset.addItem(new Text(CT_ASSESSMENT_TEMPLATE, false), j + "," + k);
			k++;
			mobjprop = new MegaObjectProperty(template.megaField(), "~210000000900[Name]");
			dataset.addItem(mobjprop, j + "," + k);
			j++;
			k = 1;
			dataset.addItem(new Text(CT_ASSESSMENT_TEMPLATE_DESCRIPTION, false), j + "," + k);
			k++;
			dataset.addItem(new Text((String) template.getProp("~f10000000b20[Comment]", "display"), false), j + "," + k);
			j++;
			k = 1;
		}
		// Utilities.getUsedQuestionnaireTemplate is given both the session and the template; a
		// null result omits the row.
		final MegaObject qst = Utilities.getUsedQuestionnaireTemplate(reportObject, template);

		if (qst != null) {
			dataset.addItem(new Text(CT_QUESTIONNAIRE_TEMPLATE, false), j + "," + k);
			k++;
			mobjprop = new MegaObjectProperty(qst.megaField(), "~210000000900[Name]");
			dataset.addItem(mobjprop, j + "," + k);
			j++;
			k = 1;
			qst.release();

		}

		// Collection of aggregation schemas of Template and session
		final MegaCollection collAggSchemas = root.getSelection("", new Object[0]);

		final MegaCollection collAggregationSchema = reportObject.getCollection(MAE_AggregationSchema, new Object[0]);
		collAggSchemas.insert(collAggregationSchema);
		collAggregationSchema.release();

		if (template.exists()) {

			final MegaCollection collAggregationSchemaTemplate = template.getCollection(
					MAE_AggregationSchemaFromTemplate, new Object[0]);
			collAggSchemas.insert(collAggregationSchemaTemplate);
			collAggregationSchemaTemplate.release();

		}

		// If Number of aggregation schemas greater than ZERO.
		if (collAggSchemas.size() > 0) {
			dataset.addItem(new Text(CT_AGGREGATION_SCHEMA, false), j + "," + k);
			fillAggregationSchemaCell(collAggSchemas, dataset, j);
			j++;
			k = 1;
		}
		collAggSchemas.release();

		// The count rows have the same order and sources as in the campaign table.
		dataset.addItem(new Text(CT_NUMBER_OF_ASSESSED_OBJECTS, false), j + "," + k);
		k++;
		dataset.addItem(new Text("" + listAssessedObjects.size(), false), j + "," + k);
		j++;
		k = 1;

		dataset.addItem(new Text(CT_NUMBER_OF_ASSESSORS, false), j + "," + k);
		k++;
		dataset.addItem(new Text("" + listAssessors.size(), false), j + "," + k);
		j++;
		k = 1;

		dataset.addItem(new Text(CT_NUMBER_OF_CONTEXTS, false), j + "," + k);
		k++;
		dataset.addItem(new Text("" + listContexts.size(), false), j + "," + k);
		j++;
		k = 1;

		dataset.addItem(new Text(CT_NUMBER_OF_ASSESSMENT_VALUE_CONTEXT, false), j + "," + k);
		k++;
		dataset.addItem(new Text("" + listNodes.size(), false), j + "," + k);

		// The last row leaves j unchanged, so j is the row count.
		dimension.setSize(j);
	}

	/**
	 * Reads the template field rather than reportObject; for a template report setParameter sets
	 * both to template-typed views of the same value.
	 */
	public void fillInformationTableForTemplate(final Dataset dataset, final Dimension dimension) {
		int j = 1;

		int k = 1;
		// General Informations for both fromTree and not.
		dataset.addItem(new Text(CT_ASSESSMENT_TEMPLATE, false), j + "," + k);
		k++;
		mobjprop = new MegaObjectProperty(template.megaField(), "~210000000900[Name]");
		dataset.addItem(mobjprop, j + "," + k);
		j++;
		k = 1;
		dataset.addItem(new Text(CT_ASSESSMENT_TEMPLATE_DESCRIPTION, false), j + "," + k);
		k++;
		dataset.addItem(new Text((String) template.getProp("~f10000000b20[Comment]", "display"), false), j + "," + k);
		j++;
		k = 1;
		final MegaObject questionnaireTemplate = template.getCollection(
				MAE_QuestionnaireTemplateFromTemplate, new Object[0]).get(1);
		if (questionnaireTemplate.exists()) {
			dataset.addItem(new Text(CT_QUESTIONNAIRE_TEMPLATE, false), j + "," + k);
			k++;
			mobjprop = new MegaObjectProperty(questionnaireTemplate.megaField(), "~210000000900[Name]");
			dataset.addItem(mobjprop, j + "," + k);
			j++;
			k = 1;
		}

		// Collection of aggregation schemas of the template
		final MegaCollection collAggregationSchemas = template.getCollection(
				MAE_AggregationSchemaFromTemplate, new Object[0]);
		// If Number of aggregation schemas greater than ZERO.
		if (collAggregationSchemas.size() > 0) {
			dataset.addItem(new Text(CT_AGGREGATION_SCHEMA, false), j + "," + k);
			fillAggregationSchemaCell(collAggregationSchemas, dataset, j);
			j++;
			k = 1;
		}

		dataset.addItem(new Text(CT_NUMBER_OF_ASSESSED_OBJECTS, false), j + "," + k);
		k++;
		dataset.addItem(new Text("" + listAssessedObjects.size(), false), j + "," + k);
		j++;
		k = 1;

		dataset.addItem(new Text(CT_NUMBER_OF_ASSESSORS, false), j + "," + k);
		k++;
		dataset.addItem(new Text("" + listAssessors.size(), false), j + "," + k);
		j++;
		k = 1;

		dataset.addItem(new Text(CT_NUMBER_OF_CONTEXTS, false), j + "," + k);
		k++;
		dataset.addItem(new Text("" + listContexts.size(), false), j + "," + k);
		j++;
		k = 1;

		dataset.addItem(new Text(CT_NUMBER_OF_ASSESSMENT_VALUE_CONTEXT, false), j + "," + k);
		k++;
		dataset.addItem(new Text("" + listNodes.size(), false), j + "," + k);
		dimension.setSize(j);

	}

	// ****************** end FillInformationsTable*******************************
	// ****************** fillLegendTable*****************************************
	private void fillLegendTable(final Analysis analysis, final String message) {
		reportContent.addText(new Text("", false));
		final Dataset dataset = new Dataset("");
		final Dimension dimension = new Dimension("");
		final Dimension dimension1 = new Dimension("");

		dimension.setSize(1);
		dimension1.setSize(2);
		final Text t = new Text(message, true);
		// PDF output gets a two-space text coloured red as the marker; other modes get the square
		// image that also marks rows without an e-mail.
		if (isPDF(analysis)) {
		final Text redMarker = new Text("  ", false);
		redMarker.getItemRenderer().addParameter("color", "FF0000");
		dataset.addItem(redMarker, "1,1");
		} else {
		dataset.addItem(new Image("square_r4.gif", "a"), "1,1");
		}
		dataset.addItem(t, "1,2");
		dataset.addDimension(dimension);
		dataset.addDimension(dimension1);
		final View view = new View(reportContent.addDataset(dataset));
		view.addRenderer("~WCgdfMQqBzc1[table]");
		view.addParameter("borderWidth", "0");
		reportContent.addView(view);
	}

	/**
	 * Generation mode 2 is the one treated as PDF; isHtml is its negation for the same analysis
	 * context.
	 */
	public static boolean isPDF(final Analysis analysis) {
		if (AnalysisRenderingToolbox.getGenerationMode(analysis.getMegaContext()) == 2) {
			return true;
		}
		return false;
	}

	/**
	 * The progress control created here is stored in oControl, so the caller's error handlers can
	 * report through it. The deployer adds to the four sets passed in, which keeps their contents
	 * visible to the table builders.
	 */
	public void FillListNodes(final MegaObject o) {
		MegaProgressControl mpc = new MegaProgressControl(o.getRoot());
		oControl = new MegaProgressControlProgressReport(mpc);
		oControl.create();
		AssessmentDeployer deployer = new AssessmentDeployer(o, oControl);
		deployer.FillListNodes(o, listAssessedObjects, listContexts, listAssessors, listNodes);
	}

	/**
	 * Walks every value of every parameter; a session value sets the report object and its
	 * Assessment Type template, a campaign value sets the campaign and its template, and a
	 * template value sets both fields. Values of any other type leave the fields as they were, and
	 * a later match overwrites an earlier one.
	 */
	private void setParameter(final Map<String, List<AnalysisParameter>> map) {
		for (final String k : map.keySet()) {
			for (final AnalysisParameter ap : map.get(k)) {
				// The values list is cast through a raw ArrayList so each value can be read as a
				// MegaObject.
				for (final MegaObject mo : (ArrayList<MegaObject>) (ArrayList) ap.getValues()) {

					final MegaObject s = mo.getType(Statics.MC_Session);
					if (s.exists()) {
						reportObject = s;
						template = Utilities.getFirstElement(reportObject,
								"~EawhJUnhDnCH[Assessment.Assessment Type]");
					} else {
						s.release();
						final MegaObject campaign = mo.getType(Statics.MC_CAMPAIGN);
						if (campaign.exists()) {
							reportObject = campaign;
							template = Utilities.getFirstElement(reportObject,
									MAE_AssessmentTemplate_From_Campaign);

						} else {
							campaign.release();
							final MegaObject t = mo.getType(Statics.MC_Template);
							if (t.exists()) {
								template = t;
								// A second getType call gives reportObject its own template-typed
								// object, separate from the one held in template.
								reportObject = mo.getType(Statics.MC_Template);
							}

						}
					}
					mo.release();
				}
			}
		}

	}

	/**
	 * The session's characteristics are inserted first and the template's after them, into the one
	 * selection the characteristic table lists.
	 */
	private void fillAssessedCharacteristics() {
		if (reportObject.getType(Statics.MC_Session).exists()) {
			final MegaCollection assessedCharacteristicsSession = reportObject.getCollection(
					MAE_AssessedCharacteristic, new Object[0]);

			listAssessedCharacteristics.insert(assessedCharacteristicsSession);
			assessedCharacteristicsSession.release();
		}
		if (Utilities.exists(template)) {
			final MegaCollection assessedCharacteristicsTemplate = template
					.getCollection(MAE_AssessedCharacteristicFromTemplate, new Object[0]);
			listAssessedCharacteristics.insert(assessedCharacteristicsTemplate);
			assessedCharacteristicsTemplate.release();
		}
	}

	public void fillLineFirstLineAssessed(final Dataset dataset) {
		// Header cells sit in row 1; data rows begin at row 2 in fillLineNAssessed.
		final Text t = new Text("~pB4yLd)3FzZL[Name]", true);
		final Text t2 = new Text("~Ch2DOLpDGz)M[Long Name]", true);
		final Text t3 = new Text("~Yh2DULpDGv0N[MetaClass]", true);

		dataset.addItem(t, "1,1");
		dataset.addItem(t2, "1,2");
		dataset.addItem(t3, "1,3");
	}

	public void fillLineNAssessed(final Dataset dataset) {
		int k = 2;
		// k starts at 2 under the header and advances once per object id, so the last row is the
		// set size plus 1, matching the dimension.
		for (final String idObj : listAssessedObjects) {
			final MegaObject obj = root.getObjectFromID(idObj);
			final MegaObject classObj = obj.getClassObject();
			// Only the class id string is kept, so the class object can be released at once.
			final String idClass = classObj.megaField();
			classObj.release();
			// Column 1 shows the short name and column 2 the Name under the Long Name header;
			// column 3 shows the class short name.
			mobjprop = newMegaObjectProperty(idObj, "~Z20000000D60[ShortName]");
			dataset.addItem(mobjprop, k + "," + 1);
			mobjprop = newMegaObjectProperty(idObj, "~210000000900[Name]");
			dataset.addItem(mobjprop, k + "," + 2);
			mobjprop = newMegaObjectProperty(idClass, "~Z20000000D60[ShortName]");
			dataset.addItem(mobjprop, k + "," + 3);
			k++;
			obj.release();
		}
	}

	/**
	 * The cache key is the id with the prop, so a later call with the same id and prop returns the
	 * object built before. The same MegaObjectProperty instance can end up
	 * in several cells and tables.
	 */
	private MegaObjectProperty newMegaObjectProperty(final String idObj, final String prop) {
		// For example, an id and the Name property give the key id followed by the property
		// string; the id and prop are concatenated with no separator.
		final String key = idObj + prop;
		MegaObjectProperty megaObjectProperty = megaObjectPropertyList.get(key);

		if (megaObjectProperty == null) {
			megaObjectProperty = new MegaObjectProperty(idObj, prop);
			megaObjectPropertyList.put(key, megaObjectProperty);
		}
		return megaObjectProperty;
	}

	public void fillFirstLineAssessedCharacteristic(final Dataset dataset) {
		final Text t = new Text("~pB4yLd)3FzZL[Name]", true);
		final Text t2 = new Text("~bfkY53xaG1NA[MetaAttribute]", true);
		final Text t3 = new Text("~Yh2DULpDGv0N[MetaClass]", true);
		dataset.addItem(t, "1,1");
		dataset.addItem(t2, "1,2");
		dataset.addItem(t3, "1,3");
	}

	public void fillLineNAssessedCharacteristic(final Dataset dataset) {
		int k = 2;
		// Each characteristic is released after its row; the selection itself is released at the
		// end of the report.
		for (final Iterator it = listAssessedCharacteristics.iterator(); it.hasNext();) {
			final MegaObject oChara = (MegaObject) it.next();
			mobjprop = newMegaObjectProperty(oChara.megaField(),
					"~210000000900[Name]");
			dataset.addItem(mobjprop, k + "," + 1);
			final MegaObject oAttr = Utilities.getFirstElement(oChara,
					MAE_MetaAttribute_From_AssessedCharacteristic);
			// A characteristic with no MetaAttribute or no MetaClass link leaves that cell empty,
			// while the row still appears.
			if (oAttr.exists()) {
				mobjprop = newMegaObjectProperty(oAttr.megaField(), "~Z20000000D60[ShortName]");
				dataset.addItem(mobjprop, k + "," + 2);
			}
			oAttr.release();
			final MegaObject oClass = Utilities.getFirstElement(oChara,
					MAE_CharacterizedMetaClass);
			if (oClass.exists()) {
				mobjprop = newMegaObjectProperty(oClass.megaField(), "~Z20000000D60[ShortName]");
				dataset.addItem(mobjprop, k + "," + 3);
			}
			oClass.release();
			k++;
			oChara.release();
		}
	}

	public void fillFirstLineContext(final Dataset dataset) {
		final Text t = new Text("~pB4yLd)3FzZL[Name]", true);
		final Text t2 = new Text("~Ch2DOLpDGz)M[Long Name]", true);
		final Text t3 = new Text("~Yh2DULpDGv0N[MetaClass]", true);
		dataset.addItem(t, "1,1");
		dataset.addItem(t2, "1,2");
		dataset.addItem(t3, "1,3");
	}

	public void fillLineNContext(final Dataset dataset) {
		int k = 2;
		// Same layout and ordering rules as the assessed object rows, applied to the context ids.
		for (final String idObj : listContexts) {
			final MegaObject obj = root.getObjectFromID(idObj);
			final MegaObject classObj = obj.getClassObject();
			final String idClass = classObj.megaField();
			classObj.release();
			mobjprop = newMegaObjectProperty(idObj, "~Z20000000D60[ShortName]");
			dataset.addItem(mobjprop, k + "," + 1);
			mobjprop = newMegaObjectProperty(idObj, "~210000000900[Name]");
			dataset.addItem(mobjprop, k + "," + 2);
			mobjprop = newMegaObjectProperty(idClass, "~Z20000000D60[ShortName]");
			dataset.addItem(mobjprop, k + "," + 3);
			k++;
			obj.release();
		}
	}

	public void fillFirstLineAssessor(final Dataset dataset) {
		// Headers start at column 2 because column 1 holds the missing-e-mail marker, leaving cell
		// 1,1 empty.
		final Text t = new Text("~pB4yLd)3FzZL[Name]", true);
		final Text t2 = new Text("~6e2DeLpDGX2N[Assignation]", true);
		final Text t3 = new Text("~Xe2DqLpDGT3N[E-mail]", true);
		dataset.addItem(t, "1,2");
		dataset.addItem(t2, "1,3");
		dataset.addItem(t3, "1,4");
	}

	public void fillLineNAssessor(final Dataset dataset, final Analysis analysis) {
		int k = 2;

		for (final String idAssessor : listAssessors) {
			// String[] perso [idPerson, idAssignment, Email]
			final String[] perso = getAssessor(idAssessor);
			final String idPerson = perso[0] != null ? perso[0] : idAssessor;
			final String idAssignment = perso[1];
			final String email = perso[2] != null ? perso[2] : "";

			mobjprop = newMegaObjectProperty(idPerson, "~Z20000000D60[ShortName]");
			dataset.addItem(mobjprop, k + "," + 2);
			// The assignment column is filled only when the assessor was reached through an
			// assignment.
			if (idAssignment != null) {
				mobjprop = newMegaObjectProperty(idAssignment, "~Z20000000D60[ShortName]");
				dataset.addItem(mobjprop, k + "," + 3);
			}
			// An empty e-mail, whether missing or stored empty, puts the marker in column 1.
			if (email.equals("")) {
				if (isPDF(analysis)) {
				final Text t = new Text("  ", false);
				t.getItemRenderer().addParameter("color", "FF0000");
				dataset.addItem(t, k + "," + 1);
				} else {
				dataset.addItem(new Image("square_r4.gif", "a"), k + "," + 1);
				}
			}

			// The e-mail cell is always added, holding an empty text when there is none.
			dataset.addItem(new Text(email, false), k + "," + 4);
			k++;
		}
	}

	private void fillFirstLineResult(final com.pribenia.modeling.analysis.content.Dataset dataset) {
		final Text t = new Text("~FQnAus2uFv23[Assessor]", true);
		final Text t2 = new Text("~1PnAsk5uFzQ4[Assessed Object]  ",
				true);
		// The contexts header reuses the CT_CONTEXTS label rather than a fixed text.
		final Text t3 = new Text(CT_CONTEXTS, false);
		final Text t4 = new Text("~Xe2DqLpDGT3N[E-mail]", true);
		final Text t5 = new Text("~lPnALK3uFTg3[Assessed Characteristic] ",
				true);
		// Cell 1,1 shows the marker image as a key for column 1.
		dataset.addItem(new Image("square_r4.gif","a"), "1,1");
		dataset.addItem(t, "1,2");
		dataset.addItem(t2, "1,3");
		dataset.addItem(t3, "1,4");
		dataset.addItem(t4, "1,5");
		dataset.addItem(t5, "1,6");
	}

	private void fillLineNResult(final Dataset dataset, final Analysis analysis) {
		int k = 2;

		int nodeCount = 0;
		valueContextTooBig = false;

		// ajout progress

		final int limit = listNodes.size();
		// This new control replaces the one FillListNodes stored in oControl; it is destroyed at
		// the end of the method.
		MegaProgressControl mpc = new MegaProgressControl(root);
		oControl = new MegaProgressControlProgressReport(mpc);
		oControl.create();

		final String message = "";
		// The range runs from 1 to the node count, and each pass through setProgressReport moves
		// the gauge up by one.
		initProgressReport(message, limit);
		for (final AssessmentNode node : listNodes) {
			nodeCount++;
			// nodeCount is raised before the test, so the loop stops on the 500th node and only 499
			// result rows (rows 2 to 500) are written. For example, 600 nodes in HTML mode give
			// 499 rows and set valueContextTooBig. In mode 2, isHtml is false and every node gets
			// a row.
			if (nodeCount == 500 && isHtml) {
				valueContextTooBig = true;

				break;
			}

			setProgressReport(CT_FILLING_TABLES);

			// Starts true and is cleared only when the node is an assessor node whose assessor
			// resolves to a person with a non-empty e-mail, so every other node gets the marker.
			boolean atLeastOneWithoutEmail = true;
			String email = "";
			final String idObj = node.getValuedObject();
			String idAgent = null;
			final ArrayList<AssessmentContext> assessContext = node.getContext();

			if (node instanceof AssessmentNodeAssessor) {
				idAgent = ((AssessmentNodeAssessor) node).getAssessor();
				// getAssessor may turn an assignment id into the assigned person's id; idAgent
				// takes that id so the assessor column shows the person.
				final String[] personAriMail = getAssessor(idAgent);
				if (personAriMail[0] != null) {
					email = personAriMail[2];
					idAgent = personAriMail[0];
					if (!email.equals("")) {
						atLeastOneWithoutEmail = false;
					}
				}
			}

			final HashSet<String> assessedCharac = node.getUsedCharacteristics();

			// Nodes that are not assessor nodes leave the assessor column empty.
			if (idAgent != null) {
				mobjprop = newMegaObjectProperty(idAgent, "~Z20000000D60[ShortName]");
				dataset.addItem(mobjprop, k + "," + 2);
				mobjprop = null;
			}

			mobjprop = newMegaObjectProperty(idObj, "~Z20000000D60[ShortName]");
			dataset.addItem(mobjprop, k + "," + 3);
			mobjprop = null;

			/** fill context **/

			if (isXLS) {
				String fillContext = "";
				for (int i = assessContext.size() - 1; i >= 0; i--) {
					final AssessmentContext assessmentContext = assessContext.get(i);
					String contextName = "";
					// Names are cached by id across rows, so an id seen before is not fetched from
					// the model again.
					if (mapNamesCache.get(assessmentContext.getIdContext()) != null) {
						contextName = mapNamesCache.get(assessmentContext.getIdContext());
					} else {
						final MegaObject object = root.getObjectFromID(assessmentContext.getIdContext());
						if (object.exists()) {
							contextName = object.getProp("~Z20000000D60[ShortName]");
							mapNamesCache.put(assessmentContext.getIdContext(), contextName);
						}
						object.release();
					}

					// Ids with no object or an empty short name add nothing to the joined text.
					if (!"".equals(contextName)) {
						fillContext += contextName + " ; ";
					}
				}
				Text first = new Text(fillContext, false);
				// The joined text is flagged as HTML before it is added to the dataset.
				first.isHtml(true);
				dataset.addItem(first, k + "," + 4);
				String fillCharac = "";
				// Characteristics are joined the same way, but in the set's own iteration order.
				for (final String id : assessedCharac) {
					String characteristicName = "";
					if (mapNamesCache.get(id) != null) {
						characteristicName = mapNamesCache.get(id);
					} else {
						final MegaObject object = root.getObjectFromID(id);
						if (object.exists()) {
							characteristicName = object.getProp("~Z20000000D60[ShortName]");
							mapNamesCache.put(id, characteristicName);
						}
						object.release();
					}

					if (!"".equals(characteristicName)) {
						fillCharac += characteristicName + " ; ";
					}
				}
				Text last = new Text(fillCharac, false);
				last.isHtml(true);
				dataset.addItem(last, k + "," + 6);
			} else {
				// Outside XLS, each cell holds a nested borderless table with one column per
				// context or characteristic.
				fillContextCell(assessContext, dataset, k);
				fillAssessedCharacCell(assessedCharac, dataset, k);
			}
			if (atLeastOneWithoutEmail) {
				if (isPDF(analysis)) {
				Text redMarker = new Text("  ", false);
				redMarker.getItemRenderer().addParameter("color", "FF0000");
				dataset.addItem(redMarker, k + "," + 1);
				} else {
				dataset.addItem(new Image("square_r4.gif", "a"), k + "," + 1);
				}
			}

			dataset.addItem(new Text(email, false), k + "," + 5);
			k++;

		}

		// The progress control is destroyed after the loop, whether it ran to the end or stopped
		// at the cap.
		oControl.destroy();
	}

	private void fillAssessedCharacCell(final HashSet<String> assessedCharacteristics,
			final Dataset dataset, final int row) {

		// An empty set writes nothing, leaving column 6 blank for that row.
		if (assessedCharacteristics.size() > 0) {
			final Dataset charCellData = new Dataset("");

			final Dimension charCellData_dim1 = new Dimension("");
			final Dimension charCellData_dim2 = new Dimension("");

			charCellData_dim1.setSize(1);
			charCellData_dim2.setSize(assessedCharacteristics.size());

			charCellData.addDimension(charCellData_dim1);
			charCellData.addDimension(charCellData_dim2);

			// The nested dataset is registered with reportContent so the view can reference it,
			// even though the view is placed inside a cell.
			final View charCell = new View(reportContent.addDataset(charCellData));
			charCell.addRenderer("~WCgdfMQqBzc1[table]");
			charCell.addParameter("borderWidth", "0");

			int indexCol = 1;
			// Column order follows the set's iteration; each id shows its Name.
			for (final String idCharac : assessedCharacteristics) {
				charCellData.addItem(
						newMegaObjectProperty(idCharac, "~210000000900[Name]"),
						"1," + indexCol);
				indexCol++;
			}
			dataset.addItem(charCell, row + "," + 6);
		}
	}

	/**
	 * Unlike the characteristic cell, this builds the nested table even when the list is empty,
	 * with a column count of zero.
	 */
	private void fillContextCell(final ArrayList<AssessmentContext> assessContext, final Dataset dataset,
			final int row) {
		final Dataset contextCellData = new Dataset("");

		final Dimension contextCellData_dim1 = new Dimension("");
		final Dimension contextCellData_dim2 = new Dimension("");

		contextCellData_dim1.setSize(1);
		contextCellData_dim2.setSize(assessContext.size());

		contextCellData.addDimension(contextCellData_dim1);
		contextCellData.addDimension(contextCellData_dim2);

		final View cellContext = new View(reportContent.addDataset(contextCellData));
		cellContext.addRenderer("~WCgdfMQqBzc1[table]");
		cellContext.addParameter("borderWidth", "0");

		int indexCol = 1;
		for (final AssessmentContext assessmentContext : assessContext) {
			contextCellData.addItem(
					newMegaObjectProperty(assessmentContext.getIdContext(), "~210000000900[Name]"),
					"1," + indexCol);
			indexCol++;
		}

		dataset.addItem(cellContext, row + "," + 4);
	}

	/**
	 * Writes a one-row nested table into column 2 of the given row, one column per schema, each
	 * showing the schema's Name.
	 */
	private void fillAggregationSchemaCell(final MegaCollection collAggregationSchemas, final Dataset dataset,
			final int row) {
		final Dataset aggregationSchemaCellData = new Dataset("");

		final Dimension aggregationSchemaCellData_dim1 = new Dimension("");
		final Dimension aggregationSchemaCellData_dim2 = new Dimension("");

		aggregationSchemaCellData_dim1.setSize(1);
		aggregationSchemaCellData_dim2.setSize(collAggregationSchemas.size());

		aggregationSchemaCellData.addDimension(aggregationSchemaCellData_dim1);
		aggregationSchemaCellData.addDimension(aggregationSchemaCellData_dim2);

		final View cellAggregationSchema = new View(reportContent.addDataset(aggregationSchemaCellData));
		cellAggregationSchema.addRenderer("~WCgdfMQqBzc1[table]");
		cellAggregationSchema.addParameter("borderWidth", "0");

		int indexCol = 1;
		// indexCol is advanced in the loop header, and each schema is released once its cell has
		// been added.
		for (final Iterator it = collAggregationSchemas.iterator(); it.hasNext(); indexCol++) {
			final MegaObject aggSchema = (MegaObject) it.next();
			aggregationSchemaCellData.addItem(
					newMegaObjectProperty(aggSchema.megaUnnamedField(), "~210000000900[Name]"),
					"1," + indexCol);
			aggSchema.release();
		}

		dataset.addItem(cellAggregationSchema, row + "," + 2);
	}

	// fonction pour ajouter un titre
	private void addTilte(final View view, final String title, final String size, final String mess) {
		// For example, title "Assessors", size "3" and mess "" give "Assessors (3) "; an empty
		// size adds no brackets.
		String sSize = "";
		if (!size.equals("")) {
			sSize = " (" + size + ")";
		}
		view.addParameter("tabletitle", title + sSize + " " + mess);
		// These chart parameters are passed to every view this method titles, including the table
		// views.
		view.addParameter("colors", "F00000,0000ff");
		view.addParameter("explodesector", "4");
		view.addParameter("sectorstyle", "6");
	}

	/**
	 * getAssessor allows to return an assessor
	 *
	 * @param id
	 *            an assessor id
	 * @return list of [0] = idPerson, [1] = idAssignment, [2] = email
	 */
	private String[] getAssessor(final String id) {
		final MegaObject assessor = root.getObjectFromID(id);
		final String[] result = new String[3];
		final MegaObject email02 = assessor.getType("~T20000000s10");

		if (email02.exists()) {
			final String externalEmail02 = email02.getProp("~Sy64inney0Y5[E-mail]");
			result[0] = id;
			result[1] = null;
			result[2] = externalEmail02;
		} else {
			final MegaObject sessionResponsibleAss = assessor.getType(Statics.MC_MEGA_PERSON_ASSIGNMENT);
			// If responsible is an assignment
			if (sessionResponsibleAss.exists()) {
				final MegaObject sessionResponsibleP = Utilities.getFirstElement(sessionResponsibleAss,
						"~L2000000Ca80[Mega Assignable Element]");
				if (sessionResponsibleP.exists()) {
					final MegaObject email01 = sessionResponsibleP.getType("~T20000000s10");
					if (email01.exists()) {
						final String externalEmail01 = email01
								.getProp("~Sy64inney0Y5[E-mail]");
						// The person's own id replaces the assignment id so the report shows the
						// person, while the assignment id moves to slot 1.
						result[0] = email01.megaField();
						result[1] = id;
						result[2] = externalEmail01;
					}
					email01.release();
				}
				sessionResponsibleP.release();
			}
			sessionResponsibleAss.release();
		}
		// The typed views and the assessor object are released on every path; only the strings are
		// returned.
		email02.release();
		assessor.release();
		return result;
	}

	/**
	 * Takes the object directly instead of reading parameters, and builds the same tables without
	 * the legend rows. isXLS is not recomputed here, so it keeps the value from an earlier
	 * getReportContent call and is false on a fresh instance.
	 */
	public ReportContent getReportContentPreview(final MegaRoot root0, final MegaObject current,
			final Analysis analysis, final Object parameter) {
		isHtml = AnalysisRenderingToolbox.getGenerationMode(analysis.getMegaContext()) != 2;
		megaObjectPropertyList = new HashMap<String, MegaObjectProperty>();
		reportContent = new ReportContent("");
		this.root = root0;
		mobjprop = null;
		listAssessedObjects = new HashSet<String>();
		listContexts = new HashSet<String>();
		listAssessors = new HashSet<String>();
		listNodes = new HashSet<AssessmentNode>();
		listAssessedCharacteristics = this.root.getSelection("", new Object[0]);
		initCodeTemplates();
		reportObject = current;
		// The template is the first element of the Assessment Type link, the same link
		// setParameter follows for a session.
		template = reportObject.getCollection("~EawhJUnhDnCH[Assessment.Assessment Type]", new Object[0])
				.get(1);
		try {
			FillListNodes(current);
			fillAssessedCharacteristics();

		} catch (final BadAssessmentException e) {
			Utilities.catchBadAssessmentException(this.root, e, oControl);
		} catch (final Exception e) {
			Utilities.catchException(this.root, e, oControl);
			return reportContent;
		}
		reportContent.addText(new Text("", false));
		reportContent.addText(new Text("", false));
		fillInformationTable();
		fillAssessedCharacteristicTable();
		fillAssessedObjectTable();
		fillContextTable();
		fillAssessorTable(analysis);
		fillAssessmentValueContextTable(analysis);
		// Only the template and the characteristic selection are released; current belongs to the
		// caller and is left as is.
		template.release();
		listAssessedCharacteristics.release();
		return reportContent;
	}

	/**
	 * Runs once all tables are built; each of these was acquired during the same report call.
	 */
	private void releaseObjets() {
		reportObject.release();
		template.release();
		listAssessedCharacteristics.release();

	}

	private void initCodeTemplates() {

		// Each label is resolved through Utilities.getCodeTemplate with the same root and
		// resources; both are released once all labels are loaded.
		final MegaCurrentEnvironment environment = root.currentEnvironment();
		final MegaResources resources = environment.resources();
		CT_AGGREGATION_SCHEMA = Utilities.getCodeTemplate("~wPnAdA3uFHI3[Aggregation Schema]",
				root, resources);
		CT_QUESTIONNAIRE_TEMPLATE = Utilities.getCodeTemplate(
				"~COnAp93uFjE3[Questionnaire Template]", root, resources);
		CT_ASSESSMENT_TEMPLATE_DESCRIPTION = Utilities.getCodeTemplate(
				"~Xbddq1gSGPWR[Assessment Template Description]", root, resources);
		CT_RESPONSIBLE = Utilities.getCodeTemplate("~isuZ50PTGD(K[Responsible]", root, resources);
		CT_DESCRIPTION = Utilities.getCodeTemplate("~e84yRd)3FvcL[Description]", root, resources);
		CT_ASSESSMENT_SESSION = Utilities.getCodeTemplate(
				"~zPnAc83uFbA3[Assessment Session]", root, resources);
		CT_ASSESSMENT_TEMPLATE = Utilities.getCodeTemplate(
				"~DOnAm73uF173[Assessment Template]", root, resources);

		CT_ASSESSED_CHARACTERISTIC = Utilities.getCodeTemplate(
				"~lPnALK3uFTg3[Assessed Characteristic]", root, resources);
		CT_ASSESSED_OBJECTS = Utilities.getCodeTemplate(
				"~pokJ27rDGbdP[Assessed Objects]", root, resources);
		CT_CONTEXTS = Utilities.getCodeTemplate(
				"~sPnAnp2uFvz2[Contexts] ", root, resources);
		CT_ASSESSORS = Utilities.getCodeTemplate(
				"~ppkJj7rDGveP[Assessors]", root, resources);
		CT_RESULT = Utilities.getCodeTemplate("~DnkJn5rDGHcP[Result]",
				root, resources);
		CT_INFORMATION = Utilities.getCodeTemplate(
				"~hgkYk0xaGrKA[Informations]", root, resources);
		CT_NUMBER_OF_ASSESSMENT_VALUE_CONTEXT = Utilities.getCodeTemplate(
				"~efkYvmwaGDGA[Number Assessment Value Context]", root, resources);
		CT_NUMBER_OF_CONTEXTS = Utilities.getCodeTemplate("~DehAGIOTGbo9[Number of Contexts]",
				root, resources);
		CT_NUMBER_OF_ASSESSORS = Utilities.getCodeTemplate(
				"~FhhAkHOTGrm9[Number of Assessors]", root, resources);
		CT_NUMBER_OF_ASSESSED_OBJECTS = Utilities.getCodeTemplate(
				"~5ghA1HOTG5l9[Number of Assessed Objects]", root, resources);
		CT_NUMBER_VALUE_CONTEXT_TOO_BIG = Utilities.getCodeTemplate(
				"~2z2oesi)GPe0[Number Values Contexts too big]", root, resources);
		CT_FILLING_TABLES = Utilities.getCodeTemplate(
				"~2)2onri)GrZ0[Filling Tables]", root, resources);
		CT_OWNER_PACKAGE = Utilities.getCodeTemplate("~WVqi90D5HTKO[Owner Package]", root, resources);
		CT_CAMPAIGN = Utilities.getCodeTemplate("~nVqiA3D5HTPO[Assessment Campaign]", root, resources);

		environment.release();
		resources.basedObj.release();
	}

	// Methode for the progression bar

	private void setProgressReport(final String name) {
		// The gauge is set before it is raised, so after initProgressReport the n-th node shows
		// position n.
		oControl.setGauge(gauge);
		oControl.status(name);
		gauge++;
	}

	private void initProgressReport(final String name, final int max) {
		// Resetting the gauge here keeps each result table's progress within 1 to max, even though
		// the field lives across calls.
		gauge = 1;
		oControl.text(name);
		oControl.setRange(1, max);
		oControl.setGauge(gauge);
	}

}
