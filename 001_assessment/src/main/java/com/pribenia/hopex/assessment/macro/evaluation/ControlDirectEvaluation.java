/*
 * Builds text branches that lead from a control, or from each element that a deployment parameter
 * lists, up through operations, organizational processes, business processes and org-units.
 * assessmentCollectionFill resolves the start element and stores the repository root in the root
 * field, which getContexts and the cycle error need, then releases it at the end. getPath starts
 * browseContexts, which finds the element's class and hands it to browseParents. browseParents
 * runs the queries that addLinks maps to that class and calls browseContexts again on each result,
 * prepending the result to the path. When an element yields no results, its accumulated path is
 * written out as one branch.
 */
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
 * This macro returns the RCSA branches given an assessment deployment corresponding to a control
 * 
 */
public class ControlDirectEvaluation {
	private static String MC_ORGUNIT =   "~QrUiM9B5iCN0[Org-Unit]"; 
	private static String MC_BP = "~pj)grmQ9pG90[Business Process]"; 
	private static String MC_ORGP = "~gsUiU9B5iiR0[Organizational Process]";
	private static String MC_CONTROL = "~wUzyFBI84Hf1[Control]";
	private static String MC_OPERATION = "~OsUiS9B5iiQ0[Operation]";
	
	public static final String QUERY_GET_ORGPROCESS_FROM_OPERATION=  "~RorQS2tTIvQK[Assessment - get OrgProcess from operation]";
	public static final String QUERY_GET_PARENT_OPERATION_FROM_OPERATION ="~ZnrQgEtTIHcK[Assessment - get parent operation]";
	public static final String QUERY_GET_PARENT_BUPROCESS_FROM_BU_PROCESS = "~oSi(3R0aGzQ6[RCSA get parent buProcess from buProcess]";	
	public static final String QUERY_GET_PARENT_ORGPROCESS_FROM_ORG_PROCESS= "~TVi()Z0aGjX6[RCSA Get Parent orgProcess from OrgProcess]";
	public static final String QUERY_GET_PARENT_BUPROCESS_FROM_ORG_PROCESS = "~4Si(Fd0aG5d6[RCSA GET_PARENT_BUPROCESS_FROM_ORG_PROCESS]";	
	public static final String QUERY_GET_PARENT_ORGUNIT_FROM_ORGUNIT = "~ZMI(wg)aGD(2[RCSA Get parent orgUnit from Org Unit]";
	public static final String QUERY_GET_ELEMENTS_FROM_CONTROLS = "~GMI(mm)aGT53[RCSA Get elements from controls]";
	public static final String QUERY_GET_OrgUnit_FROM_BuProcess ="~aCCdjxf4Gvh6[Get Org-units From Business Process]";
	public static final String QUERY_GET_OrgUnit_FROM_OrgProcess = "~CCCdH5g4Gvp6[Get Org-Units From Organizational Process]";
	
	private static String MC_ORGUNIT_IDABS =  "QrUiM9B5iCN0";
	private static String MC_BP_IDABS = "pj)grmQ9pG90"; 
	private static String MC_ORGP_IDABS = "gsUiU9B5iiR0";
	private static String MC_CONTROL_IDABS = "wUzyFBI84Hf1";
	private static String MC_OPERATION_IDABS = "OsUiS9B5iiQ0";
	/**
	 * Set at the start of assessmentCollectionFill and released when it ends, so the helper
	 * methods only work during that call.
	 */
	private MegaRoot root;


