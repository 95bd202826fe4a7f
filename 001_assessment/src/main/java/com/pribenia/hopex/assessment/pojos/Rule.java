/*
 * Describes an aggregation rule built from a repository object: its identifier, an optional macro,
 * the characteristic it produces and a set of aggregated characteristic names that starts empty.
 * The constructor reads a property code to choose the aggregation type. Equality and hashing use
 * the identifier alone. release frees the macro, so it must come after the macro's last use.
 */
package com.pribenia.hopex.assessment.pojos;

import com.pribenia.hopex.assessment.utilities.Utilities;
import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaObject;

import java.util.HashSet;

public class Rule {

	private String megaObject;
	private MegaCOMObject macro;
	private String characteristic;
	private HashSet<String> aggregatedcharacteristics;
	private Utilities.AggregationRuleType aggregationRuleType;

	/**
	 *  this method is used to release MegaCOMObject type
	 */
	public void release() {
		if (macro!=null)
		   macro.release();
	}

	/**
	 * megaobject is read only for its identifier and one property and is not kept; macro is kept
	 * as given and freed later by release.
	 */
	public Rule(MegaObject megaobject, MegaCOMObject macro, String characteristic) {
		this.megaObject = megaobject.megaUnnamedField();
		this.macro = macro;
		this.setCharacteristic(characteristic);
		this.setAggregatedcharacteristics(new HashSet<String>());
		// Maps the property code to a type, for example "AVR" to AVERAGE and "MCR" to MACRO. The
		// match is case-sensitive, and any other code leaves aggregationRuleType null.
		String strBuffer=megaobject.getProp("~d3hMUReIEzfG[X]");
		 if(strBuffer.equals("MAX")) {
			 this.aggregationRuleType=Utilities.AggregationRuleType.MAX;
		 }
		 else if(strBuffer.equals("MIN")) {
			 this.aggregationRuleType=Utilities.AggregationRuleType.MIN;
		 }
		 else if(strBuffer.equals("AVR")) {
			 this.aggregationRuleType=Utilities.AggregationRuleType.AVERAGE;
		 }
		 else if(strBuffer.equals("SUM")) {
			 this.aggregationRuleType=Utilities.AggregationRuleType.SUM;
		 }
		 else if(strBuffer.equals("MCR")) {
			 this.aggregationRuleType=Utilities.AggregationRuleType.MACRO;
		 }

	}

	public boolean equals(Object obj) {
		if (!(obj instanceof Rule)) {
			return false;
		}
		Rule o = (Rule) obj;
		return megaObject.equals(o.megaObject);
	}

	public int hashCode() {
		return megaObject.hashCode();
	}

	public String getCharacteristic() {
		return characteristic;
	}

	public void setCharacteristic(String characteristic) {
		this.characteristic = characteristic;
	}

	public HashSet<String> getAggregatedcharacteristics() {
		return aggregatedcharacteristics;
	}

	public void setAggregatedcharacteristics(HashSet<String> aggregatedCharacteristics) {
		this.aggregatedcharacteristics = aggregatedCharacteristics;
	}

}
