/*
 * Pairs the idabs that IStatefulElement requires through getIdabs with a behavior string; both
 * start null and change only through their setters.
 */
package com.pribenia.hopg.objectsforjson;

import com.pribenia.hopg.stateprovider.megaparameter.IStatefulElement;

public class MegaParameterizedToolCandidate implements IStatefulElement {

	private String idabs = null;
	private String behavior;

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

}
