/*
 * Mutable bean describing one container of a desktop layout, identified by its megaPath and meant
 * for JSON output, as the Jackson JsonIgnore on getIdabs shows. Its lists of child containers,
 * candidate component paths and received scopes start null and are created on the first matching
 * add call, so a container with nothing added keeps them null. Size, flag and portal fields are
 * nullable wrappers left null until a setter runs. setIidParameterizedTool keeps both the tool's
 * iid and the tool itself, which linkedMegaParameterizedTool returns. As an IStatefulElement the
 * container reports its megaPath as its id.
 */
package com.pribenia.hopg.objectsforjson;

import com.pribenia.hopg.stateprovider.megaparameter.GeneratorMsg;
import com.pribenia.hopg.stateprovider.megaparameter.IStatefulElement;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/** 
 * 
 * Container
 *  
 */              
public class Container implements IStatefulElement {
    // declarations
    private  String  megaPath   = null ;
    /**
     * Children nest recursively; addContainer creates this list on first use.
     */
    private  List<Container>               containers                     = null               ; // List of Containers
    private  List<MegaToolCandidate>        candidateTools                   = null               ; // List of MegaTools
    private  List<MegaParameterizedToolCandidate>  candidateParameterizedTools = null               ; // List of MegaParameterizedTools
    /**
     * Holds the mega paths of parameterized tools rather than the tools, filled by
     * addCandidateComponent.
     */
    private  List<String>               idCandidateComponents         = null;
    /**
     * No initializer, so null until a setter or addReceivedCurrentScope creates it.
     */
    private  List<String>               receivedCurrentScope           ;
    private  List<String>               receivedInteractionScope      ;
    private  String                     genericLocalName               = null               ;
    /**
     * Size fields are Short, so values above 32767 cannot be held; null means not set.
     */
    private  Short                   minHeight                       ;
    private  Short                   minWidth                         ;
    private  Short                   minTabWidth                     ;
    private  Short                   maxTabWidth                      ;
    /**
     * Jackson picks property names from the getHeight and getWidth accessors, not from these
     * capitalized private names.
     */
    private  Short                   Height                           ;
    private  Short                   Width                            ;
    private  String                     layout                          ;
    private  String 				titlePosition;
    private List<Affinity> affinities;
    private Short displayMode;
	/**
	 * Set only through setStateMegaParameterProviders; null until then.
	 */
	private List<GeneratorMsg.Provider> stateMegaParameterProviders = null;
	/**
	 * Tool last passed to setIidParameterizedTool with a non-null value; it is read back only
	 * through linkedMegaParameterizedTool.
	 */
	private MegaParameterizedTool mpt = null;
	
	private  Boolean isClosable;
	private  Boolean isCollapsible;
	private  Boolean isCollapsed;
	private  Boolean isHidden;
	private  Boolean isDefaultContainer;
	private  Boolean isResizable;
	private  Boolean acceptsDroppedItems;
	private Short collapseMode;
    private  String guiName;
    private  String  monikerOfIcon;  
    /**
     * Copied from the linked tool's getIid in setIidParameterizedTool, so it always matches mpt
     * once set.
     */
    private Integer  iidParameterizedTool; 
    private Short cols;
    
    //Attributs pour PortalContainer
    private Boolean portalInitialize = null;
    private Boolean portalPersistentState = null;
    private Boolean portalEndUserWidget = null;
    private Boolean portalToolbarAtTop = null;
    private Boolean portalNotEditableMode = null;
    private String bodyCSS = null;
    
    private String analyticsInformation = null;

    
	public String getBodyCSS()
    {
    	return bodyCSS;
    }

	public void setBodyCSS(String bodyCSS)
    {
    	this.bodyCSS = bodyCSS;
    }
 	
	
	public Boolean getPortalInitialize()
    {
    	return portalInitialize;
    }

	public void setPortalInitialize(Boolean portalInitialize)
    {
    	this.portalInitialize = portalInitialize;
    }

	public Boolean getPortalPersistentState()
    {
    	return portalPersistentState;
    }

	public void setPortalPersistentState(Boolean portalPersistentState)
    {
    	this.portalPersistentState = portalPersistentState;
    }

	public Boolean getPortalEndUserWidget()
    {
    	return portalEndUserWidget;
    }

	public void setPortalEndUserWidget(Boolean portalEndUserWidget)
    {
    	this.portalEndUserWidget = portalEndUserWidget;
    }

	public Boolean getPortalToolbarAtTop()
    {
    	return portalToolbarAtTop;
    }

	public void setPortalToolbarAtTop(Boolean portalToolbarAtTop)
    {
    	this.portalToolbarAtTop = portalToolbarAtTop;
    }

	public Boolean getPortalNotEditableMode()
    {
    	return portalNotEditableMode;
    }

