package com.pribenia.hopex.assessment.macro.evaluation;

import com.pribenia.hopex.assessment.exceptions.BadAssessmentException;
import com.pribenia.hopex.assessment.utilities.Utilities;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This macro returns the RCSA branches given an assessment deployment corresponding to a risk
 * 
 */
public class RiskDirectEvaluation {
	
	private static String MC_ORGUNIT =   "~QrUiM9B5iCN0[Org-Unit]"; 
	private static String MC_RISK = "~W5faeGPxySL0[Risk]"; 

	public static final String QUERY_GET_PARENT_ORGUNIT_FROM_ORGUNIT = "~ZMI(wg)aGD(2[RCSA Get parent orgUnit from Org Unit]";
	public static final String QUERY_GET_ELEMENTS_FROM_RISKS = "~rK3RCN7sFzTJ[Get Element at Risk From Risk]";
	
	private static String MC_ORGUNIT_IDABS =  "QrUiM9B5iCN0";
	private static String MC_RISK_IDABS = "W5faeGPxySL0";
	private MegaRoot root;

	/**
	 * Only the text after the first "." of rootIdAbsx is read as the perimeter id; with no "."
	 * nothing is appended. root is released at the end in every case.
	 */
	public void assessmentCollectionFill(   MegaObject assessmentObj, MegaCollection assessedColl, StringBuffer idsPath, String rootIdAbsx) {

		root = assessmentObj.getRoot();
		
		String[] parts = rootIdAbsx.split("\\.");
		if (parts.length>1) {

			 String rootIdAbs = parts[1];
			// We check if the provided element as "perimeter" correspond our especific perimeter element
			MegaObject rootElement = this.root.getObjectFromID(rootIdAbs);
			// A query parameter value stands for several targets listed in its Comment; any other
			// element is itself the start of its branches.
			MegaObject specificType = rootElement.getType("~FQjMl)OmDj8I[Assessment Deployment Query Parameter Value]");
			if (specificType.exists()){
	
				// This is the concatenation of the ids of the target elements to consider separated by "," 
				String[] targetIds = rootElement.getProp("~f10000000b20[Comment]").split(",");
				// Ids that resolve to no existing object are skipped, and each added target's
				// branches are separated from earlier text by ",".
				for (String targetId:targetIds) {
					MegaObject target = root.getObjectFromID(targetId);
					// Extraction of tree branch
					if (target.exists()) {
						if (!idsPath.toString().equals("")) idsPath.append(",");
						idsPath.append(getPath(target));
						target.release();
					} 
				}
			}
			else {
				String path = getPath(rootElement);
				idsPath.append(path);
			}
			rootElement.release();
		}
		this.root.release();
	}


	/**
	 * Builds the comma-separated list of branches starting from the given element.
	 * Levels of a branch are separated by "." and each node is written as "absId:metaClassAbsId";
	 * the starting element is the last level of every branch.
	 */
	private String getPath(MegaObject startAtRiskElem) {

		String idPath = "" ;
		Map<String, String[]> AttribuatedQueriesList = addLinks();
		
		String rootIdAbs;
		MegaObject meta = startAtRiskElem.getClassObject();
		rootIdAbs = startAtRiskElem.getProp("~310000000D00[Absolute Identifier]") +":"+getAbsoluteIdentier(meta);
		meta.release();
		idPath += rootIdAbs;
		StringBuffer stringBuff = new StringBuffer("");
		browseContexts(startAtRiskElem, rootIdAbs, stringBuff, AttribuatedQueriesList); 
		return stringBuff.toString();
	}


	/**
	 * A risk looks up its elements at risk, and an org-unit looks up its parent org-unit. A branch
	 * then reads e.g. "P:ouId.O:ouId.R:riskId" for org-unit P above O above risk R.
	 */
	private Map<String, String[]> addLinks() {

		// The Map we will run through having as key the absId of an object type and as value a String[] which lists all the valued queries to be achieved with this type
		// To a same type more than one query can be chosen. Thus every query is followed by an other, each for the same target type
		Map<String,String[]> queryAssociations = new HashMap<String,String[]>();
		// Adding the queries that concern every level
		//MC_RISK
		String RiskTreeBranch[] = {"", QUERY_GET_ELEMENTS_FROM_RISKS};

		// MC_ORGUNIT
		String assessmentTreeBranch[] = {MC_ORGUNIT_IDABS, QUERY_GET_PARENT_ORGUNIT_FROM_ORGUNIT};

		queryAssociations.put(MC_RISK_IDABS,RiskTreeBranch);
		queryAssociations.put(MC_ORGUNIT_IDABS,assessmentTreeBranch);

		return queryAssociations;
	}

