package com.pribenia.hopex.assessment;

import com.pribenia.hopex.assessment.deployment.AssessmentDeployer;
import com.pribenia.hopex.assessment.utilities.MegaProgressControlProgressReport;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.util.MegaProgressControl;

/**
 * Runs a deployment group. The progress window is created before the deployer, so the deployer can
 * report into it from the start.
 */
public class ButtonExecute
{
    public void InvokeOnObject(MegaObject currentDeployGroup)
    {
        //	Create Progress Control
        MegaProgressControl oProgressControl = new MegaProgressControl (currentDeployGroup.getRoot());
        //It is necessary to use the MegaProgressControlProgressReport because the
        //AssessmentDeployer use a report interface
        MegaProgressControlProgressReport report=new MegaProgressControlProgressReport(oProgressControl);
        //Show progress control windows
        report.create();
        //Create AssessmentDeployer
        AssessmentDeployer deploy=new AssessmentDeployer(currentDeployGroup,report);
        //Call execute method to execute the deployment group
        deploy.execute();
    }
}
