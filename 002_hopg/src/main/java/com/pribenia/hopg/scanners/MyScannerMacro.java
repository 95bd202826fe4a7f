package com.pribenia.hopg.scanners;

import com.pribenia.hopg.Util;
import com.pribenia.hopg.objectsforjson.Macro;
import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.MegaToolkit;
import com.pribenia.modeling.api.util.MegaCollectionScannerContext;
import com.pribenia.modeling.api.util.MegaResources;

/**
 * Keeps only the last scanned macro, because each OnItem replaces m_macro and the scan is not
 * aborted.
 */
public class MyScannerMacro extends MyScanner implements MegaResources.CollectionScanner {

    // Modèle issu du scanner
    private Macro m_macro;
    public Macro getMacro() {
        return m_macro;
    }
   
   private String m_idParameterizedTool;
    
    /**
     * Constructeur
     * @param megaRoot Root environnement
     * @param megaResources Resources environnement
     * @param megaToolkit Toolkit environnement
     * @param idParameterizedTool String ID
     */
    public MyScannerMacro(MegaRoot megaRoot, MegaResources megaResources, MegaToolkit megaToolkit, String idParameterizedTool) {
        super(megaRoot, megaResources, megaToolkit);
        m_idParameterizedTool = idParameterizedTool; // Uses for setting GUI name and moniker of icon regarding execution context
    }

    /**
     * Permet d'aller chercher des infos sur la Macro.
     * @param context Context
     * @param item Element entrant
     */
    @Override
    public void OnItem(MegaCollectionScannerContext context, Object item) {
        String megaField = Util.getMegaField(this.getMegaToolkit(), item);
        m_macro = new Macro(megaField);
        //
        // Retrieve the macro, and manage Dynamic GuiName and Moniker
        //
        // Load the macro to retrieve potentially its GUI Name and its icon
        Object macro = this.getMegaRoot().currentEnvironment().getMacro(megaField);
        // GetTitle and GetPicture are optional; each is invoked only when the COM object exposes
        // it.
        if (macro!=null && macro instanceof MegaCOMObject) {
            MegaCOMObject com = ((MegaCOMObject)macro);
            // Method is implemented, so we run it
            if (com.isMemberName("GetTitle")) {
                // Both calls receive the root and the parameterized tool id, so the title and
                // picture can depend on which tool runs the macro.
                Object retour = com.invokeFunction("GetTitle",new Object[] {this.getMegaRoot(),m_idParameterizedTool});
                // A null or non-string result leaves the GUI name or icon unchanged.
                if (retour!=null && retour instanceof String) {
                    m_macro.setGuiName((String)retour);
                }
            }
            if (com.isMemberName("GetPicture")) {
                Object retour = com.invokeFunction("GetPicture",new Object[] {this.getMegaRoot(),m_idParameterizedTool});
                if (retour!=null && retour instanceof String) {
                    m_macro.setMonikerOfIcon((String)retour);
                }
            }
        }
    }  
}
