package com.pribenia.hopex.assessment.macro.execution;

import com.pribenia.hopex.assessment.exceptions.BadAssessmentException;
import com.pribenia.hopex.assessment.utilities.Utilities;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Tools for campaign execution
 * 
 */
public class CampaignExecution
{
  /** Metaclass id constants */
  private static String MC_ORGUNIT = "~QrUiM9B5iCN0[Org-Unit]";
  private static String MC_BP = "~pj)grmQ9pG90[Business Process]";
  private static String MC_ORGP = "~gsUiU9B5iiR0[Organizational Process]";
  private static String MC_CONTROL = "~wUzyFBI84Hf1[Control]";
  private static String MC_OPERATION = "~OsUiS9B5iiQ0[Operation]";

  /** Queries used during routing */
  private static final String QUERY_SUB_ORGUNIT = "~cHXSSwtmFTLN[Get Sub Org Units]";
  private static final String QUERY_SUB_ORGPROCESS = "~8HXSRytmFbRN[Get Sub Org Process]";
  private static final String QUERY_SUB_BPROCESS = "~fJXS(ztmFTVN[Get Sub Business Process]";
  private static final String QUERY_SUB_OPERATION = "~mEhfURyTIzy6[assessment - get subOperation]";
  private static final String QUERY_OPERATION_FROM_ORGPROCESS = "~cEhfktzTIr97[Assessment - get operation from organizational process]";
  private static final String QUERY_GET_CTRLS_FROM_ORG = "~qblY)29CHnV9[Internal Control - Get Ctrls From OrgUnits MAQ]";
  private static final String QUERY_GET_CTRLS_FROM_BU_PROCESS = "~3blYKA9CHDl9[Internal Control - Get Ctrls from Business Process MAQ]";
  private static final String QUERY_GET_CTRLS_FROM_ORG_PROCESS = "~pclYxc9CH5ZA[Internal Control - Get Ctrls from OrgProcess MAQ]";
  private static final String QUERY_GET_CTRLS_FROM_OPERATION = "~EDhfuI(TIDN7[Assessment - get controls from operation]";

  private static final String QUERY_GET_ORGPROCESS_FROM_BUPROCESS = "~bk7F4qJ3GH0J[Get Organizational Process From Business Process]";
  private static final String QUERY_BUSINESS_PROCESS_FROM_ORG_UNIT = "~pkkVVy7sF575[Get Business Process From Org-Unit]";
  private static final String QUERY_ORGANIZATIONAL_PROCESS_FROM_ORG_UNIT = "~vkkVT(7sFbF5[Get Organizational Process From org-Unit]";
  public static final String QUERY_GET_OrgUnit_FROM_OrgProcess = "~CCCdH5g4Gvp6[Get Org-Units From Organizational Process]";

  /** Absolute identifiers of the metaclasses allowed **/
  private static String MC_ORGUNIT_IDABS = "QrUiM9B5iCN0";
  private static String MC_BP_IDABS = "pj)grmQ9pG90";
  private static String MC_ORGP_IDABS = "gsUiU9B5iiR0";
  private static String MC_CONTROL_IDABS = "wUzyFBI84Hf1";
  private static String MC_OPERATION_IDABS = "OsUiS9B5iiQ0";

  /** Root of the session */
  private MegaRoot root;

  /**
   * Appends to the given buffer the paths from the assessed object down to its controls
   * 
   * @param pSelfObj : The current object
   * @param pCs : NOT USED
   * @param pPath : the buffer receiving the paths
   * @param pParam : dot-separated parameter, the second part is the id of the assessed object
   */
  public void assessmentCollectionFill(MegaObject pSelfObj, MegaCollection pCs, StringBuffer pPath, String pParam)
  {
    // The root is kept in a field because browseChilds reads it to build the cycle error message.
    root = pSelfObj.getRoot();
    root.setDefault("@skipConfidential");
    // Only the second dot-separated part is used. With no dot, or with an id that does not exist,
    // nothing is appended to pPath.
    String[] lResults = pParam.split("\\.");
    if (lResults.length > 1)
    {
      String lValuedId = lResults[1];
      MegaObject lExpectedObject = root.getObjectFromID(lValuedId);
      if (lExpectedObject.exists())
      {
        // getPath builds into its own buffer, so if a cycle exception is thrown, pPath is left
        // unchanged.
        pPath.append(getPath(lExpectedObject));
      }
      lExpectedObject.release();
    }
    root.release();
  }

