package com.pribenia.hopg.scanners;

import com.pribenia.hopg.Util;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.MegaToolkit;
import com.pribenia.modeling.api.util.MegaCollectionScannerContext;
import com.pribenia.modeling.api.util.MegaResources;

import java.util.HashSet;

/**
 * MEGA generic scanner in order to retrieve the targetID of a link through a HashSet
 * 
 */
public class MyScannerGenericHashSetTargetID extends MyScanner implements MegaResources.CollectionScanner {

    /**
     * Constructuer
     * @param pMegaRoot Root environnement
     * @param pMegaResources Resources environnement
     * @param pMegaToolkit Toolkit environnement 
     */
    public MyScannerGenericHashSetTargetID(MegaRoot pMegaRoot, MegaResources pMegaResources, MegaToolkit pMegaToolkit) {
        super(pMegaRoot, pMegaResources, pMegaToolkit);
    }
	
	/**
	* attribute use to store target ID found
	*/
	public HashSet<String> m_lIDs = new HashSet<String>();
	/**
	* Accesseur
	* @return hashSet of elements
	*/
	public HashSet<String> getListIDs() {
    	// Returns the live set, which is not synchronized, unlike the list variant.
    	return m_lIDs;
    }
	
	/**
	* processes the current object.
	* @param context the scanning context
	* @param item the scanned item
	*/
	@Override
	public void OnItem(MegaCollectionScannerContext context, Object item) {
        // Duplicate idabs collapse into one entry, and set order is not scan order, so there is no
        // "first" ID here as there is in the List variant.
        m_lIDs.add(Util.getIdAbsBase64(this.getMegaToolkit(), item));
	}
}
