/*
 * InvokeOnObject is the single entry point. It reads a space-separated list of node IDs from the
 * page control and collects the nodes found in the root's node collection into a temporary
 * selection. It then hands that selection to the action chosen by name. Every action except delete
 * drives a progress dialog through initProgressReport and setProgressReport and checks for abort
 * on each node. The instance fields holding the root, dialog, gauge and message texts are
 * overwritten on each call.
 */
package com.pribenia.hopex.assessment.nodelist.method;

import com.pribenia.hopex.assessment.utilities.IProgressReport;
import com.pribenia.hopex.assessment.utilities.MegaProgressControlProgressReport;
import com.pribenia.hopex.assessment.utilities.Statics;
import com.pribenia.hopex.assessment.utilities.Utilities;
import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaCurrentEnvironment;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.util.MegaProgressControl;
import com.pribenia.modeling.api.util.MegaPropertyPageStandard;
import com.pribenia.modeling.api.util.MegaResources;

/**
 * Runs node list actions (duplicate, set assessor, validate, unvalidate, delete) on nodes picked in a
 * property page control. An action that changes something sets refresh, which InvokeOnObject
 * reports by appending "refresh" to the result buffer.
 */
public class CallMethods {

  /**
   * Role attribute of a signatory; getAssessorSignatory compares it with
   * MAV_SIGNATORY_TYPE_ASSESSOR, and setAssessor writes that value on signatories it creates.
   */
  private static final String MA_SIGNATORY_TYPE                = "~RubAV1ptED6T[Signatory Type]";

  private static final String MAV_SIGNATORY_TYPE_ASSESSOR      = "A";

  /**
   * Macro whose Duplicate function copies one node into the node collection.
   */
  private static final String MACRO_DUPLICATE_MEASURE_CONTEXTS = "~f9lOoGMiIvWR[Duplicate Measure Contexts]";

  /**
   * Progress dialog built by initProgressReport; each action that creates it destroys it on both
   * its abort and its normal exit.
   */
  private IProgressReport     oControl;

  /**
   * Next gauge position: it starts at 1 and rises by one on each setProgressReport call.
   */
  private int                 gauge;

  private MegaRoot            m_mgRoot;

  /**
   * Set by an action that changed data; InvokeOnObject clears it at the start and reads it at the
   * end.
   */
  boolean                     refresh;

  /**
   * Progress texts loaded by initCodeTemplates and prefixed to the node names in status lines.
   */
  private String              CT_SettingAssessor;

  private String              CT_ValidatingVC;

  private String              CT_UnValidatingVC;


  
  /**
   * Static, so the text that duplicate loads is shared by all instances and replaced on each
   * duplicate call.
   */
  private static String        CT_DuplicateNodes;


  /**
   * Builds a new dialog on each call, replacing any earlier one, with a range from 1 to totalSteps
   * and the gauge at 1.
   */
  private void initProgressReport(final String text, final int totalSteps) {

    final MegaProgressControl MegaProgressControl = new MegaProgressControl(m_mgRoot.getRoot());
    oControl = new MegaProgressControlProgressReport(MegaProgressControl);
    oControl.create();
    gauge = 1;
    oControl.text(text);
    oControl.setRange(gauge, totalSteps);
    oControl.setGauge(gauge);
  }

  private void setProgressReport(final String progressMessage) {
    // Post-increment: the first call after init shows 1 again and leaves gauge at 2, so n calls
    // show 1 through n and stay within the range set by init.
    oControl.setGauge(gauge++);
    oControl.status(progressMessage);
  }

