package com.pribenia.hopg.scanners;

import com.pribenia.hopg.Util;
import com.pribenia.hopg.objectsforjson.DeskTopApplication;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.MegaToolkit;
import com.pribenia.modeling.api.util.MegaCollectionScannerContext;
import com.pribenia.modeling.api.util.MegaResources;

/**
 * Captures a single desktop application: OnItem aborts the scan after the first item, so only that
 * item is kept.
 */
public class MyScannerDesktopApplication extends MyScanner implements MegaResources.CollectionScanner {

    // Contain to this object the desktop application
    private DeskTopApplication m_desktopApplication;
    /**
     * Accesseur de l'objet décorant l'application bureau
     * @return DeskTopApplication
     */
    public DeskTopApplication getDesktopApplication() {
        return m_desktopApplication;
    }

    /**
     * Constructeur
     * @param megaRoot Root environnement
     * @param megaResources Resources environnement
     * @param megaToolkit Toolkit environnement
     */
    public MyScannerDesktopApplication(MegaRoot megaRoot, MegaResources megaResources, MegaToolkit megaToolkit) {
        super(megaRoot, megaResources, megaToolkit);
    }

    /**
     * Permet de récupérer l'application bureau de l'élément scanné
     * @param context Context
     * @param item Element entrant
     */
    @Override
    public void OnItem(MegaCollectionScannerContext context, Object item) {
        // Each call replaces the previous result.
        m_desktopApplication = new DeskTopApplication(Util.getIdAbsBase64(this.getMegaToolkit(), item));
        // Récupération du Gui Name
        m_desktopApplication.setGUIName(this.getMegaResources().name(context, "GuiLocalName"));

        // Scanning the desktop application image
        MyScannerGenericListTargetID myScannerGenericListTargetID = new MyScannerGenericListTargetID(this.getMegaRoot(), this.getMegaResources(), this.getMegaToolkit());
        this.getMegaResources().scanCollection(context,
                "~vBwTyQyoEHHC[MetaPicture]",
                myScannerGenericListTargetID,
                1,
                "");
        // Unlike the desktop icon lookup, this also checks that the first ID is not null before
        // using it.
        if (myScannerGenericListTargetID.getListIDs() != null && myScannerGenericListTargetID.getListIDs().size() > 0
         && myScannerGenericListTargetID.getListIDs().get(0) != null) {
            // Setting the icon moniker
            m_desktopApplication.setMonikerOfIcon(Util.getMoniker(myScannerGenericListTargetID.getListIDs().get(0)));
        }

        // Sortie du scanning
        context.Abort();
    }

    public String m_strResult01 = ""; 
    public String m_strResult02 = "";
    public String m_strResult03 = "";
    public String m_strResult04 = "";
    public String m_strResult05 = ""; 
    public String m_strResult06 = "";
    public String m_strResult07 = "";
    public String m_strResult08 = "";
    public String m_strResult09 = ""; 
    public String m_strResult10 = "";
    public String m_strResult11 = "";
    public String m_strResult12 = "";
    public String m_strResult13 = ""; 
    public String m_strResult14 = "";
    public String m_strResult15 = "";
    public String m_strResult16 = "";    
}
