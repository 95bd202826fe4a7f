/*
 * Holds one value to write back under an identifier: an assessed object, a meta attribute and a
 * characteristic. It also holds a selection of assessed values taken from the root at
 * construction, and a set of assessor names. Equality and hashing use the identifier only, so two
 * instances built for the same identifier count as one in hash collections. Callers reach the
 * selection and the assessor set through their getters and call release when finished.
 */
package com.pribenia.hopex.assessment.pojos;

import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;

import java.util.HashSet;

public class ObjectToUpdate {

	private String id;
	private MegaObject oAssessedObject;
	private MegaObject oMetaAttribute;
	private MegaObject oCharactersitc;
	/**
	 * @return the cAssessedValue
	 */
	public MegaCollection getcAssessedValue() {
		return cAssessedValue;
	}

	/**
	 * Created once in the constructor from mRoot and never replaced; callers reach it only through
	 * getcAssessedValue, and release frees it.
	 */
	private final MegaCollection cAssessedValue;
	/**
	 * Returned directly by getAssessors, so names that callers add there accumulate here, and the
	 * HashSet keeps a repeated name once.
	 */
	private final HashSet<String> assessors;
	

	public HashSet<String> getAssessors() {
		return assessors;
	}
 
	public ObjectToUpdate(String id, MegaRoot mRoot, MegaObject oAssessedCharac, MegaObject oMetaAttribute, MegaObject oCharactersitc) {
		this.id = id;
		this.oAssessedObject = oAssessedCharac;
		this.oMetaAttribute = oMetaAttribute;
		this.oCharactersitc = oCharactersitc;
		this.assessors = new HashSet<String>();
		this.cAssessedValue = mRoot.getSelection("");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int hashCode() {
		return id.hashCode();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ObjectToUpdate)) {
			return false;
		}
		ObjectToUpdate tuple = (ObjectToUpdate) obj;
		return id.equals(tuple.id);

	}

	public MegaObject getoAssessedObject() {
		return oAssessedObject;
	}

	public void setoAssessedObject(MegaObject oAssessedObject) {
		this.oAssessedObject = oAssessedObject;
	}

	public MegaObject getoMetaAttribute() {
		return oMetaAttribute;
	}

	public void setoMetaAttribute(MegaObject oMetaAttribute) {
		this.oMetaAttribute = oMetaAttribute;
	}

	public MegaObject getoCharactersitc() {
		return oCharactersitc;
	}

	public void setoCharactersitc(MegaObject oCharactersitc) {
		this.oCharactersitc = oCharactersitc;
	}
	
	/**
	 * Frees the value collection and the meta attribute; the assessed object, which its NodeInfo
	 * releases, and the characteristic are not released here. Neither may be used afterwards.
	 */
	public void release() {
		cAssessedValue.release();
		oMetaAttribute.release();
	}

}
