package com.pribenia.hopg.scanners;

import com.pribenia.hopg.Util;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.MegaToolkit;
import com.pribenia.modeling.api.util.MegaCollectionScannerContext;
import com.pribenia.modeling.api.util.MegaResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * MEGA generic scanner in order to retrieve the targetID of a link through a List
 * 
 */
public class MyScannerGenericListTargetID extends MyScanner implements MegaResources.CollectionScanner {

	/**
	* attribute use to store target ID found
	*/
	public List<String> m_lIDs = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Permet de récupérer la liste des idabs correspondant à des IdentifiedObject
     * Accesseur
     * @return list d'idabs
     */
    public List<String> getListIDs() {
    	// Returns the live list in scan order; callers take get(0) as the first target found, so
    	// that order matters.
    	return m_lIDs;
    }

    /**
     * Constructuer
     * @param megaRoot Root environnement
     * @param megaResources Resources environnement
     * @param megaToolkit Toolkit environnement 
     */
    public MyScannerGenericListTargetID(MegaRoot megaRoot, MegaResources megaResources, MegaToolkit megaToolkit) {
        super(megaRoot, megaResources, megaToolkit);
    }

    /**
     * Permet de récupérer la liste des idabs correspondant à des IdentifiedObject
     * @param context Context
     * @param item Element entrant
     */
    @Override
    public void OnItem(MegaCollectionScannerContext context, Object item) {
        // Locks on the list itself, the same monitor a caller needs when iterating a
        // synchronizedList. Duplicates are kept.
        synchronized (m_lIDs) {
            m_lIDs.add(Util.getIdAbsBase64(this.getMegaToolkit(), item));
        }
    }
}
