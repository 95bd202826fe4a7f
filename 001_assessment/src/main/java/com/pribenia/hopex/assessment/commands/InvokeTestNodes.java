/*
 * Wraps a MegaProgressControl built on the assessment's root in a
 * MegaProgressControlProgressReport and passes it, with the assessment, to a BulletinBuilder whose
 * testNodes method does the work and reports progress through it.
 */
package com.pribenia.hopex.assessment.commands;

import com.pribenia.hopex.assessment.deployment.BulletinBuilder;
import com.pribenia.hopex.assessment.utilities.MegaProgressControlProgressReport;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.util.MegaProgressControl;

public class InvokeTestNodes {
    public void CmdInvoke(MegaObject assessment, Integer iFormat) {
        MegaProgressControl oProgressControl = new MegaProgressControl(
                assessment.getRoot());

        MegaProgressControlProgressReport reporter = new MegaProgressControlProgressReport(
                oProgressControl);

        BulletinBuilder controller = new BulletinBuilder(assessment, reporter);
        controller.testNodes();

    }
}
