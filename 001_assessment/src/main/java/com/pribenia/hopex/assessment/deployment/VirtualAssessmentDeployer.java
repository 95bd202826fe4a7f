/*
 * Formats as one string the assessment nodes that AssessmentDeployer.FillListNodes computes for a
 * campaign, together with the context id and source collection of each node. Entries come from a
 * HashSet, so their order is not fixed.
 */
package com.pribenia.hopex.assessment.deployment;

import com.pribenia.hopex.assessment.pojos.AssessmentContext;
import com.pribenia.hopex.assessment.pojos.AssessmentNode;
import com.pribenia.hopex.assessment.utilities.MegaProgressControlProgressReport;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.util.MegaProgressControl;

import java.util.HashSet;
import java.util.Iterator;

public class VirtualAssessmentDeployer {

	public VirtualAssessmentDeployer() {

	}

	public String FillVirtualListNodes(MegaObject oCampaign) {
		String nodes = "";

		// The progress report is created before the deployer receives it.
		MegaProgressControl oProgressControl = new MegaProgressControl(oCampaign.getRoot() );
		MegaProgressControlProgressReport report = new MegaProgressControlProgressReport(oProgressControl);
		report.create();

		AssessmentDeployer ad = new AssessmentDeployer(oCampaign, report);

		// Get Trees
		HashSet<String> collection = new HashSet<String>();
		HashSet<String> collection2 = new HashSet<String>();
		HashSet<String> colAssNodes = new HashSet<String>();
		HashSet<AssessmentNode> finalColAssNodes = new HashSet<AssessmentNode>(); 


		// Only finalColAssNodes is read afterwards; the other three sets are not used here.
		ad.FillListNodes(oCampaign, collection, collection2, colAssNodes, finalColAssNodes);

		// Format the result: "node:ctx.col,ctx.col;node:;..."

		Iterator itt = finalColAssNodes.iterator();
		while (itt.hasNext()) {
			AssessmentNode oAssNode = (AssessmentNode)itt.next();  
			String ctxts = "";

			Iterator itc = oAssNode.getContext().iterator();
			while (itc.hasNext()){
				AssessmentContext oContext = (AssessmentContext)itc.next();
				ctxts += oContext.getIdContext() + "." + oContext.getSourceCollection() + ",";
			}
			if (!ctxts.equals("")){
				// A node with contexts C1 from S1 and C2 from S2 gives "N1:C1.S1,C2.S2;", and a
				// node without contexts gives "N2:;".
				ctxts = ctxts.substring(0, ctxts.length() -1 );
				nodes +=  oAssNode.getIdValuedObject() + ":" + ctxts + ";";
			}else {
				nodes +=  oAssNode.getIdValuedObject() + ":" + ";";
			}

		}	

		// Drops the final semicolon; with no nodes the result stays empty.
		if (nodes.length() != 0){
			nodes = nodes.substring(0, nodes.length()-1);
		}
		return nodes;
	}

}
