/*
 * Builds the report for the ending step of an assessment. After the shared assessment dashboard,
 * it sorts the assessment's questionnaires into three buckets by status code and shows a pie chart
 * of the three bucket sizes. It then adds one borderless table for each non-empty bucket.
 * getReportContent reads the assessment from the analysis parameters, fills the buckets and passes
 * each one to fillReportContent. That method either links the questionnaires through a drill-down
 * text or embeds a list view, depending on the generation mode. Any exception is logged, and the
 * content built so far is still returned.
 */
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

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AssessmentEnding implements AnalysisReportWithContext
{
	
	/**
	 * Attribute used to show each questionnaire by its short name in the embedded list view.
	 */
	public static final String	sAttShortName = "~Z20000000D60[Short Name]";
	public static final String	sAttOrder			= "~410000000H00[Order]";
	public static final String	sAttHexaIdAbs			= "~H20000000550[_HexaIdAbs]";
	
		
	
	public AssessmentEnding()
	{
		super();
	}

	/**
	 * Stands for the displayed point of view
	 * Stands for the context of the report generation: examples: parameters, info on the user, on the selected object, etc.
	 * Analysis:Analysis instance stands for the report template object
	 * Object:Additional contextual data
	 */
	@Override
	public ReportContent getReportContent(MegaRoot mgRoot,
			Map<String, List<AnalysisParameter>> mapAnalysisParameter,
			Analysis mgAnalysis, Object mgObjectContextData) 
	{
		// The error log session is opened before any work and closed on both the normal path and
		// the exception path.
		ErrorLogFormater errLog = new ErrorLogFormater();
		errLog.openSession(mgRoot);
		errLog.addSessionInfo("Component", "(Java) New Analysis Engine: AssessmentEnding: getReportContent");
		
		// Starts empty, so a missing assessment or a failure still returns a report object instead
		// of null.
		ReportContent reportCont = new ReportContent("");
		try {
			// parameter 1 - Assessment Object
			List<AnalysisParameter> lstAnParas1 = mapAnalysisParameter.get("79AA94D0503C5336");
			MegaObject moAssessment = null;
			// Each parameter contributes the first of its values, and a later parameter overwrites
			// an earlier one. An empty list leaves the assessment null and skips the body. A
			// missing key or an empty value list throws and ends in the catch block.
			for(AnalysisParameter anPara : lstAnParas1)
			{
				// retrieve the parameter values
				List<Object> lstValues = anPara.getValues();
				// retrieve the current parameter value managing the sequence
				moAssessment = (MegaObject) lstValues.get(0);
			}
			
			if (moAssessment != null)
			{
				// The dashboard is added first, so it comes before the status chart and the tables
				// in the content.
				AssessmentDashboard.buildAssessmentPresentation(mgRoot, reportCont, moAssessment); 
					
				
				MegaCollection cmoQuestionnaires = moAssessment.getCollection("~(ihpOmTPEDzE[Questionnaire]");
				// selection for the 3 status
				MegaCollection cmoClosedQuest = mgRoot.getSelection("");
				MegaCollection cmoClosedByManQuest = mgRoot.getSelection("");
				MegaCollection cmoCancelledQuest = mgRoot.getSelection("");
				
				// A status other than C, AC or CL puts the questionnaire in no bucket, so it shows
				// up neither in the chart nor in any table. The codes are compared exactly with
				// String.equals.
				for (Iterator iterator = cmoQuestionnaires.iterator(); iterator.hasNext();)
				{
					MegaObject moQuest = (MegaObject) iterator.next();
					String sQuestStatus = moQuest.getProp("~6esZ819uFPBK[Questionnaire Status]");
					
					if (sQuestStatus.equals("C")) // Closed
					{
						cmoClosedQuest.insert(moQuest);
					}
					else if (sQuestStatus.equals("AC")) // Closed by system
					{
						cmoClosedByManQuest.insert(moQuest);
					}
					else if (sQuestStatus.equals("CL")) // Cancelled
					{
						cmoCancelledQuest.insert(moQuest);
					}
				}
				
				// When all three buckets are empty, only this message is added, and neither the
				// chart nor any table follows.
				if ((cmoClosedQuest.size() + cmoClosedByManQuest.size() + cmoCancelledQuest.size()) == 0)
				{
					Text txtNoQuest = new Text("~T9EPVO6HG99R[No questionnaire was closed.]",true);
					txtNoQuest.isHtml(true);
					reportCont.addText(txtNoQuest);
				}
				
				/** > CHECK 1
				 * Check the questionnaires status : the chart shows the number of questionnaires for each closing status.
				 * */
				
				if ((cmoClosedQuest.size() + cmoClosedByManQuest.size() + cmoCancelledQuest.size()) != 0)
				{
					Text txtClosedQuestionnaires = new Text("<b>" + AnalysisRenderingToolbox.getCodeTemplate("~XJPbTLhQGLtT[Closed Questionnaires]", mgRoot) + "</b>", false);
					txtClosedQuestionnaires.isHtml(true);
					reportCont.addText(txtClosedQuestionnaires);
					
					Text txtClosedQuestionnairesTxt = new Text("~9GPbsLhQGHuT[percentage of questionnaires that were closed]",true);
					txtClosedQuestionnairesTxt.isHtml(true);
					reportCont.addText(txtClosedQuestionnairesTxt);
					
					// The labels of the single dimension are added in the same order as the values
					// keyed 1, 2 and 3, so label n names value n. For example, 4 questionnaires at
					// C, 1 at AC and 0 at CL give slices of 4, 1 and 0.
					Dataset dts = new Dataset("");
					Dimension dmY = new Dimension("");
					dts.addDimension(dmY);
					
					// Line 1
					dts.addItem(new Value(cmoClosedQuest.size()),"1");
					dmY.addItem(new Text("~3HPbtXhQGfxT[Closed by Manager]",true));
					
					// Line 2
					dts.addItem(new Value(cmoClosedByManQuest.size()),"2");
					dmY.addItem(new Text("~YHPb7YhQGbyT[Closed by System]",true));
					
					
					// Line 3
					dts.addItem(new Value(cmoCancelledQuest.size()),"3");
					dmY.addItem(new Text("~(HPbKYhQGXzT[Cancelled]",true));
					
					// The View refers to the dataset by the index that addDataset returns, so the
					// dataset has to be added before the view is built.
					int iDtsIndex = reportCont.addDataset(dts);
	
					View vw = new View(iDtsIndex);
					
					vw.addRenderer("~pEgd7LQqBLM1[piechart]");
					vw.addParameter("3Ddepth", "30");
					
					reportCont.addView(vw);
				}
				
				// Read once and passed to every table call; it chooses between a drill-down text
				// and an embedded list.
				short sGenerationMode = AnalysisRenderingToolbox.getGenerationMode(mgAnalysis.getMegaContext());
				
				// Dataset for closed.
				if (cmoClosedQuest.size() != 0)
				{
					// Tables follow a fixed order (C, then AC, then CL) and are added only for
					// non-empty buckets.
					this.fillReportContent(cmoClosedQuest, reportCont, sGenerationMode, "~a8EPtN6HG98R[The following questionnaires were closed:]");
				}
				
				// Dataset for closed by system.
				if (cmoClosedByManQuest.size() != 0)
				{
					this.fillReportContent(cmoClosedByManQuest, reportCont, sGenerationMode, "~J3Yv5RkQGH55[The following questionnaires were closed by system:]");
				}
				
				// Dataset for cancelled.
				if (cmoCancelledQuest.size() != 0)
				{
					this.fillReportContent(cmoCancelledQuest, reportCont, sGenerationMode, "~00YvZRkQGD65[The following questionnaires were cancelled:]");
				}	

			}
			errLog.closeSession();
		}
		catch (Exception e)
		{		
			errLog.logMessage("Report generation failed:");
			errLog.logMessage(e.toString());
			errLog.logError(e);
			errLog.closeSession();
		}
		return reportCont;//end of method
	}

	
	/**
	 * Adds a table with the title and the questionnaires of the collection.
	 */
	private void fillReportContent(MegaCollection cmoQuestState, ReportContent reportCont, int iGenerationMode, String sTitle)
	{
		// The callers already skip empty collections; this guard also makes an empty call add
		// nothing.
		if (cmoQuestState.size() > 0)
		{
			// The outer table has one row and two columns. Cell 1,1 holds the title, and cell 1,2
			// holds either the drill-down text or the embedded list view.
			Dataset dts = new Dataset("");
			Dimension dimDate = new Dimension("");
			Dimension dimItem = new Dimension("");
			dimDate.setSize(1);
			dimItem.setSize(2);
			dts.addDimension(dimDate);
			dts.addDimension(dimItem);

			dts.addItem(new Text(sTitle,true),"1,1");
			
			String sDrillDownParam = "";
			
			int iLineIndex = 1;
			
			// The drill-down value is the fixed prefix and a colon, followed by each
			// questionnaire's unnamed field, separated by commas with no trailing comma.
			// Collection indexes run from 1 to size, so three questionnaires give prefix:f1,f2,f3.
			String sDrillDown = sDrillDownParam + "Aihp0mTPETxE" + ":";
			
			for (int i = 1; i <= cmoQuestState.size(); i++){
				MegaObject moQuest = cmoQuestState.get(i);
				sDrillDown += moQuest.megaUnnamedField();

				if (i < cmoQuestState.size()){
					sDrillDown += ",";
				}
			}
				
			// In generation mode 4, apply the drill down parameter to the text.
			// Otherwise, display the list of the questionnaires.
			if(iGenerationMode == 4)
			{
				Text txtList = new Text("~h2YvUTkQG995[Click to open the object list]",true);
				txtList.getItemRenderer().addParameter("drilldown",sDrillDown);
				dts.addItem(txtList,"1,2");
			}
			else
			{	
				// The list is a dataset of its own, registered before the outer table. Its view
				// sits in cell 1,2, so the list renders inside the table.
				Dataset dtsList = new Dataset("");
				Dimension dimValue = new Dimension("");
				dimValue.setSize(cmoQuestState.size());
				dtsList.addDimension(dimValue);
				
				int iValIndex = 1;
				for (Iterator iterator = cmoQuestState.iterator(); iterator.hasNext();)
				{
					MegaObject moQuest = (MegaObject) iterator.next();
					// Each item is keyed by its 1-based position, which matches the dimension size
					// set above.
					dtsList.addItem(new MegaObjectProperty(moQuest.megaUnnamedField(), sAttShortName), iValIndex +"");
					iValIndex++;
				}
				
				int iDtsListIndex = reportCont.addDataset(dtsList);
				View vwList = new View(iDtsListIndex);
				
				vwList.addRenderer("~YEgdzIQqB1E1[list]");
				dts.addItem(vwList,"1,2");
			}
			
			// The outer dataset is added last, after any nested list dataset, and gets its own
			// table view.
			int iDtsIndex = reportCont.addDataset(dts);
			View vw = new View(iDtsIndex);
			
			vw.addRenderer("~WCgdfMQqBzc1[table]");
			// the table has no border
			vw.addParameter("borderWidth", "0");
			
			reportCont.addView(vw);			
		}
	}
}
