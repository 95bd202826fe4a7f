/*
 * Builds a "[Template]" text for the current object's assessment nodes data source. It writes one
 * EditMenu Context line for each property whose Rpid resolves to an object of the Assessment
 * Deployment Collection class. The properties are read from the type object of that data source
 * collection, and matching lines are numbered in iteration order.
 */
package com.pribenia.hopex.assessment.nodelist;

import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.MegaToolkit;

import java.util.Iterator;

/**
 * Template filler for auto evaluation
 * 
 */
public class DirectEvaluationTemplateFilter
{
  /**
   * Build the template
   * 
   * @param pSelfObj : Current object
   * @param pHopexContext : N/A
   * @param pParam :N/A
   * @return the template
   */
  public String InvokeOnObject(MegaObject pSelfObj, Object pHopexContext, Object pParam)
  {
    MegaRoot lRoot = pSelfObj.getRoot();
    MegaObject lDeploymentColl = lRoot.getObjectFromID("~Br)69p1mDHVJ[Assessment Deployment Collection]");
    MegaToolkit lTK = lRoot.currentEnvironment().toolkit();

    // Only emitted lines are counted, so skipped properties leave no gaps: matches at the first
    // and fourth property become Context1 and Context2.
    int lCounter = 0;

    StringBuffer lRet = new StringBuffer("[Template]\n");
    MegaCollection lDS = pSelfObj.getCollection("~j5wvAWEHF12G[Assessment Nodes DataSource]");
    MegaCollection lFields = lDS.getTypeObject().getCollection("~7fs9P58ig1fC[Properties]");
    Iterator<MegaObject> lIt = lFields.iterator();
    while (lIt.hasNext())
    {
      MegaObject lMObj = lIt.next();
      String lMetaclassStr = lTK.getString64FromID(lMObj.getProp("~P20000000c10[MetaClasse]"));
      // A property whose converted MetaClasse is not exactly this constant is skipped and produces
      // no line.
      if (lMetaclassStr.equals("000000000000"))
      {
        String lRpid = lMObj.getProp("~jKdcP5OomcfC[Rpid]");

        // The class compared here is that of the object the Rpid points to, not that of the
        // property itself.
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
    return lRet.toString();
  }
}
