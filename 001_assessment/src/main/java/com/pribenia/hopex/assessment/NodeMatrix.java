package com.pribenia.hopex.assessment;

import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.util.MegaResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Method to get node template for Value Contexts in matrix
 *
 */
public class NodeMatrix {

  public MegaRoot m_oRoot = null;
  public MegaObject m_oQuestionnaire = null;
  public MegaObject m_oQuestionnaireTemplate = null;
  public MegaObject m_oQuestionnairePresentation = null;
  public MegaResources m_mr = null;

  public List<QuestionGroup> m_lOrderedQuestionsGroups = null;
  public List<listview> m_lListview = null;
  public String m_sPresentation = ""; //Cribler (C) on the object, or on the criterion (O)
  public int m_iPageNumber = 0; //Number of the page to display
  public int m_iPageCount = 0; //Number of ValueContexts per page

  /**
   * Constructor, load questionnaire node
   * 
   * @param oQuestionnaire
   *          the questionnaire object
   * @param sPresentation
   *          the presentation used to display objects (by object or by criterion)
   * @param oQuestionnaireTemplate
   *          the questionnaire template
   * @param oQuestionnairePresentation
   *          the questionnaire presentation
   * @param iPageNumber
   *          the number of the page to display
   */
  public NodeMatrix(MegaObject oQuestionnaire, String sPresentation, MegaObject oQuestionnaireTemplate,
      MegaObject oQuestionnairePresentation, int iPageNumber) {
    m_oRoot = oQuestionnaire.getRoot();
    m_oQuestionnaire = oQuestionnaire;
    m_oQuestionnaireTemplate = oQuestionnaireTemplate;
    m_oQuestionnairePresentation = oQuestionnairePresentation;
    m_mr = m_oRoot.currentEnvironment().resources();
    m_lOrderedQuestionsGroups = new ArrayList<QuestionGroup>();
    m_lListview = new ArrayList<listview>();
    m_sPresentation = sPresentation;
    if (m_oQuestionnairePresentation != null) {
      // The pagination property must parse as an integer, or NumberFormatException is thrown.
      // Without a presentation the count stays 0 and all listviews go on one page.
      m_iPageCount = new Integer(m_oQuestionnairePresentation.getProp("~Iulc7ufeJH7R[Presentation Pagination]")).intValue();
    }
    m_iPageNumber = iPageNumber;
  }

