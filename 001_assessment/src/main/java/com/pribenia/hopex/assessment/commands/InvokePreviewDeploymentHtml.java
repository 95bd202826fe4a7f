/*
 * Wraps a MegaProgressControl built on the assessment's root in a
 * MegaProgressControlProgressReport, calls create() on it, then has AssessmentDeployer produce an
 * HTML preview of the assessment, with progress shown through that reporter.
 */
package com.pribenia.hopex.assessment.commands;

import com.pribenia.hopex.assessment.deployment.AssessmentDeployer;
import com.pribenia.hopex.assessment.utilities.MegaProgressControlProgressReport;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.util.MegaProgressControl;

public class InvokePreviewDeploymentHtml {
    public void CmdInvoke(MegaObject assessment, Integer iFormat) {
        MegaProgressControl oProgressControl = new MegaProgressControl(
                assessment.getRoot());

        MegaProgressControlProgressReport reporter = new MegaProgressControlProgressReport(
                oProgressControl);
        reporter.create();

        new AssessmentDeployer(assessment, reporter).preview("html");
    }

}
