/*
 * Builds the questionnaire script text for one presentation tool object and, recursively, for
 * every sub-presentation tool linked to it. Each constructor reads the tool's localization and
 * presentation type, then bumps a counter in the shared QuestionnaireContext and keeps the result
 * as this instance's number. getTemplate picks a generator by type. Most generators write
 * Condition, Group and Map lines, then fill a template by replacing the <MEGA:...> tags. Children
 * are created with this instance as parent, so they inherit the node id, object scanner, empty
 * object and trace from up the chain, and the trace builds up at the root instance. Derived names
 * are cached on first use, so addInformation must run before they are first computed.
 */
package com.pribenia.hopex.assessment;

import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;

import java.util.Iterator;

public class PresentationTool implements IPresentationToolContext {
	/**
	 * Every template macro must define a function with this name; getTemplateFromMacro calls it
	 * with the tool, the parent element and this instance.
	 */
	private static final String FunctionCalledForGetTemplate = "GetTemplate";

	/**
	 * Read with the "Display" format as the label text; when that comes back empty, every
	 * generator falls back to MA_ShortName.
	 */
	private static String sPropQuestionnaireElementText = "~qXigM6yNEnfO[Question]";

	/**
	 * Holds the type code read in the constructor and compared in getTemplate against the
	 * MAV_PresentationType codes below.
	 */
	private static final String MA_PresentationType = "~KEHoWDUfIDs6[X]";

	/**
	 * Type codes are matched exactly by StringEquals, so case and whitespace matter; a code that
	 * matches none yields no script of its own, though children are still processed.
	 */
	private static final String MAV_PresentationTypeMacro = "M";

	private static final String MAV_PresentationTypeText = "T";

	private static final String MAV_PresentationTypePicture = "P";

	/**
	 * Handled through getTemplateFromMacro like the macro type, but getMacroTemplate loads a fixed
	 * macro for it instead of a linked one.
	 */
	private static final String MAV_PresentationTypeExternalPicture = "EP";

	private static final String MAV_PresentationTypeWorkflow = "W";

	private static final String MAV_PresentationTypeSubPage = "SP";

	private static final String MAV_PresentationTypeExternalDiagram = "D"; // External Diagram : Subpage

	private static final String MAV_PresentationTypeInternalDiagram = "ID"; // Internal Diagram : Subpage

	// Localization property
	public static final String MA_Localization = "~kFHowLUfIvf7[X]";

	public static final String MAV_LocalizationTop = "T";

	public static final String MAV_LocalizationBottom = "B";

	public static final String MAV_LocalizationMiddle = "M";

	// Macro to generate the presentation tool script
	private static final String MAE_Macro = "~qCHovAUfIng6[X]";

	// Picture
	private static final String MAE_Picture = "~vBwTyQyoEHHC[X]";

	// Property page
	private static final String MAE_PropertyPage = "~YJWpdAjpIvII[X]";

	/**
	 * Fallback label source when the display text is empty, and the name used in the missing-macro
	 * trace.
	 */
	private static final String MA_ShortName = "~Z20000000D60[X]";

	// Attribute id of the object scanner information
	public static final String MA_ObjectScanner = "~aWigJbxNE1QM[X]";

	// Sub presentation tools of the presentation tool
	public static final String MAE_PresentationTool = "~qDHolHUfI5J7[X]";

	/**
	 * Fixed macros that getMacroTemplate loads from the current environment, keyed by presentation
	 * type.
	 */
	private static final String MA_MacroPresentationTypeText = "~fWzb(xPkInyH[X]";

	private static final String MA_MacroPresentationTypePicture = "~fXzbKyPkIL)H[X]";

	private static final String MA_MacroExternalPictureMacro = "~YwWjFkhkJD2P[X]";

	// Tags
	public static final String KEY_ItemName = "<MEGA:ItemName>";

	public static final String KEY_From = "<MEGA:From>";

	public static final String KEY_Group = "<MEGA:Group>";

	public static final String KEY_Condition = "<MEGA:Condition>";

	public static final String KEY_Identifier = "<MEGA:Identifier>";

	public static final String KEY_Transition = "<MEGA:Transition>";
	
	public static final String KEY_Picture = "<MEGA:Picture>";

	/**
	 * Taken from the presentation tool in the constructor; the environment, macros and the empty
	 * object are all reached through it.
	 */
	MegaRoot m_mgRoot = null;

	/**
	 * Shared by the whole chain: it supplies the counter, the text, picture and workflow
	 * templates, and the preview and workflow flags.
	 */
	QuestionnaireContext m_jvobjContext = null;

