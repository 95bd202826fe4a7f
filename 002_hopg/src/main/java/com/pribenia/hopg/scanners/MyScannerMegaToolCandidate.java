package com.pribenia.hopg.scanners;

import com.pribenia.hopg.Util;
import com.pribenia.hopg.objectsforjson.MegaToolCandidate;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.MegaToolkit;
import com.pribenia.modeling.api.util.MegaCollectionScannerContext;
import com.pribenia.modeling.api.util.MegaResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects every tool in the scanned collection with its behavior and batch flag, with no
 * filtering and no abort.
 */
public class MyScannerMegaToolCandidate extends MyScanner implements MegaResources.CollectionScanner {

	private List<MegaToolCandidate> m_listMegaToolCandidate = new ArrayList<MegaToolCandidate>();
   
	public List<MegaToolCandidate> getListMegaToolCandidate() {
        return m_listMegaToolCandidate;
    }
    
    /**
     * Constructeur
     * @param megaRoot Root environnement
     * @param megaResources Resources environnement
     * @param megaToolkit Toolkit environnement
     */
    public MyScannerMegaToolCandidate(MegaRoot megaRoot, MegaResources megaResources, MegaToolkit megaToolkit) {
        super(megaRoot, megaResources, megaToolkit);
    }

    /**
     * Permet de collecter la liste des MEGA Tool selon une macro spécifique
     * @param context Context
     * @param item Element entrant
     */
    @Override
    public void OnItem(MegaCollectionScannerContext context, Object item) {
    	MegaToolCandidate megaToolCandidate = new MegaToolCandidate();
    	megaToolCandidate.setIdabs(Util.getIdAbsBase64(this.getMegaToolkit(), item));
    	// The behavior comes from the link context, while the batch flag below is read from the
    	// target object.
    	megaToolCandidate.setBehavior(context.property("~iOhnQUiXFrKB")); // returns the behavior property of the MEGA Tool
        String isBatch = context.targetProperty("~81JDPQ3aFL24[X]");
        // Only exactly "1" marks the candidate as batch; any other value or null leaves the
        // default.
        if (isBatch!=null && isBatch instanceof String && isBatch.equals("1")) megaToolCandidate.setIsBatch(true);
        m_listMegaToolCandidate.add(megaToolCandidate);
    }  
}
