/*
 * Produces the scheduling tool's template text for an object. It first writes Context lines for
 * the data source properties tied to the deployment collection, then four fixed lines for assessed
 * object, assessor, assessor e-mail and workflow status. Only when the object is of the session
 * collection class does it add CheckBox lines for properties tied to the session object. Both
 * property passes walk the same Properties collection and share one counter, so numbering
 * continues from the Context lines into the Session lines.
 */
package com.pribenia.hopex.assessment.nodelist;

import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.MegaToolkit;

import java.util.Iterator;

/**
 * Template for the scheduling tool
 * 
 */
public class SchedulingToolTemplate
{

  /**
   * @param pSelfObj : the current object
   * @param pHopexContext : N/A
   * @param pParam : N/A
   * @return the template
   */
  public String InvokeOnObject(MegaObject pSelfObj, Object pHopexContext, Object pParam)
  {
    MegaRoot lRoot = pSelfObj.getRoot();
    MegaObject lDeploymentColl = lRoot.getObjectFromID("~Br)69p1mDHVJ[Assessment Deployment Collection]");
    MegaObject lSessionColl = lRoot.getObjectFromID("~NMuo2vTnFLW3[Campagne d'evaluation]");
    MegaToolkit lTK = lRoot.currentEnvironment().toolkit();
    String lColName = "";
    // Decided once from the class of pSelfObj, and used only to gate the second pass at the end.
    boolean lForSession = lSessionColl.sameID(pSelfObj.getClassID());

    // Shared by Context and Session lines: with two Context matches and one Session match the
    // lines are Context1, Context2 and Session3.
    int lCounter = 0;

    StringBuffer lRet = new StringBuffer("[Template]\n");
    MegaCollection lDS = pSelfObj.getCollection("~j5wvAWEHF12G[Assessment Nodes DataSource]");
    MegaCollection lFields = lDS.getTypeObject().getCollection("~7fs9P58ig1fC[Properties]");
    Iterator<MegaObject> lIt = lFields.iterator();
    while (lIt.hasNext())
    {
      MegaObject lMObj = lIt.next();
      String lMetaclassStr = lTK.getString64FromID(lMObj.getProp("~P20000000c10[MetaClasse]"));
      if (lMetaclassStr.equals("000000000000"))
      {
        String lRpid = lMObj.getProp("~jKdcP5OomcfC[Rpid]");

        // A line is written only when the Rpid resolves to an object whose class is the deployment
        // collection.
        if (lDeploymentColl.sameID(lRoot.getObjectFromID(lRpid).getClassID()))
        {
          lRet.append("Context");
          lCounter += 1;
          lRet.append(lCounter);
          lRet.append("  = Item(~");
          lRet.append(lTK.getString64FromID(lRpid));
          lRet.append("[");
          lRet.append(lMObj.getProp("~J1nfa1WdhchD[GUI Name]"));
          lRet.append("]),From(NodeDS),Control(EditMenu),Param(Cookie,DataSource=~j5wvAWEHF12G[Assessment Nodes DataSource])\n");
        }
      }
    }

    // These four lines are appended unconditionally after all Context lines, so they appear even
    // when no property matched.
    lRet.append("ValuedObj   = Item(~(GsYd9vKEziv[Assessed Object]),From(NodeDS),Control(EditMenu) \n");
    lRet.append("Assessor    = Item(~0LpkGnxHFLNE[Assessor]),From(NodeDS),Control(EditMenu),Name(~FQnAus2uFv23[Respondent]),Title(Up),Param(Cookie,DataSource=~j5wvAWEHF12G[Assessment Nodes DataSource])\n");
    lRet.append("AssessorMail= Item(~FwowKyUTKzv2[Assessor E-mail]),From(NodeDS),Control(Static),Name(~Sy64inney0Y5[E-mail]),Title(Up),Param(Cookie,DataSource=~j5wvAWEHF12G[Assessment Nodes DataSource])\n");
    lRet.append("WFS         = Attribute(~w9KvON(3FHDP[Current Workflow Status]),From(NodeDS)\n");

    if (lForSession)
    {
      MegaObject lSessionObj = lRoot.getObjectFromID("~Ncwh0HnhDnwG[Session d'evaluation] ");
      // A fresh iterator over lFields is needed because the first loop has already exhausted lIt.
      Iterator<MegaObject> lIt2 = lFields.iterator();
      while (lIt2.hasNext())
      {
        MegaObject lMObj = lIt2.next();
        String lMetaclassStr = lTK.getString64FromID(lMObj.getProp("~P20000000c10[MetaClasse]"));
        if (lMetaclassStr.equals("000000000000"))
        {
          String lRpid = lMObj.getProp("~jKdcP5OomcfC[Rpid]");
          // Unlike the first pass, this compares the Rpid object's class with lSessionObj instead
          // of the deployment collection.
          if (lSessionObj.sameID(lRoot.getObjectFromID(lRpid).getClassID()))
          {
            // Reset for each match so that each Session line names only its own property; the item
            // becomes "~", then the Rpid's string64 form, then "[X]".
            lColName = "";
            lColName += "~" + lTK.getString64FromID(lRpid);
            // The GUI name is wrapped in double quotes before it goes into the Name(...) clause.
            String lGUINAme = "\"" + lMObj.getProp("~J1nfa1WdhchD[GUI Name]") + "\"";
            lColName += "[X]";
            lRet.append("Session");
            lCounter += 1;
            lRet.append(lCounter);
            lRet.append("  = Item(" + lColName + "),From(NodeDS),Control(CheckBox),Name(" + lGUINAme
                + "),Param(Cookie,DataSource=~j5wvAWEHF12G[Assessment Nodes DataSource])\n");
          }
        }
      }
    }

    return lRet.toString();
  }

}
