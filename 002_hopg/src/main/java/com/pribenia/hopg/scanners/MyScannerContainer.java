/*
 * Builds the Container tree of a desktop by scanning container collections recursively. Each
 * scanned item that passes the availability and parameterized-tool checks becomes a Container,
 * filled from target properties, an optional macro override and several sub-scans. Child
 * containers come from a new MyScannerContainer one level deeper, and its list becomes the
 * parent's children. The ExportDesktop, which collects each parameterized tool found as
 * synchronous or asynchronous, and the set of desktop scope paths used to filter subscribed scopes
 * are shared down the whole tree.
 */
package com.pribenia.hopg.scanners;

import com.pribenia.hopg.Log;
import com.pribenia.hopg.Util;
import com.pribenia.hopg.objectsforjson.Container;
import com.pribenia.hopg.objectsforjson.ExportDesktop;
import com.pribenia.hopg.objectsforjson.MegaTool;
import com.pribenia.hopg.objectsforjson.Scope;
import com.pribenia.hopg.objectsforjson.enums.EnumRegion;
import com.pribenia.hopg.objectsforjson.enums.EnumRenderer;
import com.pribenia.hopg.objectsforjson.enums.EnumTitlePosition;
import com.pribenia.hopg.properties.PropertiesForObject;
import com.pribenia.hopg.properties.ScannerProperties;
import com.pribenia.hopg.vocabulary.VocDesktopContainer;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.MegaToolkit;
import com.pribenia.modeling.api.util.MegaCollectionScannerContext;
import com.pribenia.modeling.api.util.MegaResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class MyScannerContainer extends MyScanner implements MegaResources.CollectionScanner {

	private List<Container> m_listContainers = Collections.synchronizedList(new ArrayList<Container>());
	private ExportDesktop exportdesktop;
	/**
	 * Nesting level of the containers this scanner handles, one more than the value passed in;
	 * OnItem aborts once it exceeds 10.
	 */
	private int m_deep;
	private HashSet<String> m_hsDesktopScopesIdabs;

	public MyScannerContainer(MegaRoot p_megaRoot, MegaResources resources, MegaToolkit toolkit, ExportDesktop exportdesktop, int deep, HashSet<String> p_hsDesktopScopesIdabs)
	{
		super(p_megaRoot, resources, toolkit);
		this.exportdesktop = exportdesktop;
		// Each child scanner is built with its parent's m_deep, so levels rise by one per nesting:
		// a scanner built with 0 has level 1, and the eleventh nested level is the first to abort.
		m_deep = deep + 1;
		m_hsDesktopScopesIdabs = p_hsDesktopScopesIdabs;
	}

	public void OnItem(MegaCollectionScannerContext scanContext, Object scanItem) { 

		// Past the cap the scan is logged and aborted, so that level contributes no containers and
		// the parent's child list stays empty.
		if(m_deep>10){
			Log.logErr(null, getMegaRoot(), "hopg", "MyScannerContainer", "OnItem", "Deep level container greater than 10");
			scanContext.Abort();
		}else{
			String idContainer = Util.getIdAbsBase64(getMegaToolkit(), scanItem);

			// Excluded deleted containers
			if(Util.isToolAvailable(getMegaRoot(), idContainer, VocDesktopContainer.ID)){

				MyScannerMegaParameterizedTool scannerTool;
				scannerTool = new MyScannerMegaParameterizedTool(getMegaRoot(), getMegaResources(), getMegaToolkit(), m_hsDesktopScopesIdabs);
				ScannerProperties sp = new ScannerProperties();
				sp.reset();
				PropertiesForObject.addPropertiesForMegaParameterizedTool(sp);
				// The parameterized-tool sub-scan runs first because its isAvailable result
				// decides whether this item becomes a Container at all.
				getMegaResources().scanCollection(scanContext, "~dA1)kz0eEfFD[Desktop Container.Parameterized Tool]", scannerTool, 1, sp.getAllProperties());

				if(scannerTool.isAvailable()){
					Container container = new Container(idContainer);

					synchronized (m_listContainers) {
						// The container joins the list before it is filled; the later setters
						// change the same object, so the list sees them.
						m_listContainers.add(container);
					}				

					MyScannerContainerMacro scannerMacro = new MyScannerContainerMacro(getMegaRoot(), getMegaResources(), getMegaToolkit(), idContainer);
					getMegaResources().scanCollection(scanContext, "~F1LRfvM1MTVQ[ GUI Macro]", scannerMacro, 1, "");
					// A title from the container's macro wins; otherwise the GUI local name is
					// converted to HTML.
					if(scannerMacro.getIsGuiNameOverloaded()){
						container.setGuiName(scannerMacro.getGuiName());
					}else{
						container.setGuiName(getMegaToolkit().convertAnsiToHTML(null, getMegaResources().name(scanContext, "GuiLocalName")));					
					}
					// Without a macro picture, the moniker of the first MetaPicture id is used;
					// with no MetaPicture the icon is left unset.
					if(scannerMacro.getIsPictureOverloaded()){
						container.setMonikerOfIcon(scannerMacro.getPicture());
					}else{
						MyScannerGenericListTargetID scannerMetaPicture = new MyScannerGenericListTargetID(getMegaRoot(), getMegaResources(), getMegaToolkit());
						getMegaResources().scanCollection(scanContext, "~vBwTyQyoEHHC[MetaPicture]", scannerMetaPicture, 1, "");
						if(scannerMetaPicture.getListIDs() != null && scannerMetaPicture.getListIDs().size() > 0){
							container.setMonikerOfIcon(Util.getMoniker(scannerMetaPicture.getListIDs().get(0)));
						}
					}


					if(scannerTool.getComponent()!=null && scannerTool.getComponent().getSystemTool()!=null){
						MegaTool hopgMegaTool = scannerTool.getComponent().getSystemTool();
						// A null asynchronous flag counts as synchronous. The tool is registered
						// with the shared ExportDesktop as well as set on the container, and only
						// when it has a system tool.
						if(hopgMegaTool.getIsAsynchronous()!=null && hopgMegaTool.getIsAsynchronous()){
							exportdesktop.addAsynchronousParameterizedTool(scannerTool.getComponent());
						}else{
							exportdesktop.addSynchronousParameterizedTool(scannerTool.getComponent());
						}
						container.setIidParameterizedTool(scannerTool.getComponent());
					}

					container.setCols(Util.getShortValue(scanContext.targetProperty("~ZOAGv0tBH9kC[X]")));
					container.setHeight(Util.getShortValue(scanContext.targetProperty("~yE2uLxH)Bf71[X]")));
					container.setDisplayMode(Util.getShortValue(scanContext.targetProperty("~flKFMsJeFDv2[X]")));

					// Missing flags become 0, which sets every flag below to false.
					Long flags = Util.getLongValue(scanContext.targetProperty("~MZUVmy73FT1K[X]"));
					if(null==flags){
						flags = 0L;
					}

					// Each setter tests one bit; for example, flags 25 (0x19) make the container
					// accept dropped items, be collapsible and be the default, and leave closable,
					// collapsed, hidden and resizable false.
					container.setAcceptsDroppedItems((flags & 0x01) != 0);
					container.setIsClosable((flags & 0x02) != 0);
					container.setIsCollapsed((flags & 0x04) != 0);
					container.setIsCollapsible((flags & 0x08) != 0);
					container.setIsDefaultContainer((flags & 0x10) != 0);
					container.setIsHidden((flags & 0x40) != 0);
					container.setIsResizable((flags & 0x100) != 0);

					container.setCollapseMode(Util.getShortValue(scanContext.targetProperty("~VeW5)RHPHro1[X]")));
					container.setLayout(EnumRenderer.getValueJavaScript(scanContext.targetProperty("~9y6D(TJfE9A7[X]")));
					// Portal flags are decoded only for an exact, case-sensitive PORTAL layout,
					// reusing the flags variable; Rules consults them only for a PORTAL layout.
					if(container.getLayout()!=null && container.getLayout().equals("PORTAL")){
						flags = Util.getLongValue(scanContext.targetProperty("~x6iHZlqDH5QN[X]"));
						if(null==flags){
							flags = 0L;
						}
						container.setPortalEndUserWidget((flags & 0x04) != 0);
						container.setPortalInitialize((flags & 0x01) != 0);
						container.setPortalPersistentState((flags & 0x02) != 0);
						container.setPortalToolbarAtTop((flags & 0x08) != 0);
						container.setPortalNotEditableMode((flags & 0x10) != 0);
					}

					container.setMinHeight(Util.getShortValue(scanContext.targetProperty("~Ky6DaSJfET07[X]")));

					container.setMinWidth(Util.getShortValue(scanContext.targetProperty("~Mz6DjSJfE147[X]")));
					container.setMinTabWidth(Util.getShortValue(scanContext.targetProperty("~88ng8nApLbSR[X]")));
					container.setMaxTabWidth(Util.getShortValue(scanContext.targetProperty("~u8ngHnApL1VR[X]")));
					container.setRegion(EnumRegion.getValueJavaScript(scanContext.targetProperty("~dmyvFd(jEHsK[X]")));



					container.setTitlePosition(EnumTitlePosition.getValueJavaScript(scanContext.targetProperty("~wxjycpVrETX3[X]")));

					container.setWidth(Util.getShortValue(scanContext.targetProperty("~4E2uHxH)BP41[X]")));

					container.setBodyCSS(scanContext.targetProperty("~eJz96b2JHfy5[X]"));

					String analyticsInformation =  scanContext.targetProperty("~7dxtMuWEMXqC[X]");
					if(analyticsInformation!=null && !analyticsInformation.equals("")){
						container.setAnalyticsInformation(analyticsInformation);
					}


					// The child scanner gets this scanner's level and shares the ExportDesktop and
					// scope set, so tools found at any depth land in the same ExportDesktop.
					MyScannerContainer containerContainer = new MyScannerContainer(getMegaRoot(), getMegaResources(), getMegaToolkit(), exportdesktop, m_deep, m_hsDesktopScopesIdabs);

					// This preset resets sp itself, so no reset is needed before it; the codes it
					// adds are the ones the child scanner reads for each child.
					PropertiesForObject.addPropertiesForDesktopContainer(sp);
					getMegaResources().scanCollection(scanContext, "~A91)r(0eELLD[Desktop Container.Component]", containerContainer, 17, sp.getAllProperties());
					// Passes the child scanner's own list, read from its private field, which this
					// class may access.
					container.setContainers(containerContainer.m_listContainers);

					MyScannerScope scannerScope = new MyScannerScope(getMegaRoot(), getMegaResources(), getMegaToolkit());	
					sp.reset();
					PropertiesForObject.addPropertiesForScope(sp);
					getMegaResources().scanCollection(scanContext, "~b8YIFCNgELmE[Desktop Container.Subcribed Desktop Scope]", scannerScope, 1, sp.getAllProperties());


					List<String> receivedCurrentScope = new ArrayList<String>();
					List<String> receivedInteractionScope = new ArrayList<String>();
					Scope s = null;
					// Only CURR and INTR scopes whose path is in the desktop's scope set are kept;
					// a null set keeps none, and other or null types are ignored.
					if(scannerScope.getScopes() != null){
						Iterator<Scope> iteras_scope = scannerScope.getScopes().iterator();

						while(iteras_scope.hasNext()){
							s = iteras_scope.next();
							if(s.getType()!=null){
								if(s.getType().equals("CURR")){
									if(null != m_hsDesktopScopesIdabs && m_hsDesktopScopesIdabs.contains(s.getMegaPath())){
										receivedCurrentScope.add(s.getMegaPath());
									}									
								}else if(s.getType().equals("INTR")){
									if(null != m_hsDesktopScopesIdabs && m_hsDesktopScopesIdabs.contains(s.getMegaPath())){
										receivedInteractionScope.add(s.getMegaPath());
									}
								}								
							}
						}
					}
					// Scope lists are set only when non-empty; otherwise the container's values
					// are left untouched.
					if(receivedCurrentScope.size()>0){
						container.setReceivedCurrentScope(receivedCurrentScope);
					}
					if(receivedInteractionScope.size()>0){
						container.setReceivedInteractionScope(receivedInteractionScope);
					}

					MyScannerMegaParameterizedToolCandidate scannerMegaParameterizedTool = new MyScannerMegaParameterizedToolCandidate(getMegaRoot(), getMegaResources(), getMegaToolkit());
					sp.reset();
					PropertiesForObject.addPropertiesForMegaParameterizedToolCandidate(sp);
					getMegaResources().scanCollection(scanContext, "~Duw6px1eEPzR[Desktop Container.Candidate Parameterized Tool]", scannerMegaParameterizedTool, 1, sp.getAllProperties());
					// Candidate lists are set even when empty, while affinities below are set only
					// when some were found; Rules.deleteContainers treats an empty list and a null
					// one alike.
					container.setCandidateParameterizedTools(scannerMegaParameterizedTool.getListMegaParameterizedToolCandidate());

					MyScannerMegaToolCandidate myScannerMegaToolCandidate = new MyScannerMegaToolCandidate(getMegaRoot(), getMegaResources(), getMegaToolkit());
					sp.reset();
					PropertiesForObject.addPropertiesForMegaToolCandidate(sp);
					getMegaResources().scanCollection(scanContext, "~duw6Zz1eEv7S[Desktop Container.Candidate Tool]", myScannerMegaToolCandidate, 1, sp.getAllProperties());
					container.setCandidateTools(myScannerMegaToolCandidate.getListMegaToolCandidate());


					MyScannerAffinity myScannerAffinity = new MyScannerAffinity(getMegaRoot(), getMegaResources(), getMegaToolkit());
					sp.reset();
					PropertiesForObject.addPropertiesForAffinity(sp);
					getMegaResources().scanCollection(scanContext, "~FRQQfgsNFHwM[Desktop Container.Desktop Container Affinity]", myScannerAffinity, 1, sp.getAllProperties());				
					if(myScannerAffinity.getListAffinities() != null && myScannerAffinity.getListAffinities().size() > 0){
						container.setAffinities(myScannerAffinity.getListAffinities());
					}				
				}
			}
		}
	}

	public List<Container> getListContainers() {
		return m_listContainers;
	}
}
