package com.pribenia.hopex.assessment.steps;

import com.pribenia.hopex.assessment.AssessmentDashboard;
import com.pribenia.modeling.analysis.Analysis;
import com.pribenia.modeling.analysis.AnalysisParameter;
import com.pribenia.modeling.analysis.AnalysisRenderingToolbox;
import com.pribenia.modeling.analysis.AnalysisReportWithContext;
import com.pribenia.modeling.analysis.content.Dataset;
import com.pribenia.modeling.analysis.content.Dimension;
import com.pribenia.modeling.analysis.content.MegaObjectProperty;
import com.pribenia.modeling.analysis.content.ReportContent;
import com.pribenia.modeling.analysis.content.Text;
import com.pribenia.modeling.analysis.content.Value;
import com.pribenia.modeling.analysis.content.View;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.toolkit.errmngt.ErrorLogFormater;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * Generate content for the In Waiting step of an assessment:<br>
	<br>
	Assessment presentation<br>
	Global number of valid value contexts<br>
	Global number of Questionnaires<br>
	Content of Questionnaires<br>
 */
public class AssessmentInWaiting implements AnalysisReportWithContext {
	public static final String sAttShortName="~Z20000000D60[Short Name]";
	public static final String sAttOrder="~410000000H00[Order]";
	public static final String sAttHexaIdAbs="~H20000000550[_HexaIdAbs]";
	
