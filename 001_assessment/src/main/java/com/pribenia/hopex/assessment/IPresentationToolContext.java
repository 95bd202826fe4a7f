/*
 * Declares identifiers for localization, node and presentation tool properties, together with a
 * contract for objects that return a property value by identifier and give access to their
 * repository root.
 */
package com.pribenia.hopex.assessment;

import com.pribenia.modeling.api.MegaRoot;

public interface IPresentationToolContext {

	public static final String     MA_Localization                          = "~kFHowLUfIvf7[X]";
	public static final String     MA_Node                                  = "~)0Gb81(DEL3o[X]";
	public static final String     MA_PresentationToolGroup                 = "~gJRF1AqfI9o6[X]";	
	public static final String     MA_PresentationToolFrom                  = "~hIRFg9qfIjl6[X]";	
	public static final String     MA_PresentationToolCond                  = "~P)0fvIQlIDw5[X]";
	
	public abstract Object getProp(String a_sProperty);	
	public abstract MegaRoot getRoot();	
}
