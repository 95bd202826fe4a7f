/*
 * Builds, for one compliance test, a comma-separated list of paths made of dot-joined
 * "objectId:metaclassId" segments. Each path runs from the test's themes through their scope
 * objects and activities down to requirements, and is then prefixed with each chain of ancestors
 * of its first object. assessmentCollectionFill drives the work: getPath walks downward with
 * browseContexts and browseChilds, and getRootPath walks upward with browseParentContexts and
 * browseParents. Both walks take their navigation from the table built by addLinks, which maps a
 * metaclass id to pairs of target metaclass id and query. An object met twice on one path stops
 * the walk with a BadAssessmentException.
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

public class ComplianceTestingAssessment {

	/**
	 * Metaclass references given to getType to test what kind of object is being browsed; the bare
	 * ids further down are what goes into path text and link-table keys.
	 */
	private static String MC_ORGUNIT = "~QrUiM9B5iCN0[Org-Unit]";
	private static String MC_BP = "~pj)grmQ9pG90[Business Process]";
	private static String MC_ORGP = "~gsUiU9B5iiR0[Organizational Process]";
	private static String MC_TEST = "~CqbIOqavHXNK[Compliance Test]";
	private static String MC_ACTIVITY = "~kqbIU0bvHzuK[Compliance Activity]";
	private static String MC_REQUIREMENT = "~KZ)6UpHcxCF0[Requirement]";
	private static String MC_THEME = "~LsbIyyavHfjK[Compliance Theme]";
	private static String MC_REGULATION = "~apflZ(C85DB0[Regulation Framework]";
	
	public static final String QUERY_GET_PARENT_BUPROCESS_FROM_BU_PROCESS = "~oSi(3R0aGzQ6[RCSA get parent buProcess from buProcess]";
	public static final String QUERY_GET_PARENT_ORGPROCESS_FROM_ORG_PROCESS = "~TVi()Z0aGjX6[RCSA Get Parent orgProcess from OrgProcess]";
	public static final String QUERY_GET_PARENT_BUPROCESS_FROM_ORG_PROCESS = "~4Si(Fd0aG5d6[RCSA GET_PARENT_BUPROCESS_FROM_ORG_PROCESS]";
	
	public static final String QUERY_GET_PARENT_ORGUNIT_FROM_ORGUNIT= "~ZMI(wg)aGD(2[RCSA Get parent orgUnit from Org Unit]";
	public static final String QUERY_GET_ELEMENTS_FROM_RISKS = "~rK3RCN7sFzTJ[Get Element at Risk From Risk]";
	public static final String QUERY_GET_OrgUnit_FROM_BuProcess = "~aCCdjxf4Gvh6[Get Org-units From Business Process]";
	public static final String QUERY_GET_OrgUnit_FROM_OrgProcess = "~CCCdH5g4Gvp6[Get Org-Units From Organizational Process]";
	public static final String QUERY_GET_PARENT_REQUIREMENT_FROM_REQUIREMENT = "~5Lb)yv1FILNL[Compliance - get parent requirements from requirement]";
	public static final String QUERY_GET_SCOPE_FROM_THEME="~AMb)to1FI98L[Compliance - Get theme scope from compliance theme]";
	public static final String QUERY_GET_REQUIREMENT_FROM_ACTIVITY="~BNb)4j1FIXpK[Compliance - Get Requirements from Activitiy]";
	public static final String QUERY_GET_ACTIVITIES_FROM_COMPLIANCE_TEST="~pLb)Hd1FIPbK[Compliance - Get Activities from compliance test]";
	public static final String QUERY_GET_ACTIVITIES_FROM_Theme="~gKb)xl1FI1(K[Compliance - Get Compliance Activities from theme]";
	public static final String QUERY_GET_SUB_THEME_FROM_THEME="~hNb)0K5FIzbL[Compliance - Get parent theme from theme]";
	public static final String QUERY_GET_THEME_FROM_COMPLIANCE_TEST ="~zeYam2QGILO6[Compliance - Get theme from compliance test]";
	public static final String GET_SUB_ORGPROCESS_FROM_ORG_PROCESS ="~HTf17YmWJvK0[ERM - GET_SUB_ORGPROCESS_FROM_ORG_PROCESS]";
 
	
	/**
	 * Bare metaclass ids: keys of the link table and the metaclass part of each path segment,
	 * compared with the result of getMetaClassIdAbs.
	 */
	private static String MC_ORGUNIT_IDABS = "QrUiM9B5iCN0";
	private static String MC_BP_IDABS = "pj)grmQ9pG90";
	private static String MC_ORGP_IDABS = "gsUiU9B5iiR0";
	private static String MC_TEST_IDABS = "CqbIOqavHXNK";
	private static String MC_ACTIVITY_IDABS = "kqbIU0bvHzuK";
	private static String MC_REQUIREMENT_IDABS = "KZ)6UpHcxCF0";
	private static String MC_THEME_IDABS = "LsbIyyavHfjK";
	private static String MC_REGULATION_IDABS = "~apflZ(C85DB0";

	/**
	 * Set from the assessment on each assessmentCollectionFill call; getContexts and the cycle
	 * error message read it, so the helpers depend on that call having run first.
	 */
	private MegaRoot root ;
	private MegaCollection rootComplianceThemes;
	
	/**
	 * Fills the paths leading from the compliance test of the selected context down to its requirements,
	 * prefixed with the paths of the parents of their first element
	 */
	public void assessmentCollectionFill(MegaObject assessment, MegaCollection contextMegaCollection, StringBuffer paths, String selectContext) {

		root = assessment.getRoot();
		
		// The compliance test id is the second dot-separated part, e.g. "ctx.abc" gives "abc";
		// with a single part nothing is filled.
		String[] strings = selectContext.split("\\.");
		if (strings.length>1){
			String complianceID = strings[1];
			
			MegaObject test = root.getObjectFromID(complianceID);
			rootComplianceThemes= test.getCollection(QUERY_GET_THEME_FROM_COMPLIANCE_TEST);

			if(test.exists()){
				try {
				StringBuffer pathTop = new StringBuffer("");
				pathTop.append(getPath(test));
				
				if(!"".equals(pathTop.toString().trim())) {
					// getPath ends every path with a comma, and split drops the trailing empty
					// entry this leaves.
					String[] splits = pathTop.toString().split(",");
					if (splits.length>0) {
						for(String path:splits) {
							String[] paths2 = path.split("\\.");
							if (paths2.length>0) {
								// The first segment names the object nearest the top, e.g.
								// "S:m.R:n" gives the id "S".
								String idabs = paths2[0].split(":")[0];
								MegaObject parent = root.getObjectFromID(idabs);
								// Empty when the object has no ancestors or is not a business
								// process, org-unit or organizational process; otherwise one
								// comma-separated chain per topmost ancestor.
								String rootPath = getRootPath(parent);
								if (rootPath.equals("")) {
									paths.append(path);
									paths.append(",");
								}else {
									String[] splitroot = rootPath.split(",");
									for (String rootPathsplits : splitroot) {
										// Ancestor chains stop at the object's parent, so joining
										// keeps the object once: "P:o" and "S:m.R:n" give
										// "P:o.S:m.R:n". Repeated paths are appended again, as
										// nothing removes duplicates.
										paths.append(rootPathsplits+"."+path);
										paths.append(",");
									}
								}
							}
						}									
					}
				}
				} finally {
					rootComplianceThemes.release();
					test.release();
				}
				root.release();
			} else {
				rootComplianceThemes.release();
				test.release();
			}
		}
	}
	
	/**
	 * Starts the downward walk with an empty context and returns every requirement path found,
	 * each followed by a comma.
	 */
	private String getPath(MegaObject elementAtRisk) {
		StringBuffer currentcontext = new StringBuffer("");
		String context = "";
		Map<String, String[]> links = addLinks();

		MegaObject classObject = elementAtRisk.getClassObject();
		classObject.release();

		StringBuffer pathTopRootNode = new StringBuffer("");
		browseContexts(elementAtRisk, context, currentcontext, pathTopRootNode, links);
		return pathTopRootNode.toString();
	}
	/**
	 * Starts the upward walk with an empty query, so the result holds only ancestors and never the
	 * object itself; complete chains are separated by commas with no trailing comma.
	 */
	private String getRootPath(MegaObject elementAtRisk) {
		StringBuffer currentcontext = new StringBuffer("");
		String context = "";
		Map<String, String[]> links = addLinks();

		MegaObject classObject = elementAtRisk.getClassObject();
		classObject.release();

		StringBuffer pathTopRootNode = new StringBuffer("");
		browseParentContexts(elementAtRisk, context, currentcontext, pathTopRootNode, links);
		return pathTopRootNode.toString();
	}
	/**
	 * Builds a fresh table on each call; the order of pairs fixes the walk order, e.g. a theme
	 * visits its scope first, then its sub-themes, then its activities.
	 */
	private Map<String, String[]> addLinks() {
		Map<String, String[]> links = new HashMap<String, String[]>();
		// each entry holds pairs of linked metaclass id (empty: taken from the object) and query

		// Paths from Test
		String[] testPaths = new String[2];
		testPaths[0] = MC_THEME_IDABS;
		testPaths[1] = QUERY_GET_THEME_FROM_COMPLIANCE_TEST;

		// Paths from Theme
		String[] themePaths = new String[6];

		// An empty metaclass id makes browseChilds take the metaclass from each returned object
		// instead of a fixed one.
		themePaths[0]="";
		themePaths[1]=QUERY_GET_SCOPE_FROM_THEME;
		themePaths[2]=MC_THEME_IDABS;
		themePaths[3]=QUERY_GET_SUB_THEME_FROM_THEME;
		themePaths[4]= MC_ACTIVITY_IDABS;
		themePaths[5]=QUERY_GET_ACTIVITIES_FROM_Theme;

		// Paths from Activity
		String[] activityPaths = new String[2];

		activityPaths[0] = MC_REQUIREMENT_IDABS;
		activityPaths[1] =QUERY_GET_REQUIREMENT_FROM_ACTIVITY;
		
		// Paths from Org-unit
		String[] orgunitPaths = new String[2];
		orgunitPaths[0] = MC_ORGUNIT_IDABS;
		orgunitPaths[1] = QUERY_GET_PARENT_ORGUNIT_FROM_ORGUNIT;

		// Paths from BusProcess
		String[] bpPaths = new String[4];
		// A business process leads up both to parent business processes and to its org-units, so
		// one upward walk can branch into both kinds.
		bpPaths[0] = MC_BP_IDABS;
		bpPaths[1] = QUERY_GET_PARENT_BUPROCESS_FROM_BU_PROCESS;
		bpPaths[2] = MC_ORGUNIT_IDABS;
		bpPaths[3] = QUERY_GET_OrgUnit_FROM_BuProcess;

		// Paths from OrgProcess
		String[] orgpPaths = new String[6];
		orgpPaths[0] = MC_ORGP_IDABS;
		orgpPaths[1] = QUERY_GET_PARENT_ORGPROCESS_FROM_ORG_PROCESS;
		orgpPaths[2] = MC_BP_IDABS;
		orgpPaths[3] = QUERY_GET_PARENT_BUPROCESS_FROM_ORG_PROCESS;
		orgpPaths[4] = MC_ORGUNIT_IDABS;
		orgpPaths[5] = QUERY_GET_OrgUnit_FROM_OrgProcess;

		links.put(MC_TEST_IDABS, testPaths);
		links.put(MC_ACTIVITY_IDABS, activityPaths);
		links.put(MC_THEME_IDABS, themePaths);

		
		links.put(MC_BP_IDABS, bpPaths);
		links.put(MC_ORGP_IDABS, orgpPaths);
		links.put(MC_ORGUNIT_IDABS, orgunitPaths);

		return links;
	}

	/**
	 * Dispatches on the type of the current object. A requirement ends the path and records it; a
	 * test, activity or theme is expanded through its link pairs. Any other type adds nothing, so
	 * scope objects end their branch here while their segment stays in the shared context.
	 */
	private void browseContexts(MegaObject current, String query, StringBuffer currentContext,
			StringBuffer returnContext, Map<String, String[]> links) {

		// first check if the current object is reqirement
		MegaObject requirement = current.getType(MC_REQUIREMENT);
		if (requirement.exists()) {
			// Every recorded path is followed by a comma, which the split in
			// assessmentCollectionFill relies on.
			returnContext.append(currentContext);
			if (!returnContext.toString().equals(""))
				returnContext.append(",");
			requirement.release();
			return;
		}
		requirement.release();

		MegaObject test = current.getType(MC_TEST);
		if (test.exists()) {
			// A test starts a fresh path, so any context left from earlier work is cleared.
			currentContext.delete(0, currentContext.length());
			String metaClassIdAbs = MC_TEST_IDABS;
			browseChilds(metaClassIdAbs, current, query, currentContext, returnContext, links);
			test.release();
			return;
		}
		test.release();

		MegaObject activity = current.getType(MC_ACTIVITY);
		if (activity.exists()) {
			String metaClassIdAbs = MC_ACTIVITY_IDABS;
			browseChilds(metaClassIdAbs, current, query, currentContext, returnContext, links);
			activity.release();
			return;
		}
		activity.release();
		
		MegaObject theme = current.getType(MC_THEME);
		if (theme.exists()) {
			 MegaCollection subThemes=theme.getCollection(QUERY_GET_SUB_THEME_FROM_THEME);
			 MegaCollection activitiesTheme=theme.getCollection(QUERY_GET_ACTIVITIES_FROM_Theme);
			 
			 
			 // A theme with more than one sub-theme or activity passes its entry context on as the
			 // query, so browseChilds can restart each child from it rather than from what a
			 // sibling left behind.
			 if ((subThemes.size()>1) || (activitiesTheme.size()>1)) {
					query=currentContext.toString();
			}
			
			String metaClassIdAbs = MC_THEME_IDABS;
			browseChilds(metaClassIdAbs, current, query, currentContext, returnContext, links);
			theme.release();
			return;
		}
		theme.release();

	}

	/**
	 * For each link pair of the given metaclass, fetches the linked objects and extends the shared
	 * context with each one's segment before recursing through browseContexts; tests, activities
	 * and themes add no segment. The query string carries the path handed down and, under
	 * branching themes, the context to restart from.
	 */
	private void browseChilds(String metaClassIdAbs, MegaObject current, String query, StringBuffer currentContext,
			StringBuffer returnContext, Map<String, String[]> links) {
		// get the query to navigate from the curent metclass
		String[] querys = links.get(metaClassIdAbs);

		// The bound keeps i + 1 in range; every entry built by addLinks has an even length.
		for (int i = 0; i < (querys.length - 1); i += 2) {
			String lMeta = querys[i];
			String lQuery = querys[i + 1];

			// Get data with query childs
			MegaCollection firstLevelChilds = current.getCollection(lQuery);
			for (Iterator iterator2 = firstLevelChilds.iterator(); iterator2.hasNext();) {
				MegaObject child = (MegaObject) iterator2.next();

				// Metaclass id of the child
				MegaObject reflexive = child.getType();

				String lMetaClassidabs = null;
				if (lMeta.equals(""))
					lMetaClassidabs = getMetaClassIdAbs(reflexive);
				else
					lMetaClassidabs = lMeta;

				// This is the same buffer as currentContext, not a copy. The segment of a scope
				// object stays for later siblings; a requirement, and what a child's subtree
				// appended, are taken off again once the child is browsed.
				StringBuffer lCurrentContext = currentContext;
				// A theme with several sub-themes or activities restarts each child from the query context
				if(current.getType().getClassObject().sameID(MC_THEME_IDABS)) {
					 MegaCollection subThemes=current.getCollection(QUERY_GET_SUB_THEME_FROM_THEME);
					 MegaCollection activitiesTheme=current.getCollection(QUERY_GET_ACTIVITIES_FROM_Theme);
					 if ((subThemes.size()>1) || (activitiesTheme.size()>1)) {
						 lCurrentContext.delete(0, lCurrentContext.length());
						 lCurrentContext.append(query);
					}
					
				}
		        
				String childQuery = query;
				boolean isFile = false;
				// The child's own absolute identifier, written as the object part of its segment
				// and used for the cycle check.
				String field= reflexive.getProp("~310000000D00[Absolute Identifier]");
				// Snapshot used to restore the context after an activity, theme or requirement
				// child, so that child's segments do not carry over to the next sibling.
				String parentContext = lCurrentContext.toString();

				// An object already on the current path means a cycle
				if (lCurrentContext.toString().contains(field))
					isFile = true;
				if(!isFile) {

					if (lMetaClassidabs.equals(MC_TEST_IDABS) || lMetaClassidabs.equals(MC_ACTIVITY_IDABS)  || lMetaClassidabs.equals(MC_THEME_IDABS))  {
						// Skip adding Test, activity of objet
					} else {

						if (lCurrentContext.toString().equals("")) {

							// The first segment has no leading dot, e.g. "S:m".
							childQuery = field + ":" + lMetaClassidabs;
							lCurrentContext.append(field + ":" + lMetaClassidabs);
						} else {
							// Org-units and processes reached from an object that is not a theme
							// go in front of the path; reached from a theme they are appended.
							// E.g. context "A:x" with org-unit U gives "U:o.A:x" in the first case
							// and "A:x.U:o" in the second.
							if (lMetaClassidabs.equals(MC_ORGUNIT_IDABS) || lMetaClassidabs.equals(MC_BP_IDABS) || lMetaClassidabs.equals(MC_ORGP_IDABS)) {
								if(!getMetaClassIdAbs(current).equals(MC_THEME_IDABS)) {	
									childQuery = field + ":" + lMetaClassidabs + "." + childQuery;
									lCurrentContext.insert(0,field + ":" + lMetaClassidabs + ".");
								}else {
									childQuery = childQuery + "." + field + ":" + lMetaClassidabs;
									lCurrentContext.append("."+field + ":" + lMetaClassidabs);
								
								}
							} else {
								childQuery = childQuery + "." + field + ":" + lMetaClassidabs;
								lCurrentContext.append("."+field + ":" + lMetaClassidabs);
							}
						}
					}
					
					
					// When a cycle is found deeper down, this level releases its own objects
					// before passing the exception up.
					try {
						browseContexts(reflexive, childQuery, lCurrentContext, returnContext, links);
					} catch (BadAssessmentException e) {
						child.release();
						reflexive.release();
						firstLevelChilds.release();
						throw e;
					}
					// Scope objects are not in this list, so their segment stays for the theme's
					// later link pairs: after scope S, an activity's requirement R is recorded as
					// "S:m.R:n", then the context goes back to "S:m".
					if (lMetaClassidabs.equals(MC_ACTIVITY_IDABS) || lMetaClassidabs.equals(MC_THEME_IDABS) || lMetaClassidabs.equals(MC_REQUIREMENT_IDABS))
						lCurrentContext.replace(0, lCurrentContext.length(), parentContext);

					 if(current.getType().getClassObject().sameID(MC_THEME_IDABS)) {
						 MegaCollection subThemes=current.getCollection(QUERY_GET_SUB_THEME_FROM_THEME);
						 MegaCollection activitiesTheme=current.getCollection(QUERY_GET_ACTIVITIES_FROM_Theme);
						 // Under a branching theme, a child of the regulation metaclass moves the
						 // query on to the context as it now stands, so later children restart
						 // from a path that includes that child.
						 if (((subThemes.size()>1) || (activitiesTheme.size()>1)) && reflexive.getType().getClassObject().sameID(MC_REGULATION_IDABS)) {
							 query=currentContext.toString();
						}	
					}
					
					child.release();
					reflexive.release();
				}else {
					// The message shows the repeated object's name followed by a text template
					// read from the repository.
					BadAssessmentException cycle = new BadAssessmentException(
							"'" + reflexive.megaField() + "' " + Utilities.getCodeTemplate("~IZl5DALTHbjH[Cycle in Tree]", root));
					child.release();
					reflexive.release();
					firstLevelChilds.release();
					throw cycle;
				}
			}
			 // After all children of a branching theme are visited, the query for the next link
			 // pair takes the context built since, which already starts from the query.
			 if(current.getType().getClassObject().sameID(MC_THEME_IDABS)) {
				 MegaCollection subThemes=current.getCollection(QUERY_GET_SUB_THEME_FROM_THEME);
				 MegaCollection activitiesTheme=current.getCollection(QUERY_GET_ACTIVITIES_FROM_Theme);
				 if ((subThemes.size()>1) || (activitiesTheme.size()>1)) {
					 query=currentContext.toString();
				}
				
			}
			firstLevelChilds.release();
		}
	}

	/**
	 * Continues the upward walk only from business processes, org-units and organizational
	 * processes; any other object ends its branch without recording a chain. The chain built so
	 * far travels in currentContext and is handed on as a string.
	 */
	private void browseParentContexts(MegaObject current, String query, StringBuffer currentContext,
			StringBuffer returnContext, Map<String, String[]> links) {

		
		MegaObject bp = current.getType(MC_BP);
		root.getSelection("");
		
		if (bp.exists()) {
			String metaClassIdAbs = MC_BP_IDABS;
			browseParents(metaClassIdAbs, current, currentContext.toString(), returnContext, links);
			bp.release();
			return;
		}
		bp.release();

		MegaObject obj = current.getType(MC_ORGUNIT);
		if (obj.exists()) {
			String metaClassIdAbs = MC_ORGUNIT_IDABS;
			browseParents(metaClassIdAbs, current, currentContext.toString(), returnContext, links);
			obj.release();
			return;
		}
		obj.release();

		obj = current.getType(MC_ORGP);
		if (obj.exists()) {
			String metaClassIdAbs = MC_ORGP_IDABS;
			browseParents(metaClassIdAbs, current, currentContext.toString(), returnContext, links);
			obj.release();
			return;
		}
		obj.release();


	}

	/**
	 * Returns the collection unchanged for every query but one, and no query in the link table is
	 * that one. For that query, only business and organizational processes are copied into a new
	 * selection and the original collection is released.
	 */
	private MegaCollection getContexts(MegaObject current, String lQuery) {
		// Get data with query parents
		MegaCollection Parents = current.getCollection(lQuery);

		if(!lQuery.equals("~GMI(mm)aGT53[RCSA Get elements from controls]"))
			return Parents;
		
		
		// keep only the business processes and organizational processes
		MegaCollection parentSelections=root.getSelection("");
		
		for (Iterator iterator = Parents.iterator(); iterator.hasNext();) {
			MegaObject parentBuProcess = (MegaObject) iterator.next();
			MegaObject businessProcess = parentBuProcess.getType(MC_BP);
			if (businessProcess.exists())
				parentSelections.add(parentBuProcess);	
			else {
				MegaObject OrgProcess=parentBuProcess.getType(MC_ORGP);
				if(OrgProcess.exists())
					parentSelections.add(parentBuProcess);
			}
			parentBuProcess.release();
		}
		Parents.release();
		return parentSelections;	
	}

	/**
	 * Prepends each parent's segment to the chain and recurses; when no link pair yields any
	 * parent, the chain is complete and is added to the result. E.g. org-unit O with parent P,
	 * which has no parent: the call for O builds "P:o", and the call for P finds nothing and
	 * records "P:o".
	 */
	private void browseParents(String metaClassIdAbs, MegaObject current, String query, StringBuffer returnContext,
			Map<String, String[]> links) {
		// get the query to navigate from the curent metclass
		int test = 1;
		String[] querys = links.get(metaClassIdAbs);

		for (int i = 0; i < (querys.length - 1); i += 2) {
			String lMeta = querys[i];
			String lQuery = querys[i + 1];

			// Get data with query parents
			MegaCollection parents = getContexts(current, lQuery);
			for (Iterator iterator2 = parents.iterator(); iterator2.hasNext();) {
				MegaObject parent = (MegaObject) iterator2.next();
				test = 0;

				// Metaclass id of the parent
				MegaObject reflexive = parent.getType();

				String lMetaClassidabs = null;
				if (lMeta.equals(""))
					lMetaClassidabs = getMetaClassIdAbs(reflexive);
				else
					lMetaClassidabs = lMeta;

				String lCurrentContext = query;
				String field= reflexive.getProp("~310000000D00[Absolute Identifier]");
				String parentContext = lCurrentContext.toString();
				// An object already on the current path means a cycle
				boolean isFile = false;
				if (lCurrentContext.contains(field))
					isFile = true;
				if(!isFile) {

					String parentQuery;
					if (lCurrentContext.toString().equals("")) {
						parentQuery = field + ":" + lMetaClassidabs;
					} else {
						parentQuery = field + ":" + lMetaClassidabs + "." + lCurrentContext;
					}

					browseParentContexts(reflexive, "", new StringBuffer(parentQuery), returnContext, links);
					parent.release();
					reflexive.release();
				}else {
					throw new BadAssessmentException(
							"'" + reflexive.megaField() + "' " + Utilities.getCodeTemplate("~IZl5DALTHbjH[Cycle in Tree]", root));
				}
			}
			parents.release();
		}
		// no parent found: the path to this object is complete
		if (test == 1) {
			String returns = returnContext.toString();
			// The separator goes before each chain, so this result has no trailing comma, unlike
			// the downward walk.
			if(!returns.equals(""))
				returnContext.append(",");
			returnContext.append(query);
		}

	}

	/**
	 * Reads the metaclass id from the class object's unnamed field, then releases the class
	 * object.
	 */
	private String getMetaClassIdAbs(MegaObject object) {
		MegaObject classObject = object.getClassObject();
		String absoluteIdentier = getAbsoluteIdentier(classObject);
		classObject.release();
		return absoluteIdentier;
	}

	private static String getAbsoluteIdentier(MegaObject object) {
		String megaUnnamedField = object.megaUnnamedField();
		// Drops the first character and the last three; a 16-character field gives the 12
		// characters at positions 1 to 12, the length of the bare ids above.
		return megaUnnamedField.substring(1, megaUnnamedField.length() - 3);
	}
}