  /**
   * Create the path to auto-execute a campaign
   * 
   * @return the path to execute
   */
  private String getPath(MegaObject pValuedObject)
  {
    String lRet = "";
    Map<String, String[]> lCollectionLinks = addLinks();
    MegaObject lMC = pValuedObject.getClassObject();
    // The first segment is "objectId:metaclassId". Each level below appends
    // ".childId:metaclassId", e.g. "A:QrUiM9B5iCN0.B:pj)grmQ9pG90".
    lRet += pValuedObject.getProp("~310000000D00[Absolute Identifier]") + ":" + getAbsoluteIdentier(lMC);
    lMC.release();
    StringBuffer lFinalPath = new StringBuffer("");
    browseContexts(pValuedObject, lRet, lFinalPath, lCollectionLinks);

    return lFinalPath.toString();
  }

  /**
   * Add all Metaclass and data source to consider when building path
   * 
   * @return the list of links to consider
   */
  private Map<String, String[]> addLinks()
  {
    // Maps a parent metaclass id to a flat array of pairs: a child metaclass id, then the query
    // that returns those children. Control has no entry because the recursion stops at controls.
    Map<String, String[]> lBib = new HashMap<String, String[]>();
    String[] lLinks = { MC_ORGUNIT_IDABS, QUERY_SUB_ORGUNIT, MC_BP_IDABS, QUERY_BUSINESS_PROCESS_FROM_ORG_UNIT,
        MC_ORGP_IDABS, QUERY_ORGANIZATIONAL_PROCESS_FROM_ORG_UNIT };
    String[] lLinks1 = { MC_BP_IDABS, QUERY_SUB_BPROCESS, MC_ORGP_IDABS, QUERY_GET_ORGPROCESS_FROM_BUPROCESS,
        MC_CONTROL_IDABS, QUERY_GET_CTRLS_FROM_BU_PROCESS };
    String[] lLinks2 = { MC_ORGP_IDABS, QUERY_SUB_ORGPROCESS, MC_OPERATION_IDABS, QUERY_OPERATION_FROM_ORGPROCESS,
        MC_CONTROL_IDABS, QUERY_GET_CTRLS_FROM_ORG_PROCESS };
    String[] lLinks3 = { MC_OPERATION_IDABS, QUERY_SUB_OPERATION, MC_CONTROL_IDABS, QUERY_GET_CTRLS_FROM_OPERATION };
    lBib.put(MC_ORGUNIT_IDABS, lLinks);
    lBib.put(MC_BP_IDABS, lLinks1);
    lBib.put(MC_ORGP_IDABS, lLinks2);
    lBib.put(MC_OPERATION_IDABS, lLinks3);
    return lBib;
  }