  /**
   * Get node template
   * 
   * @return Node template
   */
  public String getTemplate() {
    String sTemplate = "";
    //Browse lines of the questionnaire
    Iterator iterator = m_oQuestionnaire.getCollection("~IesYkZS3FrhJ[Bulletin Nodes]").iterator();
    while (iterator.hasNext()) {
      MegaObject oBulletinNode = (MegaObject) iterator.next();
      MegaCollection cmoAssessedCriterion = oBulletinNode.getCollection("~(GsYd9vKEziv[Assessed Object]");
      MegaCollection cmoAssessedObject = oBulletinNode.getCollection("~tJsYk5vKE9ev[Assessment Context]");
      //Check that node is compatible with template
      if (m_oQuestionnaireTemplate != null && m_oQuestionnaireTemplate.exists()
          && Node.isNodeCompatible(
              cmoAssessedCriterion.get(1).getType(),
              m_oQuestionnaireTemplate.getCollection(Node.sMAEMetaClass),
              m_oQuestionnaireTemplate.getCollection(Node.sMAEAssessableObject),
              m_oQuestionnaireTemplate.getCollection(Node.sMAEQuery))) {
        if (m_sPresentation.equals("O")) {
          // In "O" mode listviews are keyed by the "Assessment Context" collection and each row
          // carries the "Assessed Object" collection. "C" swaps the two. Any other presentation
          // value adds no listview, so the template then has no listview sections.
          if (!alreadyExistsAsCriterion(cmoAssessedObject, cmoAssessedCriterion, oBulletinNode)) {
            //Add listview to the list
            listview oListview = new listview(cmoAssessedObject);
            //Add line to listview
            oListview.addRowObjects(new rowObjects(cmoAssessedCriterion, oBulletinNode));
            //Add current Listview to the list of Listview
            m_lListview.add(oListview);
          }
        } else if (m_sPresentation.equals("C")) {
          if (!alreadyExistsAsCriterion(cmoAssessedCriterion, cmoAssessedObject, oBulletinNode)) {
            //Add listview to the list
            listview oListview = new listview(cmoAssessedCriterion);
            //Add line to listview
            oListview.addRowObjects(new rowObjects(cmoAssessedObject, oBulletinNode));
            //Add current Listview to the list of Listview
            m_lListview.add(oListview);
          }
        }
      }

    }

    //Set QuestionGroup Objects
    //Browse all template elements
    if (m_oQuestionnaireTemplate != null && m_oQuestionnaireTemplate.exists()) {
      // Elements are read by their order attribute, and this list then drives the display order of
      // questions in every listview.
      iterator = m_oQuestionnaireTemplate.getCollection("~r)JjTOh1FzcQ[Questionnaire Element]", new Object[] { Node.sAttOrder }).iterator();
      while (iterator.hasNext()) {
        MegaObject oTemplateElement = (MegaObject) iterator.next();
        MegaObject oQuestionnaireElement = oTemplateElement.getType(null);
        //If it's a question, create a QuestionGroup object with only one question
        if (Node.IsFromType(oQuestionnaireElement, "~aWigJbxNE1QM[Question]")) {
          Question oQuestion = new Question(oQuestionnaireElement, true);
          // The false flag makes IsGroupInOrderedList compare this entry only with other
          // single-question entries.
          QuestionGroup oQuestionGroup = new QuestionGroup(oQuestionnaireElement, false);
          oQuestionGroup.addQuestion(oQuestion);
          m_lOrderedQuestionsGroups.add(oQuestionGroup);
          //If it's a questionGroup, create the QuestionGroup object with all questions from the questionGroup
        } else if (Node.IsFromType(oQuestionnaireElement, "~OZigAbxNErLM[Question Group]")) {
          QuestionGroup oQuestionGroup = new QuestionGroup(oQuestionnaireElement, true);
          Iterator iteratorQuestion = oQuestionnaireElement.getCollection(Node.sMAEQuestion, new Object[] { Node.sAttOrder }).iterator();
          while (iteratorQuestion.hasNext()) {
            MegaObject oQuestion = (MegaObject) iteratorQuestion.next();
            oQuestionGroup.addQuestion(new Question(oQuestion, true));
          }
          m_lOrderedQuestionsGroups.add(oQuestionGroup);
        }
      }

    }

    //Get selection
    MegaCollection mcSel = m_oRoot.getSelection("");

    // By default every listview is emitted.
    int i = 0, iLimit = m_lListview.size();
    //If there are several pages
    if (m_iPageCount > 0) {
      // Page numbers start at 1. With 10 per page, page 1 covers listviews 0 to 9, and page 3 of
      // 25 listviews covers 20 to 24 after clamping. A page past the end clamps the start to the
      // size, so the loop emits nothing.
      i = m_iPageCount * (m_iPageNumber - 1);
      iLimit = m_iPageCount * m_iPageNumber;
      if (iLimit > m_lListview.size()) {
        iLimit = m_lListview.size();
      }
      if (i > m_lListview.size()) {
        i = m_lListview.size();
      }
    }

    //For each listview, add map, result buttons and lisviews
    for (i = i; i < iLimit; i++) {
      // Item names keep the absolute listview index. With 10 per page, page 2 starts at
      // MapAnswers10, so names never clash between pages.
      sTemplate += "MapAnswers" + i + "=Map(~IesYkZS3FrhJ[Bulletin Nodes])" + "\n";
      //Button "display value context and assessment"
      sTemplate += "ValueContextButton" + "_" + i + "=Item(~3PGtn3UBHHSJ[Display assessed object and assessment context])," + "From("
          + "MapAnswers" + i + ")," + "Param(PushButton,Picture=~Gr2ApbpMG17D[Assessment Value Context Status - Valid])" + "\n";
      //Button "Display previous questionnaire"
      if (m_oQuestionnairePresentation != null && m_oQuestionnairePresentation.getProp(Node.sPropHistoricDisplaying).compareTo("Y") == 0) {
        sTemplate += "HistoricButton" + "_" + i + "=Item(~)dTpFfz8GHPA[Display Previous Questionnaire])," + "From(" + "MapAnswers" + i
            + ")," + "Param(PushButton,Picture=~MpkW6Iu7GzAG[previous node])" + "\n";
      }
      if (m_oQuestionnairePresentation != null && m_oQuestionnairePresentation.getProp(Node.sPropScoringDisplaying).compareTo("Y") == 0) {
        sTemplate += "ScoringButton" + "_" + i + "=Item(~caTpafz8GPQA[Display Value Context Scoring])," + "From(" + "MapAnswers" + i
            + ")," + "Param(PushButton,Picture=~CeDf7Dx8GzhO[calculator])" + "\n";
      }

      //Get value context name
      String sValueContextName = "";
      sValueContextName += "ValueContextName_" + i + "=Item(~Z20000000D60[Short Name])," + "From(" + "MapAnswers" + i + "),Size(0),HiddenOn(Always)"
          + "\n";
      sValueContextName += "ValueContextComputedName" + "_" + i + "=Item(~n2SAVeoAH1zC[Assessed Object and Context])," + "From("
          + "MapAnswers" + i + ")," + "Size(300),Param(Extra),DisabledOn(Always)" + "\n";

      //Questions of the questionnaire node template bulletin
      int i2 = 1;
      //Check if we need to display question or not
      Iterator iteratorQuetionsGroup = m_lOrderedQuestionsGroups.iterator();
      QuestionGroup oQuestionGroupFound = null;
      while (iteratorQuetionsGroup.hasNext()) {
        QuestionGroup oOrderedQuetionsGroup = (QuestionGroup) iteratorQuetionsGroup.next();
        //Get questionsGroup in the questionnaire template for the valueContext
        oQuestionGroupFound = IsGroupInOrderedList(oOrderedQuetionsGroup, m_lListview.get(i).getQuestionGroup());
        if (oQuestionGroupFound != null) {
          //If the questionsGroup object is a questionGroup
          if (oQuestionGroupFound.isQuestionGroup()) {
            //Go throw the questions of this questionGroup
            Iterator iteratorQuestion = oQuestionGroupFound.getOrderedQuestion().iterator();
            while (iteratorQuestion.hasNext()) {
              Question oQuestionFound = (Question) iteratorQuestion.next();
              // A single answer is labelled with the question text, and several answers are each
              // labelled with their own text. A question with no answers emits nothing and does
              // not advance i2.
              if (oQuestionFound.getOrderedAnswers().size() == 1) {
                MegaObject oAnswerFound = oQuestionFound.getOrderedAnswers().get(0).getAnswer();
                sValueContextName += TreatQuestion(oAnswerFound, mcSel, i, i2, oQuestionFound.getQuestionName(), false);
                i2++;
              } else {
                //If question has several ordered questions, we need to had an extra field to enter the answer
                Iterator iteratorAnswers = oQuestionFound.getOrderedAnswers().iterator();
                while (iteratorAnswers.hasNext()) {
                  Answer oAnswer2Found = (Answer) iteratorAnswers.next();
                  sValueContextName += TreatQuestion(oAnswer2Found.getAnswer(), mcSel, i, i2, oAnswer2Found.getAnswerName(), false);
                  i2++;
                }
              }
            }
          }
          //The questionsGroup object is not a questionGroup (so only one question)
          else {
            QuestionGroup oQuestionGroup = oQuestionGroupFound;
            // A non-group entry always holds exactly one question, since it is built with one
            // question and nothing adds more.
            if (oQuestionGroup.getOrderedQuestion().get(0).getOrderedAnswers().size() == 1) {
              sValueContextName += TreatQuestion(
                  (oQuestionGroup.getOrderedQuestion().get(0).getOrderedAnswers().get(0).getAnswer()),
                  mcSel,
                  i,
                  i2,
                  oQuestionGroup.getOrderedQuestion().get(0).getQuestionName(),
                  false);
              i2++;
            } else {
              List<Answer> lOrderedAnswer = oQuestionGroup.getOrderedQuestion().get(0).getOrderedAnswers();
              Iterator iteratorAnswers = lOrderedAnswer.iterator();
              while (iteratorAnswers.hasNext()) {
                Answer oAnswer2Found = (Answer) iteratorAnswers.next();
                sValueContextName += TreatQuestion(oAnswer2Found.getAnswer(), mcSel, i, i2, oAnswer2Found.getAnswerName(), false);
                i2++;
              }

            }
          }
        }
      }

      //Treate questions from condition element of the questionnaire
      List lQuestionsGroupFromControlStep = m_lListview.get(i).getQuestionGroupFromControlStep();
      // Control-step groups come after the template groups and are all rendered, with no match
      // against the template.
      iteratorQuetionsGroup = lQuestionsGroupFromControlStep.iterator();
      while (iteratorQuetionsGroup.hasNext()) {
        QuestionGroup oQuestionGroup = (QuestionGroup) iteratorQuetionsGroup.next();
        ListIterator it = oQuestionGroup.getOrderedQuestion().listIterator();
        while (it.hasNext()) {
          Question oQuestionFound = (Question) it.next();
          if (oQuestionFound.getOrderedAnswers().size() == 1) {
            MegaObject oAnswer = oQuestionFound.getOrderedAnswers().get(0).getAnswer();
            sValueContextName += TreatQuestion(oAnswer, mcSel, i, i2, oQuestionFound.getQuestionName(), false);
            i2++;
          } else {
            Iterator iteratorAnswers = oQuestionFound.getOrderedAnswers().iterator();
            while (iteratorAnswers.hasNext()) {
              Answer oAnswer2Found = (Answer) iteratorAnswers.next();
              MegaObject oAnswer = oAnswer2Found.getAnswer();
              sValueContextName += TreatQuestion(oAnswer, mcSel, i, i2, oAnswer2Found.getAnswerName(), false);
              i2++;
            }
          }
        }
      }

      //Get node listview
      String sListViewName = m_lListview.get(i).getListviewName();

      Node.BuildItem oListView = new Node.BuildItem();
      oListView.sItemName = "listview" + i;
      oListView.sItemContent = m_lListview.get(i).getFirstValueContextField();
      oListView.sFrom = "";
      oListView.sContains = "MapAnswers" + i;
      oListView.sControl = "ListView";
      oListView.sName = Node.treatParenthesis(Node.removeForbiddenChar(sListViewName));
      oListView.sTitle = "";
      // The plug-in receives the "&"-delimited value-context IDs of this listview's rows.
      oListView.sParam = "NoLineBitmap,ReOrder,,ToolBar[-C,-L,-O,+P,-U,-D,-E,-R],NoDefaultColumn,MultiSelection,PlugIn<~ROjXFTu9Hjb5[]:"
          + m_lListview.get(i).getValueContextString() + ">";
      oListView.bParameter = true;
      sValueContextName += oListView.getItem();
      sTemplate += sValueContextName;
    }

    return sTemplate;
  }

