/*
 * Holds display state for one questionnaire in one of two modes. In proxy mode, where a COM
 * context was found on the questionnaire's ASSESSMENT context node, most calls are forwarded by
 * name to that context. In local mode, lists of presentation tools are cached by absolute
 * identifier. The add methods and getPresentationTool set a shared current list, which
 * getTemplateForQuestion then reads, so they must run before it. Trace output goes to the error
 * log and to a debug object, and only when isDebugMode holds.
 */
package com.pribenia.hopex.assessment;

import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.util.MegaResources;
import com.pribenia.toolkit.errmngt.ErrorLogFormater;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class QuestionnaireContext
{
	/**
	 * Property identifiers read through getProp; the absolute identifier is both the cache key and
	 * the value used to match tools by id.
	 */
	private static String MA_AbsId = "~310000000D00[Absolute Identifier]";
	private static String MA_ShortName = "~Z20000000D60[X]";

	/**
	 * A non-null value selects proxy mode; every mode test in the class checks this field.
	 */
	private MegaCOMObject 	m_comContext = null;
	private MegaObject		m_mgobjObject = null;
	private MegaObject		m_mgobjDebug = null;
	private boolean			m_bPreview = false;
	
	/**
	 * Created only by the local constructor, so it stays null in proxy mode;
	 * writeTraceForPresentationTool tests for that.
	 */
	private HashMap<String, List<PresentationTool> > 	m_hPresentationTool = null;	
	/**
	 * Set by getPresentationTool and by the add methods, and read by getTemplateForQuestion; null
	 * when the selected key has no cache entry.
	 */
	private List<PresentationTool>						m_lCurrentPresentationTool = null;
	
	/**
	 * Local only: unlike most members, the counter is never forwarded to the COM context.
	 */
	private int				m_iPresentationToolCount = 0;
	private boolean			m_bDisplayWorkflowFunctionnality = false;
	
	private static final String 	CT_PresentationTypePicture = "~TuutWM(kIf11[X]";
	private static final String 	CT_PresentationTypeText = "~puutJK(kIvx0[X]";
	private static final String 	CT_PresentationTypeWorkflow = "~OZRaSqfmITsM[X]";
	
	
	/**
	 * Code templates loaded on first request and then reused for the life of this instance.
	 */
	private String				m_ctPresentationTypePicture = null;
	private String				m_ctPresentationTypeText = null;
	private String				m_ctPresentationTypeWorkflow = null;
	/**
	 * The Debug/DebugWorkflow user option, read once by isDebugMode and then cached.
	 */
	private String 				m_strDebugMode = null;
	
	private QuestionnaireContext(MegaObject object, boolean nPreview)
	{
		m_mgobjObject = object;
		m_hPresentationTool = new HashMap<String, List<PresentationTool>>();
		m_bPreview = nPreview;
	}

	/**
	 * Proxy constructor: the cache stays null and the local flags keep their defaults, because
	 * reads go through the COM context.
	 */
	private QuestionnaireContext(MegaCOMObject comContext)
	{
		m_comContext = comContext;
	}

	public MegaObject getObject()
	{
		MegaObject mgobjObject = null;
		
		if (m_comContext != null)
		{
			mgobjObject = (MegaObject)m_comContext.invokeFunction("getObject");
		}
		else
		{
			mgobjObject = m_mgobjObject;
		}
		
		return mgobjObject;
	}
	
	public boolean isDisplayWorkflowFunctionnality()
	{
		boolean bDisplayWorkflowFunctionnality = m_bDisplayWorkflowFunctionnality;
		

		if (m_comContext != null)
		{		
			bDisplayWorkflowFunctionnality = ((Boolean) m_comContext.invokeFunction("isDisplayWorkflowFunctionnality")).booleanValue();			
		}

		return bDisplayWorkflowFunctionnality;
	}
	
	public int getPresentationToolCount()
	{
		return m_iPresentationToolCount;
	}
	public void addPresentationToolCount()
	{
		m_iPresentationToolCount = m_iPresentationToolCount + 1;
	}

	/**
	 * Debug mode is on when the cached option equals "1" or the debug object exists. For example,
	 * option "0" with an existing object still gives true. The object lookup is repeated on every
	 * call and stored in m_mgobjDebug, which writeTrace appends to.
	 */
	private boolean isDebugMode()
	{
		boolean bDebugMode = false;
		

		if (m_strDebugMode == null)
		{
			m_strDebugMode = getObject().getRoot().currentEnvironment().getUserOption("Debug", "DebugWorkflow");
		}
		

		if (m_strDebugMode.compareTo("1") == 0)
		{
			bDebugMode = true;
		}

		
		m_mgobjDebug = getObject().getRoot().getObjectFromID("~yQGwkbkAJfz7[ASMNT]");
		

		if (m_mgobjDebug.exists())
		{
			bDebugMode = true;
		}
		

		
		return bDebugMode;
	}
	
	public boolean isPreview()
	{
		boolean bPreview = m_bPreview;
		

		if (m_comContext != null)
		{		
			bPreview = ((Boolean) m_comContext.invokeFunction("isPreview")).booleanValue();			
		}

		return bPreview;		
	}
	
	/**
	 * Returns nothing; in local mode it only replaces the current list with the cached entry, or
	 * with null when absent.
	 */
	public void getPresentationTool(String sAbsId)
	{
		if (m_comContext != null)
		{	
			m_comContext.invokeMethod("getPresentationTool", new Object[] {sAbsId});			
		}
		else
		{
			m_lCurrentPresentationTool = m_hPresentationTool.get(sAbsId);
		}
	}
	
	private void addPresentationTool(String sAbsId, List<PresentationTool> PresentationTool)
	{
		if (m_comContext != null)
		{	
			m_comContext.invokeMethod("addPresentationTool");			
		}
		else
		{
			m_hPresentationTool.put(sAbsId, PresentationTool);
		}
	}
	
	/**
	 * The element's list is built from its collection only on the first call. Later calls for the
	 * same element find the cache entry and just make it current. An empty collection caches an
	 * empty list.
	 */
	public void addPresentationToolForElementQuestionnaire(MegaObject mgobjElement)
	{
		if (m_comContext != null)
		{
			m_comContext.invokeMethod("addPresentationToolForElementQuestionnaire", new Object[] {mgobjElement});
		}
		else
		{
			getPresentationTool(mgobjElement.getProp(MA_AbsId));
			
			if (m_lCurrentPresentationTool == null)
			{
				m_lCurrentPresentationTool = new ArrayList<PresentationTool>();
				
				for	(Iterator iter = mgobjElement.getCollection("~qDHolHUfI5J7[X]").iterator(); iter.hasNext();)
				{
					MegaObject presentationTool = (MegaObject)iter.next();
					
					m_lCurrentPresentationTool.add(new PresentationTool(this, presentationTool, mgobjElement));
				}
				
				addPresentationTool(mgobjElement.getProp(MA_AbsId), m_lCurrentPresentationTool);
			}
		}
	}	
	
	/**
	 * Appends one tool to the questionnaire's list; calling twice with the same tool adds it
	 * twice.
	 */
	public void addPresentationToolForQuestionnaire(MegaObject presentationTool)
	{
		if (m_comContext != null)
		{
			m_comContext.invokeMethod("addPresentationToolForQuestionnaire", new Object[] {presentationTool});
		}
		else
		{	
			getPresentationTool(getObject().getProp(MA_AbsId));
			
			if (m_lCurrentPresentationTool == null)
			{
				m_lCurrentPresentationTool = new ArrayList<PresentationTool>();
				// The list is registered before it is filled; the map holds the same reference, so
				// the add below is visible through the cache.
				addPresentationTool(getObject().getProp(MA_AbsId), m_lCurrentPresentationTool);
			}
			
			m_lCurrentPresentationTool.add(new PresentationTool(this, presentationTool, getObject()));
		}
	}
	
	/**
	 * Uses whatever list is current from an earlier call and returns "" if none is set. Every tool
	 * whose localization equals the question id contributes. For example, two tools localized to
	 * one question give both templates joined in list order.
	 */
	public String getTemplateForQuestion(String sQuestionId, String sQuestion, String sComment, String sFile)
	{
		String sTemplate = "";
		
		if (m_comContext != null)
		{
			sTemplate = (String) m_comContext.invokeFunction("getTemplateForQuestion",new Object[] {sQuestionId, sQuestion, sComment, sFile});
		}
		else
		{
			if (m_lCurrentPresentationTool != null)
			{
				for	(PresentationTool pt : m_lCurrentPresentationTool)
				{
					
					if (PresentationTool.StringEquals(pt.getLocalization(), sQuestionId))
					{
						// The comment, file and question text are attached to the tool before its
						// template is rendered.
						pt.addInformation("~)0Gb81(DEL3o[X]", sComment);
						pt.addInformation("~aWigJbxNE1QM[X]", sFile);						
						pt.addInformation("~gJRF1AqfI9o6[X]", sQuestion);						
						
						sTemplate = sTemplate.concat(pt.getTemplate());
					}		
				}
			}
		}
		return sTemplate;		
	}
	
	public String getTemplateForPresentationToolQuestionnaire(String sPresentationToolId, String sComment, String sFile)
	{
		String sTemplate = "";
		
		if (m_comContext == null)
		{
			// This reselects the questionnaire's own list, so a later getTemplateForQuestion also
			// reads this list until another selection is made.
			getPresentationTool(getObject().getProp(MA_AbsId));
			
			if (m_lCurrentPresentationTool != null)
			for	(Iterator iter = m_lCurrentPresentationTool.iterator(); iter.hasNext();)
			{
				PresentationTool pt = (PresentationTool)iter.next();
				
				if (PresentationTool.StringEquals(sPresentationToolId,pt.getPresentationTool().getProp(MA_AbsId)))
				{
					pt.addInformation("~)0Gb81(DEL3o[X]", sComment);
					pt.addInformation("~aWigJbxNE1QM[X]", sFile);						
					sTemplate = pt.getTemplate();
					// Only the first tool whose absolute identifier matches is used.
					break;
				}		
			}
		}
		else
		{
			sTemplate = (String) m_comContext.invokeFunction("getTemplateForPresentationToolQuestionnaire",new Object[] {sPresentationToolId, sComment, sFile});
		}
		return sTemplate;		
	}
	
	/**
	 * The three template getters are lazy. Each resolves through getObject, so in proxy mode the
	 * environment comes from the forwarded object.
	 */
	public String getTemplateForPresentationTypePicture()
	{	
		if (m_ctPresentationTypePicture == null)
		{
			m_ctPresentationTypePicture = getObject().getRoot().currentEnvironment().resources().codeTemplate(CT_PresentationTypePicture ,MegaResources.CodeTemplateFormat.standard);
		}
		
		return m_ctPresentationTypePicture;
	}

	public String getTemplateForPresentationTypeText()
	{
		if (m_ctPresentationTypeText == null)
		{
			m_ctPresentationTypeText = getObject().getRoot().currentEnvironment().resources().codeTemplate(CT_PresentationTypeText ,MegaResources.CodeTemplateFormat.standard);
		}
		
		return m_ctPresentationTypeText;		
	}
	
	public String getTemplateForPresentationTypeWorkflow()
	{
		if (m_ctPresentationTypeWorkflow == null)
		{
			m_ctPresentationTypeWorkflow = getObject().getRoot().currentEnvironment().resources().codeTemplate(CT_PresentationTypeWorkflow ,MegaResources.CodeTemplateFormat.standard);
		}
		
		return m_ctPresentationTypeWorkflow;	
	}
	
	/**
	 * Builds one line per cached tool across all lists, naming the tool and its parent. The order
	 * across lists follows HashMap iteration and is not fixed.
	 */
	public void	writeTraceForPresentationTool()
	{
		if (m_comContext != null)
		{
			m_comContext.invokeMethod("writeTraceForPresentationTool");
		}
		else
		{
			if (m_hPresentationTool != null)
			{
				String sTrace = "";
				
				Collection<List<PresentationTool> > cPTList = m_hPresentationTool.values();
				
				for	(Iterator iterPTList = cPTList.iterator(); iterPTList.hasNext();)
				{
					List<PresentationTool> lPT = (List<PresentationTool>)iterPTList.next();

					
					for	(Iterator iterPT = lPT.iterator(); iterPT.hasNext();)
					{
						PresentationTool pt = (PresentationTool)iterPT.next();										
						
						// The newline is only put between entries, so a single tool gives one line
						// with no separator.
						if (sTrace.length() > 0)
						{
							sTrace = sTrace.concat("\n");
						}
						
						sTrace = sTrace.concat("         Presentation Tool: ");
						
						sTrace = sTrace.concat(pt.getPresentationTool().getProp(MA_ShortName) + "(" + pt.getPresentationTool().getProp(MA_AbsId) + ")");
						
						sTrace = sTrace.concat("   Parent=");
						sTrace = sTrace.concat(pt.getPresentationToolParent().getProp(MA_ShortName) + "(" + pt.getPresentationToolParent().getProp(MA_AbsId) + ")");
					}
				}
						
				// Called even when no tools are cached, in which case the message is empty.
				writeTrace(sTrace);
			}
		}
	}
	
	/**
	 * The message alone goes to the error log session. A header with date and questionnaire name,
	 * a separator and the message are appended to the debug object's comment, but only when that
	 * object exists.
	 */
	public void	writeTrace(String sMessage)
	{
		if (isDebugMode())
		{
			String sTrace = "";
			
			sTrace = sTrace.concat(new Date().toString());
			
			sTrace = sTrace.concat(" Display Questionnaire :  " + getObject().getProp(MA_ShortName) + "\n");
			
			sTrace = sTrace.concat("\n");
			ErrorLogFormater errorLogFormater = new ErrorLogFormater(); 			
			errorLogFormater.openSession(getObject().getRoot());
			errorLogFormater.logMessage(sMessage);
			errorLogFormater.closeSession();
			

			if (m_mgobjDebug != null)
			{
				if (m_mgobjDebug.exists())
				{
					String sComment = m_mgobjDebug.getProp("~f10000000b20[Comment]");
					
					sComment = sComment.concat(sTrace.concat("\n").concat("_____________________________\n"));
					
					sComment = sComment.concat(sMessage);
					
					m_mgobjDebug.setProp("~f10000000b20[Comment]", sComment);
				}
			}
		}
	}
	
	/**
	 * Creates a property bag and attaches it under the ASSESSMENT context of the object. It
	 * declares a context entry and stores this instance there, for getContext to find.
	 */
	public void addContextToNode(MegaObject object)
	{
		MegaCOMObject node = (MegaCOMObject)object.getRoot().currentEnvironment().site().toolkit().createMegaObject("MegaPropBag");
		object.callMethod("ContextObject", "ASSESSMENT", node);
		node.invokeMethod("Dim", "context"); 		
		node.invokePropertyPut("context", this);
	}
	
	/**
	 * Chooses proxy mode when the object's ASSESSMENT context node exists, wrapping that node's
	 * context value. Otherwise it returns a new local instance with the given preview flag.
	 */
	static public QuestionnaireContext getContext(MegaObject object, boolean bPreview)
	{
		QuestionnaireContext qcContext = null;
		MegaCOMObject node = (MegaCOMObject)object.callFunction("ContextObject", "ASSESSMENT");
		if (node != null)
		{
			qcContext = new QuestionnaireContext((MegaCOMObject)node.invokeFunction("context"));
		}
		else
		{
			qcContext = new QuestionnaireContext(object, bPreview);
		}
		

		return qcContext;
	}
}