	// Recursive function that walks trough the contexts
	
	private void browseContexts(MegaObject elem, String fromPath, StringBuffer idPath, Map<String, String[]> attribuatedContexts) {

		// An element that is neither a risk nor an org-unit ends the walk and adds no branch.
		MegaObject testWmCRisk = elem.getType(MC_RISK);
		if (testWmCRisk.exists()) {
			browseParents(MC_RISK_IDABS, elem, fromPath, idPath, attribuatedContexts);
			testWmCRisk.release();
			return;
		}
		testWmCRisk.release();
		MegaObject testWmOrgUnit = elem.getType(MC_ORGUNIT);
		if (testWmOrgUnit.exists()) {
			browseParents(MC_ORGUNIT_IDABS, elem, fromPath, idPath, attribuatedContexts);
			testWmOrgUnit.release();
			return;
		}

		testWmOrgUnit.release();
	}

	//Identifies the collection of context elements to browse through 
	
	private MegaCollection getContexts (MegaObject elem, String queryAbsId  ) {

		MegaCollection contexColl = elem.getCollection(queryAbsId, new Object[]{});
		if ( !queryAbsId.equals(QUERY_GET_ELEMENTS_FROM_RISKS)) return contexColl;

		// Elements at risk are kept only when they are org-units, so no other type starts a level.
		MegaCollection retained = root.getSelection("",new Object[]{});
		for (Iterator iterator = contexColl.iterator(); iterator.hasNext();) {
			MegaObject element = (MegaObject) iterator.next();
			if (element.getType(MC_ORGUNIT).exists())
				retained.add(element);
			 element.release();
		}
		contexColl.release();
		contexColl = retained;
		return contexColl;
	}

	// Recursive function that walks trough the parents
	
	private void browseParents(String iniMetaClassAbsId, MegaObject elem, String fromPath, StringBuffer idPath, Map<String, String[]> attribuatedContexts) {

		// Stays true only if no query returns a context, which makes this element the top of its
		// branch.
		boolean endOfBranch = true;

		String[] queries = attribuatedContexts.get(iniMetaClassAbsId);
		// Stepping by two reads one {class id, query id} pair per pass; an empty class id means
		// the class is read from each result.
		for (int indx=0;indx < queries.length-1;indx+=2) {

			String targetClassIdAbs = queries[indx];
			String queryAbsId = "";
			queryAbsId = queries[indx+1];
			
			MegaCollection contexColl = getContexts(elem,queryAbsId  ); 

			for (Iterator iterator = contexColl.iterator(); iterator.hasNext();) {
				MegaObject context = (MegaObject) iterator.next();
				endOfBranch = false;
	
				MegaObject targetElemnt = context.getType();
				String contextClassIdAbs;
				if (targetClassIdAbs.equals("")) {
					contextClassIdAbs = getMetaClassIdAbs(targetElemnt);
				} else {
					contextClassIdAbs = targetClassIdAbs;
				}
	
				String searchWmPath = fromPath;
				String targetIdAbsx = targetElemnt.getProp("~310000000D00[Absolute Identifier]");
				// Cycle test is a substring search on the whole path string.
				if (!searchWmPath.contains(targetIdAbsx)) {
					browseContexts(targetElemnt, targetIdAbsx+":"+contextClassIdAbs+"."+searchWmPath, idPath, attribuatedContexts);
					context.release();
					targetElemnt.release();
				} else {
					// A parent/child cycle on the path is an inconsistency in the repository
					throw new BadAssessmentException("'"+ targetElemnt.megaField()+ "' "+ Utilities.getCodeTemplate("~IZl5DALTHbjH[Cycle in Tree]", root));
				}
			}
			contexColl.release();
		}
		// the branch ends (of this element)
		if (endOfBranch) {
			// Only the top of a branch appends, so each full path is written once.
			if (!idPath.toString().equals("")) idPath.append(",");
			idPath.append(fromPath);
		}
	}
	
	private String getMetaClassIdAbs(MegaObject parWmElem) {
		MegaObject class1 = parWmElem.getClassObject();
		String classLastID = getAbsoluteIdentier( class1);
		class1.release();
		return classLastID;
	}

	private static String getAbsoluteIdentier(MegaObject metaclass) {
		String metaClassLastID = metaclass.megaUnnamedField();
		// Drops the first character and the last three; an unnamed field shorter than four
		// characters throws StringIndexOutOfBoundsException.
		return metaClassLastID.substring(1, metaClassLastID.length() - 3);
	}
}