	/**
	 * Cached macro; it stays null when no macro is found, so the lookup runs again on the next
	 * call.
	 */
	Object m_oMacroTemplate = null;

	/**
	 * Filled lazily: a child takes its parent's, and the root asks the repository for it.
	 */
	MegaObject m_mgobjEmpty = null;

	/**
	 * Only the root instance's value is ever read or written, because getTrace and setTrace
	 * forward up the parent chain.
	 */
	String m_sTrace = "";

	String m_sPresentationToolMap = "";

	/**
	 * Cleared when addInformation supplies a non-empty group; the generators then leave out their
	 * own Group line and use the supplied name.
	 */
	boolean m_bPresentationGeneration = true;
	
	/**
	 * null means not yet looked up; "" means no picture is linked.
	 */
	String m_sPictureId = null;
	
	/**
	 * null means not yet looked up; "" means no property page is linked.
	 */
	String m_sPropertyPageId = null;

	String m_sQueryId = null;
	
	// Current presenetation tool MEGA object
	MegaObject m_mgobjPresentationTool = null;

	//defined in {@link PresentationTool#getPresentationToolCondition()} if exists 
	MegaObject m_mgobjPresentationToolCondition = null;
	
	/**
	 * Set only by the first constructor; whether it is null decides how getPresentationToolGroup
	 * builds its suffix.
	 */
	MegaObject m_mgobjQuestionnaireElementParent = null;

	/**
	 * Set only by the second constructor; null marks the top of the chain for trace, node id and
	 * empty-object lookups.
	 */
	PresentationTool m_jvobjQuestionnaireElementParent = null;

	// Localisation
	String m_sLocalization = "";

	String m_sPresentationType = "";

	// Number of current presenetation tool
	int m_iPresentationToolNumber = 0;

	//==========================================================================================================================
	//BEGIN - Inherited information from parents
	//==========================================================================================================================

	//set by {@link PresentationTool#addInformation(String, Object)}, otherwise taken from the parent presentation tool
	String m_sNodeIdAbs = null;

	//set by {@link PresentationTool#addInformation(String, Object)}, otherwise taken from the parent presentation tool
	String m_sObjectScanner = null;

	//computed on first use
	String m_sPresentationToolFrom = "";

	//set by {@link PresentationTool#addInformation(String, Object)}, otherwise computed on first use
	String m_sPresentationToolGroup = "";
	
	//computed on first use
	String m_sPresentationToolCondition = "";

	//==========================================================================================================================
	//END - Inherited information from parents
	//==========================================================================================================================

	public PresentationTool(QuestionnaireContext iContextQuestionnaireScript,
			MegaObject mgobjPresentationTool, MegaObject mgobjQuestionnaireElementParent) {
		// Used for a tool placed directly under a questionnaire element: there is no Java parent,
		// so inherited values come only from addInformation.
		m_jvobjContext = iContextQuestionnaireScript;
		m_mgobjPresentationTool = mgobjPresentationTool;
		m_mgobjQuestionnaireElementParent = mgobjQuestionnaireElementParent;

		m_mgRoot = mgobjPresentationTool.getRoot();

		m_sLocalization = mgobjPresentationTool.getProp("~kFHowLUfIvf7[X]");
		m_sPresentationType = mgobjPresentationTool.getProp(MA_PresentationType);

		// Incrementing before reading gives each new instance, child or root, its own number from
		// the shared counter.
		m_jvobjContext.addPresentationToolCount();
		m_iPresentationToolNumber = m_jvobjContext.getPresentationToolCount();
	}

	public PresentationTool(QuestionnaireContext iContextQuestionnaireScript,
			MegaObject mgobjPresentationTool, PresentationTool jvobjQuestionnaireElementParent) {
		// Used by getTemplate for sub-tools; the MEGA parent element stays null, so the group
		// suffix comes from the object scanner.
		m_jvobjContext = iContextQuestionnaireScript;
		m_mgobjPresentationTool = mgobjPresentationTool;
		m_jvobjQuestionnaireElementParent = jvobjQuestionnaireElementParent;

		m_mgRoot = mgobjPresentationTool.getRoot();

		m_sLocalization = mgobjPresentationTool.getProp("~kFHowLUfIvf7[X]");
		m_sPresentationType = mgobjPresentationTool.getProp(MA_PresentationType);

		m_jvobjContext.addPresentationToolCount();
		m_iPresentationToolNumber = m_jvobjContext.getPresentationToolCount();
	}

	// ========================================================================
	// Accessor
	// ========================================================================