  /**
   * <p>
   * Description: <b>runs the named method on the nodes selected in the property page.</b>
   * <p>
   * Parameters: <b>@param moRoot , root object.</b>
   * <p>
   * Parameters: <b>@param sMethodName , the method name.</b>
   */
  public void InvokeOnObject(final MegaObject moRoot, final String sMethodName, final MegaPropertyPageStandard pageStandard,
      final StringBuffer sbfResult) {
    // The helpers read this field, so they depend on it being set here before any action runs.
    m_mgRoot = moRoot.getRoot();
    // Cleared on each call so that a refresh from an earlier call on the same instance is not
    // reported again.
    refresh = false;
    int iStartNode = 0;
    // Loads the set-assessor and status texts; duplicate loads its own text separately.
    initCodeTemplates();
    String myID = "";

    // A root of the campaign type lists its nodes as value contexts; any other root uses its
    // assessment node collection.
    final MegaObject moVersionMeta = moRoot.getType(Statics.MC_CAMPAIGN);
    final String mcAssessmentNode;

    if (moVersionMeta.exists()) {
      mcAssessmentNode = "~QwLQJ2u4HrzV[Assessment Campaign.Value Context]";
    } else {
      mcAssessmentNode = "~CYdAa83EEjse[Assessment.Assessment Node]";
    }
    moVersionMeta.release();
    final MegaCollection mcAssessmentNodes = moRoot.getCollection(mcAssessmentNode);

    // Value holds the selected IDs without their leading "~", separated by single spaces; for "abc
    // def" the IDs "~abc" and "~def" are looked up.
    final String sSelectedNodes = pageStandard.currentControl().invokeFunction("Value").toString();
    if (!sSelectedNodes.trim().equals("")) {
      final String[] myNodes = sSelectedNodes.split(" ");
      MegaCollection mcSelectedAssessmentNodes = null;
      // An empty selection serves as the working list, so the actions see only nodes found in the
      // root's own collection.
      mcSelectedAssessmentNodes = m_mgRoot.getSelection("");
      for (int i = iStartNode; i < myNodes.length; ++i) {
        myID = "~" + myNodes[i];
        final MegaObject node = mcAssessmentNodes.get(myID);
        // IDs not present in that collection are skipped without notice.
        if (node.exists()) {
          mcSelectedAssessmentNodes.add(node).release();
        }
        node.release();
      }
      // An unknown method name matches no branch, so nothing runs and no refresh is reported.
      if (mcSelectedAssessmentNodes.size() > 0) {
          if (sMethodName.equals("duplicate")) {
            duplicate(mcSelectedAssessmentNodes, mcAssessmentNodes);
          } else if (sMethodName.equals("setassessor")) {
            setAssessor(mcSelectedAssessmentNodes);
          } else if (sMethodName.equals("validate")) {
            setStatus(mcSelectedAssessmentNodes, "V", CT_ValidatingVC);
          } else if (sMethodName.equals("unvalidate")) {
            setStatus(mcSelectedAssessmentNodes, "N", CT_UnValidatingVC);
          } else if (sMethodName.equals("delete")) {
            delete(mcSelectedAssessmentNodes);
          }
      } else {
        // A list with no matching node shows the same warning as a blank control value.
        m_mgRoot.callMethod("~U7afnoxbAPw0[MessageBox]",
            new Object[] {Utilities.getCodeTemplate("~P0(hLG(zGvCV[Select at least one value context]", m_mgRoot), Utilities.getCodeTemplate("~83(hCb(zG1KV[Warning]", m_mgRoot), new Integer(0x30)}); // 0x30 MB_ICONEXCLAMATION
      }
      mcSelectedAssessmentNodes.release();
    } else {
      m_mgRoot.callMethod("~U7afnoxbAPw0[MessageBox]",
          new Object[] {Utilities.getCodeTemplate("~P0(hLG(zGvCV[Select at least one value context]", m_mgRoot), Utilities.getCodeTemplate("~83(hCb(zG1KV[Warning]", m_mgRoot), new Integer(0x30)}); // 0x30 MB_ICONEXCLAMATION
    }

    mcAssessmentNodes.release();

    // The caller learns about the flag only through this text in its buffer.
    if (refresh) {
      sbfResult.append("refresh");
    }

    m_mgRoot.release();
  }

