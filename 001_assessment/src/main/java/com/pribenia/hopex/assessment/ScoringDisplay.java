/*
 * Builds an analysis report that summarizes the scoring of an assessment for one object passed as
 * a parameter, either a questionnaire (bulletin) or a single assessment value context. The report
 * always starts with an HTML title; then, depending on the object's exact metaclass, it runs an
 * AssessedValueComputer over the object and lays out the session, assessed object, contexts,
 * assessor and characteristic values as nested table datasets and views. The bulletin path repeats
 * the per-node tables for every bulletin node, with separators between them. Char pairs each
 * characteristic with its displayed computed value while rows are collected, and the IsFromType
 * helper picks the branch.
 */
package com.pribenia.hopex.assessment;

import com.pribenia.hopex.assessment.deployment.AssessedValueComputer;
import com.pribenia.hopex.assessment.utilities.MegaProgressControlProgressReport;
import com.pribenia.modeling.analysis.Analysis;
import com.pribenia.modeling.analysis.AnalysisParameter;
import com.pribenia.modeling.analysis.AnalysisRenderingToolbox;
import com.pribenia.modeling.analysis.AnalysisReportWithContext;
import com.pribenia.modeling.analysis.content.Dataset;
import com.pribenia.modeling.analysis.content.Dimension;
import com.pribenia.modeling.analysis.content.MegaObjectProperty;
import com.pribenia.modeling.analysis.content.ReportContent;
import com.pribenia.modeling.analysis.content.Text;
import com.pribenia.modeling.analysis.content.View;
import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.util.MegaProgressControl;
import com.pribenia.toolkit.errmngt.ErrorLogFormater;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
* Scoring display script
**/
@SuppressWarnings("all")
public class ScoringDisplay implements AnalysisReportWithContext
{
  /** Questionnaire **/
  public static final String rMCQuestionnaire = "~Aihp0mTPETxE[Questionnaire]";

  /** Assessment Value Context **/
  public static final String rMCAssessmentValueContext = "~)0Gb81(DEL3o[Assessment Value Context]";

  /** Person Role **/
  public static final String rMCPersonRole = "~230000000A40[Person Role]";

  /** Short Name **/
  public static final String sAttShortName = "~Z20000000D60[Short Name]";

  /** Order **/
  public static final String sAttOrder = "~410000000H00[Order]";

  /** Mega Person **/
  public static final String sMAEMegaPerson = "~V0g69FotEflK[Mega Person]";

  /** Mega Person Assignment  **/
  public static final String sMAEMegaPersonAssignment = "~YEh4ZFbtELXP[Mega Person Assignment]";

  /** Assessment Participant **/
  public static final String sMAEAssessmentParticipant = "~et2urS(dEbMQ[Assessment Participant]";

  /** Person Assignment **/
  public static final String sMAEPersonAssignment = "~H20000008a80[Person Assignment]";

  /** Role **/
  public static final String sMAERole = "~M2000000Ce80[Role]";

  /** Assigned Person **/
  public static final String sMAEAssignedPerson = "~L2000000Ca80[Assigned Person]";

