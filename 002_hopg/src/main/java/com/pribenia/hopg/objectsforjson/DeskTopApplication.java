/*
 * Bean describing a desktop application by the mega path given at construction, with a GUI name
 * and an icon moniker that stay null until their setters run.
 */
package com.pribenia.hopg.objectsforjson;

public class DeskTopApplication {
  private  String megaPath    = null;
  private  String guiName;
  private  String monikerOfIcon;  

	public String getMegaPath()
    {
    	return megaPath;
    }

	public void setMegaPath(String megaPath)
    {
    	this.megaPath = megaPath;
    }

    public String getGUIName()
    {
    	return guiName;
    }

	public void setGUIName(String guiName)
    {
    	this.guiName = guiName;
    }
	
	
    public String getMonikerOfIcon() 
    {
	   return monikerOfIcon;
    }

	public void setMonikerOfIcon(String monikerOfIcon)
    {
    	this.monikerOfIcon = monikerOfIcon;
    }

	 
    public DeskTopApplication(String pMegaPath){
    	megaPath = pMegaPath;
    }


}
