/*
 * Turns each parameter item reached by a collection scan into a ToolParameter and decides whether
 * to export it. On the first item, the classifier's contained fields and object collections are
 * scanned into two id sets. Items found among the collections are read as JSON reference lists,
 * and the rest are handled by their data type code. With multiplicity "SM", a parameter whose
 * targets are all unavailable clears the availability flag and aborts the scan, so callers check
 * isAvailable before using the collected list.
 */
package com.pribenia.hopg.scanners;

import com.pribenia.hopg.Log;
import com.pribenia.hopg.Util;
import com.pribenia.hopg.objectsforjson.ToolParameter;
import com.pribenia.hopg.vocabulary.VocMEGAToolParameter;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.MegaToolkit;
import com.pribenia.modeling.api.util.MegaCollectionScannerContext;
import com.pribenia.modeling.api.util.MegaResources;
import com.pribenia.toolkit.json.CommonJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class MyScannerToolParameter extends MyScanner implements MegaResources.CollectionScanner{
	private List<Object> m_listSystemToolParameters= new ArrayList<Object>() ;
	private String strMetaClassIdabsBase64MEGAToolParameter = null;
	private String m_idabsObjectClassifier = null;
	/**
	 * Both sets stay null until initAbstractList runs; a null property set is what tells it
	 * initialization has not happened yet.
	 */
	private HashSet<String> m_hashsetAbstractProperty = null;
	private HashSet<String> m_hashsetAbstractCollection = null;
	/**
	 * Starts true from the constructor; OnItem sets it false only right before calling
	 * ctx.Abort().
	 */
	private boolean m_isAvailable; 
	
	public List<Object> getListSystemToolParameters() {
		return m_listSystemToolParameters;
	}

	public MyScannerToolParameter(MegaRoot root, MegaResources megaResources, MegaToolkit megaToolkit, String idabsObjectClassifier) {
		super(root, megaResources, megaToolkit);
		m_idabsObjectClassifier= idabsObjectClassifier;
		setAvailable(true);
	}

	@Override
	public void OnItem(MegaCollectionScannerContext ctx, Object value) {
		String idabs = Util.getIdAbsBase64(getMegaToolkit(), value);
		Util.getIdAbsBase64(getMegaToolkit(), ctx.targetProperty("~d20000000T60[X]"));
		boolean bTitle = false, bExcId = false;
		if (strMetaClassIdabsBase64MEGAToolParameter == null)			
			strMetaClassIdabsBase64MEGAToolParameter = Util.getIdAbsBase64(getMegaToolkit(), VocMEGAToolParameter.ID);
		ToolParameter toolParameter = new ToolParameter();
		toolParameter.setParameterId(Util.getIdAbsBase64(getMegaToolkit(), value));
		bTitle =false;
		bExcId = false;
		// "S" sets bExcId only, and "SM" sets both bExcId and bTitle. Any other value, null
		// included, leaves both false, since equalsIgnoreCase on the constant side accepts null.
		String strMultiplicity = ctx.targetProperty("~MQhn4diXFbuB[X]");
		if ("S".equalsIgnoreCase(strMultiplicity)) {
			bExcId = true;
		}
		else if ("SM".equalsIgnoreCase(strMultiplicity)) {
			bExcId = true;
			bTitle =true;
		}
		toolParameter.setParameterName(ctx.targetProperty("~C3B1uNJAF5XO[X]"));
		String strDataType =  ctx.targetProperty("~Q10000000f10[X]");
		// Runs the classifier scans on the first item only; later calls return at once.
		initAbstractList();
		// An id in the collection set takes this branch, and if its data type is not "A" nothing
		// is added for it.
		if ( m_hashsetAbstractCollection.contains(idabs)){
			if (strDataType != null && strDataType.equalsIgnoreCase("A")) {
				String refersText = (String) ctx.basedObj.invokeFunction("Text", new Object[] { "~kGZC79p5u000", "B" });
				if (refersText != null && !refersText.isEmpty()) {
					try {
						Object[] aObject = CommonJson.getJSONObjectMapper().readValue(refersText, Object[].class);
						if (aObject != null && aObject.length>0) {
							// Without bExcId the parsed array is exported as is; with it, each
							// element is filtered by tool availability.
							if (bExcId == false) {
								toolParameter.setParameterValue(aObject);
							}
							else{
								List<Object> lstToolParameters = new ArrayList<Object>();
								for (Object obNreference:aObject) {
									// Elements that are not maps, or lack a non-empty String "id",
									// are kept unchecked. For example, [{"id":"A"},{"id":""},"x"]
									// keeps the last two, and keeps the first only if
									// Util.isToolAvailable is true for "A".
									boolean bReference = true;
									if (obNreference instanceof HashMap) {
										@SuppressWarnings("unchecked") 
										HashMap<String, Object> mapTarget = (HashMap<String, Object>) obNreference;
										Object target =mapTarget.get("id");
										if (target != null && target instanceof String ) {
											String strTarget =(String) target;
											if (!strTarget.isEmpty() ) {
												bReference =Util.isToolAvailable(getMegaRoot(), strTarget, null);												
											}
										}																																																				
									}
									if (bReference == true) {
										lstToolParameters.add(obNreference);
									}	
									
								}
								// With "SM" and nothing left after filtering, the scan stops. With
								// "S", an empty result leaves the value unset, and the parameter
								// is still added below.
								if ( bTitle== true && lstToolParameters.size() ==0 ) {							
									this.m_isAvailable =false;
									ctx.Abort();
								}else {
									if (lstToolParameters.size() > 0 ) toolParameter.setParameterValue(lstToolParameters);
								}
							}
						}
					} catch (Exception e) {
						// Logs the text length and at most its first 49 characters; the parameter
						// is still added below without a value.
						Log.logErr(e, getMegaRoot(), "mj_hopg", "MyScannerToolParameter", "OnItem", " _refersText not parsed: (length=" + refersText.length() + " 50 first chars =" + refersText.substring(0, Math.min(49, refersText.length())));
					}
				}
				// Reached after ctx.Abort() too, so the aborting item is still in the list.
				m_listSystemToolParameters.add(toolParameter);
			}
		} 
		else{
			// A missing or blank data type falls back to "X".
			if (strDataType == null || strDataType.trim().isEmpty()  ) strDataType = "X";
			
			if ( strDataType.equalsIgnoreCase("X")) {
				toolParameter.setParameterValue( ctx.property("~RqUiF9B5iiJ0"));
				m_listSystemToolParameters.add(toolParameter);
			}
			else if (strDataType.equalsIgnoreCase("A") ) {
				String refersText = (String) ctx.basedObj.invokeFunction("Text", new Object[] { "~kGZC79p5u000", "B" });
				toolParameter.setParameterValue( refersText);
				m_listSystemToolParameters.add(toolParameter);
			}
			else if (strDataType.equalsIgnoreCase("B") || strDataType.equalsIgnoreCase("Q")) {
				// parameters of type B or Q are not exported
			}
			else if (strDataType.equalsIgnoreCase("H") ) {
				String strTarget =ctx.property("~RqUiF9B5iiJ0");
				toolParameter.setParameterValue( strTarget);
				// A nested scan collects the item's referenced metaclass ids; only the first
				// becomes the parameter's metaclass, which the availability check below also uses.
				MyScannerGenericListTargetID scanGeneric= new MyScannerGenericListTargetID(getMegaRoot(), getMegaResources() ,getMegaToolkit());
				getMegaResources().scanCollection(ctx, "~aKGNgvbpELRA[Abstract Property.Referenced MetaClass]" , scanGeneric,
	       		 		1, "");
				if (scanGeneric.getListIDs() !=null &&  scanGeneric.getListIDs().size()>0)
					toolParameter.setMetaClassIdAbs(scanGeneric.getListIDs().get(0));
				/*
				the parameter is kept if it is not restricted to a single selection,
				if it has no target, or if the target tool is available
				*/
				Boolean  bSelection =(bExcId == false || strTarget == null || strTarget.trim().isEmpty() ||
							(bExcId!=false && Util.isToolAvailable(getMegaRoot(), strTarget, toolParameter.getMetaClassIdAbs())));
				
				// With "SM", an unavailable target aborts the scan and drops the item. With "S",
				// the item is just dropped. Without either flag, or with a blank target, the item
				// is kept.
				if (bSelection == false && bTitle==true) {
					setAvailable(false);
					ctx.Abort();
				}else {
					if (bSelection ==true) {
						m_listSystemToolParameters.add(toolParameter);
					}
				}									
			}else{
				toolParameter.setParameterValue( ctx.property("~RqUiF9B5iiJ0"));
				m_listSystemToolParameters.add(toolParameter);
			}
			
		}	
		return;
	}
	
	/**
	 * Adds to m_hashsetAbstractProperty, which must already exist; initAbstractList creates it
	 * first.
	 */
	public void initListAbstractProperty (String idabsObjectClassifier) {
		if (idabsObjectClassifier != null) {
			MyScannerGenericHashSetTargetID listAbstractProperty = new MyScannerGenericHashSetTargetID(getMegaRoot(), getMegaResources() ,getMegaToolkit());
			getMegaResources().scanCollection(idabsObjectClassifier ,"~XQTxcLGkEDVU[Abstract Object Classifier.Field Contained]", listAbstractProperty, 1,"");
			if(listAbstractProperty.getListIDs()!= null && listAbstractProperty.getListIDs().size()>0) m_hashsetAbstractProperty.addAll(listAbstractProperty.getListIDs());
		}
	}
	
	public void initListAbstractCollection (String idabsObjectClassifier) {
		if (idabsObjectClassifier != null) {
			MyScannerGenericHashSetTargetID listAbstractCollection = new MyScannerGenericHashSetTargetID(getMegaRoot(), getMegaResources() ,getMegaToolkit());
			getMegaResources().scanCollection(idabsObjectClassifier ,"~AQTxUGGkELIU[Abstract Object Classifier.Object Collection Contained]", listAbstractCollection, 1,"");
			if(listAbstractCollection.getListIDs()!= null && listAbstractCollection.getListIDs().size()>0)  m_hashsetAbstractCollection.addAll(listAbstractCollection.getListIDs());
		}
	}
	
	/**
	 * Builds both sets once; with no classifier id they stay empty, so every item goes through the
	 * data-type branch.
	 */
	public void initAbstractList (){
		if (m_hashsetAbstractProperty == null) {
			m_hashsetAbstractProperty = new HashSet<String>();
			m_hashsetAbstractCollection = new HashSet<String>();
			if ( m_idabsObjectClassifier != null ) {
				initListAbstractProperty(m_idabsObjectClassifier);
				initListAbstractCollection (m_idabsObjectClassifier);
			}
			
		}
	}

	public void setAvailable(boolean m_isAvailable) {
		this.m_isAvailable = m_isAvailable;
	}

	public boolean isAvailable() {
		return m_isAvailable;
	}

}