  /**
   * Returns the report content built step by step into one ReportContent. Any exception inside the
   * try is logged and whatever was added before the failure is returned. A null object, or one of
   * neither supported type, yields a report holding only the title.
   */
  public ReportContent getReportContent(MegaRoot root, Map<String,List<AnalysisParameter>> parameters, Analysis params, Object context)
  {
    // Each call opens its own error log session on the repository root. The finally block closes
    // it again, so the session never outlives this call.
    ErrorLogFormater logFormater = new ErrorLogFormater();
    logFormater.openSession(root);
    logFormater.addSessionInfo("Component", "(Java) New Analysis Engine: ScoringDisplay: getReportContent");
    
    // Every dataset, view and text below is appended to this one container in call order, and that
    // order is the order they appear in the report.
    ReportContent reportContent = new ReportContent("");

    try
    {
      // load parameters
      List listParamObject = parameters.get("A541A61F50235A07");     
      // Only the last parameter row wins: the loop overwrites object on each pass and takes
      // element 0 of that row's values. If no list exists under the key, iterating it throws a
      // NullPointerException, which the catch block logs before any title is added.
      MegaObject object = null;
      // read the object parameter
      for (AnalysisParameter aRowParameter : (List<AnalysisParameter>)listParamObject)
      {
        object =  (MegaObject)aRowParameter.getValues().get(0);
      }
      
     
      
      /* header table for the scoring title */
      String sHeaderTable = "";
      String sText = "";
 
      //<table border="0">
      //  <tr>
      //      <td align="center" ><b>MY TITLE</b></td>
      //  </tr>
      //</table>
      
      // display title
      sText = com.pribenia.modeling.analysis.AnalysisRenderingToolbox.getCodeTemplate("~2zonVbC9Gru8[Assessment Scoring]", root);

      // The title is a borderless single-cell table whose text is bold and centered. The template
      // text is concatenated into the markup as it is.
      sHeaderTable = "<table border=\"0\"><tr><td align=\"center\"><b>"+sText+"</b>";
      sHeaderTable += "</td>";
      sHeaderTable += "</tr>";
   
      sHeaderTable += "</table>";
      
      // Created with false and then switched to HTML with isHtml(true), so the markup is rendered
      // rather than shown as text. The separators below are built the same way.
      Text htmlHeaderTable = new Text(sHeaderTable, false);
      htmlHeaderTable.isHtml(true);
      reportContent.addText(htmlHeaderTable);
      
      // When object is null the report ends here with only the title.
      if (object != null)
      {
        // IsFromType compares the object's own class with the given id. A subclass of either
        // supported metaclass therefore matches neither branch and gets the title only.
        if (IsFromType(object, rMCQuestionnaire))
        {
          /**
           * For a bulletin: 
           * 3 lines Description Table
           *  - Assessment Session
           *  - Start Date
           *  - End Date
           * Then, one for each node of the bulletin
           *  - 3 lines Description Table
           *   - Assessed Object
           *   - Assessment Context
           *   - Assessors with their roles
           *  - n lines for displaying each characteristic: Short Name, Computed Value, Characterized MetaClass and MetaAttribute
           * 
           * If not last node -> Separator
           */

          MegaCOMObject ctx = params.getMegaContext();
          
          /* assessment session and dates */
          Dataset dataset1 = new Dataset("");
          // The first table is 3 rows by 2 columns: a label in column 1 and the session's value in
          // column 2. Sizes are set and dimensions attached before any item is added at a
          // "row,col" address.
          Dimension rowsData1 = new Dimension("");
          Dimension columnsData1 = new Dimension("");
          rowsData1.setSize(3);
          columnsData1.setSize(2);
          dataset1.addDimension(rowsData1);
          dataset1.addDimension(columnsData1);
          
          // Repository collections are 1-based, so get(1) takes the first linked session. That
          // same session drives the progress control and supplies every row of this table.
          MegaObject AssessmentSession = object.getCollection("~zihpOmTPE9zE[Assessment Session]").get(1);
          // The progress control is built on the session's root and wrapped as a progress report,
          // which is what the AssessedValueComputer constructor takes.
          MegaProgressControl pc = new MegaProgressControl(AssessmentSession.getRoot());
          MegaProgressControlProgressReport pcpr = new MegaProgressControlProgressReport(pc);
          
          //this is to generate the char bulletin
          com.pribenia.hopex.assessment.deployment.AssessedValueComputer tm = new AssessedValueComputer(AssessmentSession,pcpr);
          // This runs before the Assessed Value links of each node are walked further down. Any
          // values the computation writes are therefore the ones read there.
          tm.computeForBulletin(object);

          // Labels are tagged ids passed with true, while literal strings elsewhere use false.
          // Each value cell is a MegaObjectProperty naming the object and the attribute to show.
          dataset1.addItem(new Text("~JdTpocz8GPGA[Assessment]", true), "1,1");
          dataset1.addItem(new MegaObjectProperty(AssessmentSession.megaUnnamedField(),sAttShortName) , "1,2");

          dataset1.addItem(new Text("~hdTpwcz8GPHA[Start Date]", true), "2,1");
          dataset1.addItem(new MegaObjectProperty(AssessmentSession.megaUnnamedField(),"~aKFDYrsyEbgG[Assessment Start Date]") , "2,2");

          dataset1.addItem(new Text("~)dTp)cz8GLIA[End Date]", true), "3,1");
          dataset1.addItem(new MegaObjectProperty(AssessmentSession.megaUnnamedField(),"~1MFDsrsyE9lG[Assessment Effective End Date]") , "3,2");
          
          // addDataset returns the index a View uses to point at the dataset. Only views added
          // with addView appear at the top level of the report.
          int iDataset1Ref = reportContent.addDataset(dataset1);
          View view1 = new View(iDataset1Ref);
          view1.addParameter("borderWidth", "0");
          view1.addRenderer("~WCgdfMQqBzc1[table]");        
          reportContent.addView( view1 );
          
          /* section separator */
          sHeaderTable = "<br/>";
          Text sectionSeparator = new Text(sHeaderTable, false);
          sectionSeparator.isHtml(true);
          reportContent.addText(sectionSeparator);

                  
          /* nodes of the bulletin */
          for (int i=1; i<=object.getCollection("~IesYkZS3FrhJ[Bulletin Nodes]").size(); i++)
          {
            // The node is read at index i, which runs from 1 to the collection size. This matches
            // the 1-based collection numbering.
            MegaObject node = object.getCollection("~IesYkZS3FrhJ[Bulletin Nodes]").get(i);
            /* assessed object */
            Dataset dataset2 = new Dataset("");
            Dimension rowsData2 = new Dimension("");
            Dimension columnsData2 = new Dimension("");
            rowsData2.setSize(3);
            columnsData2.setSize(2);
            dataset2.addDimension(rowsData2);
            dataset2.addDimension(columnsData2);
            
            // assessed Object
            
            // load assessed object
            MegaObject object1 = node.getCollection("~(GsYd9vKEziv[Assessed Object]").get(1);
            
            // Each node gets its own 3 by 2 table with three labelled rows: assessed object,
            // context list and assessor.
            dataset2.addItem(new Text("~SaTpDdz8GHJA[Assessed Object]", true), "1,1");
            dataset2.addItem(new MegaObjectProperty(object1.megaUnnamedField(),sAttShortName) , "1,2");
            
            // assessment context part
            MegaCollection colContext = node.getCollection("~tJsYk5vKE9ev[Assessment Context]");
            dataset2.addItem(new Text("~saTpOdz8GDKA[Assessment Context]", true), "2,1");
            
            Dataset datasetcontext = new Dataset("");
            Dimension rderContext = new Dimension("");
            Dimension cderContext = new Dimension("");
            // The context table has one row per linked context and a single column. With no
            // contexts it is sized to zero rows and receives no items.
            rderContext.setSize(colContext.size());
            cderContext.setSize(1);
            datasetcontext.addDimension(rderContext);
            datasetcontext.addDimension(cderContext);
              
            for (int j=1; j<=colContext.size(); j++)
            {
              datasetcontext.addItem(new MegaObjectProperty(colContext.get(j).megaUnnamedField(),sAttShortName),j+","+"1");
            }

            // The context dataset is registered but its view is not added to the report. Instead
            // the view becomes cell "2,2" of the node table, which nests the list inside that
            // cell.
            int idatasetcontext = reportContent.addDataset(datasetcontext);
            View viewcontext = new View(idatasetcontext);
            viewcontext.addParameter("borderWidth", "0");
            viewcontext.addRenderer("~WCgdfMQqBzc1[table]");
            dataset2.addItem(viewcontext, "2,2");
            
            // list of assessors
            MegaCollection assessmentParticipant = null;
            // This reads the constant declared on class Node, not the field of the same name
            // declared in this class.
            assessmentParticipant = node.getCollection(Node.sMAEAssessmentParticipant);
            // The role collection starts from a root selection over the Person Role metaclass,
            // with the short name passed as the query argument. Roles are inserted into it only in
            // the fallback below.
            MegaCollection roleCollection = root.getSelection(rMCPersonRole, new Object[]
            {
              sAttShortName
            });
              
            dataset2.addItem(new Text("~SbTpidz8GLLA[Assessor]", true), "3,1");              
            
            // 1 - first look for mega persons
            MegaObject megaPerson = assessmentParticipant.get(1).getCollection(sMAEMegaPerson).get(1);
            // When the first participant has no directly linked person, the first person
            // assignment is tried instead. Its assigned person replaces the missing one, and its
            // roles are added only if that person exists.
            if (!megaPerson.exists())
            {
              // 2 - second, for Mega Person Assignment
              MegaObject megaPersonAssignment = assessmentParticipant.get(1).getCollection(sMAEMegaPersonAssignment).get(1);
              megaPerson = megaPersonAssignment.getCollection(sMAEAssignedPerson).get(1);
              if (megaPerson.exists())
              {
                roleCollection.insert(megaPersonAssignment.getCollection(sMAERole));
              }
            }
          // display the person with its roles, if any
            if (roleCollection.size() > 0)
            {
              // add into array 
              Dataset dataset3 = new Dataset("");
              // The assessor sub-table has one row per role and 2 columns. For example, with 3
              // roles the person goes in "1,1", empty texts go in "2,1" and "3,1", and the roles
              // go in "1,2" through "3,2". The person's name therefore appears once, beside the
              // first role.
              Dimension rowsData3 = new Dimension("");
              Dimension columnsData3 = new Dimension("");
              rowsData3.setSize(roleCollection.size());
              columnsData3.setSize(2);
              dataset3.addDimension(rowsData3);
              dataset3.addDimension(columnsData3);
              for (int j = 1; j <= roleCollection.size(); j++)
              {
                if (j == 1)
                {
                  dataset3.addItem(new MegaObjectProperty(megaPerson.megaUnnamedField(),sAttShortName),j+","+"1");
                }
                else
                {
                  dataset3.addItem(new Text("", false),j+","+"1");
                }

                dataset3.addItem(new MegaObjectProperty(roleCollection.get(j).megaUnnamedField(),sAttShortName), j + "," +"2");
              }
              int iDatasetRef3 = reportContent.addDataset(dataset3);
              View view3 = new View(iDatasetRef3);
              view3.addParameter("borderWidth", "0");
              view3.addRenderer("~WCgdfMQqBzc1[table]");
              dataset2.addItem(view3, "3,2");
            }
            else
            {              
              // With no roles, the assessor cell holds just the person's short name.
              dataset2.addItem(new MegaObjectProperty(megaPerson.megaUnnamedField(),sAttShortName), "3,2");
            }
            
            // The node table is registered after the datasets nested in it, so its index is higher
            // than theirs. It is the only one of them added as a top-level view.
            int iDataset2Ref = reportContent.addDataset(dataset2);
            View view2 = new View(iDataset2Ref);
            view2.addParameter("borderWidth", "0");
            view2.addRenderer("~WCgdfMQqBzc1[table]");        
            reportContent.addView( view2 );
            
            // Each entry pairs one characteristic with the displayed computed value of the
            // Assessed Value that links to it. An assessed value linked to 2 characteristics adds
            // 2 entries that share the same value text.
            List charValList = new ArrayList();
            /* select node assesed value */
            Iterator<?> AssessedValueIt = node.getCollection("~O1Gbp3(DEDAo[Assessed Value]").iterator();
						while(AssessedValueIt.hasNext())
						{
        	       							MegaObject AssessedValueObj = (MegaObject)AssessedValueIt.next(); 
        	       							// getProp with "display" returns the value in display
        	       							// form, which is then cast to String and copied into
        	       							// every Char built from this assessed value.
        	       							String AssessedValueObjDisplay = (String)AssessedValueObj.getProp( "~ebwhMB3iDLiH[Computed Value]", "display" );
            	       							Iterator lIt4 = AssessedValueObj.getCollection("~kJsYO2FLEnUw[Assessed Characteristic]").iterator();
            	       								while(lIt4.hasNext())
            	       								{
            	       		        	       							MegaObject myChar = (MegaObject)lIt4.next(); 
            	       		        	       							charValList.add(new Char(myChar,AssessedValueObjDisplay));
            	       		        	       							
            	       									
            	       								}
            	       	}
     	 
        	  Dataset dataset5 = new Dataset("");
            Dimension rderCharact = new Dimension("");
            Dimension cderCharact = new Dimension("");
            // The characteristic table has one row per collected pair and 4 columns:
            // characteristic, computed value, characterized metaclass and metaattribute.
            rderCharact.setSize(charValList.size());
            cderCharact.setSize(4);
            dataset5.addDimension(rderCharact);
            dataset5.addDimension(cderCharact);
        	  
            // These four texts are added to the column dimension, so they act as column headers
            // rather than data cells.
            cderCharact.addItem( new Text("~HcTpHez8GHMA[Characteristics]", true));
            cderCharact.addItem( new Text("~fcTpQez8GDNA[Computed Value]", true));
            cderCharact.addItem( new Text("~3dTpbez8G9OA[MetaClass]", true));
            // The fourth header is the short name read from an object in the root's MetaClass
            // collection. It is passed with false, unlike the three tagged labels.
            cderCharact.addItem( new Text(root.getCollection("~P20000000c10[MetaClass]").get("~O20000000Y10[MetaAttribute]").getProp(sAttShortName), false));
                
            for(int k=1; k<=charValList.size();k++)
            {
              // The list is 0-based while dataset rows start at 1, so row k reads entry k-1.
              dataset5.addItem( new MegaObjectProperty( ((Char)charValList.get(k-1)).getChar().megaUnnamedField(),sAttShortName), k+","+"1");

              String dispValue = ((Char)charValList.get(k-1)).getValue();
              dataset5.addItem(new Text(dispValue, false), k+","+"2");
              
              //(GsYf0FLEbOw Characterized MetaClass


              MegaCollection charClassCollection = null;
              charClassCollection = ((Char)charValList.get(k-1)).getChar().getCollection("~SGsYf0FLEbOw[Characterized MetaClass]");
              // Only the first characterized metaclass of each characteristic is shown in column
              // 3.
              MegaObject charClassObject = charClassCollection.get(1);
              dataset5.addItem( new MegaObjectProperty(charClassObject.megaUnnamedField(),sAttShortName), k+","+"3");

              MegaCollection charAttrCollection = null;
              charAttrCollection = ((Char)charValList.get(k-1)).getChar().getCollection("~fJsYO0FLETMw[MetaAttribute]");
              MegaObject charAttrObject = charAttrCollection.get(1);
              // Column 4 is filled only when the characteristic has a linked metaattribute.
              // Otherwise that cell is left without an item.
              if (charAttrObject.exists()) {
                dataset5.addItem( new MegaObjectProperty(charAttrObject.megaUnnamedField(),sAttShortName), k+","+"4");
              }
        }
            
          int idataset5 = reportContent.addDataset(dataset5);
          View view5 = new View(idataset5);
          // Unlike the other views, no borderWidth parameter is set here, so the border is left to
          // the renderer's default.
          view5.addRenderer("~WCgdfMQqBzc1[table]");        
          reportContent.addView( view5 );

          sHeaderTable = "<br/>";
          // A line break follows every node's characteristic table, including the last one.
          Text nodeSeparator = new Text(sHeaderTable, false);
          nodeSeparator.isHtml(true);
          reportContent.addText(nodeSeparator);
        	
        	
           /* section separator */
            if ( i < object.getCollection("~IesYkZS3FrhJ[Bulletin Nodes]").size())
            {
              // The image separator is added only while i is below the node count, which is
              // re-read on each check. For example, with 3 nodes, separators follow nodes 1 and 2
              // but not node 3.
              String splitter = "";
              splitter = "";
              splitter += "<table width=\"50%\"><tr><td width=\"100%\" align=\"center\">";
              // The image location is resolved by AnalysisRenderingToolbox from the analysis
              // context and root, and then embedded in an img tag.
              splitter += "<img src=\""+com.pribenia.modeling.analysis.AnalysisRenderingToolbox.getResourceURL("separator.ico",ctx,root)+"\"/>";
              splitter += "</td></tr></table>";
              Text sectionSplitter = new Text(splitter, false);
              sectionSplitter.isHtml(true);
              reportContent.addText(sectionSplitter);
              
              sHeaderTable = "<br/>";
              Text sectionSeparator2 = new Text(sHeaderTable, false);
              sectionSeparator2.isHtml(true);
              reportContent.addText(sectionSeparator2);
            }
          }
		  
        }
        else if (IsFromType(object, rMCAssessmentValueContext))
        {
          /* assessment session and dates */
          Dataset dataset1 = new Dataset("");
          // The value-context path puts everything into one 6 by 2 table. Rows 1 to 3 hold the
          // session and its dates, and rows 4 to 6 hold the assessed object, the context list and
          // the assessor.
          Dimension rowsData1 = new Dimension("");
          Dimension columnsData1 = new Dimension("");
          rowsData1.setSize(6);
          columnsData1.setSize(2);
          dataset1.addDimension(rowsData1);
          dataset1.addDimension(columnsData1);
          
          // The session is read through a different link than in the bulletin path, again taking
          // the first entry.
          MegaObject AssessmentSession = object.getCollection("~BYdAa83EEfse[Assessment Session]").get(1);
          MegaProgressControl pc = new MegaProgressControl(AssessmentSession.getRoot());
          MegaProgressControlProgressReport pcpr = new MegaProgressControlProgressReport(pc);
          
          //this is to generate the char node
          com.pribenia.hopex.assessment.deployment.AssessedValueComputer tm = new AssessedValueComputer(AssessmentSession,pcpr);
          // computeForNode is used here instead of computeForBulletin, and it is given the context
          // object itself.
          tm.computeForNode(object);

          dataset1.addItem(new Text("~JdTpocz8GPGA[Assessment]", true), "1,1");
          dataset1.addItem(new MegaObjectProperty(AssessmentSession.megaUnnamedField(),sAttShortName) , "1,2");

          dataset1.addItem(new Text("~hdTpwcz8GPHA[Start Date]", true), "2,1");
          dataset1.addItem(new MegaObjectProperty(AssessmentSession.megaUnnamedField(),"~aKFDYrsyEbgG[Assessment Start Date]") , "2,2");

          dataset1.addItem(new Text("~)dTp)cz8GLIA[End Date]", true), "3,1");
          dataset1.addItem(new MegaObjectProperty(AssessmentSession.megaUnnamedField(),"~1MFDsrsyE9lG[Assessment Effective End Date]") , "3,2");
          
          // assessed Object
          MegaObject object1 = object.getCollection("~(GsYd9vKEziv[Assessed Object]").get(1);
          // These rows continue the single table: the assessed object and the context cell come
          // from object directly, since there is no bulletin node level here.
          dataset1.addItem(new Text("~SaTpDdz8GHJA[Assessed Object]", true), "4,1");
          dataset1.addItem(new MegaObjectProperty(object1.megaUnnamedField(),sAttShortName) , "4,2");
          
          // assessment context part
          MegaCollection colContext = object.getCollection("~tJsYk5vKE9ev[Assessment Context]");
          dataset1.addItem(new Text("~saTpOdz8GDKA[Assessment Context]", true), "5,1");
          
          Dataset datasetcontext = new Dataset("");
          Dimension rderContext = new Dimension("");
          Dimension cderContext = new Dimension("");
          rderContext.setSize(colContext.size());
          cderContext.setSize(1);
          datasetcontext.addDimension(rderContext);
          datasetcontext.addDimension(cderContext);
            
          for (int i=1; i<=colContext.size(); i++)
          {
            // The context list is built as in the bulletin path: row i holds the short name of the
            // i-th linked context, in one column.
            datasetcontext.addItem(new MegaObjectProperty(colContext.get(i).megaUnnamedField(),sAttShortName),i+","+"1");
          }

          
          int idatasetcontext = reportContent.addDataset(datasetcontext);
          View viewcontext = new View(idatasetcontext);
          viewcontext.addParameter("borderWidth", "0");
          viewcontext.addRenderer("~WCgdfMQqBzc1[table]");
          // As in the bulletin path, the nested context view goes into a cell ("5,2") instead of
          // being added to the report.
          dataset1.addItem(viewcontext, "5,2");
          
          // list of assessors
          MegaCollection assessmentParticipant = null;
          // The assessor lookup follows the same person, then person-assignment fallback as in the
          // bulletin path, but it starts from object instead of a node.
          assessmentParticipant = object.getCollection(Node.sMAEAssessmentParticipant);
          MegaCollection roleCollection = root.getSelection(rMCPersonRole, new Object[]
          {
            sAttShortName
          });
            
          dataset1.addItem(new Text("~SbTpidz8GLLA[Assessor]", true), "6,1");              
          
          // 1 - first look for mega persons
          MegaObject megaPerson = assessmentParticipant.get(1).getCollection(sMAEMegaPerson).get(1);
          if (!megaPerson.exists())
          {
            // 2 - second, for Mega Person Assignment
            MegaObject megaPersonAssignment = assessmentParticipant.get(1).getCollection(sMAEMegaPersonAssignment).get(1);
            megaPerson = megaPersonAssignment.getCollection(sMAEAssignedPerson).get(1);
            if (megaPerson.exists())
            {
              roleCollection.insert(megaPersonAssignment.getCollection(sMAERole));
            }
          }
        // display the person with its roles, if any
          if (roleCollection.size() > 0)
          {
            // add into array 
            Dataset dataset2 = new Dataset("");
            Dimension rowsData2 = new Dimension("");
            Dimension columnsData2 = new Dimension("");
            // This builds the same person-with-roles layout as the bulletin path: the person only
            // in row 1, and one role per row in column 2.
            rowsData2.setSize(roleCollection.size());
            columnsData2.setSize(2);
            dataset2.addDimension(rowsData2);
            dataset2.addDimension(columnsData2);
            for (int i = 1; i <= roleCollection.size(); i++)
            {
              if (i == 1)
              {
                dataset2.addItem(new MegaObjectProperty(megaPerson.megaUnnamedField(),sAttShortName),i+","+"1");
              }
              else
              {
                dataset2.addItem(new Text("", false),i+","+"1");
              }

              dataset2.addItem(new MegaObjectProperty(roleCollection.get(i).megaUnnamedField(),sAttShortName), i + "," +"2");
            }
            int iDatasetRef2 = reportContent.addDataset(dataset2);
            View view2 = new View(iDatasetRef2);
            view2.addParameter("borderWidth", "0");
            view2.addRenderer("~WCgdfMQqBzc1[table]");
            dataset1.addItem(view2, "6,2");
          }
          else
          {              
            // With no roles, row 6 shows just the person's short name.
            dataset1.addItem(new MegaObjectProperty(megaPerson.megaUnnamedField(),sAttShortName), "6,2");
          }
          
          // Here the session table is registered last, after the nested datasets, because its
          // assessor row must be filled first. In the bulletin path it is registered first.
          int iDataset1Ref = reportContent.addDataset(dataset1);
          View view1 = new View(iDataset1Ref);
          view1.addParameter("borderWidth", "0");
          view1.addRenderer("~WCgdfMQqBzc1[table]");        
          reportContent.addView( view1 );
          
          /* section separator */
          sHeaderTable = "<br/>";
          // A single line break separates the summary table from the characteristic table. This
          // path adds no image separator.
          Text sectionSeparator = new Text(sHeaderTable, false);
          sectionSeparator.isHtml(true);
          reportContent.addText(sectionSeparator);
          
          // The pairs are collected exactly as for a bulletin node, but from the Assessed Value
          // links of the context object.
          List charValList = new ArrayList();
          /* select node assesed value */
          Iterator<?> AssessedValueIt = object.getCollection("~O1Gbp3(DEDAo[Assessed Value]").iterator();
                while(AssessedValueIt.hasNext())
                {
                             MegaObject AssessedValueObj = (MegaObject)AssessedValueIt.next(); 
                             String AssessedValueObjDisplay = (String)AssessedValueObj.getProp( "~ebwhMB3iDLiH[Computed Value]", "display" );
                                 Iterator lIt4 = AssessedValueObj.getCollection("~kJsYO2FLEnUw[Assessed Characteristic]").iterator();
                                   while(lIt4.hasNext())
                                   {
                                          MegaObject myChar = (MegaObject)lIt4.next(); 
                                          charValList.add(new Char(myChar,AssessedValueObjDisplay));
                                 }
                  }
          
      // The characteristic table is built the same way as in the bulletin path: four header
      // columns, one row per pair, and column 4 filled only when a metaattribute exists.
      Dataset datasetcharact = new Dataset("");
      Dimension rderCharact = new Dimension("");
      Dimension cderCharact = new Dimension("");
      rderCharact.setSize(charValList.size());
      cderCharact.setSize(4);
      datasetcharact.addDimension(rderCharact);
      datasetcharact.addDimension(cderCharact);
          
      cderCharact.addItem( new Text("~HcTpHez8GHMA[Characteristics]", true));
      cderCharact.addItem( new Text("~fcTpQez8GDNA[Computed Value]", true));
      cderCharact.addItem( new Text("~3dTpbez8G9OA[MetaClass]", true));
      cderCharact.addItem( new Text(root.getCollection("~P20000000c10[MetaClass]").get("~O20000000Y10[MetaAttribute]").getProp(sAttShortName), false));
          
      for(int k=1; k<=charValList.size();k++)
      {
        // Row k again reads list entry k-1.
        datasetcharact.addItem( new MegaObjectProperty( ((Char)charValList.get(k-1)).getChar().megaUnnamedField(),sAttShortName), k+","+"1");

        String dispValue = ((Char)charValList.get(k-1)).getValue();
        datasetcharact.addItem(new Text(dispValue, false), k+","+"2");
        MegaCollection charClassCollection = null;
        charClassCollection = ((Char)charValList.get(k-1)).getChar().getCollection("~SGsYf0FLEbOw[Characterized MetaClass]");
        MegaObject charClassObject = charClassCollection.get(1);
        datasetcharact.addItem( new MegaObjectProperty(charClassObject.megaUnnamedField(),sAttShortName), k+","+"3");

        MegaCollection charAttrCollection = null;
        charAttrCollection = ((Char)charValList.get(k-1)).getChar().getCollection("~fJsYO0FLETMw[MetaAttribute]");
        MegaObject charAttrObject = charAttrCollection.get(1);
        if (charAttrObject.exists()) {
            datasetcharact.addItem( new MegaObjectProperty(charAttrObject.megaUnnamedField(),sAttShortName), k+","+"4");
        }
      }
          
          // As in the bulletin path, the characteristic view has no borderWidth parameter, and it
          // is the last element added to the report.
          int idataset3 = reportContent.addDataset(datasetcharact);
          View view3 = new View(idataset3);
          view3.addRenderer("~WCgdfMQqBzc1[table]");        
          reportContent.addView( view3 );

        }
      }

    }
    catch(Exception e)
    {
      // Any exception is logged here and the content built so far is still returned, which may
      // already include the header or earlier node tables. The log session is closed on every
      // path.
      logFormater.logMessage("Report generation failed:");
      logFormater.logMessage(e.toString());
      logFormater.logError(e);
    }
    finally
    {
      logFormater.closeSession();
    }
    
    return reportContent;
  }
  
