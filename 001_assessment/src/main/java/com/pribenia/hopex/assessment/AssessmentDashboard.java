package com.pribenia.hopex.assessment;

import com.pribenia.modeling.analysis.Analysis;
import com.pribenia.modeling.analysis.AnalysisCallback;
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
import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.toolkit.errmngt.ErrorLogFormater;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Provides the tree display under the Dashboard view
 */
public class AssessmentDashboard implements AnalysisReportWithContext, AnalysisCallback {
	/** short name */
	public static final String sAttShortName = "~Z20000000D60[Short Name]";
	/** Order */
	public static final String sAttOrder = "~410000000H00[Order]";
	/** _HexaIdAbs */
	public static final String sAttHexaIdAbs = "~H20000000550[_HexaIdAbs]";
	/** Internal Value */
	public static final String sInternalValue = "~L20000000L50[Internal Value]";
		
	public ReportContent getReportContent(MegaRoot root,
			Map<String, List<AnalysisParameter>> params,Analysis analysis, Object context) {
		ErrorLogFormater errorFormater = new ErrorLogFormater();
		errorFormater.openSession(root);
		errorFormater.addSessionInfo("Component", "(Java) New Analysis Engine: AssessmentDashboard: getReportContent");

		ReportContent report = new ReportContent("");
		
	   try {
		   //1.get parameters
   		List<AnalysisParameter> parameters = params.get("604760FD503B104F");	
   		MegaObject obj = null;
   		// Only the first value of the last parameter in the list is kept as the session.
   		for(AnalysisParameter param : parameters) {
   			List<?> listValues = param.getValues();
   			obj = (MegaObject)listValues.get(0);
   		}
   		
   		//generic data
   		if(obj!=null) {
   			//Assessment Presentation
   			buildAssessmentPresentation(root, report, obj);
   			
   			//Step Information
   			Text txt = new Text("<b>"+ AnalysisRenderingToolbox.getCodeTemplate("~aBPjtQSQGbb3[Main steps of the Assessment]", root) + "</b>", false);
   			txt.isHtml(true);
   			report.addText(txt);
   			
   			txt = new Text("~N8PjORSQGjc3[Below session]", true);
   			txt.isHtml(false);
   			report.addText(txt);
   			
   			//generic data
   			MegaCOMObject ctx = analysis.getMegaContext();

   			//get parametrisation values
   			//cards
   	    	List<MegaObject> cardsList = new ArrayList<MegaObject>();   	    	
   			MegaObject assessmentDashboardTemplate = root.getObjectFromID("~8V4Od3sEGz34[Assessment Dashboard]");
   			String strDashBoardTemplateParam = assessmentDashboardTemplate.getProp("~eIXaJCfyhuJ0[_Parameterization]");
   			MegaObject assessmentSessionStatus = root.getObjectFromID("~rlhJ(GrnFfXA[Assessment Session Status]");
   			String statusMess = "[Assessment Session Steps]";
   			String strMetaAtt = "MetaAttribute";
   			String strMetaAttValues = "MetaAttributeValue";

   			boolean blnFound = false;

   			// Look for a line that is exactly "[Assessment Session Steps]". The next line must be
   			// the MetaAttribute entry naming Assessment Session Status, and the one after that
   			// lists the card value ids, separated by commas.
   			Scanner scanner = new Scanner(strDashBoardTemplateParam);
   			// Scanning stops at the first section header even if the lines after it do not match,
   			// so only the first such section is ever read.
   			while (scanner.hasNextLine() && !blnFound ) {
   				if (scanner.nextLine().equals(statusMess)) {
   					blnFound = true;
   					if (scanner.hasNextLine()) {
   						// We are in the meta attribute: Check if it is "Assessment Session Status"
   						// We read a line : "MetaAttribute=~rlhJ(GrnFfXA[Assessment Session Status]"
   						String strMetaAttrID = scanner.nextLine();
   						if ((strMetaAttrID.indexOf(strMetaAtt) != -1) && (strMetaAttrID.indexOf("=") != -1)
   								&&(strMetaAttrID.length() > (strMetaAtt.length()+ 1))) {
   							if (assessmentSessionStatus.sameID(strMetaAttrID.substring(strMetaAttrID.indexOf("=") + 1))) {
   								if (scanner.hasNextLine()) {
   									// We are in the meta attribute values: We read a line :
   									// "MetaAttributeValue=~rlhJ(GrnFfXA]LC2000005P00,~rlhJ(GrnFfXA]LC2000005Q00,~rlhJ(GrnFfXA]LC2000005R00,..."
   									String strMetaAttrValueID = scanner.nextLine();
   									if ((strMetaAttrValueID.indexOf(strMetaAttValues) != -1)
   											&& (strMetaAttrValueID.indexOf("=") != -1)
   											&& (strMetaAttrID.length() > (strMetaAtt.length()+ 1))) {
   											// "LC2000005P00,~rlhJ(GrnFfXA]LC2000005Q00,~rlhJ(GrnFfXA]LC2000005R00"	
   											String str = strMetaAttrValueID.substring(strMetaAttrValueID.indexOf("=") + 1);
   											String[] array = str.split(",");
   											//"LC..."
   											for (String id : array) {
   												MegaObject val = root.getObjectFromID(id);
   												// Ids that do not resolve to an existing object are
   												// skipped, so a listed id may produce no card.
   												if (val.exists()) {
   													cardsList.add(val);
   												}
   											}// for (String id : array) {											
   									} //if ((strMetaAttrValueID.indexOf(
   								} //if (scanner.hasNextLine())							
   							}//if (assessmentSessionStatus.sameID(
   						} //if ((strMetaAttrID.indexOf(
   					} //if (scanner.hasNextLine()) 
   				} 
   			} 

   			
       	//if there are no parametrisation values, then we use the ones associated to the Assessment Session Status
       	//entered by the configurator in the tool
       	if(cardsList.size()==0) {
       		MegaCollection assessmentSessionValueColl =  assessmentSessionStatus.getCollection("~(0000000C830[MetaAttributeValue]",
      				 new Object[] { sAttOrder });
       		for(MegaObject value : assessmentSessionValueColl) {
       			cardsList.add(value);
       		}
       	} //if(cardsList.size()==0)
   		
       	Dataset dataset = new Dataset("");
       	Dimension lines = new Dimension("");
       	Dimension columns = new Dimension("");
       	// The cards table has one row and one column per card. Items are addressed as
       	// "row,column", starting from 1.
       	lines.setSize(1);
       	columns.setSize(cardsList.size());
       	dataset.addDimension(lines);
       	dataset.addDimension(columns);
       	dataset.setCallback("~hS4OG4sEGX74[Assessment Dashboard]");
       	
       	// The session's current status is compared with each card's internal value to choose the
       	// card's picture.
       	String  assessmentStatus = obj.getProp("~rlhJ(GrnFfXA[Assessment Session Status]");
       	
   		for (int o = 1; o <= cardsList.size(); o++) {
   			Dataset datasetCard = new Dataset("");
   			Dimension linesCard = new Dimension("");
   			Dimension columnsCard = new Dimension("");
   			linesCard.setSize(2);
   			columnsCard.setSize(1);
   			datasetCard.addDimension(linesCard);
   			datasetCard.addDimension(columnsCard);
   			
   			// Each card is its own 2x1 table: the value name goes in row 1 and the status picture
   			// in row 2.
   			View content = new View(report.addDataset(datasetCard));
   			content.addParameter("borderWidth", "0");
   			content.addRenderer("~WCgdfMQqBzc1[table]");
   			
   			datasetCard.addItem(new Text(cardsList.get(o-1).getProp("~H3l5fU1F3n80[Value Name]"), false), "1,1");
   			datasetCard.addItem(getPictureAndLink(cardsList, cardsList.get(o-1), assessmentStatus, root, ctx), "2,1");
   			dataset.addItem(content, "1," + o);

    		//Bookmark content for cards
   			dataset.getItem("1,"+o).getItemRenderer().addParameter("callbackdata", obj.getProp(sAttHexaIdAbs)+cardsList.get(o-1).getProp(sAttHexaIdAbs));

   		} //for (int o = 1; o <= cardsList.size(); o++) {
		      		
       	// The outer cards dataset is added to the report only after every card dataset inside it
       	// has already been added.
       	int idData = report.addDataset(dataset);
       	View content = new View(idData);
       	content.addParameter("borderWidth", "0");
       	content.addRenderer("~WCgdfMQqBzc1[table]");
   		report.addView(content);
   		
   		txt = new Text("<br/>", false);
   		txt.isHtml(true);
   		report.addText(txt);

  			//Questionnaire
  			MegaCollection answers = obj.getCollection("~CYdAa83EEjse[Assessment Value Context]", new Object[] {});

  			//Compute the questionnaire template	
  			MegaObject template = Node.getQuestionnaireTemplateAndPresentation(obj).get(0);	
 		
  			if(template!=null && template.exists()) {
  				txt = new Text("<b>"+ AnalysisRenderingToolbox.getCodeTemplate("~(AEP(M6HGL5R[Assessment Questionnaire]", root) + "</b>", false);
  				txt.isHtml(true);
  				report.addText(txt);
  				
  				txt = new Text("~D9PjyRSQGrd3[The chart below]", true);
  				txt.isHtml(false);
  				report.addText(txt);
  					  			
  				MegaCollection questionnaires = obj.getCollection("~(ihpOmTPEDzE[Questionnaire]", new Object[] {});
  				int rm = 0;
  				for (MegaObject q : questionnaires) {
  					String status = q.getProp("~6esZ819uFPBK[Questionnaire Status]");
  					// Questionnaires in status D, T or V are the ones counted on the "in progress"
  					// row. All questionnaires are counted on the "sent" row.
  					if (status.equals("D") || status.equals("T") || status.equals("V")) {
  						rm++;
  					}
  				}

  				Dataset datasetCard = new Dataset("");
  				Dimension linesCard = new Dimension("");
  				Dimension columnsCard = new Dimension("");
  				linesCard.setSize(2);
  				columnsCard.setSize(2);
  				datasetCard.addDimension(linesCard);
  				datasetCard.addDimension(columnsCard);

  				//number of sent questionnaires
  				datasetCard.addItem(new Text("~MGPbjwfQG9dT[Number of sent questionnaires]", true), "1,1");
  				//questionnaire in progress
  				datasetCard.addItem(new Text("~FIPb3yfQGHfT[Number of questionnaires in progress]", true), "2,1");
  				DecimalFormat df = new DecimalFormat("0");
  				txt = new Text("<b>" + df.format(questionnaires.size()) + "</b>", false);
  				txt.isHtml(true);
  				datasetCard.addItem(txt, "1,2");
  				//number of questionnaire in progress
  				txt = new Text("<b>" + df.format(rm) + "</b>", false);
  				txt.isHtml(true);
  				datasetCard.addItem(txt, "2,2");

  				content = new View(report.addDataset(datasetCard));
  				content.addParameter("borderWidth", "0");
  				content.addRenderer("~WCgdfMQqBzc1[table]");
  				report.addView(content);
  				
  				txt = new Text("<br/>", false);
  				txt.isHtml(true);
  				report.addText(txt);
  				
  				//New data set for the treetable
  				Dataset data = new Dataset("");
  				Dimension col = new Dimension(""); //columns
  				Dimension row = new Dimension(""); //lines
  				
  				int nbLine = 1; //current line
  				//questions columns
  				row.setSize(2);
  				//question placed directly under the template
  				MegaObject question = null;
  				//question group passed to the answer computation
  				MegaObject element = null;  		
  				//column 1 of header
  				col.addItem(new Text("~TBEPEN6HGH6R[Questionnaire Template]", true), nbLine);
  				// Row 1 is the header. Question groups and questions start on row 2, and nbLine
  				// always points to the next free row.
  				data.addItem(new Text("~(BEPWN6HGD7R[Number of answers]", true), "1,1");	
  				nbLine++;

  				//for each Question Grouping
  				MegaCollection elements = template.getCollection("~r)JjTOh1FzcQ[Questionnaire Element]", new Object[] {"order"});
  				for (MegaObject g : elements) {
  					element = g;

  					MegaObject currentQuestion = g.getType(null);

  					//check if it is a question group, then get our line
  					if (currentQuestion.getClassObject().sameID("~OZigAbxNErLM[Question Group]")) {
  						// The level passed here sets the tree depth: groups are at level 1 and
  						// their questions at level 2 beneath them.
  						col.addItem(new MegaObjectProperty(g.megaField(), sAttShortName), 1);
  						// The group uses a row of its own, and its questions take the rows after
  						// it.
  						nbLine++;

  						//Questions
  						MegaCollection questions = currentQuestion.getCollection("~OYigscxNE1hM[Question]", new Object[] {"order"});
  						//for all questions included in the question group, we go to them
  						for (MegaObject q : questions) {
  							col.addItem(new MegaObjectProperty(q.megaField(), sAttShortName), 2);
  							getQuestionValue(report, answers, q, template, element, data, nbLine);
  							nbLine++;
  						} //for (MegaObject q : questions) {
  					} //if (currentQuestion.getClassObject().sameID("~OZigAbxNErLM[Question Group]")) {
  				} //for (MegaObject g : elements) {	

  				//For questions included directly in the questionnaire template
  				//Questions
  				elements = template.getCollection("~r)JjTOh1FzcQ[Questionnaire Element]", new Object[] {"order"});
  				for (MegaObject g : elements) {
  					MegaObject currentQuestion = g.getType(null);
  					//check if it is a question, then get our line
  					if (currentQuestion.getType(null).getClassObject().sameID("~aWigJbxNE1QM[Question]")) {
  						question = currentQuestion;
  						col.addItem(new MegaObjectProperty(question.megaField(), sAttShortName), 1);
  						// A null group means the group-level compatibility check is skipped for
  						// these questions.
  						getQuestionValue(report, answers, question, template, null, data, nbLine);
  						nbLine++;
  					} //if it is a question
  				} //for (MegaObject g : elements) {

  				data.addDimension(col);
  				data.addDimension(row);
  				int datasetID = report.addDataset(data);

  				View view = new View(datasetID);
  				view.addRenderer("~IFgdENQqBnl1[tree]");

  				report.addView(view);
  			} //if(template!=null && template.exists())
  		} //if(obj!=null)
			errorFormater.closeSession();
			 		
   	} catch (Exception e) {
			errorFormater.logMessage("Report generation failed:");
			errorFormater.logMessage(e.toString()); 
			errorFormater.logError(e);
			errorFormater.closeSession();
		}
		return report;
	}
	  
	
	 /**
    * Generates and inserts the Assessment Session Presentation: Presentation + Dates (aka. Context)
    * @param root the MegaRoot for accessing the repository
    * @param report the ReportContent that will be populated.
    * @param assessmentSession the assessment session to present
    */
   public static void buildAssessmentPresentation(MegaRoot root, ReportContent report, MegaObject assessmentSession) {	  
	  //"Content" Block
      Text txt = new Text("<b>"+ AnalysisRenderingToolbox.getCodeTemplate("~O3YvUtlQGTY5[Session Presentation]", root) + "</b>", false);
      txt.isHtml(true);
      report.addText(txt);

      Dataset datasetAll = new Dataset("");
      Dimension lines = new Dimension("");
      Dimension columns = new Dimension("");
      lines.setSize(1);
      columns.setSize(1);
      datasetAll.addDimension(lines);
      datasetAll.addDimension(columns);

      Dataset values = new Dataset("");
      Dimension valLine = new Dimension("");
      Dimension valColumn = new Dimension("");
      int line = 1;

      values.addItem(new Text("~13Yv8ilQGbU5[Assessment Session]", true), line + "," + 1);
      values.addItem(new MegaObjectProperty(assessmentSession.megaField(), sAttShortName), line + "," + 2);
      line++;

      values.addItem(new Text("~U3YvMilQGXV5[Description]", true), line + "," + 1);
      values.addItem(new MegaObjectProperty(assessmentSession.megaField(), "~f10000000b20[Comment]"), line + "," + 2);
      line++;

      // Only the first person assignment is shown; any others are ignored.
      MegaObject ass = assessmentSession.getCollection("~gCr81RIpErMH[Person Assignment]", new Object[] {}).get(1);

      if (ass.exists()) {
         MegaObject tempo = ass.getCollection("~L2000000Ca80[Assigned Person]", new Object[] {}).get(1);

         if (tempo.exists()) {
            values.addItem(new Text("~70YvazkQG1E5[Responsible]", true), line + "," + 1);
            values.addItem(new MegaObjectProperty(tempo.megaField(), sAttShortName), line + "," + 2);

            tempo = ass.getCollection("~M2000000Ce80[Role]", new Object[] {}).get(1);

            if (tempo.exists()) {
               // The role, when present, goes in a third column of the same row, which is why the
               // table is three columns wide.
               values.addItem(new MegaObjectProperty(tempo.megaField(), sAttShortName), line + "," + 3);
            }

            line++;
         }
      }
      
      values.addItem(new Text("~k0YvuzkQGDF5[Planned start date]", true), line + "," + 1);
      values.addItem(new MegaObjectProperty(assessmentSession.megaField(), "~UnO7QYI3Gzs9[Assessment Planned Start Date]"), line + "," + 2);
      line++;

      values.addItem(new Text("~B1Yv5(kQG9G5[Planned end date]", true), line + "," + 1);
      values.addItem(new MegaObjectProperty(assessmentSession.megaField(), "~rpO7IXI3Gvq9[Assessment Planned End Date]"), line + "," + 2);
      line++;

      values.addItem(new Text("~A2Yvn(kQGLH5[Validation end date]", true), line + "," + 1);
      values.addItem(new MegaObjectProperty(assessmentSession.megaField(), "~aWGUxjd8FvlF[Assessment Validation End Date]"), line + "," + 2);
      line++;

      values.addItem(new Text("~v2YvH)kQGHI5[Effective start date]", true), line + "," + 1);
      values.addItem(new MegaObjectProperty(assessmentSession.megaField(), "~aKFDYrsyEbgG[Assessment Start Date]"), line + "," + 2);
      line++;

      values.addItem(new Text("~R3Yva)kQGDJ5[Effective end date]", true), line + "," + 1);
      values.addItem(new MegaObjectProperty(assessmentSession.megaField(), "~1MFDsrsyE9lG[Assessment Effective End Date]"), line + "," + 2);
      line++;

      // Without an assessment template, its two rows are left out, and the questionnaire template
      // and aggregation schema fall back to nothing.
      MegaObject assessmentTemplate = assessmentSession.getCollection("Assessment Template", new Object[] {}).get(1);
      if (assessmentTemplate.exists()) {
         values.addItem(new Text("~DOnAm73uF173[Assessment Template]", true), line + "," + 1);
         values.addItem(new MegaObjectProperty(assessmentTemplate.megaField(), sAttShortName), line + "," + 2);
         line++;

         values.addItem(new Text("~j0Yvc0lQG9K5[Assessment Template Description]", true), line + "," + 1);
         values.addItem(new MegaObjectProperty(assessmentTemplate.megaField(), "~f10000000b20[Comment]"), line + "," + 2);
         line++;
      }

      // Set the QuestionnaireTemplate
      MegaCollection appliedQuestionnaireTemplates = assessmentSession.getCollection(Node.sMAEQuestionnaireTemplate, new Object[] {});
      MegaObject questionnaireTemplate = null;
      // A questionnaire template applied directly on the session takes precedence over the one
      // from the assessment template.
      if (appliedQuestionnaireTemplates.size() != 0) {
         // An adhoc Questionnaire Template has been applied on the Session:
         questionnaireTemplate = appliedQuestionnaireTemplates.get(1);

      } else if (assessmentTemplate.exists()) {
         // Retrieve the Questionnaire Template from the AssessmentTemplate
         appliedQuestionnaireTemplates = assessmentTemplate.getCollection("~xZHPmeNdE9wH[Questionnaire Template]", new Object[] {});
         questionnaireTemplate = appliedQuestionnaireTemplates.get(1);
      }

      // The label row is always written and line always advances, so later rows keep their place
      // even when the value cell is empty.
      values.addItem(new Text("~COnAp93uFjE3[Questionnaire Template]", true), line + "," + 1);

      if (questionnaireTemplate != null && questionnaireTemplate.exists()) {
         values.addItem(new MegaObjectProperty(questionnaireTemplate.megaField(), sAttShortName), line + "," + 2);
      }
      line++;

      // Set the AggregationSchema
      values.addItem(new Text("~wPnAdA3uFHI3[Aggregation Schema]", true), line + "," + 1);
      MegaObject appliedAggregationSchema = null;
      MegaCollection appliedAggregationSchemas = assessmentSession.getCollection("~R3sOy8dDEPAG[Aggregation Schema]", new Object[] {});

      // As with the questionnaire template, an aggregation schema applied on the session takes
      // precedence over the template's.
      if (appliedAggregationSchemas.size() != 0) {
         // An adhoc AggregationSchema has been applied on the Session:
         appliedAggregationSchema = appliedAggregationSchemas.get(1);

      } else if (assessmentTemplate.exists()) {
         // Retrieve the AggregationSchema from the AssessmentTemplate
         appliedAggregationSchemas = assessmentTemplate.getCollection("~IbwhDPnhDT5H[Aggregation Schema]", new Object[] {});
         appliedAggregationSchema = appliedAggregationSchemas.get(1);
      }

      if (appliedAggregationSchema != null && appliedAggregationSchema.exists()) {
         values.addItem(new MegaObjectProperty(appliedAggregationSchema.megaField(), sAttShortName), line + "," + 2);
      }
      line++;

      // At this point line is one past the last filled row, so this size already includes the
      // edition date row written below.
      valLine.setSize(line);
      valColumn.setSize(3);
      values.addDimension(valLine);
      values.addDimension(valColumn);	  

      values.addItem(new Text("~p1YvT1lQG5L5[Edition date]", true), line + "," + 1);
      Date d = new Date();
      // The edition date is the moment of generation, written as year/month/day.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
      values.addItem(new Text(sdf.format(d), false), line + "," + 2);

      int datasetID = report.addDataset(values);

      View j = new View(datasetID, true, true);
      j.addParameter("borderWidth", "0");
      j.addRenderer("~WCgdfMQqBzc1[table]");

      // Columns
      datasetAll.addItem(j, "1,1");

      int datasetID2 = report.addDataset(datasetAll);
      View j2 = new View(datasetID2);
      j2.addParameter("borderWidth", "0");
      j2.addRenderer("~WCgdfMQqBzc1[table]");
      report.addView(j2);
      
	  txt = new Text("<br/>", false);
	  txt.isHtml(true);
	  report.addText(txt);

	  txt = new Text("<br/>", false);
	  txt.isHtml(true);
	  report.addText(txt);      
   }
   
