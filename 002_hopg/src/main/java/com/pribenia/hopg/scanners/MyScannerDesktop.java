package com.pribenia.hopg.scanners;

import com.pribenia.hopg.Util;
import com.pribenia.hopg.objectsforjson.Desktop;
import com.pribenia.hopg.objectsforjson.ExportDesktop;
import com.pribenia.hopg.objectsforjson.enums.EnumRenderer;
import com.pribenia.hopg.properties.PropertiesForObject;
import com.pribenia.hopg.properties.ScannerProperties;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.MegaToolkit;
import com.pribenia.modeling.api.util.MegaResources;

import java.util.HashSet;

/**
 * Builds the Desktop description by running one sub-scanner per linked collection of the scanned
 * desktop, then assembling their results into a single Desktop object.
 */
public class MyScannerDesktop extends MyScanner {

    /**
     * Constructeur
     * @param megaRoot Root environnement
     * @param megaResources Resources environnement
     * @param megaToolkit Toolkit environnement
     */
    public MyScannerDesktop(MegaRoot megaRoot, MegaResources megaResources, MegaToolkit megaToolkit) {
        super(megaRoot, megaResources, megaToolkit);
    }

    /**
     * Executes a scanning of the specified object in order to retrieve data on the current object
     * @param id Identifier of the object scanned
     * @param error Error message
     * @param exportDesktop Export information
     * @return Desktop object
     */
    public Desktop start(final Object id, final StringBuffer error, final ExportDesktop exportDesktop) {

        // Scanning "Property\Behavior"
        MyScannerEvent myScannerEvent = new MyScannerEvent(this.getMegaRoot(), this.getMegaResources(), this.getMegaToolkit());
        ScannerProperties scannerProperties = new ScannerProperties();
        // Add properties
        PropertiesForObject.addPropertiesForDesktopEvents(scannerProperties);
        this.getMegaResources().scanCollection(id,
                "~kTJHYOa6GH07[Desktop.Event Behavior Macro]",
                myScannerEvent,
                1,
                scannerProperties.getAllProperties());

        // Scanning "Edit > Desktop Scope"
        MyScannerScope myScannerScope = new MyScannerScope(this.getMegaRoot(), this.getMegaResources(), this.getMegaToolkit());
        scannerProperties = new ScannerProperties();
        scannerProperties.reset();
        // Add properties
        PropertiesForObject.addPropertiesForScope(scannerProperties);
        // The scope scan has to run before the container scan, because the scope idabs it collects
        // are passed to the MyScannerContainer constructor below.
        this.getMegaResources().scanCollection(id,
                "~wBYIJ8NgEfDE[Desktop.Desktop Scope]",
                myScannerScope,
                1,
                scannerProperties.getAllProperties());
        // Update items to check the scope status
        HashSet<String> listScopeIdabsDesktop = myScannerScope.getListeScopesIdabs();

        // Scanning "Edit > Desktop Container"
        MyScannerContainer myScannerContainer = new MyScannerContainer(this.getMegaRoot(), this.getMegaResources(), this.getMegaToolkit(), exportDesktop, 1, listScopeIdabsDesktop);
        // The same ScannerProperties is reused here, and reset drops the scope properties so that
        // only container properties are requested.
        scannerProperties.reset();
        // Add properties
        PropertiesForObject.addPropertiesForDesktopContainer(scannerProperties);
        this.getMegaResources().scanCollection(id,
                "~2B1)7y)dEzeC[Desktop.Desktop Container]",
                myScannerContainer,
                1,
                scannerProperties.getAllProperties());

        // Scanning "Edit > Click manager"
        MyScannerClickManager myScannerClickManager = new MyScannerClickManager(this.getMegaRoot(), this.getMegaResources(), this.getMegaToolkit());
        // No properties are requested for the click manager scan.
        this.getMegaResources().scanCollection(id,
                "~NbRZlV9FGfQL[Desktop.Gestionnaire de clic]",
                myScannerClickManager,
                1,
                "");


        //Création du bureau servant à la sauvegarde des information.
        String desktopId = Util.getIdAbsBase64(this.getMegaToolkit(), id);
        Desktop desktop = new Desktop(desktopId);

        // Uses to know if the notification is displayed or not
        StringBuffer strBuff = new StringBuffer();
        // Only the exact value "1" turns the notification window on; any other value leaves the
        // Desktop default.
        Util.getSystemObjectProp(this.getMegaRoot(), desktopId, "~DaLmA7iXFnqH[X]", strBuff, error);
        if (strBuff != null && strBuff.toString().equals("1")) {
            desktop.setShowNotificationWindow(true);
        }
        //type de notification
        StringBuffer NotifType = new StringBuffer();
        // The buffer is never null here, so the mode is always set, even when nothing was read
        // into it.
        Util.getSystemObjectProp(this.getMegaRoot(), desktopId, "~qJiykC)4M9dG[X]", NotifType, error);
        if (NotifType != null) {
            desktop.setNotificationDisplayMode(Util.getShortValue(NotifType.toString()));
        }
        //Attribut conteneurs
        desktop.setContainers(myScannerContainer.getListContainers());

        // Scanning the image
        MyScannerGenericListTargetID myScannerGenericListTargetID = new MyScannerGenericListTargetID(this.getMegaRoot(), this.getMegaResources(), this.getMegaToolkit());
        this.getMegaResources().scanCollection(id,
            "~vBwTyQyoEHHC[MetaPicture]",
            myScannerGenericListTargetID,
            1,
            "");
        // Only the first MetaPicture found gives the icon; with none, the moniker stays unset.
        if (myScannerGenericListTargetID.getListIDs() != null && myScannerGenericListTargetID.getListIDs().size() > 0) {
            // Setting the icon moniker
            desktop.setMonikerOfIcon(Util.getMoniker(myScannerGenericListTargetID.getListIDs().get(0)));
        }
        // Preferences RAZ
        String strKeepUserConfig = this.getMegaResources().profile(id, "~eIXaJCfyhuJ0[_Parameterization]").getKeyValue("Desktop","KeepUserConfiguration");
        // An empty key leaves KeepUserConfiguration at the Desktop default, and any value other
        // than "1" (ignoring case) sets it to false.
        if(! strKeepUserConfig.isEmpty()) {
            if(strKeepUserConfig.equalsIgnoreCase("1"))
                desktop.setKeepUserConfiguration(true);
            else
                desktop.setKeepUserConfiguration(false);
        }

        // The GUI name is converted to HTML before export.
        desktop.setGuiName(this.getMegaToolkit().convertAnsiToHTML(null, this.getMegaResources().name(id,"GuiLocalName")));

        // The layout is always the border renderer, whatever desktop is scanned.
        desktop.setLayout(EnumRenderer.BORDER.getValueJavaScript());

        // Uses to display scope
        desktop.setScopes(myScannerScope.getScopes());

        // These lists are read only after every scan above has run, so they hold everything
        // collected.
        desktop.setEvents(myScannerEvent.getListEvents());

        desktop.setClickManager(myScannerClickManager.getClickManager());

        return desktop;
    }
}