  /**
   * Construct filter expression to link node to other
   * 
   * @param cmoAnswers
   *          the collection of answers
   * @return filter expression
   */
  private String getTemplateCondition(MegaCollection cmoAnswers, int nodeIndex, int questionIndex) {
    String sTemplateCondition = "";
    String sExpression = "";
    //Build condition based on the modality of elements
    Iterator iterator = cmoAnswers.iterator();
    while (iterator.hasNext()) {
      MegaObject oAnswer = (MegaObject) iterator.next();
      // Separator
      if (sExpression.length() > 0) {
        sExpression += " or ";
      }
      sExpression += "~310000000D00[X] = " + oAnswer.megaUnnamedField();
    }
    //no cond, allowed
    if (sExpression.length() == 0) {
      // With no answers the condition is always true. With answers a and b it reads
      // "(~310000000D00[X] = a or ~310000000D00[X] = b)".
      sTemplateCondition = "AnswerCond_" + nodeIndex + "_" + questionIndex + "=ConditionFrom(MapAnswers0,True)" + "\n";
    } else {
      sTemplateCondition = "AnswerCond_" + nodeIndex + "_" + questionIndex + "=ConditionFrom(MapAnswers0, (" + sExpression + "))" + "\n";
    }
    return sTemplateCondition;

  }

