package com.pribenia.hopex.assessment.steps;

import com.pribenia.hopex.assessment.reports.DeploymentPreviewReport;
import com.pribenia.modeling.analysis.Analysis;
import com.pribenia.modeling.analysis.AnalysisParameter;
import com.pribenia.modeling.analysis.AnalysisReportWithContext;
import com.pribenia.modeling.analysis.content.ReportContent;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.toolkit.errmngt.ErrorLogFormater;

import java.util.List;
import java.util.Map;

/**
 * Report that hands its whole content to the deployment preview report for the selected
 * assessment.
 */
public class AssessmentInDesign implements AnalysisReportWithContext
{
	
	public static final String	sAttShortName = "~Z20000000D60[Short Name]";
	public static final String	sAttOrder			= "~410000000H00[Order]";
	public static final String	sAttHexaIdAbs			= "~H20000000550[_HexaIdAbs]";
	
		
	
	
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
		ErrorLogFormater errLog = new ErrorLogFormater();
		errLog.openSession(mgRoot);
		errLog.addSessionInfo("Component", "(Java) New Analysis Engine: AssessmentInDesign: getReportContent");
		
		ReportContent reportCont = new ReportContent("");
		try {
			// parameter 1 - Assessment Object
			List<AnalysisParameter> lstAnParas1 = mapAnalysisParameter.get("79AA94D0503C5336");
			MegaObject moAssessment = null;
			// The last parameter entry wins, and only its first value is used. A missing key
			// throws, and the catch logs it.
			for(AnalysisParameter anPara : lstAnParas1)
			{
				// retrieve the parameter values
				List<Object> lstValues = anPara.getValues();
				// retrieve the current parameter value managing the sequence
				moAssessment = (MegaObject) lstValues.get(0);
			}
			
			if (moAssessment != null)
			{
				DeploymentPreviewReport deployPreView = new DeploymentPreviewReport();
				// Replaces the empty content created above. If the preview throws, the empty
				// content is returned instead.
				reportCont = deployPreView.getReportContentPreview(mgRoot, moAssessment, mgAnalysis, mgObjectContextData);
			}
			errLog.closeSession();
		}
		catch (Exception e)
		{		
			// Failures are logged and never propagate as an Exception to the caller.
			errLog.logMessage("Report generation failed:");
			errLog.logMessage(e.toString());
			errLog.logError(e);
			errLog.closeSession();
		}
		return reportCont;//end of method

	}

}
