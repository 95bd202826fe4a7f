/*
 * Rebuilds the assessment nodes of a campaign, or of one of its sessions, from the value contexts
 * each session lists in its scope selection. deploySessions first gathers the existing nodes of
 * the chosen sessions and deletes them. It then walks the same sessions again and, for each listed
 * context marked "V", calls the "Duplicate" function of an environment macro with that context and
 * the session's nodes, all inside one batch update. The fields oControl, root and gauge are set by
 * deploySessions and read by the private helpers, so those helpers only work during that call. At
 * the end a status code is written on the campaign.
 */
package com.pribenia.hopex.assessment.deployment;

import com.pribenia.hopex.assessment.exceptions.BadAssessmentException;
import com.pribenia.hopex.assessment.utilities.IProgressReport;
import com.pribenia.hopex.assessment.utilities.Statics;
import com.pribenia.hopex.assessment.utilities.Utilities;
import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaCurrentEnvironment;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;

import java.util.Iterator;

public class DeployCampaignSessions {

	private static final String MACRO_DUPLICATE_MEASURE_CONTEXTS = "~f9lOoGMiIvWR[Duplicate Measure Contexts]";

	/** The control progress report. */
	private IProgressReport oControl;
		
	/** The gauge. */
	private int gauge = 1;
		
	private MegaRoot root;
	
	//Template
	private static String CT_DuplicateNodes;	
	
	public String deploySessions(MegaObject object, IProgressReport control) {
		String errorMsg = "";
		MegaObject oCampaign = null;
		MegaObject oSession = null;
		MegaObject megaCampaignNode = null;
		MegaCollection colNodeAssessments = null;
		MegaCollection colVC = null;
		int nbtotal = 0;
		int nbdone = 1;
		oControl = control;
		root = object.getRoot();
			
		try {
			// Empty selection that collects the nodes of every chosen session, so that they are
			// all deleted in one pass.
			colNodeAssessments = root.getSelection("", new Object[0]);
			megaCampaignNode = object.getType(Statics.MC_CAMPAIGN);
			// A campaign is processed whole; a session resolves its campaign and limits the work
			// to itself through oSession; any other object leaves oCampaign null, and the method
			// returns an empty string.
			if (megaCampaignNode.exists()) {
				oCampaign = object;
			}
			else {
				MegaObject megaSessionNode = object.getType(Statics.MC_Session);
				if (megaSessionNode.exists()) {
					oCampaign = Utilities.getFirstElement(object, "~iLuo5KUnFv04[Assessment Session.Assessment Campaign]");
					oSession = object;
				}
				megaSessionNode.release();
			}
			megaCampaignNode.release();
			
			if (!Utilities.exists(oCampaign)) return errorMsg;
			
			MegaCollection colSessions = oCampaign.getCollection("~jLuo5KUnFz04[Assessment Campaign.Assessment Session]", new Object[0]);
			Iterator sessIter = colSessions.iterator();
			MegaObject oneSession;
			while (sessIter.hasNext()) {
				oneSession = (MegaObject)sessIter.next();
				if (oSession == null || oneSession.sameID(oSession.getID())) {
					MegaCollection colNodes = oneSession.getCollection("~CYdAa83EEjse[Assessment.Assessment Node]", new Object[0]);
					String sVC_Selection = oneSession.getProp("~7EQ6elnFHbyR[Assessment Scope Selection]");
					colNodeAssessments.insert(colNodes);
					colNodes.release();
					if (!sVC_Selection.equals("")) {
						// The selection holds value context ids separated by spaces, and their
						// count over all chosen sessions is the progress range; e.g. "a b" and "c"
						// give 3.
						String[] sVC_List = sVC_Selection.split(" ");
						nbtotal = nbtotal + sVC_List.length;		
					}
				} 
				oneSession.release();
			}
			// Deletion runs before any duplication; deleteNodes sets its own progress range, which
			// initProgressReport below replaces.
			if ((colNodeAssessments.size() > 0)) deleteNodes(colNodeAssessments);
			colNodeAssessments.release();
			
			colVC = oCampaign.getCollection("~QwLQJ2u4HrzV[Assessment Campaign.Value Context]", new Object[0]);
			CT_DuplicateNodes = Utilities.getCodeTemplate("~1agWgEBGHvi6[Duplicate Value Contexts for Session]", root);
			initProgressReport("", nbtotal);
			
			MegaCurrentEnvironment environnement = root.currentEnvironment();
			MegaCOMObject oDuplicateMacro = (MegaCOMObject)environnement.getMacro(MACRO_DUPLICATE_MEASURE_CONTEXTS);
			if (oDuplicateMacro == null) return "";		
			
			// The finally block leaves the batch update and releases the environment and
			// collections even when a cancel is thrown.
			environnement.enterBatchUpdate();
			try {
			sessIter = colSessions.iterator();
			while (sessIter.hasNext()) {
				oneSession = (MegaObject)sessIter.next();
				if ((oSession == null || oneSession.sameID(oSession.getID()))) {				
					if (oControl.isAborted()) {
						throw new BadAssessmentException("Canceled");
					}
					MegaCollection colSessNodes = oneSession.getCollection("~CYdAa83EEjse[Assessment.Assessment Node]", new Object[0]);
					String sVC_Selection = oneSession.getProp("~7EQ6elnFHbyR[Assessment Scope Selection]");
					if (!(sVC_Selection.equals(""))) {
						String[] sVC_List = sVC_Selection.split(" ");	
						int nScope = 1;
						for (String idVC : sVC_List) {
							if (oControl.isAborted()) {
								throw new BadAssessmentException("Canceled");
							}
							setProgressReport(CT_DuplicateNodes + " " + oneSession.getProp("~Z20000000D60[ShortName]") + " (" + (nbdone++) + "/" + nbtotal + ") ...");
							MegaObject oVC = colVC.get("~" + idVC);
							if (oVC.exists() && oVC.exists()) {
								if (oVC.getProp("~FOfrt0UxFLq2[X]").equals("V")) {
									// nScope counts only the duplicated contexts of one session:
									// for ids a, b, c where b's property is not "V", a gets Order
									// 1 and c gets Order 2.
									MegaObject oDuplicateMap = (MegaObject)oDuplicateMacro.invokeFunction("Duplicate", new Object[] {oVC, colSessNodes});
									oDuplicateMap.setProp("~410000000H00[Order]", nScope++, "Internal");
									oDuplicateMap.release();
								}
							}
							oVC.release();								
						}
					}
					colSessNodes.release();
					oneSession.release();
				}
			}			
			} finally {
				environnement.leaveBatchUpdate();
				environnement.release();
			
				colVC.release();
				colSessions.release();
			}
			root.release();
			
			if (errorMsg.toString().equals("")) {
				oCampaign.setProp("~AsZNBXsFHzIV[X]", "FN");
			}
			else {
				if (errorMsg.toString().equals("Canceled")) {
					oCampaign.setProp("~AsZNBXsFHzIV[X]", "NS");
				}
				else {
					oCampaign.setProp("~AsZNBXsFHzIV[X]", "FL");
				}
			}
		
			oControl.destroy();
			
		} catch (BadAssessmentException e) {
			errorMsg = e.getMessage();
			// A cancel marks the campaign "NS" and any other assessment failure marks it "FL"; the
			// message is returned.
			if (Utilities.exists(oCampaign)) oCampaign.setProp("~AsZNBXsFHzIV[X]", "Canceled".equals(errorMsg) ? "NS" : "FL");
			Utilities.catchBadAssessmentException(root, e, oControl);
			oControl.destroy();
		} catch (Exception e) {
			errorMsg = e.toString();
			if (Utilities.exists(oCampaign)) oCampaign.setProp("~AsZNBXsFHzIV[X]", "FL");
			Utilities.catchException(root, e, oControl);
			oControl.destroy();
		}
		
		return errorMsg;
	}
	
