/*
 * Base class for the collection scanners: it holds the root, resources and toolkit given at
 * construction, and subclasses pass the same three objects on when they create nested scanners for
 * sub-collections.
 */
package com.pribenia.hopg.scanners;

import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.MegaToolkit;
import com.pribenia.modeling.api.util.MegaResources;

public class MyScanner {
	
	private MegaRoot		   m_megaRoot;
	private MegaResources      m_megaResources;
	private MegaToolkit		   m_megaToolkit;
	
	
	public MegaRoot getMegaRoot() {
		return m_megaRoot;
	}

	public MyScanner(MegaRoot p_megaRoot, MegaResources p_oResources, MegaToolkit p_oToolkit) {
		
        m_megaResources      = p_oResources;
        m_megaToolkit        = p_oToolkit;
		m_megaRoot			 = p_megaRoot;
	}
	
	public MegaResources getMegaResources()
	{
		return m_megaResources;
	}
	
	public MegaToolkit getMegaToolkit()
	{
		return m_megaToolkit;
	}
}
