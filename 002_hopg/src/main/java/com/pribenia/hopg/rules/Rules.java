/*
 * Prunes a desktop's container tree in place, removing null entries and containers left with
 * nothing to show. Children are pruned before their parent is judged, so a container whose
 * children were all removed can itself go in the same pass. Any exception, including the nesting
 * limit, is caught and logged with the desktop id, leaving the tree partly pruned.
 */
package com.pribenia.hopg.rules;

import com.pribenia.hopg.Log;
import com.pribenia.hopg.objectsforjson.Container;
import com.pribenia.hopg.objectsforjson.Desktop;
import com.pribenia.modeling.api.MegaRoot;

import java.util.Iterator;
import java.util.List;

public class Rules {

	public static void deleteEmptyContainers(MegaRoot megaRoot, Desktop desktop, String id){
		try {
			deleteContainers(desktop.getContainers(), 1);
		} catch (Exception e) {
			Log.logErr(e, megaRoot, "mj_hopg", "MegaDesktopJSON", "deleteEmptyContainers", "Error with desktop " + id);
		}
	}
	
	private static void deleteContainers(List<Container> p_listContainers, int deep) throws Exception{
		Iterator<Container> it = p_listContainers.iterator();
        while (it.hasNext()) {
        	Container c = it.next();
        	if(null==c){
        		// Removal goes through the iterator, because removing from the list directly while
        		// iterating would throw ConcurrentModificationException.
        		it.remove();
        	}else{

				if(null!=c.getContainers() && c.getContainers().size()>0){
					// Depth starts at 1 from deleteEmptyContainers, so a container at level 20
					// that still has children stops the whole pass.
					if(deep>=20){
						throw new Exception("Recursivity > 20");
					}else{
						deleteContainers(c.getContainers(), deep+1);
					}					
				}

				boolean noChildContainers = (null==c.getContainers() || c.getContainers().size()==0);
				boolean noCandidateTools = (null==c.getCandidateTools() || c.getCandidateTools().size()==0);				
				boolean noCandidateParameterizedTools = (null==c.getCandidateParameterizedTools() || c.getCandidateParameterizedTools().size()==0);
				boolean noAffinities = (null==c.getAffinities() || c.getAffinities().size()==0);
				boolean notDefaultContainer = (null==c.getIsDefaultContainer() || !c.getIsDefaultContainer());
				// A null or non-PORTAL layout counts as having no portal flags; a PORTAL container
				// is kept if any of its three portal flags is true.
				boolean noPortalFlags = (!"PORTAL".equalsIgnoreCase(c.getLayout())) || ((null==c.getPortalEndUserWidget() || !c.getPortalEndUserWidget()) && (null==c.getPortalInitialize() || !c.getPortalInitialize()) && (null==c.getPortalPersistentState() || !c.getPortalPersistentState()));
				boolean noParameterizedTool = (null==c.getIidParameterizedTool());				
								
				if(noChildContainers && noParameterizedTool && noCandidateTools && noCandidateParameterizedTools && noAffinities && notDefaultContainer && noPortalFlags){
					it.remove();
				}
        	}
        }
	}
}
