package com.pribenia.hopg.scanners;

import com.pribenia.hopg.Util;
import com.pribenia.hopg.objectsforjson.Event;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.MegaToolkit;
import com.pribenia.modeling.api.util.MegaCollectionScannerContext;
import com.pribenia.modeling.api.util.MegaResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * MEGA scanner Event
 * Permet de collecter les macros associées à des événements sur le bureau
 */
public class MyScannerEvent  extends MyScanner implements MegaResources.CollectionScanner {

	/**
	 * The list is synchronized and locked again on add; setListEvents swaps in whatever list the
	 * caller passes.
	 */
	private List<Event> m_lEvents = Collections.synchronizedList(new ArrayList<Event>());
	
    /**
     * Constructeur
     * @param megaRoot Root environnement
     * @param megaResources Resources environnement
     * @param megaToolkit Toolkit environnement
     */
    public MyScannerEvent(MegaRoot megaRoot, MegaResources megaResources, MegaToolkit megaToolkit) {
        super(megaRoot, megaResources, megaToolkit);
    }
	
	/**
	* Processes the current object.
	* @param context the scanning context
	* @param item the scanned item
	*/
	@Override
	public void OnItem(MegaCollectionScannerContext context, Object item) {
		// Creates one Event per scanned macro, holding the macro idabs and the event property read
		// from the link context.
		Event event = new Event();	
		event.setMacroId(Util.getIdAbsBase64(this.getMegaToolkit(), item));
		event.setEvent(context.property("~5UJHJWa6GX27"));
		synchronized (m_lEvents) {
			m_lEvents.add(event);
		}
	}
	
	public List<Event> getListEvents() {
		// Returns the live list, not a copy.
		return m_lEvents;
	}
	public void setListEvents(List<Event> pListEvents) {
		this.m_lEvents = pListEvents;
	}
	
}