  private String TreatQuestion(MegaObject oAnswer, MegaCollection mcSel, int nodeIndex, int questionIndex, String sName, boolean bCreateContextCondition) {
    String sTemplate = "";

    Node.BuildItem oItem = new Node.BuildItem();
    oItem.sItemName = "answer_" + nodeIndex + "_" + questionIndex;
    oItem.sItemContent = oAnswer.megaField();
    oItem.sFrom = "MapAnswers" + nodeIndex;
    // Each answer object enters the selection once, however many items show it.
    if (!mcSel.get(oAnswer.getID()).exists()) {
      mcSel.insert(oAnswer);
    }
    oItem.sName = sName;
    oItem.sParam = "Extra";
    //Set condition name on the item in order to enable/disable the context
    if (bCreateContextCondition) {
      // The name must match the AnswerCond_<node>_<question> name built in getTemplateCondition,
      // so that the condition drives this item.
      oItem.sDisabledOn = "AnswerCond_" + nodeIndex + "_" + questionIndex;
    }

    setSizeItem(oItem, oAnswer);

    //Check if answer is mandatory or not
    if (oAnswer.getProp(Node.sPropMandatoryElement).compareTo("Y") == 0) {
      oItem.bMandatory = true;
    }
    sTemplate += oItem.getItem();
    return sTemplate;

  }

  /**
   * 
   * @param oOrderedQuetionsGroup
   *          QuestionGroup in order to found it in another QuestionGroup
   * @param lOrderedQuetionsGroup
   *          QuestionGroup to see if oOrderedQuetionsGroup is in it
   * @return oOrderedQuetionsGroup if it is found in the list, null otherwise
   */
  private QuestionGroup IsGroupInOrderedList(QuestionGroup oOrderedQuetionsGroup, List<QuestionGroup> lOrderedQuetionsGroup) {
    QuestionGroup oQuestionGroupFound = null;
    Iterator iterator = lOrderedQuetionsGroup.iterator();
    while (iterator.hasNext()) {
      QuestionGroup oOrderedQuetionsGroupSubBulletin = (QuestionGroup) iterator.next();
      // Groups match only groups and single questions match only single questions, each by ID. A
      // group and a question sharing an ID never match.
      if (oOrderedQuetionsGroup.isQuestionGroup()) {
        if (oOrderedQuetionsGroupSubBulletin.isQuestionGroup()
            && oOrderedQuetionsGroup.getQuestionGroup().sameID(oOrderedQuetionsGroupSubBulletin.getQuestionGroup().getID())) {
          oQuestionGroupFound = oOrderedQuetionsGroup;
          break;
        }
      } else {
        if (!oOrderedQuetionsGroup.isQuestionGroup() && !oOrderedQuetionsGroupSubBulletin.isQuestionGroup()
            && oOrderedQuetionsGroup.getQuestionGroup().sameID(oOrderedQuetionsGroupSubBulletin.getQuestionGroup().getID())) {
          oQuestionGroupFound = oOrderedQuetionsGroup;
          break;
        }
      }

    }
    return oQuestionGroupFound;
  }

