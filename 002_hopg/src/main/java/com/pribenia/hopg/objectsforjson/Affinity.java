/*
 * Bean pairing an affinity id with a behavior string, both exposed through plain accessors.
 */
package com.pribenia.hopg.objectsforjson;

public class Affinity
{
	
	String affinityId;
	String behavior;
	
	public String getAffinityId()
	{
		return affinityId;
	}
	
	public void setAffinityId(String affinityId)
	{
		this.affinityId = affinityId;
	}
	
	public String getBehavior()
	{
		return behavior;
	}
	
	
	public void setBehavior(String behavior)
	{
		this.behavior = behavior;
	}
	
	
}