	/**
	 * Appends to idsPath and never clears it. rootIdAbsx must hold at least one '.', otherwise
	 * nothing is appended; for example "x.y" resolves y, and any part after the second is ignored.
	 */
	public void assessmentCollectionFill(   MegaObject assessmentObj, MegaCollection assessedColl, StringBuffer idsPath, String rootIdAbsx) {

		root = assessmentObj.getRoot();
		try {
		
		String[] parts = rootIdAbsx.split("\\.");
		if (parts.length>1) {

			 String rootIdAbs = parts[1];
			// We check if the provided element as "perimeter" correspond our especific perimeter element
			MegaObject rootElement = this.root.getObjectFromID(rootIdAbs);
			try {
			// A query parameter value carries a comma-separated list of target ids in its Comment;
			// any other element is itself the start of the branches.
			MegaObject specificType = rootElement.getType("~FQjMl)OmDj8I[Assessment Deployment Query Parameter Value]");
			if (specificType.exists()){
	
				// This is the concatenation of the ids of the target elements to consider separated by "," 
				String[] targetIds = rootElement.getProp("~f10000000b20[Comment]").split(",");
				for (String targetId:targetIds) {
					MegaObject target = root.getObjectFromID(targetId);
					// Extraction of tree branch
					if (target.exists()) {
						// Keeps one comma between the branch lists of consecutive targets; an id
						// that does not resolve to an existing object adds nothing.
						if (!idsPath.toString().equals("")) idsPath.append(",");
						try {
						idsPath.append(getPath(target));
						} finally {
						target.release();
						}
					} 
				}
			}
			else {
				String path = getPath(rootElement);
				idsPath.append(path);
			}
			} finally {
			rootElement.release();
			}
		}
		} finally {
		// Releases the root even when the traversal throws a BadAssessmentException for a cycle.
		this.root.release();
		}
	}