	/** Main reporting entry point (Java version) */
	public ReportContent getReportContent(MegaRoot root,Map<String,List<AnalysisParameter>> map, Analysis analysis, Object args) {
		// Log session open
		ErrorLogFormater logger = new ErrorLogFormater();
		logger.openSession(root);
		logger.addSessionInfo("Component", "(Java) New Analysis Engine: AssessmentInWaiting: getReportContent");
		
		// Prepare report content
		ReportContent rc = new ReportContent("");
		// Any exception from here on is logged and the report is returned holding whatever was
		// added before the failure.
		try {
			// Acquire assessment
			List<AnalysisParameter> analysisInputs = map.get("79AA94D0503C5336"); // Assessment
			MegaObject assessment=null;
			// Only the first value of each parameter is read, and when several parameters are
			// present the last one wins. A missing key makes Map.get return null, and iterating it
			// throws into the catch below.
			for (AnalysisParameter analysisParam : analysisInputs) {
				assessment = (MegaObject) analysisParam.getValues().get(0);
			}
			if (assessment!=null) {
				// -- Assessment presentation --
				AssessmentDashboard.buildAssessmentPresentation(root, rc, assessment); 
				
				// Declared outside both blocks so the questionnaire collection read for the count
				// is reused for the bar chart.
				MegaCollection questionnaires;
				
				// -- Valid Assessment Value Contexts --
				{ 
					// Create the dataset
					Dataset ds = new Dataset("");
					
					// Create the dimension
					Dimension dim1 = new Dimension("");
					Dimension dim2 = new Dimension("");
					// This is a 2x2 table addressed as "row,column": row 1 holds valid value
					// contexts, row 2 holds questionnaires, column 1 is the label and column 2 the
					// bold number.
					dim1.setSize(2);
					dim2.setSize(2);
					ds.addDimension(dim1);
					ds.addDimension(dim2);
					
					// Number of valid value contexts
					int nbValuesContextsValid=0;
					// Count valid value contexts
					MegaCollection valueContexts=assessment.getCollection("~CYdAa83EEjse[Assessment Value Context]");
					for (MegaObject valueContext : valueContexts) {
						// Only contexts whose status is exactly "V" are counted.
						if (valueContext.getProp("~FOfrt0UxFLq2[Assessment Value Context Status]").equals("V"))
							nbValuesContextsValid++;
					}
					// The pattern "0" prints whole numbers without grouping, so 1234 appears as
					// "1234".
					DecimalFormat df=new DecimalFormat("0");
						
					// Fill out the dataset with the number of valid value contexts
					ds.addItem(new Text("~Q8EPHQ6HGrDR[Global number of valid value contexts]",true), "1,1");
					Text txt=new Text("<b>"+df.format(nbValuesContextsValid)+"</b>",false);
					txt.isHtml(true);
					ds.addItem(txt, "1,2");
					
					questionnaires=assessment.getCollection("~(ihpOmTPEDzE[Questionnaire]");
					ds.addItem(new Text("~fBEP4M7HGbQR[Global number of Questionnaires]",true), "2,1");
					txt=new Text("<b>"+df.format(questionnaires.size())+"</b>",false);
					txt.isHtml(true);
					ds.addItem(txt, "2,2");
					
					// We can create the dataset
					int indDataset = rc.addDataset(ds);

					// Now that we have a dataset, we can create the view object
					View view = new View(indDataset);
					view.addParameter("borderWidth", "0");
					view.addRenderer("~WCgdfMQqBzc1[table]");

					// We can now add the view the report content
					rc.addView(view);
				}
				
				
				// -- content of Questionnaires --
				{ 
					// Content of Questionnaires
					Text txt=new Text("<b>"+AnalysisRenderingToolbox.getCodeTemplate("~GJPbVCgQGLhT[Content of Questionnaires]",root)+"</b>",false);
					txt.isHtml(true);
					rc.addText(txt);
						
					// Describe content of Questionnaires
					txt=new Text("~vJPbvCgQGHiT[The graph below shows the trend]",true);
					txt.isHtml(false);
					rc.addText(txt);
					
					// Create the dataset
					Dataset ds = new Dataset("");
					
					// Create the dimension
					Dimension dim1 = new Dimension("");
					Dimension dim2 = new Dimension("");
					// dim1 is left unsized because it gets one author label per questionnaire, blank
					// when none is found.
					dim2.setSize(1);
					ds.addDimension(dim1);
					ds.addDimension(dim2);
						
					// Positions are 1-based and advance for every questionnaire, including those
					// with no bulletin nodes, so bar n is the nth questionnaire.
					int ind=1;
					for (MegaObject qst : questionnaires) {
						// Evaluate the content of the questionnaire
						MegaCollection bulletinNodes=qst.getCollection("~IesYkZS3FrhJ[Bulletin Nodes]");
						ds.addItem(new Value(bulletinNodes.size()), ind+",1");
						if (bulletinNodes.size()>0) {
							// The author is taken from the participant of the node at index 1
							// only; the size check keeps empty questionnaires out of this lookup.
							MegaObject notebookParticipation=bulletinNodes.get(1);
							MegaCollection assessmentParticipants=notebookParticipation.getCollection("~et2urS(dEbMQ[Assessment Participant]");
							
							MegaObject theAuthor=assessmentParticipants.get(1).getCollection("~V0g69FotEflK[Mega Person]").get(1);
							if (!theAuthor.exists())
								theAuthor=assessmentParticipants.get(1).getCollection("~YEh4ZFbtELXP[Mega Person Assignment]").get(1);
							if (theAuthor.exists()) {
								// The author label is added when one of the two lookups yields an
								// existing author.
								dim1.addItem(new MegaObjectProperty(theAuthor.megaField(),sAttShortName));
							}
							else
								dim1.addItem(new Text("",false));
						}
						else
							dim1.addItem(new Text("",false));
	
						// Let's go to the next position
						ind++;
					}
					
					// We can create the dataset
					int indDataset = rc.addDataset(ds);
					// Now that we have a dataset, we can create the view object
					View view = new View(indDataset);
					view.addRenderer("~)Cgd65QqBjF0[barchart]");
					view.addParameter("direction", "horizontal");
					// We can now add the view the report content
					rc.addView(view);
				}

			}
			logger.closeSession();
		}
		catch (Exception ex) {
			logger.logMessage("Report generation failed:");
			logger.logMessage(ex.toString());
			logger.logError(ex);
			logger.closeSession();
		}
		return rc;
	}
	
}
