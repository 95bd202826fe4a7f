/*
 * Reads and writes whether an object belongs to a session's scope selection, a text attribute
 * holding absolute identifiers separated by spaces. Both methods reload the object by its ID and
 * take the first object of its campaign collection. They then pick the session whose key is passed
 * in oIN_Args.
 */
package com.pribenia.hopex.assessment.nodelist.method;

import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;

public class SessionScopeComputer {
    /**
     * Appends "1" after "0" when the object is in the scope selection of the given session.
     */
    public void getAttributeValue(final MegaObject moIndic, final Object oIN_Args, final StringBuffer oOUT_args) {

        final MegaRoot mRoot = moIndic.getRoot();
        final MegaObject moIndicator = mRoot.getObjectFromID(moIndic.getID());
        MegaObject moAssessmentSession = null;
        String sScopeSelection = "";
        if (moIndicator.exists()) {
            final String sIndicatorID = moIndicator.getProp("~310000000D00[Absolute Identifier]");
            // session

            final MegaObject moValueContext =
                moIndicator.getCollection("~PwLQJ2u4HnzV[Value Context.Assessment Campaign]").get(1);
            // The output is empty when the object does not exist, "0" when it is not in scope, and
            // "01" when its identifier is among the scope IDs.
            oOUT_args.append("0");
            if (moValueContext.exists()) {

                final MegaCollection mcSession = moValueContext.getCollection("~jLuo5KUnFz04[Assessment Campaign.Assessment Session]");
                final MegaObject moSTobeScheduled = mcSession.get(oIN_Args);
                if (moSTobeScheduled.exists()) {
                    moAssessmentSession = moSTobeScheduled;
                    sScopeSelection =
                        moAssessmentSession.getProp("~7EQ6elnFHbyR[Assessment Scope Selection]");
                    final String[] scopes = sScopeSelection.split(" ");
                    // set values
                    for (final String sId : scopes) {
                        if (sId .equals(sIndicatorID)){
                        	oOUT_args.append("1");
                        	return;
                    	}
                    }
                }
            }
        }
    }

    /**
     * @param oOUT_args "1" to add the object to the session scope selection, anything else to remove it
     */
    public void setAttributeValue(final MegaObject moIndic, final Object oIN_Args, final StringBuffer oOUT_args) {

    	final MegaRoot mgRoot = moIndic.getRoot();
        final MegaObject moIndicator = mgRoot.getObjectFromID(moIndic.getID());
        
        MegaCollection mcSession = moIndicator.getCollection("~PwLQJ2u4HnzV[Value Context.Assessment Campaign]");
        String sScopSel = "";
        final MegaObject moValueContext = mcSession.get(1);
        
        if (moIndicator.exists()) {
            final String sIndicatorID = moIndicator.getProp("~310000000D00[Absolute Identifier]");
            if (moValueContext.exists()) {

                final MegaCollection mcSessions = moValueContext.getCollection("~jLuo5KUnFz04[Assessment Campaign.Assessment Session]");
                final MegaObject mcTBS = mcSessions.get(oIN_Args);
                if (mcTBS.exists()) {
                	String scopText = mcTBS.getProp("~7EQ6elnFHbyR[Assessment Scope Selection]");
                	final String[] scopes = scopText.split(" ");
                	
                	boolean modified = false;
                	
                	// The guard keeps an empty scope from producing a lone space, because
                	// splitting an empty string yields one empty item.
                	if (!scopText.equals("")) {
                		// The list is rebuilt: for scope "A B C" and identifier B, "0" gives "A C
                		// " and "1" keeps "A B C ". For identifier D, "1" gives "A B C D ".
                		for (final String sId : scopes) {
                			if(sId.equals(sIndicatorID)){
                				if( oOUT_args.toString().equals("1")) {
                					sScopSel += sId + " ";
                				}
                				modified = true;
                			}else{
                				sScopSel += sId + " ";
                			}
                				
                		}
                	}
                	// if not find the id in the process yet and oOUT_args -> add it, else nothing
                	if (!modified && oOUT_args.toString().equals("1"))
                		sScopSel += sIndicatorID + " ";
                	// The result keeps a trailing space and is written back even when nothing
                	// changed.
                	mcTBS.setProp("~7EQ6elnFHbyR[Assessment Scope Selection]",sScopSel);
                }
            }
        }
	}
}
