/*
 * Builds a Gantt chart for the campaign given as the first analysis parameter. Each object in the
 * campaign's trigger collection contributes one bar per interval between successive scheduled
 * execution dates, and its last bar runs to the campaign end date. getReportContent stores the
 * root and the campaign end date in fields. constructGanttElements then fills the ganttElements
 * map, and addReportForSystemTrigger turns the map, sorted by key, into one chart row per bar. The
 * map and the end date are instance state shared between these steps, so campaignEndDate must be
 * set before constructGanttElements runs, and that must run before addReportForSystemTrigger.
 */
package com.pribenia.hopex.assessment.reports;

import com.pribenia.modeling.analysis.AnalysisParameter;
import com.pribenia.modeling.analysis.AnalysisReport;
import com.pribenia.modeling.analysis.content.Dataset;
import com.pribenia.modeling.analysis.content.Dimension;
import com.pribenia.modeling.analysis.content.MegaObjectProperty;
import com.pribenia.modeling.analysis.content.ReportContent;
import com.pribenia.modeling.analysis.content.Text;
import com.pribenia.modeling.analysis.content.Value;
import com.pribenia.modeling.analysis.content.View;
import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.util.MegaResources;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CampaignExecutionSystemTriggerGantt implements AnalysisReport {

	/**  Technical date format for map */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd"); //$NON-NLS-1$

	/**
	 * Read from the campaign in Internal format; it closes the final bar of every trigger.
	 */
	private Date campaignEndDate ;

	/**  Max number of scheduled dates computed per trigger */
	private static final int MAXROWS = 200 ;

	/**
	 * Looks up the GuiShortName of a metamodel id and wraps it as a Text cell.
	 */
	private static Text getGuiNameFromCodeTemplate(MegaResources p_moResources, String p_sTemplateID) {
		final String sGuiName = p_moResources.name(p_sTemplateID, "GuiShortName") ;
		return new Text(sGuiName, false) ;
	}

	// The root
	private MegaRoot root ;
	// The map containing ganttElts
	private Map<String, Value> ganttElements = new HashMap<String, Value>() ;

	@Override
	public ReportContent getReportContent(MegaRoot p_oRoot, Map<String, List<AnalysisParameter>> p_mapKeyAsRef_ListOfParameters,
			Object p_oParam) {
		ReportContent oReportContent = null ;

		oReportContent = new ReportContent("") ;

		// Get inputs 
		final List<AnalysisParameter> listParameters = p_mapKeyAsRef_ListOfParameters.values().iterator().next();
		final AnalysisParameter oParameter = listParameters.get(0);
		MegaObject oCampaign = oParameter.getParameterObject() ;

		this.root = p_oRoot ;
		final MegaCollection oCollSysTrigger = oCampaign.getCollection("~idNOoJ6hHj8D[X]") ;
		// The end date must be read before constructGanttElements, which uses it as the end of
		// each trigger's last bar.
		campaignEndDate = (Date)oCampaign.getProp("~ENuoB7UnF1h3[Assessment Campaign End Date]", "Internal");

		// Fetch data 
		for (int iRow = 1 ; iRow <= oCollSysTrigger.size() ; iRow++) {
			final MegaObject oSysTrigger = oCollSysTrigger.get(iRow) ;
			oReportContent.addText(new Text("", false)) ;
			constructGanttElements(oCollSysTrigger) ;
		}
		addReportForSystemTrigger(oReportContent) ;

		return oReportContent ;
	}

	/**
	 * For every trigger in the collection, walks its scheduled dates and stores one Value(start,
	 * end) per interval in ganttElements.
	 */
	private void constructGanttElements(MegaCollection p_oCollSysTrigger) {
		MegaCollection oCollTmp = null ;
		String sSchedule = "" ;
		Object oRefObject = null ;

		for (int iRow = 1 ; iRow <= p_oCollSysTrigger.size() ; iRow++) {
			final MegaObject oInternalLink = p_oCollSysTrigger.get(iRow) ;
			oCollTmp = oInternalLink.getCollection("~e)PMRueCFbLR[Scheduling]") ;
			MegaObject oTmpObject = oCollTmp.get(1) ;
			String sRepeat = " " ;
			// The repeat label shown on each bar comes from the first Scheduling object's
			// RepeatKind in display form; without such an object it stays a single space.
			if (oTmpObject.exists() == true) {
				final Object o = oTmpObject.getProp("~h)PMS5fCFTXR[Scheduling.RepeatKind]", "Display") ;
				sRepeat = o.toString() ;
			}
			// A System Trigger supplies its schedule as a property; any other type uses ToString
			// of its first Scheduling object.
			if (oInternalLink.getTypeObject().sameID("~LThjdchkEfXP[System Trigger]")) {
				sSchedule = oInternalLink.getProp("~iUhj4likEzJQ[Scheduling]") ;
			}
			else {
				oCollTmp = oInternalLink.getCollection("~e)PMRueCFbLR[Scheduling]") ;
				oTmpObject = oCollTmp.get(1) ;
				sSchedule = (String)oTmpObject.callFunction("~CGYo4iVuFz7S[ToString]"); //$NON-NLS-1$
			}
			Boolean bNoMoreScheduled = false ;
			Date dNextScheduledDate = new Date(0) ;
			Short sRepetition = 0 ;
			int idx = 0 ;
			Date dStartDate = null ;
			Date dEndDate = null ;

			// idx counts bars, not calls, so the MAXROWS cap limits bars; the first date only
			// opens a bar and leaves idx at 0.
			while (!bNoMoreScheduled && idx < CampaignExecutionSystemTriggerGantt.MAXROWS) {
				MegaCOMObject oMegaResult = (MegaCOMObject)oInternalLink.getRoot().callFunction("~EM5uQHEcGvTL[ProcessNextScheduledDateTime.Method.Implementation]", sSchedule, dNextScheduledDate, dNextScheduledDate, sRepetition) ;
				bNoMoreScheduled = (Boolean)oMegaResult.invokePropertyGet("NoMoreScheduled") ;
				dNextScheduledDate = (Date)oMegaResult.invokePropertyGet("NextScheduledDateTime") ;
				sRepetition = (Short)oMegaResult.invokePropertyGet("RepeatNumber") ;
				final String sDate = (String)oInternalLink.getRoot().callFunction("~qPOxU((5G1V7[DateTimeToString]", dNextScheduledDate, "yyyy/MM/dd HH:mm:ss (UTC)") ;
				if (!bNoMoreScheduled) {
					// Example: dates d1, d2 and d3 followed by NoMoreScheduled give bars d1-d2,
					// d2-d3 and d3-campaign end, numbered 1 to 3. Each new date closes the open
					// bar and opens the next one at the same instant.
					if (dEndDate != null && dStartDate != null) {
						idx++ ;
						dEndDate = dNextScheduledDate ;
						final Value val = new Value(dStartDate, dEndDate) ;
						// Key is "yyyyMMdd-row|repeat - n"; the part before "|" only orders rows and
						// is stripped for display. Same trigger row, day, repeat label and index
						// overwrite one another.
						ganttElements.put(sdf.format(dStartDate) + "-" + iRow + "|" + sRepeat + " - " + Integer.toString(idx), val) ;
						dStartDate = dNextScheduledDate ;
					}
					else {
						dStartDate = dNextScheduledDate ;
						dEndDate = dNextScheduledDate ;
					}
				}
				else {
					// If the first call already reports NoMoreScheduled, no start was set and the
					// trigger adds no bar.
					if (dStartDate != null) {
						idx++ ;
						dEndDate = campaignEndDate ;
						final Value val = new Value(dStartDate, dEndDate) ;
						ganttElements.put(sdf.format(dStartDate) + "-" + iRow + "|" + sRepeat + " - " + Integer.toString(idx), val) ;
					}
				}
			}
		}
	}

	/**
	 * Emits the chart with a single column showing the Scheduling short name with barheight 15,
	 * and one row per map entry in key order.
	 */
	private void addReportForSystemTrigger(ReportContent p_oReportContent) {

		final Dataset oDataset = new Dataset("") ;

		final Dimension oRowDimension = new Dimension("") ;
		final Dimension oColDimension = new Dimension("") ;
		oColDimension.setSize(1) ;

		final MegaObjectProperty oMegaObjectPropertyDimension = new MegaObjectProperty("~iUhj4likEzJQ[Scheduling]", "~Z20000000D60[Short Name]");
		oMegaObjectPropertyDimension.getItemRenderer().addParameter("barheight", "15"); //$NON-NLS-1$ //$NON-NLS-2$
		oColDimension.addItem(oMegaObjectPropertyDimension) ;

		// Add dimension
		oDataset.addDimension(oRowDimension) ;
		oDataset.addDimension(oColDimension) ;
		oRowDimension.setSize(ganttElements.size() + 10) ;

		int iRow = 1 ;

		// Sorting a copy leaves ganttElements in hash order; each value is still fetched from
		// ganttElements under the same key.
		final Map<String,Value> sortedMap = new TreeMap<String, Value>(ganttElements) ;

		// The i-th key in sorted order gives row i its label and its value under cell key "i,1".
		for(String elt : sortedMap.keySet()) {
			oRowDimension.addItem( new Text(elt.substring(elt.indexOf("|") + 1), false));
			oDataset.addItem(ganttElements.get(elt), iRow + "," + "1") ;
			iRow++ ;
		}

		final int idDataSet = p_oReportContent.addDataset(oDataset) ;

		// The view is 1000 wide, has its legend at the bottom and is drawn by the ganttchart
		// renderer.
		final View oView = new View(idDataSet) ;
		oView.addParameter("width", "1000") ;
		oView.addParameter("legend", "bottom") ;
		oView.addRenderer("~6DgdqHQqBvy0[ganttchart]") ;
		p_oReportContent.addView(oView) ;
	}
}