	/**
	 * Deletes each selected value context; the list is then refreshed.
	 */
	private void delete(final MegaCollection mcNodes) {
		// Uses no progress dialog and no abort check; each node is deleted with the NoCheck
		// option, and refresh is then set unconditionally.
		for (final java.util.Iterator<?> mcNodeIter = mcNodes.iterator(); mcNodeIter.hasNext();) {
			final MegaObject node = (MegaObject) mcNodeIter.next();
			node.delete("NoCheck");
			node.release();
		}
		refresh = true;
	}

	/**
	 * Writes statusCode to each node whose status differs from it; nodes already at that code are
	 * left untouched and do not count as a change.
	 */
	private void setStatus(final MegaCollection mcNodes,final String statusCode, final String msg) {
		boolean bModification = false;
		initProgressReport("", mcNodes.size());
		for (final java.util.Iterator<?> mcNodeIter = mcNodes.iterator(); mcNodeIter
				.hasNext();) {
			final MegaObject node = (MegaObject) mcNodeIter.next();
			// On abort the current node is released and the method returns at once, leaving
			// refresh as it was even if earlier nodes were changed.
			if (oControl.isAborted()) {
				node.release();
				oControl.destroy();
				return;
			}
			setProgressReport(msg+ " "
					+ node.getProp("~Z20000000D60[ShortName]")
					+ "...");
			// The status is read in internal form so that it compares directly with the codes "V"
			// and "N" passed by InvokeOnObject.
			final String status = (String) node.getProp(
					"~FOfrt0UxFLq2[Assessment Value Context Status]", "internal");
 			if (!(status.equals(statusCode))) {
				node.setProp("~FOfrt0UxFLq2[Assessment Value Context Status]",statusCode );
				bModification = true;
			}			
			node.release();
		}
		if (bModification) {
			refresh = true;
		}
		oControl.destroy();
	}

  /**
 * <p>
 * Description: <b>duplicates the passed collection of objects with the Duplicate Measure Contexts macro.</b>
 * <p>
 * Parameters: <b>@param mcNodebyName , collection of objects to duplicate. </b>
 * <p>
 * Parameters: <b>@param mcNodes , collection of assessment nodes.</b>
 */
public void duplicate(final MegaCollection mcNodebyName,
    final MegaCollection mcNodes) {
	// Loaded here on each call rather than in initCodeTemplates.
	CT_DuplicateNodes = Utilities.getCodeTemplate("~t9lOx3NiITaR[Duplicate Measure Context]", m_mgRoot);
    boolean bModif = false;
    MegaObject moCurrent = null;
    final MegaCurrentEnvironment megaCurrentEnvironment = m_mgRoot
        .currentEnvironment();
    // Batch update is entered before the size check and is left on both the abort path and the
    // normal path, so each exit balances it.
    megaCurrentEnvironment.enterBatchUpdate();
    int i = 1;
    final int total = mcNodebyName.size();
    MegaCOMObject moMacro = null;
    // With zero nodes, no macro is fetched and no dialog is created.
    if (total > 0) {
      moMacro = (MegaCOMObject) megaCurrentEnvironment
          .getMacro(CallMethods.MACRO_DUPLICATE_MEASURE_CONTEXTS);
      initProgressReport("", total);
      for (final java.util.Iterator<?> mcNodeIter = mcNodebyName.iterator(); mcNodeIter
          .hasNext();) {
        final MegaObject node = (MegaObject) mcNodeIter.next();
        if (oControl.isAborted()) {
          node.release();
          oControl.destroy();
          megaCurrentEnvironment.leaveBatchUpdate();
          megaCurrentEnvironment.release();
          return;
        }
        // The counter shows the node's position out of the total, for example "(2/5)" for the
        // second of five nodes.
        setProgressReport(CT_DuplicateNodes + " "
            + node.getProp("~Z20000000D60[ShortName]") + " (" + i++
            + "/" + total + ")" + " ...");
        // The selected node is looked up again by ID in the full collection, and that object goes
        // to the macro together with the collection.
        final MegaObject moObjectToDup = mcNodes.get(node.getID());
        // Refresh is reported as soon as any node reaches the macro, whatever the macro returns.
        bModif = true;
        moCurrent = (MegaObject) moMacro.invokeFunction("Duplicate",
            new Object[] {moObjectToDup, mcNodes});
        node.release();
        moObjectToDup.release();
        moCurrent.release();
      }
      oControl.destroy();
    }
    megaCurrentEnvironment.leaveBatchUpdate();
    megaCurrentEnvironment.release();
    if (bModif) {
      refresh = true;
    }
  }