	public String Callback(MegaRoot cc, String s, MegaCollection c, MegaCollection selection, Object x) {
		
		// The callback data is the session's _HexaIdAbs followed directly by the card's _HexaIdAbs
		// (see the callbackdata parameter set on each card). The first 16 characters identify the
		// session and the rest identify the card, so the session id must be exactly 16 characters
		// long.
		MegaObject obj = cc.getObjectFromID(x.toString().substring(0,16));
		MegaObject cardLevel = cc.getObjectFromID(x.toString().substring(16));
		String aValue = cardLevel.getProp("~H3l5fU1F3n80[Value Name]");
		Object[] args = new Object[] { "~3UPggmAIGHR8[Assessment Dashboard Formatter]", aValue, obj.getID(), cardLevel.getProp(sInternalValue) };
		obj.callMethod("~2pGyZ5)wCf30[AddPanel]", args);
		
		// The incoming string is returned unchanged; the only effect of the click is the AddPanel
		// call above.
		return s;
	}
	
	public void getQuestionValue(ReportContent report, MegaCollection assessedObjects, MegaObject question, MegaObject template, MegaObject group, Dataset d, int current) {
		//get possible answers of the question
		MegaCollection answers = question.getCollection("~SWigfdxNE1mM[Answer]", new Object[] {});	
		MegaCollection possibleAnswers = question.getRoot().getSelection("", new Object[] {});
		for (MegaObject answer : answers) {
			//for the answer, get the real answer
			MegaObject a = answer.getType(null);
			Boolean ok = true;
			//if this answer is a multiple answer and the collection type of this multiple answer
			//is "Document(Static)", we don't want to count it
			if (a.getType(null).getClassObject().sameID(Node.sMAEMultipleAnswer)) {
				MegaCollection collType = a.getCollection("~KOTxwFGkELDU[Collection Type]", new Object[] {});
				if (collType.get(1).sameID("~UkPT)TNyFDK5[Document (Static)]")) {
					ok = false;
				}
			} //if (a.getType(null).getClassObject().sameID(Node.sMAEMultipleAnswer)) {
			if (ok) {
				possibleAnswers.insert(a);
			} //if(ok){
		} //for (MegaObject answer : answers) {
		
		// Collections are 1-based, so this is the first counted answer. Its quotation rules drive
		// the whole computation below.
		MegaObject answer = possibleAnswers.get(1);
		//number of successful answers
		double mySuccess = 0;
		//number of answers in total
		double myTotal = 0;
		MegaCollection myCompliantObjects = question.getRoot().getSelection("", new Object[] {});
		Map<String, Integer> possibleValues = new HashMap<>();
		Boolean useCamembert = false;
		//test if only unique answer with a value in it
		if ((possibleAnswers.size() == 1) && 
				(answer.getType(null).getClassObject().sameID("~vcb3wscFF5KN[Unique Answer]")) &&
				(answer.getProp("~S10000000n10[MetaAttribute Format]").equals("F"))) {
			useCamembert = true;
			MegaCollection positionnedValues = answer.getCollection("~4ordulg5G5rB[Possible Answer Value]", new Object[] {sAttOrder});
			for (MegaObject possible : positionnedValues) {
				possibleValues.put(possible.getProp(sInternalValue), 0);
			}
		} //if only unique answer with a value in it
		//for all possible answers that fit this question
		MegaCollection qR = answer.getCollection("~GXHP(IOdErLI[Assessment Quotation Rule]", new Object[] {});
		for (MegaObject rule : qR) {
			//for each rule, get its assessed characteristic
			MegaCollection assChar = rule.getCollection("~2WHPGIOdErJI[Assessed Characteristic]", new Object[] {});
			for (MegaObject ac : assChar) {
				//for the assessed char, get its assessed values
				MegaCollection aValues = ac.getCollection("~jJsYO2FLEjUw[Assessed Value]", new Object[] {});
				for (MegaObject val : aValues) {
					//for each va, get its value context
					MegaCollection vC = val.getCollection("~N1Gbp3(DE9Ao[Assessment Value Context]", new Object[] {});
					for (MegaObject aC : vC) {
						//if we did not check this AssessedObject, then get it
						if (!myCompliantObjects.get(aC.getID()).exists()) {
							myCompliantObjects.insert(aC);
							//and if it belongs to the Assessed Objects of the assessment
							if (assessedObjects.get(aC.getID()).exists()) {
								//then compute if it is compliant to the rule.
								int rightRule = Node.EvaluateQuotationRule(rule, aC);
								// Only contexts for which the quotation rule evaluates to exactly
								// 1 are counted in the total.
								if (rightRule == 1) {
									//check if at least one Assessed Object is compliant with the extend
									//get Assessed Object of the vc
									MegaObject assOb = aC.getCollection("~(GsYd9vKEziv[Assessed Object]", new Object[] {}).get(1);
									int aR = 0;
									//check if the object can be compliant with the extend
									if (aR == 0) {
										aR = Node.isNodeCompatible(assOb, 
																	template.getCollection(Node.sMAEMetaClass, new Object[] {}),
																	template.getCollection(Node.sMAEAssessableObject, new Object[] {}),
																	template.getCollection(Node.sMAEQuery, new Object[] {}))?1:aR;
									} //if (aR == 0) {
									if (aR == 0) {
										if (group != null) {
											aR = Node.isNodeCompatible(assOb, 
																		group.getCollection(Node.sMAEMetaClass, new Object[] {}),
																		group.getCollection(Node.sMAEAssessableObject, new Object[] {}),
																		group.getCollection(Node.sMAEQuery, new Object[] {}))?1:aR;											
										} //if (group != null) {
									} //if (aR == 0) {
									if (aR == 0) {
										//check if the question itself is ok with this object
										aR = Node.isNodeCompatible(assOb, 
																	question.getCollection(Node.sMAEMetaClass, new Object[] {}),
																	question.getCollection(Node.sMAEAssessableObject, new Object[] {}),
																	question.getCollection(Node.sMAEQuery, new Object[] {}))?1:aR;
									} //if (aR == 0) {
									// Only objects that reach this point count in the denominator;
									// objects that match the rule but are not compatible are left
									// out.
									if (aR == 1) {
										myTotal += 1;
										//then if there is only one possible answer
										if (possibleAnswers.size() == 1) {
											//then if this rule gives this answer
											MegaCollection prop = aC.getCollection("~56WHcebpELMF[Property contained]", new Object[] {});
											if (prop.get(answer.getID()).exists()) {
												mySuccess += 1;
												if (useCamembert) {
													String idVal = aC.getProp(answer.getID());
													// Tally how many contexts picked each internal
													// value. These counts feed the pie chart.
													possibleValues.put(idVal, possibleValues.get(idVal) + 1);
												} //if (useCamembert) {
											} //if (prop.get(answer.getID()).exists()) {
										} else {
											//else if there is more than one possible answer
											//then if a possible answer gives this answer
											for (MegaObject a : possibleAnswers) {
												MegaCollection prop = aC.getCollection("~56WHcebpELMF[Property contained]", new Object[] {});
												if (prop.get(a.getID()).exists()) {
													mySuccess += 1;
													// Stop at the first matching answer so that one
													// object adds at most 1 to mySuccess, whatever
													// number of answers it holds.
													break;
												} //if (prop.get(a.getID()).exists()) {
											} //for (MegaObject a : possibleAnswers) {
										} //if (possibleAnswers.size() == 1) {
									} //if (aR == 1) {
								} //if (rightRule == 1) {
							} //if (assessedObjects.get(aC.getID()).exists()) {
						} //if (!myCompliantObjects.get(aC.getID()).exists()) {			
					} //for (MegaObject aC : vC) {
				} //for (MegaObject val : aValues) {
			} //for (MegaObject ac : assChar) {
		} //for (MegaObject rule : qR) {
		double percent = 0;
		if (myTotal!=0) {
			// For example, 3 successes out of 4 counted contexts gives 75, shown as "75.00 %".
			// With nothing counted, the cell shows "0.00 %".
			percent = (mySuccess / myTotal) * 100;
		}
		
		DecimalFormat df = new DecimalFormat("0.00");
		d.addItem(new Text(df.format(percent) + " %", false), current+",1");
		if (useCamembert) {
			Dataset data = new Dataset("");
			Dimension colP = new Dimension("");
			data.addDimension(colP);
			int countChar = 1;
			//then, for each MetaAttributeValue that can be used for this question, we get its internal value
			MegaCollection positionnedValues = answer.getCollection("~4ordulg5G5rB[Possible Answer Value]", new Object[] {sAttOrder});
			// Slices follow the Order of the possible values, one item per value, each labelled
			// with its short name.
			for (MegaObject possible : positionnedValues) {
				data.addItem(new Value(possibleValues.get(possible.getProp(sInternalValue))), "" + countChar);
				colP.addItem(new Text(possible.getProp(sAttShortName), false));
				countChar++;
			} //for (MegaObject possible : positionnedValues) {
			int datasetID = report.addDataset(data);
			View v = new View(datasetID, true, false);
			v.addRenderer("~pEgd7LQqBLM1[piechart]");
			v.addParameter("3Ddepth","30");
			v.addParameter("width","300");
			
			// The chart goes in column 2 of the question's row, next to the percentage in column
			// 1.
			d.addItem(v, current+",2");
		} //if (useCamembert) {
	}
	
