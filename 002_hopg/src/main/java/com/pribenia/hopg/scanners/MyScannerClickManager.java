/*
 * Finds one click-manager id. For the first scanned item it scans one sub-collection of that item
 * with a generic ID scanner and keeps the first id found. clickManager stays null when that
 * sub-scan finds nothing or OnItem is never called.
 */
package com.pribenia.hopg.scanners;

import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.MegaToolkit;
import com.pribenia.modeling.api.util.MegaCollectionScannerContext;
import com.pribenia.modeling.api.util.MegaResources;

public class MyScannerClickManager extends MyScanner implements MegaResources.CollectionScanner {

	private String clickManager=null;
	
	
	public MyScannerClickManager(MegaRoot p_megaRoot, MegaResources resources, MegaToolkit toolkit)
	{
		super(p_megaRoot, resources, toolkit);
	}
	
	public void OnItem(MegaCollectionScannerContext scanContext, Object scanItem) { 
		

	    MyScannerGenericListTargetID scannerTarget = new MyScannerGenericListTargetID(getMegaRoot(), getMegaResources(), getMegaToolkit());
		getMegaResources().scanCollection(scanContext, "~3oo3qPYFGfl9[Gestionnaire de clic generique.Macro]", scannerTarget, 1, "");
		
		if(scannerTarget.getListIDs() != null && scannerTarget.getListIDs().size() > 0){
			setClickManager(scannerTarget.getListIDs().get(0));
		}
		
		// Aborting here means only the first item of the outer scan is ever used.
		scanContext.Abort();
	}
	
	public String getClickManager() {
		return clickManager;
	}

	public void setClickManager(String clickManager) {
		this.clickManager = clickManager;
	}
}
