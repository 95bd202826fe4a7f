package com.pribenia.hopex.assessment;

import com.pribenia.hopex.assessment.deployment.AssessmentDeployer;
import com.pribenia.hopex.assessment.utilities.MegaProgressControlProgressReport;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.util.MegaProgressControl;

/**
 * Same setup as ButtonExecute, but it only previews the deployment element, in "excel" format,
 * instead of executing it.
 */
public class ButtonPreview
{
    public void InvokeOnObject(MegaObject currentDeployElem)
    {
        //	Create Progress Control
        MegaProgressControl oProgressControl = new MegaProgressControl (currentDeployElem.getRoot());
        //It is necessary to use the MegaProgressControlProgressReport because the
        //AssessmentDeployer use a report interface
        MegaProgressControlProgressReport report=new MegaProgressControlProgressReport(oProgressControl);
        //Show progress control windows
        report.create();

        //Create an assessmentdeployer with the report
        AssessmentDeployer deploy=new AssessmentDeployer(currentDeployElem,report);
        //Make a preview of the deployment element
        deploy.preview("excel");
    }
}
