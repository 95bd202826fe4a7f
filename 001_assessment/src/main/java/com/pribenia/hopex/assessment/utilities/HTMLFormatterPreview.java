/*
 * Produces an HTML preview on demand. It looks up a button object by its ID and acts only when
 * that object's comment matches a fixed value. It then opens a progress display and has an
 * AssessmentDeployer build the HTML, which it appends to the caller's buffer. Clearing the comment
 * afterwards makes repeated calls do nothing until the comment is set again.
 */
package com.pribenia.hopex.assessment.utilities;

import com.pribenia.hopex.assessment.deployment.AssessmentDeployer;
import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.util.MegaProgressControl;

public class HTMLFormatterPreview {
	public MegaRoot				root;

	public void Generate(MegaObject previewObject, MegaCOMObject oRepository, String szConfigIni,
			StringBuffer sOutPath) {
		String szPreviewButton = "~67GY47t8GroP[PreviewButton]";
		root = previewObject.getRoot();
		MegaObject oPreviewButton = root.getObjectFromID(szPreviewButton);
		// The preview only runs when the button's comment holds the trigger marker
		if (oPreviewButton.getProp("comment").equals("AAAAAAAAAAAAAAAAAAAAAAAAAAAA")) {
			MegaProgressControl	oProgressControl = new MegaProgressControl(previewObject.getRoot());
			MegaProgressControlProgressReport oProgress = new MegaProgressControlProgressReport(oProgressControl);
			oProgress.create();
			AssessmentDeployer deployer = new AssessmentDeployer(previewObject, oProgress);			
			
			String html = deployer.previewHtmlFormatter();
			// The HTML is returned only through sOutPath, since the method itself returns nothing.
			sOutPath.append(html);
			MegaCOMObject	oHTMLMacro = (MegaCOMObject) root.currentEnvironment().getMacro("~gu3rWUjw4D70[Html Complete Analysis]");
			MegaCOMObject	oPluginMacro = (MegaCOMObject) root.currentEnvironment().getMacro("~9MuFp4qmBD40[Analysis Plugin]");
	    	oHTMLMacro.release();
	    	oPluginMacro.release();
			oPreviewButton.setProp("comment", "");
		}
	}


}
