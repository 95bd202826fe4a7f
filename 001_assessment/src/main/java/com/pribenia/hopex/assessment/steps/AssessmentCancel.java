package com.pribenia.hopex.assessment.steps;

import com.pribenia.hopex.assessment.AssessmentDashboard;
import com.pribenia.modeling.analysis.Analysis;
import com.pribenia.modeling.analysis.AnalysisParameter;
import com.pribenia.modeling.analysis.AnalysisReportWithContext;
import com.pribenia.modeling.analysis.content.MegaObjectProperty;
import com.pribenia.modeling.analysis.content.ReportContent;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.toolkit.errmngt.ErrorLogFormater;

import java.util.List;
import java.util.Map;

/**
 * Report content made of the assessment's short name followed by the shared assessment
 * presentation.
 */
public class AssessmentCancel implements AnalysisReportWithContext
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
		errLog.addSessionInfo("Component", "(Java) New Analysis Engine: AssessmentCancel: getReportContent");
		
		ReportContent reportCont = new ReportContent("");
		try {
			// parameter 1 - Assessment Object
			List<AnalysisParameter> lstAnParas1 = mapAnalysisParameter.get("79AA94D0503C5336");
			MegaObject moAssessment = null;
			// If several parameter entries are present, the last one wins, and each entry
			// contributes only its first value. A missing key gives a null list, so the loop
			// throws and the catch below logs it.
			for(AnalysisParameter anPara : lstAnParas1)
			{
				// retrieve the parameter values
				List<Object> lstValues = anPara.getValues();
				// retrieve the current parameter value managing the sequence
				moAssessment = (MegaObject) lstValues.get(0);
			}
			
			// With no parameter entries the assessment stays null and the empty report is
			// returned.
			if (moAssessment != null)
			{
				MegaObjectProperty objProp = new MegaObjectProperty(moAssessment.megaField(), sAttShortName);
				reportCont.addMegaObject(objProp);
				
				AssessmentDashboard.buildAssessmentPresentation(mgRoot, reportCont, moAssessment); 
			}
			errLog.closeSession();
		}
		catch (Exception e)
		{		
			// No Exception escapes: the failure is logged and whatever content was built so far is
			// returned.
			errLog.logMessage("Report generation failed:");
			errLog.logMessage(e.toString());
			errLog.logError(e);
			errLog.closeSession();
		}
		return reportCont;//end of method

	}

}
