/*
 * Builds a one-sheet Excel preview of what deploying an assessment session, campaign or template
 * would produce, saves it in the local application data folder and asks the environment to open
 * it. generatePreview drives everything in a fixed order: setParameter resolves the report object
 * and its template, FillListNodes has AssessmentDeployer fill four shared collections,
 * fillAssessedCharacteristics gathers characteristics, and then the chapters are written from top
 * to bottom. All writers share the row cursor indexLigne, the current Cells and the four Style
 * fields. Each writer starts on the row the previous one left and moves it forward, so the call
 * order fixes the layout. Labels are localized code templates read by initCodeTemplates, which
 * must run before any writer.
 */
package com.pribenia.hopex.assessment.reports;

import com.aspose.cells.Cell;
import com.aspose.cells.Cells;
import com.aspose.cells.Color;
import com.aspose.cells.Font;
import com.aspose.cells.Style;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;
import com.aspose.cells.WorksheetCollection;
import com.pribenia.hopex.assessment.deployment.AssessmentDeployer;
import com.pribenia.hopex.assessment.exceptions.BadAssessmentException;
import com.pribenia.hopex.assessment.pojos.AssessmentContext;
import com.pribenia.hopex.assessment.pojos.AssessmentNode;
import com.pribenia.hopex.assessment.pojos.AssessmentNodeAssessor;
import com.pribenia.hopex.assessment.utilities.IProgressReport;
import com.pribenia.hopex.assessment.utilities.MegaProgressControlProgressReport;
import com.pribenia.hopex.assessment.utilities.Statics;
import com.pribenia.hopex.assessment.utilities.Utilities;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaCurrentEnvironment;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.util.MegaProgressControl;
import com.pribenia.modeling.api.util.MegaResources;
import com.pribenia.toolkit.liblic.Licenses;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The Class DeploymentPreviewExcel. Generate the Deployment preview Excel file
 */

public class DeploymentPreviewExcel {

	/**
	 * Column letters are joined with the row number to form addresses such as "B5". Column B holds
	 * only chapter titles and tables start in C. In the assessor and result tables, C is a marker
	 * column that is only painted red.
	 */
	private static final String COLUMN0 = "B";
	private static final String COLUMN1 = "C"; //$NON-NLS-1$
	private static final String COLUMN2 = "D"; //$NON-NLS-1$
	private static final String COLUMN3 = "E"; //$NON-NLS-1$
	private static final String COLUMN4 = "F"; //$NON-NLS-1$
	private static final String COLUMN5 = "G"; //$NON-NLS-1$
	private static final String COLUMN6 = "H"; //$NON-NLS-1$

	// MetaAttributes
	private static final String	MA_ASSESSMENT_EFFECTIVE_END_DATE = "~1MFDsrsyE9lG[Assessment Effective End Date]"; //$NON-NLS-1$
	private static final String	MA_ASSESSMENT_VALIDATION_END_DATE = "~aWGUxjd8FvlF[Assessment Validation End Date]"; //$NON-NLS-1$
	private static final String	MA_ASSESSMENT_PLANNED_END_DATE = "~rpO7IXI3Gvq9[Assessment Planned End Date]"; //$NON-NLS-1$
	private static final String	MA_ASSESSMENT_PLANNED_START_DATE = "~UnO7QYI3Gzs9[Assessment Planned Start Date]"; //$NON-NLS-1$

	/**
	 * Localized labels that stay null until initCodeTemplates fills them, so every writer depends
	 * on that call having run first.
	 */
	private String CT_AGGREGATION_SCHEMA;
	private String	CT_QUESTIONNAIRE_TEMPLATE;
	private String	CT_ASSESSMENT_TEMPLATE_DESCRIPTION;
	private String	CT_RESPONSIBLE;
	private String	CT_DESCRIPTION;
	private String	CT_ASSESSMENT_SESSION;
	private String	CT_ASSESSMENT_TEMPLATE;
	private String	CT_ASSESSED_CHARACTERISTIC;
	private String	CT_ASSESSED_OBJECTS;
	private String	CT_CONTEXTS;
	private String	CT_ASSESSORS;
	private String	CT_RESULT;
	private String	CT_INFORMATION;
	private String	CT_NUMBER_OF_ASSESSMENT_VALUE_CONTEXT;
	private String	CT_NUMBER_OF_CONTEXTS;
	private String	CT_NUMBER_OF_ASSESSORS;
	private String	CT_NUMBER_OF_ASSESSED_OBJECTS;
	private String	CT_FILLING_TABLES;
	private String	CT_OWNER_PACKAGE;
	private String	CT_CAMPAIGN;
	private String	CT_DEPLOYMENT_PREVIEW;
	/**
	 * These initial values are replaced by initCodeTemplates with their localized text before any
	 * table is written.
	 */
	private String	CT_METACLASS = "~Yh2DULpDGv0N[MetaClass]"; //$NON-NLS-1$
	private String	CT_LONGNAME = "~Ch2DOLpDGz)M[Long Name]"; //$NON-NLS-1$

	private String	CT_Name = "~pB4yLd)3FzZL[Name]"; //$NON-NLS-1$
	private String	CT_METAATTRIBUTE = "~bfkY53xaG1NA[MetaAttribute]"; //$NON-NLS-1$
	private String	CT_EMAIL = "~Xe2DqLpDGT3N[E-mail]"; //$NON-NLS-1$
	private String	CT_ASSIGNATION = "~6e2DeLpDGX2N[Assignation]"; //$NON-NLS-1$
	private String	CT_ASSESSED_OBJECT = "~1PnAsk5uFzQ4[Assessed Object]"; //$NON-NLS-1$
	private String	CT_ASSESSOR = "~FQnAus2uFv23[Assessor]"; //$NON-NLS-1$

	public static final String	MAE_Responsible = "~gCr81RIpErMH[Person Assignment]"; //$NON-NLS-1$

	public static final String	MC_METAATTRIBUTE = "~O20000000Y10[MetaAttribute]"; //$NON-NLS-1$

	public static final String	MAE_QuestionnaireTemplate						= "~ZhR7z7ZUJrE9[Questionnaire Template of Session]"; //$NON-NLS-1$
	public static final String	MAE_QuestionnaireTemplateFromTemplate 			= "~xZHPmeNdE9wH[Assessment Template.Questionnaire Template]"; //$NON-NLS-1$
	public static final String	MAE_AggregationSchema							= "~R3sOy8dDEPAG[Assessment Session.Aggregation Schema]"; //$NON-NLS-1$
	public static final String	MAE_AggregationSchemaFromTemplate 				= "~IbwhDPnhDT5H[Assessment Template.Aggregation Schema]"; //$NON-NLS-1$
	public static final String	MAE_AssessedCharacteristic			 			= "~OIsYZ1FLEjSw[Assessment Session.Assessed Characteristic]"; //$NON-NLS-1$
	public static final String	MAE_AssessedCharacteristicFromTemplate 			= "~cHsYI1FLEfQw[Assessment Template.Assessed Characteristic]"; //$NON-NLS-1$
	public static final String	MAE_CharacterizedMetaClass 						= "~SGsYf0FLEbOw[Assessed Characteristic.Characterized MetaClass]"; //$NON-NLS-1$
	public static final String	MAE_MetaAttribute_From_AssessedCharacteristic 	= "~fJsYO0FLETMw[Assessed Characteristic.MetaAttribute]"; //$NON-NLS-1$

	public static final String	MAE_ValueContext_From_Campaign 										= "~0HIvNiH4HD3S[Assessment Campaign.Value Context]"; //$NON-NLS-1$
	public static final String	MAE_AssessmentDeploymentQueryParameterValue_From_Campaign 			= "~x3tgqlgXGD2I[Assessment Campaign.Assessment Deployment Query Parameter Value]"; //$NON-NLS-1$
	public static final String	MAE_AssessmentTemplate_From_Campaign 								= "~UNuofFUnFzv3[Assessment Campaign.Assessment Template]"; //$NON-NLS-1$
	public static final String	MAE_AssessmentSession_From_Campaign 								= "~jLuo5KUnFz04[Assessment Campaign.Assessment Session]"; //$NON-NLS-1$