  /**
   * Get object ID in Base64, or null if the id is null
   * 
   * @param id
   *          the id of the object of interest
   * @return the ID in base64, or null
   */
  public String getIdAbsBase64(Object id) {
    if (id == null) {
      return null;
    }
    // A null ID gives null without calling the toolkit.
    return m_oRoot.currentEnvironment().toolkit().getString64FromID(id);
  }

  /**
   * Check if object is already in the link between questionnaire node in order to know if we need to add new listview in node template
   * 
   * @param cmoAssessedObject
   *          the objects assessed
   * @param cmoAssessedCriterion
   *          the objects criterion
   * @param oBulletinNode
   *          the bulletin node
   * @return true if object is already in the list of listview
   */
  private boolean alreadyExistsAsCriterion(MegaCollection cmoAssessedObject, MegaCollection cmoAssessedCriterion, MegaObject oBulletinNode) {
    //Search in the list of listview
    Iterator iteratorListView = m_lListview.iterator();
    while (iteratorListView.hasNext()) {
      listview oListView = (listview) iteratorListView.next();
      //If the collection of objects is the same add the line of row to the process
      if (sameCollection(cmoAssessedObject, oListView.getCriterionObjects())) {
        if (m_sPresentation.equals("O")) {
          //Check if the collection of criterion is valid for the metaclass of the object of the listview
          if (cmoAssessedCriterion.get(1).getType(null).getType(oListView.getListviewMetaclass().megaField()).exists()) {
            //Add new rowObject to listview
            oListView.addRowObjects(new rowObjects(cmoAssessedCriterion, oBulletinNode));
            // The method returns at the first listview that takes the row, so each bulletin node
            // becomes a row in exactly one listview.
            return true;
          }
        }
        //or not condition only on criterion
        else {
          //Add new rowObject to listview
          oListView.addRowObjects(new rowObjects(cmoAssessedCriterion, oBulletinNode));
          return true;
        }
      }
    }
    return false;
  }

  private boolean sameCollection(MegaCollection oCollection1, MegaCollection oCollection2) {
    boolean same = true;
    //Compare number of objects in collection
    if (oCollection1.size() != oCollection2.size()) {
      same = false;
    } else {
      //For each object of the first collection check if it exists in the second one
      Iterator iterator = oCollection1.iterator();
      while (iterator.hasNext()) {
        MegaObject oObject = (MegaObject) iterator.next();
        if (!oCollection2.get(oObject.getID()).exists()) {
          same = false;
          break;
        }
      }
    }
    return same;

  }

  /**
   * @param oItem
   * @param oAnswer
   */
  private void setSizeItem(Node.BuildItem oItem, MegaObject oAnswer) {
    //Modify size if answer in a multi value
    if (oAnswer.getProp(Node.sAnswerDataType).equals("EN") || oAnswer.getProp(Node.sAnswerDataType).equals("EV")
        || oAnswer.getProp(Node.sAnswerDataType).equals("X") || oAnswer.getProp(Node.sAnswerDataType).equals("A")
        || oAnswer.getProp(Node.sAnswerDataType).equals("O")) {

      // The listed data types get width 100, and other types keep the item's default size.
      oItem.sSize = "100";
    }
  }

  private class listview {
    // List of the criterion object for valueContexts
    private MegaCollection m_cmoCriterionObjects = null;
    private MegaObject m_oRowMetaclass = null;
    // List of rows objects
    private List<rowObjects> m_lRowObjects = new ArrayList<rowObjects>();
    //List of questions for the listview
    private List<QuestionGroup> m_lQuestionGroup = new ArrayList<QuestionGroup>();
    private List<QuestionGroup> m_lQuestionGroupFromControlStep = new ArrayList<QuestionGroup>();
    private MegaCollection m_cmoAlreadyTreatedAnswers = null;
    private MegaCollection m_cmoAlreadyTreatedQuestions = null;
    private HashMap<String, MegaCollection> m_hValueContextForControlStep = new HashMap<String, MegaCollection>();

    public List<QuestionGroup> getQuestionGroup() {
      return m_lQuestionGroup;
    }

    public List<QuestionGroup> getQuestionGroupFromControlStep() {
      return m_lQuestionGroupFromControlStep;
    }

    public HashMap<String, MegaCollection> getValueContextForControlStep() {
      return m_hValueContextForControlStep;
    }

