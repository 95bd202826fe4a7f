/*
 * Aggregates the numeric assessed values of child assessment nodes into a parent node's value,
 * using minimum, maximum, average or sum. Each compute method takes the first characteristic of
 * the node and walks every child node's assessed values, keeping only those linked to that
 * characteristic. From each of those it reads one property, or a second property when the first is
 * empty, and parses it as a double. Unparsable values are skipped, and when no number is found
 * nothing is assigned. The result is written as a string through
 * AnswerComputerStandard.assignAssessedValue, and every repository object fetched along the way is
 * released.
 */
package com.pribenia.hopex.assessment.aggregation;

import com.pribenia.hopex.assessment.deployment.AnswerComputerStandard;
import com.pribenia.hopex.assessment.utilities.Utilities;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;

import java.util.ArrayList;
import java.util.Iterator;

public class ApplyRule {
	public final static String MAE_CharacterizedMetaClass="~SGsYf0FLEbOw[Assessed Characteristic.Characterized MetaClass]";
	public final static String MAE_MetaAttribute="~fJsYO0FLETMw[Assessed Characteristic.MetaAttribute]";
	public final static String MAE_AggregationRuleWhereIn="~uGsY13FLEnWw[Assessed Characteristic.Aggregation Rule where In]";
	public final static String MAE_MetaAttributeValue="~o18yT9lCE1(K[Assessed Value.MetaAttributeValue]";
	public final static String META_ATTRIBUTE_VALUE="~(0000000C830[MetaAttributeValue]";
	public final static String MA_INTERNAL_VALUE="~L20000000L50[Internal Value]";
	
	
	/**
	 * Keeps the smallest parsed value. For example, child values "3", "1.5" and "x" give 1.5,
	 * assigned as "1.5".
	 */
	public static void computeMIN(MegaCollection nodeCharacteristics, MegaObject nodeValue, MegaCollection childNodes, MegaObject node, MegaObject aggregationRules) {
		AnswerComputerStandard computer=new AnswerComputerStandard();
		
		Double minValue=null;
		
		// Only the first characteristic of the node is used; later ones are ignored.
		MegaObject Characteristic=nodeCharacteristics.get(1);
		
		for (Iterator iter=childNodes.iterator();iter.hasNext();) {
			MegaObject childNode=(MegaObject)iter.next();
			
			MegaCollection values=childNode.getCollection("~O1Gbp3(DEDAo[Assessment Node.Assessed Value]");
			
			for (Iterator it=values.iterator();it.hasNext();) {
				MegaObject value=(MegaObject)it.next();
				
				MegaObject characteristic=Utilities.getFirstElement(value, "~kJsYO2FLEnUw[Assessed Value.Assessed Characteristic]");
				
				// A value counts only when its linked characteristic exists and has the same ID as
				// the node's characteristic.
				if (characteristic.exists() && characteristic.sameID(Characteristic.getID())) {
					String stringValue=value.getProp("~ebwhMB3iDLiH[X]");
					// An empty first property falls back to the second one; if both are empty, the
					// value is skipped.
					if (stringValue.equals("")) stringValue=value.getProp("~5bwh9B3iDzgH[X]");
					
					if (!stringValue.equals("")) {
						Double currentValue=parseDouble(stringValue);
						
						if (currentValue!=null) {
							// minValue stays null until the first number, so the first parsed
							// value always becomes the minimum.
							if (minValue==null || minValue>currentValue) minValue=currentValue;
						}
					}
				}
				
				// Released on every pass, whether the value matched or not.
				characteristic.release();
				value.release();
			}
			
			values.release();
			childNode.release();
		}
		
		if (minValue!=null) {
			// String concatenation uses Double.toString, so a minimum of 2 is written as "2.0".
			computer.assignAssessedValue(nodeValue, node, ""+minValue);
		}
		
		Characteristic.release();
		
		return;
	}
	
	/**
	 * Same traversal as computeMIN but keeps the largest value. For example, 3, 1.5 and 7 give
	 * "7.0".
	 */
	public static void computeMAX(MegaCollection nodeCharacteristics, MegaObject nodeValue, MegaCollection childNodes, MegaObject node, MegaObject aggregationRules) {
		AnswerComputerStandard computer=new AnswerComputerStandard();
		
		Double maxValue=null;
		
		MegaObject Characteristic=nodeCharacteristics.get(1);
		
		for (Iterator iter=childNodes.iterator();iter.hasNext();) {
			MegaObject childNode=(MegaObject)iter.next();
			
			MegaCollection values=childNode.getCollection("~O1Gbp3(DEDAo[Assessment Node.Assessed Value]");
			
			for (Iterator it=values.iterator();it.hasNext();) {
				MegaObject value=(MegaObject)it.next();
				
				MegaObject characteristic=Utilities.getFirstElement(value, "~kJsYO2FLEnUw[Assessed Value.Assessed Characteristic]");
				
				if (characteristic.exists() && characteristic.sameID(Characteristic.getID())) {
					String stringValue=value.getProp("~ebwhMB3iDLiH[X]");
					if (stringValue.equals("")) stringValue=value.getProp("~5bwh9B3iDzgH[X]");
					
					if (!stringValue.equals("")) {
						Double currentValue=parseDouble(stringValue);
						
						if (currentValue!=null) {
							if (maxValue==null || currentValue>maxValue) maxValue=currentValue;
						}
					}
				}
				
				characteristic.release();
				value.release();
			}
			
			values.release();
			childNode.release();
		}
		
		if (maxValue!=null) {
			computer.assignAssessedValue(nodeValue, node, ""+maxValue);
		}
		
		Characteristic.release();
		
		return;
	}	
	
