/*
 * Builds the validation-step report of an assessment. After the shared dashboard, a pie chart
 * compares value contexts at status V with the rest. A horizontal stacked bar chart then shows,
 * for each assessed object, how many valid value contexts assessed it in each distinct context
 * combination. Context pairs a collection of context objects with an occurrence count, and
 * ObjectInAssessment gathers one assessed object with its assessors and its contexts.
 * getReportContent collects the distinct combinations with sameContext and the per-object counts
 * with compareContexts, then lays out objects as rows and combinations as columns in matching
 * order.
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AssessmentInValidation implements AnalysisReportWithContext
{
	
	public static final String	sAttShortName = "~Z20000000D60[Short Name]";
	public static final String	sAttOrder			= "~410000000H00[Order]";
	public static final String	sAttHexaIdAbs			= "~H20000000550[_HexaIdAbs]";


	/**
	 * One context combination. iNumOfTimes starts at 1 for the first occurrence and is raised by
	 * compareContexts on each later match.
	 */
	public class Context
	{
		public Context(MegaCollection cmoContext)
		{
			this.cmoContext = cmoContext;
		}
		public MegaCollection cmoContext;
		public int iNumOfTimes = 1;
	}
	
	/**
	 * Collects what the valid value contexts record about one assessed object; cmoAssessors starts
	 * as an empty selection from the object's root.
	 */
	public class ObjectInAssessment
	{
		public ObjectInAssessment(MegaObject m_Object)
		{
			this.m_Object = m_Object;
			this.cmoAssessors = m_Object.getRoot().getSelection("");
		}
		public MegaObject m_Object;
		public MegaCollection cmoAssessors;
		
		/**
		 * Looks for a stored context equal to the given collection: same size, and every given
		 * object found by ID in the stored one. On the first match it raises that context's count
		 * and returns true. Otherwise it returns false and changes nothing, which is also the
		 * result when no contexts are stored. For example, stored {A,B} and given {B,A} match, and
		 * the count goes from 1 to 2.
		 */
		public boolean compareContexts(MegaCollection cmoContext)
		{
			boolean bReturn = false;
			for (Iterator iterator = this.lContexts.iterator(); iterator.hasNext();)
			{
				Context context = (Context) iterator.next();
				// Set to true for each stored context and then cleared by any mismatch.
				bReturn = true;
				
				if (context.cmoContext.size() == cmoContext.size())
				{
					for (Iterator iterator2 = cmoContext.iterator(); iterator2.hasNext();)
					{
						MegaObject megaObject = (MegaObject) iterator2.next();
						
						// The exists() check on the object returned for this ID decides whether
						// the stored collection holds it.
						MegaObject pFoundObj = context.cmoContext.get(megaObject.getID());
						
						if (!pFoundObj.exists())
						{
							bReturn = false;
						}
					}
				}
				else
				{
					bReturn = false;
				}
				
				if (bReturn)
				{
					context.iNumOfTimes++;
					bReturn = true;
					break;
				}
			}
			
			return bReturn;
		}
		
		
		
		/**
		 * The distinct context combinations for this object, with their counts, in insertion
		 * order.
		 */
		public List<Context> lContexts = new ArrayList<AssessmentInValidation.Context>();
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
		// The session is closed on both the normal path and the exception path.
		ErrorLogFormater errLog = new ErrorLogFormater();
		errLog.openSession(mgRoot);
		errLog.addSessionInfo("Component", "(Java) New Analysis Engine: AssessmentInValidation: getReportContent");
		
		ReportContent reportCont = new ReportContent("");
		try {
			// parameter 1 - Assessment Object
			List<AnalysisParameter> lstAnParas1 = mapAnalysisParameter.get("79AA94D0503C5336");
			MegaObject moAssessment = null;
			// Each parameter's first value overwrites the previous one. A missing key or an empty
			// value list throws and ends in the catch block.
			for(AnalysisParameter anPara : lstAnParas1)
			{
				// retrieve the parameter values
				List<Object> lstValues = anPara.getValues();
				// retrieve the current parameter value managing the sequence
				moAssessment = (MegaObject) lstValues.get(0);
			}
			
			if (moAssessment != null)
			{
				AssessmentDashboard.buildAssessmentPresentation(mgRoot, reportCont, moAssessment); 
				
				/** > CHECK 1
				 * Check all the contexts are valid.
				 * A pie chart displays the number of valid and invalid contexts.
				 * */
				
				Text txtValidContexts = new Text("<b>" + AnalysisRenderingToolbox.getCodeTemplate("~CAEP)O6HG5AR[Validation of value Context]", mgRoot) + "</b>", false);
				txtValidContexts.isHtml(true);
				reportCont.addText(txtValidContexts);
				
				Text txtChart1 = new Text("~S8PjdUSQG1g3[The graph below]",true);
				txtChart1.isHtml(false);
				reportCont.addText(txtChart1);
				
				Dataset dts = new Dataset("");
				Dimension dmY = new Dimension("");
				dmY.setSize(2);
				dts.addDimension(dmY);
				
				// Counts contexts whose status is exactly V; every other status is counted as
				// invalid in the chart.
				int iIndexValid = 0;
				
				// loop on the assessment context to count the valid ones.
				MegaCollection cmoContexts = moAssessment.getCollection("~CYdAa83EEjse[Assessment Value Context]");
				for (Iterator iterator2 = cmoContexts.iterator(); iterator2.hasNext();)
				{
					MegaObject moContext = (MegaObject) iterator2.next();
					String sContextStatus = moContext.getProp("~FOfrt0UxFLq2[Assessment Value Context Status]");
					
					if (sContextStatus.equals("V"))
					{
						iIndexValid++;
					}
				}
				
				// Line 1
				if (cmoContexts.size() == 0)
				{
					// With no contexts at all, the chart shows a valid slice of 1.0 and an invalid
					// slice of 0.0, so an empty assessment appears fully valid.
					dmY.addItem(new Text("~fAEPDP6HG1BR[Valid Value Context]",true));
					dts.addItem(new Value(1.0),"1");
					// Line 2
					dmY.addItem(new Text("~4BEPPP6HGzBR[Invalid Value Context]",true));
					dts.addItem(new Value(0.0),"2");
				}
				else
				{
					dmY.addItem(new Text("~fAEPDP6HG1BR[Valid Value Context]",true));
					// Invalid is the remainder: 5 contexts with 3 at V give 3 valid and 2 invalid.
					dts.addItem(new Value(iIndexValid),"1");
					// Line 2
					dmY.addItem(new Text("~4BEPPP6HGzBR[Invalid Value Context]",true));
					dts.addItem(new Value(cmoContexts.size() - iIndexValid),"2");
				}
				
				int iDtsIndex = reportCont.addDataset(dts);
				View vw = new View(iDtsIndex);
				
				vw.addParameter("3Ddepth", "30");
				vw.addRenderer("~pEgd7LQqBLM1[piechart]");
				reportCont.addView(vw);
				
				/** CHECK 2
				 * The values of the objects must be set in all the contexts.
				 * */
				
				Text txtSetContexts = new Text("<b>" + AnalysisRenderingToolbox.getCodeTemplate("~tBEPzP6HGvCR[Number of assessments of an object in a context]", mgRoot) + "</b>", false);
				txtSetContexts.isHtml(true);
				reportCont.addText(txtSetContexts);
				
				Text txtChart2 = new Text("~vAPjdZSQGnl3[The bar chart below presents the number of the contexts]",true);
				txtChart2.isHtml(false);
				reportCont.addText(txtChart2);
				
				// browse the valid contexts to collect the assessed objects and their contexts
				List<ObjectInAssessment> lObjectInAssessment = new ArrayList();
				// lAssessmentContexts holds each distinct combination once across all objects and
				// sets the column order. lObjectInAssessment sets the row order.
				List<Context> lAssessmentContexts = new ArrayList<AssessmentInValidation.Context>();
				
				for (Iterator iterator = cmoContexts.iterator(); iterator.hasNext();)
				{
					MegaObject moContext = (MegaObject) iterator.next();
					
					String sContextStatus = moContext.getProp("~FOfrt0UxFLq2[Assessment Value Context Status]");
					
					// Only contexts at status V feed the bar chart.
					if (sContextStatus.equals("V"))
					{
						// Only the first assessed object and the first participant of each value
						// context are used.
						MegaObject moAssessedObject = moContext.getCollection("~(GsYd9vKEziv[Assessed Object]").get(1);
						// Assessors 
						MegaCollection cmoAssessmentParticipant = moContext.getCollection("~et2urS(dEbMQ[Assessment Participant]");
						MegaObject moAssignment = cmoAssessmentParticipant.get(1);
						MegaObject moPerson = moAssignment.getCollection("~V0g69FotEflK[Mega Person]").get(1);
						// When the assignment has no linked person, the person-assignment link is
						// used instead.
						if (!moPerson.exists())
						{
							// mega user assignment 
							moPerson = moAssignment.getCollection("~YEh4ZFbtELXP[Mega Person Assignment]").get(1);
						}
						
						MegaCollection cmoCurrentContext = moContext.getCollection("~tJsYk5vKE9ev[Assessment Context]");
						// manage the context
						Boolean bContextExist = false;
						// A new Context starts at count 1 and is added only if no equal
						// combination is listed yet. The counts in this list are never raised; it
						// only supplies the columns.
						Context pContext = new Context(cmoCurrentContext);
						for (Context context : lAssessmentContexts)
						{
							if (this.sameContext(context, pContext))
							{
								bContextExist = true;
								break;
							}
						}
						
						if (!bContextExist)
						{
							lAssessmentContexts.add(pContext);
						}
						
						boolean bFoundObject = false;
						
						// Check the assessed object already exists
						for (ObjectInAssessment objectInAssessment : lObjectInAssessment)
						{
							// Objects are matched by ID. On a match, the person joins the
							// assessors and the context is counted; it is stored as new only when
							// compareContexts finds no equal one.
							if (objectInAssessment.m_Object.sameID(moAssessedObject.getID()))
							{
								objectInAssessment.cmoAssessors.insert(moPerson);
								bFoundObject = true;
								if (! Boolean.valueOf(objectInAssessment.compareContexts(cmoCurrentContext)))
								{
									objectInAssessment.lContexts.add(new Context(cmoCurrentContext));
								}
								
								break;
							}
						}
						if (!bFoundObject)
						{
							// The first time this object is seen, it starts with this person and
							// this context at count 1.
							ObjectInAssessment pObject = new ObjectInAssessment(moAssessedObject);
							pObject.cmoAssessors.insert(moPerson);

							// Context 
							pObject.lContexts.add(new Context(cmoCurrentContext));
							
							lObjectInAssessment.add(pObject);
						}
					}
					
				}
				
				// bar chart dataset: assessed objects by context
				Dataset dtsCont = new Dataset("");
				reportCont.addDataset(dtsCont);
				
				Dimension dimObject = new Dimension("");
				Dimension dimContext = new Dimension("");
				
				dtsCont.addDimension(dimObject);
				dtsCont.addDimension(dimContext);
					
				View vw2 = new View(reportCont.addDataset(dtsCont));
				// The view is drawn as a bar chart; the parameters below make it horizontal and
				// stacked.
				vw2.addRenderer("~)Cgd65QqBjF0[barchart]");

				reportCont.addView(vw2);
				

				// set the parameter
				vw2.addParameter("direction", "horizontal");
				vw2.addParameter("stacked", "yes");
				
				// Fill the contexts
				
				
				int iIndex = 1;
	
				// Each distinct context becomes one column label: its objects' short names in
				// display format, joined by commas, for example A,B for a two-object context.
				for (Context context : lAssessmentContexts)
				{
					String sNameContexts = "";
					
					for (int iContext = 1; iContext <= context.cmoContext.size(); iContext++)
					{
						MegaObject moContext = context.cmoContext.get(iContext);
						sNameContexts += moContext.getProp(sAttShortName, "Display");
						
						if (iContext < context.cmoContext.size())
						{
							sNameContexts += ",";
						}
					}
					dimContext.addItem(new Text(sNameContexts,false));
				}
				
				// Fill the object and the number of assessment for each context
				iIndex = 1;
				
				// Each assessed object is one row, labelled by its short name; iIndex is its
				// 1-based row number.
				for (ObjectInAssessment objectInAssessment : lObjectInAssessment)
				{
					dimObject.addItem(new MegaObjectProperty(objectInAssessment.m_Object.megaField(), sAttShortName));
					int iColIndex = 1;

					// Columns follow the order of lAssessmentContexts, so each value lines up with
					// the label added above. The value is the count of the matching context in
					// this object's list, or 0 if none matches. With columns {A,B}, {C} and {D},
					// an object seen twice in {A,B} and once in {C} gets 2, 1 and 0.
					for (Context context : lAssessmentContexts)
					{
						// access its correct place
						int iCurrentValue = 0;
						boolean bFoundCurrentValue = false;
						// Number of times the context is being assessed
						for (Context currentContext : objectInAssessment.lContexts)
						{
							if (sameContext(context, currentContext))
							{
								iCurrentValue = currentContext.iNumOfTimes;
								bFoundCurrentValue = true;
								break;
							}
						}
						
						if (bFoundCurrentValue)
						{
							// The cell key is row,column, for example 2,3 for the second object's
							// third context.
							dtsCont.addItem(new Value(iCurrentValue),Integer.toString(iIndex)+","+Integer.toString(iColIndex));
						}
						else
						{
							dtsCont.addItem(new Value(0.0),Integer.toString(iIndex)+","+Integer.toString(iColIndex));
						}
						
						iColIndex++;
					}

					iIndex++;
				}
						
				// The axis captions are added as separate HTML texts after the chart.
				String sxTitle = "<b>" + AnalysisRenderingToolbox.getCodeTemplate("~iBPjMXSQG1i3[Abscissa]", mgRoot) + "</b>" + " : " + AnalysisRenderingToolbox.getCodeTemplate("~f9PjrYSQGvj3[the number of Assessments of an object]", mgRoot);
				String syTitle = "<b>" + AnalysisRenderingToolbox.getCodeTemplate("~B8PjcXSQGzi3[Ordinate]", mgRoot) + "</b>" + " : " + AnalysisRenderingToolbox.getCodeTemplate("~DAPjAZSQGrk3[Assessed Objects]", mgRoot);
			
				Text xaxisText = new Text(sxTitle, false);
				xaxisText.isHtml(true);
				reportCont.addText(xaxisText);
				
				Text yaxisText = new Text(syTitle, false);
				yaxisText.isHtml(true);
				reportCont.addText(yaxisText);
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
	 * Two contexts are equal when their collections have the same size and every object of the
	 * second is found by ID in the first. Order is ignored, and unlike compareContexts no count is
	 * changed.
	 */
	public boolean sameContext(Context context1, Context context2)
	{
		boolean bReturn = true;
		
		if (context1.cmoContext.size() == context2.cmoContext.size())
		{
			for (Iterator iterator2 = context2.cmoContext.iterator(); iterator2.hasNext();)
			{
				MegaObject megaObject = (MegaObject) iterator2.next();
				
				MegaObject pFoundObj = context1.cmoContext.get(megaObject.getID());
				if (!pFoundObj.exists())
				{
					bReturn = false;
				}
			}
		}
		else
		{
			bReturn = false;
		}
		
		return bReturn;
	}
}
