package com.pribenia.hopg.scanners;

import com.pribenia.hopg.Util;
import com.pribenia.hopg.objectsforjson.MegaParameterizedTool;
import com.pribenia.hopg.objectsforjson.Scope;
import com.pribenia.hopg.properties.PropertiesForObject;
import com.pribenia.hopg.properties.ScannerProperties;
import com.pribenia.hopg.vocabulary.VocMEGAParameterizedTool;
import com.pribenia.hopg.vocabulary.VocMEGATool;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.MegaToolkit;
import com.pribenia.modeling.api.util.MegaCollectionScannerContext;
import com.pribenia.modeling.api.util.MegaResources;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Describes one parameterized tool. Availability turns false as soon as a gateway check, a missing
 * tool or a parameter check fails, and m_component is then null or only partly filled.
 */
public class MyScannerMegaParameterizedTool extends MyScanner implements MegaResources.CollectionScanner {

    // Modèle issu du scanner
    private MegaParameterizedTool m_component;
    
    public MegaParameterizedTool getComponent() {
        return m_component;
    }

    private boolean m_isAvailable; // regarding specific configuration, the MEGA Parameterized Tool is or not available
   
    public void setAvailable(boolean available) {
        m_isAvailable = available;
    }
    public boolean isAvailable() {
        return m_isAvailable;
    }

    // To filter the current scopes and interaction scopes according the configuration
    private HashSet<String> m_hsDesktopScopesIdabs; // list of scopes idabs of the desktop
    
    /**
     * Constructeur
     * @param megaRoot Root environnement
     * @param megaResources Resources environnement
     * @param megaToolkit Toolkit environnement
     * @param hsDesktopScopesIdabs HashSet of scope
     */
    public MyScannerMegaParameterizedTool(MegaRoot megaRoot, MegaResources megaResources, MegaToolkit megaToolkit, HashSet<String> hsDesktopScopesIdabs) {
        super(megaRoot, megaResources, megaToolkit);
        // Availability starts true and is only ever set to false; a scan with no items leaves it
        // true with m_component null.
        setAvailable(true); // By default, it is available, if not, we will set to false
        m_hsDesktopScopesIdabs = hsDesktopScopesIdabs; // Uses to retrieve only the desktop kept
    }

