package com.pribenia.hopex.assessment.steps;

import com.pribenia.hopex.assessment.AssessmentDashboard;
import com.pribenia.modeling.analysis.Analysis;
import com.pribenia.modeling.analysis.AnalysisParameter;
import com.pribenia.modeling.analysis.AnalysisRenderingToolbox;
import com.pribenia.modeling.analysis.AnalysisReportWithContext;
import com.pribenia.modeling.analysis.content.Dataset;
import com.pribenia.modeling.analysis.content.Dimension;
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
 * Generate content for the Starting step of an assessment:<br>
	<br>
	Assessment presentation<br>
	Number of Assessor Persons<br>
	Status of Questionnaires<br>
	Questionnaires in execution<br>
 */
public class AssessmentStarting implements AnalysisReportWithContext {
	public static final String sAttShortName="~Z20000000D60[Short Name]";
	public static final String sAttOrder="~410000000H00[Order]";
	public static final String sAttHexaIdAbs="~H20000000550[_HexaIdAbs]";

	/** Main reporting entry point (Java version) */
	public ReportContent getReportContent(MegaRoot root,Map<String,List<AnalysisParameter>> map, Analysis analysis, Object args) {
		// Log session open
		ErrorLogFormater logger = new ErrorLogFormater();
		logger.openSession(root);
		logger.addSessionInfo("Component", "(Java) New Analysis Engine: AssessmentStarting: getReportContent");
		
		// Prepare report content
		ReportContent rc = new ReportContent("");
		try {
			// Acquire assessment
			List<AnalysisParameter> analysisInputs = map.get("79AA94D0503C5336"); // Assessment
			MegaObject assessment=null;
			for (AnalysisParameter analysisParam : analysisInputs) {
				assessment = (MegaObject) analysisParam.getValues().get(0);
			}
			if (assessment!=null) {
				// -- Assessment presentation --
				AssessmentDashboard.buildAssessmentPresentation(root, rc, assessment); 
				
				// -- Assessor persons --
				{ 
					// Create the dataset
					Dataset ds = new Dataset("");
					
					// Create the dimension
					Dimension dim1 = new Dimension("");
					Dimension dim2 = new Dimension("");
					// This is a 1x2 table: the label goes in "1,1" and the bold count in "1,2".
					dim1.setSize(1);
					dim2.setSize(2);
					ds.addDimension(dim1);
					ds.addDimension(dim2);
					
					// Distinct assessor persons of the valid value contexts
					MegaCollection uniqueIndividuals=root.getSelection("");
					// Collect assessor persons from valid value contexts
					MegaCollection valueContexts=assessment.getCollection("~CYdAa83EEjse[Assessment Value Context]");
					for (MegaObject valueContext : valueContexts) {
						// Only value contexts with status exactly "V" contribute an assessor.
						if (valueContext.getProp("~FOfrt0UxFLq2[Assessment Value Context Status]").equals("V")) {
							// Search for the Assessor person
							MegaCollection assessmentParticipants=valueContext.getCollection("~et2urS(dEbMQ[Assessment Participant]");
							
							// First try to find a person
							MegaObject theAuthor=assessmentParticipants.get(1).getCollection("~V0g69FotEflK[Mega Person]").get(1);
							if (!theAuthor.exists())
								uniqueIndividuals.insert(assessmentParticipants.get(1).getCollection("~YEh4ZFbtELXP[Mega Person Assignment]").get(1));
							else
								uniqueIndividuals.insert(theAuthor);						
						}
					}
					Text txt=new Text("~i9EPKR6HGnER[Number of Assessor Persons]",true);
					ds.addItem(txt, "1,1");
					DecimalFormat df=new DecimalFormat("0");
					txt=new Text("<b>"+df.format(uniqueIndividuals.size())+"</b>",false);
					txt.isHtml(true);
					ds.addItem(txt, "1,2");
					
					// We can create the dataset
					int indDataset = rc.addDataset(ds);
					
					// Now that we have a dataset, we can create the view object
					View view = new View(indDataset);
					view.addParameter("borderWidth", "0");
					view.addRenderer("~WCgdfMQqBzc1[table]");
					// We can now add the view the report content
					rc.addView(view);
				}
				
					
				// -- Questionnaire followup --
				{ 
					MegaCollection questionnaires=assessment.getCollection("~(ihpOmTPEDzE[Questionnaire]");
					
					// Counters by status: r00 C, r01 AC, r02 CL, r03 D, r04 S, r05 IP, r06 V. r07
					// totals the statuses still in execution (D, IP and V), so 2 D, 1 IP and 3 V
					// give r07 = 6. Any other status is not counted.
					int r00=0,r01=0,r02=0,r03=0,r04=0,r05=0,r06=0,r07=0;
					for (MegaObject qst : questionnaires) {
						// Evaluate the status of the questionnaire
						String status=qst.getProp("~6esZ819uFPBK[Questionnaire Status]");
						// getProp is compared exactly, so case or spacing differences fall through
						// every branch.
						if (status.equals("C"))
							r00++;
						else if (status.equals("AC"))
							r01++;
						else if (status.equals("CL"))
							r02++;
						else if (status.equals("D")) {
							r03++;
							r07++;
						} else if (status.equals("S"))
							r04++;
						else if (status.equals("IP")) {
							r05++;
							r07++;
						} else if (status.equals("V")) {
							r06++;
							r07++;
						}
					}					
					
					// Questionnaires follow-up title
					Text txt=new Text("<b>"+AnalysisRenderingToolbox.getCodeTemplate("~W8EPzX7HGHUR[Questionnaires follow-up]",root)+"</b>",false);
					txt.isHtml(true);
					rc.addText(txt);
						
					// Describe questionnaires follow-up
					txt=new Text("~XGPbLSgQGjmT[Questionnaire follow-up description]",true);
					txt.isHtml(true);
					rc.addText(txt);
					
					{
						// Create the dataset
						Dataset ds = new Dataset("");
						
						// Create the dimension
						Dimension dim1 = new Dimension("");
						ds.addDimension(dim1);
						
						// Each value key "n" pairs with the nth label added to dim1, so every
						// addItem on ds must be followed by its label in the same order. The
						// slices are To be Sent, in progress (r07), closed, automatically closed
						// and cancelled.
						ds.addItem(new Value(r04), "1");
						// Slice labels come from the display names of the metamodel attribute
						// values, not from the raw status codes.
						dim1.addItem(new Text(root.getCollection("~a20000000I20[MetaAttributeValue]").get("~gl3pT(yVG14Q[Questionnaire Status - To be Sent]").getProp("~H3l5fU1F3n80[Value Name]"),false));
						ds.addItem(new Value(r07), "2");
						dim1.addItem(new Text("~KGPbwAhQGvqT[in Progress]",true));
						ds.addItem(new Value(r00), "3");
						dim1.addItem(new Text(root.getCollection("~a20000000I20[MetaAttributeValue]").get("~6fsZN19uFTEK[questionnaire closed]").getProp("~H3l5fU1F3n80[Value Name]"),false));
						ds.addItem(new Value(r01), "4");
						dim1.addItem(new Text(root.getCollection("~a20000000I20[MetaAttributeValue]").get("~zHZL3ftHGbe5[Questionnaire Status - Automatically Closed]").getProp("~H3l5fU1F3n80[Value Name]"),false));
						ds.addItem(new Value(r02), "5");
						dim1.addItem(new Text(root.getCollection("~a20000000I20[MetaAttributeValue]").get("~gJZL9dtHG5d5[Questionnaire Status - Cancelled]").getProp("~H3l5fU1F3n80[Value Name]"),false));
						
						// We can create the dataset
						int indDataset = rc.addDataset(ds);
						
						// Now that we have a dataset, we can create the view object
						View view = new View(indDataset);
						view.addRenderer("~pEgd7LQqBLM1[piechart]");
						view.addParameter("3Ddepth", "30");
						
						// We can now add the view the report content
						rc.addView(view);
							
					}
					
					// Questionnaires in execution:
					/*
					 * 
								D	In delegation
								IP	In Progress
								V	To be validated
								*/
					if (r07!=0) {
						// This section appears only when at least one questionnaire is in D, IP or
						// V.
						txt=new Text("<b>"+AnalysisRenderingToolbox.getCodeTemplate("~2AEP)Y7HGDWR[Questionnaires in execution]",root)+"</b>",false);
						txt.isHtml(true);
						rc.addText(txt);
	
						// Describe questionnaires in progress
						txt=new Text("~UJPbpUgQGfoT[The questionnaires in progress]",true);
						txt.isHtml(true);
						rc.addText(txt);
						
						// Create the dataset
						Dataset ds = new Dataset("");
						
						// Create the dimension
						Dimension dim1 = new Dimension("");
						ds.addDimension(dim1);
						
						// This chart splits r07 into its three parts: r03 + r05 + r06 always
						// equals r07.
						ds.addItem(new Value(r03), "1");
						dim1.addItem(new Text(root.getCollection("~a20000000I20[MetaAttributeValue]").get("~ORJ76XouFb6V[Questionnaire Status - In Delegation]").getProp("~H3l5fU1F3n80[Value Name]"),false));
						ds.addItem(new Value(r05), "2");
						dim1.addItem(new Text(root.getCollection("~a20000000I20[MetaAttributeValue]").get("~T09USZfaGnpW[Questionnaire Status - In Progress]").getProp("~H3l5fU1F3n80[Value Name]"),false));
						ds.addItem(new Value(r06), "3");
						dim1.addItem(new Text(root.getCollection("~a20000000I20[MetaAttributeValue]").get("~sesZL19uFbDK[questionnaire to be validated]").getProp("~H3l5fU1F3n80[Value Name]"),false));
						
						// We can create the dataset
						int indDataset = rc.addDataset(ds);
						
						// Now that we have a dataset, we can create the view object
						View view = new View(indDataset);
						view.addRenderer("~pEgd7LQqBLM1[piechart]");
						view.addParameter("3Ddepth", "30");
						
						// We can now add the view the report content
						rc.addView(view);

					} 
				}
			}
			logger.closeSession();
		}
		catch (Exception ex) {
			// On failure the report is still returned with the sections built before the
			// exception.
			logger.logMessage("Report generation failed:");
			logger.logMessage(ex.toString());
			logger.logError(ex);
			logger.closeSession();
		}
		return rc;
	}
	
}
