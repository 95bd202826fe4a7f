/*
 * Reads overrides from the first macro linked to one container. The macro is looked up in the
 * current environment, and when it is a COM object exposing GetTitle or GetPicture, each is called
 * with the root and the container id. A String result is stored and its overloaded flag set; a
 * null or non-String result, or a missing function, leaves the flag false so MyScannerContainer
 * falls back to its own name or icon. Only the first scanned macro is consulted because the scan
 * is aborted after it.
 */
package com.pribenia.hopg.scanners;

import com.pribenia.hopg.Util;
import com.pribenia.hopg.objectsforjson.Macro;
import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.MegaToolkit;
import com.pribenia.modeling.api.util.MegaCollectionScannerContext;
import com.pribenia.modeling.api.util.MegaResources;

public class MyScannerContainerMacro extends MyScanner implements MegaResources.CollectionScanner {

	private boolean bIsGuiNameOverloaded = false;
	private boolean bIsPictureOverloaded = false;
	private String guiName = null;
	private String picture = null;
	/**
	 * Passed as the second argument to GetTitle and GetPicture.
	 */
	private String containerId = null;
	private Macro m_macro=null;

	public MyScannerContainerMacro(MegaRoot p_megaRoot, MegaResources resources, MegaToolkit toolkit, String containerId)
	{
		super(p_megaRoot, resources, toolkit);
		this.containerId = containerId;
	}

	public void OnItem(MegaCollectionScannerContext scanContext, Object scanItem) { 

		String idMacro = Util.getMegaField(getMegaToolkit(), scanItem);
		m_macro = new Macro(idMacro);

		// Is macro overload ?
		Object obj = getMegaRoot().currentEnvironment().getMacro(idMacro);
		// An environment lookup that yields anything other than a MegaCOMObject leaves both flags
		// false.
		if(null!=obj && obj instanceof MegaCOMObject){
			MegaCOMObject myComObject = (MegaCOMObject) obj;
			Object objRes;
			// The two functions are checked independently, so a macro may override the title, the
			// picture or both.
			if(myComObject.isMemberName("GetTitle")){
				objRes = myComObject.invokeFunction("GetTitle",new Object[]{getMegaRoot(),containerId});
				if(null!=objRes && objRes instanceof String){
					setGuiName((String)objRes);
					setIsGuiNameOverloaded(true);
				}	
			}
			if(myComObject.isMemberName("GetPicture")){
				objRes = myComObject.invokeFunction("GetPicture",new Object[]{getMegaRoot(),containerId});
				if(null!=objRes && objRes instanceof String){
					setPicture((String)objRes);
					setIsPictureOverloaded(true);
				}	
			}
		}

		scanContext.Abort();
	}

	/**
	 * @return the bIsGuiNameOverloaded
	 */
	public boolean getIsGuiNameOverloaded() {
		return bIsGuiNameOverloaded;
	}

	/**
	 * @param bIsGuiNameOverloaded the bIsGuiNameOverloaded to set
	 */
	public void setIsGuiNameOverloaded(boolean bIsGuiNameOverloaded) {
		this.bIsGuiNameOverloaded = bIsGuiNameOverloaded;
	}

	/**
	 * @return the bIsPictureOverloaded
	 */
	public boolean getIsPictureOverloaded() {
		return bIsPictureOverloaded;
	}

	/**
	 * @param bIsPictureOverloaded the bIsPictureOverloaded to set
	 */
	public void setIsPictureOverloaded(boolean bIsPictureOverloaded) {
		this.bIsPictureOverloaded = bIsPictureOverloaded;
	}

	/**
	 * @param guiName the guiName to set
	 */
	public void setGuiName(String guiName) {
		this.guiName = guiName;
	}

	/**
	 * @return the guiName
	 */
	public String getGuiName() {
		return guiName;
	}

	/**
	 * @param picture the picture to set
	 */
	public void setPicture(String picture) {
		this.picture = picture;
	}

	/**
	 * @return the picture
	 */
	public String getPicture() {
		return picture;
	}

}
