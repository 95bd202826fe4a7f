/*
 * Builds a report for the campaign given as the first analysis parameter. It starts with a table
 * that has one row per object in the campaign's trigger collection, showing name, next date and
 * session name. After that, each of those objects gets an empty text and its own table of upcoming
 * scheduled executions. getReportContent builds the summary table first and then calls
 * addReportForSystemTrigger once per object, in collection order, so every sub-table follows the
 * summary. Column headers come from getGuiNameFromCodeTemplate, which looks up the short GUI name
 * of the same metamodel id whose value fills that column.
 */
package com.pribenia.hopex.assessment.reports;

import com.pribenia.modeling.analysis.AnalysisParameter;
import com.pribenia.modeling.analysis.AnalysisReport;
import com.pribenia.modeling.analysis.content.Dataset;
import com.pribenia.modeling.analysis.content.Dimension;
import com.pribenia.modeling.analysis.content.ReportContent;
import com.pribenia.modeling.analysis.content.Text;
import com.pribenia.modeling.analysis.content.View;
import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.util.MegaResources;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class CampaignExecutionSystemTrigger implements AnalysisReport {

	/** Max number of scheduled executions listed per trigger */
	private static final int MAXROWS = 200;
	
	/**
	 * Asks the environment resources for the GuiShortName of the given metamodel id and wraps it
	 * as a Text cell, so a header matches the property read for its column.
	 */
	private static Text getGuiNameFromCodeTemplate(MegaResources p_moResources, String p_sTemplateID) {
		final String sGuiName = p_moResources.name(p_sTemplateID, "GuiShortName") ;
		return new Text(sGuiName, false) ;
	}

	@Override
	public ReportContent getReportContent(MegaRoot p_oRoot, Map<String, List<AnalysisParameter>> p_mapKeyAsRef_ListOfParameters,
			Object p_oParam) {
		ReportContent oReportContent = null ;

		// Get VLD Resources
		final MegaResources oResources = p_oRoot.currentEnvironment().resources() ;
		oReportContent = new ReportContent("") ;

		// Get inputs 
		final List<AnalysisParameter> listParameters = p_mapKeyAsRef_ListOfParameters.values().iterator().next();
		final AnalysisParameter oParameter = listParameters.get(0);
		final MegaObject oCampaign = oParameter.getParameterObject() ;

		final Dataset oDataset = new Dataset("") ;

		final Dimension oRowDimension = new Dimension("") ;
		final Dimension oColDimension = new Dimension("") ;
		// The loops below index this collection from 1 through size, and the same index becomes
		// the row part of each cell key.
		MegaCollection oCollSysTrigger = oCampaign.getCollection("~idNOoJ6hHj8D[X]") ;
		final Object oRefObject = null ;

		// Add dimension
		oDataset.addDimension(oRowDimension) ;
		oDataset.addDimension(oColDimension) ;

		// Fetch data 
		for (int iRow = 1 ; iRow <= oCollSysTrigger.size() ; iRow++) {
			final MegaObject oSysTrigger = oCollSysTrigger.get(iRow) ;
			// Cell keys are "row,column" strings, both 1-based; the third trigger's name goes to
			// "3,1".
			oDataset.addItem(new Text(oSysTrigger.getProp("~210000000900[Name]"), false), iRow + "," + "1") ;
			oDataset.addItem(new Text(oSysTrigger.getProp("~V5ibKb9hHf11[Internal Control - Next Date]"), false), iRow + "," + "2") ;
			oDataset.addItem(new Text(oSysTrigger.getProp("~a6ibcZ9hHzy0[Internal Control - Session Name]"), false), iRow + "," + "3") ;
		}

		// Set size of dimension
		oRowDimension.setSize(oCollSysTrigger.size()) ;
		oColDimension.setSize(3) ;

		oColDimension.addItem(getGuiNameFromCodeTemplate(oResources, "~210000000900[Name]")) ;
		oColDimension.addItem(getGuiNameFromCodeTemplate(oResources, "~V5ibKb9hHf11[Internal Control - Next Date]")) ;
		oColDimension.addItem(getGuiNameFromCodeTemplate(oResources, "~a6ibcZ9hHzy0[Internal Control - Session Name]")) ;

		// The summary table is added before the loop below, so it precedes every per-trigger table
		// in the report.
		int idDataSet = oReportContent.addDataset(oDataset) ;
		final View oView = new View(idDataSet) ;
		oView.addRenderer("~WCgdfMQqBzc1[table]");
		oReportContent.addView(oView) ;

		for (int iRow = 1 ; iRow <= oCollSysTrigger.size() ; iRow++) {
			final MegaObject oSysTrigger = oCollSysTrigger.get(iRow) ;
			// An empty text separates consecutive per-trigger tables.
			oReportContent.addText(new Text("", false)) ;
			addReportForSystemTrigger(oSysTrigger, oReportContent) ;
		}

		return oReportContent ;
	}

	/**
	 * Adds a two-column table of up to MAXROWS upcoming executions for one trigger, numbered from
	 * 1, each with its formatted date.
	 */
	private void addReportForSystemTrigger(MegaObject oInternalLink, ReportContent oReportContent) {

		final MegaResources oResources = oInternalLink.getRoot().currentEnvironment().resources() ;

		final Dataset oDataset = new Dataset("") ;

		final Dimension oRowDimension = new Dimension("") ;
		final Dimension oColDimension = new Dimension("") ;
		MegaCollection oCollTmp = null ;

		String sSchedule = "" ;
		// A System Trigger stores its schedule as a property; any other type takes the first
		// object of its Scheduling collection and turns it into a string with ToString.
		if (oInternalLink.getTypeObject().sameID("~LThjdchkEfXP[System Trigger]")) {
			sSchedule = oInternalLink.getProp("~iUhj4likEzJQ[Scheduling]") ;
		}
		else {
			oCollTmp = oInternalLink.getCollection("~e)PMRueCFbLR[Scheduling]") ;
			final MegaObject oTmpObject = oCollTmp.get(1) ;
			sSchedule = (String)oTmpObject.callFunction("~CGYo4iVuFz7S[ToString]"); //$NON-NLS-1$
		}

		// Add dimension
		oDataset.addDimension(oRowDimension) ;
		oDataset.addDimension(oColDimension) ;
		// The scheduling function is called repeatedly, each call fed the date and repeat number
		// returned by the previous one; the first call starts from the epoch date and repetition
		// 0.
		Boolean bNoMoreScheduled = false ;
		Date dNextScheduledDate = new Date(0) ;
		Short sRepetition = 0 ;
		int idx = 0 ;

		while (!bNoMoreScheduled && idx < CampaignExecutionSystemTrigger.MAXROWS) {
			MegaCOMObject oMegaResult = (MegaCOMObject)oInternalLink.getRoot().callFunction("~EM5uQHEcGvTL[ProcessNextScheduledDateTime.Method.Implementation]", sSchedule, dNextScheduledDate, dNextScheduledDate, sRepetition) ;
			bNoMoreScheduled = (Boolean)oMegaResult.invokePropertyGet("NoMoreScheduled") ;
			dNextScheduledDate = (Date)oMegaResult.invokePropertyGet("NextScheduledDateTime") ;
			sRepetition = (Short)oMegaResult.invokePropertyGet("RepeatNumber") ;
			idx++ ;
			final String sDate = (String)oInternalLink.getRoot().callFunction("~qPOxU((5G1V7[DateTimeToString]", dNextScheduledDate, "yyyy/MM/dd HH:mm:ss (UTC)") ;
			// The call that reports NoMoreScheduled adds no row, though idx was already
			// incremented for it.
			if (!bNoMoreScheduled) {
				oDataset.addItem(new Text(Integer.toString(idx), false), idx + "," + "1") ;
				oDataset.addItem(new Text(sDate, false), idx + "," + "2") ;
			}
		}

		// Set size of dimension
		oRowDimension.setSize(bNoMoreScheduled ? idx - 1 : idx) ;
		oColDimension.setSize(2) ;

		oColDimension.addItem(getGuiNameFromCodeTemplate(oResources, "~LPTPyPMcG1)N[Execution Number]")) ;
		oColDimension.addItem(getGuiNameFromCodeTemplate(oResources, "~wPTPGQMcG10O[Execution Date & Time]")) ;

		int idDataSet = oReportContent.addDataset(oDataset) ;

		final View oView = new View(idDataSet) ;
		// The table title joins the trigger's name and next date with a space.
		oView.addParameter("tabletitle",  oInternalLink.getProp("~210000000900[Name]").concat(" ").concat(oInternalLink.getProp("~V5ibKb9hHf11[Internal Control - Next Date]"))) ;
		oView.addRenderer("~WCgdfMQqBzc1[table]") ;
		oReportContent.addView(oView) ;
	}

}