	public static final String	MAE_OwnerPackager =				"~WI(ov(ir7jK0[Containable Element.Owner Packager]"; //$NON-NLS-1$

	public static final String	MAE_AssignedPerson = 			"~L2000000Ca80[Assigned Person]"; //$NON-NLS-1$

	// List of Objects
	private HashSet<String>			listAssessedObjects;
	/**
	 * listAssessedObjects, listContexts and listAssessors hold object ids filled in place by the
	 * deployer. Being HashSets, they drop repeated ids, and their iteration order, and so the row
	 * order in the sheet, is not defined.
	 */
	private HashSet<String>			listContexts;
	private HashSet<String>			listAssessors;
	/**
	 * Nodes produced by the deployer. Each node gives one row of the result table, and the set's
	 * size is the count shown in the information table.
	 */
	HashSet<AssessmentNode>			listNodes;
	/**
	 * Characteristics of the session and of its template, merged by fillAssessedCharacteristics.
	 * Each element is released after its row is written, and the selection itself is released in
	 * releaseObjets.
	 */
	private MegaCollection			listAssessedCharacteristics;
	private MegaRoot				root;
	/**
	 * Session, campaign or template view picked by setParameter. It decides which information
	 * table is written and supplies the short name used in the file name.
	 */
	private MegaObject				reportObject;
	/**
	 * The template linked to the report object, or the template itself. It feeds the template,
	 * questionnaire, aggregation schema and characteristic rows and is released in releaseObjets.
	 */
	private MegaObject				template;

	/**
	 * Progress reporter. FillListNodes replaces it for the deployer, and fillLineNResult replaces
	 * it again while filling the result table.
	 */
	private IProgressReport			oControl;
	/**
	 * Current step of the progress bar. initProgressReport resets it to 1 and setProgressReport
	 * adds one per result row.
	 */
	private int						gauge							= 1;
	/**
	 * Cache from object id to short name, shared by the context and characteristic columns of the
	 * result table, so a repeated id costs one repository lookup. Ids whose object does not exist
	 * are not cached and are looked up again each time they appear.
	 */
	private final HashMap<String, String>			mapNamesCache						= new HashMap<>();

	// Style
	private Style	chapterTitleStyle;
	/**
	 * styleTitle formats data cells, tableTitleStyle formats header and label cells,
	 * chapterTitleStyle formats chapter titles in column B, and redStyle fills marker cells.
	 */
	private Style	styleTitle;
	private Style	tableTitleStyle;
	private Style	redStyle;

	// variables	
	private int		indexLigne;
	/**
	 * The sheet's cells and the last cell touched. Every writer shares them with the row cursor
	 * indexLigne.
	 */
	private Cells	cells;
	private Cell	cell;

	/**
	 * Instantiates a new deployment preview excel.
	 */
	public DeploymentPreviewExcel() {
		super();
	}