	/**
	 * Deletes each node with the "NoCheck" option, and the status counts down, so three nodes show
	 * (3/3), (2/3), (1/3); an abort stops the loop with earlier deletions already done.
	 */
	private void deleteNodes(MegaCollection colNodesToDelete) {
		int nb = colNodesToDelete.size();
		int nbtotal = nb;
		initProgressReport("", nbtotal);
					
		Iterator it = colNodesToDelete.iterator();
		while (it.hasNext()) {
			MegaObject megaNode = (MegaObject)it.next();				
			setProgressReport(Utilities.getCodeTemplate("~JjFS2DuLFv)V[Assessment:Deleting Existing Assessment Nodes]", root) + " (" + (nb--) + "/" + nbtotal + ")" + " ......");
			if (oControl.isAborted()) throw new BadAssessmentException("Canceled");	
			megaNode.delete("NoCheck");
			megaNode.release();
		}
		if ((nb > 0)) System.gc();
	}
	
	/**
	 * Sets the gauge before incrementing it, so the first status after initProgressReport shows
	 * position 1.
	 */
	private void setProgressReport(String status) {
		oControl.setGauge(gauge);
		oControl.status(status);
		gauge +=1;
	}
	
	private void initProgressReport(String status, int range) {
		gauge = 1;
		oControl.text(status);
		oControl.setRange(1, range);
		oControl.setGauge(gauge);
	}	
	
}
