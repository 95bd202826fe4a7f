/*
 * Holds a characteristic's field id together with its metaclass and metaattribute.
 */
package com.pribenia.hopex.assessment.pojos;

public class Characteristic {

	private String megafield;

	public Characteristic(String megafield, String metaclass, String metaattribute) {
		super();
		this.setMegafield(megafield);
		this.setMetaclass(metaclass);
		this.metaattribute = metaattribute;
	}

	/**
	 * Identity rests on megafield alone: two instances with the same megafield but a different
	 * metaclass or metaattribute are equal and hash alike. megafield must be non-null for equals
	 * and hashCode.
	 */
	public boolean equals(Object obj) {
		boolean isequals = false;
		if (obj instanceof Characteristic) {
			Characteristic other = (Characteristic) obj;
			isequals = this.getMegafield().equals(other.getMegafield());
		}
		return isequals;
	}

	@Override
	public int hashCode() {
		return this.getMegafield().hashCode();
	}

	public String getMetaclass() {
		return metaclass;
	}

	public void setMetaclass(String metaclass) {
		this.metaclass = metaclass;
	}

	public String getMegafield() {
		return megafield;
	}

	public void setMegafield(String megafield) {
		this.megafield = megafield;
	}

	private String metaclass;
	private String metaattribute;
}
