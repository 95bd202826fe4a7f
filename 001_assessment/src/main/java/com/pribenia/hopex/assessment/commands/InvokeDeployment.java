package com.pribenia.hopex.assessment.commands;

import com.pribenia.hopex.assessment.deployment.AssessmentDeployer;
import com.pribenia.hopex.assessment.deployment.DeployCampaignSessions;
import com.pribenia.hopex.assessment.utilities.MegaProgressControlProgressReport;
import com.pribenia.hopex.assessment.utilities.Statics;
import com.pribenia.hopex.assessment.utilities.Utilities;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.util.MegaProgressControl;
import com.pribenia.modeling.api.util.MegaWizard;

/**
 * Command to deploy the assessment (the value contexts are created at that time, etc.)
 * 
 * This command does this:
 * - Ask user if he wants to delete existing value contexts (if any)
 * - Deploy the assessment (executing the deployer)
 */
public class InvokeDeployment {
	
	
	/**
	 * Counts what would be replaced and asks before deleting. It then starts the scheduler wizard
	 * with a task code chosen from the context type.
	 */
	public void CmdInvoke(MegaObject contextObject, Integer iPosition) {
		int iNbValueContexts = 0;
		MegaObject megaObjectSession = contextObject.getType(Statics.MC_Session);
		MegaObject megaObjectCampaign = contextObject.getType(Statics.MC_CAMPAIGN);
		// A session counts its assessment nodes and a campaign its value contexts. Any other type
		// counts 0 and the user is never asked.
		if (megaObjectSession.exists()) {
			MegaCollection megaCollectionValueContexts = contextObject
					.getCollection("~CYdAa83EEjse[Assessment.Assessment Node]");
			iNbValueContexts = megaCollectionValueContexts.size();
			// Each collection is released as soon as its size is read.
			megaCollectionValueContexts.release();
		}
		else if (megaObjectCampaign.exists()) {
			MegaCollection megaCollectionValueContexts = contextObject
					.getCollection("~QwLQJ2u4HrzV[Assessment Campaign.Value Context]");
			iNbValueContexts = megaCollectionValueContexts.size();
			megaCollectionValueContexts.release();
		}
		megaObjectCampaign.release();
		MegaRoot root = contextObject.getRoot();
		
		boolean bOverWrite = true;
		if (iNbValueContexts > 0) { 
			// we have value contexts => we need to ask user if we want to delete
			Object[] params = { Utilities.getCodeTemplate(
					"~TZGTDgOMGve4[Are you sure you want to delete the Value Contexts]", root), "", 52 };
			if ((Integer) root.callFunction("~U7afnoxbAPw0[MessageBox]", params) != 6) {
				bOverWrite = false;
			}
		}
		
		if (bOverWrite) {
			// We have to check if the user wants to create a deployment or an aggregation
			MegaWizard atkwPickerTaskToSchedule = new MegaWizard(contextObject,
					"~tTwtd2U8H19Q[Assessment Execution Scheduler.MetaWizard]");
			
			if (megaObjectSession.exists()) {
				MegaCollection mgcolCollection = contextObject.getCollection("~iLuo5KUnFv04[Assessment Session.Assessment Campaign]");
				// Only the first linked campaign is considered; if it does not exist, the session
				// is deployed standalone with task 1.
				MegaObject mgobjCampaign = mgcolCollection.get(1);
				mgcolCollection.release();
				if (mgobjCampaign.exists()) {
					// We are in a session, related to a campaign
					MegaCollection mgcolCollectionVC = mgobjCampaign.getCollection("~QwLQJ2u4HrzV[Assessment Campaign.Value Context]");
					// A campaign with no value contexts sets no task code before the wizard runs.
					if (mgcolCollectionVC.size() > 0) {
						// Aggregation
						atkwPickerTaskToSchedule.context().property("~rUwtFcU8HHTS[Task to Schedule]", "3");
					}
					mgcolCollectionVC.release();
				}
				else {
					// We have a Session, not related to a campaign => deployment
					atkwPickerTaskToSchedule.context().property("~rUwtFcU8HHTS[Task to Schedule]", "1");
				}
			}
			else {
				// We use the deployment without session (Deploy on the assessment used in the mega tree)
				atkwPickerTaskToSchedule.context().property("~rUwtFcU8HHTS[Task to Schedule]", "1");
			}
			megaObjectSession.release();
			
			atkwPickerTaskToSchedule.run();
			String sTaskToExcute = (String) atkwPickerTaskToSchedule.context().property("~0j5uGZVcHvJ5[Assessment - Error Message]");
			// Empty text or "Canceled" is not shown; any other text is an error for the user.
			if (!sTaskToExcute.equals("") && !sTaskToExcute.equals("Canceled")) {
				root.callMethod("MessageBox", sTaskToExcute);
			}
		}
		root.release();
	}
	
	/**
	 * Deploy only the assessment from a wizard...
	 */
	public void executeDeployment(MegaObject mgobjContext, Integer iPosition, StringBuffer sbError, boolean bIgnoreError,
			boolean bAskUserOption) {
		String sReturn = deploy(mgobjContext);
		sbError.append(sReturn);
	}
	
	/**
	 * Returns the deployer's text unchanged; empty means success.
	 */
	public String deploy(MegaObject mgobjContext) {
		String sReturn = "";
		MegaRoot root = mgobjContext.getRoot();
		MegaProgressControl pControl = new MegaProgressControl(root);
		root.release();
		MegaProgressControlProgressReport pReport = new MegaProgressControlProgressReport(pControl);
		pReport.create();
		
		// Same status protocol as questionnaire building: ST during the run, then FN on empty, NS
		// on "Canceled", FL on any other text.
		mgobjContext.setProp("~9SwtdMU8HTXR[X]", "ST");
		sReturn = new AssessmentDeployer(mgobjContext, pReport).execute();
		if (sReturn.equals("")) {
			mgobjContext.setProp("~9SwtdMU8HTXR[X]", "FN");
		}
		else if (sReturn.equals("Canceled")) {
			mgobjContext.setProp("~9SwtdMU8HTXR[X]", "NS");
		}
		else {
			mgobjContext.setProp("~9SwtdMU8HTXR[X]", "FL");
		}
		return sReturn;
	}
	
	public void deploySessions(MegaObject mgobjContext, Integer iPosition, StringBuffer sbError, boolean bIgnoreError,
			boolean bAskUserOption) {
		String sReturn = deployCampaignSessions(mgobjContext);
		sbError.append(sReturn);
	}
	
	public String deployCampaignSessions(MegaObject Context) {
		String sReturn = "";
		MegaProgressControl pControl = new MegaProgressControl(Context.getRoot());
		MegaProgressControlProgressReport pReport = new MegaProgressControlProgressReport(pControl);
		pReport.create();
		DeployCampaignSessions deployer = new DeployCampaignSessions();
		sReturn = deployer.deploySessions(Context, pReport);
		return sReturn;
	}
	
	public void CmdCheck(MegaObject mgobjContext, Integer iPosition, Integer[] ioFlag) {
		// Campaigns need at least one template and ignore the status. Other contexts are hidden
		// only while the status is ST.
		if (mgobjContext.getType(Statics.MC_CAMPAIGN).exists()) {
			if (mgobjContext.getCollection("~UNuofFUnFzv3[Assessment Campaign.Assessment Template]").size() == 0) {
				// No Assessment Templates so it cannot be deployed
				ioFlag[0] = 1024;
			}
		}
		else if (mgobjContext.getProp("~9SwtdMU8HTXR[X]").equals("ST")) {
			// Deployment already started
			ioFlag[0] = 1024;
		}
	}
	
}