	/**
	 * a. Create a new Excel file in file system b. Fill the content of Excel file
	 * c. Open the file
	 * 
	 * @param object
	 *            the object
	 */
	public void generatePreview(MegaObject object) {

		// Rows above 5 stay empty. Each chapter title takes one row plus a blank one, and each
		// table is followed by one blank row. For example, the information title at B5 moves the
		// cursor to 7, where the information table begins.
		indexLigne = 5;

		root = object.getRoot();

		// setParameter must run before anything reads reportObject or template.
		setParameter(object);

		// Fresh sets on each call, so a reused instance does not carry ids from an earlier preview
		// into the counts.
		listAssessedObjects = new HashSet<>();
		listContexts = new HashSet<>();
		listAssessors = new HashSet<>();
		listNodes = new HashSet<>();

		// This selection is the container that fillAssessedCharacteristics adds the session and
		// template characteristics to.
		listAssessedCharacteristics = root.getSelection("", new Object[0]); //$NON-NLS-1$

		Licenses.setAsposeCellsLicense(root);

		Workbook workbook = new Workbook();
		WorksheetCollection sheets = workbook.getWorksheets();
		// Labels are resolved before any sheet content or progress status needs them.
		initCodeTemplates();

		// Collection runs before any writing, because the information table prints the set sizes
		// and each chapter is skipped when its set is empty.
		try {

			// In both outcomes of isFromTree the deployer is run on reportObject.
			if (!isFromTree())
				FillListNodes(reportObject);
			else
				FillListNodes(reportObject);

			fillAssessedCharacteristics();

		} catch (BadAssessmentException e) {
			Utilities.catchBadAssessmentException(root, e, oControl);
			root.callMethod("MessageBox", e.getMessage()); //$NON-NLS-1$
			return;
		} catch (Exception e) {
			Utilities.catchException(root, e, oControl);
			root.callMethod("MessageBox", e.toString()); //$NON-NLS-1$
			return;
		}
		

		// Styles are built only after collection succeeds. Three of them use a bold Arial font;
		// redStyle sets only its fill colour and alignment.
		chapterTitleStyle = new Style();
		chapterTitleStyle.setForegroundColor(Color.getBeige());
		chapterTitleStyle.setPattern(1);
		Font font = chapterTitleStyle.getFont();
		font.setName("Arial"); //$NON-NLS-1$
		font.setSize(12);
		font.setBold(true);

		styleTitle = new Style();
		styleTitle.setPattern(1);
		styleTitle.setHorizontalAlignment(1);
		Font styleTitleFont = styleTitle.getFont();
		styleTitleFont.setName("Arial");//$NON-NLS-1$
		styleTitleFont.setSize(10);
		styleTitleFont.setBold(true);

		tableTitleStyle = new Style();
		tableTitleStyle.setForegroundColor(Color.getLightGray());
		tableTitleStyle.setHorizontalAlignment(1);
		tableTitleStyle.setPattern(1);
		Font tableTitleFont = tableTitleStyle.getFont();
		tableTitleFont.setName("Arial"); //$NON-NLS-1$
		tableTitleFont.setSize(10);
		tableTitleFont.setBold(true);

		redStyle = new Style();
		redStyle.setForegroundColor(Color.getRed());
		redStyle.setHorizontalAlignment(1);
		redStyle.setPattern(1);

		// Everything goes on the first sheet, which is renamed with the localized preview label.
		Worksheet sheet = sheets.get(0);
		sheet.setName(CT_DEPLOYMENT_PREVIEW);

		cells = sheet.getCells();
		cell = null;

		cell = cells.get(COLUMN0 + indexLigne);
		cell.setValue(CT_INFORMATION);
		cell.setStyle(chapterTitleStyle);
		indexLigne += 2;

		fillInformationTable();

		indexLigne++;

		// Each chapter below is written only when its collection is non-empty, and its title
		// carries the count. For example, three assessor ids give the assessors label followed by
		// " (3)".
		if (listAssessedCharacteristics.size() > 0) {
			cell = cells.get(COLUMN0 + indexLigne);
			cell.setValue(CT_ASSESSED_CHARACTERISTIC + " (" + listAssessedCharacteristics.size() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			cell.setStyle(chapterTitleStyle);
			indexLigne += 2;
			fillAssessedCharacteristicTable();
			indexLigne++;
		}

		if (listAssessedObjects.size() > 0) {
			cell = cells.get(COLUMN0 + indexLigne);

			cell.setValue(CT_ASSESSED_OBJECTS + " (" + listAssessedObjects.size() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			cell.setStyle(chapterTitleStyle);

			indexLigne += 2;

			fillAssessedObjectTable();
			indexLigne++;
		}

		if (listContexts.size() > 0) {
			cell = cells.get(COLUMN0 + indexLigne);

			cell.setValue(CT_CONTEXTS + " (" + (listContexts.size() + ")")); //$NON-NLS-1$ //$NON-NLS-2$
			cell.setStyle(chapterTitleStyle);

			indexLigne += 2;

			fillContextTable();
			indexLigne++;
		}

		if (listAssessors.size() > 0) {
			cell = cells.get(COLUMN0 + indexLigne);
			cell.setValue(CT_ASSESSORS + " (" + listAssessors.size() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			cell.setStyle(chapterTitleStyle);

			indexLigne += 2;

			fillAssessorTable();
			indexLigne++;
		}

		// The result chapter counts nodes rather than ids, so one assessor with several objects
		// adds several rows here.
		if (listNodes.size() > 0) {
			cell = cells.get(COLUMN0 + indexLigne);
			cell.setValue(CT_RESULT + " (" + listNodes.size() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			cell.setStyle(chapterTitleStyle);

			indexLigne += 2;
			fillAssessmentValueContextTable();
			indexLigne++;
		}

		// The template and the characteristic selection are released once the layout is done; only
		// reportObject is read after this point, for the file name.
		releaseObjets();
		
		// The file name is based on the preview label joined by an underscore to the report
		// object's short name.
		String temp2 = CT_DEPLOYMENT_PREVIEW + "_" + reportObject.getProp("~Z20000000D60[ShortName]"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Each character that is not a letter, a decimal digit, a space or a caret becomes an
		// underscore. For example, "Plan-A.v2" turns into "Plan_A_v2", and the underscore
		// separator is replaced by itself.
		String tempFileName = temp2.replaceAll("[^\\p{L} ^\\p{Nd}]", "_" ); //$NON-NLS-1$ //$NON-NLS-2$

		// The name depends only on the label and the short name, so previews of the same object
		// are written to the same .xls path.
		String fullFileName = root.currentEnvironment().site().getLocalApplicationDataPath() + tempFileName + ".xls";//$NON-NLS-1$

		// A failed save is reported to the user and the file is not opened.
		try {
			workbook.save(fullFileName);
		} catch (Exception e) {
			e.printStackTrace();
			root.callMethod("MessageBox", e.toString()); //$NON-NLS-1$
			return;
		}

		// Opening happens only after a successful save, because a failed save returns above.
		root.currentEnvironment().toolkit().executeCmd(fullFileName, "?Open"); //$NON-NLS-1$

	}

	/**
	 * True only when the report object can be viewed as a session or a campaign and its Path
	 * property is not empty; templates always give false.
	 */
	private boolean isFromTree() {
		if ((reportObject.getType(Statics.MC_Session).exists()
				|| reportObject.getType(Statics.MC_CAMPAIGN).exists())
				&& (!reportObject.getProp("~kWkp2IF5HvpN[Path]").equals(""))) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		} else
			return false;
	}

	/**
	 * Fill information table.
	 */
	private void fillInformationTable() {

		// Campaign is tested first, then session, then template. A report object of none of these
		// types writes no information rows, while generatePreview still moves the cursor on.
		if (reportObject.getType(Statics.MC_CAMPAIGN).exists())
			fillInformationTableForCampaign();

		else if (reportObject.getType(Statics.MC_Session).exists())
			fillInformationTableForSession();

		else if (reportObject.getType(Statics.MC_Template).exists())
			fillInformationTableForTemplate();

	}

	/**
	 * Fill assessment value context table.
	 */
	private void fillAssessmentValueContextTable() {

		// Header row first, then one row per node; both calls advance indexLigne.
		fillFirstLineResult();

		fillLineNResult();

	}

	/**
	 * Fill assessor table.
	 */
	private void fillAssessorTable() {

		// The header puts the red marker cell in C, and the rows reuse C to flag assessors without
		// an e-mail.
		fillFirstLineAssessor();

		fillLineNAssessor();

	}

	/**
	 * Fill context table.
	 */
	private void fillContextTable() {

		fillFirstLineContext();

		fillLineNContext();

	}

	/**
	 * Fill assessed object table.
	 */
	private void fillAssessedObjectTable() {

		// Assessed objects and contexts share the same three-column layout: short name, name and
		// metaclass in C, D and E.
		fillLineFirstLineAssessed();

		fillLineNAssessed();

	}

	/**
	 * Fill assessed characteristic table.
	 */
	private void fillAssessedCharacteristicTable() {

		// Rows follow the iteration order of the merged characteristic selection.
		fillFirstLineAssessedCharacteristic();

		fillLineNAssessedCharacteristic();

	}

	/**
	 * Fill information table for campaign.
	 */
	public void fillInformationTableForCampaign() {

		// The MetaAttribute collection supplies the display names used as row labels for the
		// attribute rows below.
		MegaCollection listAttribute = root.getCollection(MC_METAATTRIBUTE);

		// Each row puts its label in C and its value in D. Only the value cell uses indexLigne++,
		// which keeps the label and the value on the same row and then moves on.
		if (Utilities.exists(reportObject)) {

			// Title : Campaign + name

			cell = cells.get(COLUMN1 + indexLigne);
			cell.setValue(CT_CAMPAIGN);
			cell.setStyle(tableTitleStyle);
			cell = cells.get(COLUMN2 + indexLigne++);
			cell.setValue(reportObject.getProp("~Z20000000D60[ShortName]")); //$NON-NLS-1$

			// Description
			cell = cells.get(COLUMN1 + indexLigne);
			cell.setValue(CT_DESCRIPTION);
			cell.setStyle(tableTitleStyle);

			cell = cells.get(COLUMN2 + indexLigne++);
			cell.setValue(reportObject.getProp("~f10000000b20[Comment]", "display")); //$NON-NLS-1$ //$NON-NLS-2$

			cell = cells.get(COLUMN1 + indexLigne);
			// The label is the attribute's short name from the metamodel, so it follows the
			// repository's language rather than a code template.
			cell.setValue(listAttribute.get("~irD25nWIGX4L[X]").getProp("~Z20000000D60[ShortName]")); //$NON-NLS-1$ //$NON-NLS-2$
			cell.setStyle(tableTitleStyle);

			cell = cells.get(COLUMN2 + indexLigne++);
			cell.setValue(reportObject.getProp("~irD25nWIGX4L[X]")); //$NON-NLS-1$

			// Owner Package

			MegaCollection listOwnerPackge = reportObject.getCollection(MAE_OwnerPackager);
			// Only the first owner package is shown. When none exists the row is left out and the
			// following rows move up by one.
			MegaObject ownerPackager = listOwnerPackge.get(1);

			if (ownerPackager.exists()) {

				cell = cells.get(COLUMN1 + indexLigne);
				cell.setValue(CT_OWNER_PACKAGE);
				cell.setStyle(tableTitleStyle);

				cell = cells.get(COLUMN2 + indexLigne++);
				cell.setValue(ownerPackager.getProp("~Z20000000D60[ShortName]"));

			}

			cell = cells.get(COLUMN1 + indexLigne);
			cell.setValue(listAttribute.get("~qvLQAPt4HzWU[X]").getProp("~Z20000000D60[ShortName]")); //$NON-NLS-1$ //$NON-NLS-2$
			cell.setStyle(tableTitleStyle);

			cell = cells.get(COLUMN2 + indexLigne++);
			cell.setValue(reportObject.getProp("~qvLQAPt4HzWU[X]", "display")); //$NON-NLS-1$ //$NON-NLS-2$


			cell = cells.get(COLUMN1 + indexLigne);
			cell.setValue(listAttribute.get("~DMuoW6UnFff3[X]").getProp("~Z20000000D60[ShortName]")); //$NON-NLS-1$ //$NON-NLS-2$
			cell.setStyle(tableTitleStyle);

			cell = cells.get(COLUMN2 + indexLigne++);
			cell.setValue(reportObject.getProp("~DMuoW6UnFff3[X]", "external")); //$NON-NLS-1$ //$NON-NLS-2$

			cell = cells.get(COLUMN1 + indexLigne);
			cell.setValue(listAttribute.get("~ENuoB7UnF1h3[X]").getProp("~Z20000000D60[ShortName]")); //$NON-NLS-1$ //$NON-NLS-2$
			cell.setStyle(tableTitleStyle);

			cell = cells.get(COLUMN2 + indexLigne++);
			cell.setValue(reportObject.getProp("~ENuoB7UnF1h3[X]", "external")); //$NON-NLS-1$ //$NON-NLS-2$

			// Responsible
			MegaCollection listResp = reportObject.getCollection(MAE_Responsible);
			MegaObject oResponsible = listResp.get(1);

			if (oResponsible.exists()) {
				MegaObject resp = oResponsible.getCollection("~L2000000Ca80[Assigned Person]").get(1);
				if (resp.exists()) {
					cell = cells.get(COLUMN1 + indexLigne);
					cell.setValue(CT_RESPONSIBLE);
					cell.setStyle(tableTitleStyle);
					cell = cells.get(COLUMN2 + indexLigne++);
					cell.setValue(resp.getProp("~Z20000000D60[ShortName]")); //$NON-NLS-1$
				}
			}

			// Template, description, questionnaire and schema rows appear only when the campaign
			// has a linked template.
			if (template.exists()) {

				// Assessment Template
				cell = cells.get(COLUMN1 + indexLigne);
				cell.setValue(CT_ASSESSMENT_TEMPLATE);
				cell.setStyle(tableTitleStyle);

				cell = cells.get(COLUMN2 + indexLigne++);
				cell.setValue(template.getProp("~Z20000000D60[ShortName]")); //$NON-NLS-1$

				// Template Description
				cell = cells.get(COLUMN1 + indexLigne);
				cell.setValue(CT_ASSESSMENT_TEMPLATE_DESCRIPTION);
				cell.setStyle(tableTitleStyle);

				cell = cells.get(COLUMN2 + indexLigne++);
				cell.setValue(template.getProp("~f10000000b20[Comment]", "display")); //$NON-NLS-1$ //$NON-NLS-2$

				// Questionnaire Template
				MegaCollection listTemplateQuest;

				listTemplateQuest = template.getCollection(MAE_QuestionnaireTemplateFromTemplate);
				MegaObject oTemplateQuest = listTemplateQuest.get(1);

				if (oTemplateQuest.exists()) {

					cell = cells.get(COLUMN1 + indexLigne);
					cell.setValue(CT_QUESTIONNAIRE_TEMPLATE);
					cell.setStyle(tableTitleStyle);

					cell = cells.get(COLUMN2 + indexLigne++);
					cell.setValue(oTemplateQuest.getProp("~Z20000000D60[ShortName]")); //$NON-NLS-1$

				}

				// Aggregation Schemas

				MegaCollection listAggSchema = root.getSelection(""); //$NON-NLS-1$
				listAggSchema.insert(template.getCollection(MAE_AggregationSchemaFromTemplate));
				

				if (listAggSchema.size() > 0) {
	
					cell = cells.get(COLUMN1 + indexLigne);
					cell.setValue(CT_AGGREGATION_SCHEMA);
					cell.setStyle(tableTitleStyle);

					cell = cells.get(COLUMN2 + indexLigne++);

					String value = ""; //$NON-NLS-1$
					for (MegaObject aggregationSchema : listAggSchema) {
						if (value.equals("")) //$NON-NLS-1$
							value = aggregationSchema.getProp("~Z20000000D60[ShortName]"); //$NON-NLS-1$
						else
							value = value + "," + aggregationSchema.getProp("~Z20000000D60[ShortName]"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					cell.setValue(value);
				}

			}

			// Numbers
			cell = cells.get(COLUMN1 + indexLigne);
			// The four counts are the sizes of the collections filled before this table, which is
			// why collection has to finish first.
			cell.setValue(CT_NUMBER_OF_ASSESSED_OBJECTS);
			cell.setStyle(tableTitleStyle);

			cell = cells.get(COLUMN2 + indexLigne++);
			cell.setValue("" + listAssessedObjects.size()); //$NON-NLS-1$

			cell = cells.get(COLUMN1 + indexLigne);
			cell.setValue(CT_NUMBER_OF_ASSESSORS);
			cell.setStyle(tableTitleStyle);

			cell = cells.get(COLUMN2 + indexLigne++);
			cell.setValue("" + listAssessors.size()); //$NON-NLS-1$

			cell = cells.get(COLUMN1 + indexLigne);
			cell.setValue(CT_NUMBER_OF_CONTEXTS);
			cell.setStyle(tableTitleStyle);

			cell = cells.get(COLUMN2 + indexLigne++);
			cell.setValue("" + listContexts.size()); //$NON-NLS-1$

			cell = cells.get(COLUMN1 + indexLigne);
			cell.setValue(CT_NUMBER_OF_ASSESSMENT_VALUE_CONTEXT);
			cell.setStyle(tableTitleStyle);

			cell = cells.get(COLUMN2 + indexLigne++);
			cell.setValue("" + listNodes.size()); //$NON-NLS-1$

		}
	}

	/**
	 * Fill information table for session.
	 */
	public void fillInformationTableForSession() {

		// Same label and value pairing as the campaign table, but without a check that
		// reportObject exists.
		cell = cells.get(COLUMN1 + indexLigne);

		cell.setValue(CT_ASSESSMENT_SESSION);
		cell.setStyle(tableTitleStyle);

		cell = cells.get(COLUMN2 + indexLigne++);

		cell.setValue(reportObject.getProp("~Z20000000D60[ShortName]")); //$NON-NLS-1$

		cell = cells.get(COLUMN1 + indexLigne);

		cell.setValue(CT_DESCRIPTION);
		cell.setStyle(tableTitleStyle);

		cell = cells.get(COLUMN2 + indexLigne++);

		cell.setValue(reportObject.getProp("~f10000000b20[Comment]", "display")); //$NON-NLS-1$ //$NON-NLS-2$

		// Responsible

		MegaObject oResponsible = Utilities.getFirstElement(reportObject, MAE_Responsible);

		if (oResponsible.exists()) {
			MegaObject resp = Utilities.getFirstElement(oResponsible, MAE_AssignedPerson);
			if (resp.exists()) {
				cell = cells.get(COLUMN1 + indexLigne);
				cell.setValue(CT_RESPONSIBLE);
				cell.setStyle(tableTitleStyle);

				cell = cells.get(COLUMN2 + indexLigne++);
				cell.setValue(resp.getProp("~Z20000000D60[ShortName]")); //$NON-NLS-1$

				resp.release();
			}
			oResponsible.release();
		}

		// The four date rows take their label from the MetaAttribute short name and their value in
		// "external" form. Each attribute view is released right after use.
		MegaCollection listAttribute = root.getCollection(MC_METAATTRIBUTE);

		// Planned Start Assessment Date
		MegaObject oAttribute = listAttribute.get(MA_ASSESSMENT_PLANNED_START_DATE);

		cell = cells.get(COLUMN1 + indexLigne);
		cell.setValue(oAttribute.getProp("~Z20000000D60[ShortName]")); //$NON-NLS-1$
		cell.setStyle(tableTitleStyle);

		cell = cells.get(COLUMN2 + indexLigne++);
		cell.setValue(reportObject.getProp(MA_ASSESSMENT_PLANNED_START_DATE, "external")); //$NON-NLS-1$

		oAttribute.release();

		// Planned End Assessment Date
		oAttribute = listAttribute.get(MA_ASSESSMENT_PLANNED_END_DATE);

		cell = cells.get(COLUMN1 + indexLigne);
		cell.setValue(oAttribute.getProp("~Z20000000D60[ShortName]")); //$NON-NLS-1$
		cell.setStyle(tableTitleStyle);

		cell = cells.get(COLUMN2 + indexLigne++);
		cell.setValue(reportObject.getProp(MA_ASSESSMENT_PLANNED_END_DATE, "external")); //$NON-NLS-1$

		oAttribute.release();

		// Validation End Assessment Date
		oAttribute = listAttribute.get(MA_ASSESSMENT_VALIDATION_END_DATE);

		cell = cells.get(COLUMN1 + indexLigne);
		cell.setValue(oAttribute.getProp("~Z20000000D60[ShortName]")); //$NON-NLS-1$
		cell.setStyle(tableTitleStyle);

		cell = cells.get(COLUMN2 + indexLigne++);
		cell.setValue(reportObject.getProp(MA_ASSESSMENT_VALIDATION_END_DATE, "external")); //$NON-NLS-1$

		oAttribute.release();

		// Effective End Date
		oAttribute = listAttribute.get(MA_ASSESSMENT_EFFECTIVE_END_DATE);

		cell = cells.get(COLUMN1 + indexLigne);
		cell.setValue(oAttribute.getProp("~Z20000000D60[ShortName]")); //$NON-NLS-1$
		cell.setStyle(tableTitleStyle);

		cell = cells.get(COLUMN2 + indexLigne++);
		cell.setValue(reportObject.getProp(MA_ASSESSMENT_EFFECTIVE_END_DATE, "external")); //$NON-NLS-1$

		oAttribute.release();

		listAttribute.release();

		// Template rows appear only when the session is linked to a template.
		if (template.exists()) {
			// Assessment Template
			cell = cells.get(COLUMN1 + indexLigne);
			cell.setValue(CT_ASSESSMENT_TEMPLATE);
			cell.setStyle(tableTitleStyle);

			cell = cells.get(COLUMN2 + indexLigne++);
			cell.setValue(template.getProp("~Z20000000D60[ShortName]")); //$NON-NLS-1$

			// Template Description
			cell = cells.get(COLUMN1 + indexLigne);
			cell.setValue(CT_ASSESSMENT_TEMPLATE_DESCRIPTION);
			cell.setStyle(tableTitleStyle);

			cell = cells.get(COLUMN2 + indexLigne++);
			cell.setValue(template.getProp("~f10000000b20[Comment]", "display")); //$NON-NLS-1$ //$NON-NLS-2$

		}

		// Questionnaire Template USED

		MegaObject oTemplateQuest = Utilities.getUsedQuestionnaireTemplate(reportObject, template);

		// getUsedQuestionnaireTemplate receives both the session and its template and may return
		// null, in which case the row is skipped.
		if (oTemplateQuest != null) {

			cell = cells.get(COLUMN1 + indexLigne);
			cell.setValue(CT_QUESTIONNAIRE_TEMPLATE);
			cell.setStyle(tableTitleStyle);

			cell = cells.get(COLUMN2 + indexLigne++);
			cell.setValue(oTemplateQuest.getProp("~Z20000000D60[ShortName]")); //$NON-NLS-1$

			oTemplateQuest.release();
		}




		// Aggregation Schemas

		MegaCollection listAggSchema = root.getSelection(""); //$NON-NLS-1$
		// Schemas linked to the session are inserted first, then those of the template, and all of
		// them go into one comma-joined cell.
		MegaCollection listAggSchemaFromSession = reportObject.getCollection(MAE_AggregationSchema);

		listAggSchema.insert(listAggSchemaFromSession);
		listAggSchemaFromSession.release();

		if (template.exists()) {
			MegaCollection listAggSchemaTemplate = template.getCollection(MAE_AggregationSchemaFromTemplate);

			listAggSchema.insert(listAggSchemaTemplate);
			listAggSchemaTemplate.release();
		}



		if (listAggSchema.size() > 0) {

			cell = cells.get(COLUMN1 + indexLigne);
			cell.setValue(CT_AGGREGATION_SCHEMA);
			cell.setStyle(tableTitleStyle);

			cell = cells.get(COLUMN2 + indexLigne++);

			String value = ""; //$NON-NLS-1$
			for (MegaObject aggregationSchema : listAggSchema) {
				if (value.equals("")) //$NON-NLS-1$
					value = aggregationSchema.getProp("~Z20000000D60[ShortName]"); //$NON-NLS-1$
				else
					value = value + "," + aggregationSchema.getProp("~Z20000000D60[ShortName]"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			cell.setValue(value);
		}


		// Numbers
		cell = cells.get(COLUMN1 + indexLigne);
		cell.setValue(CT_NUMBER_OF_ASSESSED_OBJECTS);
		cell.setStyle(tableTitleStyle);

		cell = cells.get(COLUMN2 + indexLigne++);
		cell.setValue("" + listAssessedObjects.size()); //$NON-NLS-1$

		cell = cells.get(COLUMN1 + indexLigne);
		cell.setValue(CT_NUMBER_OF_ASSESSORS);
		cell.setStyle(tableTitleStyle);

		cell = cells.get(COLUMN2 + indexLigne++);
		cell.setValue("" + listAssessors.size()); //$NON-NLS-1$

		cell = cells.get(COLUMN1 + indexLigne);
		cell.setValue(CT_NUMBER_OF_CONTEXTS);
		cell.setStyle(tableTitleStyle);

		cell = cells.get(COLUMN2 + indexLigne++);
		cell.setValue("" + listContexts.size()); //$NON-NLS-1$

		cell = cells.get(COLUMN1 + indexLigne);
		cell.setValue(CT_NUMBER_OF_ASSESSMENT_VALUE_CONTEXT);
		cell.setStyle(tableTitleStyle);

		cell = cells.get(COLUMN2 + indexLigne++);
		cell.setValue("" + listNodes.size()); //$NON-NLS-1$

	}

	/**
	 * Fill information table for template.
	 */
	public void fillInformationTableForTemplate() {

		// Here template and reportObject view the same object, so no existence check precedes
		// these rows.
		cell = cells.get(COLUMN1 + indexLigne);
		cell.setValue(CT_ASSESSMENT_TEMPLATE);
		cell.setStyle(tableTitleStyle);

		cell = cells.get(COLUMN2 + indexLigne++);
		cell.setValue(template.getProp("~Z20000000D60[ShortName]")); //$NON-NLS-1$

		cell = cells.get(COLUMN1 + indexLigne);
		cell.setValue(CT_ASSESSMENT_TEMPLATE_DESCRIPTION);
		cell.setStyle(tableTitleStyle);

		cell = cells.get(COLUMN2 + indexLigne++);
		cell.setValue(template.getProp("~f10000000b20[Comment]", "display")); //$NON-NLS-1$ //$NON-NLS-2$

		// Questionnaire Template

		MegaCollection listQuestTemplate = template.getCollection(MAE_QuestionnaireTemplateFromTemplate);

		// Only the first questionnaire template is shown, and its row is skipped when the link is
		// empty.
		MegaObject oTemplateQuest = listQuestTemplate.get(1);
		if (oTemplateQuest.exists()) {

			cell = cells.get(COLUMN1 + indexLigne);
			cell.setValue(CT_QUESTIONNAIRE_TEMPLATE);
			cell.setStyle(tableTitleStyle);

			cell = cells.get(COLUMN2 + indexLigne++);
			cell.setValue(oTemplateQuest.getProp("~Z20000000D60[ShortName]")); //$NON-NLS-1$

		}

		// Aggregation Schemas

		MegaCollection listAggSchema = template.getCollection(MAE_AggregationSchemaFromTemplate);
		// Same comma join as the other tables, taken only from the template's own schemas.
		if (listAggSchema.size() > 0) {

			cell = cells.get(COLUMN1 + indexLigne);
			cell.setValue(CT_AGGREGATION_SCHEMA);
			cell.setStyle(tableTitleStyle);

			cell = cells.get(COLUMN2 + indexLigne++);

			String value = ""; //$NON-NLS-1$
			for (MegaObject agg : listAggSchema) {
				if (value.equals("")) //$NON-NLS-1$
					value = agg.getProp("~Z20000000D60[ShortName]"); //$NON-NLS-1$
				else
					value = value + "," + agg.getProp("~Z20000000D60[ShortName]"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			cell.setValue(value);
		}


		// Numbers
		cell = cells.get(COLUMN1 + indexLigne);
		cell.setValue(CT_NUMBER_OF_ASSESSED_OBJECTS);
		cell.setStyle(tableTitleStyle);

		cell = cells.get(COLUMN2 + indexLigne++);
		cell.setValue("" + (listAssessedObjects.size())); //$NON-NLS-1$

		cell = cells.get(COLUMN1 + indexLigne);
		cell.setValue(CT_NUMBER_OF_ASSESSORS);
		cell.setStyle(tableTitleStyle);

		cell = cells.get(COLUMN2 + indexLigne++);
		cell.setValue("" + listAssessors.size()); //$NON-NLS-1$

		cell = cells.get(COLUMN1 + indexLigne);
		cell.setValue(CT_NUMBER_OF_CONTEXTS);
		cell.setStyle(tableTitleStyle);

		cell = cells.get(COLUMN2 + indexLigne++);
		cell.setValue("" + listContexts.size()); //$NON-NLS-1$

		cell = cells.get(COLUMN1 + indexLigne);
		cell.setValue(CT_NUMBER_OF_ASSESSMENT_VALUE_CONTEXT);
		cell.setStyle(tableTitleStyle);

		cell = cells.get(COLUMN2 + indexLigne++);
		cell.setValue("" + listNodes.size()); //$NON-NLS-1$

	}

	/**
	 * Fill list of nodes in various variables
	 * 
	 * @param object
	 *            the object
	 */
	public void FillListNodes(MegaObject object) {

		// A new progress reporter is created and kept in oControl, so the error handlers in
		// generatePreview receive it.
		MegaProgressControl control = new MegaProgressControl(object.getRoot());

		oControl = new MegaProgressControlProgressReport(control);
		oControl.create();

		AssessmentDeployer deployer = new AssessmentDeployer(object, oControl);
		// The deployer fills the three id sets and the node set in place; nothing is returned.
		deployer.FillListNodes(object, listAssessedObjects, listContexts, listAssessors, listNodes);
		

	}

	/**
	 * Sets the parameter.
	 *
	 * @param object
	 *            the new parameter
	 */
	private void setParameter(MegaObject object) {

		// The object is tried as a session, then a campaign, then a template. Views that do not
		// exist are released before the next attempt. Every matching branch sets reportObject.
		MegaObject oAssessmentSession = object.getType(Statics.MC_Session);
		if (oAssessmentSession.exists()) {
			reportObject = oAssessmentSession;
			// For a session, the template is the first object reached through this link; it may
			// not exist, which later template checks allow for.
			template = Utilities.getFirstElement(reportObject, "~EawhJUnhDnCH[Assessment.Assessment Type]"); //$NON-NLS-1$

		} else {
			oAssessmentSession.release();

			MegaObject oCampagn = object.getType(Statics.MC_CAMPAIGN);
			if (oCampagn.exists()) {
				reportObject = oCampagn;
				// For a campaign, the template is the first linked assessment template.
				template = Utilities.getFirstElement(reportObject, MAE_AssessmentTemplate_From_Campaign);
			}

			else {
				oCampagn.release();

				MegaObject oTemplate = object.getType(Statics.MC_Template);
				if (oTemplate.exists()) {
					template = oTemplate;
					// reportObject gets its own getType view, separate from the one stored in
					// template.
					reportObject = object.getType(Statics.MC_Template);
				}
			}
		}

	}

	/**
	 * Fill assessed characteristics.
	 */
	private void fillAssessedCharacteristics() {

		// Characteristics linked to the session come first, then the template's. The template step
		// runs for sessions, campaigns and templates alike, whenever a template exists.
		if (reportObject.getType(Statics.MC_Session).exists()) {

			MegaCollection list = reportObject.getCollection(MAE_AssessedCharacteristic);
			listAssessedCharacteristics.insert(list);
			list.release();

		}

		if (Utilities.exists(template)) {

			MegaCollection listTemplate = template.getCollection(MAE_AssessedCharacteristicFromTemplate);
			listAssessedCharacteristics.insert(listTemplate);
			listTemplate.release();

		}

	}

	/**
	 * Fill line first line assessed.
	 */
	public void fillLineFirstLineAssessed() {

		// Header labels go to C, D and E on one row; only the last cell advances the cursor.
		cell = cells.get(COLUMN1 + indexLigne);
		cell.setValue(CT_Name);
		cell.setStyle(tableTitleStyle);
		cell = cells.get(COLUMN2 + indexLigne);
		cell.setValue(CT_LONGNAME);
		cell.setStyle(tableTitleStyle);
		cell = cells.get(COLUMN3 + indexLigne++);
		cell.setValue(CT_METACLASS);
		cell.setStyle(tableTitleStyle);
	}

	/**
	 * Fill line of assessed (line n).
	 */
	public void fillLineNAssessed() {

		MegaObject oObj;
		MegaObject metaClass;

		String name;
		String shortName;
		String metaclassName;

		// Each id is resolved, read and released before its row is written, so only strings reach
		// the sheet. C receives ShortName, D Name and E the metaclass name.
		for (String  id : listAssessedObjects) {

			oObj = root.getObjectFromID(id);

			shortName = oObj.getProp("~Z20000000D60[ShortName]"); //$NON-NLS-1$
			name = oObj.getProp("~210000000900[Name]"); //$NON-NLS-1$
			metaClass = oObj.getClassObject();
			metaclassName = metaClass.getProp("name"); //$NON-NLS-1$

			metaClass.release();
			oObj.release();

			cell = cells.get(COLUMN1 + indexLigne);
			cell.setValue(shortName);
			cell.setStyle(styleTitle);

			cell = cells.get(COLUMN2 + indexLigne);
			cell.setValue(name);
			cell.setStyle(styleTitle);

			cell = cells.get(COLUMN3 + indexLigne++);
			cell.setValue(metaclassName);
			cell.setStyle(styleTitle);

		}

	}

	/**
	 * Fill line first line assessed characteristic.
	 */
	public void fillFirstLineAssessedCharacteristic() {

		cell = cells.get(COLUMN1 + indexLigne);

		cell.setValue(CT_Name);
		cell.setStyle(tableTitleStyle);

		cell = cells.get(COLUMN2 + indexLigne);

		cell.setValue(CT_METAATTRIBUTE);
		cell.setStyle(tableTitleStyle);

		cell = cells.get(COLUMN3 + indexLigne++);

		cell.setValue(CT_METACLASS);
		cell.setStyle(tableTitleStyle);

	}

	/**
	 * Fill line of assessed characteristic(line n).
	 */
	public void fillLineNAssessedCharacteristic() {

		MegaObject oAssessedCharacteristic;
		MegaObject oAttribute;
		MegaObject oCharacterizedMetaClass;

		// Each characteristic is released after its row. The MetaAttribute and metaclass cells
		// stay empty when their links are missing, and the row still advances.
		for (MegaObject assessedCharacteristic :listAssessedCharacteristics) {

			oAssessedCharacteristic = assessedCharacteristic;
			cell = cells.get(COLUMN1 + indexLigne);

			cell.setValue(oAssessedCharacteristic.getProp("~Z20000000D60[ShortName]")); //$NON-NLS-1$
			cell.setStyle(styleTitle);

			oAttribute = Utilities.getFirstElement(oAssessedCharacteristic, MAE_MetaAttribute_From_AssessedCharacteristic);

			if (oAttribute.exists()) {
				cell = cells.get(COLUMN2 + indexLigne);
				cell.setValue(oAttribute.getProp("~Z20000000D60[ShortName]")); //$NON-NLS-1$
				cell.setStyle(styleTitle);
			}

			oAttribute.release();

			oCharacterizedMetaClass = Utilities.getFirstElement(oAssessedCharacteristic, MAE_CharacterizedMetaClass);

			if (oCharacterizedMetaClass.exists()) {
				cell = cells.get(COLUMN3 + indexLigne);
				cell.setValue(oCharacterizedMetaClass.getProp("name")); //$NON-NLS-1$
				cell.setStyle(styleTitle);
			}

			oCharacterizedMetaClass.release();
			oAssessedCharacteristic.release();

			indexLigne++;


		}	


	}

	/**
	 * Fill line first line context.
	 */
	public void fillFirstLineContext() {
		cell = cells.get(COLUMN1 + indexLigne);
		cell.setValue(CT_Name);
		cell.setStyle(tableTitleStyle);
		cell = cells.get(COLUMN2 + indexLigne);
		cell.setValue(CT_LONGNAME);
		cell.setStyle(tableTitleStyle);
		cell = cells.get(COLUMN3 + indexLigne++);
		cell.setValue(CT_METACLASS);
		cell.setStyle(tableTitleStyle);
	}

	/**
	 * Fill line of the context (line n).
	 */
	public void fillLineNContext() {

		String name;
		String metaclassName;
		String shortName;
		MegaObject oContext;
		MegaObject metaClass;

		// Same steps as the assessed-object rows, with the context released after its cells are
		// written.
		for (String id : listContexts) {
		

			oContext = root.getObjectFromID(id);
			shortName = oContext.getProp("~Z20000000D60[ShortName]"); //$NON-NLS-1$
			name = oContext.getProp("~210000000900[Name]"); //$NON-NLS-1$
			metaClass = oContext.getClassObject();
			metaclassName = metaClass.getProp("name"); //$NON-NLS-1$
			metaClass.release();

			cell = cells.get(COLUMN1 + indexLigne);
			cell.setValue(shortName);
			cell.setStyle(styleTitle);

			cell = cells.get(COLUMN2 + indexLigne);
			cell.setValue(name);
			cell.setStyle(styleTitle);

			cell = cells.get(COLUMN3 + indexLigne++);
			cell.setValue(metaclassName);
			cell.setStyle(styleTitle);

			oContext.release();
		}
	}

	/**
	 * Fill line first line assessor.
	 */
	public void fillFirstLineAssessor() {

		// C gets only the red fill and no text, marking it as the flag column for the rows below.
		cell = cells.get(COLUMN1 + indexLigne);
		cell.setStyle(redStyle);

		cell = cells.get(COLUMN2 + indexLigne);
		cell.setValue(CT_Name);
		cell.setStyle(tableTitleStyle);

		cell = cells.get(COLUMN3 + indexLigne);
		cell.setValue(CT_ASSIGNATION);
		cell.setStyle(tableTitleStyle);

		cell = cells.get(COLUMN4 + indexLigne++);
		cell.setValue(CT_EMAIL);
		cell.setStyle(tableTitleStyle);
	}

	/**
	 * Fill line of assessor (line N).
	 */
	public void fillLineNAssessor() {

		String name;
		String assign;
		String email;
		String[] assessor;

		// getAssessor returns the name, the assignment and the e-mail. The assignment cell is
		// skipped when it is null, which is the case for an assessor that is the person itself.
		for (String assessorId : listAssessors) {

			assessor = getAssessor(assessorId);
			name = assessor[0];
			assign = assessor[1];
			email = assessor[2];

			cell = cells.get(COLUMN2 + indexLigne);
			cell.setValue(name);
			cell.setStyle(styleTitle);

			if (assign != null) {
				cell = cells.get(COLUMN3 + indexLigne);
				cell.setValue(assign);
				cell.setStyle(styleTitle);
			}

			// A missing or empty e-mail paints C red instead of writing F, so rows that cannot be
			// reached by mail stand out.
			if (email != null && !email.equals("")) { //$NON-NLS-1$
				cell = cells.get(COLUMN4 + indexLigne);
				cell.setValue(email);
				cell.setStyle(styleTitle);
			} else {
				cell = cells.get(COLUMN1 + indexLigne);
				cell.setStyle(redStyle);

			}
			indexLigne++;

		}

	}

	/**
	 * Fill first line result table.
	 */
	private void fillFirstLineResult() {

		cell = cells.get(COLUMN1 + indexLigne);
		cell.setStyle(redStyle);

		cell = cells.get(COLUMN2 + indexLigne);
		cell.setValue(CT_ASSESSOR);
		cell.setStyle(tableTitleStyle);

		cell = cells.get(COLUMN3 + indexLigne);
		cell.setValue(CT_ASSESSED_OBJECT);
		cell.setStyle(tableTitleStyle);

		cell = cells.get(COLUMN4 + indexLigne);
		cell.setValue(CT_CONTEXTS);
		cell.setStyle(tableTitleStyle);

		cell = cells.get(COLUMN5 + indexLigne);
		cell.setValue(CT_EMAIL);
		cell.setStyle(tableTitleStyle);

		cell = cells.get(COLUMN6 + indexLigne++);
		cell.setValue(CT_ASSESSED_CHARACTERISTIC);
		cell.setStyle(tableTitleStyle);
	}

	/**
	 * Fill line N result.
	 */
	private void fillLineNResult() {

		HashSet<String> listAssessedAttributesList;
		// saut starts true for each node and becomes false only for an assessor node whose e-mail
		// is not empty. Otherwise C is painted red and G stays empty.
		boolean saut = false;
		String contextsList;

		String email = ""; //$NON-NLS-1$

		int nbLine = listNodes.size();

		// A separate reporter for this loop, with its range set to the node count and destroyed
		// once every row is written.
		MegaProgressControl control = new MegaProgressControl(root);
		oControl = new MegaProgressControlProgressReport(control);
		oControl.create();

		initProgressReport("", nbLine); //$NON-NLS-1$

		for (AssessmentNode node : listNodes) {

			setProgressReport(CT_FILLING_TABLES);

			saut = true;
			email = ""; //$NON-NLS-1$

			String valuedObject = node.getValuedObject();

			String assessor = null;

			// The raw list holds AssessmentContext entries, which are cast one at a time below.
			ArrayList contexts = node.getContext();

			if (node instanceof AssessmentNodeAssessor) {
				assessor = ((AssessmentNodeAssessor) node).getAssessor();

				String[] infoAssessor = getAssessor(assessor);

				// getAssessor always returns three entries, so this test holds. The name replaces
				// the id and can be null when no person was resolved, in which case D is left
				// empty.
				if (infoAssessor.length > 0) {

					email = infoAssessor[2];
					assessor = infoAssessor[0];

					if (email != null && !email.equals(""))
						saut = false;
				}

			}
			listAssessedAttributesList = node.getUsedCharacteristics();

			// Assessor
			if (assessor != null) {
				cell = cells.get(COLUMN2 + indexLigne);
				cell.setValue(assessor);
				cell.setStyle(styleTitle);
			}

			// Assessed Object
			MegaObject object = root.getObjectFromID(valuedObject);
			if (object.exists()) {
				cell = cells.get(COLUMN3 + indexLigne);
				cell.setValue(object.getProp("~Z20000000D60[ShortName]")); //$NON-NLS-1$
				cell.setStyle(styleTitle);
			}
			object.release();

			// Contexts
			contextsList = ""; //$NON-NLS-1$
			// Contexts are walked from last to first, so [A, B, C] is written as "C,B,A". Missing
			// or unnamed contexts are skipped and add no comma.
			for (int j = contexts.size() - 1; j >= 0; j--) {

				AssessmentContext oContext = (AssessmentContext) contexts.get(j);
				String contextName = ""; //$NON-NLS-1$

				if (mapNamesCache.get(oContext.getIdContext()) != null)
					contextName = mapNamesCache.get(oContext.getIdContext());
				else {
					MegaObject contextObject = root.getObjectFromID(oContext.getIdContext());
					if (contextObject.exists()) {
						contextName = contextObject.getProp("~Z20000000D60[ShortName]"); //$NON-NLS-1$

						mapNamesCache.put(oContext.getIdContext(), contextName);
					}
					contextObject.release();
				}

				if ("".equals(contextName))
					continue;

				if (contextsList.equals(""))
					contextsList = contextName;

				else
					contextsList = contextsList + "," + contextName; //$NON-NLS-1$
			}

			cell = cells.get(COLUMN4 + indexLigne);
			cell.setValue(contextsList);
			cell.setStyle(styleTitle);

			// Assessed Characteristic

			contextsList = ""; //$NON-NLS-1$

			// The same join fills H with characteristic names, reusing contextsList as the buffer;
			// the order follows the node's HashSet.
			for (String assessedAttributId : listAssessedAttributesList) {

				String attributeName = ""; //$NON-NLS-1$

				if (mapNamesCache.get(assessedAttributId) != null)
					attributeName = mapNamesCache.get(assessedAttributId);
				else {
					MegaObject attribut = root.getObjectFromID(assessedAttributId);
					if (attribut.exists()) {
						attributeName = attribut.getProp("~Z20000000D60[ShortName]"); //$NON-NLS-1$

						mapNamesCache.put(assessedAttributId, attributeName);
					}
					attribut.release();
				}

				if ("".equals(attributeName))
					continue;

				if (contextsList.equals(""))
					contextsList = attributeName;

				else
					contextsList = contextsList + "," + attributeName; //$NON-NLS-1$
			}

			cell = cells.get(COLUMN6 + indexLigne);
			cell.setValue(contextsList);
			cell.setStyle(styleTitle);

			// The marker in C and the e-mail in G are exclusive: each row gets exactly one of
			// them.
			if (saut) {
				cell = cells.get(COLUMN1 + indexLigne);

				cell.setStyle(redStyle);
			} else {
				cell = cells.get(COLUMN5 + indexLigne);
				cell.setValue(email);
				cell.setStyle(styleTitle);
			}
			indexLigne++;

		}

		oControl.destroy();
	}

	/**
	 * Gets the name, assignment name and e-mail of an assessor.
	 *
	 * @param assessorId
	 *            the assessor id
	 * @return the name, the assignment name and the e-mail
	 */
	private String[] getAssessor(String assessorId) {

		// Resolves an assessor id in one of two ways. If the assessor itself has the first view,
		// its short name and that view's e-mail are used and the assignment is null. Otherwise,
		// when it can be viewed as a person assignment, the name and e-mail come from its first
		// assigned element under the same view, and the assignment's own short name fills index 1.
		MegaObject oAssessor;
		MegaObject oPerson;
		MegaObject assignable;

		String persName;
		String assignement;
		String mail;

		// The array always has three entries, so callers can index 0 to 2 without checks but must
		// handle nulls. All three stay null when neither case matches.
		String[] retour = new String[3];
		oAssessor = root.getObjectFromID(assessorId);

		assignable = oAssessor.getType("~T20000000s10"); //$NON-NLS-1$

		if (assignable.exists()) {
			mail = assignable.getProp("~Sy64inney0Y5[E-mail]"); //$NON-NLS-1$
			persName = oAssessor.getProp("~Z20000000D60[ShortName]"); //$NON-NLS-1$
			assignement = null;

			retour[0] = persName;
			retour[1] = assignement;
			retour[2] = mail;

		} else {

			MegaObject listAssignable = oAssessor.getType(Statics.MC_MEGA_PERSON_ASSIGNMENT);

			if (listAssignable.exists()) {

				// We find the assigned person (name and email)
				MegaObject oAssignable = Utilities.getFirstElement(listAssignable, "~L2000000Ca80[Mega Assignable Element]"); //$NON-NLS-1$

				if (oAssignable.exists()) {
					oPerson = oAssignable.getType("~T20000000s10"); //$NON-NLS-1$
					if (oPerson.exists()) {
						mail = oPerson.getProp("~Sy64inney0Y5[E-mail]"); //$NON-NLS-1$
						persName = oPerson.getProp("~Z20000000D60[ShortName]"); //$NON-NLS-1$
						assignement = oAssessor.getProp("~Z20000000D60[ShortName]"); //$NON-NLS-1$

						retour[0] = persName;
						retour[1] = assignement;
						retour[2] = mail;
					}

					oPerson.release();
				}

				oAssignable.release();
			}
			listAssignable.release();
		}

		// The first view is released on every path, after both branches have read what they need.
		assignable.release();

		return retour;
	}

	/**
	 * Release objets.
	 */
	private void releaseObjets() {
		// Called once every table is written; neither object is used again in this run.
		template.release();
		listAssessedCharacteristics.release();
	}

	/**
	 * Labels in the first group are resolved with the environment's resources, and those in the
	 * last group with the root only. Each result is a plain String, and the environment and
	 * resource views are released at the end.
	 */
	private void initCodeTemplates() {
		MegaCurrentEnvironment env = root.currentEnvironment();
		MegaResources resources = env.resources();

		CT_AGGREGATION_SCHEMA = Utilities.getCodeTemplate("~wPnAdA3uFHI3[Aggregation Schema]", root, resources); //$NON-NLS-1$

		CT_QUESTIONNAIRE_TEMPLATE = Utilities.getCodeTemplate("~COnAp93uFjE3[Questionnaire Template]", root, resources); //$NON-NLS-1$

		CT_ASSESSMENT_TEMPLATE_DESCRIPTION = Utilities.getCodeTemplate("~Xbddq1gSGPWR[Assessment Template Description]", root, resources); //$NON-NLS-1$

		CT_RESPONSIBLE = Utilities.getCodeTemplate("~isuZ50PTGD(K[Responsible]", root, resources); //$NON-NLS-1$

		CT_DESCRIPTION = Utilities.getCodeTemplate("~e84yRd)3FvcL[Description]", root, resources); //$NON-NLS-1$

		CT_ASSESSMENT_SESSION = Utilities.getCodeTemplate("~zPnAc83uFbA3[Assessment Session]", root, resources); //$NON-NLS-1$

		CT_ASSESSMENT_TEMPLATE = Utilities.getCodeTemplate("~DOnAm73uF173[Assessment Template]", root, resources); //$NON-NLS-1$

		CT_ASSESSED_CHARACTERISTIC = Utilities.getCodeTemplate("~lPnALK3uFTg3[Assessed Characteristic]", root, resources); //$NON-NLS-1$

		CT_ASSESSED_OBJECTS = Utilities.getCodeTemplate("~pokJ27rDGbdP[Assessed Objects]", root, resources); //$NON-NLS-1$

		CT_CONTEXTS = Utilities.getCodeTemplate("~sPnAnp2uFvz2[Contexts] ", root, resources); //$NON-NLS-1$

		CT_ASSESSORS = Utilities.getCodeTemplate("~ppkJj7rDGveP[Assessors]", root, resources); //$NON-NLS-1$

		CT_RESULT = Utilities.getCodeTemplate("~DnkJn5rDGHcP[Result]", root, resources); //$NON-NLS-1$

		CT_INFORMATION = Utilities.getCodeTemplate("~hgkYk0xaGrKA[Informations]", root, resources); //$NON-NLS-1$

		CT_NUMBER_OF_ASSESSMENT_VALUE_CONTEXT = Utilities.getCodeTemplate("~efkYvmwaGDGA[Number Assessment Value Context]", root, resources); //$NON-NLS-1$

		CT_NUMBER_OF_CONTEXTS = Utilities.getCodeTemplate("~DehAGIOTGbo9[Number of Contexts]", root, resources); //$NON-NLS-1$

		CT_NUMBER_OF_ASSESSORS = Utilities.getCodeTemplate("~FhhAkHOTGrm9[Number of Assessors]", root, resources); //$NON-NLS-1$

		CT_NUMBER_OF_ASSESSED_OBJECTS = Utilities.getCodeTemplate("~5ghA1HOTG5l9[Number of Assessed Objects]", root, resources); //$NON-NLS-1$

		CT_FILLING_TABLES = Utilities.getCodeTemplate("~2)2onri)GrZ0[Filling Tables]", root, resources); //$NON-NLS-1$
		CT_OWNER_PACKAGE = Utilities.getCodeTemplate("~WVqi90D5HTKO[Owner Package]", root, resources);
		CT_CAMPAIGN = Utilities.getCodeTemplate("~nVqiA3D5HTPO[Assessment Campaign]", root, resources);

		CT_DEPLOYMENT_PREVIEW =  Utilities.getCodeTemplate("~RRnAFB3uFrL3[Deployment Preview]", root); //$NON-NLS-1$

		CT_METACLASS =  Utilities.getCodeTemplate("~Yh2DULpDGv0N[MetaClass]", root); //$NON-NLS-1$
		CT_LONGNAME = Utilities.getCodeTemplate("~Ch2DOLpDGz)M[Long Name]", root); //$NON-NLS-1$

		CT_Name = Utilities.getCodeTemplate("~pB4yLd)3FzZL[Name]", root); //$NON-NLS-1$
		CT_METAATTRIBUTE = Utilities.getCodeTemplate("~bfkY53xaG1NA[MetaAttribute]", root); //$NON-NLS-1$
		CT_EMAIL = Utilities.getCodeTemplate("~Xe2DqLpDGT3N[E-mail]", root); //$NON-NLS-1$
		CT_ASSIGNATION = Utilities.getCodeTemplate("~6e2DeLpDGX2N[Assignation]", root); //$NON-NLS-1$
		CT_ASSESSED_OBJECT = Utilities.getCodeTemplate("~1PnAsk5uFzQ4[Assessed Object]", root); //$NON-NLS-1$
		CT_ASSESSOR = Utilities.getCodeTemplate("~FQnAus2uFv23[Assessor]", root); //$NON-NLS-1$
		env.release();
		resources.basedObj.release();
	}

	/**
	 * Sets the step of the progress meter.
	 * 
	 * @param status
	 *            The text displayed in the progress report
	 */
	private void setProgressReport(String status) {
		// Shows the current step and then advances it, so the nth result row displays n within the
		// range.
		oControl.setGauge(gauge);
		oControl.status(status);
		gauge++;
	}

	/**
	 * Inits the progress report.
	 * 
	 * @param title
	 *            the title
	 * @param nbLines
	 *            the nb lines
	 */
	private void initProgressReport(String title, int nbLines) {
		// With nbLines nodes, the gauge runs from 1 up to nbLines, one step per call to
		// setProgressReport.
		gauge = 1;
		oControl.text(title);
		oControl.setRange(1, nbLines);
		oControl.setGauge(gauge);

	}

}