	public MegaObject getPresentationTool() {

		// Falls back first to the parent's tool, then to the empty object, so callers can always
		// call methods on the result.
		if (m_mgobjPresentationTool == null) {
			if (m_jvobjQuestionnaireElementParent != null) {
				m_mgobjPresentationTool = m_jvobjQuestionnaireElementParent.getPresentationTool();
			} else {
				m_mgobjPresentationTool = this.getMegaEmptyObject();
			}
		}
		return m_mgobjPresentationTool;
	}

	private MegaObject getQuestionnaireElementParent() {

		// Returns the empty object rather than null so callers can call exists() or getProp on it
		// without a null check.
		if (m_mgobjQuestionnaireElementParent == null) {
				return this.getMegaEmptyObject();
		}
		return m_mgobjQuestionnaireElementParent;	}

	public String getLocalization(){
		return m_sLocalization;
	}

	private String getObjectScanner(){
		// Reads the parent's field, not its getter, so a value the parent never resolved from its
		// own parent stays null here.
		if(m_sObjectScanner == null && m_jvobjQuestionnaireElementParent!=null ) {
			m_sObjectScanner = m_jvobjQuestionnaireElementParent.m_sObjectScanner;
		}
		return m_sObjectScanner;
	}

	private String getPresentationToolFrom(){
		// Cached after the first call; for example, node id "N1" and number 4 give "Map" + "N1" +
		// "_" + 4 = "MapN1_4", and an empty node id gives "Map_4".
		if(m_sPresentationToolFrom.length()==0){
			m_sPresentationToolFrom ="Map"+getNodeIdAbs()+"_"+m_iPresentationToolNumber;
		}
		return m_sPresentationToolFrom;
	}

	private String getPresentationToolGroup() {
		// An empty value, including one reset through addInformation, triggers a rebuild; for
		// example, node id "N1" and scanner "S" give "GroupN1_S".
		if(m_sPresentationToolGroup.length()==0){
			String sTagItemName ="";
			if(m_mgobjQuestionnaireElementParent==null){
				sTagItemName=getObjectScanner();
			}else{
				sTagItemName=Node.getIdAbsWithoutParentheses(this.getPresentationTool());
			}
			m_sPresentationToolGroup="Group"+getNodeIdAbs()+"_"+sTagItemName;
		}
		return m_sPresentationToolGroup;
	}

	private String getPresentationToolCondition() {

		// "Never" is both the default and the marker for no condition; after the first call the
		// value is cached, so the display-test collection is read only once.
		if(m_sPresentationToolCondition.length()==0){
			m_sPresentationToolCondition = "Never";
			MegaCollection mgcolDiplayTest = this.getPresentationTool().getCollection(Node.sMAEDisplayTest);
			// Stores the first display test so the generators can write its field into the
			// ApplyTest line; it is set only by this call.
			m_mgobjPresentationToolCondition = mgcolDiplayTest.get(1);
			if(m_mgobjPresentationToolCondition.exists()){
				// For example, node id "N1" and number 4 give "CondN1_4".
				m_sPresentationToolCondition="Cond"+getNodeIdAbs()+"_"+m_iPresentationToolNumber;				
			}
		}
		return m_sPresentationToolCondition;
	}

	private boolean isPresentationToolCondition() {	
		// Also runs the lazy lookup, so m_sPresentationToolCondition and
		// m_mgobjPresentationToolCondition are filled before any generator reads them.
		return !(StringEquals(this.getPresentationToolCondition(), "Never"));
	}

	private String getPictureId() {
		if(m_sPictureId==null) {
			// Set to "" before the lookup so a missing picture is remembered and not looked up
			// again.
			m_sPictureId ="";
			MegaObject mgobjPicture = this.getPresentationTool().getCollection(MAE_Picture).get(1);
			if(mgobjPicture.exists()) {
				m_sPictureId = mgobjPicture.megaField();
			}
		}
		return m_sPictureId;
	}

	private String getPropertyPageId() {
		if(m_sPropertyPageId==null) {
			m_sPropertyPageId ="";
			MegaObject mgobjPropertyPage = this.getPresentationTool().getCollection(MAE_PropertyPage).get(1);
			if(mgobjPropertyPage.exists()) {
				m_sPropertyPageId = mgobjPropertyPage.megaField();
			}
		}
		return m_sPropertyPageId;
	}

	public String getPresentationType() {
		return m_sPresentationType;
	}

	private String getNodeIdAbs(){
		// Walks up the Java parent chain; a root with no value from addInformation settles on "".
		// The result is cached, so a later addInformation replaces it, but names already built
		// keep the old id.
		if (m_sNodeIdAbs == null ){
			if (m_jvobjQuestionnaireElementParent != null){
				m_sNodeIdAbs = m_jvobjQuestionnaireElementParent.getNodeIdAbs();
			}else{
				m_sNodeIdAbs = "";
			}
		}
		return m_sNodeIdAbs;
	}