  /** Class to store characteristic object **/
  public class Char
  {
    /**
     * The characteristic object is held as given, together with the display text of the computed
     * value it was collected with.
     */
    private MegaObject m_Char;
    private String     m_value;

    /** Constructor **/
    public Char(MegaObject myChar, String value)
    {
      // Both fields are set only here and have no setters, so a Char keeps the same pair after
      // construction.
      this.m_Char = myChar;
      m_value = value;
    }

    /** Get characteristic object **/
    public MegaObject getChar()
    {
      return m_Char;
    }

    /** Get value **/
    public String getValue()
    {
      return m_value;
    }

  }
  
  /** Indicates if the given object is from the specified type **/
  static boolean IsFromType(MegaObject obj, String typeId)
  {
    // The comparison is against the class object of the object's type, via sameID with the given
    // id. The result goes through the literal "true" and is then turned back into a boolean.
    String meta = obj.getType(null).getClassObject().sameID(typeId) ? "true" : "false";
    if (meta == "true")
      return true;
    else
      return false;
  }
  
  /** Indicates if the given object is from the specified class or one of its sub-classes **/
  static boolean IsSubClass(MegaObject obj, String className)
  {
    // This asks the type object, through invokeFunction with the function name "IsSubClassOf",
    // whether it derives from className. The result is cast to Boolean and unboxed, so a null
    // result would throw a NullPointerException.
    Object meta = obj.getType(null).getTypeObject().invokeFunction("IsSubClassOf", new Object[]{className});
    if ((Boolean)meta == true)                              
      return true;
    else
      return false;
  }
  
}