    /**
     * Construct a string with all Value contexts id
     * 
     * @return the ids separated and surrounded by "&"
     */
    public String getValueContextString() {
      String sValueContext = "";
      ListIterator listIterator = m_lRowObjects.listIterator();
      while (listIterator.hasNext()) {
        rowObjects oRowObjects = (rowObjects) listIterator.next();
        // Rows with IDs A and B give "&A&B&", and no rows give "&", so every ID is enclosed by &
        // on both sides.
        sValueContext += "&" + oRowObjects.getValueContext().getProp(Node.sPropHexaIdAbs);
      }
      sValueContext += "&";
      return sValueContext;

    }

    /**
     * Get megafield of first valueContext in listview
     * 
     * @return the megafield of the first valueContext
     */
    public String getFirstValueContextField() {
      // Both places that create a listview add a row to it at once, so index 0 always exists here.
      rowObjects oRowObjects = m_lRowObjects.get(0);
      return oRowObjects.getValueContext().megaField();
    }

    public MegaCollection getCriterionObjects() {
      return m_cmoCriterionObjects;
    }

    public MegaObject getListviewMetaclass() {
      return m_oRowMetaclass;
    }

    public String getListviewName() {
      String sListviewName = "";
      //If the presentation is by object, return object criterion
      if (m_sPresentation.equals("O")) {
        sListviewName += m_oRowMetaclass.getProp(Node.sAttShortName);
        if (m_cmoCriterionObjects.size() != 0) {
          sListviewName += " [";
        }
        int i = 0;
        Iterator iterator = m_cmoCriterionObjects.iterator();
        while (iterator.hasNext()) {
          MegaObject oCriterion = (MegaObject) iterator.next();
          // A comma goes before every criterion but the first, giving for example "Type [A,B]".
          // With no criteria only the short name remains.
          if (i == 1) {
            sListviewName += ",";
          }
          sListviewName += oCriterion.getProp(Node.sAttShortName);
          i = 1;
        }
        if (m_cmoCriterionObjects.size() != 0) {
          sListviewName += "]";
        }
      } else {
        //Return criterion teminology
        sListviewName += m_cmoCriterionObjects.get(Integer.valueOf(1)).getProp(Node.sAttShortName);
      }
      return sListviewName;
    }

    public void addRowObjects(rowObjects oRowObjects) {

      m_lRowObjects.add(oRowObjects);
      boolean bFirst = false;
      if (m_lRowObjects.size() == 1) {
        bFirst = true;
      }
      MegaObject oAssessmentContext = oRowObjects.getValueContext();
      m_oRowMetaclass = oRowObjects.getRowMetaclass();

      // Template question groups come only from the first row's quotation rules. Later rows add
      // only control-step answers and their value contexts.
      if (bFirst) {
        m_cmoAlreadyTreatedAnswers = m_cmoCriterionObjects.getRoot().getSelection("");
        m_cmoAlreadyTreatedQuestions = m_cmoCriterionObjects.getRoot().getSelection("");
      }

      //Possible answers
      //answers are from questions from questionsGroup of the questionnaire and from "condition" element of this questionnaire
      MegaCollection cmoAnswers = null;
      // isQuotationRuleValidForTemplate calls exists() on this object, so a template without X
      // accepts every quotation rule.
      MegaObject oQuestionnaireTemplateX = m_oQuestionnaireTemplate.getCollection("~wZHPmeNdE5wH[X]").get(1);
      Iterator iteratorAssessedValues = oAssessmentContext.getCollection("~O1Gbp3(DEDAo[Assessed Value]", new Object[] { Node.sAttOrder }).iterator();
      while (iteratorAssessedValues.hasNext()) {
        MegaObject oAssessedValue = (MegaObject) iteratorAssessedValues.next();
        Iterator iteratorAssessedCharacteristic = oAssessedValue.getCollection("~kJsYO2FLEnUw[Assessed Characteristic]", new Object[] { Node.sAttOrder })
            .iterator();
        while (iteratorAssessedCharacteristic.hasNext()) {
          MegaObject oAssessedCharacteristic = (MegaObject) iteratorAssessedCharacteristic.next();
          MegaCollection cmoQuotationRules = oAssessedCharacteristic.getCollection("~1WHPGIOdEnJI[Assessment Quotation Rule]",
              new Object[] { Node.sAttOrder });
          Iterator iteratorQuotationRules = cmoQuotationRules.iterator();
          while (iteratorQuotationRules.hasNext()) {
            MegaObject oQuotationRule = (MegaObject) iteratorQuotationRules.next();
            if (isQuotationRuleValidForTemplate(oQuotationRule, oQuestionnaireTemplateX)) {
              MegaObject oAssessableObject = oAssessmentContext.getCollection("~(GsYd9vKEziv[Assessed Object]").get(1).getType(null);
              //Get questionGroup from the questionnaire Template (if first time)
              if (bFirst) {
                cmoAnswers = oQuotationRule.getCollection("~HXHP(IOdEvLI[Answer]", new Object[] { Node.sAttOrder });
                addQuetionGroup(cmoAnswers, m_cmoAlreadyTreatedAnswers, m_cmoAlreadyTreatedQuestions, m_lQuestionGroup, false);
              }
              //Get questionGroup from control step
              NodeControlStepAnswer oControlStepAnswers = new NodeControlStepAnswer();
              MegaCollection cmoControlStepAnswers = oControlStepAnswers.getAllAnswers(oQuotationRule, oAssessableObject, oAssessmentContext,
                  false);
              //Map between the collection of value context concerned by a answer and this answer
              Iterator iterator2 = cmoControlStepAnswers.iterator();
              while (iterator2.hasNext()) {
                MegaObject answer = (MegaObject) iterator2.next();
                // The key is the answer ID as a string, and each value context is added once per
                // answer.
                MegaCollection cmoValueContext = m_hValueContextForControlStep.get(answer.getID() + "");
                if (cmoValueContext == null) {
                  cmoValueContext = answer.getRoot().getSelection("");
                  m_hValueContextForControlStep.put(answer.getID() + "", cmoValueContext);
                }
                //Add current valueContext
                if (!cmoValueContext.get(oAssessmentContext.getID()).exists()) {
                  cmoValueContext.add(oAssessmentContext);
                }
              }
              addQuetionGroup(cmoControlStepAnswers, m_cmoAlreadyTreatedAnswers, m_cmoAlreadyTreatedQuestions, m_lQuestionGroupFromControlStep,
                  true);

            }
          }
        }
      }

    }

