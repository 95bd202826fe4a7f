/*
 * Drives an aggregation through a request object. aggregationInitialize replaces the request's
 * linked initial value contexts and schema items with the given collections and stores the two end
 * dates when they are non-null. aggregationExecute and aggregationCompute hand that request to
 * InvokeAggregation and InvokeAggregationValueComputer. Each appends the returned message to the
 * caller's StringBuffer.
 */
package com.pribenia.hopex.assessment.aggregation;

import com.pribenia.hopex.assessment.commands.InvokeAggregation;
import com.pribenia.hopex.assessment.commands.InvokeAggregationValueComputer;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;

import java.util.Date;
import java.util.Iterator;

public class MultipleAggregation {
	/**
	 * Overwrites both link sets on the request; dates passed as null leave the stored date
	 * properties unchanged.
	 */
	public void aggregationInitialize(MegaObject aggregationRequest, MegaCollection initialValueContext, MegaCollection schema, Date schemaEndDate, Date valueContextEndDate) {
		MegaCollection initialValueContextEx=aggregationRequest.getCollection("~81F)fA0LH5xM[Assessment Aggregation.Initial Value Context]");	
		
		// clear the existing links before adding the new ones
		for (int i=initialValueContextEx.size();i>0;i--) {
			MegaObject item=initialValueContextEx.get(1);
			item.remove();
		}
		
		// An empty initialValueContext leaves the request with no initial value context links.
		for (Iterator iter=initialValueContext.iterator();iter.hasNext();) {
			MegaObject context=(MegaObject)iter.next();
			
			initialValueContextEx.add(context);
		}
		
		
		MegaCollection schemaEx=aggregationRequest.getCollection("~T3F)H70LH1YM[Assessment Aggregation.Aggregation Schema]");
		
		for (int i=schemaEx.size();i>0;i--) {
			MegaObject schemaItem=schemaEx.get(1);
			schemaItem.remove();
		}
		
		for (Iterator iter=schema.iterator();iter.hasNext();) {
			MegaObject schemaItem=(MegaObject)iter.next();
			
			schemaEx.add(schemaItem);
		}
		
		if (schemaEndDate!=null) {
			// Dates are stored in the "Internal" format.
			aggregationRequest.setProp("~b1F)J50LHTIM[X]", schemaEndDate, "Internal");
		}
		
		
		if (valueContextEndDate!=null) {
			aggregationRequest.setProp("~r2F)a50LHPMM[X]", valueContextEndDate, "Internal");
		}
		
		return;
	}
	
	
	/**
	 * Message text from each call is appended, so the same buffer collects messages from several
	 * calls.
	 */
	public void aggregationExecute(MegaObject aggregationRequest, StringBuffer execState) {
		InvokeAggregation aggregationInvoker=new InvokeAggregation();
		String message=aggregationInvoker.aggregate(aggregationRequest);
		
		execState.append(message);
		
		return;
	}
	
	
	/**
	 * Runs the value computation on the same request and appends its message to execState.
	 */
	public void aggregationCompute(MegaObject aggregationRequest, StringBuffer execState) {
		InvokeAggregationValueComputer computer=new InvokeAggregationValueComputer();
		String message=computer.computeAggregation(aggregationRequest);	
		
		execState.append(message);
		
		return;
	}
}
