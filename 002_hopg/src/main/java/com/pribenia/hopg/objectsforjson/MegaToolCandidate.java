/*
 * Holds a candidate tool's idabs, behavior and nullable batch flag. Unlike MegaTool, it stores
 * idabs itself instead of deriving it from a path, and it does not hide idabs from JSON.
 */
package com.pribenia.hopg.objectsforjson;

import com.pribenia.hopg.stateprovider.megaparameter.IStatefulElement;

public class MegaToolCandidate implements IStatefulElement {

	private String idabs = null;
	private String behavior;  
	private Boolean isBatch = null;

	public String getBehavior() {
		return behavior;
	}

	public void setBehavior(String behavior) {
		this.behavior = behavior;
	}

	@Override
	public String getIdabs() {
		return idabs;
	}

	public void setIdabs(String idabs) {
		this.idabs = idabs;
	}

	public Boolean getIsBatch() {
		return isBatch;
	}

	public void setIsBatch(Boolean isBatch) {
		this.isBatch = isBatch;
	}

}