	// Return an empty MegaObject wich can be use for a MegaCollection , a
	// MegaQuery , a Mega.get(id) , 'null' return might generate MegaExceptions
	private MegaObject getMegaEmptyObject() {
		// Each instance caches the parent's object, so the whole chain shares the one the root
		// fetched.
		if (m_mgobjEmpty == null) {
			if (m_jvobjQuestionnaireElementParent != null) {
				m_mgobjEmpty = m_jvobjQuestionnaireElementParent.getMegaEmptyObject();
			} else {
				m_mgobjEmpty = this.getRoot().getObjectFromID("");
			}
		}
		return m_mgobjEmpty;
	}

	private String getTrace() {
		// Delegates upward, so every instance in a chain sees the single trace held by the root.
		if (m_jvobjQuestionnaireElementParent != null) {
			return m_jvobjQuestionnaireElementParent.getTrace();
		} else {
			return m_sTrace;
		}
	}

	/**
	 * Entries are separated by a blank line and written to the trace at the top of the parent
	 * chain. The first entry gets no leading separator.
	 */
	private void addTrace(String sTrace) {
		// For example, a trace of "A" plus a new entry "B" gives "A\n\nB".
		String sNewTrace = "";
		String sActualTrace = "";
		if (m_jvobjQuestionnaireElementParent != null) {
			sActualTrace = m_jvobjQuestionnaireElementParent.getTrace();
		} else {
			sActualTrace = getTrace();
		}
		if (sActualTrace.length() > 0) {
			sActualTrace = sActualTrace.concat("\n\n");
		}
		sNewTrace = sTrace;
		setTrace(sActualTrace.concat(sNewTrace));
	}

	/**
	 * Writes to the field of the instance at the top of the parent chain.
	 */
	private void setTrace(String sTrace) {
		if (m_jvobjQuestionnaireElementParent != null) {
			m_jvobjQuestionnaireElementParent.setTrace(sTrace);
		} else {
			m_sTrace = sTrace;
		}
	}

	private Object getMacroTemplate() {

		// ==========================================================================
		// Returns the macro wich generates the template for the current
		// presentation tool
		// If there is no macro implementation for this presentation tool,
		// null is returned
		// The macro should define a function named GetTemplate with these
		// parameters in order in an Object Array
		// (Object ,Object , Object) : Presentation Tool to analyze, the
		// parent element, the current PresentationTool Instance.
		// Note : most of the time the parent element is already analyzed and
		// not useful, so it's better to work on the current presentation tool.
		// ==========================================================================

		if (m_oMacroTemplate == null) {

			// Standard presentation types
			if (StringEquals(getPresentationType(), MAV_PresentationTypeText)) {
				m_oMacroTemplate = this.getRoot().currentEnvironment().getMacro(MA_MacroPresentationTypeText);
			} else if (StringEquals(getPresentationType(),
					MAV_PresentationTypePicture)) {
				m_oMacroTemplate = this.getRoot().currentEnvironment().getMacro(MA_MacroPresentationTypePicture);
			} else if (StringEquals(getPresentationType(),
					MAV_PresentationTypeExternalPicture)) {
				m_oMacroTemplate = this.getRoot().currentEnvironment()
						.getMacro(MA_MacroExternalPictureMacro);
			} else {
				MegaCollection mgColMacro = this.getPresentationTool().getCollection(MAE_Macro);
				MegaObject mgobjMacro = mgColMacro.get(1);
				// If no macro is linked, m_oMacroTemplate stays null and getTemplateFromMacro
				// records a trace entry and adds no macro output.
				if (mgobjMacro.exists()) {
					m_oMacroTemplate = this.getRoot().currentEnvironment()
							.getMacro(mgobjMacro.megaField());
				}
			}
		}

		return m_oMacroTemplate;
	}

	private String getPresentationToolMap() {
		if (m_sPresentationToolMap.length() == 0) {
			// Fixed map id, used in every From line that this class writes.
			m_sPresentationToolMap = "~iHRF9xpfI9M6[FromNodeToPresentationTool]";
		}
		return m_sPresentationToolMap;
	}

	// Close a template properly
	private String closeTemplate(String sTemplate) {
		String sRetour = "";
		// An empty template stays empty, so a tool that produces nothing adds no blank line when
		// getTemplate joins the scripts.
		if (sTemplate.length() > 0) {
			sRetour = sTemplate.concat("\n");
		}
		return sRetour;
	}

