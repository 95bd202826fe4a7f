/*
 * Collects scopes from a collection scan. For each item passed to OnItem, it derives a base64
 * absolute id, records that id in a set and appends a Scope carrying the id and a type read from
 * the scan context. Callers read both results through the getters once the scan is done.
 */
package com.pribenia.hopg.scanners;

import com.pribenia.hopg.Util;
import com.pribenia.hopg.objectsforjson.Scope;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.MegaToolkit;
import com.pribenia.modeling.api.util.MegaCollectionScannerContext;
import com.pribenia.modeling.api.util.MegaResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class MyScannerScope extends MyScanner implements MegaResources.CollectionScanner{
	private List<Scope> m_lScopes  = Collections.synchronizedList(new ArrayList<Scope>());
	/**
	 * Holds the same ids as the list, so a repeated item adds a second Scope to the list but only
	 * one entry here.
	 */
	private  HashSet<String>  m_scopesIdabs =new  HashSet<String>();

	
	/**
	 * constructor
	 * @param root
	 */
	public MyScannerScope(MegaRoot root, MegaResources megaResources, MegaToolkit megaToolkit) {
		super(root, megaResources, megaToolkit);
	}
	
	@Override
    public void OnItem(MegaCollectionScannerContext ctx, Object value) {
		String idabs = Util.getIdAbsBase64(getMegaToolkit(), value) ;
		Scope scope= new Scope(idabs);
		m_scopesIdabs.add(idabs);
		synchronized (m_lScopes) {
			m_lScopes.add(scope);
		}
		String type = ctx.targetProperty("~FYWVgKOgEHmN[X]") ;
		scope.setType(type);
	}
	/**
	 * getters
	 */
	public List<Scope> getScopes() {
		return m_lScopes;
		}
	public HashSet<String> getListeScopesIdabs(){
		return m_scopesIdabs;
	}

}