  /**
   * <p>
   * Description: <b>Retrieve the first assessor signatory from a signatories collection.</b>
   * <p>
   * Parameters: <b>@param mcSignatories , signatories collection. </b>
   * <p>
   * Returns: <b>a first assessor signatory from a signatories collection,</b>
   * <p>
   */
  private MegaObject getAssessorSignatory(final MegaCollection mcSignatories) {
    MegaObject moAssessorSignatory = null;
    MegaObject moSignatory;
    java.util.Iterator<?> itSignatory;

    // Non-matching signatories are released as the loop passes them; the first match is returned
    // unreleased and the caller must release it. Returns null when no signatory has type "A".
    for (itSignatory = mcSignatories.iterator(); itSignatory.hasNext();) {
      moSignatory = (MegaObject) itSignatory.next();
      if (moSignatory.getProp(CallMethods.MA_SIGNATORY_TYPE).equals(
          CallMethods.MAV_SIGNATORY_TYPE_ASSESSOR)) {
        moAssessorSignatory = moSignatory;
        break;
      }
      moSignatory.release();
    }
    return moAssessorSignatory;
  }

  /**
   * <p>
   * Description: <b>Set assessor with an assessment nodes collection.</b>
   * <p>
   * Parameters: <b>@param mcSelectedAssessmentNodes , assessment nodes collection. </b>
   * <p>
   */
  public void setAssessor(final MegaCollection mcSelectedAssessmentNodes) {
    MegaCollection mcQueryBuilderResult;
    MegaObject object;
    final MegaObject moAssessor;
    MegaObject moNode;
    MegaCollection mcSignatories;
    MegaObject moSignatoryAssessor;
    MegaCollection mcProp;
    MegaObject moOldPersonObject;

    // Creating a selection containing a MegaPersonAssignment and a MegaPerson object to use
    // "Request query" Function
    final MegaCollection mcFilterObjects = m_mgRoot.getSelection("");
    final MegaObject moMegaPersonAssignmentToFilter = m_mgRoot
        .getObjectFromID(Statics.MC_MEGA_PERSON_ASSIGNMENT);
    final MegaObject moMegaPersonToFilter = m_mgRoot.getObjectFromID("~T20000000s10");
    object = mcFilterObjects.add(moMegaPersonAssignmentToFilter);
    object.release();
    object = mcFilterObjects.add(moMegaPersonToFilter);
    object.release();
    moMegaPersonAssignmentToFilter.release();
    moMegaPersonToFilter.release();

    // Apply the query builder
    mcQueryBuilderResult = (MegaCollection) m_mgRoot.invokeFunction(
        "RequestQuery", new Object[] {mcFilterObjects});
    if (mcQueryBuilderResult != null && mcQueryBuilderResult.size() > 0) {
      // the first result is the assessor
      initProgressReport("", mcSelectedAssessmentNodes.size());
      // Index 1 is taken as the first result.
      moAssessor = mcQueryBuilderResult.get(1);

      for (final java.util.Iterator<?> nodeIter = mcSelectedAssessmentNodes
          .iterator(); nodeIter.hasNext();) {
        moNode = (MegaObject) nodeIter.next();
        if (oControl.isAborted()) {
          moNode.release();
          moAssessor.release();
          mcQueryBuilderResult.release();
          oControl.destroy();
          mcFilterObjects.release();
          return;
        }
        setProgressReport(CT_SettingAssessor
            + " "
            + moNode.getProp("~Z20000000D60[ShortName]") + "...");

        // Deleting the existing assessor's signatory
        mcSignatories = moNode
            .getCollection("~et2urS(dEbMQ[Assessment Node.Assessment Signatory]");
        // An existing assessor signatory has its current person assignment and person links
        // removed so that only the new link remains. Without one, a new signatory of type "A" is
        // created.
        moSignatoryAssessor = getAssessorSignatory(mcSignatories);
        if (moSignatoryAssessor != null) {
          moOldPersonObject = Utilities.getFirstElement(moSignatoryAssessor,
              "~YEh4ZFbtELXP[Mega Person Assignment]");
          if (moOldPersonObject.exists()) {
            moOldPersonObject.remove();
          }
          moOldPersonObject.release();
          moOldPersonObject = Utilities.getFirstElement(moSignatoryAssessor,
              "~V0g69FotEflK[Mega Person]");
          if (moOldPersonObject.exists()) {
            moOldPersonObject.remove();
          }
          moOldPersonObject.release();
        } else {
          moSignatoryAssessor = mcSignatories.create();
          moSignatoryAssessor.setProp(CallMethods.MA_SIGNATORY_TYPE,
              CallMethods.MAV_SIGNATORY_TYPE_ASSESSOR);
        }
        mcSignatories.release();

        // Set assessor in default signatory assessor
        final MegaObject moAssessorPersonObject = moAssessor.getType("~T20000000s10");
        // The picked object is tried first as the person type and then as the other type, and the
        // link goes to the matching collection; if neither type matches, the signatory is left
        // with no person.
        if (moAssessorPersonObject.exists()) {
          mcProp = moSignatoryAssessor
              .getCollection("~V0g69FotEflK[Mega Person]");
          mcProp.add(moAssessorPersonObject).release();
          mcProp.release();
        } else {
          final MegaObject moAssessorBA = moAssessor.getType("~030000000240");
          if (moAssessorBA.exists()) {
            mcProp = moSignatoryAssessor
                .getCollection("~YEh4ZFbtELXP[Mega Person Assignment]");
            object = mcProp.add(moAssessorBA);
            mcProp.release();
            object.release();
          }
          moAssessorBA.release();
        }
        moAssessorPersonObject.release();
        moSignatoryAssessor.release();

        moNode.release();
      }
      moAssessor.release();
      mcQueryBuilderResult.release();
      oControl.destroy();
      // Reached only when the loop ends without abort.
      refresh = true;
    }
    mcFilterObjects.release();
  }

  /**
   * Description: <b>Loads the code templates used in the progress messages.</b>
   */
  private void initCodeTemplates() {
    // The resources are fetched once and shared by the three lookups; the environment is released
    // at once because only the resources are needed.
    final MegaCurrentEnvironment moCurr = m_mgRoot.currentEnvironment();
    final MegaResources moResources = moCurr.resources();
    moCurr.release();

    CT_SettingAssessor = Utilities.getCodeTemplate(
        "~6W3Vy)QjHjXX[Setting Respondant to Value Context]", m_mgRoot, moResources);
    CT_ValidatingVC = Utilities.getCodeTemplate("~lX3Vc0RjHbbX[Validating the Value Context]", m_mgRoot,
        moResources);    
    CT_UnValidatingVC = Utilities.getCodeTemplate("~vY3Vr0RjHHfX[Unvalidating the Value Context]", m_mgRoot,
        moResources);    
 

    // The resources are released through their underlying object once the texts are loaded.
    moResources.basedObj.release();
  }

}
