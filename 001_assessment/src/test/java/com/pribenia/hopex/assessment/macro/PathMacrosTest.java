/*
 * Calls assessmentCollectionFill for several path macros on the same collection and compares the
 * single output line of paths. Each path chains "id:suffix." segments from the root down to the
 * perimeter object, and paths are separated by commas. The expected text must follow "out:" on its
 * own line and end with a newline. The last test calls the preventive-control average on a risk
 * and checks the printed result.
 */
package com.pribenia.hopex.assessment.macro;

import static org.junit.Assert.assertTrue;

import com.pribenia.hopex.assessment.Repo;
import org.junit.Test;

/** The assessmentCollectionFill path macros and the preventive-control average, called as the host calls them. */
public class PathMacrosTest
{
	/**
	 * Path segments reused by the expected strings. Each ends with a dot so the next segment can
	 * follow directly.
	 */
	private static final String GROUP = "OrgUnitGroup:QrUiM9B5iCN0.", FINANCE = "OrgUnitFinan:QrUiM9B5iCN0.", PAYMENTS = "BusProcPaymt:pj)grmQ9pG90.";

	private static void assertPaths(String macro, String perimeter, String paths) throws Exception
	{
		// The second argument is left empty. The perimeter is passed as "P." followed by its id.
		String out = new Repo().run("macro." + macro, "assessmentCollectionFill", "--object", "~DeplColCtrls", "--arg", "", "--arg", "P." + perimeter);
		assertTrue(out, out.contains("out:\n" + paths + "\n"));
	}

	@Test
	public void campaignExecutionGoesDownToTheControls() throws Exception
	{
		assertPaths("execution.CampaignExecution", "~OrgUnitFinan",
				FINANCE + PAYMENTS + "CtrlPayAppro:wUzyFBI84Hf1," + FINANCE + PAYMENTS + "CtrlVendorRv:wUzyFBI84Hf1");
	}

	@Test
	public void riskDirectEvaluationClimbsTheOrgUnits() throws Exception
	{
		assertPaths("evaluation.RiskDirectEvaluation", "~RiskPayFraud", GROUP + FINANCE + "RiskPayFraud:W5faeGPxySL0");
	}

	@Test
	public void controlDirectEvaluationClimbsProcessAndOrgUnits() throws Exception
	{
		assertPaths("evaluation.ControlDirectEvaluation", "~CtrlPayAppro", GROUP + FINANCE + PAYMENTS + "CtrlPayAppro:wUzyFBI84Hf1");
	}

	@Test
	public void complianceDirectEvaluationClimbsFrameworkAndScope() throws Exception
	{
		assertPaths("compliance.ComplianceDirectEvaluation", "~ReqPayments1", GROUP + FINANCE + PAYMENTS
				+ "RegFrameSOX1:apflZ(C85DB0.ReqPayments1:KZ)6UpHcxCF0");
	}

	@Test
	public void complianceTestingPrefixesTheScopeRootPaths() throws Exception
	{
		// Compliance testing paths each end with a comma, trailing comma included, unlike the
		// evaluation macros.
		assertPaths("compliance.ComplianceTestingAssessment", "~CompTestPay1", GROUP + FINANCE + PAYMENTS + "ReqPayments1:KZ)6UpHcxCF0,");
	}

	@Test
	public void complianceTestingListsEachPathOnceUnderANestedTheme() throws Exception
	{
		// A nested theme must not repeat a path. Each requirement appears once, under the group.
		assertPaths("compliance.ComplianceTestingAssessment", "~CompTestNest", GROUP + "ReqPayments1:KZ)6UpHcxCF0," + GROUP + "ReqPayments2:KZ)6UpHcxCF0,");
	}

	@Test
	public void complianceTestingGivesEachRequirementOfAnActivityItsOwnPath() throws Exception
	{
		assertPaths("compliance.ComplianceTestingAssessment", "~CompTestTwoR",
				GROUP + FINANCE + PAYMENTS + "ReqPayments1:KZ)6UpHcxCF0," + GROUP + FINANCE + PAYMENTS + "ReqPayments2:KZ)6UpHcxCF0,");
	}

	@Test
	public void averageOfPreventiveControlsFromTheClosedSession() throws Exception
	{
		// The risk and the characteristic are the inputs, and the expected average is printed as
		// 3.0.
		String out = new Repo().run("macro.evaluation.ControlEvaluation", "getAverageFromPreventiveControls", "--object", "~RiskPayFraud", "--arg", "~CharEffectiv");
		assertTrue(out, out.contains("result: 3.0\n"));
	}
}