	private String getTemplateFromMacro() {

		// Writes the condition, group and map lines, then appends the macro's output. If any step
		// throws, the exception text goes to the trace and the lines built so far are returned
		// without the closing newline.
		String sScript = "";

		try {
			// Name
			String sName = (String) getPresentationTool().getProp(sPropQuestionnaireElementText, "Display");
			if (sName.equals("")) {
				sName = getPresentationTool().getProp(MA_ShortName);
			}

			// Bold span label; Node.removeForbiddenChar cleans the name before it goes inside
			// Name(...).
			String sLabel = "<span><b>" + Node.removeForbiddenChar(sName)+"</b>"+ "</span>";

			//Check if have a condition
			if(isPresentationToolCondition()) {
				// Written first so the condition name is defined before any later line in the same
				// template uses it.
				sScript += getPresentationToolCondition()+"=Condition(ApplyTest("+this.m_mgobjPresentationToolCondition.megaField()+"))"+"\n";
			}
			
			// Tags
			if (m_bPresentationGeneration) {
				// Skipped when addInformation supplied a group, since that group is then defined
				// somewhere else.
				sScript += getPresentationToolGroup()+"=Group(Hidden),Name("+sLabel+")"+"\n";
			}
			sScript += getPresentationToolFrom()+"=Map("+getPresentationToolMap()+"),Child("+this.getPresentationTool().megaUnnamedField()+")"+"\n";

			Object oMacroTemplate = getMacroTemplate();
			if (oMacroTemplate == null) {
				addTrace("The macro implementation for presentation tool "+ this.getPresentationTool().getProp(MA_ShortName)+ " is not defined.");
			} else {
				// The macro's return value is cast to String; anything else throws a
				// ClassCastException, which the catch block records in the trace.
				sScript += (String) ((MegaCOMObject)oMacroTemplate).invokeFunction(
									FunctionCalledForGetTemplate,
									new Object[] {getPresentationTool(),
												  getQuestionnaireElementParent(),
												  this});
			}

			sScript = closeTemplate(sScript);

		} catch (Exception e) {
			addTrace(e.toString());
		}

		return sScript;
	}

	private String getTemplateFromText() {

		// Name
		String sName = (String) getPresentationTool().getProp(sPropQuestionnaireElementText, "Display");
		if (sName.equals("")) {
			sName = getPresentationTool().getProp(MA_ShortName);
		}

		MegaObject mgobjQuestionnaireElementParent = getQuestionnaireElementParent();
		String sParentIdAbs = "";
		if (mgobjQuestionnaireElementParent.exists()) {
			// If there is no MEGA parent element, sixteen zeros stand in for its hex id, so the
			// item name keeps the same shape.
			sParentIdAbs = mgobjQuestionnaireElementParent.getProp("~H20000000550[_HexaIdAbs]");
		}else {
			sParentIdAbs = "0000000000000000";
		}
		String sLabel = "<span><b>" + Node.removeForbiddenChar(sName)+"</b>"+ "</span>";
		String sItemName = "";
		String sScript = "";

		//Check if the condition exists 
		if(isPresentationToolCondition()) {
			sScript += getPresentationToolCondition()+"=Condition(ApplyTest("+this.m_mgobjPresentationToolCondition.megaField()+"))"+"\n";
		}
		
		// For example, node id "N1", parent hex id "00A1" and number 2 give "N100A1_2".
		sItemName = getNodeIdAbs() + sParentIdAbs + "_" + m_iPresentationToolNumber;

		// Tags
		if (m_bPresentationGeneration) {
			sScript += getPresentationToolGroup()+"=Group(Hidden),Name("+sLabel+")"+"\n";
		}
		sScript += getPresentationToolFrom() + "=Map("+getPresentationToolMap()+"),Child(" + this.getPresentationTool().megaUnnamedField() + ")"+"\n";

		// Replace in the next instruction patern strings that starts
		// with "<MEGA:" by the right value
		sScript += PresentationTool.Replace(PresentationTool.Replace(PresentationTool.Replace(PresentationTool.Replace(m_jvobjContext.getTemplateForPresentationTypeText(), KEY_ItemName, sItemName), KEY_From, getPresentationToolFrom()),KEY_Group, getPresentationToolGroup()),KEY_Condition, getPresentationToolCondition());

		sScript = closeTemplate(sScript);

		return sScript;
	}

