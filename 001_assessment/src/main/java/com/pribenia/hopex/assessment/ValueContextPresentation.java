/*
 * Builds a report for one assessment, taken from the analysis parameters, as a 4-row, 2-column
 * borderless table. Column 1 holds a label and column 2 a value: the session's short name, the
 * assessed object's short name, the assessment contexts, and the assessor. Contexts and assessor
 * roles go into their own datasets, which appear as nested table views inside the outer cells. The
 * nested datasets are added to the result before the outer one, and only the outer view is added
 * to the result directly. An error logging session is opened at the start and closed in the
 * finally block, so the result is returned even when a step fails.
 */
package com.pribenia.hopex.assessment;

import com.pribenia.modeling.analysis.Analysis;
import com.pribenia.modeling.analysis.AnalysisParameter;
import com.pribenia.modeling.analysis.AnalysisReportWithContext;
import com.pribenia.modeling.analysis.content.Dataset;
import com.pribenia.modeling.analysis.content.Dimension;
import com.pribenia.modeling.analysis.content.MegaObjectProperty;
import com.pribenia.modeling.analysis.content.ReportContent;
import com.pribenia.modeling.analysis.content.Text;
import com.pribenia.modeling.analysis.content.View;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.toolkit.errmngt.ErrorLogFormater;

import java.util.List;
import java.util.Map;