    /**
     * Check if a quotation rule is valid or not
     * 
     * @param oQuotationRule
     *          the quotationRule
     * @param oQuestionnaireTemplateX
     *          the X of the template
     * @return true if the quotation rule is valid for the template
     */
    private boolean isQuotationRuleValidForTemplate(MegaObject oQuotationRule, MegaObject oQuestionnaireTemplateX) {
      boolean bIsValidForTemplate = false;
      //There is a questionnaire
      if (oQuestionnaireTemplateX.exists()) {
        //If there is a model add validity from this model, else add always the quotation rule
        if (oQuotationRule.getCollection("~gZHPLKOdEzPI[Modele d'evaluation]").get(1).exists()) {
          bIsValidForTemplate = oQuotationRule.getCollection("~gZHPLKOdEzPI[Modele d'evaluation]").get(oQuestionnaireTemplateX.getID()).exists();
        } else {
          bIsValidForTemplate = true;
        }
      } else {
        bIsValidForTemplate = true;
      }
      return bIsValidForTemplate;
    }

    private void addQuetionGroup(
        MegaCollection cmoAnswers,
        MegaCollection aAlreadyTreatedAnswers,
        MegaCollection aAlreadyTreatedQuestions,
        List<QuestionGroup> listQuestionGroup, boolean bDisplayAnswerIfOneQuestion) {
      //Add answers which are not already been treated
      Iterator iterator = cmoAnswers.iterator();
      while (iterator.hasNext()) {
        MegaObject oAnswer = (MegaObject) iterator.next();
        // Both treated sets belong to this listview and are shared by its template list and its
        // control-step list. An answer or question taken in by one list is not added again by the
        // other, within this listview or across its rows.
        if (!aAlreadyTreatedAnswers.get(oAnswer.getID()).exists()) {
          aAlreadyTreatedAnswers.insert(oAnswer);
          MegaCollection cmoQuestions = oAnswer.getCollection("~QWigfdxNEzlM[Question]");
          Iterator iteratorQuestion = cmoQuestions.iterator();
          while (iteratorQuestion.hasNext()) {
            MegaObject oQuestion = (MegaObject) iteratorQuestion.next();
            boolean bQuestionAlreadyTreated = false;
            //Check if question has already been treated for this or another listview
            if (aAlreadyTreatedQuestions.get(oQuestion.getID()).exists()) {
              bQuestionAlreadyTreated = true;
              continue;
            }
            if (!bQuestionAlreadyTreated) {
              aAlreadyTreatedQuestions.insert(oQuestion);
              //Check if question is part of a questionGroup
              MegaCollection cmoQuestionGroup = oQuestion.getCollection("~NYigscxNEzgM[Question Group]");
              // A question is filed under its first question group. It is added to an existing
              // entry with that group's ID, or a new entry is made for it.
              if (cmoQuestionGroup.size() != 0) {
                //Check if questionGroup exists in questionGroup list, so add question to the list
                boolean bQuestionGroupFound = false;
                Iterator iterator2 = listQuestionGroup.iterator();
                while (iterator2.hasNext()) {
                  QuestionGroup oQuestionGroup = (QuestionGroup) iterator2.next();
                  if (oQuestionGroup.isQuestionGroup() && oQuestionGroup.getQuestionGroup().sameID(cmoQuestionGroup.get(1).getID())) {
                    bQuestionGroupFound = true;
                    oQuestionGroup.addQuestion(new Question(oQuestion, bDisplayAnswerIfOneQuestion));
                    break;
                  }
                }
                //if not create a new one
                if (!bQuestionGroupFound) {
                  QuestionGroup oQuestionGroup = new QuestionGroup(cmoQuestionGroup.get(1), true);
                  oQuestionGroup.addQuestion(new Question(oQuestion, bDisplayAnswerIfOneQuestion));
                  listQuestionGroup.add(oQuestionGroup);
                }
              } else {
                //Else create questionGroup without question
                QuestionGroup oQuestionGroup = new QuestionGroup(oQuestion, false);
                oQuestionGroup.addQuestion(new Question(oQuestion, bDisplayAnswerIfOneQuestion));
                listQuestionGroup.add(oQuestionGroup);
              }
            }

          }
        }
      }
    }

