package com.pribenia.hopex.assessment;

import com.pribenia.modeling.analysis.AnalysisRenderingToolbox;
import com.pribenia.modeling.analysis.content.MegaObjectProperty;
import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;

import java.util.Iterator;

/**
 * Builds a complete HTML page: the head comes from two analysis macros, and the body shows the
 * assessed object's short name followed by its assessment contexts.
 */
public class ContextFormat {

	public MegaRoot oRoot = null;
	
	/**
	 * Writes the HTML showing the assessed object and the assessment contexts
	 * 
	 * @param assessmentObject
	 * @param oAnalysis
	 * @param code
	 * @param oSB
	 */
	public void Generate(MegaObject assessmentObject,MegaCOMObject oAnalysis, String code, StringBuffer oSB) {
		
		// Public field, overwritten on every call with the root of the object being rendered.
		oRoot = assessmentObject.getRoot();
		
		MegaCOMObject oMacroHtmlComplete = (MegaCOMObject)oRoot.currentEnvironment().getMacro("~gu3rWUjw4D70[Html Complete Analysis]");		
		MegaCOMObject oMacroPlugin = (MegaCOMObject)oRoot.currentEnvironment().getMacro("~9MuFp4qmBD40[Analysis Plugin]");
		
		//HTML HEADER
		//Call getCssAndJsReferences from MegaCOMObject "Html Complete Analysis Macro"
		oSB.append("<head>");
		 // The head concatenates the references from both macros. Their order in the page follows
		 // the order of these two calls.
		 oSB.append(oMacroHtmlComplete.invokeFunction("getCssAndJsReferences", new Object[]{oRoot,oAnalysis}));
		//Call getCssJs from MegaCOMObject "Analysis Plugin "
		 oSB.append(oMacroPlugin.invokeFunction("getCssJs", new Object[]{oRoot,oAnalysis}));
		 oSB.append("</head>");
		
		// 4 : view generation mode
		if (AnalysisRenderingToolbox.getGenerationMode(oAnalysis)==4)
	            oSB.append("<body class=\"contextFormat\">");
	    else
	            oSB.append("<body>");
		
		
		// Only the first assessed object is rendered.
		MegaObject oAssessedObject=assessmentObject.getCollection("~(GsYd9vKEziv[Assessed Object]").get(1);;
		oSB.append(AnalysisRenderingToolbox.getCodeTemplate("~JTbNNPeEFH31[Assessed Object]", oRoot));
		oSB.append(AnalysisRenderingToolbox.getItemHTML(new MegaObjectProperty(oAssessedObject.megaField(), "~Z20000000D60[Short Name]", true, null), oRoot, oAnalysis));
		oSB.append("<br/><br/>");
		
		// The context heading and list are written only when at least one context exists.
		if(assessmentObject.getCollection("~tJsYk5vKE9ev[Assessment Context]").size()!=0)
		{
		//Appel à la fonction getCodeTemplate du composant AnalysisRenderingToolBox pour afficher le nom de la collection
		oSB.append(AnalysisRenderingToolbox.getCodeTemplate("~6VbNAQeEFH71[Assessment Context]", oRoot));
		oSB.append("<br/>");
			for(Iterator i=assessmentObject.getCollection("~tJsYk5vKE9ev[Assessment Context]").iterator();i.hasNext();)
			{
				MegaObject currentObject=(MegaObject)i.next();
				//Appel à la fonction getItemHTML du composant AnalysisRenderingToolBox pour afficher Shortname de la collection
				oSB.append(AnalysisRenderingToolbox.getItemHTML(new MegaObjectProperty(currentObject.megaField(), "~Z20000000D60[Short Name]", true, null), oRoot, oAnalysis));
				oSB.append("<br/>");
			}
		}
			
			// The macros are released after their last use in the head. They must not be called
			// after this point.
			oSB.append("</body>");
			
			// release des macros
			oMacroHtmlComplete.release();
			oMacroPlugin.release();
		
	}

	
	
	
}