public class ValueContextPresentation implements AnalysisReportWithContext {
	/**
	 * Repository identifiers written as a tilde-prefixed key followed by a readable name in
	 * brackets; they are passed as-is to collection, selection and property lookups.
	 */
	public final static String rMCQuestionnaire="~Aihp0mTPETxE[Questionnaire]";
	public final static String rMCAssessmentValueContext="~)0Gb81(DEL3o[Assessment Value Context]";
	public final static String rMCPersonRole="~230000000A40[Person Role]";
	public final static String sAttShortName="~Z20000000D60[Short Name]";
	public final static String sAttOrder="~410000000H00[Order]";
	public final static String sMAEMegaPerson="~V0g69FotEflK[Mega Person]";
	public final static String sMAEMegaPersonAssignment="~YEh4ZFbtELXP[Mega Person Assignment]";
	public final static String sMAEAssessmentParticipant="~et2urS(dEbMQ[Assessment Participant]";
	public final static String sMAEPersonAssignment="~H20000008a80[Person Assignment]";
	public final static String sMAERole="~M2000000Ce80[Role]";
	public final static String sMAEAssignedPerson="~L2000000Ca80[Assigned Person]";

	
	/**
	 * Returns an empty ReportContent when no assessment is found, and a partly filled one when a
	 * step throws.
	 */
	public ReportContent getReportContent(MegaRoot root,Map<String, List<AnalysisParameter>> parameters, Analysis analysis, Object model) {
		ErrorLogFormater errorFormater = new ErrorLogFormater();
		errorFormater.openSession(root);
		errorFormater.addSessionInfo("Component", "(Java) New Analysis Engine: ValueContextPresentation: getReportContent");
		
		ReportContent result = new ReportContent("");
		
		try {
			// Map.get returns null when this key is absent; the loop below then throws a
			// NullPointerException, which the catch block logs, and an empty result is returned.
			List<AnalysisParameter> parameterList = parameters.get("DD06E60C512D4E45");

			MegaObject assessment = null;
				
			// the last parameter value wins
			for (AnalysisParameter param: parameterList){
				// Only the first value of each parameter is read.
				assessment=(MegaObject)param.getValues().get(0);
			}
			
			if (assessment!=null) {
				// Cells are addressed as "row,column" strings, starting from 1, within a 4-by-2
				// grid.
				Dataset ds=new Dataset("");
				Dimension dim1=new Dimension("");
				Dimension dim2=new Dimension("");
				dim1.setSize(4);
				dim2.setSize(2);
				ds.addDimension(dim1);ds.addDimension(dim2);
				
				// Collections are indexed from 1 here, so get(1) takes the first assessment
				// session only.
				MegaObject session = assessment.getCollection("~BYdAa83EEfse[Assessment Session]").get(1);
				ds.addItem(new Text("~JdTpocz8GPGA[Assessment]",true),"1,1");
				ds.addItem(new MegaObjectProperty(session.megaUnnamedField(),sAttShortName),"1,2");
				
				MegaObject assessedObject = assessment.getCollection("~(GsYd9vKEziv[Assessed Object]").get(1);
				ds.addItem(new Text("~SaTpDdz8GHJA[Assessed Object]",true),"2,1");
				ds.addItem(new MegaObjectProperty(assessedObject.megaUnnamedField(),sAttShortName),"2,2");				
				
				MegaCollection context = assessment.getCollection("~tJsYk5vKE9ev[Assessment Context]");
				ds.addItem(new Text("~saTpOdz8GDKA[Assessment Context]",true),"3,1");
				
				// One row per context element and a single column; with no contexts the dimension
				// size is 0 and the nested table is empty.
				Dataset contextDataset = new Dataset("");
				Dimension contextDim1=new Dimension("");
				Dimension contextDim2=new Dimension("");
				contextDim1.setSize(context.size());
				contextDim2.setSize(1);
				contextDataset.addDimension(contextDim1);
				contextDataset.addDimension(contextDim2);

				for (int ii = 1; ii<=context.size();ii++){
					contextDataset.addItem(new MegaObjectProperty(context.get(ii).megaUnnamedField(),sAttShortName),ii+","+1);
				}
				
				// addDataset returns the index that View needs, so the nested dataset must be
				// registered before its view is placed in cell 3,2.
				int idx=result.addDataset(contextDataset);
				
				View contextView=new View(idx);
				contextView.addParameter("borderWidth", "0");
				contextView.addRenderer("~WCgdfMQqBzc1[table]");
				
				
				ds.addItem(contextView,"3,2");

				
				ds.addItem(new Text("~SbTpidz8GLLA[Assessor]",true),"4,1");
				MegaCollection assessor = assessment.getCollection(Node.sMAEAssessmentParticipant);
								
				// The role list starts from a root selection on Person Role; in the fallback
				// below, the assignment's roles are inserted into it.
				MegaCollection roles = root.getSelection(rMCPersonRole,new Object[] {sAttShortName });
				
				// Only the first assessment participant and its first linked person are used.
				MegaObject person = assessor.get(1).getCollection(sMAEMegaPerson).get(1);
				
				// fall back to the person reached through a person assignment, with its roles
				if (!person.exists()){
					MegaObject assignment = assessor.get(1).getCollection(sMAEMegaPersonAssignment).get(1);
					person = assignment.getCollection(sMAEAssignedPerson).get(1);
					if (person.exists())
						roles.insert(assignment.getCollection(sMAERole));
				}
				
				// With roles, the person's name goes in column 1 of row 1 only and later rows get
				// a blank text. For example, roles A and B give the rows "person | A" and " | B".
				if (roles.size()>0){
					Dataset roleDataset = new Dataset("");
					Dimension roleDim1=new Dimension("");
					Dimension roleDim2=new Dimension("");
					roleDim1.setSize(roles.size());
					roleDim2.setSize(2);
					roleDataset.addDimension(roleDim1);
					roleDataset.addDimension(roleDim2);
	
					for (int ii = 1; ii<=roles.size();ii++){
						if (ii==1) roleDataset.addItem(new MegaObjectProperty(person.megaUnnamedField(),sAttShortName),ii+","+1);
						else roleDataset.addItem(new Text("",false),ii+","+1);
						roleDataset.addItem(new MegaObjectProperty(roles.get(ii).megaUnnamedField(),sAttShortName),ii+","+2);
					}
					int idx2=result.addDataset(roleDataset);
					
					View roleView=new View(idx2);
					roleView.addParameter("borderWidth", "0");
					roleView.addRenderer("~WCgdfMQqBzc1[table]");
					
					
					ds.addItem(roleView,"4,2");
					
				}
				else
					ds.addItem(new MegaObjectProperty(person.megaUnnamedField(),sAttShortName),"4,2");
				
				// The outer dataset is registered last and its view is the only one added to the
				// result; the nested views are reached through its cells.
				int idx1=result.addDataset(ds);
				View myView = new View(idx1);
				myView.addParameter("borderWidth", "0");
				myView.addRenderer("~WCgdfMQqBzc1[table]");
				
				result.addView(myView);
			}			
		}
		catch (Exception e) {
			// Datasets added before the failure stay in the returned result, but without the outer
			// view.
			errorFormater.logMessage("Report generation failed:");
			errorFormater.logMessage(e.toString());
			errorFormater.logError(e);
		}
		finally {
			errorFormater.closeSession();
		}
		
		return result;
	}

}
