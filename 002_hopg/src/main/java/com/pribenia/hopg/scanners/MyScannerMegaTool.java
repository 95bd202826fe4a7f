package com.pribenia.hopg.scanners;

import com.pribenia.hopg.Util;
import com.pribenia.hopg.objectsforjson.MegaTool;
import com.pribenia.hopg.properties.PropertiesForObject;
import com.pribenia.hopg.properties.ScannerProperties;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.MegaToolkit;
import com.pribenia.modeling.api.util.MegaCollectionScannerContext;
import com.pribenia.modeling.api.util.MegaResources;

/**
 * Builds the system tool from the last scanned item, because each OnItem replaces m_systemTool.
 */
public class MyScannerMegaTool extends MyScanner implements MegaResources.CollectionScanner {

	// Modèle issu du scanner
	private MegaTool m_systemTool;
	public MegaTool getSystemTool() {
		return m_systemTool;
	}

	private String m_idParameterizedTool;

	/**
	 * Constructeur
	 * @param megaRoot Root environnement
	 * @param megaResources Resources environnement
	 * @param megaToolkit Toolkit environnement
	 * @param idParameterizedTool String ID
	 */
	public MyScannerMegaTool(MegaRoot megaRoot, MegaResources megaResources, MegaToolkit megaToolkit, String idParameterizedTool) {
		super(megaRoot, megaResources, megaToolkit);
		m_idParameterizedTool = idParameterizedTool; // Uses for setting GUI name and moniker of icon regarding execution context
	}

	/**
	 * Permet d'aller chercher des informations sur l'outil à partir de la MEGA Parameterized Tool
	 * @param context Context
	 * @param item Element entrant
	 */
	@Override
	public void OnItem(MegaCollectionScannerContext context, Object item) {
		m_systemTool = new MegaTool(Util.getIdAbsBase64(this.getMegaToolkit(), item));
		//
		// This part is devoted to scanning props (attributes) with [x] on the end
		// To read the property scanned use: myContext.targetProperty() instead of myContext.property()
		//
		String objectFactory = Util.replaceSlashByPoint(context.targetProperty("~wQjFw3qYoyA0[X]"));
		m_systemTool.setObjectFactory(objectFactory);
		// The batch and asynchronous flags become true only on exactly "1"; otherwise they keep
		// the MegaTool default.
		String isBatch = context.targetProperty("~81JDPQ3aFL24[X]");
		if (isBatch!=null && isBatch instanceof String && isBatch.equals("1")) m_systemTool.setIsBatch(true);
		String isAsynchronous = context.targetProperty("~pa6BODpEGPc8[X]");
		if (isAsynchronous!=null && isAsynchronous instanceof String && isAsynchronous.equals("1")) m_systemTool.setIsAsynchronous(true);
		// Macro
		// Scanning the collection of Macro of the MEGA tool
		MyScannerMacro myScannerMacro = new MyScannerMacro(this.getMegaRoot(), this.getMegaResources(), this.getMegaToolkit(),m_idParameterizedTool);
		ScannerProperties scannerProperties = new ScannerProperties();
		// Add properties
		PropertiesForObject.addPropertiesForMacro(scannerProperties);
		this.getMegaResources().scanCollection(context, "~7gFAe6JkEzYL[MEGA Tool.Macro]", myScannerMacro, 1, scannerProperties.getAllProperties());
		// If no macro is found, the icon and GUI name stay unset. The name is converted to HTML,
		// but the icon moniker is not.
		if (myScannerMacro.getMacro()!=null) {
			m_systemTool.setMonikerOfIcon(myScannerMacro.getMacro().getMonikerOfIcon());
			m_systemTool.setGuiName(this.getMegaToolkit().convertAnsiToHTML(null, myScannerMacro.getMacro().getGuiName()));
		}
	}
}
