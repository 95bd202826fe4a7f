/*
 * Pairs a repository object with a characteristic string, plus a name and an AggregationRule that
 * are set after construction.
 */
package com.pribenia.hopex.assessment.pojos;

import com.pribenia.modeling.api.MegaObject;

public class AssessedValue {

	private MegaObject megaobj;
	private String characteristic;
	private String characName;
	private AggregationRule rule;
	
	
	
	public AggregationRule getRule()
	{
		return rule;
	}
	
	public void setRule(AggregationRule rule)
	{
		this.rule = rule;
	}
	
	public AssessedValue(MegaObject megaobj, String characteristic) {
		super();
		setMegaobj(megaobj);
		setCharacteristic(characteristic);
		
	}

	/**
	 * Releases the wrapped repository object and clears both strings; the rule reference is left
	 * as it is.
	 */
	public void release() {
		getMegaobj().release();
		setCharacteristic(null);
		setCharacName(null);
	}
	
	@Override
	public int hashCode() {
		
		return getMegaobj().megaUnnamedField().hashCode();
	}
	/**
	 * Two values are equal when their wrapped objects have the same repository ID, whatever their
	 * characteristic strings hold.
	 */
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof AssessedValue))
			return false;
		
		AssessedValue av = (AssessedValue)obj;
		return getMegaobj().sameID(av.getMegaobj().getID());
	}
	
	
	public String getCharacName() {
		return characName;
	}

	public void setCharacName(String characName) {
		this.characName = characName;
	}

	public String getCharacteristic() {
		return characteristic;
	}

	public void setCharacteristic(String characteristic) {
		this.characteristic = characteristic;
	}

	public MegaObject getMegaobj() {
		return megaobj;
	}

	public void setMegaobj(MegaObject megaobj) {
		this.megaobj = megaobj;
	}
	
	
	
	
	
}
