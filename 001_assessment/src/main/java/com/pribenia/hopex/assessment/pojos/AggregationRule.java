/*
 * Holds one aggregation rule read from the model: the repository object, an optional macro, the
 * input characteristics collection, the output characteristic and the kind of aggregation. The
 * constructor copies its arguments into fields and turns a short rule code into an
 * AggregationRuleType. The index is kept apart through its own accessors and is 0 until set.
 */
package com.pribenia.hopex.assessment.pojos;

import com.pribenia.hopex.assessment.utilities.Utilities.AggregationRuleType;
import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;

public class AggregationRule {

	private MegaObject megaobj;
	private MegaCOMObject macro;
	private MegaCollection charatersiticsIn;
	private MegaObject charatersiticOut;
	private AggregationRuleType aggregationRuleType;
	private int index;
	
	
	
	
	
	public int getIndex() {
		return index;
	}



	public void setIndex(int index) {
		this.index = index;
	}



	/**
	 * Leaves every field null and index at 0; callers fill them in through the setters.
	 */
	public AggregationRule() {
		
	}
	
	
	
	
	
	/**
	 * ruleCode must not be null, since equals is called on it directly. Codes are matched exactly
	 * and case-sensitively: "MAX", "MIN", "AVR" (mapped to AVERAGE), "SUM" and "MCR" (mapped to
	 * MACRO). Any other code, such as "max" or "AVG", leaves aggregationRuleType null.
	 */
	public AggregationRule(MegaObject megaobj, MegaCOMObject macro,
	                       MegaCollection charatersiticsIn, MegaObject charatersiticOut, String ruleCode) {
		super();
		setMegaobj(megaobj);
		setMacro(macro);
		setCharatersiticsIn(charatersiticsIn);
		setCharatersiticOut(charatersiticOut);
		
		if(ruleCode.equals("MAX"))
		{
			setAggregationRuleType(AggregationRuleType.MAX);
			
		}else if(ruleCode.equals("MIN"))
		{
			setAggregationRuleType(AggregationRuleType.MIN);
		}else if(ruleCode.equals("AVR"))
		{
			setAggregationRuleType(AggregationRuleType.AVERAGE);
		}else if(ruleCode.equals("SUM"))
		{
			setAggregationRuleType(AggregationRuleType.SUM);
		}
		else if(ruleCode.equals("MCR"))
		{
			setAggregationRuleType(AggregationRuleType.MACRO);
		}
	}



	public MegaCOMObject getMacro() {
		return macro;
	}



	public void setMacro(MegaCOMObject macro) {
		this.macro = macro;
	}



	public MegaCollection getCharatersiticsIn() {
		return charatersiticsIn;
	}



	public void setCharatersiticsIn(MegaCollection charatersiticsIn) {
		this.charatersiticsIn = charatersiticsIn;
	}



	public MegaObject getMegaobj() {
		return megaobj;
	}



	public void setMegaobj(MegaObject megaobj) {
		this.megaobj = megaobj;
	}



	public MegaObject getCharatersiticOut() {
		return charatersiticOut;
	}



	public void setCharatersiticOut(MegaObject charatersiticOut) {
		this.charatersiticOut = charatersiticOut;
	}



	public AggregationRuleType getAggregationRuleType() {
		return aggregationRuleType;
	}



	public void setAggregationRuleType(AggregationRuleType aggregationRuleType) {
		this.aggregationRuleType = aggregationRuleType;
	}
	
	
}
