/*
 * Collects one Affinity per scanned item, reading the two codes that addPropertiesForAffinity
 * requests.
 */
package com.pribenia.hopg.scanners;

import com.pribenia.hopg.Util;
import com.pribenia.hopg.objectsforjson.Affinity;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.MegaToolkit;
import com.pribenia.modeling.api.util.MegaCollectionScannerContext;
import com.pribenia.modeling.api.util.MegaResources;

import java.util.ArrayList;
import java.util.List;

public class MyScannerAffinity extends MyScanner implements MegaResources.CollectionScanner {

	/**
	 * Grows with every OnItem call and is never cleared, so reusing an instance for a second scan
	 * accumulates both results.
	 */
	private List<Affinity> m_listAffinities = new ArrayList<Affinity>();



	public MyScannerAffinity(MegaRoot p_megaRoot, MegaResources resources, MegaToolkit toolkit)
	{
		super(p_megaRoot, resources, toolkit);
	}

	public void OnItem(MegaCollectionScannerContext scanContext, Object scanItem) { 

		Affinity affinity = new Affinity();

		String id = scanContext.targetProperty("~RPQQ9gsNF1rM[X]");
		// A null or blank target value falls back to Util.getIdAbsBase64 on the scanned item
		// itself.
		if(id!=null && !id.trim().isEmpty())
		{
			affinity.setAffinityId(id);
		}else{
			affinity.setAffinityId(Util.getIdAbsBase64(getMegaToolkit(), scanItem));
		}


		affinity.setBehavior(scanContext.property("~GYC7eqXOFncI"));
		m_listAffinities.add(affinity);
	}


	
	public List<Affinity> getListAffinities() {
		return m_listAffinities;
	}
}