	private String getTemplateFromPicture() {

		// Name
		String sName = (String) getPresentationTool().getProp(sPropQuestionnaireElementText, "Display");
		if (sName.equals("")) {
			sName = getPresentationTool().getProp(MA_ShortName);
		}
		String sLabel = "<span><b>" + Node.removeForbiddenChar(sName)+"</b>"+"</span>";
		String sScript="";
		
		//Check if a condition exists
		if(isPresentationToolCondition()) {
			sScript = getPresentationToolCondition()+"=Condition(ApplyTest("+this.m_mgobjPresentationToolCondition.megaField()+"))"+"\n";						
		}
		
		String sItemName = "";
		// Unlike the text generator there is no zero fallback here: with no parent element the hex
		// id is read from the empty object.
		sItemName = getNodeIdAbs() + getQuestionnaireElementParent().getProp("~H20000000550[_HexaIdAbs]") + "_"+ m_iPresentationToolNumber;

		// Tags
		if (m_bPresentationGeneration) {
			sScript += getPresentationToolGroup()+"=Group(Hidden),Name("+sLabel+")"+"\n";
		}
		sScript += getPresentationToolFrom()+"=Map("+getPresentationToolMap()+"),Child("+this.getPresentationTool().megaUnnamedField()+")"+"\n";
			
		// Replace in the next instruction patern strings that starts with "<MEGA:" by the right value

		sScript += PresentationTool.Replace(PresentationTool.Replace(PresentationTool.Replace(PresentationTool.Replace(PresentationTool.Replace(m_jvobjContext.getTemplateForPresentationTypePicture(), KEY_ItemName,sItemName),KEY_Identifier,getPictureId()),KEY_From,getPresentationToolFrom()),KEY_Group,getPresentationToolGroup()),KEY_Condition,getPresentationToolCondition());
		
		sScript = closeTemplate(sScript);
		return sScript;
	}

	private String getTemplateFromSubPage(){

		// Name
		String sName = (String) getPresentationTool().getProp(sPropQuestionnaireElementText, "Display");
		if (sName.equals("")) {
			sName= getPresentationTool().getProp(MA_ShortName);
		}
		String sLabel = "<span><b>" + Node.removeForbiddenChar(sName)+"</b>"+ "</span>";
		String sScript ="";
		
		//Check if a condition exists
		if(isPresentationToolCondition()) {
			sScript += getPresentationToolCondition()+"=Condition(ApplyTest("+this.m_mgobjPresentationToolCondition.megaField()+"))"+"\n";
		}
		// For example, node id "N1" and number 3 give "SubPageN1_3"; no Map line is written for
		// this type.
		String sItemName ="SubPage"+getNodeIdAbs()+"_"+m_iPresentationToolNumber;
		
		// Tags
		if (m_bPresentationGeneration) {
			// Uses VisibleBar where the other generators use Hidden, so this group shows a bar.
			sScript += getPresentationToolGroup()+"=Group(VisibleBar),Name("+sLabel+")"+"\n";
		}
		
		//Replace in the next instruction patern strings that starts with "<MEGA:" by the right value

		sScript += PresentationTool.Replace(PresentationTool.Replace(PresentationTool.Replace(PresentationTool.Replace("<MEGA:ItemName>=Item(<MEGA:Identifier>),In(<MEGA:Group>),Control(SubPage),HiddenOn(<MEGA:Condition>)", KEY_ItemName, sItemName), KEY_Identifier, getPropertyPageId()),KEY_Group, getPresentationToolGroup()),KEY_Condition, getPresentationToolCondition());

		sScript = closeTemplate(sScript);

		return sScript;

	}

	private String getTemplateFromInternalDiagram(){
		String sScript = "";

		// In preview, only a HelpComment item carrying a warning is written. It refers to the
		// group but does not define it and has no condition; sName and sLabel are not used in this
		// branch.
		if(m_jvobjContext.isPreview()){

			// Name
			String sName = (String) getPresentationTool().getProp(sPropQuestionnaireElementText, "Display");
			if (sName.equals("")) {
				sName = getPresentationTool().getProp(MA_ShortName);
			}

			String sLabel = "<span><b>" + Node.removeForbiddenChar(sName) + "</b>"+  "</span>";

			
			String sItemName = getNodeIdAbs()+getQuestionnaireElementParent().getProp("~H20000000550[_HexaIdAbs]")+"_"+m_iPresentationToolNumber;

			sScript+= "Preview"+sItemName+"=Item("+"~duchLyATJDHR[Preview Warning Presentation Tool Internal Diagram]"+"),In("+getPresentationToolGroup()+"),Control(HelpComment),Param(Info,Border)"+"\n";
			return sScript;

		}else{
			// Setting the id directly skips the property-page link lookup, because
			// getPropertyPageId only reads the link while the field is null; the sub page
			// generator then embeds this page.
			m_sPropertyPageId = "~Kw7LDNLrInIJ[Presentation Tool - Internal Diagrams]";
			sScript = getTemplateFromSubPage();
		}
		return sScript;
	}