	public void setPortalNotEditableMode(Boolean portalNotEditableMode)
    {
    	this.portalNotEditableMode = portalNotEditableMode;
    }

	public Short getCols()
    {
    	return cols;
    }

	public void setCols(Short cols)
    {
    	this.cols = cols;
    }

   public String getMonikerOfIcon()
    {
    	return monikerOfIcon;
    }

	public void setMonikerOfIcon(String monikerOfIcon)
    {
    	this.monikerOfIcon = monikerOfIcon;
    }

	public Boolean getAcceptsDroppedItems()
    {
    	return acceptsDroppedItems;
    }

	 /**
	  * Only megaPath is set here; every other field keeps its default until a setter or add method
	  * runs.
	  */
	 public Container(String pMegaPath){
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
	
	/**
	 * Null until setRegion is called.
	 */
	private String region = null;

	public String getRegion()
	{
		return region;
	}

	public void setRegion(String region)
	{
		this.region = region;
	}
	
    public String getGuiName()
    {
    	return guiName;
    }

	public void setGuiName(String guiName)
    {
    	this.guiName = guiName;
    }

	public List<String> getIdCandidateComponents()
    {
    	return idCandidateComponents;
    }

	public void setIdCandidateComponents(List<String> idCandidateComponents)
    {
    	this.idCandidateComponents = idCandidateComponents;
    }

	/**
	 * Returns the live list, so changes a caller makes to it change this container.
	 */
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
		// The list is created lazily, so getContainers returns null, not an empty list, until the
		// first child is added; children keep insertion order.
		if (this.containers == null) this.containers = new ArrayList<Container>();
		this.containers.add(shC);
	}		/* end of addContainer */
	
	public String getLayout()
    {
    	return layout;
    }
	
	public void setLayout(String layout)
    {
    	this.layout = layout;
    }

	// add the mega path of shC to the list of idCandidateComponents
	public void addCandidateComponent(com.pribenia.hopg.objectsforjson.MegaParameterizedTool shC)
	{
		// Only shC's mega path is stored, so later changes to shC's path are not seen here; shC
		// must not be null.
		if (this.idCandidateComponents == null) this.idCandidateComponents = new ArrayList<String>();

		this.idCandidateComponents.add(shC.getMegaPath());
	}	/* end of addCandidateComponent */
	
	public String getGenericLocalName()
	{
		return genericLocalName;
	}
	
	
	public void setGenericLocalName(String genericLocalName)
	{
		this.genericLocalName = genericLocalName;
	}
	
	public Short getMinHeight()
	{
		return minHeight;
	}	/* end of getMinHeight */

	public void setMinHeight(Short minHeight)
	{
		this.minHeight = minHeight;
	}	/* end of setMinHeight */

	public Short getMinWidth()
	{
		return minWidth;
	}	/* end of getMinWidth */

	public void setMinWidth(Short minWidth)
	{
		this.minWidth = minWidth;
	}	/* end of setMinWidth */

	public Short getMinTabWidth()
	{
		return minTabWidth;
	}	/* end of getMinTabWidth */

	public void setMinTabWidth(Short minTabWidth)
	{
		this.minTabWidth = minTabWidth;
	}	/* end of setMinTabWidth */

	public Short getMaxTabWidth()
	{
		return maxTabWidth;
	}	/* end of getMaxTabWidth */

	public void setMaxTabWidth(Short maxTabWidth)
	{
		this.maxTabWidth = maxTabWidth;
	}	/* end of setMaxTabWidth */

	public List<String> getReceivedCurrentScope()
	{
		return this.receivedCurrentScope;
	}	/* end of getReceivedCurrentScope */

	public void setReceivedCurrentScope(List<String> receivedCurrentScope)
	{
		this.receivedCurrentScope = receivedCurrentScope;
	}	/* end of setReceivedCurrentScope */

	public List<String> getReceivedInteractionScope()
	{
		return this.receivedInteractionScope;
	}	/* end of getReceivedInteractionScope */

	public void setReceivedInteractionScope(List<String> receivedInteractionScope)
	{
		this.receivedInteractionScope = receivedInteractionScope;
	}	/* end of setReceivedInteractionScope */

	public Boolean getIsClosable()
	{
		return this.isClosable;
	}	/* end of getIsClosable */

	public void setIsClosable(Boolean isClosable)
	{
		this.isClosable = isClosable;
	}	/* end of setIsClosable */

	public Boolean getIsCollapsible()
	{
		return this.isCollapsible;
	}	/* end of getIsCollapsible */

	public void setIsCollapsible(Boolean isCollapsible)
	{
		this.isCollapsible = isCollapsible;
	}/* end of setIsCollapsible */

	public Boolean getIsCollapsed()
	{
		return this.isCollapsed;
	}	/* end of getIsCollapsed */