    /**
     * Constructor
     * 
     * @param cmoCriterionObjects
     */
    public listview(MegaCollection cmoCriterionObjects) {
      m_cmoCriterionObjects = cmoCriterionObjects;
    }
  }

  /**
   * Private class to manage the line objects (object and criterion) of a listview
   * 
   */
  private class rowObjects {
    private MegaObject m_oValueContext = null;
    private MegaObject m_oRowMetaclass = null;
    private String m_sRowName = "";

    public MegaObject getValueContext() {
      return m_oValueContext;
    }

    public MegaObject getRowMetaclass() {
      return m_oRowMetaclass;
    }

    public String getRowName() {
      return m_sRowName;
    }

    public rowObjects(MegaCollection cmoAssessedObject, MegaObject oAssessmentContext) {
      m_oValueContext = oAssessmentContext;
      if (m_sPresentation.equals("O")) {
        // The row metaclass is set only in "O" mode and stays null for "C". getListviewMetaclass
        // is read only on "O" paths.
        m_oRowMetaclass = oAssessmentContext.getRoot().getCollection("~P20000000c10[MetaClass]").get(cmoAssessedObject.get(1).getType(null).getClassID());
      }
    }
  }

  private class QuestionGroup {
    private MegaObject m_oQuestionGroup = null;
    private boolean m_bIsQuestionGroup = true;
    private List<Question> m_lOrderedQuestions = new ArrayList<Question>();

    public MegaObject getQuestionGroup() {
      return m_oQuestionGroup;
    }

    public boolean isQuestionGroup() {
      return m_bIsQuestionGroup;
    }

    public void addQuestion(Question oQuestion) {
      m_lOrderedQuestions.add(oQuestion);
    }

    public List<Question> getOrderedQuestion() {
      return m_lOrderedQuestions;
    }

    public QuestionGroup(MegaObject oQuestionGroup, boolean bIsQuestionGroup) {
      m_oQuestionGroup = oQuestionGroup;
      m_bIsQuestionGroup = bIsQuestionGroup;
    }
  }

  private class Question {
    private MegaObject m_oQuestion = null;
    private String m_sName = "";
    private List<Answer> m_lOrderedAnswers = new ArrayList<Answer>();

    public MegaObject getQuestion() {
      return m_oQuestion;
    }

    public String getQuestionName() {
      return m_sName;
    }

    public List<Answer> getOrderedAnswers() {
      return m_lOrderedAnswers;
    }

    public Question(MegaObject oQuestion, boolean bAnswerFromQuestion) {
      m_oQuestion = oQuestion;
      if (bAnswerFromQuestion) {
        Iterator iteratorAnswer = oQuestion.getCollection("~SWigfdxNE1mM[Answer]", new Object[] { Node.sAttOrder }).iterator();
        while (iteratorAnswer.hasNext()) {
          MegaObject oAnswer = (MegaObject) iteratorAnswer.next();
          m_lOrderedAnswers.add(new Answer(oAnswer));
        }
        // When the flag is false, the answer list stays empty and the name stays "".
        m_sName = Node.treatParenthesis(Node.removeForbiddenChar((String) oQuestion.getProp(Node.sPropQuestionnaireElementText, "display")));

      }
    }
  }

  private class Answer {
    public MegaObject getAnswer() {
      return m_oAnswer;
    }

    public String getAnswerName() {
      return m_sName;
    }

    private MegaObject m_oAnswer = null;
    private String m_sName = "";

    public Answer(MegaObject oAnswer) {
      m_oAnswer = oAnswer;
      m_sName = Node.treatParenthesis(Node.removeForbiddenChar((String) oAnswer.getProp(Node.sPropQuestionnaireElementText, "display")));
    }
  }

}