	private String getTemplateFromExternalDiagram(){

		String sScript ="";
		
		if(m_jvobjContext.isPreview()){
			// Name
			String sName = (String) getPresentationTool().getProp(sPropQuestionnaireElementText, "Display");
			if (sName.equals("")) {
				sName = getPresentationTool().getProp(MA_ShortName);
			}

			String sLabel = "<span><b>" + Node.removeForbiddenChar(sName) + "</b>"+  "</span>";

			String sItemName = getNodeIdAbs()+getQuestionnaireElementParent().getProp("~H20000000550[_HexaIdAbs]")+"_"+m_iPresentationToolNumber;

			sScript+= "Preview"+sItemName+"=Item("+"~WvchVyATJ9KR[Preview Warning Presentation Tool External Diagram]"+"),In("+getPresentationToolGroup()+"),Control(HelpComment),Param(Info,Border)"+"\n";

		}else{
			// Same path as the internal diagram: a fixed property page, then the sub page script.
			m_sPropertyPageId = "~JykfE9ypIXHD[Presentation Tool - External Diagrams]";
			sScript = getTemplateFromSubPage();
		}
		return sScript;
	}

	private String getTemplateFromWorkflow() {
		String sScript="";

		// When the context turns workflow display off, the result is "", so closeTemplate adds
		// nothing and getTemplate appends only the children.
		if (m_jvobjContext.isDisplayWorkflowFunctionnality()){

			// Name
			String sName = (String) getPresentationTool().getProp(sPropQuestionnaireElementText, "Display");
			if (sName.equals("")) {
				sName = getPresentationTool().getProp(MA_ShortName);
			}

			String sLabel = "<span><b>" + Node.removeForbiddenChar(sName)+"</b>"+ "</span>";

			//Check if a condition exists
			if(isPresentationToolCondition()) {
				sScript += getPresentationToolCondition()+"=Condition(ApplyTest("+this.m_mgobjPresentationToolCondition.megaField()+"))"+"\n";						
			}
	
			
			// Replace in the next instruction patern strings that starts
			// with "<MEGA:" by the right value
			String sItemName= "PresentationToolHandler"+getNodeIdAbs()+"_"+m_iPresentationToolNumber;

			// Tags
			if (m_bPresentationGeneration) {
				sScript += getPresentationToolGroup()+"=Group(Hidden),Name("+sLabel+")"+"\n";
			}
			
			sScript += getPresentationToolFrom()+"=Map("+getPresentationToolMap()+"),Child("+ this.getPresentationTool().megaUnnamedField()+")"+"\n";
			sScript += PresentationTool.Replace(PresentationTool.Replace(PresentationTool.Replace(PresentationTool.Replace(m_jvobjContext.getTemplateForPresentationTypeWorkflow(), KEY_ItemName, sItemName), KEY_From, getPresentationToolFrom()),KEY_Group, getPresentationToolGroup()),KEY_Condition,getPresentationToolCondition());

			sScript = closeTemplate(sScript);
		}
		return sScript;
	}

	/**
	 * Produces this tool's script followed by each sub-tool's full script, depth first. Each child
	 * is a new instance with this one as parent, so it takes the next counter number and inherits
	 * node id, scanner, empty object and trace. Because the counter is shared, calling getTemplate
	 * twice numbers the second batch of children differently.
	 */
	public String getTemplate() {

		String sTemplate = "";
		MegaCollection mgColPresentationTools = null;

		// First, the script for the object itself

		if (PresentationTool.StringEquals(getPresentationType(),MAV_PresentationTypeMacro)) {
			// Macro presentation type
			sTemplate = getTemplateFromMacro();
		}else if(PresentationTool.StringEquals(getPresentationType(),MAV_PresentationTypeText)) {
			// Text presentation type
			sTemplate = getTemplateFromText();
		}else if (PresentationTool.StringEquals(getPresentationType(),MAV_PresentationTypePicture)) {
			// Picture presentation type
			sTemplate = getTemplateFromPicture();
		}else if (PresentationTool.StringEquals(getPresentationType(), MAV_PresentationTypeExternalPicture)) {
			// External Picture presentation type
			sTemplate = getTemplateFromMacro();
		}else if (PresentationTool.StringEquals(getPresentationType(),MAV_PresentationTypeWorkflow)) {
			// Workflow presentation type
			sTemplate = getTemplateFromWorkflow();
		} else if (PresentationTool.StringEquals(getPresentationType(), MAV_PresentationTypeSubPage)) {
			// Sub Page presentation type
			sTemplate = getTemplateFromSubPage();
		} else if (PresentationTool.StringEquals(getPresentationType(),MAV_PresentationTypeInternalDiagram)) {
			// Internal diagram presentation type
			sTemplate = getTemplateFromInternalDiagram();
		} else if (PresentationTool.StringEquals(getPresentationType(),MAV_PresentationTypeExternalDiagram)) {
			// External diagram presentation type
			sTemplate = getTemplateFromExternalDiagram();
		}

		MegaObject mgPresentationTool = null;
		mgColPresentationTools = this.getPresentationTool().getCollection(MAE_PresentationTool);
		// Children are appended in collection order, each one's whole subtree before the next
		// sibling.
		for (Iterator i = mgColPresentationTools.iterator(); i.hasNext();) {
			mgPresentationTool = (MegaObject) i.next();
			PresentationTool jvobjLocalPresentationTool = new PresentationTool(m_jvobjContext,mgPresentationTool, this);
			sTemplate = sTemplate.concat(jvobjLocalPresentationTool.getTemplate());
		}
		return sTemplate;
	}