	public void setIsCollapsed(Boolean isCollapsed)
	{
		this.isCollapsed = isCollapsed;
	}	/* end of setIsCollapsed */

	public Boolean getIsHidden()
	{
		return this.isHidden;
	}	/* end of getIsHidden */

	public void setIsHidden(Boolean isHidden)
	{
		this.isHidden = isHidden;
	}	/* end of setIsHidden */

	public Boolean getIsDefaultContainer()
	{
		return this.isDefaultContainer;
	}	/* end of getIsDefaultContainer */

	public void setIsDefaultContainer(Boolean isDefaultContainer)
	{
		this.isDefaultContainer = isDefaultContainer;
	}	/* end of setIsDefaultContainer */

	public Boolean getIsResizable()
	{
		return this.isResizable;
	}	/* end of getIsResizable */

	public void setIsResizable(Boolean isResizable)
	{
		this.isResizable = isResizable;
	}	/* end of setIsResizable */

	public void setAcceptsDroppedItems(Boolean acceptsDroppedItems)
	{
		this.acceptsDroppedItems = acceptsDroppedItems;
	}	/* end of setAcceptsDroppedItems */

	public void addReceivedInteractionScope(String IShC) 
	{
		// Lazily created like the other lists; duplicates are not filtered, so adding the same
		// scope twice stores it twice.
		if (this.receivedInteractionScope == null) this.receivedInteractionScope = new ArrayList<String>();
		this.receivedInteractionScope.add(IShC);
	}		/* end of addReceivedInteractionScope */
	
	public void addReceivedCurrentScope(String IShC) 
	{
		// Same lazy creation and duplicate behaviour as addReceivedInteractionScope.
		if (this.receivedCurrentScope == null) this.receivedCurrentScope = new ArrayList<String>();
		this.receivedCurrentScope.add(IShC);
	}
	
	public Short getHeight()
    {
    	return Height;
    }

	public void setHeight(Short height)
    {
    	Height = height;
    }

	public Short getWidth()
    {
    	return Width;
    }

	public void setWidth(Short width)
    {
    	Width = width;
    }

	public String getTitlePosition()
    {
    	return titlePosition;
    }

	public void setTitlePosition(String titlePosition)
    {
    	this.titlePosition = titlePosition;
    }

	public List<Affinity> getAffinities()
    {
    	return affinities;
    }

	public void setAffinities(List<Affinity> affinities)
    {
    	this.affinities = affinities;
    }

	public List<MegaToolCandidate> getCandidateTools()
    {
    	return candidateTools;
    }

	public void setCandidateTools(List<MegaToolCandidate> candidateTools)
    {
    	this.candidateTools = candidateTools;
    }

	public List<MegaParameterizedToolCandidate> getCandidateParameterizedTools()
    {
    	return candidateParameterizedTools;
    }

	public void setCandidateParameterizedTools(List<MegaParameterizedToolCandidate> candidateParameterizedTools)
    {
    	this.candidateParameterizedTools = candidateParameterizedTools;
    }

	public Short getDisplayMode()
    {
    	return displayMode;
    }

	public void setDisplayMode(Short displayMode)
    {
    	this.displayMode = displayMode;
    }

	public void setStateMegaParameterProviders(List<GeneratorMsg.Provider> stateMegaParameterProviders)
    {
    	this.stateMegaParameterProviders = stateMegaParameterProviders;
    }

	public List<GeneratorMsg.Provider> getStateMegaParameterProviders()
    {
    	return stateMegaParameterProviders;
    }
	
	
	/**
	 * Ignored by Jackson, so the id appears in the output only through getMegaPath.
	 */
	@Override
	@JsonIgnore
	public String getIdabs() {
		return this.getMegaPath();
	}
    
    public Integer getIidParameterizedTool()
    {
    	return iidParameterizedTool;
    }

	public void setIidParameterizedTool(MegaParameterizedTool mpt2)
    {
		// A null tool is ignored and leaves any earlier iid and linked tool unchanged; this setter
		// cannot clear them.
		if(mpt2 != null){
			this.iidParameterizedTool = mpt2.getIid();
			mpt = mpt2;
		}
    }

	/**
	 * Named without a get prefix, so bean introspection does not treat it as a property.
	 */
	public MegaParameterizedTool linkedMegaParameterizedTool() {
		return mpt;
	}

	public void setCollapseMode(Short collapseMode)
    {
    	this.collapseMode = collapseMode;
    }

	public Short getCollapseMode()
    {
    	return collapseMode;
    }

	public String getAnalyticsInformation()
    {
    	return analyticsInformation;
    }

	public void setAnalyticsInformation(String analyticsInformation)
    {
    	this.analyticsInformation = analyticsInformation;
    }
	
	
}