  /**
   * USed to build path using recursion
   * 
   * @param pCurrentObj : the meta-object to process
   * @param pCurrentPath : the current path
   * @param pFinalPath : the final path
   * @param pCollectionLinks : the bib of links
   */
  private void browseContexts(MegaObject pCurrentObj, String pCurrentPath, StringBuffer pFinalPath,
      Map<String, String[]> pCollectionLinks)
  {
    // Control is tested first, so reaching a control ends the branch and records its path. An
    // object of none of the five types adds nothing.
    MegaObject lObj1 = pCurrentObj.getType(MC_CONTROL);
    if (lObj1.exists())
    {
      // Paths are comma-separated with no leading comma, e.g. "p1,p2". Branches that never reach a
      // control contribute no path.
      if (!pFinalPath.toString().equals(""))
      {
        pFinalPath.append(",");
      }
      pFinalPath.append(pCurrentPath);
      lObj1.release();
      return;
    }
    lObj1.release();
    lObj1 = pCurrentObj.getType(MC_ORGUNIT);
    if (lObj1.exists())
    {
      browseChilds(MC_ORGUNIT_IDABS, pCurrentObj, pCurrentPath, pFinalPath, pCollectionLinks);
      lObj1.release();
      return;
    }
    lObj1.release();

    lObj1 = pCurrentObj.getType(MC_BP);
    if (lObj1.exists())
    {
      browseChilds(MC_BP_IDABS, pCurrentObj, pCurrentPath, pFinalPath, pCollectionLinks);
      lObj1.release();
      return;
    }
    lObj1.release();

    lObj1 = pCurrentObj.getType(MC_ORGP);
    if (lObj1.exists())
    {
      browseChilds(MC_ORGP_IDABS, pCurrentObj, pCurrentPath, pFinalPath, pCollectionLinks);
      lObj1.release();
      return;
    }
    lObj1.release();

    lObj1 = pCurrentObj.getType(MC_OPERATION);
    if (lObj1.exists())
    {
      browseChilds(MC_OPERATION_IDABS, pCurrentObj, pCurrentPath, pFinalPath, pCollectionLinks);
      lObj1.release();
      return;
    }
    lObj1.release();
  }

  /**
   * Get the list of children
   * 
   * @param pParentMC : Metaclass of parent
   * @param pParentObject : the current object
   * @param pCurrentPath : the current path
   * @param pFinalPath : the final path
   * @param pCollectionLinks : bib of data collection method descriptor
   */
  private void browseChilds(String pParentMC, MegaObject pParentObject, String pCurrentPath,
      StringBuffer pFinalPath, Map<String, String[]> pCollectionLinks)
  {
    // Only called with the four keys that addLinks puts in the map, so lParams is never null here.
    String[] lParams = pCollectionLinks.get(pParentMC);
    int j = 0;
    // Reads the array two entries at a time. An odd trailing entry would be ignored.
    while (j < lParams.length - 1)
    {
      // The metaclass label comes from the link table, not from the child, so it names the
      // metaclass the query was declared for.
      String lPath = lParams[j];
      MegaCollection lC = pParentObject.getCollection(lParams[j + 1]);
      Iterator<MegaObject> lIt = lC.iterator();
      while (lIt.hasNext())
      {
        MegaObject lValuedChild = lIt.next();
        if (lValuedChild.isConfidential())
        {
          continue;
        }
        String lCurrentPath = pCurrentPath;
        // The check only covers ids already on this path. An object reachable through two branches
        // is visited, and yields paths, once per branch.
        String lLocalID = lValuedChild.getProp("~310000000D00[Absolute Identifier]");
        /** Prevents cycles **/
        if (lCurrentPath.contains(lLocalID))
        {
          // Throwing aborts the whole fill rather than skipping just this branch.
          throw new BadAssessmentException("'" + lValuedChild.megaField() + "' "
              + Utilities.getCodeTemplate("~IZl5DALTHbjH[Cycle in Tree]", root));
        } else
        {
          lCurrentPath += "." + lValuedChild.getProp("~310000000D00[Absolute Identifier]");
          lCurrentPath += ":" + lPath;
          browseContexts(lValuedChild, lCurrentPath, pFinalPath, pCollectionLinks);
          lValuedChild.release();
        }
      }
      lC.release();

      j += 2;
    }
  }

  /**
   * Get the absolute id of the metaclass.
   * 
   * @param pMC : the metaclass.
   * @return the absolute id of metaclass.
   */
  private static String getAbsoluteIdentier(MegaObject pMC)
  {
    // Drops the first character and the last three. A 16-character field yields the 12 characters
    // from index 1 to 12. A field shorter than four characters throws.
    String lID = pMC.megaUnnamedField();
    return lID.substring(1, lID.length() - 3);
  }
}
