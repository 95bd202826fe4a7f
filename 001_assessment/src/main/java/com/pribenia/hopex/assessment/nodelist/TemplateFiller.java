/*
 * Builds the page template for an object's assessment nodes as a single "[Template]" text. It
 * starts with a fixed-size Status combobox line, then adds one numbered Context line for each data
 * source property whose Rpid resolves to an object of the Assessment Deployment Collection class.
 * It ends with fixed lines for assessed object, assessor, assessor e-mail and workflow status, and
 * the output order always follows this sequence.
 */
package com.pribenia.hopex.assessment.nodelist;

import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.MegaToolkit;

import java.util.Iterator;

public class TemplateFiller
{
  /**
   * Build the page template for the assessment nodes
   * 
   * @param pSelfObj: The current object
   * @param pHopexContext : N/A
   * @param pParam: N/A
   * @return template
   */
  public String InvokeOnObject(MegaObject pSelfObj, Object pHopexContext, Object pParam)
  {
    MegaRoot lRoot = pSelfObj.getRoot();
    MegaObject lDeploymentColl = lRoot.getObjectFromID("~Br)69p1mDHVJ[Assessment Deployment Collection]");
    MegaObject lSessionColl = lRoot.getObjectFromID("~NMuo2vTnFLW3[Campagne d'evaluation]");
    MegaToolkit lTK = lRoot.currentEnvironment().toolkit();
    lSessionColl.sameID(pSelfObj.getClassID());
    // Only emitted Context lines are counted, so the first match is Context1 however many
    // properties were skipped before it.
    int lCounter = 0;
    //The Status line below sets a fixed size for the Status combobox
    StringBuffer lRet = new StringBuffer("[Template]\n");
    lRet.append("Satus=Item(~FOfrt0UxFLq2[Assessment Value Context Status]),From(NodeDS),Control(ComboBox),Size(130)\n");
    MegaCollection lDS = pSelfObj.getCollection("~j5wvAWEHF12G[Assessment Nodes DataSource]");
    // The field list comes from the data source collection's type object, not from the nodes the
    // collection holds.
    MegaCollection lFields = lDS.getTypeObject().getCollection("~7fs9P58ig1fC[Properties]");
    Iterator<MegaObject> lIt = lFields.iterator();
    while (lIt.hasNext())
    {
      MegaObject lMObj  = lIt.next();
      String lMetaclassStr = lTK.getString64FromID(lMObj.getProp("~P20000000c10[MetaClasse]"));
      // Only properties whose converted MetaClasse equals this constant can yield a Context line.
      if (lMetaclassStr.equals("000000000000"))
      {
        String lRpid = lMObj.getProp("~jKdcP5OomcfC[Rpid]");
        
        if (lDeploymentColl.sameID(lRoot.getObjectFromID(lRpid).getClassID()))
        {
          lRet.append("Context");
          lCounter += 1;
          lRet.append(lCounter);
          lRet.append("  = Item(~");
          // The Rpid is written back in its string64 form after "~", with the property's GUI name
          // between the brackets that follow.
          lRet.append(lTK.getString64FromID(lRpid));
          lRet.append("[");
          lRet.append(lMObj.getProp("~J1nfa1WdhchD[GUI Name]"));
          lRet.append("]),From(NodeDS),Control(EditMenu),Param(Cookie,DataSource=~j5wvAWEHF12G[Assessment Nodes DataSource])\n");
        }
      }
    }
    
    // Appended after the loop whatever matched, so a data source with no matching property still
    // yields the Status line and these four lines.
    lRet.append("ValuedObj   = Item(~(GsYd9vKEziv[Assessed Object]),From(NodeDS),Control(EditMenu) \n");
    lRet.append("Assessor    = Item(~0LpkGnxHFLNE[Assessor]),From(NodeDS),Control(EditMenu),Name(~FQnAus2uFv23[Respondent]),Title(Up),Param(Cookie,DataSource=~j5wvAWEHF12G[Assessment Nodes DataSource])\n");
    lRet.append("AssessorMail= Item(~FwowKyUTKzv2[Assessor E-mail]),From(NodeDS),Control(Static),Name(~Sy64inney0Y5[E-mail]),Title(Up),Param(Cookie,DataSource=~j5wvAWEHF12G[Assessment Nodes DataSource])\n");
    lRet.append("WFS         = Attribute(~w9KvON(3FHDP[Current Workflow Status]),From(NodeDS)\n");
	
    return lRet.toString();
  }
}
