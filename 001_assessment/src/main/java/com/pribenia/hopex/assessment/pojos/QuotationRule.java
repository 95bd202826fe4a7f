/*
 * Pairs a field identifier with a collection of tests. Equality and hashing use megafield alone,
 * so setMegafield must run before an instance is compared or put in a hash set. Two rules with the
 * same field but different tests count as equal.
 */
package com.pribenia.hopex.assessment.pojos;

import com.pribenia.modeling.api.MegaCollection;

public class QuotationRule {


	private String megafield;
	private MegaCollection metatests;





	public String getMegafield() {
		return megafield;
	}

	public void setMegafield(String megafield) {
		this.megafield = megafield;
	}

	public boolean equals(Object obj) {
		if(!(obj instanceof QuotationRule)){
			return false;}
		QuotationRule r = (QuotationRule) obj;
		return megafield.equals(r.megafield);
	}

	public int hashCode() {
		return (megafield.hashCode());
	}

	/**
	 * @return the metatests
	 */
	public MegaCollection getMetatests() {
		return metatests;
	}

	/**
	 * @param metatests the metatests to set
	 */
	public void setMetatests(MegaCollection metatests) {
		this.metatests = metatests;
	}

}
