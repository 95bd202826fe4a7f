/*
 * Mutable bean for a whole desktop: its mega path, the containers and scopes it holds, its events
 * and display settings, plus the name, path and icon of the desktop application it belongs to.
 * Containers and scopes start null and are created on the first addContainer or manageScope call.
 * Events can only be replaced as a whole through setEvents. Most other fields stay null until set,
 * except showNotificationWindow, which defaults to false, and keepUserConfiguration, which
 * defaults to true.
 */
package com.pribenia.hopg.objectsforjson;

import java.util.ArrayList;
import java.util.List;

/** 
 * 
 * Desktop
 *  
 */              
public class Desktop {
    // declarations
    private  String  megaPath   = null ;
    private  List<Container> containers = null ; 
    private  List<Scope>    scopes     = null ;
	private  List<Event> events = null; 
    private  String  layout                ;
    private  String  genericLocalName     ;
	private  String  guiName               ;
	private  String guiNameApplication;
	private 	String clickManager;
	/**
	 * Mega path of the owning desktop application, kept as text rather than as a
	 * DeskTopApplication reference.
	 */
	private  String  megaPathDeskTopApplication;
	private  String  monikerOfIcon;  
	private  String  monikerOfIconApplication;  
	/**
	 * Primitive, so it defaults to false and can never be null.
	 */
	private boolean showNotificationWindow;  
	/**
	 * Null until setUndoTag is called, which keeps "not set" distinct from any numeric tag.
	 */
	private Integer undoTag = null;
	private Localization localization = null;
	/**
	 * Defaults to true, so a desktop keeps user configuration unless
	 * setKeepUserConfiguration(false) is called.
	 */
	private boolean keepUserConfiguration = true;
	private Short notificationDisplayMode = null;
	
    
    public String getGuiNameApplication()
    {
    	return guiNameApplication;
    }

	
	public void setGuiNameApplication(String guiNameApplication)
    {
    	this.guiNameApplication = guiNameApplication;
    }


    public String getMonikerOfIcon()
    {
    	return monikerOfIcon;
    }

	public void setMonikerOfIcon(String monikerOfIcon)
    {
    	this.monikerOfIcon = monikerOfIcon;
    }
	 /**
	  * Only megaPath is set here; lists and other fields stay at their defaults until set or added
	  * to.
	  */
	 public Desktop(String pMegaPath){
    	megaPath = pMegaPath;
    }

	public String getMegaPath()
    {
    	return megaPath;
    }

	public void setMegaPath(String megaPath)
    {
    	this.megaPath = megaPath;
    }
	public String getMegaPathDeskTopApplication()
    {
    	return megaPathDeskTopApplication;
    }

	public void setMegaPathDeskTopApplication(String megaPathDeskTopApplication)
    {
    	this.megaPathDeskTopApplication = megaPathDeskTopApplication;
    }


	

    public String getGuiName()
    {
    	return guiName;
    }

	public void setGuiName(String guiName)
    {
    	this.guiName = guiName;
    }

    public String getGenericLocalName()
    {
    	return genericLocalName;
    }

	public void setGenericLocalName(String genericLocalName)
    {
    	this.genericLocalName = genericLocalName;
    }

    public String getLayout()
    {
    	return layout;
    }

	public void setLayout(String layout)
    {
    	this.layout = layout;
    }
 
	// Scopes
	public List<Scope> getScopes()
	{
		return scopes;
	}

	
	public void setScopes(List<Scope> Scopes)
	{
		this.scopes = Scopes;
	}

	/**
	 * Appends the scope, creating the list on first use; an equal scope already present is not
	 * replaced, so duplicates accumulate.
	 */
	public void manageScope(Scope scope)
	{
		if (this.scopes == null)
			this.scopes = new ArrayList<Scope>();
		
		this.scopes.add(scope);
	}	
	 
	// Containers
	public List<Container> getContainers()
	{
		return containers;
	}
	public void setContainers(List<Container> containers)
	{
		this.containers = containers;
	}
	
	public void addContainer(Container shC) 
	{
		// Same lazy creation as for scopes; getContainers returns null until the first add.
		if (this.containers == null) this.containers = new ArrayList<Container>();
		this.containers.add(shC);
	}		/* end of addContainer */	
	
	public boolean isShowNotificationWindow() {
		return showNotificationWindow;
	}

	public void setShowNotificationWindow(boolean showNotificationWindow) {
		this.showNotificationWindow = showNotificationWindow;
	}
	
	public Integer getUndoTag()
    {
    	return undoTag;
    }
	
	public void setUndoTag(Integer undoTag)
    {
    	this.undoTag = undoTag;
    }

	public List<Event> getEvents()
    {
    	return events;
    }

	public void setEvents(List<Event> events)
    {
    	this.events = events;
    }
	
	
// Gestion des evenements
	
    public String getClickManager()
    {
    	return clickManager;
    }

	public void setClickManager(String clickManager)
    {
    	this.clickManager = clickManager;
    }

	public String getMonikerOfIconApplication()
    {
    	return monikerOfIconApplication;
    }

	public void setMonikerOfIconApplication(String monikerOfIconApplication)
    {
    	this.monikerOfIconApplication = monikerOfIconApplication;
    }
	 

    /*
     * Groupe ressource de localisation
     */  
	public Localization getLocalization()
    {
    	return localization;
    }

	public void setLocalization(Localization localization)
    {
    	this.localization = localization;
    }

	public boolean getKeepUserConfiguration()
    {
    	return keepUserConfiguration;
    }

	public void setKeepUserConfiguration(boolean keepUserConfiguration)
    {
    	this.keepUserConfiguration = keepUserConfiguration;
    }

	public Short getNotificationDisplayMode()
    {
    	return notificationDisplayMode;
    }

	public void setNotificationDisplayMode(Short notificationDisplayMode)
    {
    	this.notificationDisplayMode = notificationDisplayMode;
    }
	
	
}