	public void addInformation(String sAttributeId, Object oValue) {
		// Ids that match none of the three branches are ignored. Each branch casts oValue to
		// String, so any other type throws a ClassCastException.
		if (this.getRoot().currentEnvironment().toolkit().sameID(sAttributeId,"~)0Gb81(DEL3o[X]")) {
			m_sNodeIdAbs = (String)oValue;
		} else if (this.getRoot().currentEnvironment().toolkit().sameID(sAttributeId,MA_ObjectScanner)) {
			m_sObjectScanner = (String)oValue;
		} else if (this.getRoot().currentEnvironment().toolkit().sameID(sAttributeId,"~gJRF1AqfI9o6[X]")) {
			m_sPresentationToolGroup =(String)oValue;
			// An empty group restores the normal case: the name is built on demand and the Group
			// line is written again. A non-empty group is used as given, and Group lines are
			// suppressed.
			if(m_sPresentationToolGroup.length()==0){
				m_bPresentationGeneration = true;
			}else{
				m_bPresentationGeneration=false;;
			}
		}
	}

	@Override
	public Object getProp(String oAttributeId) {

		String oRetour = "";

		if(this.getRoot().currentEnvironment().toolkit().sameID(oAttributeId, "~kFHowLUfIvf7[X]")) {
			oRetour = getLocalization();
		}else if( this.getRoot().currentEnvironment().toolkit().sameID(oAttributeId, "~)0Gb81(DEL3o[X]")) {
			oRetour = getNodeIdAbs();
		}else if( this.getRoot().currentEnvironment().toolkit().sameID(oAttributeId, "~hIRFg9qfIjl6[X]")) {
			oRetour = getPresentationToolFrom();
		}else if (this.getRoot().currentEnvironment().toolkit().sameID(oAttributeId, "~gJRF1AqfI9o6[X]")) {
			oRetour = getPresentationToolGroup();
		}else if (this.getRoot().currentEnvironment().toolkit().sameID(oAttributeId, "~P)0fvIQlIDw5[X]")) {
			oRetour = getPresentationToolCondition();
		}

		return oRetour;
	}

	@Override
	public MegaRoot getRoot() {
		return m_mgRoot;
	}

	public MegaObject getPresentationToolParent(){
		// Prefers the MEGA parent element; otherwise the Java parent's tool.
		if (m_mgobjQuestionnaireElementParent!=null){
			return m_mgobjQuestionnaireElementParent;
		} else{
			return m_jvobjQuestionnaireElementParent.getPresentationTool();
		}
	}

	public static boolean StringEquals(String sValue1, String sValue2) {

		boolean bResult = false;

		// Null-safe equality: two nulls are equal, one null is unequal, and compareTo returning 0
		// means the two strings have the same characters.
		if (sValue1 == null && sValue2 == null) {
			bResult = true;
		} else if (sValue1 == null) {
			bResult = false;
		} else if (sValue2 == null) {
			bResult = false;
		} else {
			if (sValue1.compareTo(sValue2) == 0) {
				bResult = true;
			}
		}

		return bResult;
	}

	public static String Replace(String sString, String sPatern,String sReplace) {
		// sPatern is used as a regex, and in sReplace a $ or a backslash is read as replacement
		// syntax rather than as plain text.
		return sString.replaceAll(sPatern, sReplace);
	}

}
