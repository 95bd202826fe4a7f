package com.pribenia.hopg.scanners;

import com.pribenia.hopg.Util;
import com.pribenia.hopg.objectsforjson.MegaParameterizedToolCandidate;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.MegaToolkit;
import com.pribenia.modeling.api.util.MegaCollectionScannerContext;
import com.pribenia.modeling.api.util.MegaResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects every parameterized tool in the scanned collection along with its behavior property,
 * with no filtering and no abort.
 */
public class MyScannerMegaParameterizedToolCandidate extends MyScanner implements MegaResources.CollectionScanner {

	/**
	 * A plain ArrayList, unlike the event and ID lists, so adds are not synchronized.
	 */
	private List<MegaParameterizedToolCandidate> m_listMegaParameterizedToolCandidate = new ArrayList<MegaParameterizedToolCandidate>();
   
	public List<MegaParameterizedToolCandidate> getListMegaParameterizedToolCandidate() {
        return m_listMegaParameterizedToolCandidate;
    }
    
    /**
     * Constructeur
     * @param megaRoot Root environnement
     * @param megaResources Resources environnement
     * @param megaToolkit Toolkit environnement
     */
    public MyScannerMegaParameterizedToolCandidate(MegaRoot megaRoot, MegaResources megaResources, MegaToolkit megaToolkit) {
        super(megaRoot, megaResources, megaToolkit);
    }

    /**
     * Permet de récupérer la liste des MEGA Parameterized Tool selon une macro spécifique
     * @param context Context
     * @param item Element entrant
     */
    @Override
    public void OnItem(MegaCollectionScannerContext context, Object item) {
    	MegaParameterizedToolCandidate megaParameterizedToolCandidate = new MegaParameterizedToolCandidate();
    	megaParameterizedToolCandidate.setIdabs(Util.getIdAbsBase64(this.getMegaToolkit(), item));
    	// The behavior is read from the scan context (the link), not from the target object.
    	megaParameterizedToolCandidate.setBehavior(context.property("~MPhn9ZiXFPaB")); // returns the behavior property of the MEGA Parameterized Tool
        m_listMegaParameterizedToolCandidate.add(megaParameterizedToolCandidate);
    }  
}
