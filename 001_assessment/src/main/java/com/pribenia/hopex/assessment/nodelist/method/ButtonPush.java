/*
 * Handles a button click on a property page by reading which button the current control reports as
 * pushed and running the matching action on the page object's template. Five buttons pass an
 * action name to CallMethods.InvokeOnObject, which appends "refresh" to the result buffer when
 * data changed. The Deploy Sessions button runs a scheduling wizard instead, first asking for
 * confirmation when any session of the campaign already holds assessment nodes.
 */
package com.pribenia.hopex.assessment.nodelist.method;

import com.pribenia.hopex.assessment.utilities.Utilities;
import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.util.MegaPropertyPageStandard;
import com.pribenia.modeling.api.util.MegaWizard;

import java.util.Iterator;

public class ButtonPush {

    /**
     * <p>
     * Description: <b>executes the push button.</b>
     * <p>
     * Parameters: <b>@param pageStandard , page standard onglet context. </b>
     * <p>
     * Parameters: <b>@param event , the affected event.</b>
     * <p>
     * Parameters: <b>@param sbfResult , return result.</b>
     */
    public void execute(MegaPropertyPageStandard pageStandard, final int event, final StringBuffer sbfResult) {
        final MegaRoot mroot = pageStandard.getRoot();
        // The pushed button comes from the current control's Component object, whose PushedButton
        // value is an ID; it is resolved to an object so that sameID can compare it below.
        final MegaObject moSelected =
            mroot.getObjectFromID(((MegaCOMObject) pageStandard.currentControl().invokeFunction("Component")).invokeFunction(
                "PushedButton"));

        // Every action works on the template of the page object, not on the page object itself.
        final MegaObject moBaseOnOb = (MegaObject) pageStandard.basedObj.invokeFunction("template");
        // 64826: button click event
        if (event == 64826) {
            if (moSelected.sameID("~7vs(6w)fFLr3[Duplicate]")) {
                new CallMethods().InvokeOnObject(moBaseOnOb, "duplicate", pageStandard, sbfResult);
            } else if (moSelected.sameID("~iws(w50gF5C4[Delete]")) {
                new CallMethods().InvokeOnObject(moBaseOnOb, "delete", pageStandard, sbfResult);
            } else if (moSelected.sameID("~84fFT64vFjUF[SetAssessor]")) {
                new CallMethods().InvokeOnObject(moBaseOnOb, "setassessor", pageStandard, sbfResult);
            } else if (moSelected.sameID("~WEIk2cx6GTyL[Validate Selected nodes]")) {
            	new CallMethods().InvokeOnObject(moBaseOnOb, "validate", pageStandard, sbfResult);
            } else if (moSelected.sameID("~QFIkccx6GrzL[UnValidate Selected nodes]")) {
            	new CallMethods().InvokeOnObject(moBaseOnOb, "unvalidate", pageStandard, sbfResult);        
            } else if (moSelected.sameID("~4CQ6z7pFHf1S[Deploy Sessions]")) {
				// 6 = IDYES
				int confirmation = 6;
				// Set when at least one session has one or more assessment nodes; the loop keeps
				// scanning after the first hit, which does not change the result.
				boolean exist = false;
				final MegaCollection mcAssessmentSession =
					moBaseOnOb.getCollection("~jLuo5KUnFz04[Assessment Campaign.Assessment Session]");
				for (final Iterator<?> itSession = mcAssessmentSession.iterator(); itSession.hasNext();) {
					MegaObject moAsessmentSession = (MegaObject) itSession.next();
					if(moAsessmentSession.getCollection("~CYdAa83EEjse[Assessment.Assessment Node]").size() > 0){
						exist = true;
					}
				}
					// With no such session, confirmation stays at 6 and the wizard runs without a
					// prompt; otherwise the message box result decides, and any answer other than
					// 6 skips the wizard.
					if (exist) {
						confirmation =
							((Integer) mroot.callFunction(
								"~U7afnoxbAPw0[MessageBox]",
								new Object[] {
									Utilities.getCodeTemplate(
										"~TZGTDgOMGve4[Are you sure you want to delete the Value Contexts]",
										mroot),
									"",
									new Integer(0x34)})).intValue();
					}
					if (confirmation == 6) {
						MegaWizard mw =
							new MegaWizard(moBaseOnOb, "~tTwtd2U8H19Q[Assessment Execution Scheduler.MetaWizard]");
						// The task to schedule is written into the wizard context before run() is
						// called.
						mw.context().property("~rUwtFcU8HHTS[Task to Schedule]", "3");
						mw.run();
					}
             }
        }
    }
}