    /**
     * Permet de récupérer des infos de la MEGA Parameterized Tool en entrant
     * @param context Context
     * @param item Element entrant
     */
    @Override
    public void OnItem(MegaCollectionScannerContext context, Object item) {
        String idabsCurrentTool = Util.getIdAbsBase64(this.getMegaToolkit(), item);
        
        // Check regarding Gateway on the MEGA Parameterized Tool and the MEGA Tool
        if (!Util.isToolAvailable(this.getMegaRoot(), idabsCurrentTool, VocMEGAParameterizedTool.ID)) {
            setAvailable(false);
            context.Abort();
            return; // I exit before other scanning not useful
        }
        
        m_component = new MegaParameterizedTool(idabsCurrentTool);
        // ------------------------------------
        // Collecter les informations système
        // ------------------------------------
        
        // Tool
        ScannerProperties scannerProperties = new ScannerProperties();
        MyScannerMegaTool myScannerMegaTool = new MyScannerMegaTool(this.getMegaRoot(), this.getMegaResources(), this.getMegaToolkit(), Util.getIdAbsBase64(this.getMegaToolkit(), item));
        scannerProperties.reset();
        // Add properties
        PropertiesForObject.addPropertiesForMegaTool(scannerProperties);
        // MyScannerMegaTool keeps the last tool item it sees.
        this.getMegaResources().scanCollection(context,"~oA1)mx0eEH8D[MEGA Parameterized Tool.Tool]",myScannerMegaTool,1,scannerProperties.getAllProperties());

        // A tool with no system tool or no path counts as unavailable, as handled by the else
        // branch below.
        if (myScannerMegaTool.getSystemTool()!=null && myScannerMegaTool.getSystemTool().getMegaPath() != null) {
            // This is the second gateway check, run on the linked tool's path rather than on the
            // parameterized tool.
            if (!Util.isToolAvailable(this.getMegaRoot(), myScannerMegaTool.getSystemTool().getMegaPath(), VocMEGATool.ID)) {
                setAvailable(false);
                context.Abort();
                return; // I exit before other scanning not useful
            }
            m_component.setSystemTool(myScannerMegaTool.getSystemTool());
            
            // Click manager
            MyScannerClickManager myScannerClickManager = new MyScannerClickManager(this.getMegaRoot(), this.getMegaResources(), this.getMegaToolkit());
            this.getMegaResources().scanCollection(context,"~qaRZsX9FGzVL[MEGA Parameterized Tool.Gestionnaire de clic]",myScannerClickManager,1,"");
            m_component.setClickManager(myScannerClickManager.getClickManager());
            
            // Tool Parameter
            // I want to retrieve parameter of the tool but not the parameter of the Macro, so in order to optimize the scanning I retrieve the
            // idabs of the tools
            String idTool = null;
            if (idabsCurrentTool!=null) {
                // Scanning the collection of Tool of the MEGA Parameterized Tool
                MyScannerGenericListTargetID myScannerGenericListTargetID = new MyScannerGenericListTargetID(this.getMegaRoot(), this.getMegaResources(), this.getMegaToolkit());
                this.getMegaResources().scanCollection("~"+idabsCurrentTool,
                        "~oA1)mx0eEH8D[MEGA Parameterized Tool.Tool]",
                        myScannerGenericListTargetID,
                        1,
                        "");
                // idTool stays null when no tool link is found, and MyScannerToolParameter then
                // receives null.
                if (myScannerGenericListTargetID.getListIDs() != null && myScannerGenericListTargetID.getListIDs().size() > 0) {
                    // I get the first idabs of tool
                    idTool = myScannerGenericListTargetID.getListIDs().get(0);
                }
            }   
            // I scan the parameter of the tool
            MyScannerToolParameter myScannerToolParameter = new MyScannerToolParameter(this.getMegaRoot(), this.getMegaResources(), this.getMegaToolkit(), idTool);
            scannerProperties.reset();
            // Add properties
            PropertiesForObject.addPropertiesForToolParameter(scannerProperties);
            this.getMegaResources().scanCollection(context,"~Jo8GQ9avEbdV[System Element with TaggedValue.Abstract Property]",myScannerToolParameter,1,scannerProperties.getAllProperties());
            // A failed parameter check makes the whole parameterized tool unavailable.
            if (!myScannerToolParameter.isAvailable()) {
                setAvailable(false);
                context.Abort();
                return; // I exit before other scanning not useful
            }
            else {
                if (m_component.getSystemTool()!=null) {
                    m_component.getSystemTool().setParameters(myScannerToolParameter.getListSystemToolParameters());
                }
                
                // Scope
                // Scanning "Properties\Publication Desktop Scope"
                MyScannerScope myScannerScopePublication = new MyScannerScope(this.getMegaRoot(), this.getMegaResources(), this.getMegaToolkit());
                // There is no reset here, so the scope properties are added to the tool-parameter
                // properties already in scannerProperties.
                PropertiesForObject.addPropertiesForScope(scannerProperties);
                this.getMegaResources().scanCollection(context,"~l9YIUANgEDSE[MEGA Parameterized Tool.Publication Desktop Scope]",myScannerScopePublication,1,scannerProperties.getAllProperties());
                
                // Retrieve only the desktop kept for current and interaction
                List<String> lstCurrent = new ArrayList<String>();
                List<String> lstInteraction = new ArrayList<String>();
                if (myScannerScopePublication.getScopes()!=null) {
                    for (Scope scope: myScannerScopePublication.getScopes()) {
                        // Only scopes that are also desktop scopes count, and a null desktop set
                        // drops them all. Types other than "CURR" and "INTR" are ignored.
                        if (scope.getType()!=null && m_hsDesktopScopesIdabs != null
                                && m_hsDesktopScopesIdabs.contains(scope.getMegaPath())) {
                            if (scope.getType().equals("CURR")) lstCurrent.add(scope.getMegaPath());
                            else if (scope.getType().equals("INTR")) lstInteraction.add(scope.getMegaPath());
                        }
                    }
                } // if (myScannerScopePublication.getScopes()!=null) {
                // An emitted scope is set only when exactly one matches; zero or several matches
                // leave it unset.
                if (lstCurrent.size()==1) m_component.setEmittedCurrentScope(lstCurrent.get(0));
                if (lstInteraction.size()==1) m_component.setEmittedInteractionScope(lstInteraction.get(0));

                // Scanning "Properties\Subscribed Desktop Scope"
                MyScannerScope myScannerScope = new MyScannerScope(this.getMegaRoot(), this.getMegaResources(), this.getMegaToolkit());
                // Again no reset, so the scope properties are added a second time to the same set.
                PropertiesForObject.addPropertiesForScope(scannerProperties);
                this.getMegaResources().scanCollection(context,"~ZeG32x05F58M[MEGA Parameterized Tool.Subscribed Desktop Scope]",myScannerScope,1,scannerProperties.getAllProperties());

                // Retrieve only the desktop kept for current and interaction
                lstCurrent = new ArrayList<String>();
                lstInteraction = new ArrayList<String>();
                if (myScannerScope.getScopes()!=null) {
                    for (Scope scope: myScannerScope.getScopes()) {
                        if (m_hsDesktopScopesIdabs != null
                                && m_hsDesktopScopesIdabs.contains(scope.getMegaPath()) && scope.getType()!=null) {
                            if (scope.getType().equals("CURR")) lstCurrent.add(scope.getMegaPath());
                            else if (scope.getType().equals("INTR")) lstInteraction.add(scope.getMegaPath());
                        }
                    }
                } // if (myScannerScope.getScopes()!=null) {
                // Received scopes keep every match, unlike emitted ones, which need exactly one;
                // either list may be empty.
                m_component.setReceivedCurrentScope(lstCurrent);
                m_component.setReceivedInteractionScope(lstInteraction);
            }
        } // if (myScannerMegaTool.getSystemTool()!=null && myScannerMegaTool.getSystemTool().getMegaPath()!=null) {
        else {
            setAvailable(false);
            context.Abort();
            return; // I exit before other scanning not useful
        }
        // Aborts after the first parameterized tool, so only one is described per scan.
        context.Abort();
    }
}
