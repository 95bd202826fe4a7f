/*
 * Builds a report of diagram views for objects linked to campaigns. One parameter supplies the
 * campaigns, and another supplies an object whose id names the collection read from each campaign.
 * Every member of that collection gets its own dataset and diagrams view. Callback opens the
 * clicked object, whose id arrives as the payload. The work runs inside an ErrorLogFormater
 * session that is opened first and closed in finally.
 */
package com.pribenia.hopex.assessment.reports;

import com.pribenia.modeling.analysis.Analysis;
import com.pribenia.modeling.analysis.AnalysisCallback;
import com.pribenia.modeling.analysis.AnalysisParameter;
import com.pribenia.modeling.analysis.AnalysisReportWithContext;
import com.pribenia.modeling.analysis.content.Dataset;
import com.pribenia.modeling.analysis.content.Dimension;
import com.pribenia.modeling.analysis.content.MegaObjectProperty;
import com.pribenia.modeling.analysis.content.ReportContent;
import com.pribenia.modeling.analysis.content.View;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.toolkit.errmngt.ErrorLogFormater;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProcessDiagram  implements AnalysisReportWithContext, AnalysisCallback {

   public static final String MAE_DESCRIPTION = "\u007E"+ "HIedE)fyADy0"+"\u005B"+"Description"+"\u005D";
	/*

	 * 
	 * Callback method *
	 */

	// Method called when an item of the report is clicked
	// Opens the object in MEGA
	public String Callback(MegaRoot p_oRoot, String p_oAppContext, MegaCollection p_oMegaCollectionLine,
			MegaCollection p_oMegaCollectionColumn, Object p_oPayload) {
		// The payload's string form is taken as an object id; that object is opened and the
		// application context is returned unchanged.
		MegaObject diagram = p_oRoot.getObjectFromID(p_oPayload.toString()) ;
		diagram.invokeFunction("open");
		return p_oAppContext;
	}

	/*
	 * 
	 * Building report, with one diagram view per linked object
	 */
	public ReportContent getReportContent(MegaRoot root, Map<String, List<AnalysisParameter>> p_vmapKeyAsRef_ListOfParameters, Analysis p_oAnalysis, Object p_oParam) {
	    final ErrorLogFormater elf = new  ErrorLogFormater();

		    // Opened before the try, so the finally block closes it whether the report builds or
		    // throws.
		    elf.openSession(root) ;
		    elf.addSessionInfo("Component", "(Java) New Analysis Engine: ObjectStoryReport: getReportContent");
		    try {
			ReportContent reportContent = null ;	
			reportContent = new ReportContent("") ;	

			// Set Required parameters in function of Report
			AnalysisParameter oCampaignParameter=null;
			MegaObject idRisk = null;
			// Parameters are matched by exact key, and for a repeated key the last parameter wins;
			// the second key takes each parameter's first value. If either key is missing, the
			// null left here makes the loop below throw NullPointerException.
			for (final String ParamRefId : p_vmapKeyAsRef_ListOfParameters.keySet()) {
				final List<AnalysisParameter> listParameter = p_vmapKeyAsRef_ListOfParameters.get(ParamRefId);

				for (final AnalysisParameter mP : listParameter) {
					if (ParamRefId.compareTo("547E5A0E52D54E0F") == 0) { //$NON-NLS-1$	
						oCampaignParameter = mP ;	
					} else if (ParamRefId.compareTo("547E5A7F52D54E61") == 0) { //$NON-NLS-1$
						idRisk =  (MegaObject) mP.getValues().get(0);
					}
				}
			}

			MegaCollection cCampaignProcedure=null;
			// The raw cast requires getValues to return an ArrayList whose elements are
			// MegaObject.
			for (MegaObject oCampaign : (ArrayList<MegaObject>) (ArrayList) oCampaignParameter.getValues()) {
				// The second parameter's object id is used as the collection reference on every
				// campaign.
				cCampaignProcedure = oCampaign.getCollection(idRisk.getID()); 
				for (final Iterator iterProcedure = cCampaignProcedure.iterator(); iterProcedure.hasNext();) {
					final MegaObject mProcedure = (MegaObject) iterProcedure.next();
					// display each linked object in its own diagram view
					Dataset dataset = new Dataset("");	
					Dimension dAnswer= new Dimension("");
					dataset.addDimension(dAnswer);
					dAnswer.addItem(new MegaObjectProperty(mProcedure.megaField(),""));

					int idDataSet = reportContent.addDataset(dataset) ;
					final View oView = new View(idDataSet) ;
					oView.addRenderer("~EFgd7GQqBHi0[diagrams]");
					reportContent.addView(oView);
				}	
				// Released once its iteration ends, once per campaign.
				cCampaignProcedure.release();
			}
		return reportContent ;	
		    } finally {
		        elf.closeSession();
		    }
		}


}