	/**
	 * Collects every matching numeric value and writes their arithmetic mean.
	 */
	public static void computeAVERAGE(MegaCollection nodeCharacteristics, MegaObject nodeValue, MegaCollection childNodes, MegaObject node, MegaObject aggregationRules) {
		AnswerComputerStandard computer=new AnswerComputerStandard();
		
		ArrayList<Double> values=new ArrayList<Double>();
		int index=0;
		
		MegaObject Characteristic=nodeCharacteristics.get(1);
		
		for (Iterator iter=childNodes.iterator();iter.hasNext();) {
			MegaObject childNode=(MegaObject)iter.next();
			
			MegaCollection assessedValues=childNode.getCollection("~O1Gbp3(DEDAo[Assessment Node.Assessed Value]");
			
			for (Iterator it=assessedValues.iterator();it.hasNext();) {
				MegaObject value=(MegaObject)it.next();
				
				MegaObject characteristic=Utilities.getFirstElement(value, "~kJsYO2FLEnUw[Assessed Value.Assessed Characteristic]");
				
				if (characteristic.exists() && characteristic.sameID(Characteristic.getID())) {
					String stringValue=value.getProp("~ebwhMB3iDLiH[X]");
					if (stringValue.equals("")) stringValue=value.getProp("~5bwh9B3iDzgH[X]");
					
					if (!stringValue.equals("")) {
						Double currentValue=parseDouble(stringValue);
						
						if (currentValue!=null) {
							values.add(currentValue);
						}
					}
				}
				
				characteristic.release();
				value.release();
			}
			
			assessedValues.release();
			childNode.release();
		}
		
		if (values.size()>0) {
			Double avgValue=0D;
			
			for (Double value:values) {
				if (value!=null) avgValue+=value;
			}
			
			// Divides by the count of collected values. For example, 1, 2 and 4 give 7/3, written
			// as "2.3333333333333335".
			avgValue=avgValue/values.size();
			
			computer.assignAssessedValue(nodeValue, node, ""+avgValue);
		}
		
		Characteristic.release();
		
		return;
	}
	
	/**
	 * Collects every matching numeric value across all child nodes and writes their total.
	 */
	public static void computeSUM(MegaCollection nodeCharacteristics, MegaObject nodeValue, MegaCollection childNodes, MegaObject node, MegaObject aggregationRules) {
		AnswerComputerStandard computer=new AnswerComputerStandard();
		
		// One entry per numeric value found.
		ArrayList<Double> values=new ArrayList<Double>();
		
		MegaObject Characteristic=nodeCharacteristics.get(1);
		
		for (Iterator iter=childNodes.iterator();iter.hasNext();) {
			MegaObject childNode=(MegaObject)iter.next();
			
			MegaCollection assessedValues=childNode.getCollection("~O1Gbp3(DEDAo[Assessment Node.Assessed Value]");
			
			for (Iterator it=assessedValues.iterator();it.hasNext();) {
				MegaObject value=(MegaObject)it.next();
				
				MegaObject characteristic=Utilities.getFirstElement(value, "~kJsYO2FLEnUw[Assessed Value.Assessed Characteristic]");
				
				if (characteristic.exists() && characteristic.sameID(Characteristic.getID())) {
					String stringValue=value.getProp("~ebwhMB3iDLiH[X]");
					if (stringValue.equals("")) stringValue=value.getProp("~5bwh9B3iDzgH[X]");
					
					if (!stringValue.equals("")) {
						Double currentValue=parseDouble(stringValue);
						
						if (currentValue!=null) {
							values.add(currentValue);
						}
					}
				}
				
				characteristic.release();
				value.release();					
			}
			
			assessedValues.release();
			childNode.release();
		}
		
		// A non-empty list means at least one numeric value was found. For example, values 1.5 and
		// 2 give "3.5".
		if (values.size()>0) {
			Double sumValue=0D;
			
			for (Double value:values) {
				if (value!=null) sumValue+=value;
			}
			
			computer.assignAssessedValue(nodeValue, node, ""+sumValue);
		}
		
		Characteristic.release();
		
		return;
	}
	
	
	/**
	 * Returns null instead of throwing when the text is not a number; Double.parseDouble also
	 * accepts forms such as "1e3" and surrounding whitespace.
	 */
	private static Double parseDouble(String value) {
		try {
			return Double.parseDouble(value);
		}
		catch (NumberFormatException ex) {
			return null;
		}
	}
}
