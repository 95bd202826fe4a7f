/*
 * Checks every deployment collection of the given object and shows all findings in one message
 * box. For each collection, typeColl turns three flag properties into a type. Collections whose
 * typeCollection is "L" have their listed objects checked against the metaclass that type expects.
 * Any other collection instead has its populating query's metaclass and parameters checked. Both
 * paths empty the object collections that path does not use, and report each removal as a message.
 * Messages for one collection build up in errCollection and are added under a header to dgm_error,
 * which is displayed at the end.
 */
package com.pribenia.hopex.assessment;

import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.util.MegaWizard;

import java.util.Iterator;

public class ButtonCheck
{
/**
 * typeColl reads these three flag properties through isEmpty, so a value of "" or "0" counts as
 * unset.
 */
public static final String MA_IsValuedObject    ="~qz4C))m(DD5J[X]";
public static final String MA_IsAssessor    ="~GVq2fZU(DDCf[X]";
public static final String MA_IsValueContext    ="~Jq)6r73mDbtJ[X]";
/**
 * values uses this as the collection of system objects attached to a parameter value.
 */
public static final String MAE_GenericObjectSystem   ="~o3VvwPayDDzI[Assessment Deployment Query Parameter Value.Generic Object System]"; //Generic Object System
public static final String MA_ShortName              ="~Z20000000D60[ShortName]";

/**
 * Besides reporting, this method removes objects from the deployment collections through
 * RemoveAllObjects, so running it changes the repository.
 */
public void InvokeOnObject(MegaObject thisObject)
{
    // dgm_error holds the report for all collections, while errCollection holds the messages of
    // the current collection only.
    String dgm_error = "";
    String errCollection = "";
    MegaRoot oRoot  = thisObject.getRoot();
    // The context and assessable metaclasses are compared only in the query path; Person and
    // Person Assignment are compared in both assessor branches.
    MegaObject MetaClassContext=oRoot.getObjectFromID("~dbwhtx4iD1OJ[Assessment Context]");
    MegaObject MetaClassValued=oRoot.getObjectFromID("~adwh93nhDHtG[Assessable Object]");
    MegaObject MetaClassPerson=oRoot.getObjectFromID("~T20000000s10[Person]");
    MegaObject MetaClassAssessor=oRoot.getObjectFromID("~030000000240[Person Assignment]");


    MegaCollection deploymentsCol=thisObject.getCollection("~Br)68s1mDDZJ[Assessment Deployment Collection]");
    for(Iterator itDeployments=deploymentsCol.iterator();itDeployments.hasNext();)
    {
        MegaObject currentDepCol=(MegaObject)itDeployments.next();
        // Reset for each collection so that a collection without errors gets no header when the
        // header is built at the end of this loop.
        errCollection = "";

        // The type is computed before the branch because the list path and the query path both
        // switch on it.
        String typeColl=typeColl(currentDepCol);
        MegaCollection collGenObj=currentDepCol.getCollection("~aEVeOrwxD9PF[Generic Object]");
        MegaCollection collGenObjSystem=currentDepCol.getCollection("~wr09)sJEF9w8[Generic Object System]");

        // Only the value "L" selects the list checks; any other value, including an empty one,
        // goes to the query checks.
        if(currentDepCol.getProp("~nesu00CFFPsC[typeCollection]").equals("L"))
        {
            if(typeColl.equals("valuedobject"))
            {
                // The removal message counts as an error text, so clearing a non-empty system
                // collection alone is enough to give this collection a header.
                errCollection +=RemoveAllObjects(collGenObjSystem, "System objects removed from the collection");
                for(Iterator it=collGenObj.iterator();it.hasNext();)
                {
                    MegaObject curObj=(MegaObject)it.next();
                    if(!isSubClassOf(curObj, "~adwh93nhDHtG[Assessable Object]"))
                        errCollection += "the "+curObj.getClassObject().getProp(MA_ShortName)+" "+curObj.getProp(MA_ShortName)+" is not "+" correspondant to a valued object"+'\n';
                }


            }
            else if(typeColl.equals("context"))
            {
                errCollection +=RemoveAllObjects(collGenObjSystem, "System objects removed from the collection");
                for(Iterator it=collGenObj.iterator();it.hasNext();)
                {
                    MegaObject curObj=(MegaObject)it.next();
                    if(!isSubClassOf(curObj, "~dbwhtx4iD1OJ[Assessment Context]"))
                        errCollection += "the "+curObj.getClassObject().getProp(MA_ShortName)+" "+curObj.getProp(MA_ShortName)+" is not correspondant to a context object  "+'\n';
                }
            }
            else if(typeColl.equals("context_valuedobject"))
            {
                errCollection +=RemoveAllObjects(collGenObjSystem, "System objects removed from the collection");
                for(Iterator it=collGenObj.iterator();it.hasNext();)
                {
                    MegaObject curObj=(MegaObject)it.next();
                    // Both subclass tests must hold, so an object that is only a context or only
                    // assessable is reported.
                    if(!(isSubClassOf(curObj, "~dbwhtx4iD1OJ[Assessment Context]") && isSubClassOf(curObj, "~adwh93nhDHtG[Assessable Object]")))
                        errCollection += "the "+curObj.getClassObject().getProp(MA_ShortName)+" "+curObj.getProp(MA_ShortName)+" is not "+" correspondant to a context and "+" valued object "+'\n';
                }
            }
            else if(typeColl.equals("all"))
            {
                // For "all" nothing is removed or checked, and only this one message is added; a
                // "none" collection matches no branch and adds nothing.
                errCollection += currentDepCol.getProp(MA_ShortName)+" cannot be context(or valued) and " +" assesor in " +" the same time "+'\n';
            }
            else if(typeColl.equals("assessor"))
            {
                // Assessor lists keep only system objects, so every generic object is removed
                // before the system objects are checked.
                errCollection += RemoveAllObjects(collGenObj, "Objects removed from the collection");
                for(Iterator it=collGenObjSystem.iterator();it.hasNext();)
                {
                    MegaObject curObj =(MegaObject)it.next();
                    // Unlike the other branches, there is no IsSubClassOf call here. The metaclass
                    // is compared with Person and Person Assignment by id.
                    if(!curObj.getClassObject().sameID(MetaClassPerson.getID()) && !curObj.getClassObject().sameID(MetaClassAssessor.getID()))
                        errCollection += "the "+curObj.getClassObject().getProp(MA_ShortName)+' '+curObj.getProp(MA_ShortName)+" is not correspondant to an assessor"+'\n';
                }

            }

        }
        else
        {
            /*Check for query*/
            MegaCollection depPopQuery=currentDepCol.getCollection("~UEVeeBwxDX0F[Assessment Deployment Populating Query]");
            MegaObject query = depPopQuery.get(1).getCollection("~uCVefAwxD9(E[Query]").get(1);

            if(query.exists())
            {
                // isSubClassOf2 calls IsSubClassOf on the metaclass object itself, whereas
                // isSubClassOf goes through an object's type.
                MegaObject queryMetaClass = query.getCollection("~5IXaHCfyhqH0[MetaClass]").get(1);
                MegaCollection collParams=depPopQuery.get(1).getCollection("~VEVeSExxD9aF[Assessment Deployment Query Parameter]");

                if(typeColl.equals("valuedobject"))
                {
                    if(!isSubClassOf2(queryMetaClass, MetaClassValued.getID()))
                        errCollection += "query not  compatible to the collection"+'\n';
                }
                else if(typeColl.equals("context"))
                {
                    if(!isSubClassOf2(queryMetaClass, MetaClassContext.getID()))
                        errCollection += "query not  compatible to the collection"+'\n';
                }
                else if(typeColl.equals("context_valuedobject"))
                {
                    if(!(isSubClassOf2(queryMetaClass, MetaClassValued.getID()) && isSubClassOf2(queryMetaClass, MetaClassContext.getID())))
                        errCollection += "query not compatible to the collection"+'\n';
                }
                else if(typeColl.equals("assessor"))
                {
                    if(!queryMetaClass.sameID(MetaClassPerson.getID()) && !queryMetaClass.sameID(MetaClassAssessor.getID()))
                        errCollection += "query not compatible to the collection"+'\n';
                }
                else if(typeColl.equals("all"))
                {
                    errCollection += currentDepCol.getProp("name")+" cannot be context(or valued object) && assessor in " +" the same time "+'\n';
                }
                for(Iterator itParams=collParams.iterator();itParams.hasNext();)
                {
                    MegaObject differentParam=(MegaObject)itParams.next();
                    // A count above one means more than one value source is set; for example, a
                    // referred collection plus a literal value gives 2 and adds the message.
                    if(values(differentParam)>1)
                        errCollection += "the parameter "+differentParam.getProp(MA_ShortName)+" must have only one value or a refering collection"+'\n';
                }
            }
            // These removals run even when no query exists, so a collection that is not a list
            // keeps no static objects after the check.
            errCollection += RemoveAllObjects(collGenObj, "Generic Objects removed from the collection");
            errCollection += RemoveAllObjects(collGenObjSystem, "System objects removed from the collection");

       }
            // The header is added only for collections that produced at least one message.
            if(!errCollection.equals(""))
            {
              dgm_error = dgm_error + "------------Assessment Collection Deployment Name: "+currentDepCol.getProp(MA_ShortName)+" :"+'\n'+errCollection;
            }
        }
    if(dgm_error.equals("")) dgm_error="there is no error ";
    // The text and caption properties are set on the wizard context before run displays the box.
    MegaObject MetaMessageBox=oRoot.getObjectFromID("~(4afCUwbAD40[MessageBoxWizard]");
    MegaWizard messageBox=new MegaWizard(MetaMessageBox);
     messageBox.context().property("~t4aftYwbAzG0[MessageBoxWizard.Text]", dgm_error);
     messageBox.context().property("~d5afJWxbA9j0[MessageBoxWizard.Caption]", "Error Assessment");
     messageBox.run();

}

/*
*
* Determine the type of collection from its context, valued object and assessor properties
*return value:
* none, assessor, valuedobject, context, context_valuedobject or all
*
*/

private String typeColl(MegaObject current)
    {
    // Example: context "1", valued "0", assessor "1" is not "none"; assessor is set and context is
    // not empty, so the middle block is skipped and "all" is returned. The middle block is entered
    // only when assessor is unset or both other flags are unset, so "context_valuedobject" is
    // returned only when context and valued are set and assessor is not.
    if( ((isEmpty(current, MA_IsValueContext)) && (isEmpty(current, MA_IsValuedObject)))&& (isEmpty(current, MA_IsAssessor))) return "none";
    else if((isEmpty(current, MA_IsAssessor))||( (isEmpty(current, MA_IsValueContext))&&(isEmpty(current, MA_IsValuedObject))) )
    {
    if((isEmpty(current, MA_IsValueContext))&&(isEmpty(current, MA_IsValuedObject)) && (!isEmpty(current, MA_IsAssessor))) return "assessor";
    else if((isEmpty(current, MA_IsValueContext))&& (!isEmpty(current, MA_IsValuedObject)) && (isEmpty(current, MA_IsAssessor))) return "valuedobject";
    else if( (!isEmpty(current, MA_IsValueContext))&&(isEmpty(current, MA_IsValuedObject)) && (isEmpty(current, MA_IsAssessor))) return "context";
    else return "context_valuedobject";
    }
    else return "all";
    }


private boolean isEmpty(MegaObject current,String prop)
    {
    // Any value other than "" or "0", such as "1", counts as set.
    return (current.getProp(prop).equals("") || current.getProp(prop).equals("0"));
    }


/*
*
*-Function return the numbers of values
*/
private int values(MegaObject param)
    {

    // The count runs from 0 to 4: one for a referred collection, plus, from the first parameter
    // value only, one each for generic objects, system objects and a non-empty literal value.
    int val=0;
    MegaCollection colReferredCol=param.getCollection("~UgSHfHHmD5yG[Referred Collection]");
    if(colReferredCol.size()>0) val++;
    MegaCollection colValue=param.getCollection("~BOjME1PmDTAI[Assessment Deployment Query Parameter Value]");
    if(colValue.size()>0)
    {
        MegaObject paramValue =colValue.get(1);
        MegaCollection collGenericObj=paramValue.getCollection("~pRjMK4PmDXCI[Generic Object]");
        if(collGenericObj.size()>0) val++;
        MegaCollection collGenericObjSystem=paramValue.getCollection(MAE_GenericObjectSystem);
        if(collGenericObjSystem.size()>0) val++;
        if(!paramValue.getProp("~B1VvzXayDP2J[Query Parameter Value]").equals("")) val++;
    }
    return val;

    }
/*
* -Suppress all objects from the collection
*/
private String RemoveAllObjects(MegaCollection collObj, String message)
    {
    String result = "";
    if(collObj.size()>0)
    {
    while(collObj.size()>0)
    {
    // The first item is removed on each pass; the loop ends only once each removal shrinks the
    // collection.
    collObj.get(1).remove();
    }
    // The message is returned only when something was removed, so an empty collection adds "" to
    // the report.
    result = message + '\n';
    }
    return result;

    }

/**
*return boolean according to the type of the object
*
*/
private Boolean isSubClassOf(MegaObject megaObject, Object ID)
    {
    // IsSubClassOf is invoked on the object's type object, and its result is cast to Boolean.
    return (Boolean)megaObject.getType(null).getTypeObject().invokeFunction("IsSubClassOf", new Object[]{ID});
    }

    private Boolean isSubClassOf2(MegaObject megaObject, Object ID)
    {
    return (Boolean)megaObject.invokeFunction("IsSubClassOf", new Object[]{ID});
    }


}
