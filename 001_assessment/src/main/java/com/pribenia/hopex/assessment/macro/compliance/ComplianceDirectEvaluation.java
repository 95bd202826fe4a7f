/*
 * Turns the object named by a link into text paths that run from each of its topmost ancestors
 * down to the object itself. assessmentCollectionFill looks the object up and calls getPath, which
 * starts the path as "id:classId". browseContexts picks the object's class, and browseParents runs
 * that class's parent queries from addLinks, putting "parentId:parentClass." in front of the path
 * and recursing on each parent. A path is appended, comma-separated, only when an object has no
 * parent from any of its queries, and a parent already in the path raises BadAssessmentException.
 * The root field set in assessmentCollectionFill is used by the helpers.
 */
package com.pribenia.hopex.assessment.macro.compliance;

import com.pribenia.hopex.assessment.exceptions.BadAssessmentException;
import com.pribenia.hopex.assessment.utilities.Utilities;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ComplianceDirectEvaluation {

	private static String MC_ORGUNIT = "~QrUiM9B5iCN0[Org-Unit]";
	private static String MC_BP = "~pj)grmQ9pG90[Business Process]";
	private static String MC_ORGP = "~gsUiU9B5iiR0[Organizational Process]";
	private static String MC_REGULATION_FRAMEWORK = "~apflZ(C85DB0[Regulation Framework]";
	private static String MC_REQUIREMENT = "~KZ)6UpHcxCF0[Requirement]";

	public static final String QUERY_GET_PARENT_REQUIREMENT_FROM_REQUIREMENT = "~MVl)WFWbInkA[Compliance - Get Parent Requirement  of Requirement]";
	public static final String QUERY_GET_REGULATION_FWRK_FROM_REQUIREMENT = "~fSl)CMWbI1vA[Compliance - Get Regulation Framework Of Requirement]";

	public static final String QUERY_GET_SCOPE_FROM_REGULATION_FWRK = "~OSl)qQWbIL5B[Compliance - Get Scope From Regulation Fwrk]";
	public static final String QUERY_GET_PARENT_BUPROCESS_FROM_BU_PROCESS = "~oSi(3R0aGzQ6[RCSA get parent buProcess from buProcess]";
	public static final String QUERY_GET_OrgUnit_FROM_BuProcess = "~aCCdjxf4Gvh6[Get Org-units From Business Process]";

	public static final String QUERY_GET_PARENT_ORGPROCESS_FROM_ORG_PROCESS = "~TVi()Z0aGjX6[RCSA Get Parent orgProcess from OrgProcess]";
	public static final String QUERY_GET_PARENT_BUPROCESS_FROM_ORG_PROCESS = "~4Si(Fd0aG5d6[RCSA GET_PARENT_BUPROCESS_FROM_ORG_PROCESS]";
	public static final String QUERY_GET_OrgUnit_FROM_OrgProcess = "~CCCdH5g4Gvp6[Get Org-Units From Organizational Process]";

	public static final String QUERY_GET_PARENT_ORGUNIT_FROM_ORGUNIT = "~ZMI(wg)aGD(2[RCSA Get parent orgUnit from Org Unit]";


	private static String MC_ORGUNIT_IDABS = "QrUiM9B5iCN0";
	private static String MC_BP_IDABS = "pj)grmQ9pG90";
	private static String MC_ORGP_IDABS = "gsUiU9B5iiR0";
	private static String MC_REQUIREMENT_IDABS = "KZ)6UpHcxCF0";
	private static String MC_REGULATION_FWRK_IDABS = "apflZ(C85DB0";


	private MegaRoot root;

	public void assessmentCollectionFill(MegaObject oCampaign, MegaCollection colVC, StringBuffer sbURLs, String link) {

		root = oCampaign.getRoot();

		//link:contextcollection.idvrc
		String[] sLinks = link.split("\\.");
		// Only the part after the first dot is used, as an object id; a link without a dot appends
		// nothing.
		if (sLinks.length > 1) {
			String sVCID = sLinks[1];

			MegaObject oVC = root.getObjectFromID(sVCID);
			if (oVC.exists()) {
				// The paths are appended with no separator in front of them.
				sbURLs.append(getPath(oVC));
			}
			oVC.release();
			root.release();
		}

	}

	private String getPath(MegaObject oVC) {
		String url = "";
		Map<String, String[]> lLinks = addLinks();

		MegaObject oVC_Class = oVC.getClassObject();
		url += oVC.getProp("~310000000D00[Absolute Identifier]") + ":" + getAbsoluteIdentier(oVC_Class);
		oVC_Class.release();

		// Local buffer, so the commas browseParents inserts only separate the paths of this one
		// object.
		StringBuffer sb=new StringBuffer("");
		browseContexts(oVC, url, sb, lLinks);
		return sb.toString();

	}

	/**
	 * Each array alternates a parent class id with the query that fetches those parents, and
	 * browseParents reads them two at a time. The regulation framework entry leaves the class id
	 * empty, so that each scope object is labelled with its own class.
	 */
	private Map<String, String[]> addLinks() {
		Map<String, String[]> mLinks = new HashMap<String, String[]>();

		String[] ORGUNIT = {MC_ORGUNIT_IDABS, QUERY_GET_PARENT_ORGUNIT_FROM_ORGUNIT};
		String[] BUPROCESS = {MC_BP_IDABS, QUERY_GET_PARENT_BUPROCESS_FROM_BU_PROCESS, MC_ORGUNIT_IDABS, QUERY_GET_OrgUnit_FROM_BuProcess};

		String[] ORGPROCESS = {MC_ORGP_IDABS, QUERY_GET_PARENT_ORGPROCESS_FROM_ORG_PROCESS, 
				MC_BP_IDABS, QUERY_GET_PARENT_BUPROCESS_FROM_ORG_PROCESS,
				MC_ORGUNIT_IDABS, QUERY_GET_OrgUnit_FROM_OrgProcess};

		String[] REGULATION_FWRK = {"", QUERY_GET_SCOPE_FROM_REGULATION_FWRK};

		String[] REQUIREMENT = {MC_REQUIREMENT_IDABS, QUERY_GET_PARENT_REQUIREMENT_FROM_REQUIREMENT, MC_REGULATION_FWRK_IDABS, QUERY_GET_REGULATION_FWRK_FROM_REQUIREMENT};




		mLinks.put(MC_REQUIREMENT_IDABS, REQUIREMENT);

		mLinks.put(MC_ORGUNIT_IDABS, ORGUNIT);
		mLinks.put(MC_BP_IDABS, BUPROCESS);
		mLinks.put(MC_ORGP_IDABS, ORGPROCESS);
		mLinks.put(MC_REGULATION_FWRK_IDABS, REGULATION_FWRK);

		return mLinks;

	}

	/**
	 * The first matching class wins, in the order checked; an object of none of these five classes
	 * appends nothing.
	 */
	private void browseContexts(MegaObject oVC, String url, StringBuffer sbURLs, Map<String, String[]> lLinks) {


		MegaObject megaVC = oVC.getType(MC_REQUIREMENT);
		if (megaVC.exists()){
			browseParents(MC_REQUIREMENT_IDABS, oVC, url, sbURLs, lLinks);
			megaVC.release();
			return;
		}
		megaVC.release();



		megaVC = oVC.getType(MC_ORGUNIT);
		if (megaVC.exists()){
			browseParents(MC_ORGUNIT_IDABS, oVC, url, sbURLs, lLinks);
			megaVC.release();
			return;
		}
		megaVC.release();

		megaVC = oVC.getType(MC_BP);
		if (megaVC.exists()){
			browseParents(MC_BP_IDABS, oVC, url, sbURLs, lLinks);
			megaVC.release();
			return;
		}
		megaVC.release();

		megaVC = oVC.getType(MC_ORGP);
		if (megaVC.exists()){
			browseParents(MC_ORGP_IDABS, oVC, url, sbURLs, lLinks);
			megaVC.release();
			return;
		}
		megaVC.release();

		megaVC = oVC.getType(MC_REGULATION_FRAMEWORK);
		if (megaVC.exists()){
			browseParents(MC_REGULATION_FWRK_IDABS, oVC, url, sbURLs, lLinks);
			megaVC.release();
			return;
		}
		megaVC.release();




	}

	/**
	 * Query results are kept only when they belong to one of the five handled classes, so other
	 * objects neither extend a path nor count as parents.
	 */
	private MegaCollection getContexts(MegaObject oVC, String linkName) {
		MegaCollection colVCs = oVC.getCollection(linkName, new Object[0]);
		MegaCollection colVC_Out = root.getSelection("", new Object[0]);

		Iterator oneVCIt = colVCs.iterator();
		while (oneVCIt.hasNext()) {
			MegaObject oneVC = (MegaObject)oneVCIt.next();
			if (
					Utilities.isTypeOf(oneVC, MC_BP) ||
					Utilities.isTypeOf(oneVC, MC_ORGUNIT) ||
					Utilities.isTypeOf(oneVC, MC_ORGP) || 
					Utilities.isTypeOf(oneVC, MC_REQUIREMENT) ||
					Utilities.isTypeOf(oneVC, MC_REGULATION_FRAMEWORK)
					){
				colVC_Out.add(oneVC);
			}
			oneVC.release();	
		}

		colVCs.release();
		return colVC_Out;

	}


	/**
	 * Example with symbolic ids: a requirement R whose parent requirement P links only to
	 * framework F, which has no scope, yields "R:Req", then "P:Req.R:Req", then
	 * "F:Fw.P:Req.R:Req", which is appended because F has no parents.
	 */
	private void browseParents(String absMetaID, MegaObject oVC, String url, StringBuffer sbURLs, Map<String, String[]> lLinks) {

		boolean empty = true;
		String[] sLinks = lLinks.get(absMetaID);

		// Reads the array two entries at a time and skips a trailing unpaired entry; every pair is
		// queried, so one object can yield paths through several kinds of parent.
		for(int i = 0; i < sLinks.length -1; i+=2) {
			String absMeta = sLinks[i];
			String link = "" ;

			MegaCollection Parents = getContexts(oVC, sLinks[i + 1]);
			Iterator ParentIt = Parents.iterator();
			while (ParentIt.hasNext()) {

				MegaObject oParentVC = (MegaObject)ParentIt.next();
				empty = false;
				
				MegaObject oParentClass = oParentVC.getType();					
					
				String parentMeta = absMeta;
				// An empty class id takes the class from the parent itself.
				if (absMeta.equals("")){
					parentMeta = getMetaClassIdAbs(oParentClass);
				}

				link = url;
				String currentURL = oParentClass.getProp("~310000000D00[Absolute Identifier]");
				// The cycle test is a substring check of the parent's absolute identifier against
				// the whole path built so far.
				if (!link.contains(currentURL)){
					// The new prefix goes in front, so the path keeps the topmost ancestor first.
					browseContexts(oParentClass, currentURL + ":" + parentMeta +"." + link, sbURLs, lLinks);
					oParentVC.release();
					oParentClass.release();				
				} else {
					// Releases the parent, its type and the collection before throwing, since the
					// loop ends here.
					String sMessage = "'" + oParentClass.megaField() + "' " + Utilities.getCodeTemplate("~IZl5DALTHbjH[Cycle in Tree]", root);
					oParentVC.release();
					oParentClass.release();
					Parents.release();
					throw new BadAssessmentException(sMessage);
				}
			}
			Parents.release();
		}

		// empty stays true only when every query returned nothing, so each path is written once,
		// at its topmost object.
		if (empty) {
			if (!sbURLs.toString().equals(""))  sbURLs.append(",");
			sbURLs.append(url);
		}
	}

	/**
	 * Class id of the object's class, used as the label when the links array leaves the class id
	 * empty.
	 */
	private String getMetaClassIdAbs(MegaObject oVC) {
		MegaObject oVC_Class = oVC.getClassObject();
		String sClassID = getAbsoluteIdentier(oVC_Class);
		oVC_Class.release();
		return sClassID;
	}


	private static String getAbsoluteIdentier(MegaObject megaClass){
		// Strips the leading tilde and the three-character trailing suffix
		String ABSIdentificator = megaClass.megaUnnamedField();
		return ABSIdentificator.substring(1, ABSIdentificator.length() - 3);
	}



}