	/**
	 * Builds the comma-separated list of branches starting from the given element.
	 * Levels of a branch are separated by "." and each node is written as "absId:metaClassAbsId";
	 * the starting element is the last level of every branch.
	 */
	private String getPath(MegaObject startAtRiskElem) {

		String idPath = "" ;
		// The query map is rebuilt on each call. rootIdAbs, written as "absId:metaClassAbsId" for
		// the start element, seeds the path so that it ends every branch.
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
	 * Each value is a flat array of pairs: an even index holds the metaclass id to write for
	 * results and an odd index holds the query to run. An empty class id means the result's own
	 * metaclass is read instead.
	 */
	private Map<String, String[]> addLinks() {

		// The Map we will run through having as key the absId of an object type and as value a String[] which lists all the valued queries to be achieved with this type
		// To a same type more than one query can be chosen. Thus every query is followed by an other, each for the same target type
		Map<String,String[]> queryAssociations = new HashMap<String,String[]>();
		// Adding the queries that concern every level
		//MC_CONTROL
		String controlTreeBranch[] = {"", QUERY_GET_ELEMENTS_FROM_CONTROLS};

		// MC_ORGUNIT
		String assessmentTreeBranch[] = {MC_ORGUNIT_IDABS, QUERY_GET_PARENT_ORGUNIT_FROM_ORGUNIT};

		//MC_BP
		String orgUnitfromBPqueryName = QUERY_GET_OrgUnit_FROM_BuProcess;
		// A business process looks for its parent process first and then its org-units; results of
		// both queries extend the same path, giving one branch per result.
		String buProcessTreeBranch[] = {MC_BP_IDABS, QUERY_GET_PARENT_BUPROCESS_FROM_BU_PROCESS, 
				MC_ORGUNIT_IDABS, orgUnitfromBPqueryName};

		//MC_ORGP
		String orgUnitfromOrgPqueryName = QUERY_GET_OrgUnit_FROM_OrgProcess;
		String orgProcessTreeBranch[] = {MC_ORGP_IDABS, QUERY_GET_PARENT_ORGPROCESS_FROM_ORG_PROCESS,
				MC_BP_IDABS, QUERY_GET_PARENT_BUPROCESS_FROM_ORG_PROCESS,
				MC_ORGUNIT_IDABS, orgUnitfromOrgPqueryName};

		//MC_OP
		String operationTreeBranch[] = {MC_OPERATION_IDABS, QUERY_GET_PARENT_OPERATION_FROM_OPERATION, MC_ORGP_IDABS,
				QUERY_GET_ORGPROCESS_FROM_OPERATION};

		// Keys are the ids that browseContexts passes, so each class it recognises has an entry
		// here.
		queryAssociations.put(MC_CONTROL_IDABS,controlTreeBranch);
		queryAssociations.put(MC_ORGUNIT_IDABS,assessmentTreeBranch);
		queryAssociations.put(MC_BP_IDABS,buProcessTreeBranch);
		queryAssociations.put(MC_ORGP_IDABS, orgProcessTreeBranch);
		queryAssociations.put(MC_OPERATION_IDABS, operationTreeBranch);

		return queryAssociations;
	}

	// Recursive function that walks trough the contexts
	private void browseContexts(MegaObject elem, String fromPath, StringBuffer idPath, Map<String, String[]> attribuatedContexts) {

		// Checks the five types in a fixed order and dispatches on the first that matches. An
		// element that matches none contributes no branch at all, not even its current path.
		MegaObject testWmConObject = elem.getType(MC_CONTROL);
		if (testWmConObject.exists()) {
			browseParents(MC_CONTROL_IDABS, elem, fromPath, idPath, attribuatedContexts);
			testWmConObject.release();
			return;
		}
		testWmConObject.release();
		MegaObject testWmOrgUnit = elem.getType(MC_ORGUNIT);
		if (testWmOrgUnit.exists()) {
			browseParents(MC_ORGUNIT_IDABS, elem, fromPath, idPath, attribuatedContexts);
			testWmOrgUnit.release();
			return;
		}
		testWmOrgUnit.release();
		MegaObject testWmBuProcess = elem.getType(MC_BP);
		if (testWmBuProcess.exists()) {
			browseParents(MC_BP_IDABS, elem, fromPath, idPath, attribuatedContexts);
			testWmBuProcess.release();
			return;
		}
		testWmBuProcess.release();
		MegaObject testWmOrgProcess = elem.getType(MC_ORGP);
		if (testWmOrgProcess.exists()) {
			browseParents(MC_ORGP_IDABS, elem, fromPath, idPath, attribuatedContexts);
			testWmOrgProcess.release();
			return;
		}
		testWmOrgProcess.release();
		MegaObject testWmOperation = elem.getType(MC_OPERATION);
		if (testWmOperation.exists()) {
			browseParents(MC_OPERATION_IDABS, elem, fromPath, idPath, attribuatedContexts);
			testWmOperation.release();
			return;
		}
		testWmOperation.release();
	}

	/**
	 * Returns the query result unchanged except for the control query. That result is narrowed to
	 * business processes, organizational processes and operations, so org-units or other linked
	 * objects never start a control's branch.
	 */
	private MegaCollection getContexts (MegaObject elem, String queryAbsId  ) {
		
		MegaCollection contexColl = elem.getCollection(queryAbsId, new Object[]{});
		if ( !queryAbsId.equals(QUERY_GET_ELEMENTS_FROM_CONTROLS)) return contexColl;

		MegaCollection retained = root.getSelection("",new Object[]{});
		for (Iterator iterator = contexColl.iterator(); iterator.hasNext();) {
			MegaObject element = (MegaObject) iterator.next();
			if (Utilities.isTypeOf(element, MC_BP) || Utilities.isTypeOf(element, MC_ORGP) || Utilities.isTypeOf(element, MC_OPERATION))
				retained.add(element);
			 element.release();
		}
		contexColl.release();
		contexColl = retained;
		return contexColl;
	}

	// Recursive function that walks trough the parents

	private void browseParents(String iniMetaClassAbsId, MegaObject elem, String fromPath, StringBuffer idPath, Map<String, String[]> attribuatedContexts) {

		boolean endOfBranch = true;

		String[] queries = attribuatedContexts.get(iniMetaClassAbsId);
		// Walks the pairs; because indx stops before length-1, a trailing unpaired entry would be
		// skipped.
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
				// Only the control entry has an empty class id, since its results can be of three
				// types. For example, a linked operation O turns the path "C:ctl" into
				// "O:op.C:ctl", where op is the operation's metaclass id.
				if (targetClassIdAbs.equals("")) {
					contextClassIdAbs = getMetaClassIdAbs(targetElemnt);
				} else {
					contextClassIdAbs = targetClassIdAbs;
				}
	
				String searchWmPath = fromPath;
				String targetIdAbsx = targetElemnt.getProp("~310000000D00[Absolute Identifier]");
				// Cycle check: if the result's absolute identifier already appears anywhere in the
				// path text, the walk stops with a BadAssessmentException instead of recursing
				// forever.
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
			// Reached only when every query returned nothing, so the element is the top of the
			// branch. For example, control C under operation O under process P with no parents
			// yields "P:...O:...C:..." as one branch.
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
		// Drops the first character and the last three of the unnamed field. For example, a
		// 16-character value leaves characters 1 to 12, and those 12 characters are used as the
		// metaclass id in paths.
		return metaClassLastID.substring(1, metaClassLastID.length() - 3);
	}
}