	/**
	 * Returns an image showing the status of the card relatively to current status
	 * @param statList The list of cards, in order
	 * @param card The card to check
	 * @param sessionStatus The status of the session
	 * @param root The MegaRoot used to resolve the resource
	 * @param ctx The view context
	 * @return The Text containing the image
	 */
	static Text getPictureAndLink(List<MegaObject> statList, MegaObject card, String sessionStatus, MegaRoot root, MegaCOMObject ctx) {

		String pic = "";	
		int nOrderCard = cardInStatusCollection(card.getProp(sInternalValue), statList);
		int nSession = cardInStatusCollection(sessionStatus, statList);		
		
		pic += "<img style=\"cursor:pointer\" src=\"";
		
		// Positions are 1-based, and 0 means "not in the list". For example, with cards A, B, C
		// and the session at B, the pictures are inDesign, Start, Close. If the session status is
		// not among the cards, nSession is 0, so every listed card gets Close.
		if (nOrderCard<nSession){
			//card comes before the current status
			pic += AnalysisRenderingToolbox.getResourceURL("inDesign.gif", ctx, root);
		}
		else if (nOrderCard==nSession){
			//card is the current status
			pic += AnalysisRenderingToolbox.getResourceURL("Start.gif", ctx, root);
		}
		else if (nOrderCard>nSession){
			//card comes after the current status
			pic += AnalysisRenderingToolbox.getResourceURL("Close.gif", ctx, root);
		}
		pic+="\"";
		pic+=">";
		Text t = new Text(pic, false);
		t.isHtml(true);
		return t;
	}
	
	/**
	 * @param sProp the internal value to look for
	 * @param statList the list of cards, in order
	 * @return the 1-based position of the card in the list, or 0 if not found
	 */
	static int cardInStatusCollection(String sProp, List<MegaObject> statList) {

		int j;
		boolean bFound = false;
		//Compute index of the card in the list  
		for (j =0;j< statList.size(); j++) {
			// The first card with a matching internal value wins, so duplicate values share the
			// position of the first one.
			if (statList.get(j).getProp(sInternalValue).equals(sProp)){
				bFound = true;
				break;
			}
		}
		
		if(!bFound){
			return 0;
		}
		else{
			return j+1;
		}
	}
}
